package com.welvidex.guiyiyun.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetConfigTest {

    @Test
    public void serviceUrlFollowsTheSavedSetting() {
        Context context = RuntimeEnvironment.getApplication();
        NetConfig config = new NetConfig(context);
        assertEquals("http://consult.server.example:8088", config.getServiceBaseUrl());
        config.setServiceAddr("127.0.0.1");
        config.setServicePort(18088);
        config.save();
        assertEquals("http://127.0.0.1:18088", new NetConfig(context).getServiceBaseUrl());
    }
}
