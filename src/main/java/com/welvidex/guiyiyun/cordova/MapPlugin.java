/*
 * Handles the "showStore" action from the web page. The first argument is a store id. The store's
 * details are fetched on a background AsyncTask while a progress dialog is shown, and then
 * DrugStoreActivity opens with them and JavaScript gets success or an error code. The
 * callbackContext field is replaced on every execute call, so the dialog listener and the task
 * each keep their own copy. orderStoreInfoTask allows only one lookup at a time.
 */
package com.welvidex.guiyiyun.cordova;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.drugstore.DrugStoreActivity;
import com.welvidex.widget.ProgressDialog.MyProgress;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

public class MapPlugin extends CordovaPlugin {
    CallbackContext callbackContext;
    MyProgress dialog;
    BaseActivity baseActivity;

    /**
     * Non-null while a lookup is in flight. It is cleared by onPostExecute or by the dialog's
     * cancel listener, so a second showStore during a lookup gets error -1.
     */
    AsyncTask orderStoreInfoTask = null;

    private void showStore(CordovaArgs args) {
        if (cordova.getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) cordova.getActivity();

            try {
                // A missing or non-numeric first argument throws here and is reported as -1. A
                // host that is not a BaseActivity gets -4 instead.
                long storeId = args.getLong(0);
                showGetStoreInfoProgressDialog(storeId);
            } catch (Exception e) {
                callbackContext.error(-1);
            }
        } else {
            callbackContext.error(-4);
        }

    }

    private void showGetStoreInfoProgressDialog(long storeId) {
        if (orderStoreInfoTask == null) {
            // The listener captures the callback of the request that opened this dialog, because
            // the field may already belong to a later call.
            final CallbackContext requestCallback = callbackContext;
            dialog = new MyProgress(baseActivity, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (orderStoreInfoTask != null) {
                        // A cancelled AsyncTask does not run onPostExecute, so only this listener
                        // reports the cancellation.
                        orderStoreInfoTask.cancel(true);
                        orderStoreInfoTask = null;
                        requestCallback.error(-1);
                    }
                }
            });
            dialog.showDialog("请稍候");
            orderStoreInfoTask = getOrderStoreInfoAsyncTask(storeId);
        } else {
            callbackContext.error(-1);
        }
    }

    private AsyncTask getOrderStoreInfoAsyncTask(final long storeId) {
        final CallbackContext taskCallback = callbackContext;
        return new AsyncTask<Void, Void, StoreInfo>() {
            Exception e;

            @Override
            protected StoreInfo doInBackground(Void... params) {
                StoreInfo storeInfo = null;

                try {
                    storeInfo = baseActivity.getAppClient().getOrderStoreInfo(storeId);
                } catch (Exception e) {
                    // The failure is stored on the task and leaves storeInfo null. onPostExecute
                    // checks it on the main thread.
                    this.e = e;
                }

                return storeInfo;
            }

            @Override
            protected void onPostExecute(StoreInfo storeInfo) {
                // Clearing the guard lets the next showStore start a new lookup once this one has
                // finished.
                orderStoreInfoTask = null;
                dialog.dismiss();

                if (e == null) {
                    gotoMapActivity(storeInfo);
                    taskCallback.success();
                } else {
                    // On failure the user sees a short toast with the exception message, and the
                    // page gets -1.
                    baseActivity.toastShortInfo("获取药店信息失败," + e.getMessage());
                    taskCallback.error(-1);
                }
            }
        }.execute();
    }

    final void gotoMapActivity(StoreInfo storeInfo) {
        Intent intent = new Intent(cordova.getActivity(), DrugStoreActivity.class);
        intent.putExtra("store_info", storeInfo);
        cordova.getActivity().startActivity(intent);
    }

    @Override
    public boolean execute(String ac, CordovaArgs args, CallbackContext callbackContext) {
        boolean result = false;

        this.callbackContext = callbackContext;

        if (ac.equals("showStore")) {
            result = true;
            showStore(args);
        }

        return result;
    }
}
