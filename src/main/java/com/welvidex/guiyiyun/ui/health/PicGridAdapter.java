/*
 * Shows the current record's pictures in a grid, with one extra cell at the end for adding. A
 * picture's delete button asks the activity to confirm removal with the DELETE call type. The
 * count and the items are read from caseDetail on each call.
 */
package com.welvidex.guiyiyun.ui.health;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.data.model.PicInfo;
import com.welvidex.guiyiyun.R;

/**
 * The record's pictures, each with a delete button, and after them the cell that adds photos.
 */
class PicGridAdapter extends BaseAdapter {
    private final PicEditActivity activity;

    PicGridAdapter(PicEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One cell more than there are pictures. For example, 3 pictures give 4 cells, and the
        // cell at position 3 is the add cell.
        return activity.caseDetail.getPicList().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the pictures give null, which getView takes to mean the add cell.
        return position < activity.caseDetail.getPicList().size() ? activity.caseDetail.getPicList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.health_pic_item, parent, false);
        NetworkImageView image = (NetworkImageView) v.findViewById(R.id.img);
        View delete = v.findViewById(R.id.btnDelete);
        final PicInfo pic = (PicInfo) getItem(position);
        // All three views are set on every bind, because a recycled cell may switch between a
        // picture and the add cell.
        image.setVisibility(pic != null ? View.VISIBLE : View.GONE);
        delete.setVisibility(pic != null ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.txtAdd).setVisibility(pic != null ? View.GONE : View.VISIBLE);
        if (pic != null) {
            image.setImageUrl(activity.getAppClient().getImageHttpAbsoluteUrl(pic.getPicUrl(), 1), activity.getImageLoader());
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A delete goes by the picture's url, so the file path is passed as null.
                    activity.confirmDelete(pic.getPicUrl(), null, activity.caseDetail.getId(), PicUploadTask.DELETE);
                }
            });
        }
        return v;
    }
}
