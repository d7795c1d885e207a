/*
 * Robolectric tests for the user's health file after logging in as the seed user. One test edits
 * the profile fields, and the others cover past diseases and family history, allergies and habits,
 * and hospital-visit records with description, diagnosis and photos. Sub-screens are opened for a
 * result: opened starts the activity from the intent its caller recorded, and finished waits for
 * it to finish and hands its result back. Each test asserts both what the screens show and what
 * the app client reads back afterwards. Photo tests also fetch the uploaded files over HTTP to
 * compare bytes.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.data.model.AllergyItem;
import com.welvidex.data.model.CaseDetail;
import com.welvidex.data.model.MedicalHistory;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.album.AlbumConfig;
import com.welvidex.guiyiyun.ui.album.AlbumTest;
import com.welvidex.guiyiyun.ui.album.PhotoAlbumActivity;
import com.welvidex.guiyiyun.ui.mycenter.InformationEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal health file: the file's items, past diseases and family
 * history, allergies and habits, hospital-visit records with their description, diagnosis and photos, kept
 * for the user by the stand-in server; screens drawn to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthFileTest extends AppTest {

    /**
     * Casts the view to a TextView, checks it is on screen and returns its text; the overload
     * below does the same inside a row or other view.
     */
    private static String shownText(Activity screen, int id) {
        return shown((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String shownText(View parent, int id) {
        return shown((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows the text, then checks it is on the screen with room for it. */
    private static void waitForText(View view, String text) throws Exception {
        waitUntil(() -> view.isShown() && text.equals(((TextView) view).getText().toString()));
        shown(view);
    }

    /** True once the picture shows; Volley hands its pictures over in batches a moment apart. */
    private static boolean pictureShown(View cell) {
        // Each poll advances the main looper by 100 ms, so a waitUntil around this call lets time
        // pass for queued image deliveries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((ImageView) cell.findViewById(R.id.img)).getDrawable() != null;
    }

    /** Starts the screen that the caller has just started for a result. */
    private static <T extends Activity> T opened(Activity caller, Class<T> screen) {
        // Taking the intent removes it from the caller's queue of started activities, so each call
        // picks up the next screen that was opened for a result.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Hands the finished screen's result back to its caller. */
    private static void finished(Activity caller, Activity screen) throws Exception {
        waitUntil(screen::isFinishing);
        // Robolectric does not route results between activities by itself, so the finished
        // screen's code and data are delivered to the caller's onActivityResult here.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so pickDate(1986, 7, 2) sets July 2nd.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Ticks a radio of the latest dialog, which saves the item it stands for. */
    private static void choose(int radio) {
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
    }

    /**
     * Opens the value editor from a profile row, types the value, saves through the menu option
     * and returns the result to the file screen.
     */
    private static void editValue(UserArchivesActivity file, int row, String value) throws Exception {
        file.findViewById(row).performClick();
        InformationEditActivity editor = opened(file, InformationEditActivity.class);
        setText(editor, R.id.editValue, value);
        show("health_file_edit_value", editor);
        shadowOf(editor).clickMenuItem(R.id.menu_option);
        finished(file, editor);
    }

    @Test
    public void viewsAndEditsThePersonalFile() throws Exception {
        loginSeedUser();
        UserArchivesActivity file = start(UserArchivesActivity.class);
        show("health_file", file);
        assertEquals("张三", shownText(file, R.id.name_txt));
        assertEquals("男", shownText(file, R.id.txt_gender));
        assertEquals("1985-06-01", shownText(file, R.id.txt_age));
        assertEquals("172cm", shownText(file, R.id.txt_height));
        assertEquals("65kg", shownText(file, R.id.txt_weight));
        // BMI is weight over height squared: 65 / 1.72² = 21.97, shown to one decimal as 22.0.
        assertEquals("22.0 正常", shownText(file, R.id.txtBmi));
        assertEquals("A型", shownText(file, R.id.txtBlood));
        assertEquals("已婚", shownText(file, R.id.txtMarried));

        file.findViewById(R.id.gender_layout).performClick();
        // Each radio in these dialogs saves at once, so the row updates without a confirm step.
        choose(R.id.radio_2);
        waitForText(file.findViewById(R.id.txt_gender), "女");
        file.findViewById(R.id.age_layout).performClick();
        pickDate(1986, 7, 2);
        waitForText(file.findViewById(R.id.txt_age), "1986-07-02");
        file.findViewById(R.id.blood_layout).performClick();
        show("health_file_blood_type", ShadowDialog.getLatestDialog());
        choose(R.id.radio_4);
        waitForText(file.findViewById(R.id.txtBlood), "O型");
        file.findViewById(R.id.marriage_layout).performClick();
        choose(R.id.radio_1);
        waitForText(file.findViewById(R.id.txtMarried), "未婚");
        editValue(file, R.id.height_layout, "175");
        assertEquals("175cm", shownText(file, R.id.txt_height));
        editValue(file, R.id.weight_layout, "70");
        assertEquals("70kg", shownText(file, R.id.txt_weight));
        // After the edits, 70 / 1.75² = 22.86 rounds to 22.9 and is still in the normal band.
        assertEquals("22.9 正常", shownText(file, R.id.txtBmi));

        UserInfo saved = app().getAppClient().readUserInfo();
        // The female choice is stored as "W", and blood type and marriage keep the numbers of the
        // radios picked: 4 and 1.
        assertEquals("W", saved.getGender());
        assertEquals("1986-07-02", saved.getBirthday());
        assertEquals(4, saved.getBloodType());
        assertEquals(1, saved.getMarriage());
        assertEquals(175, saved.getHeight());
        assertEquals(70, saved.getWeight());
    }

    @Test
    public void keepsPastDiseasesAndFamilyHistory() throws Exception {
        loginSeedUser();
        UserArchivesActivity file = start(UserArchivesActivity.class);
        ((ScrollView) file.findViewById(R.id.gwbs_layout).getParent().getParent()).fullScroll(View.FOCUS_DOWN);
        show("health_file_links", file);
        shown(file.findViewById(R.id.gwbs_layout)).performClick();
        // This screen is started without a result request, so the plain next-started intent is
        // used here instead of opened.
        MedicalHistoryActivity past = start(MedicalHistoryActivity.class, shadowOf(file).getNextStartedActivity());
        ListView list = (ListView) past.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 2); // one disease and the 添加 footer
        assertEquals("慢性胃炎", shownText(list.getChildAt(0), R.id.txtDisease));
        assertEquals("2012-05-10", shownText(list.getChildAt(0), R.id.txtTime));

        past.findViewById(R.id.addLL).performClick();
        EditMedicalHistoryActivity editor = opened(past, EditMedicalHistoryActivity.class);
        editor.findViewById(R.id.diseaseLayout).performClick();
        EditDiseaseActivity picker = opened(editor, EditDiseaseActivity.class);
        ListView options = (ListView) picker.findViewById(R.id.listView);
        // The picker's adapter is set only after its options load, so both the adapter and its
        // five entries are waited for.
        waitUntil(() -> options.getAdapter() != null && options.getAdapter().getCount() == 5);
        show("health_disease_picker", picker);
        assertEquals("高血压", shownText(options.getChildAt(0), android.R.id.text1));
        options.performItemClick(options.getChildAt(0), 0, 0);
        finished(editor, picker);
        editor.findViewById(R.id.timeLayout).performClick();
        pickDate(2014, 3, 1);
        show("health_history_edit", editor);
        assertEquals("高血压", shownText(editor, R.id.txtDisease));
        assertEquals("2014-03-01", shownText(editor, R.id.txtTime));
        editor.findViewById(R.id.btnSave).performClick();
        finished(past, editor);
        // Saving adds the new disease in front of the 添加 footer: two diseases plus the footer make
        // three rows.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        show("health_past_diseases", past);
        assertEquals("高血压", shownText(list.getChildAt(1), R.id.txtDisease));
        // The list fetched with 0 is the one this screen shows; the new entry is second, after the
        // seed disease.
        List<MedicalHistory> saved = app().getAppClient().getMedicalHistory(0);
        assertEquals("高血压", saved.get(1).getDiseaseName());
        assertEquals("2014-03-01", saved.get(1).getRecordTime());

        // the family: the father's disease is deleted
        shown(file.findViewById(R.id.jzbs_layout)).performClick();
        FamilyMedicalHistoryActivity family = start(FamilyMedicalHistoryActivity.class, shadowOf(file).getNextStartedActivity());
        ListView relatives = (ListView) family.findViewById(R.id.listView);
        waitUntil(() -> relatives.getAdapter() != null);
        show("health_family_history", family);
        assertEquals("父亲", shownText(relatives.getChildAt(0), R.id.txtTitle));
        assertEquals("高血压", shownText(relatives.getChildAt(0), R.id.txtDisease));
        assertEquals("糖尿病", shownText(relatives.getChildAt(1), R.id.txtDisease));
        assertEquals("无", shownText(relatives.getChildAt(2), R.id.txtDisease));
        relatives.performItemClick(relatives.getChildAt(0), 0, 0);
        MedicalHistoryActivity father = opened(family, MedicalHistoryActivity.class);
        ListView fatherList = (ListView) father.findViewById(R.id.listView);
        waitUntil(() -> fatherList.getAdapter().getCount() == 2);
        fatherList.performItemClick(fatherList.getChildAt(0), 0, 0);
        EditMedicalHistoryActivity fatherEditor = opened(father, EditMedicalHistoryActivity.class);
        // The editor for the father's entry hides the time picker.
        assertEquals(View.GONE, fatherEditor.findViewById(R.id.selectTimeLL).getVisibility());
        fatherEditor.findViewById(R.id.btnDelete).performClick();
        confirmDialog();
        finished(father, fatherEditor);
        // With the father's only disease deleted, just the footer row remains.
        waitUntil(() -> fatherList.getAdapter().getCount() == 1);
        father.findViewById(R.id.header_layout_leftview_container).performClick(); // back
        finished(family, father);
        // The family screen refreshes only after the father's screen returns its result, so the
        // row's text is polled until it reads 无.
        waitUntil(() -> "无".equals(((TextView) relatives.getChildAt(0).findViewById(R.id.txtDisease)).getText().toString()));
        assertEquals("无", shownText(relatives.getChildAt(0), R.id.txtDisease));
        // The list fetched with 1 is empty after the father's only disease was deleted.
        assertTrue(app().getAppClient().getMedicalHistory(1).isEmpty());
    }

    @Test
    public void keepsAllergiesAndHabits() throws Exception {
        loginSeedUser();
        AllergyHistoryActivity allergies = start(AllergyHistoryActivity.class);
        // The allergy summary loads asynchronously; the drug row shows the seed allergy, and the
        // food row shows 无 because there is none yet.
        waitForText(allergies.findViewById(R.id.txtDrug), "过敏原:青霉素");
        assertEquals("无", shownText(allergies, R.id.txtFood));
        allergies.findViewById(R.id.foodLL).performClick();
        AllergyDetailActivity food = opened(allergies, AllergyDetailActivity.class);
        ListView list = (ListView) food.findViewById(R.id.listView);
        food.findViewById(R.id.addLL).performClick();
        EditDiseaseActivity picker = opened(food, EditDiseaseActivity.class);
        ListView options = (ListView) picker.findViewById(R.id.listView);
        waitUntil(() -> options.getAdapter() != null && options.getAdapter().getCount() == 5);
        assertEquals("花生", shownText(options.getChildAt(2), android.R.id.text1));
        // The third option, 花生, is picked; choosing it adds the allergy and finishes the picker.
        options.performItemClick(options.getChildAt(2), 2, 2);
        finished(food, picker);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        show("health_allergy_food", food);
        assertEquals("花生", shownText(list.getChildAt(0), R.id.txt_name));
        List<AllergyItem> saved = app().getAppClient().getAllergyList();
        // The stored list keeps the seed drug allergy first and the new food allergy, of type 1,
        // second.
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(1).getType());
        assertEquals("花生", saved.get(1).getName());
        food.findViewById(R.id.header_layout_leftview_container).performClick(); // back
        finished(allergies, food);
        waitForText(allergies.findViewById(R.id.txtFood), "过敏原:花生");
        show("health_allergies", allergies);

        // Type 3 opens the drug allergy list directly, without going through the summary screen.
        AllergyDetailActivity drugs = start(AllergyDetailActivity.class, new Intent(app(), AllergyDetailActivity.class).putExtra("type", 3));
        ListView drugList = (ListView) drugs.findViewById(R.id.listView);
        waitUntil(() -> drugList.getAdapter().getCount() == 2);
        shown(drugList.getChildAt(0).findViewById(R.id.btnDelete)).performClick();
        confirmDialog();
        waitUntil(() -> drugList.getAdapter().getCount() == 1);
        // Deleting the drug allergy leaves only the food allergy added above.
        assertEquals(1, app().getAppClient().getAllergyList().size());

        HabitActivity habits = start(HabitActivity.class);
        // The habits load asynchronously; a non-empty drink text means they have arrived.
        waitUntil(() -> ((TextView) habits.findViewById(R.id.txtDrink)).length() > 0);
        show("health_habits", habits);
        assertEquals("5年", shownText(habits, R.id.txtYear));
        assertEquals("偶尔饮酒", shownText(habits, R.id.txtDrink));
        assertEquals("每次2两", shownText(habits, R.id.txtDrinkCount));
        assertEquals("30分钟", shownText(habits, R.id.txtExerciseTime));
        habits.findViewById(R.id.drinkLayout).performClick();
        WheelPickerActivity wheel = opened(habits, WheelPickerActivity.class);
        assertEquals("选择饮酒习惯", shownText(wheel, R.id.txtTitle));
        NumberPicker picker2 = shown((NumberPicker) wheel.findViewById(R.id.numberPicker));
        // The wheel opens on the current choice: 1 is 偶尔饮酒, and 0, set next, is 不饮酒.
        assertEquals(1, picker2.getValue());
        picker2.setValue(0);
        show("health_habit_picker", wheel);
        wheel.findViewById(R.id.btnOK).performClick();
        finished(habits, wheel);
        waitForText(habits.findViewById(R.id.txtDrink), "不饮酒");
        // With no drinking, the amount-per-drink row is hidden, and the stored drink type becomes
        // 0.
        assertEquals(View.GONE, habits.findViewById(R.id.drinkCountLayout).getVisibility());
        assertEquals(0, app().getAppClient().getHabit().getDrinkType());
    }

    /**
     * Returns the response body, or null for any status other than 200, which the delete check
     * below relies on.
     */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void keepsHospitalVisitsWithDescriptionDiagnosisAndPhotos() throws Exception {
        // Puts photos where the album screen will find them and returns their file paths for the
        // byte comparison below.
        String[] photos = AlbumTest.putPhotos();
        loginSeedUser();
        AppClient client = app().getAppClient();
        AddHealthDocActivity add = start(AddHealthDocActivity.class);
        add.findViewById(R.id.txt_choose_time).performClick();
        pickDate(2015, 6, 1);
        setText(add, R.id.edit_hospital, "贵阳市第二人民医院");
        setText(add, R.id.edit_department, "心内科");
        setText(add, R.id.edit_doctor_name, "赵医生");
        show("health_visit_new", add);
        assertEquals("2015-06-01", shownText(add, R.id.txt_time));
        clickText(add, "提交");
        waitUntil(add::isFinishing);
        // The new record's id comes back in the add screen's result under "case_id" and opens the
        // record screen.
        long caseId = shadowOf(add).getResultIntent().getLongExtra("case_id", 0);

        GoToDoctorDetailActivity visit = start(GoToDoctorDetailActivity.class,
                new Intent(app(), GoToDoctorDetailActivity.class).putExtra("case_id", caseId));
        waitUntil(() -> visit.findViewById(R.id.dataView).getVisibility() == View.VISIBLE);
        assertEquals("医        院: 贵阳市第二人民医院", shownText(visit, R.id.txt_hospital));
        assertEquals("科        室: 心内科", shownText(visit, R.id.txt_departments));
        // An empty description is shown as a prompt rather than as blank text.
        assertEquals("请完善病情自述", shownText(visit, R.id.txt_prosecution));

        visit.findViewById(R.id.img2).performClick();
        DiseaseDescribActivity describe = opened(visit, DiseaseDescribActivity.class);
        setText(describe, R.id.edit_describ, "胸闷气短三天，活动后加重");
        show("health_visit_description", describe);
        describe.findViewById(R.id.header_layout_rightview_container).performClick();
        finished(visit, describe);
        waitForText(visit.findViewById(R.id.txt_prosecution), "胸闷气短三天，活动后加重");

        visit.findViewById(R.id.img3).performClick();
        DiagnosisEditActivity diagnosis = opened(visit, DiagnosisEditActivity.class);
        setText(diagnosis, R.id.edit_dianose, "心肌缺血");
        clickText(diagnosis, "保存");
        finished(visit, diagnosis);
        waitForText(visit.findViewById(R.id.txt_disease), "心肌缺血");

        // two photos picked in the album go to the file service and onto the record
        visit.findViewById(R.id.img4).performClick();
        PicEditActivity pictures = opened(visit, PicEditActivity.class);
        GridView grid = (GridView) pictures.findViewById(R.id.gridView);
        // A new record's picture grid has only the add cell.
        waitUntil(() -> grid.getChildCount() == 1);
        shown(grid.getChildAt(0).findViewById(R.id.txtAdd));
        // The add cell answers with a connecting notice until the file service's address is known,
        // so it is tapped again on each poll. peek leaves the intent in the queue for opened to
        // take.
        waitUntil(() -> {
            grid.performItemClick(grid.getChildAt(0), 0, 0); // 连接中... until the file service's address is known
            return shadowOf(pictures).peekNextStartedActivityForResult() != null;
        });
        assertEquals(6, AlbumConfig.maxSelectCount);
        PhotoAlbumActivity album = opened(pictures, PhotoAlbumActivity.class);
        GridView albumGrid = (GridView) album.findViewById(R.id.gridView);
        // The album grid has one cell more than there are photos, so the photos start at position
        // 1.
        waitUntil(() -> albumGrid.getAdapter().getCount() == 1 + photos.length);
        albumGrid.getChildAt(1).findViewById(R.id.checkBox).performClick();
        albumGrid.getChildAt(2).findViewById(R.id.checkBox).performClick();
        album.findViewById(R.id.btnSend).performClick();
        finished(pictures, album);
        // Two uploaded pictures plus the add cell make three, and the upload dialog must have
        // closed first.
        waitUntil(() -> grid.getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> pictureShown(grid.getChildAt(0)) && pictureShown(grid.getChildAt(1))); // from the file service
        show("health_visit_pictures", pictures);
        shown(grid.getChildAt(0).findViewById(R.id.img));
        List<String> uploaded = new java.util.ArrayList<String>();
        for (com.welvidex.data.model.PicInfo pic : client.getCaseDetail(caseId).getPicList()) {
            uploaded.add(pic.getPicUrl());
        }
        assertEquals(2, uploaded.size());
        byte[] first = fetch(client.getHttpAbsoluteUrl(uploaded.get(0)));
        byte[] second = fetch(client.getHttpAbsoluteUrl(uploaded.get(1)));
        // The two uploads may finish in either order, so the first photo's bytes are matched
        // against either stored file.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get(photos[0])), first)
                || java.util.Arrays.equals(Files.readAllBytes(Paths.get(photos[0])), second));

        // Deleting a picture removes it from the record and from the file service, which the null
        // fetch below confirms.
        shown(grid.getChildAt(0).findViewById(R.id.btnDelete)).performClick();
        confirmDialog();
        waitUntil(() -> grid.getChildCount() == 2);
        CaseDetail saved = client.getCaseDetail(caseId);
        assertEquals(1, saved.getPicList().size());
        assertEquals(uploaded.get(1), saved.getPicList().get(0).getPicUrl());
        assertNull(fetch(client.getHttpAbsoluteUrl(uploaded.get(0)))); // gone from the file service too
        assertEquals("胸闷气短三天，活动后加重", saved.getProsecution());
        assertEquals("心肌缺血", saved.getDiagnosis());

        pictures.findViewById(R.id.header_layout_leftview_container).performClick(); // back
        finished(visit, pictures);
        GridView visitGrid = (GridView) visit.findViewById(R.id.gridView);
        // Back on the record screen, its grid holds the one remaining picture once its image has
        // loaded.
        waitUntil(() -> visitGrid.getChildCount() == 1 && pictureShown(visitGrid.getChildAt(0)));
        shown(visitGrid.getChildAt(0).findViewById(R.id.img));
        show("health_visit", visit);
    }

    @Test
    public void anotherUsersVisitDoesNotOpen() throws Exception {
        loginSeedUser();
        // The seed user's record is created with an empty department and doctor, then the session
        // switches to a second account.
        long caseId = app().getAppClient().addCase("2015-06-01", "贵阳市第二人民医院", "", "");
        login("13800000002", "654321");
        GoToDoctorDetailActivity visit = start(GoToDoctorDetailActivity.class,
                new Intent(app(), GoToDoctorDetailActivity.class).putExtra("case_id", caseId));
        View retry = visit.findViewById(R.id.loadRetryButton);
        // Loading another user's record fails, so the retry button appears and the data view stays
        // hidden.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visit.findViewById(R.id.dataView).getVisibility());
    }
}
