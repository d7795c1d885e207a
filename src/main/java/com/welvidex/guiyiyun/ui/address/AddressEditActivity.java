/*
 * Lets the user add a receipt address or edit one passed in the intent, either as a typed address
 * or as a pickup point chosen from a nearby list. onCreate wires the views and configures the
 * location client, and checkType fills the form; onResume starts location, and the first accepted
 * fix stores the address text, starts a nearby search and stops the client. The checkbox switches
 * modes through isFaceToRecieve, which commit, setData and onFocusChange all read. commit
 * validates, builds a ReceiptAddress and runs an add or update task whose result goes back to the
 * caller with RESULT_OK.
 */
package com.welvidex.guiyiyun.ui.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.appclient.app.Sposter;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressEditActivity extends BaseActivity implements BDLocationListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "AddressEditActivity";
    public static final String KEY_BUTTON_STRING = "button_name";

    private View mWriteLocalLayout;
    private View mChooseLocalLayout;
    private ImageView mBtnSetLocalAddr,mBtnChoose;
    private Button mBtnCommit;

    private TextView mUserName;
    private TextView mTelephone;
    private TextView mAddress;
    private TextView mSudiyi;
    private CheckBox checkBox;
    private ProgressDialog mProgressDialog;


    /**
     * Set only after a successful nearby search; until then the choose button shows a toast
     * instead of the dialog.
     */
    private boolean isGetSposters = false;
    private List<Sposter> mBSposters;
    private ProgressDialog progressDialog;

    private boolean isAdd = true;
    /**
     * 选择当面收货开地址
     */
    private boolean isFaceToRecieve = true;

    /**
     * Address being edited, or null when adding; commit reads its id and, without a new pick, its
     * pickup id.
     */
    private ReceiptAddress mAddr;

    /**
     * Last accepted coordinates; both start at 0.0, so a first fix away from 0,0 passes the
     * movement test in onReceiveLocation.
     */
    private double mLongitude;
    private double mLatitude;
    private LocationClient mLocationClient;
    private String mLocalAddress;
    /**
     * Index into mBSposters picked in the dialog; -1 means nothing picked yet.
     */
    private int mChoosedPosition = -1;

    private AsyncTask mGetSposterAsyncTask;
    private AsyncTask mAddAddressAsyncTask;
    private AsyncTask mUpdateAddressAsyncTask;
    private AsyncTask mDelAddressAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isInitialized() returns false, no views are set up and no listeners registered.
        if (isInitialized()) {
            getActivityActionBar("我的地址");
            setContentView(R.layout.address_edit_activity);
            // Only configured here; onResume registers the listener and starts it.
            initLocationClient();
            mBtnSetLocalAddr = (ImageView) findViewById(R.id.btn_get_my_local);
            mBtnChoose = (ImageView) findViewById(R.id.more);
            mWriteLocalLayout = findViewById(R.id.write_addr_layout);
            mChooseLocalLayout = findViewById(R.id.choose_addr_layout);
            mSudiyi = (TextView) findViewById(R.id.txt_sudiyi);
            mBtnCommit = (Button) findViewById(R.id.btn_commit);
            checkBox = (CheckBox) findViewById(R.id.check_box);
            mUserName = (TextView) findViewById(R.id.txt_receiveName);
            mTelephone = (TextView) findViewById(R.id.txt_phoneNum);
            mAddress = (TextView) findViewById(R.id.txt_recieve_addr);
            mUserName.setOnFocusChangeListener(this);
            mTelephone.setOnFocusChangeListener(this);
            mAddress.setOnFocusChangeListener(this);
            // Registered before checkType so that checking the box there runs onCheckedChanged and
            // switches the layouts.
            checkBox.setOnCheckedChangeListener(this);
            mAddress.setOnEditorActionListener(this);
            mBtnSetLocalAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mLocalAddress == null) {
                        toastLongInfo("正在定位...");
                    }else{
                        mAddress.setText(mLocalAddress);
                    }
                }
            });
            mBtnChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGetSposters){
                        showChooseDialog(mBSposters);
                    }else {
                        toastLongInfo("未获取到周边数据");
                    }

                }
            });
            Intent intent = getIntent();
            checkType(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkType(Intent intent){

        String buttonName = intent.getStringExtra(KEY_BUTTON_STRING);
        mAddr = (ReceiptAddress) intent.getSerializableExtra("address");

        if(buttonName != null){
            mBtnCommit.setText(buttonName);
        }

        if (mAddr == null) {
            isAdd = true;
            checkBox.setChecked(false);
        }else {
            isAdd = false;
            // A pickup id of 0 marks a typed address; any other id means a pickup point, so the
            // box is checked.
            if (mAddr.getSposterId() == 0L){
                checkBox.setChecked(false);
                isFaceToRecieve = true;
            }else {
                // Checking a previously unchecked box fires onCheckedChanged, which also shows the
                // pickup layout; setChecked(false) on an unchecked box fires nothing, so the
                // layout stays as inflated.
                checkBox.setChecked(true);
                isFaceToRecieve = false;
            }
            // Must follow the flag assignment, since the flag decides which view receives the
            // address text.
            setData(mAddr);
        }
    }
    /**
     * Each getter trims its field, writes the trimmed text back so the form shows it, and returns
     * it; "  Li " becomes "Li".
     */
    private String getRecieverName(){
        String name = mUserName.getText().toString().trim();
        mUserName.setText(name);
        return name;
    }
    private String  getContactPhone(){
        String phone = mTelephone.getText().toString().trim();
        mTelephone.setText(phone);
        return phone;
    }
    private String getAddress(){
        String addr = mAddress.getText().toString().trim();
        mAddress.setText(addr);
        return addr;
    }
    private void setData(ReceiptAddress address){
        mUserName.setText(address.getContactName());
        mTelephone.setText(address.getContactPhone());
        if (isFaceToRecieve){
            mAddress.setText(address.getContactAddress());
        }else {
            mSudiyi.setText(address.getContactAddress());
        }
    }
    private void initLocationClient(){
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //打开gps
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//设置坐标类型
        option.setPriority(2);
        // The client would report every 3000 ms, but onReceiveLocation stops it after the first
        // accepted fix.
        option.setScanSpan(3000); // 设置发起定位请求的间隔时间为3000ms
        option.setPoiNumber(10);
        option.setProdName("Gophar");
        option.disableCache(false);
        mLocationClient.setLocOption(option);
    }

    private void clearLocation(){
        if (mLocationClient != null){
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            // Once null, onResume cannot restart the client, so location runs at most once per
            // activity instance, and a pause before any fix ends it without a result.
            mLocationClient = null;
            Log.e("clearLocation","关闭");
        }
    }
    /**
     * Needs exactly 11 digits, a 1 then one of 3 to 9: 13812345678 passes, 12812345678 fails on
     * the second digit, and a 10-digit number fails on length.
     */
    private boolean isMobileNO(String mobiles){
        Pattern p = Pattern.compile("[1][3456789]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    private boolean isName(String name){
        // Allows 2 to 20 characters from ASCII letters, digits, space and the common CJK range;
        // "Li" passes, a single letter or a hyphen fails.
        Pattern p = Pattern.compile("[a-zA-Z0-9 \\u4e00-\\u9fa5]{2,20}");
        Matcher m = p.matcher(name);
        return m.matches();
    }
    private boolean isAddress(String addr){
        // Accepts 1 to 80 characters; an 81-character address fails.
        return !addr.equals("") && !(addr.length()==0) && addr.length()<= 80;
    }


    /**
     * Reached from the button and from the keyboard done action; checks run in field order, and
     * the first failure sets an error on that field and returns without sending anything.
     */
    public void commit(View v){

        String userName = getRecieverName();
        String phone = getContactPhone();
        String receiveAddr = getAddress();
        if(userName.equals("")){
            mUserName.setError("请输入收货人姓名");
            return;
        }
        if (!isName(userName)){
            mUserName.setError("姓名可由2~20个中文、字母、数字、空格组成");
            return;
        }
        if (phone.equals("")){
            mTelephone.setError("请输入收货人手机号码");
            return;
        }
        if(!isMobileNO(phone)){
            mTelephone.setError("请输入11位正确的手机号码");
            return;
        }

        if (isFaceToRecieve){
            if (receiveAddr.equals("")){
                mAddress.setError("请输入收货地址");
                return;
            }
            if(!isAddress(receiveAddr)){
                mAddress.setError("收货地址长度不能大于80个字符");
                return;
            }
        }else {
            // In pickup mode only the pickup text is checked; it comes from the dialog or from
            // setData.
            if (mSudiyi.getText().toString().equals("")){
                toastShortInfo("请选择一个速递易");
                return;
            }
        }
        ReceiptAddress address = new ReceiptAddress();
        address.setContactName(getRecieverName());
        address.setContactPhone(getContactPhone());
        if(isFaceToRecieve){
            address.setContactAddress(getAddress());
        }else {
            // A fresh dialog pick wins; otherwise, when editing an address that already had a
            // pickup id, that id and its address are reused.
            if (mChoosedPosition >= 0){
                address.setContactAddress(mBSposters.get(mChoosedPosition).getAddress());
                address.setSposterId(mBSposters.get(mChoosedPosition).getId());
            }else if (!mSudiyi.getText().toString().equals("") && mAddr.getSposterId()>0L){
                address.setSposterId(mAddr.getSposterId());
                address.setContactAddress(mAddr.getContactAddress());
            }
        }
        if(isAdd){
            // Ignores repeat taps while an add or update is running.
            if(mAddAddressAsyncTask == null){
                dealLoginProgressDialog();
                mAddAddressAsyncTask = addReceiptAddress(address);
            }
        }else if(!isAdd){
            if(mUpdateAddressAsyncTask == null){
                address.setId(mAddr.getId());
                dealLoginProgressDialog();
                mUpdateAddressAsyncTask = updateAddressAsyncTask(address);
            }
        }
    }

    private void dealLoginProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在处理...");
        progressDialog.setMessage("处理中，请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog, which cancels a running add or update and clears its field so
        // commit can start again; touches outside do not cancel.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mAddAddressAsyncTask != null) {
                    mAddAddressAsyncTask.cancel(true);
                    mAddAddressAsyncTask = null;
                }
                if (mUpdateAddressAsyncTask != null){
                    mUpdateAddressAsyncTask.cancel(true);
                    mUpdateAddressAsyncTask = null;
                }
            }
        });

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
    private AsyncTask addReceiptAddress(final ReceiptAddress address){
        return new AsyncTask<Void, Void, Integer>() {
            Exception e = null;
            @Override
            protected Integer doInBackground(Void... params) {
                try{
                    // The result is the new id; on exception null is returned and the exception is
                    // kept for onPostExecute.
                    return getAppClient().addReceiptAddress(address);
                }catch(Exception e){
                    this.e = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer id) {
                // A cancelled AsyncTask does not reach onPostExecute, so this runs only for a
                // finished task; clearing the field lets commit run again.
                mAddAddressAsyncTask = null;
                progressDialog.dismiss();

                if (e != null) {
                    Toast.makeText(AddressEditActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddressEditActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    // The new id is set on the same object that goes back to the caller under the
                    // address extra.
                    address.setId(id);
                    intent.putExtra("address", address);
                    AddressEditActivity.this.setResult(RESULT_OK, intent);
                    AddressEditActivity.this.finish();
                }
            }
        }.execute();
    }


    private AsyncTask updateAddressAsyncTask(final ReceiptAddress addr){
        return new AsyncTask<Void, Void, Void>() {
            Exception e = null;

            @Override
            protected Void doInBackground(Void... param) {
                try {
                    getAppClient().updateReceiptAddress(addr);
                } catch (Exception e) {
                    this.e = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mUpdateAddressAsyncTask = null;
                progressDialog.dismiss();
                if (e != null) {
                    toastLongInfo(e.getMessage());
                } else {
                    toastLongInfo("修改成功");
                    Intent intent = new Intent();
                    intent.putExtra("address", addr);
                    // The result carries the edited address plus a type extra of 1003, unlike the
                    // add path, which sends only the address.
                    intent.putExtra("type", 1003);
                    AddressEditActivity.this.setResult(RESULT_OK, intent);
                    AddressEditActivity.this.finish();
                }
            }
        }.execute();
    }

    private AsyncTask getSpostersAsyncTask(final double longitude ,final double latitude){
        return new AsyncTask<Void, Void, List<Sposter>>(){
            Exception e = null;

            @Override
            protected List<Sposter> doInBackground(Void... param) {
                try {
                    return getAppClient().searchNearbySposter(longitude,latitude);
                } catch (Exception e) {
                    this.e = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<Sposter> sposters) {
                mGetSposterAsyncTask = null;
                if (e != null) {
                    toastLongInfo(e.getMessage());
                } else {
                    // An empty list gives a toast but is still stored and flagged, so the choose
                    // button then opens a dialog with no items.
                    if (sposters.size() == 0){
                        toastLongInfo("您所在位置附近没有相应的速递易");
                    }
                    mBSposters = sposters;
                    isGetSposters = true;
                }
            }
        }.execute();
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        changeAddressView(isChecked);
    }
    private void changeAddressView(boolean isChecked){
        // Unchecked means typed address: the write layout shows and the pickup layout hides;
        // checked does the reverse.
        if (!isChecked) {
            isFaceToRecieve = true;
            mWriteLocalLayout.setVisibility(View.VISIBLE);
            mChooseLocalLayout.setVisibility(View.GONE);
        }else {
            isFaceToRecieve = false;
            mWriteLocalLayout.setVisibility(View.GONE);
            mChooseLocalLayout.setVisibility(View.VISIBLE);
        }
    }
    private void showChooseDialog(List<Sposter> sposters){
        // This local list shadows the field of the same name and keeps the order of sposters, so a
        // chosen index maps back into mBSposters.
        final List<String> mAddress = new ArrayList<String>();
        for (int i = 0 ;i < sposters.size();i++){
            mAddress.add(sposters.get(i).getAddress());
        }
        final String [] array = mAddress.toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle("选择地址")
                .setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        mChoosedPosition = item;
                        mSudiyi.setText(array[item]);
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Log.e("onReceiveLocation", "获取");
        if (bdLocation != null) {
            // Double.MIN_VALUE in either coordinate counts as no fix and is ignored.
            if (bdLocation.getLatitude() != Double.MIN_VALUE && bdLocation.getLongitude() != Double.MIN_VALUE){
                // Latitude and longitude must each move more than 0.0001 from the stored values;
                // from the 0.0 start a fix at 30.5, 104.0 passes, while a repeat of the stored
                // point fails.
                if((Math.abs(bdLocation.getLatitude() - mLatitude) > 0.0001) && (Math.abs(bdLocation.getLongitude() - mLongitude) > 0.0001)){
                    mLongitude = bdLocation.getLongitude();
                    mLatitude = bdLocation.getLatitude();
                    mLocalAddress = bdLocation.getAddrStr();
                    // The search captures the accepted coordinates before clearLocation stops the
                    // client.
                    mGetSposterAsyncTask = getSpostersAsyncTask(mLongitude,mLatitude);
                    clearLocation();
                }
            }
        }
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {
    }

    @Override
    public void onPause() {
        super.onPause();
        clearLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null after clearLocation, so after the first fix or any pause this does nothing.
        if(mLocationClient !=null ){
            mLocationClient.registerLocationListener(this);
            mLocationClient.start();
            mLocationClient.requestLocation();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the address field has this listener, so its done action submits like the commit
        // button.
        if(EditorInfo.IME_ACTION_DONE == actionId){
            commit(mBtnCommit);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Running tasks are cancelled so their onPostExecute does not run after the screen is
        // gone.
        clearLocation();
        if (mAddAddressAsyncTask != null) {
            mAddAddressAsyncTask.cancel(true);
            mAddAddressAsyncTask = null;
        }
        if (mUpdateAddressAsyncTask != null){
            mUpdateAddressAsyncTask.cancel(true);
            mUpdateAddressAsyncTask = null;
        }
        if (mGetSposterAsyncTask != null){
            mGetSposterAsyncTask.cancel(true);
        }
        if(mDelAddressAsyncTask != null){
            mDelAddressAsyncTask.cancel(true);
            mDelAddressAsyncTask = null;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on gaining and on losing focus, trims all three fields each time, and skips empty
        // fields, which commit reports instead.
        String userName = getRecieverName();
        String phone = getContactPhone();
        String address = getAddress();
        switch (v.getId()){
            case R.id.txt_receiveName:
                if (!userName.equals("") && !isName(userName)){
                    mUserName.setError("姓名可由2~20个中文、字母、数字、空格组成");
                }
                break;
            case R.id.txt_phoneNum:
                if (!phone.equals("") && !isMobileNO(phone)){
                    mTelephone.setError("请输入11位正确的手机号码");
                }
                break;
            case R.id.txt_recieve_addr:
                // The typed address is checked only in typed-address mode, where its layout is
                // visible.
                if (isFaceToRecieve){
                    if (!address.equals("") && !isAddress(address)){
                        mAddress.setError("收货地址长度不能大于80个字符");
                    }
                }
                break;
        }
    }
}
