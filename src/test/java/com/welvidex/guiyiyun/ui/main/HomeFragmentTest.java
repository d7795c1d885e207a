/*
 * Starts the app on its main screen, waits for the home ad pager to fill from the server's ads,
 * and follows one ad through its page and its share screen. Clicking page 1 starts the ad screen
 * with the ad in the HOME_ADS extra. That screen loads the ad's page from the server's base URL
 * and puts the ad's title in the action bar. Sharing to QQ Zone then finishes the share screen and
 * shows a toast, because no QQ client is present.
 */
package com.welvidex.guiyiyun.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.welvidex.appclient.app.Advertising;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.share.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsTheServersAdsAndAnAdOpensItsPage() throws Exception {
        MainActivity main = startApp(MainActivity.class).get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // three ads of module 1, looped: 3 + 2 pages, the first ad on page 1
        waitUntil(() -> pager.getAdapter().getCount() == 5);
        assertEquals(1, pager.getCurrentItem());
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Advertising ad = (Advertising) intent.getSerializableExtra(HomeFragment.HOME_ADS);
        assertEquals("视频问药师，足不出户", ad.getTitle());

        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, intent).setup().get();
        WebView webView = (WebView) ads.findViewById(R.id.webView);
        // The page URL is the server's base URL followed by the ad's page path.
        assertEquals(server().getBaseUrl() + "/page/ad_1.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("视频问药师，足不出户", ads.getActionBar().getTitle());
        show("ads", ads);

        // 分享 → QQ空间: no QQ here, the manifest's share receiver tells the user
        shadowOf(ads).clickMenuItem(R.id.action_share);
        Intent toShare = shadowOf(ads).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        show("ads_share", share);
        shown(share.findViewById(com.welvidex.share.R.id.shareToQQZone)).performClick();
        // The share screen finishes right after the tap, but the toast can come later, so the test
        // waits for it.
        assertTrue(share.isFinishing());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未安装该客户端应用或该客户端是非官方版本。", ShadowToast.getTextOfLatestToast());
    }
}
