/*
 * Shows the drugs recommended for a consultation, with the delivery store, its distance and a
 * running total, and lets the user pick items and either open an order form or submit a
 * proxy-purchase order directly. The drug list and delivery info live in the AddOrderData
 * singleton. The intent's type decides how they arrive: 2 loads both from the server first, 1
 * shows the option row and fetches live store prices, and other values show whatever the singleton
 * already holds. Each background task sits in a field that is non-null only while it runs, which
 * blocks duplicate starts, and onDestroy cancels any still pending. The distance worked out in
 * showData gates both order actions at 10000 metres.
 */
package com.welvidex.guiyiyun.ui.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugPrices;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.store.DeliveryInfo;
import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.FormatUtil;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.drugstore.DrugStoreActivity;
import com.welvidex.guiyiyun.ui.main.OrderFragment;
import com.welvidex.guiyiyun.ui.mycenter.OrderActivity;
import com.welvidex.guiyiyun.ui.mycenter.LoginActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 推荐药品界面
 */
public class DrugToBuyActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private final static String TAG = "RecommendDrugActivity";
    /**
     * Intent extra holding the consultation id as a long; it is read only when type is 2 and
     * defaults to 0 when absent.
     */
    public final static String KEY_CONSULTID = "consId";
    /**
     * Intent extra choosing the entry mode: 2 loads data from the server, 1 fetches live prices
     * and shows the option row, and 0 (the default) also keeps the screen on.
     */
    public final static String KEY_TYPE = "type";
    private LoadView loadView;
    private ListView listView;
    private DrugToBuyAdapter adapter;
    private Button gotoOrder;
    private TextView drugStoreName, totalPrice;
    private Button btnGotoDrugOrder,btnNearbyStore;
    private LinearLayout optionLL,nearbyStoreLL;
    /**
     * A task field is set when its task starts and reset to null in its onPostExecute or cancel
     * path, so each null check before a start keeps a second copy from running.
     */
    private AsyncTask getDurgToBugPricesAsyncTask, mAddDrugOrderAsyncTask, orderStoreInfoTask, getDataTask;
    /**
     * Total price of the selected drugs shown in totalPrice; getData and onItemClick reset it,
     * showData (type 2) and the price task add to it.
     */
    private double amount;
    /**
     * Set only when the price task returns exactly one price per drug; until then onItemClick
     * totals for types other than 2 stay at 0.
     */
    private List<DrugPrices> drugPricesesList;
    private ProgressDialog dlgSave, dlgStoreInfo;
    private int type;
    private TextView txtTip, detailMap,txtDistance;
    private List<DrugToBuy> drugToBuyList;
    /**
     * Metres between the consultation point and the store; when coordinates are missing it keeps
     * its previous value (0 at first), so the 10000 m limit then never blocks ordering.
     */
    private double distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity reports it is not initialized, no layout or views are set up at
        // all.
        if (!isInitialized()) {
            return;
        }
        getActivityActionBar("推荐药品");
        setContentView(R.layout.order_drug_to_buy_activity);
        listView = (ListView) findViewById(R.id.listView);
        gotoOrder = (Button) findViewById(R.id.gotoOrder);
        drugStoreName = (TextView) findViewById(R.id.drugStoreName);
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        txtTip = (TextView) findViewById(R.id.txtTip);
        detailMap = (TextView) findViewById(R.id.txt_detail_map);
        btnGotoDrugOrder = (Button) findViewById(R.id.gotoDrugStore);
        btnNearbyStore = (Button) findViewById(R.id.btnNearbyStore);
        optionLL = (LinearLayout) findViewById(R.id.optionLL);
        nearbyStoreLL = (LinearLayout) findViewById(R.id.nearbyStoreLL);
        loadView = (LoadView) findViewById(R.id.loadView);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        // Starting visibility only; showData then switches views according to the delivery info.
        txtTip.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        btnGotoDrugOrder.setVisibility(View.VISIBLE);
        nearbyStoreLL.setVisibility(View.GONE);
        gotoOrder.setVisibility(View.VISIBLE);
        gotoOrder.setOnClickListener(this);
        btnGotoDrugOrder.setOnClickListener(this);
        detailMap.setOnClickListener(this);
        btnNearbyStore.setOnClickListener(this);
        // getData sets type, so the keep-screen-on check below must come after it.
        getData(getIntent());
        if (type == 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads type and data from the new intent; for type 2, a load already running makes the
        // new consultation id be ignored.
        getData(intent);
    }

    private void getData(Intent intent) {
        // Cleared so a total from an earlier intent is not added onto.
        amount = 0;
        type = intent.getIntExtra(KEY_TYPE, 0);
        if (type == 2) {
            if (getDataTask == null) {
                // Starts the load only when none is running; showData runs later from its
                // onPostExecute.
                getDataTask = getDrugToBuyDataTask(intent.getLongExtra(KEY_CONSULTID, 0));
                Log.e(TAG, String.valueOf(intent.getLongExtra(KEY_CONSULTID, 0)));
            }
        } else {
            if (1 == type){
                optionLL.setVisibility(View.VISIBLE);
            }
            // Types other than 2 rely on AddOrderData already holding the drug list and delivery
            // info.
            showData();
        }
    }

    private void showData() {
        //判断是否有周围药店
        DeliveryInfo deliveryInfo = AddOrderData.getInstance().getDeliveryInfo();
        // Delivery type 0 means no nearby store, so a tip and the nearby-store button replace the
        // option row; for type 1, status 0 shows only the proxy-order button and status 1 shows
        // both order buttons.
        if (deliveryInfo.getType() == 0) {
            //没有周围药店
            txtTip.setVisibility(View.VISIBLE);
            txtTip.setText(getString(R.string.txt_drug_to_bug_tip));
            optionLL.setVisibility(View.GONE);
            nearbyStoreLL.setVisibility(View.VISIBLE);
        } else if (deliveryInfo.getType() == 1) {
            //有周围药店
            if (deliveryInfo.getStatus() == 0) {
                //申请代购还是购药页面
                btnGotoDrugOrder.setVisibility(View.VISIBLE);
                gotoOrder.setVisibility(View.GONE);
            } else if (deliveryInfo.getStatus() == 1) {
                btnGotoDrugOrder.setVisibility(View.VISIBLE);
                gotoOrder.setVisibility(View.VISIBLE);
            }
        }

        //设置距离
        if(deliveryInfo.getCounsultLatitude()> 0 &&
                deliveryInfo.getCounsultLongitude()>0 &&
                deliveryInfo.getDrogStoreLatitude()>0 &&
                deliveryInfo.getDrogStoreLongitude()>0) {
            // Reached only when all four coordinates are positive; otherwise the distance text is
            // cleared below.
            LatLng ospoint = new LatLng(deliveryInfo.getCounsultLatitude(),
                    deliveryInfo.getCounsultLongitude());
            LatLng obpoint = new LatLng(deliveryInfo.getDrogStoreLatitude(),
                    deliveryInfo.getDrogStoreLongitude());
            // The result is in metres; above 1000 it is shown in kilometres with one decimal (2345
            // gives "2.3"), otherwise as whole metres (850.4 gives "850").
            distance=  DistanceUtil.getDistance(ospoint, obpoint);
            if(distance > 1000) {
                txtDistance.setText("距离您当前位置" +
                        String.format("%.1f", distance/1000) + "公里");
            }else {
                txtDistance.setText("距离您当前位置" +
                   String.format("%.0f", distance) + "米");
            }
        }else {
            // Only the text is cleared; the distance field keeps whatever value it had before.
            txtDistance.setText("");
        }
        // ids stays null when the list is empty, and the price task then receives null.
        String ids = null;
        String temp = null;
        drugToBuyList = AddOrderData.getInstance().getDrugToBuyList();
        for (DrugToBuy item : drugToBuyList) {
            if (type == 2) {
                // Type 2 sums unit price times count, e.g. 12.5 × 2 plus 3.0 × 1 gives 28.0.
                amount += item.getUnitPrice() * item.getCount();
            } else {
                // For other types the ids are joined instead, e.g. ids 5 and 9 give "null5,9," and
                // then ids "5,9".
                temp += item.getId() + ",";
            }
        }
        // For type 1 this shows 0 until the price task adds the live prices.
        totalPrice.setText(FormatUtil.priceFormat(amount));
        // temp starts with "null" from the first concatenation; strip it and the trailing comma
        if (temp != null)
            ids = temp.substring(4, temp.length() - 1);
        adapter = new DrugToBuyAdapter(this, AddOrderData.getInstance().getDrugToBuyList(), getAppClient(), true, deliveryInfo.getType());
        // The adapter's come type is true only for entry type 1.
        adapter.setComeType(type == 1);
        listView.setAdapter(adapter);
        // Live prices are fetched only for type 1, using the store id from the delivery info.
        if (type == 1 && getDurgToBugPricesAsyncTask == null) {
            getDurgToBugPricesAsyncTask = getDrugToBuyPricesTask(ids, deliveryInfo.getDrogStoreId());
        }
        listView.setOnItemClickListener(this);
        drugStoreName.setText("配送药店：" + AddOrderData.getInstance().getDeliveryInfo().getDrogStoreName());
    }

    /**
     * Fetches the drug list and the delivery info for the consultation id off the UI thread and
     * stores them, with the id as a string, in AddOrderData; showData then renders them on the UI
     * thread. Any exception is kept in a field because doInBackground must not touch views.
     */
    private AsyncTask getDrugToBuyDataTask(final long busiid) {
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<DrugToBuy> drugToBuyList = getAppClient().getDrugToBuy(busiid);
                    DeliveryInfo deliveryInfo = getAppClient().getDeliveryInfo(busiid);
                    AddOrderData.getInstance().setConsId(String.valueOf(busiid));
                    // The cast needs an ArrayList at runtime; any other List type throws a
                    // ClassCastException, which is caught here and shown as a load error.
                    AddOrderData.getInstance().setDrugToBuyList((ArrayList<DrugToBuy>) drugToBuyList);
                    AddOrderData.getInstance().setDeliveryInfo(deliveryInfo);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                // The option row is shown whether or not the load succeeded.
                optionLL.setVisibility(View.VISIBLE);
                // Cleared before showData so a later intent can start a fresh load.
                getDataTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    showData();
                } else {
                    // On failure the list stays empty and the load view shows the message.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Fetches current prices at the given store for the comma-separated drug ids and writes them
     * into the cached drug list.
     */
    private AsyncTask getDrugToBuyPricesTask(final String ids, final long storeId) {
        return new AsyncTask<Void, Void, List<DrugPrices>>() {
            Exception e;

            @Override
            protected List<DrugPrices> doInBackground(Void... params) {
                List<DrugPrices> drugPriceses = null;
                try {
                    drugPriceses = getAppClient().getDrugToBuyPrice(ids, storeId);
                } catch (Exception e) {
                    this.e = e;
                }
                return drugPriceses;
            }

            @Override
            protected void onPostExecute(List<DrugPrices> drugPriceses) {
                getDurgToBugPricesAsyncTask = null;
                if (e == null) {
                    // A count mismatch (e.g. 3 drugs but 2 prices) zeroes every unit price and
                    // leaves the total as it was.
                    if (drugPriceses.size() != drugToBuyList.size()) {
                        for(DrugToBuy item: drugToBuyList){
                            item.setUnitPrice(0);
                        }
                        toastShortInfo("获取实时价格失败");
                    } else {
                        adapter.setDurgsPrices(drugPriceses);
                        drugPricesesList = drugPriceses;
                        // Matches prices to drugs by id; each match sets the unit price and adds
                        // count times price to amount, e.g. count 2 at 12.5 adds 25.
                        for (DrugToBuy item : drugToBuyList) {
                            for (DrugPrices drugPrices : drugPriceses) {
                                if (drugPrices.getDrugId() == item.getId()) {
                                    item.setUnitPrice(drugPrices.getPrice());
                                    amount += item.getCount() * drugPrices.getPrice();
                                }
                            }
                        }
                        totalPrice.setText(FormatUtil.priceFormat(amount));
                    }
                } else {
                    toastShortInfo("获取价格失败," + e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * createOrder builds the order list from the checked ids; with nothing selected the user stays
     * here, otherwise the order form opens and this screen closes.
     */
    public void gotoAddOrder() {
        AddOrderData.getInstance().createOrder(adapter.getSetCheckedId());
        if (AddOrderData.getInstance().getOrderList().size() <= 0) {
            toastShortInfo("没有要购买的药品");
        } else {
            Intent intent = new Intent(this, AddOrderActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Marks both order screens as having a new order through their static flags, then opens the
     * order detail; nothing happens when the order list is empty.
     */
    private void gotoDrugStore(long orderId) {
        if (AddOrderData.getInstance().getOrderList().size() > 0) {
            OrderFragment.hasNewOrder = true;
            OrderActivity.hasNewOrder = true;
            Intent intent = new Intent(this, OrderDetail_1_Activity.class);
            intent.putExtra("order_id", orderId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取准备生成订单的药店信息
     */
    private StoreInfo getStoreInfo() {
        // Built from the cached delivery info without a network call; showId is fixed at 0.
        StoreInfo storeInfo = new StoreInfo();
        storeInfo.setLongitude(AddOrderData.getInstance().getDeliveryInfo().getDrogStoreLongitude());
        storeInfo.setLatitude(AddOrderData.getInstance().getDeliveryInfo().getDrogStoreLatitude());
        storeInfo.setStoreName(AddOrderData.getInstance().getDeliveryInfo().getDrogStoreName());
        storeInfo.setStoreAddr(AddOrderData.getInstance().getDeliveryInfo().getDrogStoreAddress());
        storeInfo.setShowId(0);
        return storeInfo;
    }

    private void gotoMap() {
        StoreInfo storeInfo = getStoreInfo();
        // A zero in either coordinate is treated as an unknown location.
        if (storeInfo.getLatitude() != 0 && storeInfo.getLongitude() != 0) {
            Intent intent = new Intent();
            intent.setClass(DrugToBuyActivity.this, DrugStoreActivity.class);
            intent.putExtra("store_info", storeInfo);
            startActivity(intent);
        } else {
            toastShortInfo("无药店位置信息");
        }
    }

    //生成购药订单数据
    private DrugOrder getOrderData() {
        // Returns null when nothing is selected, so callers must check before saving.
        DrugOrder order = null;
        AddOrderData.getInstance().createOrder(adapter.getSetCheckedId());// 生成订单数据
        if (AddOrderData.getInstance().getOrderList().size() <= 0) {
            toastShortInfo("没有要购买的药品");
        } else {
            order = new DrugOrder();
            // parseLong throws NumberFormatException if the stored consultation id is not a
            // decimal number.
            order.setCounsultRecordId(Long.parseLong(AddOrderData.getInstance().getConsId()));
            order.setDrugStoreId(AddOrderData.getInstance().getDeliveryInfo().getDrogStoreId());
            order.setCounsultAddress(AddOrderData.getInstance().getDeliveryInfo().getCounsultAddress());
            order.setDrugStoreId(AddOrderData.getInstance().getDeliveryInfo().getDrogStoreId());
            order.setPayMethod(2);    //2表示要代购
            // Only id and count go into fresh objects, so prices and other drug fields are not
            // sent with the order.
            for (DrugToBuy item : AddOrderData.getInstance().getOrderList()) {
                DrugToBuy drugToBuy = new DrugToBuy();
                drugToBuy.setId(item.getId());
                drugToBuy.setCount(item.getCount());
                order.getDrugs().add(drugToBuy);
            }
        }
        return order;
    }

    //生成购药订单
    private AsyncTask addDrugOrderAsyncTask(final DrugOrder order) {
        // Submits the order off the UI thread; on success the order id passed on is read from the
        // same order object after the call returns.
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    getAppClient().addDrugOrder2(order);
                } catch (Exception e) {
                    this.e = e;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dlgSave.dismiss();
                mAddDrugOrderAsyncTask = null;
                if (e != null) {
                    toastShortInfo(e.getMessage());
                } else {
                    gotoDrugStore(order.getId());
                }
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // The action-bar home button closes this screen.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gotoOrder:
                // Request codes 3001 and 3002 let onActivityResult resume the same action after a
                // successful login.
                if (!isUserLogin()) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 3001);
                } else {
                    // 10000 metres is the 10 km limit beyond which no order may be placed.
                    if(distance>10000){
                        toastShortInfo("当前药店距离您的位置太远,不能提交订单");
                    }else {
                        gotoAddOrder();
                    }
                }
                break;
            case R.id.gotoDrugStore:
                if (!isUserLogin()) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 3002);
                } else {
                    if(distance>10000){
                        toastShortInfo("当前药店距离您的位置太远,不能提交订单");
                    }else{
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        DrugOrder data = getOrderData();
                        if (data != null) {
                            saveData(data);
                        }
                    }
                }
                break;
            case R.id.txt_detail_map:
                // Unlike the cached store info, the map link fetches the store's details from the
                // server first.
                getStoreInfoProgressDialog();
                break;
            case R.id.btnNearbyStore:
                // Opens the store screen with no store extra.
                startActivity(new Intent(DrugToBuyActivity.this, DrugStoreActivity.class));
                break;
            default:
                break;
        }
    }

    private void saveData(DrugOrder mdata) {
        // Only one submission at a time; the dialog can be cancelled by back but not by touching
        // outside.
        if (mAddDrugOrderAsyncTask == null) {
            dlgSave = new ProgressDialog(this);
            dlgSave.setTitle("订单生成中...");
            dlgSave.setMessage("生成订单中，请稍后");
            dlgSave.setCancelable(true);
            dlgSave.setCanceledOnTouchOutside(false);
            dlgSave.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mAddDrugOrderAsyncTask != null) {
                        // After cancel(true) onPostExecute does not run, so this listener is where
                        // the task field gets cleared.
                        mAddDrugOrderAsyncTask.cancel(true);
                        mAddDrugOrderAsyncTask = null;
                    }
                    dlgSave = null;
                }
            });

            dlgSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgSave.show();
            // The task starts only after the dialog is shown; its onPostExecute dismisses it.
            mAddDrugOrderAsyncTask = addDrugOrderAsyncTask(mdata);
        }
    }

    /**
     * Loads the store's details by id and opens the store screen with them as the "store_info"
     * extra.
     */
    private AsyncTask getOrderStoreInfoAsyncTask(final long storeId) {
        return new AsyncTask<Void, Void, StoreInfo>() {
            private Exception e;

            @Override
            protected StoreInfo doInBackground(Void... params) {
                StoreInfo Info = null;
                try {
                    Info = getAppClient().getOrderStoreInfo(storeId);
                } catch (Exception e) {
                    this.e = e;
                }
                return Info;
            }

            @Override
            protected void onPostExecute(StoreInfo storeInfo) {
                orderStoreInfoTask = null;
                // The dialog is dismissed before either outcome is handled.
                dlgStoreInfo.dismiss();
                if (e == null) {
                    Intent intent = new Intent();
                    intent.setClass(DrugToBuyActivity.this, DrugStoreActivity.class);
                    intent.putExtra("store_info", storeInfo);
                    startActivity(intent);
                } else {
                    toastShortInfo("获取药店信息失败," + e.getMessage());
                }
            }
        }.execute();
    }

    private void getStoreInfoProgressDialog() {
        if (orderStoreInfoTask == null) {
            dlgStoreInfo = new ProgressDialog(this);
            dlgStoreInfo.setTitle("提示");
            dlgStoreInfo.setMessage("获取药店信息中，请稍后");
            dlgStoreInfo.setCancelable(true);
            dlgStoreInfo.setCanceledOnTouchOutside(false);
            dlgStoreInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only the task is cleared here; the dialog field is replaced on the next tap.
                    if (orderStoreInfoTask != null) {
                        orderStoreInfoTask.cancel(true);
                        orderStoreInfoTask = null;
                    }
                }
            });
            dlgStoreInfo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgStoreInfo.show();
            // The store id comes from the cached delivery info.
            orderStoreInfoTask = getOrderStoreInfoAsyncTask(AddOrderData.getInstance().getDeliveryInfo().getDrogStoreId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs the same distance check as onClick before continuing the action that needed a
        // login.
        if (requestCode == 3001 && resultCode == RESULT_OK) {
            if (distance > 10000) {
                toastShortInfo("当前药店距离您的位置太远,不能提交订单");
            } else {
                gotoAddOrder();
            }
        }
        if (requestCode == 3002 && resultCode == RESULT_OK) {
            if (distance > 10000) {
                toastShortInfo("当前药店距离您的位置太远,不能提交订单");
            } else {
                DrugOrder mdata = getOrderData();
                if (mdata != null)
                    saveData(mdata);
            }
        }
        // The parent is called after both request codes have been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The total is rebuilt from scratch on each tap, not adjusted by the tapped item alone.
        amount = 0;
        List<DrugToBuy> drugBuyList = AddOrderData.getInstance().getDrugToBuyList();
        // The id argument is replaced by the adapter's id for this position.
        id = adapter.getItemId(position);
        // After handing the id and row view to the adapter, the checked ids are read back and only
        // those drugs count toward the total.
        adapter.setChecked(id, view);
        Set<Long> ids = adapter.getSetCheckedId();
        for (DrugToBuy drugToBuy : drugBuyList) {
            if (ids.contains(drugToBuy.getId())) {
                // Type 2 uses the loaded unit prices; other types use the fetched price list and
                // add nothing until it arrives.
                if (type == 2) {
                    amount += drugToBuy.getUnitPrice() * drugToBuy.getCount();
                } else {
                    if (drugPricesesList != null) {
                        for (DrugPrices drugPrices : drugPricesesList) {
                            if (drugPrices.getDrugId() == drugToBuy.getId()) {
                                amount += drugToBuy.getCount() * drugPrices.getPrice();
                            }
                        }
                    }
                }
            }
        }
        totalPrice.setText(FormatUtil.priceFormat(amount));
    }

    @Override
    protected void onDestroy() {
        if (loadView != null) {
            // Ends any loading state shown by the load view.
            loadView.completeLoad();
        }
        // The pending tasks are cancelled, so their callbacks do not touch views or
        // dialogs of a destroyed activity.
        if (orderStoreInfoTask != null) {
            orderStoreInfoTask.cancel(true);
            orderStoreInfoTask = null;
        }
        if (dlgStoreInfo != null) {
            // Dismissed so the progress dialog does not outlive the activity's window.
            dlgStoreInfo.dismiss();
        }
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        if (mAddDrugOrderAsyncTask !=null){
            mAddDrugOrderAsyncTask.cancel(true);
            mAddDrugOrderAsyncTask = null;
        }
        if (getDurgToBugPricesAsyncTask != null){
            getDurgToBugPricesAsyncTask.cancel(true);
            getDurgToBugPricesAsyncTask = null;
        }
        super.onDestroy();
    }
}
