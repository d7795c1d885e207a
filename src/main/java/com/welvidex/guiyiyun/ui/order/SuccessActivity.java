/*
 * Shows an order confirmation screen built from values in the launching intent, and returns
 * RESULT_OK to the caller when the user taps the finish button.
 */
package com.welvidex.guiyiyun.ui.order;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

public class SuccessActivity extends BaseActivity {
    private Button btnFinish;
    private TextView txtOrderNum;
    private TextView txtOrderPay;
    private TextView txtPayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isInitialized() is false, the method returns before any layout is set, so the view
        // fields stay null and no listener is attached.
        if (!isInitialized())
            return;

        ActionBar bar = getActionBar();
        assert bar != null;
        bar.setDisplayShowHomeEnabled(false);
        bar.setHomeButtonEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle("提交成功");
        setContentView(R.layout.order_success_activity);
        this.btnFinish = (Button)findViewById(R.id.btnFinish);
        this.txtOrderNum = (TextView)findViewById(R.id.txtOrderNum);
        this.txtOrderPay = (TextView)findViewById(R.id.txtOrderPay);
        this.txtPayType = (TextView)findViewById(R.id.txtPayType);
        // The order number is zero-padded to eight digits, so 1234 shows as 00001234; a missing
        // extra falls back to 0 and shows 00000000.
        this.txtOrderNum.setText("订单编号：" + String.format("%08d", getIntent().getLongExtra("orderNum", 0)));
        // Exactly two decimals are shown, so 12.5 becomes 12.50; a missing extra shows 0.00.
        this.txtOrderPay.setText("应付金额：" + String.format("%.2f", getIntent().getDoubleExtra("orderPay", 0)) + "元");
        // If no payType extra was supplied, string concatenation appends the text null.
        this.txtPayType.setText("支付方式：" + getIntent().getStringExtra("payType"));

        this.btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The empty intent carries no data, so callers only learn that the screen closed
                // with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
