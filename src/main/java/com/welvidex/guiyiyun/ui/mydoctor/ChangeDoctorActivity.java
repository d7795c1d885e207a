/*
 * Screen for swapping the signed private doctor for another one. It reads the current order
 * (OrderDetail) and the chosen doctor (DoctorDetail) from the launching Intent's extras and fills
 * two matching cards from them. It then collects a reason from four preset checkboxes plus an
 * "other" box with a free-text field. Tapping the change button starts a ChangeDoctorTask only
 * when both records carry the ids it needs and changeTask is empty, and onDestroy cancels that
 * task. The reason string, the wait dialog and the duplicate-signing dialog are package-private,
 * so the task and listener classes that this activity builds with itself can reach them.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.data.model.OrderDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

public class ChangeDoctorActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private TitleView titleBar;

    OrderDetail privateDoctor;
    DoctorDetail doctor;

    CircleImageView oldAvatar;
    CircleImageView newAvatar;

    private TextView oldName;
    private TextView newName;

    private TextView oldDescription;
    private TextView newDescription;

    private EditText reasonEdit;
    private CheckBox checkOption1;
    private CheckBox checkOption2;
    private CheckBox checkOption3;
    private CheckBox checkOption4;
    private CheckBox checkOther;

    AsyncTask changeTask;
    MyProgress progressDialog;

    CommonDialog alertDialog;

    private ImageLoader imageLoader;


    /**
     * Builds a new MyProgress on each call and replaces progressDialog with it; the cancel
     * listener is handed this activity.
     */
    final void showWaitDialog(){

        progressDialog = new MyProgress(this,new ChangeProgressCancelListener(this));
        progressDialog.showDialog("请稍候");
    }

    /**
     * Needs both privateDoctor and doctor to be non-null, because both are dereferenced at once;
     * onCreate calls it right after reading the extras. Each avatar path is made absolute through
     * the app client and loaded asynchronously, and each result goes to its own listener class.
     */
    private void refreshViews(){

        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(privateDoctor.getAvatarUrl(), 0),
                new OldDoctorImageListener(this));
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(doctor.getAvatarUrl(), 0),
                new NewDoctorImageListener(this));

        oldName.setText(privateDoctor.getDoctorName());
        newName.setText(doctor.getName());

        // Each description reads name(hospital,department). For example, a doctor at hospital H in
        // department D shows as "name(H,D)". The old card uses getDepartment and the new card uses
        // getDpmt.
        oldDescription.setText(privateDoctor.getDoctorName() + "(" + privateDoctor.getHospital() + ","+privateDoctor.getDepartment() + ")");
        newDescription.setText(doctor.getName() + "(" + doctor.getHospital() + "," + doctor.getDpmt() + ")");

    }

    // Joins the checked reasons; the "other" option appends the typed text
    final String getSelectedReasons(){

        // Each checked preset adds its label plus a comma, and "other" adds "label:typed text"
        // with no comma. With presets A and C checked the result is "A,C,", which ends in a comma.
        // With B and other checked and "far" typed, it is "B,Other:far". With nothing checked it
        // is the empty string.
        StringBuffer buffer = new StringBuffer();
        if (checkOption1.isChecked()){
            buffer.append(checkOption1.getText() + ",");
        }
        if (checkOption2.isChecked()){
            buffer.append(checkOption2.getText() + ",");
        }
        if (checkOption3.isChecked()){
            buffer.append(checkOption3.getText() + ",");
        }
        if (checkOption4.isChecked()){
            buffer.append(checkOption4.getText() + ",");
        }
        if (checkOther.isChecked()){
            buffer.append(checkOther.getText() + ":" + reasonEdit.getText());
        }

        return buffer.toString();

    }

    private void tryStartChange(){

        // All three conditions must hold: the new doctor has an account, the current order has a
        // non-zero sign id, and no task is held. Otherwise the tap does nothing and shows no
        // message. A non-null changeTask also blocks repeated taps.
        if ((null != doctor.getAccount())&&(0 != privateDoctor.getSignId())&&(null == changeTask)){
            changeTask = executeChangeTask();
        }
    }

    private  AsyncTask executeChangeTask(){

        // AsyncTask.execute() returns the task itself, and that task is what gets stored in
        // changeTask.
        return new ChangeDoctorTask(this).execute();
    }

    final void showDuplicateDialog(){

        CommonDialogBuilder dialogBuilder = new CommonDialogBuilder(this);
        dialogBuilder.setMessage("无法重复签约私人医生\n1.如果该医生已签约成功，请到【个人中心】->【私人医生】查看；\n" +
                "2.如果该医生已签约但未支付，请直接支付或者删除后重新签约。");

        dialogBuilder.setMessageGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        dialogBuilder.setPositiveButton("确定", new DuplicateDialogOkListener(this));
        // The built dialog is kept in alertDialog, so the activity still holds it after show().
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    public void onCancleClick(View v){
        this.finish();
    }

    public void onChangeCLick(View v){
        tryStartChange();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The cast relies on onCreate registering this listener only on the five CheckBoxes.
        CheckBox checkBox = (CheckBox) buttonView;
        if (isChecked){
            checkBox.setTextColor(getResources().getColor(R.color.blue_03));
        }else{
            checkBox.setTextColor(getResources().getColor(R.color.gray_36));
        }

        // Only the "other" box (check5) controls the text field. Checking it shows the field and
        // focuses it so typing can start. Unchecking it hides the field with GONE, which frees its
        // space but keeps the typed text. getSelectedReasons reads that text only while the box is
        // checked.
        if (checkBox.getId() == R.id.check5){
            if (isChecked){
                reasonEdit.setVisibility(View.VISIBLE);
                reasonEdit.setFocusable(true);
                reasonEdit.setFocusableInTouchMode(true);
                reasonEdit.requestFocus();
            }else{
                reasonEdit.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydoctor_change_doctor_activity);

        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("更换私人医生", new TitleBackListener(this));

        // A launch without either key leaves that field null, and refreshViews would then fail
        // when it dereferences it.
        privateDoctor = (OrderDetail) getIntent().getSerializableExtra("PRIVATE_DOCTOR_DETAIL");
        doctor = (DoctorDetail) getIntent().getSerializableExtra("DOCTOR_DETAIL");

        oldAvatar = (CircleImageView) findViewById(R.id.img_old);
        newAvatar = (CircleImageView) findViewById(R.id.img_new);

        oldName = (TextView) findViewById(R.id.name_old);
        newName = (TextView) findViewById(R.id.name_new);

        oldDescription = (TextView) findViewById(R.id.describ_old);
        newDescription = (TextView) findViewById(R.id.describ_new);

        reasonEdit = (EditText) findViewById(R.id.edit_reason);

        checkOption1 = (CheckBox) findViewById(R.id.check1);
        checkOption2 = (CheckBox) findViewById(R.id.check2);
        checkOption3 = (CheckBox) findViewById(R.id.check3);
        checkOption4 = (CheckBox) findViewById(R.id.check4);
        checkOther = (CheckBox) findViewById(R.id.check5);

        // All five boxes share this activity as their listener, so onCheckedChanged handles the
        // colour switch for each one.
        checkOption1.setOnCheckedChangeListener(this);
        checkOption2.setOnCheckedChangeListener(this);
        checkOption3.setOnCheckedChangeListener(this);
        checkOption4.setOnCheckedChangeListener(this);
        checkOther.setOnCheckedChangeListener(this);

        imageLoader = getImageLoader();

        refreshViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts the worker thread if it is running, and the reference is then
        // dropped.
        if(null!=changeTask){
            changeTask.cancel(true);
            changeTask=null;
        }

    }
}
