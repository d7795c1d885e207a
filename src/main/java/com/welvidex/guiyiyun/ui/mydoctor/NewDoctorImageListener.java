package com.welvidex.guiyiyun.ui.mydoctor;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welvidex.guiyiyun.R;

/**
 * Puts the newly chosen doctor's photo into his avatar; the default picture stays when it can't be loaded.
 */
class NewDoctorImageListener implements ImageLoader.ImageListener {
    private final ChangeDoctorActivity activity;

    NewDoctorImageListener(ChangeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
            activity.newAvatar.setImageBitmap(response.getBitmap());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.newAvatar.setImageResource(R.drawable.img_doctor_default);
    }
}
