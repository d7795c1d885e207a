/*
 * Caches server addresses by type. getServerAddress answers from the map at once, and on a miss it
 * starts at most one background thread that runs load(). load() fetches the full list from
 * AppClient, fills the map under the same lock, and clears the loader. The next miss after that,
 * even after a failed fetch, starts a new attempt.
 */
package com.welvidex.guiyiyun.common;

import android.util.Log;

import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.ServerAddress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器地址表（类型见 ServerAddress，6为文件服务）：从应用服务取来后留在内存里。
 * 要的类型还不知道时返回null，并在后台向应用服务取一次，调用者先提示“连接中”，稍后再取。
 */
public class ServerManager {
    private static final String TAG = "ServerManager";
    private final AppClient appClient;
    private final Map<Integer, ServerAddress> addresses = new HashMap<Integer, ServerAddress>();
    /**
     * Non-null only while a fetch runs. Guarded by this object's lock, together with addresses.
     */
    private Thread loader;

    public ServerManager(AppClient appClient) {
        this.appClient = appClient;
    }

    public synchronized ServerAddress getServerAddress(int type) {
        ServerAddress address = addresses.get(type);
        // The loader check stops repeated misses during a fetch from each starting another thread.
        if (address == null && loader == null) {
            loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, TAG);
            loader.start();
        }
        return address;
    }

    private void load() {
        List<ServerAddress> list = null;
        try {
            // The network call runs outside the lock, so getServerAddress never waits on it and
            // keeps returning null until the map is filled.
            list = appClient.getServerAddress();
        } catch (Exception e) {
            Log.e(TAG, "getServerAddress: " + e.getMessage());
        }
        synchronized (this) {
            for (int i = 0; list != null && i < list.size(); i++) {
                // Entries are keyed by type, so a later list item with the same type replaces an
                // earlier one.
                addresses.put(list.get(i).getType(), list.get(i));
            }
            // Cleared whether or not the fetch succeeded. A null list adds nothing, and the next
            // miss will try again.
            loader = null;
        }
    }
}
