/*
 * Lists the drug stores that sell one drug, ordered for the user's current position. onCreate
 * reads the drug id and scan id from the intent, starts location and shows the loading view. When
 * a position arrives, onLocationResult starts one LoadStoresTask with the coordinates. items holds
 * the store list that the StoreListAdapter shows, and sortItems orders a list with
 * SortStoresComparator. Tapping a store opens DrugStoreInfoActivity for a result, and the reply
 * updates that store's focus fields in place.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.drugstore.DrugStoreInfoActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 销售该药品的药店
 */
public class DrugStoresOnSaleActivity extends BaseActivity implements AdapterView.OnItemClickListener, ClickListener, LoadView.OnBtnClickListener {

    /**
     * drugId is 0 when the "drug_id" extra is absent, and scanId is null when there is no "scanId"
     * extra; nothing in this class checks either value.
     */
    long drugId;
    String scanId;
    private TitleView titleView;
    private ListView listView;
    LoadView loadView;
    TextView emptyText;

    /**
     * 获取任务
     */
    AsyncTask loadTask;

    /**
     * 存储药店列表
     */
    List items = new ArrayList();
    StoreListAdapter adapter = new StoreListAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_drugstores_onsale_activity);

        drugId = getIntent().getLongExtra("drug_id", 0);
        scanId = getIntent().getStringExtra("scanId");
        titleView = (TitleView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        loadView = (LoadView) findViewById(R.id.loadView);
        emptyText = (TextView) findViewById(R.id.empty_txt);

        titleView.showLeftImageTitle("返回", DrugStoresOnSaleActivity.this);

        // Location is initialised before it is started; the position arrives later through
        // onLocationResult, which is what begins the store load.
        initLocation();
        startLocation();
        loadView.startLoad();

        loadView.addOnBtnClickListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    final void sortItems(List stores) {
        Collections.sort(stores,new SortStoresComparator(this));
    }

    private AsyncTask loadStores(double lat, double lon) {
        return new LoadStoresTask(this, lat, lon).execute();
    }

    /**
     * 当接收到定位信息之后，开始获取数据
     *
     * @param latitude  纬度坐标
     * @param longitude 经度坐标
     * @param addrDesc  地址
     */
    @Override
    public void onLocationResult(double latitude, double longitude, String addrDesc) {
        super.onLocationResult(latitude, longitude, addrDesc);
        // A failed fix leaves loadTask untouched, so the retry button can still lead to a load
        // once a valid position comes in.
        if (!isValidLocation(latitude, longitude)) {
            loadView.setError("定位失败");
        } else {
            // While loadTask is set, a later location callback does not start a second load; in
            // this class it is cleared only in onDestroy.
            if (loadTask == null) {
                loadTask = loadStores(latitude, longitude);
            }
        }
    }

    /**
     * Treats 0 or Double.MIN_VALUE in either coordinate as no fix; Double.MIN_VALUE is the
     * smallest positive double, not the most negative one. Example: (0, 106.7) returns false and
     * shows the "定位失败" error.
     */
    public boolean isValidLocation(double lat, double lon) {
        return lat != 0 && lat != Double.MIN_VALUE && lon != 0 && lon != Double.MIN_VALUE;
    }

    private int clickedPosition;

    /**
     * 点击一个药店条目时的回调
     *
     * @param parent   当前的Adapter对象
     * @param view     当前的View对象
     * @param position 该条目的位置
     * @param id       该条目的id
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StoreInfo store = (StoreInfo) (parent.getAdapter()).getItem(position);
        // The position is kept so that onActivityResult can update the same entry in items, which
        // relies on adapter positions matching indexes in items.
        this.clickedPosition = position;

        Intent toStoreInfo = new Intent(this, DrugStoreInfoActivity.class).putExtra("destStoreInfo", store).putExtra("type", true);
        // a server's store shows its name in blue there, as the map's store detail does (unset, it would be transparent)
        toStoreInfo.putExtra(DrugStoreInfoActivity.ARG_STORE_NAME_COLOR, getResources().getColor(R.color.blue_02));
        // Request code 999 is the one onActivityResult matches.
        startActivityForResult(toStoreInfo, 999);
    }

    /**
     * 收到一个请求结果的Intent
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        要返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999 && resultCode == RESULT_OK && data!=null) {
            // A "focus" value of 1 marks the store as followed and adds one to its count, and 2
            // marks it unfollowed and subtracts one. Any other value, or a missing extra (read as
            // 0), leaves the list unchanged. Example: a count of 5 with focus 1 becomes 6 and the
            // list is redrawn.
            if (data.getIntExtra("focus", 0) == 1) {
                ((StoreInfo) items.get(clickedPosition)).setFocusStatus(1);
                ((StoreInfo) items.get(clickedPosition)).setFocusCount(((StoreInfo) items.get(clickedPosition)).getFocusCount() + 1);//数值加1
                adapter.notifyDataSetChanged();
            } else if (data.getIntExtra("focus", 0) == 2) {
                ((StoreInfo) items.get(clickedPosition)).setFocusStatus(2);
                ((StoreInfo) items.get(clickedPosition)).setFocusCount(((StoreInfo) items.get(clickedPosition)).getFocusCount() - 1);//数值减1
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onBtnClick() {
        // The loading view's retry button asks for location again and shows the spinner; the load
        // itself starts only from onLocationResult.
        startLocation();
        loadView.startLoad();
    }

    /**
     * 当左侧的按钮被点击后触发
     */
    @Override
    public void onClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        // cancel(true) may interrupt the running task, and clearing the field drops the activity's
        // reference to it.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
