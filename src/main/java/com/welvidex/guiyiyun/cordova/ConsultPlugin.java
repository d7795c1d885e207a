/*
 * Cordova plugin that lets page JavaScript open consultation screens. start checks the origin,
 * consult type and id before handing them to the host activity, doctorList opens the doctor list,
 * and startTextCons opens a text chat by id or else looks the doctor up by account on a background
 * task. Every reply goes through the CallbackContext saved by the latest execute call, which
 * onActivityResult also answers. Only one doctor lookup runs at a time, and onDestroy cancels it.
 */
package com.welvidex.guiyiyun.cordova;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CordovaActivity;
import com.welvidex.guiyiyun.ui.consult.ConsultDoctorActivity;
import com.welvidex.guiyiyun.ui.textchat.ConsultByTextActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

public class ConsultPlugin extends CordovaPlugin {

    /**
     * Callback of the most recent execute call; later async and activity-result replies go to
     * whichever context is stored when they fire.
     */
    CallbackContext callbackContext;
    /**
     * Non-null while a doctor lookup runs; cleared in onPostExecute and onDestroy.
     */
    AsyncTask getDoctorTask;

    /**
     * A request that arrives while a lookup is still running starts no second lookup; the running
     * one answers whatever callback is stored when it finishes.
     */
    private void consultByAccount(String account) {
        if (getDoctorTask == null) {
            getDoctorTask = getDoctorCardAsyncTask(account);
        }
    }

    /**
     * Reads the origin type and id from args 0 and 1 and passes them as extras; missing or
     * mistyped args give CODE_PARAMS_ERROR.
     */
    private void doctorList(CordovaArgs args){
        try {
            int originType = args.getInt(0);
            long originId = args.getLong(1);
            Intent intent = new Intent(cordova.getActivity(), ConsultDoctorActivity.class).putExtra("origin_type", originType).
                    putExtra("origin_id", originId);
            cordova.getActivity().startActivity(intent);
            callbackContext.success();
        }catch (Exception ex) {
            callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
        }

    }

    /**
     * Fetches doctor details on a background thread and keeps any exception for onPostExecute on
     * the main thread. There, an exception shows its message and returns CODE_FAIL, a detail with
     * no account, phone or IM account returns CODE_SYSTEM_ERROR, and otherwise a text consult
     * starts and success is sent. A null detail without an exception sends nothing.
     */
    private AsyncTask getDoctorCardAsyncTask(final String account) {
        return new AsyncTask<Void, Void, DoctorDetail>() {

            Exception exception;
            @Override
            protected DoctorDetail doInBackground(Void... params) {
                DoctorDetail result = null;

                try {
                    result = ((BaseActivity)cordova.getActivity()).getAppClient().getDoctorDetail(account);
                } catch (Exception ex) {
                    exception = ex;
                }

                return result;
            }

            @Override
            protected void onPostExecute(DoctorDetail doctorInfo) {
                super.onPostExecute(doctorInfo);

                getDoctorTask = null;

                if (exception != null) {
                    ((BaseActivity)cordova.getActivity()).toastShortInfo(exception.getMessage());
                    callbackContext.error(CordovaErrorCode.CODE_FAIL);
                } else if (doctorInfo != null) {
                    if (TextUtils.isEmpty(doctorInfo.getAccount()) && TextUtils.isEmpty(doctorInfo.getPhone()) && TextUtils.isEmpty(doctorInfo.getImAccount())) {
                        callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
                    } else {
                        ((CordovaActivity)cordova.getActivity()).startConsultByText(doctorInfo.getAccount(), doctorInfo.getName(), doctorInfo.getPhone(), doctorInfo.getImAccount(), doctorInfo.getId());
                        callbackContext.success();
                    }
                }
            }
        }.execute();
    }

    /**
     * Args are origin type (0 to 2), account, id and consult type (0 to 7), and types 3 and 4 need
     * a non-zero id. Any violation or unreadable arg gives CODE_PARAMS_ERROR.
     */
    private void start(CordovaArgs args) {
        int originType;
        String account;
        long oid;
        int consultType;
        try {
            originType = args.getInt(0);
            account = args.getString(1);
            oid = args.getLong(2);
            consultType = args.getInt(3);
            if (originType < 0 || originType > 2) {
                throw new Exception();
            }
            if (consultType < 0 || consultType > 7) {
                throw new Exception();
            }
            if (consultType == 3 || consultType == 4) {
                if (oid == 0) {
                    throw new Exception();
                }
            }
        }catch (Exception ex) {
            callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
            return;
        }
        if (cordova.getActivity() instanceof  BaseActivity) {
            // Origin types are remapped before startConsult: 0 and 1 become 4 and 2 becomes 3, so
            // origin 1 reaches the activity as 4.
            if (originType == 0 || originType == 1) {
                originType = 4;
            } else if (originType == 2) {
                originType = 3;
            }
            ((BaseActivity)cordova.getActivity()).startConsult(originType, account, false, consultType, oid, null);
            callbackContext.success();
        } else {
            callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
        }
    }

    /**
     * Same checks as start, but accepts origin types 0 to 4 and passes them on unchanged.
     */
    private void start2(CordovaArgs args) {
        int originType;
        String account;
        long oid;
        int consultType;
        try {
            originType = args.getInt(0);
            account = args.getString(1);
            oid = args.getLong(2);
            consultType = args.getInt(3);
            if (originType < 0 || originType > 4) {
                throw new Exception();
            }
            if (consultType < 0 || consultType > 7) {
                throw new Exception();
            }
            if (consultType == 3 || consultType == 4) {
                if (oid == 0) {
                    throw new Exception();
                }
            }
        }catch (Exception ex) {
            callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
            return;
        }
        if (cordova.getActivity() instanceof  BaseActivity) {
            ((BaseActivity)cordova.getActivity()).startConsult(originType, account, false, consultType, oid, null);
            callbackContext.success();
        } else {
            callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
        }
    }

    private void startTextCons(CordovaArgs args) {
        try {
            // A positive id opens the chat directly and reports success.
            long conslutationId = args.getLong(1);
            if (conslutationId > 0) {
                Intent intent = new Intent(cordova.getActivity(), ConsultByTextActivity.class).putExtra("BUSSINESS_ID", conslutationId);
                cordova.getActivity().startActivity(intent);
                callbackContext.success();
                return;
            }
            // With an id of 0 or less, arg 0 must hold a non-empty account, which starts a doctor
            // lookup.
            String account = args.getString(0);
            if (TextUtils.isEmpty(account)) {
                callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
            } else {
                consultByAccount(account);
            }

        }catch (Exception ex) {
            callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
        }
    }
    /**
     * Executes the request.
     *
     * This method is called from the WebView thread.
     * To do a non-trivial amount of work, use:
     *     cordova.getThreadPool().execute(runnable);
     *
     * To run on the UI thread, use:
     *     cordova.getActivity().runOnUiThread(runnable);

     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        boolean result = false;
        // Registers as the activity-result callback so onActivityResult below fires; an unknown
        // action under a CordovaActivity returns false.
        if (cordova.getActivity() instanceof CordovaActivity) {
            ((CordovaActivity)cordova.getActivity()).setActivityResultCallback(this);
            if (action.equals("start")) {
                result = true;
                start(args);
            } else if(action.equals("doctorList")){

                result = true;
                doctorList(args);
            } else if (action.equals("startTextCons")) {
                result = true;
                startTextCons(args);
            }
        }else{
            // Under any other host, every action is reported as handled even though no reply is
            // sent.
            result = true;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Sends success on the stored callback whatever the request or result code was.
        callbackContext.success();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getDoctorTask != null) {
            // Cancelling with interrupt keeps onPostExecute from running against a destroyed
            // activity.
            getDoctorTask.cancel(true);
            getDoctorTask = null;
        }
    }
}
