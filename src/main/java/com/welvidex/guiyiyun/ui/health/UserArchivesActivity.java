/*
 * Shows the user's personal record and lets each field be changed. refreshView fills the text
 * views from the logged-in user's UserInfo, or starts a LoadInfoTask when there is none. Name,
 * height, weight, identity card and address are edited in InformationEditActivity, and an OK
 * result calls refreshView. Gender, blood type and marriage are chosen in dialogs, and the
 * birthday in a date picker. Each of those passes a value type and a string to startSave, which
 * runs one SaveInfoTask at a time behind a progress dialog. The history rows only open their own
 * screens.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.BirthdayPickerDialog;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.mycenter.InformationEditActivity;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.ProgressDialog.MyProgress;

/**
 * 个人档案界面
 */
public class UserArchivesActivity extends BaseActivity implements View.OnClickListener {
    LoadView loadView;
    UserInfo userInfo;//个人信息对象
    /**
     * The one running load, cancelled in onDestroy; loadIfNeeded starts nothing while it is set.
     */
    AsyncTask loadTask;
    /**
     * The one running save; while it is set, startSave ignores new choices.
     */
    AsyncTask saveTask;
    AlertDialog genderDialog;
    AlertDialog bloodTypeDialog;//血型
    /**
     * Built in the constructor and reused by every birthday picker.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    private TitleView titleBar;
    private View nameLayout;         //姓名
    private View genderLayout;   //性别
    private View ageLayout;         //出生日期
    private View heightLayout;      //身高
    private View weightLayout; //体重
    private View medicalHistoryLayout;//既往病史
    private View familyHistoryLayout;//家族病史
    private View allergyLayout;     //过敏史
    private View habitLayout;  //生活习惯
    private View bloodLayout;           //血型
    private View marriageLayout;      // 婚姻状况
    private View identityLayout;                  // 身份证
    private View addressLayout;                  // 家庭住址
    private TextView nameText;  //姓名
    private TextView genderText;  //性别
    private TextView ageText;     //出生日期
    private TextView heightText;      //身高
    private TextView weightText;     //体重
    private TextView bmiText;//BMI

    /**
     * Reads one number from a birthday of the form "yyyy-MM-dd ...". The part before the first
     * space is split on "-", so part 0 is the year, 1 the month as written (1 to 12) and 2 the
     * day. A null, short or non-numeric birthday throws, which showBirthPicker catches.
     */
    private int parseBirthPart(int part) {
        String birth = userInfo.getBirthday();
        return Integer.parseInt(birth.split(" ")[0].split("-")[part]);
    }

    /**
     * Takes weight in kg and height in cm, as the screen labels them. A zero in either gives a
     * prompt to set them instead of a number.
     */
    private String bmiLabel(int w, int h) {
        String res = null;
        if (w == 0 || h == 0) {
            res = "请设置正确的身高、体重";
            return res;
        }
        double hh = (double) h;
        // Turns cm into square metres as a double. For h 175 and w 70, hh = 3.0625 and bmi is
        // about 22.86, shown as "22.9 正常".
        hh = h * hh / 10000;
        double bmi = w / hh;
        // The bands are below 18.5, 18.5 to 24, 24 to 28, 28 to 30, 30 to 40 and 40 up, each lower
        // bound included.
        if (bmi < 18.5)
            return String.format("%.1f", bmi) + " 偏瘦";
        if (bmi >= 18.5 && bmi < 24)
            return String.format("%.1f", bmi) + " 正常";
        if (bmi >= 24 && bmi < 28)
            return String.format("%.1f", bmi) + " 偏胖";
        if (bmi >= 28 && bmi < 30)
            return String.format("%.1f", bmi) + " 肥胖";
        if (bmi >= 30 && bmi < 40)
            return String.format("%.1f", bmi) + " 重度肥胖";
        if (bmi >= 40)
            return String.format("%.1f", bmi) + " 极重度肥胖";
        return res;
    }

    final void refreshView() {
        // Reads userInfo afresh from the login info on each call. When that is null it only asks
        // for a load, which loadIfNeeded starts just once while a load is held.
        userInfo = getLoginInfo().getUserInfo();
        if (userInfo != null) {
            nameText.setText(TextUtils.isEmpty(userInfo.getName()) ? "未填写" : userInfo.getName());
            // "W" shows as female and "M" as male; anything else shows as not set.
            if (userInfo.getGender().equals("W"))
                genderText.setText("女");
            else if (userInfo.getGender().equals("M"))
                genderText.setText("男");
            else
                genderText.setText("未设置");
            // Only the date part before the first space is shown.
            ageText.setText(TextUtils.isEmpty(userInfo.getBirthday()) ? "未设置" : userInfo.getBirthday().split(" ")[0]);
            heightText.setText(userInfo.getHeight() + "cm");
            weightText.setText(userInfo.getWeight() + "kg");
            bloodText.setText(userInfo.getBloodTypeText());
            marriedText.setText(userInfo.getMarriageText());
            identityText.setText(userInfo.getIdentityCard());
            addressText.setText(userInfo.getAddress());
            bmiText.setText(bmiLabel(userInfo.getWeight(), userInfo.getHeight()));
        } else {
            loadIfNeeded();
        }
    }

    /**
     * Pairs radioIds with the group's children by position, checking the matching one and
     * unchecking the rest. The dialog layout must therefore have these seven buttons as its first
     * children, in this order.
     */
    private void checkRadio(int id, RadioGroup radioGroup) {
        int[] radioIds = new int[]{R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5, R.id.radio_6, R.id.radio_99};
        for (int i = 0; i < radioIds.length; i++) {
            RadioButton radio = (RadioButton) radioGroup.getChildAt(i);
            if (id == radioIds[i]) {
                radio.setChecked(true);
            } else {
                radio.setChecked(false);
            }
        }
    }

    /**
     * Value types sent with each save: 1 gender, 2 birthday, 9 blood type and 10 marriage, as the
     * listeners below use them.
     */
    private final int typeOne;
    private final int typeTwo;
    private final int typeNine;
    private final int typeTen;
    MyProgress progress;
    String pendingValue;
    private TextView bloodText;
    private TextView marriedText;

    /**
     * dateSetListener needs this activity, so it is built in the constructor rather than in the
     * field declaration.
     */
    public UserArchivesActivity() {
        typeOne = 1;
        typeTwo = 2;
        typeNine = 9;
        typeTen = 10;
        dateSetListener = new BirthDateSetListener(this);
    }

    /**
     * A choice made while a save is held is dropped without notice. The progress dialog is shown
     * before the task starts.
     */
    private void startSave(final int valueType, String value) {
        if (saveTask == null) {
            progress = new MyProgress(this, new SaveProgressCallback(this));
            progress.showDialog("保存中");
            saveTask = saveInfo(valueType, value);
        }
    }

    private AsyncTask saveInfo(final int valueType, String value) {
        return new SaveInfoTask(this, valueType, value).execute();
    }

    private void showBirthPicker() {
        BirthdayPickerDialog datePicker = null;
        try {
            // The picker takes a 0-based month, hence the minus one. Any parse failure falls back
            // to the fixed default date in the catch block.
            datePicker = new BirthdayPickerDialog(this, dateSetListener, parseBirthPart(0), parseBirthPart(1) - 1, parseBirthPart(2));
        } catch (Exception e) {
            // 生日无法解析时使用默认日期
            datePicker = new BirthdayPickerDialog(this, dateSetListener, 2000, 0, 1);
        }
        datePicker.show();
    }

    private TextView identityText;
    private TextView addressText;

    /**
     * Pre-checks the second radio for "W" and the first for "M"; with any other gender nothing is
     * checked. The change listener is attached only afterwards, so pre-checking does not trigger a
     * save.
     */
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = getLayoutInflater().inflate(R.layout.information_activity_gender_dialog, null);
        RadioGroup radioGroup = (RadioGroup) content.findViewById(R.id.radio_group);
        if (userInfo.getGender().equals("W")) {
            RadioButton radio2 = (RadioButton) radioGroup.getChildAt(1);
            radio2.setChecked(true);
        } else if (userInfo.getGender().equals("M")) {
            RadioButton radio1 = (RadioButton) radioGroup.getChildAt(0);
            radio1.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new GenderChangeListener(this));
        builder.setView(content);
        genderDialog = builder.create();
        genderDialog.show();
    }

    AlertDialog marriedDialog;

    /**
     * Marriage code 1 pre-checks the first radio and 2 the second. As with gender, the listener is
     * attached after pre-checking.
     */
    private void showMarriedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = getLayoutInflater().inflate(R.layout.information_married_dialog, null);
        RadioGroup radioGroup = (RadioGroup) content.findViewById(R.id.radio_group);
        if (userInfo.getMarriage() == 1) {
            RadioButton radio = (RadioButton) radioGroup.getChildAt(0);
            radio.setChecked(true);
        } else if (userInfo.getMarriage() == 2) {
            RadioButton radio = (RadioButton) radioGroup.getChildAt(1);
            radio.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new MarriedChangeListener(this));
        builder.setView(content);
        marriedDialog = builder.create();
        marriedDialog.show();
    }

    private void showBloodTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = getLayoutInflater().inflate(R.layout.information_blood_type_dialog, null);
        RadioGroup radioGroup2 = (RadioGroup) content.findViewById(R.id.radio_group);
        // Codes 1 to 6 and 99 check the matching radio, and any other code leaves every button
        // unchecked. The listener is again attached after this.
        switch (userInfo.getBloodType()) {
            case 1:
                checkRadio(R.id.radio_1, radioGroup2);
                break;
            case 2:
                checkRadio(R.id.radio_2, radioGroup2);
                break;
            case 3:
                checkRadio(R.id.radio_3, radioGroup2);
                break;
            case 4:
                checkRadio(R.id.radio_4, radioGroup2);
                break;
            case 5:
                checkRadio(R.id.radio_5, radioGroup2);
                break;
            case 6:
                checkRadio(R.id.radio_6, radioGroup2);
                break;
            case 99:
                checkRadio(R.id.radio_99, radioGroup2);
                break;
            default:
                break;
        }
        radioGroup2.setOnCheckedChangeListener(new BloodTypeChangeListener(this));
        builder.setView(content);
        bloodTypeDialog = builder.create();
        bloodTypeDialog.show();
    }


    /**
     * Starts a LoadInfoTask only when no load is held, so refreshView and the retry button never
     * start two at once.
     */
    private void loadIfNeeded() {
        if (loadTask == null)
            loadTask = loadInfo();
    }

    private AsyncTask loadInfo() {
        return new LoadInfoTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1020 is the request code shared by every InformationEditActivity launch below.
        if (requestCode == 1020 && resultCode == Activity.RESULT_OK) {
            userInfo = (UserInfo) data.getSerializableExtra("USER_INFO");
            refreshView();
        }
    }

    @Override
    public void onClick(View v) {
        // Built on every click but used only by the edit branches. Its "edit_type" extra picks the
        // field: 8 name, 3 height, 4 weight, 11 identity card, 12 address.
        Intent intent = new Intent(this, InformationEditActivity.class);
        intent.putExtra("USER_INFO", userInfo);
        switch (v.getId()) {
            case R.id.name_layout:
                intent.putExtra("edit_type", 8);
                startActivityForResult(intent, 1020);
                //姓名
                break;
            case R.id.gender_layout:
                //性别
                showGenderDialog();
                break;
            case R.id.age_layout:
                showBirthPicker();
                break;
            case R.id.height_layout:
                intent.putExtra("edit_type", 3);
                startActivityForResult(intent, 1020);
                break;
            case R.id.weight_layout:
                intent.putExtra("edit_type", 4);
                startActivityForResult(intent, 1020);
                break;
            case R.id.gwbs_layout:
                // Own history is MedicalHistoryActivity with type 0. Its result is not awaited, so
                // this screen is not refreshed on return.
                Intent intent1 = new Intent(this, MedicalHistoryActivity.class);
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case R.id.jzbs_layout:
                startActivity(new Intent(UserArchivesActivity.this, FamilyMedicalHistoryActivity.class));
                break;
            case R.id.gmbs_layout://过敏史
                startActivity(new Intent(UserArchivesActivity.this, AllergyHistoryActivity.class));
                break;
            case R.id.shxg_layout:
                startActivity(new Intent(UserArchivesActivity.this, HabitActivity.class));
                break;
            case R.id.blood_layout:
                showBloodTypeDialog();
                break;
            case R.id.marriage_layout:
                showMarriedDialog();
                break;
            case R.id.identityCard_layout:
                intent.putExtra("edit_type", 11);
                startActivityForResult(intent, 1020);
                break;
            case R.id.address_layout:
                intent.putExtra("edit_type", 12);
                startActivityForResult(intent, 1020);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_user_archives_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("个人档案", new ArchivesTitleListener(this));
        loadView = (LoadView) findViewById(R.id.loadView);
        nameLayout = findViewById(R.id.name_layout);
        ageLayout = findViewById(R.id.age_layout);
        genderLayout = findViewById(R.id.gender_layout);
        heightLayout = findViewById(R.id.height_layout);
        weightLayout = findViewById(R.id.weight_layout);
        bloodLayout = findViewById(R.id.blood_layout);
        marriageLayout = findViewById(R.id.marriage_layout);
        medicalHistoryLayout = findViewById(R.id.gwbs_layout);
        familyHistoryLayout = findViewById(R.id.jzbs_layout);
        allergyLayout = findViewById(R.id.gmbs_layout);
        habitLayout = findViewById(R.id.shxg_layout);
        identityLayout = findViewById(R.id.identityCard_layout);
        addressLayout = findViewById(R.id.address_layout);
        nameText = (TextView) findViewById(R.id.name_txt);
        genderText = (TextView) findViewById(R.id.txt_gender);
        ageText = (TextView) findViewById(R.id.txt_age);
        heightText = (TextView) findViewById(R.id.txt_height);
        weightText = (TextView) findViewById(R.id.txt_weight);
        bmiText = (TextView) findViewById(R.id.txtBmi);
        bloodText = (TextView) findViewById(R.id.txtBlood);
        marriedText = (TextView) findViewById(R.id.txtMarried);
        identityText = (TextView) findViewById(R.id.txtIdentity);
        addressText = (TextView) findViewById(R.id.txtAddr);
        // The load view starts hidden, and its button retries through loadIfNeeded.
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new ArchivesLoadBtnListener(this));
        nameLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        bloodLayout.setOnClickListener(this);
        marriageLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        medicalHistoryLayout.setOnClickListener(this);
        familyHistoryLayout.setOnClickListener(this);
        allergyLayout.setOnClickListener(this);
        habitLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        // Fills the fields from the login info, or starts the first load when there is none.
        refreshView();
    }

    @Override
    public void onDestroy() {
        // Cancels a running load so it does not deliver into a destroyed screen.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * The birthday picker's date is saved as "yyyy-MM-dd" (type 2).
     */
    static class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
        private final UserArchivesActivity activity;

        BirthDateSetListener(UserArchivesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // month + 1 turns the picker's 0-based month into 1 to 12, and the format pads: month
            // index 2 and day 5 become "03" and "05".
            activity.startSave(activity.typeTwo, String.format("%04d-%02d-%02d", year, month + 1, day));
        }
    }

    /**
     * The gender dialog's first radio is male ("M"), the second female ("W"); saved as type 1.
     */
    static class GenderChangeListener implements RadioGroup.OnCheckedChangeListener {
        private final UserArchivesActivity activity;

        GenderChangeListener(UserArchivesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            activity.genderDialog.dismiss();
            // Looks up the checked radio by id and takes its position in the group; position 0
            // means male.
            boolean male = group.indexOfChild(group.findViewById(checkedId)) == 0;
            activity.startSave(activity.typeOne, male ? "M" : "W");
        }
    }

    /**
     * The marriage dialog's first radio is 1 (未婚), the second 2 (已婚); saved as type 10.
     */
    static class MarriedChangeListener implements RadioGroup.OnCheckedChangeListener {
        private final UserArchivesActivity activity;

        MarriedChangeListener(UserArchivesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            activity.marriedDialog.dismiss();
            // The checked radio's position plus one is saved, so the second radio gives "2".
            activity.startSave(activity.typeTen, String.valueOf(group.indexOfChild(group.findViewById(checkedId)) + 1));
        }
    }

    /**
     * radio_1 to radio_6 are blood type codes 1 to 6, radio_99 is 99 (不详); saved as type 9.
     */
    static class BloodTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
        private final UserArchivesActivity activity;

        BloodTypeChangeListener(UserArchivesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            activity.bloodTypeDialog.dismiss();
            int index = group.indexOfChild(group.findViewById(checkedId));
            // radio_99 is matched by id and gives 99. The others give their position plus one, so
            // the third child gives "3".
            activity.startSave(activity.typeNine, String.valueOf(checkedId == R.id.radio_99 ? 99 : index + 1));
        }
    }

    /**
     * The load view's retry button loads the file again.
     */
    static class ArchivesLoadBtnListener implements LoadView.OnBtnClickListener {
        private final UserArchivesActivity activity;

        ArchivesLoadBtnListener(UserArchivesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBtnClick() {
            // Goes through loadIfNeeded, so pressing while a load is held does nothing.
            activity.loadIfNeeded();
        }
    }
}
