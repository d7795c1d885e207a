/*
 * Edits the server address and port for the application. The fields start from getNetConfig, and
 * two buttons fill in preset address and port pairs. The options menu item validates the input
 * through checkData and then saves it. Saving stores the config, logs out, restarts the
 * application and closes this screen.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

public class NetConfigActivity extends BaseActivity implements View.OnClickListener
{
    private EditText editServicePort;
    private EditText editServiceUrl;
    private Button addr1;
    private Button addr2;
    /**
     * serviceAddr and servicePort hold the trimmed text read by checkData, and save stores them.
     * save therefore relies on checkData having run just before it.
     */
    private String serviceAddr;
    private String servicePort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (!isInitialized()) {
            return;
        }
        getActivityActionBar("配置信息");
        setContentView(R.layout.mycenter_netconfig_activity);
        addr1 = (Button) findViewById(R.id.addr1);
        addr2 = (Button) findViewById(R.id.addr2);
        editServiceUrl = (EditText) findViewById(R.id.editServiceAddr);
        editServicePort = (EditText) findViewById(R.id.editServicePort);
        addr1.setOnClickListener(this);
        addr2.setOnClickListener(this);

        editServiceUrl.setText(getNetConfig().getServiceAddr());
        editServicePort.setText(getNetConfig().getServicePort().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the home item and the save item. The save item is consumed even when
        // validation fails.
        boolean rc = true;

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.menu_option) {
            // On failure, checkData has already marked the bad field, and nothing is saved.
            if (checkData()) {
                save();
                toastShortInfo("修改成功!");
            }
        }
        else {
            rc = super.onOptionsItemSelected(item);
        }

        return rc;
    }

    private String getEditText(int id)
    {
        EditText editText = (EditText) findViewById(id);
        return editText.getText().toString().trim();
    }

    private void save() {
        getNetConfig().setServiceAddr(serviceAddr.trim());
        // checkData has already confirmed that the port is a number in the valid port range.
        getNetConfig().setServicePort(parseInt(servicePort));
        getNetConfig().save();
        // The config is saved before the logout and restart, so the restarted application reads
        // the new values.
        getGopharApplication().onLoginOut();
        getGopharApplication().restart();
        finish();
    }

    /**
     * Returns 0 for any text that is not an int. For example, "80a" or "99999999999" (too large
     * for an int) both give 0, which checkData then rejects as 0 or less.
     */
    int parseInt(String s) {
        int rc = 0;
        try {
            rc = Integer.parseInt(s);
        }
        catch (Exception e) {

        }

        return rc;
    }

    private boolean checkData() {

        boolean rc = false;

        serviceAddr = getEditText(R.id.editServiceAddr);
        servicePort = getEditText(R.id.editServicePort);

        if (TextUtils.isEmpty(serviceAddr)) {
            setEditError(R.id.editServiceAddr, "请输入正确的数据服务地址！");
        }
        else if (TextUtils.isEmpty(servicePort)) {
            setEditError(R.id.editServicePort, "请输入正确的数据服务端口！");
        }
        else if (parseInt(servicePort) <= 0 || parseInt(servicePort) > 65535) {
            setEditError(R.id.editServicePort, "请输入正确的数据服务端口！");
        }
        else {
            rc = true;
        }

        return rc;
    }

    private void setEditError(int id, String error) {
        EditText editText = (EditText) findViewById(id);
        // Shows the error text in white through Html.fromHtml, then moves focus to the field.
        CharSequence text = Html.fromHtml("<font color='white'>" + error + "</font>");
        editText.setError(text);
        editText.requestFocus();
    }

    @Override
    public void onClick(View v) {

        // The preset buttons only fill in the fields. Nothing is stored until the menu item is
        // used.
        if (v.getId() == R.id.addr1) {
            editServiceUrl.setText("172.20.2.221");
            editServicePort.setText(String.valueOf(NetConfig.DEBUG_SERVICE_PORT));
        }
        else if (v.getId() == R.id.addr2) {
            editServiceUrl.setText("service.example");
            editServicePort.setText(String.valueOf(NetConfig.DEFAULT_SERVICE_PORT));
        }

    }
}
