package com.welvidex.guiyiyun.ui.textchat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Shows the doctor's loaded photo on the evaluation screen; the default photo stays when it fails.
 */
class AvatarImageListener implements ImageLoader.ImageListener {
    private final EvaluateActivity activity;

    AvatarImageListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
            activity.avatarView.setImageBitmap(response.getBitmap());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
