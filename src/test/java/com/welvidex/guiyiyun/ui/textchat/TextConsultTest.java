package com.welvidex.guiyiyun.ui.textchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.album.AlbumConfig;
import com.welvidex.guiyiyun.ui.album.PhotoAlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Text consults with a doctor (issue 14): the intake, the chat, its end and its evaluation. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextConsultTest extends AppTest {

    private static String text(Activity screen, int id) {
        return shown((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the right button of the screen's title bar. */
    private static void tapTitleRight(Activity screen) {
        screen.findViewById(R.id.title_bar).findViewById(R.id.header_layout_rightview_container).performClick();
    }

    private static String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The intake as doctor detail 2 opens it for the seed doctor dr001. */
    private CommitUserInfoActivity openIntake() throws Exception {
        loginSeedUser();
        LocationClient.setDevicePosition(app(), 26.58, 106.71, "贵州省", "贵阳市", "云岩区", "贵州省贵阳市云岩区中华北路");
        Robolectric.buildActivity(IndexActivity.class).create();
        DoctorDetail doctor = app().getAppClient().getDoctorDetail("dr001");
        Intent intent = new Intent(app(), CommitUserInfoActivity.class).putExtra("DOC_NAME", doctor.getName())
                .putExtra("DOC_HOSPITAL", doctor.getHospital()).putExtra("DOC_HEAD", doctor.getAvatarUrl())
                .putExtra("HOSPITAL_ID", doctor.getHospitalId()).putExtra("DMPT", doctor.getDpmt())
                .putExtra("JOB_TITLE", doctor.getJobTitle()).putExtra("account", doctor.getAccount());
        return Robolectric.buildActivity(CommitUserInfoActivity.class, intent).setup().get();
    }

    @Test
    public void startsATextConsult() throws Exception {
        CommitUserInfoActivity intake = openIntake();
        ((EditText) intake.findViewById(R.id.edit_disease)).setText("头痛");
        ((EditText) intake.findViewById(R.id.description)).setText("头痛三天，夜里加重，吃了止痛药也不见好。");
        assertEquals("剩余280", text(intake, R.id.txtNumSign));

        // the patient: the profile's name and gender, an age picked
        ((View) intake.findViewById(R.id.txt_user_info).getParent()).performClick();
        ShadowActivity.IntentForResult toCollect = shadowOf(intake).getNextStartedActivityForResult();
        CollectUserInfoActivity collect = Robolectric.buildActivity(CollectUserInfoActivity.class, toCollect.intent)
                .setup().get();
        assertEquals("张三", ((EditText) shown(collect.findViewById(R.id.edit_name))).getText().toString());
        assertTrue(((RadioButton) shown(collect.findViewById(R.id.radio_1))).isChecked());
        ((View) collect.findViewById(R.id.txt_age).getParent()).performClick();
        Intent toAge = shadowOf(collect).getNextStartedActivity();
        AgeSelectActivity age = Robolectric.buildActivity(AgeSelectActivity.class, toAge).setup().get();
        ((NumberPicker) shown(age.findViewById(R.id.numberPicker))).setValue(40);
        show("textchat_age", age);
        age.onComfirmClick(null);
        shadowOf(collect).receiveResult(toAge, shadowOf(age).getResultCode(), shadowOf(age).getResultIntent());
        assertEquals("40岁", text(collect, R.id.txt_age));
        show("textchat_patient", collect);
        tapTitleRight(collect);
        assertTrue(collect.isFinishing());
        shadowOf(intake).receiveResult(toCollect.intent, shadowOf(collect).getResultCode(),
                shadowOf(collect).getResultIntent());
        assertEquals("张三、男、40岁", text(intake, R.id.txt_user_info));

        // two photos from the album, which may give four
        ViewGroup grid = (ViewGroup) intake.findViewById(R.id.gridView);
        shown(grid.getChildAt(0)).performClick();
        Intent album = shadowOf(intake).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(4, AlbumConfig.maxSelectCount);
        shadowOf(intake).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data",
                new String[]{photo("a.png", Color.RED), photo("b.png", Color.BLUE)}));
        shown(grid);
        assertEquals(3, grid.getChildCount());
        show("textchat_intake", intake);

        tapTitleRight(intake);
        waitUntil(intake::isFinishing);

        long busiId = app().getAppClient().searchConsultRecordAbstract2(10, 0).get(0).getId();
        JSONObject consult = server().getTextConsult(busiId);
        assertEquals(SEED_ACCOUNT, consult.getString("owner"));
        assertEquals("dr001", consult.getString("doctor"));
        assertEquals("张三", consult.getString("userName"));
        assertEquals(40, consult.getInt("age"));
        assertEquals(1, consult.getInt("gender"));
        assertEquals("头痛", consult.getString("disease"));
        JSONArray messages = consult.getJSONArray("messages");
        assertEquals(3, messages.length());
        assertEquals("头痛三天，夜里加重，吃了止痛药也不见好。", messages.getJSONObject(0).getString("content"));
        assertEquals(3, messages.getJSONObject(2).getInt("type"));
        assertEquals("贵州省贵阳市云岩区中华北路", consult.getString("address"));
        assertEquals(2, app().getAppClient().getConsultRecordDetail2(busiId).getPictureUrls().size());
    }
}
