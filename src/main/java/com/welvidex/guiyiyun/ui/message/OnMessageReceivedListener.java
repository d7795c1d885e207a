package com.welvidex.guiyiyun.ui.message;

/**
 * Hears the custom push messages that PushReceiver receives (the text of each, JSON).
 */
public interface OnMessageReceivedListener {
    void onMessageReceived(String message);
}
