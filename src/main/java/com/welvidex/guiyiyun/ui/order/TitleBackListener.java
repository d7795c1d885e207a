package com.welvidex.guiyiyun.ui.order;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The title's back button leaves the payment choice.
 */
class TitleBackListener extends FinishClickListener {
    TitleBackListener(PayWaySelActivity activity) {
        super(activity);
    }
}
