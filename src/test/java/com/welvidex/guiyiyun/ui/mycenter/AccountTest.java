/*
 * Exercises account flows against the test server. It covers a login refused and then accepted,
 * registration reached from home's QR entry, a password reset, logout from the information screen,
 * and a token the server forgot forcing a logout. It also covers the hidden server settings and a
 * request made with a lapsed token. Each screen that another screen starts is rebuilt by hand from
 * the recorded intent, and replies are returned with receiveResult, so the chain is followed one
 * step at a time. submitWithSmsCode serves both register and reset, and it takes the SMS code from
 * the server rather than typing a known one.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidex.appclient.ErrorCode;
import com.welvidex.appclient.NotLoggedInException;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.address.AddressManageActivity;
import com.welvidex.guiyiyun.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset a password, log out and change the server setting; screens drawn to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {

    @Test
    public void loginRefusesWrongPasswordThenAcceptsTheRightOne() throws Exception {
        final LoginActivity activity = start(LoginActivity.class);
        setText(activity, R.id.editAccount, "13800000001");
        setText(activity, R.id.editPassword, "654321");
        show("login", activity);
        shown(activity.findViewById(R.id.editAccount));
        shown(activity.findViewById(R.id.editPassword));
        shown(activity.findViewById(R.id.btn_login)).performClick();
        // A wrong password must produce exactly the PASSWORD_ERROR message as a toast. It also
        // leaves the screen open and the user logged out.
        waitUntil(() -> ErrorCode.toString(ErrorCode.PASSWORD_ERROR).equals(toast()));
        assertFalse(activity.isFinishing());
        assertFalse(app().getLoginInfo().isUserLogin());

        setText(activity, R.id.editPassword, "123456");
        activity.findViewById(R.id.btn_login).performClick();
        // The right password finishes the screen with RESULT_OK and loads the user's profile,
        // whose nickname is checked below.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(app().getLoginInfo().isUserLogin());
        assertEquals("小张", app().getLoginInfo().getUserInfo().getNickname());
    }

    /** Fills phone, SMS code and password on the register/reset screen and submits. */
    private void submitWithSmsCode(RegistAndResetPwdActivity activity, String phone, String password) throws Exception {
        setText(activity, R.id.editPhoneNum, phone);
        activity.findViewById(R.id.btn_check_code).performClick();
        View timeCount = activity.findViewById(R.id.txt_time_count);
        // Once the countdown view is visible, the code request has gone out, and the server's last
        // code for this phone can be read on the next line.
        waitUntil(() -> timeCount.getVisibility() == View.VISIBLE);
        setText(activity, R.id.edit_check_code, server().getLastCheckCode(phone));
        setText(activity, R.id.edit_pwd, password);
        // The screenshot name includes the type extra, so the register and reset screens are saved
        // as separate images.
        show("register_or_reset_" + activity.getIntent().getIntExtra("type", 0), activity);
        shown(activity.findViewById(R.id.editPhoneNum));
        shown(activity.findViewById(R.id.edit_check_code));
        shown(activity.findViewById(R.id.edit_pwd));
        shown(activity.findViewById(R.id.txt_time_count));
        activity.findViewById(R.id.btn_commit).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After submitting, both the account and the profile phone are the new phone, so either
        // flow ends logged in.
        assertEquals(phone, app().getLoginInfo().getAccount());
        assertEquals(phone, app().getLoginInfo().getUserInfo().getPhoneNumber());
    }

    @Test
    public void registersFromMyQrCodeEntryAndShowsMyQrCode() throws Exception {
        MainActivity main = startApp(MainActivity.class).get();
        // The third tab opens my center. Tapping its QR image while logged out sends the user to
        // login for a result.
        main.findViewById(R.id.btn_main_3).performClick();
        shown(main.findViewById(R.id.img_qr)).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity login = start(LoginActivity.class, toLogin);
        shown(login.findViewById(R.id.btnRegister)).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        RegistAndResetPwdActivity activity = start(RegistAndResetPwdActivity.class, toRegister);
        submitWithSmsCode(activity, "13900000009", "abc12345"); // logged in with the new password

        // Replies are returned innermost first. The register result makes login finish, and
        // login's result makes home go on to the QR screen it was asked for.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        Intent toQr = shadowOf(main).getNextStartedActivity();
        QrCodeActivity qr = start(QrCodeActivity.class, toQr);
        assertEquals("13900000009", shown((TextView) qr.findViewById(R.id.txt_account)).getText().toString());
        show("register_qr", qr);
    }

    @Test
    public void resetsAPassword() throws Exception {
        RegistAndResetPwdActivity activity = start(RegistAndResetPwdActivity.class,
                new Intent(app(), RegistAndResetPwdActivity.class).putExtra("type", 22222));
        submitWithSmsCode(activity, "13800000002", "newpass1");
        // A non-null login with the new password shows that the server stored the reset password.
        assertNotNull(app().getAppClient().userLogin("13800000002", "newpass1", "2.2.9.0603"));
    }

    @Test
    public void logsOut() throws Exception {
        login("13800000001", "123456");
        InformationActivity activity = start(InformationActivity.class);
        shown(findByText(activity.getWindow().getDecorView(), "退出登录"));
        clickText(activity, "退出登录");
        // After the confirm, the login state and token are cleared, the screen finishes, and
        // IndexActivity is started from the application context.
        confirmDialog();
        assertFalse(app().getLoginInfo().isUserLogin());
        assertNull(app().getLoginInfo().getToken());
        assertTrue(activity.isFinishing());
        assertEquals(IndexActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginTheServerNoLongerKnowsLogsOutAndRestarts() throws Exception {
        login("13800000001", "123456");
        // Swapping in a token the server does not know makes the next authenticated request fail.
        app().getAppClient().setToken("token-the-server-forgot");
        start(AddressManageActivity.class); // loads the addresses: the server answers -7
        // the client's worker thread logs out, then restarts at IndexActivity
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(IndexActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app().getLoginInfo().isUserLogin());
        assertNull(app().getLoginInfo().getToken());
    }

    @Test
    public void changesTheServerSettingFromTheHiddenAboutEntry() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        show("about", about);
        ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
        // The logo is taken as the first child of the content root's first child, so this depends
        // on the order of views in the about layout.
        View logo = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Four taps on the logo are what opens the settings screen here.
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(NetConfigActivity.class.getName(), intent.getComponent().getClassName());

        NetConfigActivity activity = start(NetConfigActivity.class, intent);
        // The settings screen starts with the address the tests point at, 127.0.0.1.
        assertEquals("127.0.0.1", text(activity, R.id.editServiceAddr));
        show("netconfig", activity);
        shown(activity.findViewById(R.id.editServiceAddr));
        shown(activity.findViewById(R.id.editServicePort));
        setText(activity, R.id.editServicePort, "18080");
        // The menu_option item saves the settings. The new port, 18080, is read back through a
        // fresh NetConfig, and the login has been dropped.
        shadowOf(activity).clickMenuItem(R.id.menu_option);
        assertTrue(activity.isFinishing());
        assertEquals(Integer.valueOf(18080), new NetConfig(app()).getServicePort());
        assertFalse(app().getLoginInfo().isUserLogin());
    }

    /**
     * The test passes only if readUserInfo throws NotLoggedInException for the lapsed token.
     */
    @Test(expected = NotLoggedInException.class)
    public void aRequestOnALapsedSessionFails() throws Exception {
        loginSeedUser();
        app().getAppClient().setToken("lapsed");
        app().getAppClient().readUserInfo();
    }
}
