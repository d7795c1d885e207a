package com.welvidex.guiyiyun.ui.diseaseguide;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * 疾病导诊标题栏的返回
 */
class GuideTitleListener implements ClickListener {
    private final DiseaseGuideActivity activity;

    GuideTitleListener(DiseaseGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
