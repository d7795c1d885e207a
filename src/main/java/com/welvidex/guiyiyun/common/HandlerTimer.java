/*
 * Repeats a callback at a fixed interval by posting itself to a Handler, so every tick runs on the
 * thread whose Looper the Handler was built on. The run flag decides whether run reposts itself,
 * and stop also removes any pending post.
 */
package com.welvidex.guiyiyun.common;

import android.os.Handler;

/**
 * 定时器,需要在线程中执行
 * 
 */
public class HandlerTimer implements Runnable {

    /**
     * 回调接口
     * 
     */
    public interface Callback {
        /**
         * 定时已到回调接口
         * 
         * @param timer
         *            定时器对象
         */
        void onTimer(HandlerTimer timer);
    }

    private Handler handler;
    private long intervalMillisecond;
    private Callback callback;
    private boolean run;

    public HandlerTimer(long intervalMillisecond, Callback callback) {
        // Binds to the Looper of the constructing thread, so construction must happen on a thread
        // that has one.
        handler = new Handler();
        run = false;
        if (intervalMillisecond <= 0 || callback == null) {
            throw new IllegalArgumentException("intervalMillisecond<=0 || callback==null");
        }
        this.intervalMillisecond = intervalMillisecond;
        this.callback = callback;
    }

    /**
     * With now set, the first callback runs synchronously inside start, before the first delayed
     * tick.
     */
    public void start(boolean now) {
        if (now) {
            callback.onTimer(this);
        }
        run = true;
        handler.postDelayed(this, intervalMillisecond);
    }

    public void start() {
        start(false);
    }

    public void stop() {
        run = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        callback.onTimer(this);
        // Checking the flag after the callback lets onTimer call stop to end the chain without
        // another post.
        if (run) {
            handler.postDelayed(this, intervalMillisecond);
        }
    }
}
