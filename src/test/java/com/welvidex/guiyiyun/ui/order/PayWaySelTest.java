/*
 * Opens the pay-way chooser with a given order number and amount, then checks how both are shown,
 * which sign image marks the chosen way, and what committing does for WeChat and for Alipay. Sign
 * images are told apart by the resource id they were created from, read through the Robolectric
 * drawable shadow.
 */
package com.welvidex.guiyiyun.ui.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.start;
import static com.welvidex.guiyiyun.ui.mycenter.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Choosing how to pay an order: Alipay opens the pay page with the order number given as text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayWaySelTest extends AppTest {

    private static int drawableOf(ImageView sign) {
        // Returns the resource id the shown drawable was created from, so the checked and normal
        // signs can be compared without comparing pixels.
        Drawable d = sign.getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void choosesAWayToPayAnOrder() throws Exception {
        loginSeedUser();
        Intent intent = new Intent(app(), PayWaySelActivity.class).putExtra("orderNum", 1234L)
                .putExtra("orderPay", 25.5).putExtra("zfb_pay_id", "1234");
        PayWaySelActivity screen = start(PayWaySelActivity.class, intent);
        // The order number is padded to eight digits: 1234 shows as 00001234.
        assertEquals("订单编号：00001234", shown((TextView) screen.findViewById(R.id.txt_order_id)).getText().toString());
        // The amount 25.5 is shown as given, not padded to two decimals.
        assertEquals("订单金额：25.5 元", shown((TextView) screen.findViewById(R.id.txt_amount)).getText().toString());
        ImageView zfb = shown((ImageView) screen.findViewById(R.id.zfb_sign));
        ImageView wx = shown((ImageView) screen.findViewById(R.id.wx_sign));
        assertEquals(R.drawable.icon_pay_checked, drawableOf(zfb)); // Alipay is chosen at first

        // WeChat: not installed here
        shown(screen.findViewById(R.id.wx_layout)).performClick();
        // Clicking the WeChat row moves the checked sign from Alipay to WeChat.
        assertEquals(R.drawable.icon_pay_checked, drawableOf(wx));
        assertEquals(R.drawable.icon_pay_normal, drawableOf(zfb));
        show("order_pay_way", screen);
        shown(screen.findViewById(R.id.btn_commit)).performClick();
        // With no WeChat client in the test environment, committing only shows this toast and
        // leaves the screen open.
        assertEquals("您没有安装微信客户端，请下载后再试", toast());
        assertFalse(screen.isFinishing());

        // Alipay: the pay page of the order
        screen.findViewById(R.id.zfb_layout).performClick();
        screen.findViewById(R.id.btn_commit).performClick();
        // Alipay opens the pay screen for a result. Its WebView must load the client's Alipay URL
        // built from the same number and amount.
        Intent pay = shadowOf(screen).getNextStartedActivityForResult().intent;
        PayActivity payActivity = start(PayActivity.class, pay);
        String url = shadowOf((WebView) payActivity.findViewById(R.id.payWebView)).getLastLoadedUrl();
        assertEquals(app().getAppClient().getAlipayUrl(1234, 25.5), url);
    }
}
