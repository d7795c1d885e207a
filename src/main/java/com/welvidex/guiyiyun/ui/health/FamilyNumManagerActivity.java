/*
 * Manages up to five family contact numbers, a low and a high threshold value, and an on/off
 * switch, all held in one KinshipInfo. LoadKinshipTask fetches it through the load view, and
 * bindKinship fills the threshold texts, the check box and the number list. The save icon is added
 * to the title only at that point. Changing a threshold in NumberPickerActivity or toggling the
 * switch sets the modified flag, and adding a number in AddFamilyNumActivtity replaces kinship
 * with the returned object. Saving runs SubmitKinshipTask under a progress dialog and closes the
 * screen on success; leaving with unsaved edits asks first. loadTask and submitTask are null when
 * idle, which keeps each to one run at a time.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvidex.data.model.KinshipInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲情号管理
 */
public class FamilyNumManagerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        ClickListener,
        OnRightClickListener,
        LoadView.OnBtnClickListener
{

    private NoScrollListView listView;
    private View footerView;
    private View highLayout;
    private View lowLayout;
    private TextView highText;
    private TextView lowText;
    private CheckBox checkBox;
    private TitleView titleBar;
    private FamilyNumAdapter adapter;

    /**
     * Shared by the activity, the adapter and both tasks. It is null until the first load succeeds
     * and is replaced as a whole after a number is added.
     */
    KinshipInfo kinship;

    AsyncTask loadTask;
    AsyncTask submitTask;
    MyProgress progress;
    LoadView loadView;

    /**
     * True after an unsaved edit; it decides whether leaving asks to save.
     */
    private boolean modified = false;
    /**
     * Last value returned by the number picker, where -999 marks a result that carried no value.
     */
    private int numberValue = 0;

    final void bindKinship() {
        // The right button (this as OnRightClickListener) saves and the left one (this as
        // ClickListener) goes back, so the save button only appears once data has loaded.
        titleBar.showDoubleImageTitle("亲情号", R.drawable.icon_save, this, this);
        lowText.setText("" + kinship.getLowValue());
        highText.setText("" + kinship.getHighValue());
        // Setting the checkbox here fires onCheckedChanged, which marks the data modified; the
        // loaded data is unchanged, so the mark is cleared after it.
        if (kinship.isEnabled()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        setModified(false);
        adapter.setKinship(kinship);
    }

    private boolean isModified() {
        return modified;
    }

    private void ensureLoaded() {
        if (loadTask == null) {
            loadTask = loadKinshipAsync();
        }
    }

    /**
     * The progress dialog is created only when a task actually starts, so progress is the dialog
     * of the running submit, which SubmitKinshipTask dismisses.
     */
    final void submitKinship() {
        if (submitTask == null) {
            showProgress();
            submitTask = submitKinshipAsync();
        }
    }

    private void showProgress() {
        progress = new MyProgress(this, new KinshipProgressCancelListener(this));
        progress.showDialog("请稍候");
    }

    private AsyncTask loadKinshipAsync() {
        return new LoadKinshipTask(this).execute();
    }

    private AsyncTask submitKinshipAsync() {
        return new SubmitKinshipTask(this).execute();
    }

    /**
     * Shown before leaving with unsaved edits. Save runs submitKinship, which closes the screen
     * only after a successful save; Cancel leaves without saving.
     */
    public void confirmSave() {//退出前是否保存
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("是否保存修改");
        builder.setMessageGravity(Gravity.CENTER);
        builder.setNegativeButton("取消", new CancelSaveListener(this));
        builder.setPositiveButton("保存", new ConfirmSaveListener(this));
        CommonDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void setModified(boolean modified) {
        this.modified = modified;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 新增号码
        if (requestCode == 1 && resultCode == RESULT_OK && data.getSerializableExtra("kinshipInfo") != null) {
            // The KinshipInfo in the result replaces the local one, and the number list is rebuilt
            // from it.
            kinship = (KinshipInfo) data.getSerializableExtra("kinshipInfo");
            adapter.setKinship(kinship);
        }

        // 低值选择
        if (requestCode == 1018 && resultCode == RESULT_OK) {
            // A result without the extra yields -999, which is ignored rather than stored as a
            // threshold.
            numberValue = data.getIntExtra("number_picker_value", -999);
            if (numberValue != -999) {
                lowText.setText("" + numberValue);
                kinship.setLowValue(numberValue);
                setModified(true);
            }
        }

        // 高值选择
        if (requestCode == 1019 && resultCode == RESULT_OK) {
            numberValue = data.getIntExtra("number_picker_value", -999);
            if (numberValue != -999) {
                highText.setText("" + numberValue);
                kinship.setHighValue(numberValue);
                setModified(true);
            }
        }
    }

    @Override
    public void onBtnClick() {
        ensureLoaded();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The box can change before any data has loaded, while kinship is still null; in that case
        // only the flag is set.
        if (kinship != null) {
            kinship.setEnabled(isChecked);
        }
        setModified(true);
    }

    /**
     * Back action of the title: leaves at once unless there are unsaved edits.
     */
    @Override
    public void onClick() {
        if (isModified()) {
            confirmSave();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.high_layout){
            Intent intent = new Intent(this, NumberPickerActivity.class);
            intent.putExtra("number_picker", 1019);
            // The picker starts at the value currently shown, and the picked number comes back to
            // onActivityResult under the same request code.
            intent.putExtra("number_picker_value2", Integer.parseInt(highText.getText().toString()));
            startActivityForResult(intent, 1019);

        }else if(v.getId() == R.id.low_layout){
            Intent intent = new Intent(this, NumberPickerActivity.class);
            intent.putExtra("number_picker", 1018);
            intent.putExtra("number_picker_value2", Integer.parseInt(lowText.getText().toString()));
            startActivityForResult(intent, 1018);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_family_num_manager_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("亲情号", this);
        loadView = (LoadView) findViewById(R.id.loadView);
        listView = (NoScrollListView) findViewById(R.id.listView);
        highText = (TextView) findViewById(R.id.txt_high);
        lowText = (TextView) findViewById(R.id.txt_low);
        checkBox = (CheckBox) findViewById(R.id.check_box);
        highLayout = findViewById(R.id.high_layout);
        lowLayout = findViewById(R.id.low_layout);
        footerView = LayoutInflater.from(this).inflate(R.layout.health_family_num_item_footer, null);
        // The footer is the last list item and acts as the add entry; see onItemClick.
        listView.addFooterView(footerView);

        listView.setOnItemClickListener(this);
        highLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        loadView.addOnBtnClickListener(this);

        adapter = new FamilyNumAdapter(this);
        listView.setAdapter(adapter);

        ensureLoaded();
    }

    @Override
    protected void onDestroy() {
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the footer, at the last position, reacts. With n numbers the list has n + 1 items
        // and the footer sits at position n. For example, with 3 numbers the footer is position 3
        // and opens the add screen. When the footer is at position 5, all five slots are already
        // filled.
        if (listView.getCount() == position + 1) {
            if (position == 5) {
                toastShortInfo("最多只能添加5个亲情号码");
            } else {
                startActivityForResult(
                        new Intent(this, AddFamilyNumActivtity.class)
                                .putExtra("kinshipInfo", kinship)
                        , 1);
            }
        }

    }

    @Override
    public void onRightClick(View v) {
        submitKinship();
    }

    /**
     * 亲情号列表：每个已填的称呼和号码一行
     */
    static class FamilyNumAdapter extends BaseAdapter {
        private final FamilyNumManagerActivity activity;
        /**
         * Each entry is {name, phone}; only slots with a name are kept, in slot order.
         */
        private final List<String[]> rows = new ArrayList<String[]>();

        FamilyNumAdapter(FamilyNumManagerActivity activity) {
            this.activity = activity;
        }

        void setKinship(KinshipInfo kinship) {
            rows.clear();
            String[][] all = {{kinship.getName1(), kinship.getPhone1()}, {kinship.getName2(), kinship.getPhone2()},
                    {kinship.getName3(), kinship.getPhone3()}, {kinship.getName4(), kinship.getPhone4()},
                    {kinship.getName5(), kinship.getPhone5()}};
            // Empty slots are skipped, so the rows stay packed: if only slots 1 and 3 are filled,
            // they appear at positions 0 and 1.
            for (String[] row : all) {
                if (!TextUtils.isEmpty(row[0])) {
                    rows.add(row);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list offers one and only resets its two texts.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.health_family_num_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.txt_name)).setText(rows.get(position)[0]);
            ((TextView) convertView.findViewById(R.id.txt_phone)).setText(rows.get(position)[1]);
            return convertView;
        }
    }

    /**
     * 加载亲情号和提醒阈值
     */
    static class LoadKinshipTask extends LoadViewTask<KinshipInfo> {
        private final FamilyNumManagerActivity activity;

        LoadKinshipTask(FamilyNumManagerActivity activity) {
            super(activity.loadView);
            this.activity = activity;
        }

        @Override
        protected KinshipInfo load() throws Exception {
            return activity.getAppClient().getKinship();
        }

        @Override
        protected void onPostExecute(KinshipInfo result) {
            // Cleared before handing the result to LoadViewTask, so a retry from the load view can
            // start a new load.
            activity.loadTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void show(KinshipInfo result) {
            // Stored before bindKinship, which reads the field.
            activity.kinship = result;
            activity.bindKinship();
        }
    }

    /**
     * 保存亲情号和提醒阈值，成功后离开
     */
    static class SubmitKinshipTask extends AsyncTask<Void, Void, String> {
        private final FamilyNumManagerActivity activity;

        SubmitKinshipTask(FamilyNumManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                activity.getAppClient().saveKinship(activity.kinship);
                return null;
            } catch (Exception e) {
                // Returns the error text, falling back to the exception's toString when it has no
                // message; null means the save succeeded.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // Cleared in both outcomes so Save can be pressed again after an error, in which case
            // the screen stays open with the edits kept.
            activity.submitTask = null;
            activity.progress.dismiss();
            if (error != null) {
                activity.toastShortInfo(error);
            } else {
                activity.setModified(false);
                activity.toastShortInfo("保存成功");
                activity.finish();
            }
        }
    }

    static class KinshipProgressCancelListener implements DialogInterface.OnCancelListener {
        private final FamilyNumManagerActivity activity;

        KinshipProgressCancelListener(FamilyNumManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancelled AsyncTask does not reach onPostExecute, so the field is cleared here to
            // allow a new save.
            if (activity.submitTask != null) {
                activity.submitTask.cancel(true);
                activity.submitTask = null;
            }
        }
    }

    /**
     * 不保存，离开
     */
    static class CancelSaveListener implements DialogInterface.OnClickListener {
        private final FamilyNumManagerActivity activity;

        CancelSaveListener(FamilyNumManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }
    }

    static class ConfirmSaveListener implements DialogInterface.OnClickListener {
        private final FamilyNumManagerActivity activity;

        ConfirmSaveListener(FamilyNumManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The dialog closes first; the screen itself closes only when the save succeeds.
            activity.submitKinship();
        }
    }
}
