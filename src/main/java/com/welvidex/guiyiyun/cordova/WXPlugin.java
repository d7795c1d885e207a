/*
 * Cordova plugin that starts an in-app payment through the payment SDK and reports the outcome to
 * JavaScript. execute stores the activity and callback context, then sends "pay" to pay, which
 * takes seven signed order fields from the script, or "pay2" to pay2, which takes an order id,
 * amount and bean count and fetches those fields from the app's server on a background task. Both
 * paths first run initWXPay, which registers a receiver for the result broadcast and creates the
 * API object, and then send a PayReq through gotoWXpay. The receiver resolves the stored callback
 * later. Failures are reported as -1 or -3.
 */
package com.welvidex.guiyiyun.cordova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvidex.data.model.PayParams;
import com.welvidex.guiyiyun.ui.common.CordovaActivity;
import com.welvidex.widget.ProgressDialog.MyProgress;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class WXPlugin extends CordovaPlugin {


    private static final String TAG = "WXPlugin";

    /**
     * Set from the Cordova activity on each execute call; the pre-order task and the progress
     * dialog use it.
     */
    CordovaActivity activity;

    private final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI iwxapi;
    /**
     * Only one receiver is kept: initWXPay unregisters the previous one before making another, and
     * onDestroy unregisters it.
     */
    private BroadcastReceiver wxPayReciever;

    /**
     * Replaced on each execute call, so a later call's context receives the result of any payment
     * still pending.
     */
    CallbackContext callbackContext;

    /**
     * Non-null while a pre-order fetch is running; gotoWXpay(long, ...) starts no new fetch until
     * onPostExecute clears it.
     */
    AsyncTask task;

    MyProgress progressDialog;

    /**
     * Builds a task that fetches the signed pay fields for the order off the main thread and
     * starts it at once. A thrown exception is kept in e and handled on the main thread in
     * onPostExecute, which shows its message and fails with -1. A null result also fails with -1.
     * Otherwise the fields go to gotoWXpay, and the payment result arrives later through the
     * broadcast.
     */
    private AsyncTask getWXPreOrderInfoAsyncTask(final long orderId,
            final double money, final int bean) {
        return new AsyncTask<Void, Void, PayParams>() {
            Exception e;

            @Override
            protected PayParams doInBackground(Void... params) {
                PayParams p = null;
                try {
                    p = activity.getAppClient().getWXPreOrderInfo(orderId, money, bean);
                } catch (Exception e) {
                    this.e = e;
                }
                return p;
            }

            @Override
            protected void onPostExecute(PayParams result) {
                super.onPostExecute(result);
                // Relies on onPreExecute having created the dialog before the fetch began.
                progressDialog.dismiss();
                task = null;
                if (this.e != null) {
                    activity.toastShortInfo(this.e.getMessage());
                    callbackContext.error(-1);
                } else if (result != null) {
                    gotoWXpay(result.getAppId(), result.getPartnerId(), result.getPrepayId(), result.getPackageValue(),
                            result.getNonceStr(), result.getTimeStamp(), result.getSign());
                } else {
                    callbackContext.error(-1);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog("请稍后..");
            }
        }.execute();
    }

    private void gotoWXpay(long orderId, double money, int bean) {

        if (task == null) {
            task = getWXPreOrderInfoAsyncTask( orderId,  money,  bean);
        }
    }
    
    private void initWXPay() {
        if (wxPayReciever != null) {
            cordova.getActivity().unregisterReceiver(wxPayReciever);
        }
        wxPayReciever=new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing result_code defaults to 1, so only an explicit 0 counts as success;
                // any other value fails with -1.
                int res = intent.getIntExtra("result_code", 1);
                if (res == 0) {
                    callbackContext.success();
                }else {
                    callbackContext.error(-1);
                }               
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.welvidex.guiyiyun.WX_PAY_RESULT");
        cordova.getActivity().registerReceiver(wxPayReciever, filter);
        // Must run before gotoWXpay, which sends its request through the iwxapi created here.
        registToWX();
    }

    /**
     * Copies the seven fields into a PayReq and hands it to the SDK. It returns before the payment
     * ends, so the callback is resolved only by the receiver.
     */
    final void gotoWXpay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        iwxapi.sendReq(req);
    }

    /**
     * Reads seven strings at indices 0 to 6. An empty one or an exception while reading fails with
     * -3, and a host activity that is not a CordovaActivity fails with -1.
     */
    private void pay(CordovaArgs args) {

        if (cordova.getActivity() instanceof CordovaActivity) {
            try {
                String appId = args.getString(0);
                String partnerId = args.getString(1);
                String prepayId = args.getString(2);
                String packageValue = args.getString(3);
                String nonceStr = args.getString(4);
                String timeStamp = args.getString(5);
                String sign = args.getString(6);
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId) ||
                        TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(packageValue) ||
                        TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timeStamp) ||
                        TextUtils.isEmpty(sign)) {
                    callbackContext.error(-3);
                }else{
                    ((CordovaInterface)(cordova.getActivity())).setActivityResultCallback(WXPlugin.this);
                    initWXPay();
                    gotoWXpay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                }
            } catch (Exception e) {
                callbackContext.error(-3);
            }

        }else{
            callbackContext.error(-1);
        }
    }
    
    private void pay2(CordovaArgs args) {

        if (cordova.getActivity() instanceof CordovaActivity) {
            try {
                long orderId = args.getLong(0);
                double money = args.getDouble(1);
                int bean = args.getInt(2);
                // An order id of 0, or an amount of zero or less such as 0.0, is rejected with -3
                // before any network call.
                if (orderId == 0 || money<=0){
                    callbackContext.error(-3);
                }else {
                    initWXPay();
                    gotoWXpay(orderId, money, bean);
                }
            } catch (Exception e) {
                callbackContext.error(-3);
            }

        }else {
            callbackContext.error(-1);
        }
    }

    private void registToWX(){
        iwxapi = WXAPIFactory.createWXAPI(cordova.getActivity(),null);
        iwxapi.registerApp(APP_ID);
    }

    final void showProgressDialog(String msg) {

        // The cancel listener does nothing, so cancelling the dialog does not stop the running
        // task.
        progressDialog = new MyProgress(activity, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        progressDialog.showDialog(msg);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        activity=(CordovaActivity)cordova.getActivity();
        this.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals("pay")) {
            pay(args);
            result = true;
        }else if(action.equals("pay2")){
            pay2(args);
            result = true;
        }
        // Returning false for any other action lets Cordova report the action as unknown to the
        // script.
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(wxPayReciever!=null){
            cordova.getActivity().unregisterReceiver(wxPayReciever);
            wxPayReciever=null;
        }            
    }
}
