/*
 * Backs the body part list: each row shows a part's network icon and name. The one row chosen
 * through setSelectedPosition is painted white and the rest light gray, and -1 means no row is
 * selected.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.core.model.BodyPart;
import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 身体部位列表：图标和名称，选中的一行高亮；行id是部位id。
 */
class PartAdapter extends BaseAdapter {
    private final DiseaseGuideActivity activity;
    private final ImageLoader imageLoader;
    private List<BodyPart> items = new ArrayList<BodyPart>();
    private int selectedPosition = -1;

    PartAdapter(DiseaseGuideActivity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    void setItems(List<BodyPart> items) {
        this.items = items;
        // A new list may put a different part at the old position, so the selection is dropped
        // rather than carried over.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.disease_guide_part_item, parent, false);
        }
        BodyPart part = items.get(position);
        NetworkImageView icon = (NetworkImageView) convertView.findViewById(R.id.icon);
        // The default is set before the URL so that the placeholder shows while the icon loads.
        icon.setDefaultImageResId(R.drawable.default_pic_thum);
        icon.setImageUrl(activity.getAppClient().getImageHttpAbsoluteUrl(part.getIcon(), 0), imageLoader);
        ((TextView) convertView.findViewById(R.id.title)).setText(part.getName());
        // Set on every bind, not only at inflation, because a recycled row keeps the colour of the
        // row it last showed.
        convertView.setBackgroundColor(position == selectedPosition ? 0xFFFFFFFF : 0xFFEEEEEE);
        return convertView;
    }
}
