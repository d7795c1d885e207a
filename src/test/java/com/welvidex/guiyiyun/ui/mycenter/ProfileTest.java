/*
 * Robolectric tests of the My-center screens, each run after the @Before method has logged in the
 * fixed account. Every test opens its screen through Screens.start, changes or reads its views,
 * draws it with show and then checks the displayed text, the intents the screen recorded, or what
 * the app client reads back. Editing goes through editAndSave, which passes the editor's result
 * back to the calling screen by hand, because Robolectric records started activities but never
 * runs them. The QR test decodes the drawn bitmap with ZXing. The promoter test follows a web
 * page's link into the scanner and on to the confirmation dialog.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.qrcode.activity.Frames;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My information, feedback, QR code, inviting friends and binding a promoter; screens drawn to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * Runs before each test, so every test starts logged in as the account whose phone number the
     * later assertions compare against.
     */
    @Before
    public void logIn() throws Exception {
        login("13800000001", "123456");
    }

    /** Opens the editor that a row of My information starts and saves it with the menu action. */
    private void editAndSave(InformationActivity info, int row, java.util.function.Consumer<Activity> edit) throws Exception {
        // Clicking the row makes InformationActivity start the editor for a result. The recorded
        // intent is taken from the shadow and used to build the editor, which lets any extras the
        // row set reach it. The edit callback then changes the editor's views before the menu
        // action saves.
        info.findViewById(row).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        InformationEditActivity editor = start(InformationEditActivity.class, intent);
        edit.accept(editor);
        show("information_edit", editor);
        shadowOf(editor).clickMenuItem(R.id.menu_option);
        // The result code and intent are read only once the editor is finishing, so the values it
        // sets on saving are present.
        waitUntil(editor::isFinishing);
        // Handing the editor's result to info by hand is what makes InformationActivity refresh
        // its row. Without this step the later text assertions would still see the old value.
        shadowOf(info).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void viewsAndEditsNicknameAndSex() throws Exception {
        InformationActivity info = start(InformationActivity.class);
        assertEquals("小张", text(info, R.id.txtNickname));
        assertEquals("13800000001", text(info, R.id.txtPhoneNumber));
        show("information", info);
        shown(info.findViewById(R.id.txtNickname));
        shown(info.findViewById(R.id.txtPhoneNumber));
        shown(info.findViewById(R.id.txtradioGroupSex));

        editAndSave(info, R.id.nickNameLL, editor -> setText(editor, R.id.editNickname, "小王"));
        assertEquals("小王", text(info, R.id.txtNickname));
        // The current sex is read first so the test always flips it. For example, if getSex()
        // returns true, radioFemale is checked and the row must then read 女.
        boolean male = app().getLoginInfo().getUserInfo().getSex();
        editAndSave(info, R.id.sexLL, editor -> ((RadioGroup) editor.findViewById(R.id.editradioGroupSex))
                .check(male ? R.id.radioFemale : R.id.radioMale));
        assertEquals(male ? "女" : "男", text(info, R.id.txtradioGroupSex));

        // readUserInfo asks the app client again, so these assertions prove the edits were saved
        // and not only shown on screen.
        assertEquals("小王", app().getAppClient().readUserInfo().getNickname());
        assertEquals(!male, app().getAppClient().readUserInfo().getSex());
    }

    @Test
    public void sendsFeedback() throws Exception {
        FeedbackActivity activity = start(FeedbackActivity.class);
        setText(activity, R.id.editAdvice, "希望增加夜间药师咨询");
        show("feedback", activity);
        shown(activity.findViewById(R.id.editAdvice));
        // The menu action submits the advice. The screen finishing and the toast text together
        // confirm that the submission completed.
        shadowOf(activity).clickMenuItem(R.id.menu_option);
        waitUntil(activity::isFinishing);
        assertEquals("提交成功", toast());
    }

    @Test
    public void showsMyQrCode() throws Exception {
        QrCodeActivity activity = start(QrCodeActivity.class);
        assertEquals("小张", text(activity, R.id.txt_nick_name));
        assertEquals("13800000001", text(activity, R.id.txt_account));
        show("my_qr_code", activity);
        shown(activity.findViewById(R.id.txt_nick_name));
        shown(activity.findViewById(R.id.txt_account));
        shown(activity.findViewById(R.id.img_qr));
        // The image in img_qr is read back as ARGB pixels, turned into a luminance source,
        // binarized by HybridBinarizer and decoded by QRCodeReader. The test therefore checks the
        // encoded text, not just that an image exists.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The expected payload is a fixed prefix followed by the account's phone number in
        // URL-safe Base64 with no padding and no line breaks. The promoter code built below uses
        // the same flags.
        assertEquals("http://www.appserver.example/?guiyicloud=" + Base64.encodeToString("13800000001".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), code);
    }

    @Test
    public void inviteOpensShareWithTheInvitation() throws Exception {
        Robolectric.buildActivity(IndexActivity.class).create();
        app().uninitialize(); // the process lives on: the app initializes again as the screen opens
        // The screen is built directly instead of through start, which would initialize the app
        // beforehand. This way the screen's own set-up has to do the initialization.
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        show("invite_friends", activity);
        shown(activity.findViewById(R.id.btnShareToFriend)).performClick();
        // The share button only records an intent. Its serializable shareConfig extra must carry
        // the content of the share_content string resource.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareConfig config = (ShareConfig) intent.getSerializableExtra("shareConfig");
        assertEquals(activity.getString(R.string.share_content), config.getContent());
        // ShareActivity itself (the clients not installed) is EvaluateTest.shareSaysClientIsNotInstalled
    }

    @Test
    public void bindsAPromoterFromTheScannedCode() throws Exception {
        UsersPromotionActivity activity = start(UsersPromotionActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The page URL is set asynchronously, so the test waits for it before drawing or reading
        // it.
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        show("user_promotion", activity);
        // the user taps the page's link to the scanner
        URL page = new URL(shadowOf(webView).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"([^\"]*com\\.welvidex\\.gophar\\.promotion\\.qr)\"")
                .matcher(new Scanner(page.openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(link.find());
        // Calling the WebViewClient directly does what a tap on the link would do. The activity
        // then starts QRCodeCaptureActivity for a result, which the next lines take from the
        // shadow.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new URL(page, link.group(1)).toString());
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        // the scanner reads the promoter's QR code from a camera frame
        String code = "http://app.vendor.example/?gophar=" + Base64.encodeToString("13800000002".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        QRCodeCaptureActivity scanner = start(QRCodeCaptureActivity.class, scan);
        show("promotion_scanner", scanner);
        // Frames.frameWith builds a camera frame containing a QR code of the promoter URL, and
        // decodeFrame handles it as if the camera had delivered it. The frame's size is given by
        // Frames.WIDTH and Frames.HEIGHT.
        scanner.decodeFrame(Frames.frameWith(BarcodeFormat.QR_CODE, code, 300, 300), Frames.WIDTH, Frames.HEIGHT);
        waitUntil(scanner::isFinishing);
        // The scanner's result is handed back to the promotion screen, which then binds the
        // promoter and shows a PromotionDialog. The assertion uses startsWith because more text
        // follows the promoter's number.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PromotionDialog);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.text).startsWith("13800000002推广成功"));
        shown(ShadowDialog.getLatestDialog().findViewById(R.id.text));
    }
}
