package com.welvidex.guiyiyun.ui.mydoctor;

import com.welvidex.guiyiyun.common.BitmapCacheUtil;

/**
 * The memory cache of the contract screen's picture loader (the doctor's photo).
 */
class ImageResponseListener extends BitmapCacheUtil {
    ImageResponseListener(MyDoctorDetailActivity activity) {
    }
}
