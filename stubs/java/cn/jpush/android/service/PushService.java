/*
 * Stand-in for the JPush (JiGuang push) SDK's cn.jpush.android.service.PushService, the service
 * that keeps the connection to the push server. No push server can be reached here: the service
 * starts and stops, and pushes nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
