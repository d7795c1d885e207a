/*
 * Shows a list of doctors to pick from. Loading is delegated to DoctorListLoadTask, which
 * startLoad begins only when loadTask is null. The intent supplies the FREE flag, ROOTI_ID, a type
 * and the current private-doctor order, and these are forwarded to the detail screen when a row is
 * tapped. The detail screen starts with request code 222. When it returns RESULT_OK, the list
 * reloads and this screen also reports RESULT_OK to its own caller.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.data.model.OrderDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.consult.DoctorDetailActivity2;
import com.welvidex.guiyiyun.ui.consult.DoctorListAdapter;
import com.welvidex.widget.LoadView;

public class DoctorListActivity extends BaseActivity implements AdapterView.OnItemClickListener, ClickListener, OnRightClickListener, LoadView.OnBtnClickListener {

    private TitleView titleBar;
    private ListView listView;
    DoctorListAdapter doctorAdapter;
    LoadView  loadView;
    private int sourceType;

    AsyncTask loadTask;

    boolean freeOnly = false;
    String rootId;
    private long signId;
    private OrderDetail privateDoctor;

    /**
     * The single loadTask guard means the retry button, the refresh icon and a returning result
     * cannot start overlapping loads while a task is held.
     */
    private void startLoad(){
        if (null == loadTask){
            loadTask = executeLoadTask();
        }
    }

    private AsyncTask executeLoadTask(){

        return new DoctorListLoadTask(this).execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 222 matches the request code used in onItemClick.
        if (requestCode == 222 &&
                resultCode == RESULT_OK){
            startLoad();
            // Passes the success upward, so this screen's caller also receives RESULT_OK.
            this.setResult(RESULT_OK);
        }

    }


    @Override
    public void onBtnClick() {

        startLoad();
    }

    @Override
    public void onClick() {
        // This gives the same result as the back key in onKeyDown: RESULT_OK with the extra
        // finish=finish.
        this.setResult(RESULT_OK, new Intent().putExtra("finish","finish"));
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_doctor_list_activity);

        listView = (ListView) findViewById(R.id.doctor_list_view);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.addOnBtnClickListener(this);
        freeOnly = getIntent().getBooleanExtra("FREE",false);
        rootId = getIntent().getStringExtra("ROOTI_ID");
        signId = getIntent().getLongExtra("signId",0);

        sourceType = getIntent().getIntExtra("type",0);
        privateDoctor = (OrderDetail) getIntent().getSerializableExtra("PRIVATE_DOCTOR_DETAIL");

        // This activity serves as both the left-button listener (onClick) and the refresh-image
        // listener (onRightClick).
        titleBar.showDoubleImageTitle("私人医生", R.drawable.fresh, this, this);

        doctorAdapter = new DoctorListAdapter(this, getImageLoader());
        listView.setAdapter(doctorAdapter);
        listView.setOnItemClickListener(this);

        startLoad();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null!=loadTask){
            loadTask.cancel(true);
            loadTask=null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is cast to DoctorAbstract, and its account and type identify the doctor
        // to the detail screen.
        String account =
                ((DoctorAbstract)(parent.getAdapter().getItem(position))).getAccount();
        Intent intent = new Intent(this, DoctorDetailActivity2.class);
        intent.putExtra("account", account);
        intent.putExtra("FREE",freeOnly);
        intent.putExtra("doctorType",((DoctorAbstract)(parent.getAdapter().getItem(position))).getType());
        intent.putExtra("ROOTI_ID", rootId);
        // Type 1 sends detail_sourse 1. Type 2 sends detail_sourse 2 and also the current order.
        // Any other type, including the default 0, adds neither extra.
        if(sourceType==1){
            intent.putExtra("detail_sourse",1);
        }

        else if (sourceType == 2) {
            intent.putExtra("detail_sourse",2);
            intent.putExtra("PRIVATE_DOCTOR_DETAIL",privateDoctor);
        }
        startActivityForResult(intent,  222);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The result is only set here; the super call still runs the default back handling, so the
        // screen closes carrying that result.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            this.setResult(RESULT_OK, new Intent().putExtra("finish","finish"));

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRightClick(View v) {
        startLoad();
    }
}
