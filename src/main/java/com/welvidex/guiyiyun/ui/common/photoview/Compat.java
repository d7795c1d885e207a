/*
 * Posts a runnable on a view after roughly one 60 fps frame, 16 ms by integer division.
 */
package com.welvidex.guiyiyun.ui.common.photoview;

import android.view.View;

public class Compat {

    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable r) {
        view.postDelayed(r, SIXTY_FPS_INTERVAL);
    }

}
