/*
 * Remembers, per network kind, whether consultation uses video or audio, and persists the choice
 * in SharedPreferences. The constructor loads stored values, falling back to the field defaults.
 * getType and setType use wifiType when NetStatus reports net type 1 and mobileType otherwise, and
 * setType writes both values back at once.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvidex.guiyiyun.common.NetStatus;

/**
 * 保存咨询相关配置
 */
public class ConsultConfig {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    private int wifiType = TYPE_VIDEO;
    private int mobileType = TYPE_AUDIO;
    private final Context context;
    private final NetStatus netStatus;

    public ConsultConfig(Context context, NetStatus netStatus) {
        this.context = context;
        this.netStatus = netStatus;
        load();
    }

    private void load() {
        // The file name comes from the class string, so load and save always use the same
        // preferences file.
        SharedPreferences sp = context.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        wifiType = sp.getInt("wifiType", wifiType);
        mobileType = sp.getInt("mobileType", mobileType);
    }

    private void save() {
        SharedPreferences sp = context.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("wifiType", wifiType);
        editor.putInt("mobileType", mobileType);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public int getType() {
        return netStatus.getNetType() == 1 ? wifiType : mobileType;
    }

    public void setType(int type) {
        if (netStatus.getNetType() == 1)
            wifiType = type;
        else
            mobileType = type;
        save();
    }
}
