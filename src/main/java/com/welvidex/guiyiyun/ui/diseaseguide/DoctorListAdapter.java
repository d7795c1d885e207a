/*
 * Reuses the consult screen's doctor row adapter, fully qualified because it shares this class's
 * name, and feeds it the activity's image loader.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * 疾病的医生列表：与搜索结果相同的医生行，图片用界面的加载器。
 */
class DoctorListAdapter extends com.welvidex.guiyiyun.ui.consult.DoctorListAdapter {

    DoctorListAdapter(BaseActivity activity) {
        super(activity, activity.getImageLoader());
    }
}
