package com.welvidex.guiyiyun.ui.mydoctor;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welvidex.guiyiyun.R;

/**
 * Puts the current doctor's photo into his avatar; the default picture stays when it can't be loaded.
 */
class OldDoctorImageListener implements ImageLoader.ImageListener {
    private final ChangeDoctorActivity activity;

    OldDoctorImageListener(ChangeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
            activity.oldAvatar.setImageBitmap(response.getBitmap());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.oldAvatar.setImageResource(R.drawable.img_doctor_default);
    }
}
