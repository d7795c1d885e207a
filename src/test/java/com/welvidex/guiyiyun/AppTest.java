package com.welvidex.guiyiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.guiyiyun.service.LocateService;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.main.OrderFragment;
import com.welvidex.guiyiyun.ui.mycenter.OrderActivity;
import com.welvidex.stubs.server.AppServer;
import com.welvidex.stubs.server.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: starts the stand-in servers (stubs/server StandInServers: app
 * server, dispatch server, media relay) in-process on free loopback ports before each test, points
 * NetConfig's setting (serviceAddr/servicePort) at the app server, and offers the app's start, a
 * seed user's login and a wait for AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The seed user of stubs/server/seed.json (nickname 小张). */
    protected static final String SEED_ACCOUNT = "13800000001";
    protected static final String SEED_PASSWORD = "123456";

    private StandInServers servers;

    @Before
    public void startServer() throws Exception {
        // Each test is a new start of the app's process: no IndexActivity has run yet, and no order placed in an
        // earlier test is waiting to reload the order lists (without a login, that reload restarts the app).
        ReflectionHelpers.setStaticField(BaseActivity.class, "indexInited", false);
        OrderFragment.hasNewOrder = false;
        OrderActivity.hasNewOrder = false;
        servers = StandInServers.start(0);
        NetConfig netConfig = new NetConfig(app());
        netConfig.setServiceAddr("127.0.0.1");
        netConfig.setServicePort(servers.app.getPort());
        netConfig.save();
    }

    @After
    public void stopServer() {
        if (servers != null) {
            servers.stop();
        }
    }

    /** The app server (its hooks: check codes, order status, versions, clock ...). */
    protected AppServer server() {
        return servers.app;
    }

    /** The stand-in backend: app server, dispatch server and media relay. */
    protected StandInServers servers() {
        return servers;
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

    /**
     * The next service that the app started, or null, passing over the LocateService that the application
     * starts whenever it initializes (LocateServiceTest).
     */
    protected static Intent nextStartedService() {
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedService();
        } while (next != null && LocateService.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** The fragment of the given class that the activity holds. */
    protected static <T> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Logs the seed user in (see login). */
    protected static void loginSeedUser() throws Exception {
        login(SEED_ACCOUNT, SEED_PASSWORD);
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real worker threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000; // generous: slow or loaded machines
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Prints the screen's visible texts and writes a PNG of it under target/screens/ (drawn as on a device
     * where the test runs with @GraphicsMode(NATIVE)).
     */
    protected static void show(String name, Activity activity) throws Exception {
        show(name, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    /** The same for a dialog that a screen opens. */
    protected static void show(String name, Dialog dialog) throws Exception {
        show(name, dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
    }

    private static void show(String name, String what, View root) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // a pending layout first
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("[screen " + name + "] " + what + ": " + texts);
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Checks that the view is shown on the screen with room for it: visible, with a size, its whole width on the
     * screen and not cut off by a parent, and some of its height on the screen. Returns the view.
     */
    protected static <T extends View> T shown(T view) {
        shadowOf(Looper.getMainLooper()).idle(); // a pending layout first
        assertTrue("not shown: " + view, view.isShown());
        Rect seen = new Rect();
        assertTrue("no room on the screen: " + view, view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(seen) && seen.height() > 0);
        assertEquals("cut off: " + view, view.getWidth(), seen.width());
        return view;
    }
}
