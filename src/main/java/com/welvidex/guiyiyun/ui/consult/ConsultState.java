/*
 * Callbacks through which a consultation reports its address, pharmacist card, per-task progress
 * percent, going offline and text messages.
 */
package com.welvidex.guiyiyun.ui.consult;

import com.welvidex.appclient.app.PharmacistCard;

/**
 * 咨询过程状态回调
 */
public interface ConsultState {
    void onShowCounsultAddress(String addr);

    void onShowPharmacist(PharmacistCard pharmacist);

    void onUpdatePercent(String taskName, int percent);

    void onOffline();

    void onMessage(String msg);
}
