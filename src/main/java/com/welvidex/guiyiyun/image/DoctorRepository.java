package com.welvidex.guiyiyun.image;

import android.content.Context;

/**
 * 位置存储：应用保存的最近一次定位（经纬度、地址、时间），由 GopharApplication.getLocationStore() 提供。
 */
public class DoctorRepository {
    private final Context context;

    public DoctorRepository(Context context) {
        this.context = context.getApplicationContext();
    }
}
