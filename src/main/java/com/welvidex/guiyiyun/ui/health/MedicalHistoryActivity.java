/*
 * Shows one kind of medical history as a list, chosen by the "type" extra (0 the user's own, 1 to
 * 5 a family member), with a title to match. onCreate starts a HistoryLoadTask for that type and
 * keeps it in loadTask. Tapping a row opens EditMedicalHistoryActivity with that row's
 * MedicalHistory under request code 1023. A successful return cancels any running load, starts a
 * new one and passes RESULT_OK back to whoever opened this screen. onDestroy cancels the held
 * load.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.data.model.MedicalHistory;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

/**
 * 处理各种史的界面；
 */
public class MedicalHistoryActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    LoadView loadView;
    HistoryAdapter adapter;
    AsyncTask loadTask;
    int type;
    private ListView listView;

    private TitleView titleBar;

    /**
     * Any type outside 0 to 5 leaves title null, and that null is handed to the title bar as is.
     */
    private void setupTitle(TitleView titleView, int type) {
        String title = null;

        switch (type) {
            case 0:
                title = "既往病史";
                break;
            case 1:
                title = "父亲病史";
                break;
            case 2:
                title = "母亲病史";
                break;
            case 3:
                title = "兄妹病史";
                break;
            case 4:
                title = "父亲的父母病史";
                break;
            case 5:
                title = "母亲的父母病史";
                break;
        }
        titleView.showLeftImageTitle(title, new TitleTypeCallback(this));
    }

    /**
     * Starts the load for the given history type at once and returns the task, which callers keep
     * in loadTask so it can be cancelled later.
     */
    final AsyncTask loadData(final int his_type) {
        AsyncTask task = new HistoryLoadTask(this, his_type).execute();
        return task;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1023 is the request code used in onItemClick, so only a successful return from the edit
        // screen reloads the list.
        if (requestCode == 1023 && resultCode == Activity.RESULT_OK) {
            // 结束编辑后重新加载
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            // Cancelling first means two loads never run for this screen at once; RESULT_OK then
            // tells the caller that the data may have changed.
            loadTask = loadData(type);
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_medical_history_activity);
        // type 0: 既往病史 1-5：各家族成员病史
        type = getIntent().getIntExtra("type", 0);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        setupTitle(titleBar, type);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new HistoryAdapter(this, type);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new LoadBtnListener(this));
        // The footer holds the add row and is added before setAdapter, which older Android
        // versions require for footer views.
        View footView = getLayoutInflater().inflate(
                R.layout.health_medical_history_foot_layout, null);
        LinearLayout addLL = (LinearLayout) footView.findViewById(R.id.addLL);
        addLL.setOnClickListener(new AddHistoryClickListener(this));
        listView.addFooterView(footView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // Guards against starting a second load while one is already held.
        if (loadTask == null)
            loadTask = loadData(type);
    }

    @Override
    protected void onDestroy() {
        // Cancels the held load before the screen goes, then calls completeLoad on the load view
        // before the superclass teardown.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadView.completeLoad();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent i = new Intent(this, EditMedicalHistoryActivity.class);
        // parent.getAdapter() is used instead of adapter because a list with a footer wraps its
        // adapter, and the wrapper maps the position.
        i.putExtra("userDisease", (MedicalHistory) parent.getAdapter().getItem(position));
        i.putExtra("type", type);
        startActivityForResult(i, 1023);
    }

}
