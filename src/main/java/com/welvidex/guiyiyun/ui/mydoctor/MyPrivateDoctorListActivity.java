/*
 * Lists the user's signed private doctors and opens the contract detail for a tapped row. One
 * ListLoadTask at a time is held in loadTask. onCreate, the LoadView retry button and onNewIntent
 * all start loads through loadListIfIdle, so repeated triggers don't overlap. Tapping a row passes
 * the doctor's account and sign id to MyDoctorDetailActivity. The two sign buttons both open
 * DoctorListActivity with type 1, and onDestroy cancels any held task.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.data.entity.DoctorItem;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

public class MyPrivateDoctorListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, LoadView.OnBtnClickListener {
    private TitleView titleBar;
    private ListView listView;
    AsyncTask loadTask;
    PrivateDoctorAdapter adapter;
    View noSrcLayout; // no sign doctor layout
    LoadView loadView;
    public void onSignDocClick(View view) {
        startActivity(new Intent(this, DoctorListActivity.class).putExtra(
                "type", 1));
    }

    public void onSignRightNowClick(View view) {
        startActivity(new Intent(this, DoctorListActivity.class).putExtra(
                "type", 1));
    }

    /**
     * Every load trigger goes through here, so a held task blocks another one. Within this class
     * only onDestroy sets loadTask back to null.
     */
    private void loadListIfIdle() {
        if (loadTask == null) {
            loadTask = startListLoad();
        }
    }

    private AsyncTask startListLoad() {
        return (AsyncTask) new ListLoadTask(this).execute();
    }

    @Override
    public void onBtnClick() {
        loadListIfIdle();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydoctor_my_private_doctor_list_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        noSrcLayout = findViewById(R.id.no_src_layout);
        loadView = (LoadView) findViewById(R.id.loadView);

        titleBar.showLeftImageTitle("私人医生", new ListTitleBackListener(this));


        listView.setOnItemClickListener(this);
        adapter = new PrivateDoctorAdapter(this, getAppClient());
        listView.setAdapter(adapter);
        loadView.addOnBtnClickListener(this);
        loadListIfIdle();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows are cast to DoctorItem. The account and sign id become the extras that
        // MyDoctorDetailActivity reads in its onCreate.
        String doctorAccount = ((DoctorItem) (parent.getAdapter())
                .getItem(position)).getAccount();
        long signId = ((DoctorItem) (parent.getAdapter())
                .getItem(position)).getSignId();
        startActivity(new Intent(this, MyDoctorDetailActivity.class)
                .putExtra("account", doctorAccount)
                .putExtra("signId", signId));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadListIfIdle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with true allows the worker thread to be interrupted, and the reference is
        // dropped afterwards.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

}
