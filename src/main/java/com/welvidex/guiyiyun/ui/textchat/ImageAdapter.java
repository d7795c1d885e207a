/*
 * Adapts the activity's selectedImages, a list of picture paths, to cells, with a trailing add
 * cell whose click opens the album with a selection limit stored in the static AlbumConfig.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.image.ChatImageHelper;
import com.welvidex.guiyiyun.ui.album.AlbumConfig;
import com.welvidex.guiyiyun.ui.album.PhotoAlbumActivity;

/**
 * The pictures picked for a text consult, followed by an add cell while fewer than MAX_IMAGES
 * are picked; the add cell opens the album (request 11111) for the pictures still allowed.
 */
class ImageAdapter extends BaseAdapter implements View.OnClickListener {
    static final int MAX_IMAGES = 4;
    private final CommitUserInfoActivity activity;

    ImageAdapter(CommitUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        int n = activity.selectedImages.size();
        // With 2 picked this gives 3 cells, the last being the add cell; with 4 picked it gives 4
        // and no add cell.
        return n < MAX_IMAGES ? n + 1 : n;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the picked pictures return null, which getView takes to mean the add
        // cell.
        return position < activity.selectedImages.size() ? activity.selectedImages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, so a cell never keeps an earlier image or click
        // listener.
        ImageView view = (ImageView) activity.getLayoutInflater().inflate(
                R.layout.consult_by_text_image_item, parent, false);
        String path = (String) getItem(position);
        if (path == null) {
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setImageResource(R.drawable.icon_add_pic);
            view.setOnClickListener(this);
        } else {
            view.setImageBitmap(ChatImageHelper.decodeImage(path));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The limit is a static field, so it has to be set before the album starts; with 1 picked
        // the album allows 3 more. The add cell only exists below 4 picked, so the limit here is
        // at least 1.
        AlbumConfig.maxSelectCount = MAX_IMAGES - activity.selectedImages.size();
        activity.startActivityForResult(new Intent(activity, PhotoAlbumActivity.class), 11111);
    }
}
