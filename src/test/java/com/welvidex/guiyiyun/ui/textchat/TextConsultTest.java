/*
 * Covers a text consult from intake to evaluation, with the app talking to a test server whose
 * stored consults are read back as JSON. openIntake logs in, fixes the device location and creates
 * the index screen before it opens the intake with the seed doctor's details. openChat instead
 * creates a consult through the client, opens its chat and keeps the business id in a field for
 * later server checks. Results between screens are handed over by hand with receiveResult, and
 * chat rows are found by their text after the main looper is idled.
 */
package com.welvidex.guiyiyun.ui.textchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.welvidex.appclient.app.DoctorComment;
import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.album.AlbumConfig;
import com.welvidex.guiyiyun.ui.album.PhotoAlbumActivity;
import com.welvidex.model.consult.ConsultInfo;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Text consults with a doctor: the intake, the chat, its end and its evaluation. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextConsultTest extends AppTest {

    private static String text(Activity screen, int id) {
        // Each read goes through shown first, so a text check also covers the view being
        // displayed.
        return shown((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String title(Activity screen) {
        // The title text is the first child of the title bar's left container.
        ViewGroup left = (ViewGroup) screen.findViewById(R.id.title_bar).findViewById(R.id.header_layout_leftview_container);
        return shown((TextView) left.getChildAt(0)).getText().toString();
    }

    /** Taps the right button of the screen's title bar. */
    private static void tapTitleRight(Activity screen) {
        screen.findViewById(R.id.title_bar).findViewById(R.id.header_layout_rightview_container).performClick();
    }

    private static String photo(String name, int color) throws Exception {
        // Writes a solid-colour 64×48 PNG into the cache directory and returns its path, used as
        // an album pick. Reusing a name overwrites the earlier file.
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
        // The location is fixed so the consult stores a known address, which the first test checks
        // at its end.
        LocationClient.setDevicePosition(app(), 26.58, 106.71, "贵州省", "贵阳市", "云岩区", "贵州省贵阳市云岩区中华北路");
        Robolectric.buildActivity(IndexActivity.class).create();
        DoctorDetail doctor = app().getAppClient().getDoctorDetail("dr001");
        // The account extra carries the doctor's account, which the server stores as the consult's
        // doctor.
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
        // 280 characters remain after the 20-character description, which implies a 300-character
        // limit.
        assertEquals("剩余280", text(intake, R.id.txtNumSign));

        // the patient: the profile's name and gender, an age picked
        ((View) intake.findViewById(R.id.txt_user_info).getParent()).performClick();
        ShadowActivity.IntentForResult toCollect = shadowOf(intake).getNextStartedActivityForResult();
        CollectUserInfoActivity collect = Robolectric.buildActivity(CollectUserInfoActivity.class, toCollect.intent)
                .setup().get();
        assertEquals("张三", ((EditText) shown(collect.findViewById(R.id.edit_name))).getText().toString());
        // The name comes prefilled from the profile and radio_1 starts checked; the server later
        // stores gender 1 and the summary reads 男.
        assertTrue(((RadioButton) shown(collect.findViewById(R.id.radio_1))).isChecked());
        ((View) collect.findViewById(R.id.txt_age).getParent()).performClick();
        Intent toAge = shadowOf(collect).getNextStartedActivity();
        AgeSelectActivity age = Robolectric.buildActivity(AgeSelectActivity.class, toAge).setup().get();
        ((NumberPicker) shown(age.findViewById(R.id.numberPicker))).setValue(40);
        show("textchat_age", age);
        // Calls the confirm handler directly instead of clicking a button.
        age.onComfirmClick(null);
        shadowOf(collect).receiveResult(toAge, shadowOf(age).getResultCode(), shadowOf(age).getResultIntent());
        assertEquals("40岁", text(collect, R.id.txt_age));
        show("textchat_patient", collect);
        tapTitleRight(collect);
        assertTrue(collect.isFinishing());
        shadowOf(intake).receiveResult(toCollect.intent, shadowOf(collect).getResultCode(),
                shadowOf(collect).getResultIntent());
        // The summary joins name, gender and age with the enumeration comma 、.
        assertEquals("张三、男、40岁", text(intake, R.id.txt_user_info));

        // two photos from the album, which may give four
        ViewGroup grid = (ViewGroup) intake.findViewById(R.id.gridView);
        // The first grid cell opens the album.
        shown(grid.getChildAt(0)).performClick();
        Intent album = shadowOf(intake).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album is allowed four picks, although only two paths are returned here.
        assertEquals(4, AlbumConfig.maxSelectCount);
        shadowOf(intake).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data",
                new String[]{photo("a.png", Color.RED), photo("b.png", Color.BLUE)}));
        shown(grid);
        // Two photos plus one more cell give three children.
        assertEquals(3, grid.getChildCount());
        show("textchat_intake", intake);

        // Committing submits the consult, finishes the intake and opens the chat with the business
        // id under BUSSINESS_ID.
        tapTitleRight(intake);
        waitUntil(intake::isFinishing);
        Intent chat = shadowOf(intake).getNextStartedActivity();
        assertEquals(ConsultByTextActivity.class.getName(), chat.getComponent().getClassName());

        long busiId = chat.getLongExtra("BUSSINESS_ID", 0);
        JSONObject consult = server().getTextConsult(busiId);
        assertEquals(SEED_ACCOUNT, consult.getString("owner"));
        assertEquals("dr001", consult.getString("doctor"));
        assertEquals("张三", consult.getString("userName"));
        assertEquals(40, consult.getInt("age"));
        assertEquals(1, consult.getInt("gender"));
        assertEquals("头痛", consult.getString("disease"));
        JSONArray messages = consult.getJSONArray("messages");
        // Three messages are stored: the description first and a type 3 message last, the same
        // type the chat test's picture message gets.
        assertEquals(3, messages.length());
        assertEquals("头痛三天，夜里加重，吃了止痛药也不见好。", messages.getJSONObject(0).getString("content"));
        assertEquals(3, messages.getJSONObject(2).getInt("type"));
        assertEquals("贵州省贵阳市云岩区中华北路", consult.getString("address"));
        // The record has both photos as picture URLs.
        assertEquals(2, app().getAppClient().getConsultRecordDetail2(busiId).getPictureUrls().size());
    }

    @Test
    public void theIntakeAsksForThePatientAndTenCharacters() throws Exception {
        CommitUserInfoActivity intake = openIntake();
        // The count taken before is compared at the end, to show that neither rejected commit
        // created a record.
        int records = app().getAppClient().getConsultRecordCount();
        EditText description = (EditText) intake.findViewById(R.id.description);
        description.setText("头痛三天，夜里加重，吃了止痛药也不见好。");
        tapTitleRight(intake);
        // Without patient info the commit stops with this toast.
        assertEquals("请完善您的个人信息", ShadowToast.getTextOfLatestToast());

        intake.startActivityForResult(new Intent(intake, CollectUserInfoActivity.class), 123456);
        // The patient screen's result is supplied directly: an empty name, age 6 and gender 2. The
        // summary then drops the name and reads 女、6岁.
        shadowOf(intake).receiveResult(shadowOf(intake).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("user_name", "").putExtra("user_age", 6).putExtra("user_gender", 2));
        assertEquals("女、6岁", text(intake, R.id.txt_user_info));
        description.setText("头痛三天");
        tapTitleRight(intake);
        // Four characters fall short of the 10-character minimum, so the field shows an error
        // instead of a submit.
        assertEquals("请至少输入10个字的问题描述", description.getError().toString());
        // Idling lets any posted work run before the record count is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(records, app().getAppClient().getConsultRecordCount());
    }

    /**
     * Set by openChat and read by the chat tests for their server-side checks.
     */
    private long busiId;

    /** A consult with dr001 as the intake makes it, and its chat as the intake opens it. */
    private ConsultByTextActivity openChat() throws Exception {
        loginSeedUser();
        Robolectric.buildActivity(IndexActivity.class).create();
        ConsultInfo info = new ConsultInfo();
        info.setAccount("dr001");
        info.setUserName("李四");
        info.setAge(30);
        info.setGender(2);
        info.setDisease("咳嗽");
        info.setDescription("咳嗽一周，晚上咳得厉害，有少量白痰。");
        // The consult is created through the client rather than the intake, so the chat opens with
        // just the description to wait for.
        busiId = app().getAppClient().addTextConsult(info);
        Intent intent = new Intent(app(), ConsultByTextActivity.class).putExtra("BUSSINESS_ID", busiId);
        final ConsultByTextActivity chat = Robolectric.buildActivity(ConsultByTextActivity.class, intent).setup().get();
        // Messages load asynchronously; the description row appearing marks the first load.
        waitUntil(() -> row(chat, "咳嗽一周，晚上咳得厉害，有少量白痰。") != null);
        // The title joins the doctor's name, job title and department with commas.
        assertEquals("赵明,主任医师,内科", title(chat));
        return chat;
    }

    /** The chat row showing the text (shown on the screen), or null. */
    private static View row(ConsultByTextActivity chat, String text) {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // Idling first lets pending list updates lay out. Only attached children are searched, so
        // a row scrolled off screen counts as missing.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.txt_content);
            // Rows without a txt_content view are skipped.
            if (content != null && text.equals(content.getText().toString())) {
                return shown(list.getChildAt(i));
            }
        }
        return null;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.txt_send_status)).getText().toString();
    }

    @Test
    public void chatsWithTextAndPictures() throws Exception {
        final ConsultByTextActivity chat = openChat();
        ((EditText) shown(chat.findViewById(R.id.edit_txt))).setText("今天有点发烧，37.8度。");
        shown(chat.findViewById(R.id.btn_send)).performClick();
        // The wait ends once the sent row's status text is empty; after that the input must be
        // cleared.
        waitUntil(() -> "".equals(status(row(chat, "今天有点发烧，37.8度。"))));
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_txt)).getText().toString());

        shown(chat.findViewById(R.id.imgPic)).performClick();
        Intent album = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // This screen's album limit is read from selectLimit, not maxSelectCount.
        assertEquals(4, AlbumConfig.selectLimit);
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("data", new String[]{photo("throat.png", Color.RED)}));
        // Three messages: the opening description, the text sent above and the picture, which
        // arrives as type 3.
        waitUntil(() -> server().getTextConsult(busiId).getJSONArray("messages").length() == 3);
        JSONArray messages = server().getTextConsult(busiId).getJSONArray("messages");
        assertEquals("今天有点发烧，37.8度。", messages.getJSONObject(1).getString("content"));
        assertEquals(3, messages.getJSONObject(2).getInt("type"));

        // the doctor answers; the push reaches the app's receiver as the push SDK hands it over
        String push = server().doctorReply("dr001", busiId, "多喝水，注意休息，高烧不退请到医院就诊。");
        // The payload is the string the server returned for the reply, passed unchanged as the
        // message extra.
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, push));
        waitUntil(() -> row(chat, "多喝水，注意休息，高烧不退请到医院就诊。") != null);
        show("textchat_chat", chat);
    }

    @Test
    public void endsAndEvaluatesTheConsult() throws Exception {
        final ConsultByTextActivity chat = openChat();
        // The title bar's right button asks for confirmation before it ends the consult.
        tapTitleRight(chat);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("结束咨询?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.positiveButton).performClick();
        // Once ended, the evaluate button shows, the input area is gone, the server marks the
        // consult ended and the chat shows an end row.
        waitUntil(() -> chat.findViewById(R.id.btnEvaluate).isShown());
        assertEquals(View.GONE, chat.findViewById(R.id.operate_area).getVisibility());
        assertTrue(server().getTextConsult(busiId).getBoolean("ended"));
        shown(row(chat, "咨询已结束"));
        show("textchat_ended", chat);

        chat.findViewById(R.id.btnEvaluate).performClick();
        ShadowActivity.IntentForResult toEvaluate = shadowOf(chat).getNextStartedActivityForResult();
        // The evaluation screen is built from the intent the chat launched for a result.
        final EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, toEvaluate.intent)
                .setup().get();
        waitUntil(() -> "赵明".equals(((TextView) evaluate.findViewById(R.id.txtName)).getText().toString()));
        assertEquals("贵州医科大学附属医院  内科", text(evaluate, R.id.txtSource)); // the seed doctor's hospital
        ((RatingBar) shown(evaluate.findViewById(R.id.ratingBar))).setRating(4);
        ((EditText) shown(evaluate.findViewById(R.id.editEvaluate))).setText("医生回复很及时，讲得很清楚");
        show("textchat_evaluate", evaluate);
        // Committing sends the grade of 4 and the text; the newest comment on dr001 is then read
        // back.
        evaluate.onCommitClick(null);
        waitUntil(evaluate::isFinishing);
        DoctorComment comment = app().getAppClient().searchDoctorComment("dr001", 0, 5).get(0);
        assertEquals("医生回复很及时，讲得很清楚", comment.getContent());
        assertEquals(4, (int) comment.getGrade());
        // After evaluation the client reads the consult's status as 2.
        assertEquals(2, app().getAppClient().getTextConsultStatus(busiId));

        // back in the chat: the conversation loads again, nothing left to evaluate
        shadowOf(chat).receiveResult(toEvaluate.intent, shadowOf(evaluate).getResultCode(), null);
        assertEquals(View.GONE, chat.findViewById(R.id.btnEvaluate).getVisibility());
        waitUntil(() -> row(chat, "咨询已结束") != null);
        shown(row(chat, "咳嗽一周，晚上咳得厉害，有少量白痰。"));
    }
}
