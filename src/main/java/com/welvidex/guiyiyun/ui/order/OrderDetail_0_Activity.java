/*
 * Shows the details of one drug order, whose ID comes from the launching intent. onCreate binds
 * the views, hides the action buttons and the delivery rows, and starts a background load. When
 * the load succeeds, setInfo fills the fields, picks the left and right button labels from the
 * numeric status, and drives the progress indicators through showStatus and showRefundStatus.
 * onClick sends each button to the pay screen or to a confirm, cancel or delete task. Each task is
 * kept in a field while it runs, cleared in its onPostExecute, and cancelled in onDestroy. The
 * fields status, mOrder and busiId are written only by setInfo, so they keep their defaults until
 * the first load finishes.
 */
package com.welvidex.guiyiyun.ui.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.FormatUtil;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.medicine.MedicineDetailActivity;
import com.welvidex.guiyiyun.ui.mycenter.ConsultDetailActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;

/*
* 功能：订笔单详细信息
*/

public class OrderDetail_0_Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the order ID that onCreate reads; it falls back to 0 when absent.
     */
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_CANCELABLE = "is_cancelable";
    public static final String KEY_BUSIID = "busiId";
    private static final String TAG = "OrderDetail_0_Activity";
    /**
     * Order ID taken from the intent and used by the load, cancel, delete and confirm calls, while
     * the pay screen receives mOrder.getId() instead.
     */
    private long mId = 0;
    /**
     * Consultation record ID copied from the loaded order; it stays 0 until a load succeeds.
     */
    private long busiId = 0;
    private TextView mTxtOrderStatue;
    private NoScrollListView mDrugListView;
    private LoadView loadView;
    /**
     * Non-null while a detail load runs; every caller checks it first, so reloads from
     * onActivityResult and from a confirmed receipt never start a second overlapping load.
     */
    private AsyncTask mLoadOrderDetailAsyncTask;
    private Button btnToConsult;
    private Button btnRight;
    /**
     * Status of the last loaded order, cached so that onClick picks the same action the button
     * label was chosen for.
     */
    private int status;
    private LinearLayout deliveryNameLL;
    private LinearLayout deliveryPhoneLL;
    private LinearLayout OrderStatusLL;
    private ArrayList<DrugToBuy> drugs;
    private DrugToBuyAdapter adapter;
    /**
     * Total number of units across all drugs, recomputed on every setInfo.
     */
    private int count;
    private Button btnLeft;
    /**
     * Null until the first successful load; the click handlers read delivery phone, refund status,
     * ID and amount from it.
     */
    private DrugOrder mOrder;

    /**
     * Five step labels of the order progress row; showStatus marks a prefix of them as selected
     * according to the status.
     */
    private TextView txtStatusPay;
    private TextView txtStatusAccepte;
    private TextView txtStatusPosted;
    private TextView txtStatusReceived;
    private TextView txtStatusCompleted;

    /**
     * Running cancel, delete and confirm tasks; each is nulled when its work finishes and
     * cancelled in onDestroy if still set.
     */
    private AsyncTask mCancelDrugOrderAsyncTask;
    private AsyncTask deleteOrderTask;
    private AsyncTask confirmOrderTask;
    /**
     * Created anew for each confirmation and dismissed by the confirm task when it completes.
     */
    private ProgressDialog dlgConfirmOrder;
    private TextView mTxtStoreRefueseReason;
    /**
     * Refund progress row with three steps, plus a separate failure text shown instead of the row.
     */
    private LinearLayout refundStatusLayout;
    private TextView mTxtRefundApplication;
    private TextView mTxtRefundCheck;
    private TextView mTxtRefundSuccessful;
    private TextView mTxtRefundFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before any view is bound when the base activity reports it is not initialized,
        // which is why onDestroy null-checks loadView.
        if (!isInitialized()) {
            return;
        }

        getActivityActionBar("订单详情");
        setContentView(R.layout.order_detail_0_activity);

        // 获取订单详情页面传过来的订单ID参数
        mId = getIntent().getLongExtra(KEY_ORDER_ID, 0);
        // 获取布局控件
        ScrollView scoll = (ScrollView) findViewById(R.id.scoll);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        btnToConsult = (Button) findViewById(R.id.btnToConsult);
        mTxtOrderStatue = (TextView) findViewById(R.id.txtOrderStatus);

        // Lookups assume these IDs exist in order_detail_0_activity; a missing ID would fail later
        // at the first setter call.
        txtStatusPay = (TextView) findViewById(R.id.txtStatusPay);
        txtStatusAccepte = (TextView) findViewById(R.id.txtStatusAccepte);
        txtStatusPosted = (TextView) findViewById(R.id.txtStatusPosted);
        txtStatusReceived = (TextView) findViewById(R.id.txtStatusReceived);
        txtStatusCompleted = (TextView) findViewById(R.id.txtStatusCompleted);
        mTxtOrderStatue = (TextView) findViewById(R.id.txtOrderStatus);

        mDrugListView = (NoScrollListView) findViewById(R.id.drug_listView);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        deliveryNameLL = (LinearLayout) findViewById(R.id.deliveryNameLL);
        deliveryPhoneLL = (LinearLayout) findViewById(R.id.deliveryPhoneLL);
        OrderStatusLL = (LinearLayout) findViewById(R.id.OrderStatusLL);
        mTxtStoreRefueseReason = (TextView) findViewById(R.id.txt_reason);
        mTxtRefundApplication = (TextView) findViewById(R.id.txt_refund_application);
        mTxtRefundCheck = (TextView) findViewById(R.id.txt_refund_check);
        mTxtRefundSuccessful = (TextView) findViewById(R.id.txt_refund_successful);
        mTxtRefundFailed = (TextView) findViewById(R.id.txt_refund_failed);
        refundStatusLayout = (LinearLayout) findViewById(R.id.refund_layout);

        loadView = (LoadView) findViewById(R.id.loadView);

        scoll.requestChildFocus(linearLayout, null); // 请求焦点，解决scoll,不在初始位置的问题

        // Buttons and delivery rows start hidden, and setInfo shows only those that the loaded
        // data calls for; setInfo never hides the delivery rows again.
        txtStatusPay.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);
        deliveryNameLL.setVisibility(View.GONE);
        deliveryPhoneLL.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);
        btnLeft.setVisibility(View.GONE);

        // 注册监听
        btnToConsult.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        // The delivery phone text acts as a dial button, handled in onClick.
        TextView txtDeliveryPhone = (TextView) findViewById(R.id.txtDeliveryPhone);
        txtDeliveryPhone.setOnClickListener(this);

        // Starts the first load; the result arrives later on the UI thread through onPostExecute.
        if (mLoadOrderDetailAsyncTask == null) {
            mLoadOrderDetailAsyncTask = loadOrderDetailAsyncTask();
        }
    }

    /**
     * Looks the view up again on each call, so it works for any TextView ID in the layout,
     * including ones not held in fields.
     */
    private void setTextViewData(int id, String string) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(string);
    }

    /**
     * Runs getDrugOrderDetail on a background thread and hands the result to onPostExecute on the
     * UI thread, which either shows the error on loadView or stores the order and calls setInfo;
     * returns the started task for the caller to keep.
     */
    private AsyncTask loadOrderDetailAsyncTask() {
        AsyncTask<Void, Void, DrugOrder> task = new AsyncTask<Void, Void, DrugOrder>() {

            // Filled by doInBackground and read in onPostExecute; each load builds a new task, so
            // an earlier error never leaks into a later load.
            Exception e = null;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected DrugOrder doInBackground(Void... params) {
                DrugOrder order = null;
                try {
                    order = getAppClient().getDrugOrderDetail(mId);
                } catch (Exception e) {
                    this.e = e;
                }
                return order;
            }

            @Override
            protected void onPostExecute(DrugOrder result) {
                // Cleared before checking the outcome, so a later reload can start even after a
                // failed load.
                mLoadOrderDetailAsyncTask = null;
                if (e != null) {
                    // On failure mOrder keeps its previous value, which is null after a failed
                    // first load.
                    loadView.setError(e.getMessage());
                } else {
                    loadView.completeLoad();
                    mOrder = result;
                    setInfo(result);
                }
            }
        };
        return task.execute();
    }

    /**
     * Sends the cancel request off the UI thread; on failure it shows the message and re-enables
     * btnRight, which the confirm dialog disabled; on success it returns RESULT_OK and closes the
     * screen.
     */
    private AsyncTask cancleOrderAsyncTask(final long id) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().cancelDrugOrder(id);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mCancelDrugOrderAsyncTask = null;
                if (e != null) {
                    toastShortInfo(e.getMessage());
                    btnRight.setEnabled(true);
                } else {
                    toastShortInfo("取消订单成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
        return task.execute();
    }

    /**
     * Chooses the buttons from the status: 0 gives a pay button on the left, 4 gives a
     * confirm-receipt button, below 3 the right button cancels, and above 4 it deletes. For
     * example, status 2 shows only cancel, status 4 shows only confirm receipt, and status 6 shows
     * only delete.
     */
    private void setInfo(DrugOrder info) {
        status = info.getStatus();
        if (info.getStatus() == 0) {
            btnLeft.setText("立即支付");
            btnLeft.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setVisibility(View.GONE);
            if (info.getStatus() == 4) {
                btnLeft.setText("确认收货");
                btnLeft.setVisibility(View.VISIBLE);
            } else {
                btnLeft.setVisibility(View.GONE);
            }
        }
        // Only status 7 shows the store's refusal reason, wrapped in parentheses after "原因:".
        if (info.getStatus() == 7) {
            mTxtStoreRefueseReason.setVisibility(View.VISIBLE);
            mTxtStoreRefueseReason.setText("(原因: " + info.getRefusedReason() + ")");
        }
        // These thresholds match the status checks in onClick, so the label always names the
        // action the click will take; statuses 3 and 4 hide the right button.
        if (info.getStatus() < 3) {
            btnRight.setText("取消订单");
            btnRight.setVisibility(View.VISIBLE);
        } else if (info.getStatus() > 4) {
            btnRight.setText("删除订单");
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight.setVisibility(View.GONE);
        }
        busiId = info.getCounsultRecordId();

        // Zero-pads the order ID to eight digits, so ID 1234 shows as "00001234"; IDs longer than
        // eight digits print in full.
        setTextViewData(R.id.txtOrderNum, String.format("%08d", info.getId()));
        setTextViewData(R.id.txtOrderAmount, FormatUtil.priceFormat(info.getAmount()));
        setTextViewData(R.id.txtOrderTime, info.getDate());
        // A delivery row appears only when its value is non-null and non-empty.
        if (info.getDeliveryName() != null && !info.getDeliveryName().equals("")) {
            deliveryNameLL.setVisibility(View.VISIBLE);
            setTextViewData(R.id.txtDeliveryName, info.getDeliveryName());
        }
        if (info.getDeliveryPhone() != null && !info.getDeliveryPhone().equals("")) {
            deliveryPhoneLL.setVisibility(View.VISIBLE);
            setTextViewData(R.id.txtDeliveryPhone, info.getDeliveryPhone());
        }

        // 药品
        drugs = (ArrayList<DrugToBuy>) info.getDrugs();
        // Sums unit counts, not list entries: two drugs with counts 2 and 3 give "共5件".
        count = 0;
        for (DrugToBuy x : drugs) {
            count += x.getCount();
        }
        adapter = new DrugToBuyAdapter(this, drugs, getAppClient(), false, 1006);
        mDrugListView.setAdapter(adapter);
        mDrugListView.setOnItemClickListener(this);

        // Pay method 0 keeps the payment step visible in the progress row; any other method hides
        // it.
        if (info.getPayMethod() == 0) {
            showStatus(info, status, true);
        } else {
            showStatus(info, status, false);
        }
        // Runs after showStatus, so the refund display is laid out on top of the order progress
        // already set.
        showRefundStatus(info);

        // 信息
        setTextViewData(R.id.txtGoodsCount, "共" + String.valueOf(count) + "件");
        setTextViewData(R.id.txtPayAmount, FormatUtil.priceFormat(info.getAmount()));
        setTextViewData(R.id.txtCustName, info.getContactName());
        setTextViewData(R.id.txtTelephone, info.getContactPhone());
        setTextViewData(R.id.txtReceiveAddress, info.getContactAddress());
        setTextViewData(R.id.txtPayMethod, info.getPayMethodStr());

        setTextViewData(R.id.txtDeliveryDrugStore, info.getDrugStoreName());
        setTextViewData(R.id.txtDrugStoreAddress, info.getDrugStoreAddress());
    }

    /**
     * 显示退款进度
     */
    private void showRefundStatus(DrugOrder info) {
        // A refund status of 0 or below leaves the refund views untouched. Statuses 1 to 3 select
        // the first one, two or three steps, and 4 swaps the row for the failure text. Any other
        // positive value shows the row with no step changes.
        if (info.getRefundStatus() > 0) {
            refundStatusLayout.setVisibility(View.VISIBLE);
            switch (info.getRefundStatus()) {
                case 1:
                    mTxtRefundApplication.setSelected(true);
                    mTxtRefundCheck.setSelected(false);
                    mTxtRefundSuccessful.setSelected(false);
                    break;
                case 2:
                    mTxtRefundApplication.setSelected(true);
                    mTxtRefundCheck.setSelected(true);
                    mTxtRefundSuccessful.setSelected(false);
                    break;
                case 3:
                    mTxtRefundApplication.setSelected(true);
                    mTxtRefundCheck.setSelected(true);
                    mTxtRefundSuccessful.setSelected(true);
                    break;
                case 4:
                    refundStatusLayout.setVisibility(View.GONE);
                    mTxtRefundFailed.setVisibility(View.VISIBLE);
                    // A generic failure message is used when the server gives no reason.
                    if (TextUtils.isEmpty(info.getRefundFail())) {
                        mTxtRefundFailed.setText("申请退款失败,如需了解详情，请咨询“微问诊”客服");
                    } else {
                        // Html.fromHtml renders the reason in red on a new line below the failure
                        // heading.
                        mTxtRefundFailed.setText(Html.fromHtml("申请退款失败 <br /><font color='red'>原因:" + info.getRefundFail() + "</font>"));
                    }
                    break;
            }
        }
    }

    /**
     * For statuses 0 to 5, it selects that many leading steps, so status 3 selects pay, accepted
     * and posted. Statuses 6, 7 and 99 hide the whole progress row and gray out the status text.
     * Other values change nothing beyond the payment step visibility.
     */
    private void showStatus(DrugOrder info, int status, boolean show) {
        String statueStr = info.getStatusStr();
        // Payment step visibility is set before the switch, so every status, including unlisted
        // ones, respects the pay method.
        txtStatusPay.setVisibility(show ? View.VISIBLE : View.GONE);
        switch (status) {
            case 0:
                txtStatusPay.setSelected(false);
                txtStatusAccepte.setSelected(false);
                txtStatusPosted.setSelected(false);
                txtStatusReceived.setSelected(false);
                txtStatusCompleted.setSelected(false);

                // Statuses 0 to 3 share the normal text color, status 5 uses green, and status 4
                // leaves the text and color unchanged.
                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.consultfontcolor));
                mTxtOrderStatue.setText(statueStr);
                break;
            case 1:
                txtStatusPay.setSelected(true);
                txtStatusAccepte.setSelected(false);
                txtStatusPosted.setSelected(false);
                txtStatusReceived.setSelected(false);
                txtStatusCompleted.setSelected(false);

                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.consultfontcolor));
                mTxtOrderStatue.setText(statueStr);
                break;
            case 2:
                txtStatusPay.setSelected(true);
                txtStatusAccepte.setSelected(true);
                txtStatusPosted.setSelected(false);
                txtStatusReceived.setSelected(false);
                txtStatusCompleted.setSelected(false);

                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.consultfontcolor));
                mTxtOrderStatue.setText(statueStr);
                break;
            case 3:
                txtStatusPay.setSelected(true);
                txtStatusAccepte.setSelected(true);
                txtStatusPosted.setSelected(true);
                txtStatusReceived.setSelected(false);
                txtStatusCompleted.setSelected(false);

                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.consultfontcolor));
                mTxtOrderStatue.setText(statueStr);
                break;
            case 4:
                txtStatusPay.setSelected(true);
                txtStatusAccepte.setSelected(true);
                txtStatusPosted.setSelected(true);
                txtStatusReceived.setSelected(true);
                txtStatusCompleted.setSelected(false);
                break;
            case 5:
                txtStatusPay.setSelected(true);
                txtStatusAccepte.setSelected(true);
                txtStatusPosted.setSelected(true);
                txtStatusReceived.setSelected(true);
                txtStatusCompleted.setSelected(true);

                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.green_01));
                mTxtOrderStatue.setText(statueStr);
                break;
            case 6:
            case 7:
            case 99:
                OrderStatusLL.setVisibility(View.GONE);
                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.gray_04));
                mTxtOrderStatue.setText(statueStr);
                break;
        }
    }

    /**
     * 方法：根据问诊记录ID，获取聊天内容
     *
     * @param busiId 问诊记录ID
     */
    private void gotoConsultDetail(long busiId) {
        // Opens the consultation screen, passing the record ID under the "consultRecordId" extra.
        Intent intent = new Intent();
        intent.setClass(OrderDetail_0_Activity.this, ConsultDetailActivity.class);
        intent.putExtra("consultRecordId", busiId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Needs a loaded order; without one, busiId would still be 0, so a toast is shown instead.
        if (v.getId() == R.id.btnToConsult) {
            Log.e(TAG, String.valueOf(busiId));
            if (mOrder == null) {
                toastShortInfo("订单信息获取失败");
            } else {
                gotoConsultDetail(busiId);
            }
        }
        if (v.getId() == R.id.btnRight) {
            // A refund in progress or failed (status 1, 2 or 4) blocks both cancel and delete
            // behind a notice. Only a completed refund (3) or no refund (0) lets the action
            // through.
            int refundStatus = mOrder.getRefundStatus();
            if (refundStatus > 0 && refundStatus != 3) {
                showNotifyDialog();
                return;
            }
            // Statuses 3 and 4 fall through with no action, matching the hidden right button.
            if (status < 3) {
                showCancleConfireDialog();
            } else if (status > 4) {
                showDeleteConfireDialog();
            }
        }
        if (v.getId() == R.id.txtDeliveryPhone) {
            if (mOrder != null && mOrder.getDeliveryPhone() != null && !mOrder.getDeliveryPhone().equals("")) {
                // Uses the call action, which places the call directly rather than opening the
                // dialer, and only when a non-empty delivery phone is known.
                Intent intent2 = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mOrder.getDeliveryPhone()));
                startActivity(intent2);
            }
        }
        if (v.getId() == R.id.btnLeft) {
            // An unpaid order opens PayActivity under request code 999, passing the order ID and
            // amount.
            if (status == 0) {
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("orderNum", mOrder.getId());
                intent.putExtra("orderPay", mOrder.getAmount());
                startActivityForResult(intent, 999);
            } else if (status == 4 && confirmOrderTask == null) {
                comfirmOrderProgressDialog();
                confirmOrderTask = comfirmOrderAsyncTask(mId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the pay screen, whatever its result code, reloads the order and marks
        // this screen's result as OK.
        if (requestCode == 999) {
            if (mLoadOrderDetailAsyncTask == null) {
                mLoadOrderDetailAsyncTask = loadOrderDetailAsyncTask();
            }
            setResult(RESULT_OK);
        }
    }

    /**
     * Same pattern as the cancel task: on failure it re-enables btnRight, and on success it
     * returns RESULT_OK and closes.
     */
    private AsyncTask deleteOrderAsyncTask(final long id) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().delDrugOrder(id);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                deleteOrderTask = null;
                if (e != null) {
                    toastShortInfo(e.getMessage());
                    btnRight.setEnabled(true);
                } else {
                    toastShortInfo("删除订单成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
        return task.execute();
    }

    /**
     * Confirms receipt in the background. On success it reloads the order instead of closing, so
     * the new status appears, and it also sets RESULT_OK.
     */
    private AsyncTask comfirmOrderAsyncTask(final long id) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().confirmOrder(id);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                confirmOrderTask = null;
                // If the dialog was cancelled, the task was cancelled with it, and AsyncTask then
                // calls onCancelled instead of this method, so dismiss is not reached twice.
                dlgConfirmOrder.dismiss();
                if (e == null) {
                    if (mLoadOrderDetailAsyncTask == null) {
                        mLoadOrderDetailAsyncTask = loadOrderDetailAsyncTask();
                    }
                    setResult(RESULT_OK);
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        };
        return task.execute();
    }

    /**
     * Builds a spinner dialog that the back key can cancel but a touch outside cannot.
     */
    private void comfirmOrderProgressDialog() {
        dlgConfirmOrder = new ProgressDialog(this);
        dlgConfirmOrder.setTitle("提交中...");
        dlgConfirmOrder.setMessage("提交中，请稍后");
        dlgConfirmOrder.setCancelable(true);
        dlgConfirmOrder.setCanceledOnTouchOutside(false);

        dlgConfirmOrder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog also cancels the request and clears the field, so the
                // confirm button can start a fresh attempt.
                if (confirmOrderTask != null) {
                    confirmOrderTask.cancel(true);
                    confirmOrderTask = null;
                }
            }
        });
        dlgConfirmOrder.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dlgConfirmOrder.show();
    }

    private void showCancleConfireDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认要取消该笔订单?");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disabled to stop a second cancel request. It is re-enabled if the cancel request
                // fails.
                btnRight.setEnabled(false);
                // The task is stored so that onDestroy can cancel it and onPostExecute can clear
                // it.
                mCancelDrugOrderAsyncTask = cancleOrderAsyncTask(mId);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void showDeleteConfireDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认要删除该笔订单?");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disabled to block repeated deletes; the delete task re-enables it if the request
                // fails.
                btnRight.setEnabled(false);
                // Guards against starting a second delete while the first is still running.
                if (deleteOrderTask == null) {
                    deleteOrderTask = deleteOrderAsyncTask(mId);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Informational dialog only; its button just dismisses it.
     */
    private void showNotifyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("该笔订单正在退款处理中，为了您的利益，请等待退款完成后，再操作！");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Accepts null, because a task field is null when it was never started or has already
     * finished.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the loading indicator before teardown; loadView is null when onCreate returned
        // early.
        if (loadView != null) {
            loadView.completeLoad();
        }
        super.onDestroy();

        // Only tasks still running are non-null here. cancel(true) interrupts them, so their
        // onPostExecute will not touch the destroyed screen.
        cancelTask(mLoadOrderDetailAsyncTask);
        cancelTask(mCancelDrugOrderAsyncTask);
        cancelTask(deleteOrderTask);
        cancelTask(confirmOrderTask);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the drug from the list's adapter and opens its detail screen with the drug ID
        // under the "id" extra.
        DrugToBuy drug = (DrugToBuy) parent.getAdapter().getItem(position);
        long drugId = drug.getId();

        Intent intent = new Intent();
        intent.setClass(this, MedicineDetailActivity.class);
        intent.putExtra("id", drugId);
        startActivity(intent);
    }
}
