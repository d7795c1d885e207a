package com.welvidex.guiyiyun;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.guiyiyun.ui.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: starts the stand-in app server (stubs/server) in-process on
 * a free loopback port before each test, points NetConfig's setting (serviceAddr/servicePort) at
 * it, and offers the app's start, a seed user's login and a wait for AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The stand-in app server of stubs/server. */
    static final String SERVER_CLASS = "com.welvidex.stubs.server.AppServer";

    private Object server;
    protected int serverPort;

    @Before
    public void startServer() throws Exception {
        Class<?> serverClass = Class.forName(SERVER_CLASS);
        server = serverClass.getMethod("start", int.class).invoke(null, 0);
        serverPort = (Integer) serverClass.getMethod("getPort").invoke(server);
        NetConfig netConfig = new NetConfig(app());
        netConfig.setServiceAddr("127.0.0.1");
        netConfig.setServicePort(serverPort);
        netConfig.save();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    protected static GopharApplication app() {
        return (GopharApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the app's start: IndexActivity (which lets the other screens run in this process), then
     * the given screen, created, started and resumed; the application initializes there.
     */
    protected static <T extends Activity> ActivityController<T> startApp(Class<T> screen) {
        Robolectric.buildActivity(IndexActivity.class).create();
        return Robolectric.buildActivity(screen).setup();
    }

    /**
     * Logs the user in through the app's own login call and GopharApplication.onLogin, as
     * LoginActivity does; initializes the application first if no screen has done so yet.
     */
    protected static void login(String account, String password) throws Exception {
        GopharApplication app = app();
        if (!app.isInitialized()) {
            assertTrue(app.initialize());
        }
        String token = app.getAppClient().userLogin(account, password, BuildConfig.VERSION_NAME);
        app.getAppClient().setToken(token);
        UserInfo userInfo = app.getAppClient().readUserInfo();
        app.onLogin(token, true, userInfo, account);
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real worker threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
