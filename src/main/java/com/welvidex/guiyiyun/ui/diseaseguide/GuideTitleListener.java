/*
 * Hands the disease guide's title bar back action to the shared FinishClickListener, bound to that
 * screen.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * 疾病导诊标题栏的返回
 */
class GuideTitleListener extends FinishClickListener {
    GuideTitleListener(DiseaseGuideActivity activity) {
        super(activity);
    }
}
