/*
 * Shows either a three-page picture guide or a short launch image that then opens MainActivity. An
 * "about_guide" intent extra forces the guide. Otherwise, when isCreated() returns true, a string
 * kept in private preferences decides: the guide shows once and stores the literal, and later
 * starts that find the same literal get the launch image instead. The page listener keeps the
 * circle indicator in step with the pager, and onDestroy drops any pending launch callback.
 */
package com.welvidex.guiyiyun.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.main.MainActivity;
import com.welvidex.widget.CircleFlowIndicator;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends BaseActivity {
    private View linearLayout;
    private ImageView indexImg;
    private ViewPager viewPager;
    private CircleFlowIndicator circleFlowIndicator;
    private Handler launchHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.index_activity);
        linearLayout = this.findViewById(R.id.linearLayout);
        indexImg = (ImageView) this.findViewById(R.id.indexImg);
        viewPager = (ViewPager)this.findViewById(R.id.viewpager);
        circleFlowIndicator = (CircleFlowIndicator)this.findViewById(R.id.indicator);
        // The listener is attached whichever path runs below; each page selection moves the
        // indicator dot.
        viewPager.setOnPageChangeListener(new OnPageChangeListener());

        // This path skips the stored-value check and never writes preferences.
        if(getIntent().getBooleanExtra("about_guide", false)){
            showGuid();
        } else if(isCreated()){
            String lastGuidVersion = getLastLoadVersion();
            if("2.2.9.0603".equals(lastGuidVersion)){
                showLaunch();
            } else {
                showGuid();
                // Written right after the guide is built, so the next start reaches showLaunch;
                // nothing in showGuid starts MainActivity.
                setLastLoadVersion("2.2.9.0603");
            }
        }

    }

    private void showGuid(){
        List<Integer> pictures = new ArrayList<Integer>();
        pictures.add(R.drawable.guid_01);
        pictures.add(R.drawable.guid_02);
        pictures.add(R.drawable.guid_03);
        IndexViewPageAdapter adapter = new IndexViewPageAdapter(this, pictures);
        viewPager.setAdapter(adapter);
        // The dot count must match the adapter's three pages so positions 0 to 2 map to dots.
        circleFlowIndicator.setCount(pictures.size());
    }

    private void showLaunch(){
        linearLayout.setVisibility(View.GONE);
        indexImg.setVisibility(View.VISIBLE);
        launchHandler = new Handler();
        // After 1200 ms MainActivity starts and this screen finishes, so it leaves the back stack.
        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(IndexActivity.this, MainActivity.class);
                IndexActivity.this.startActivity(intent);
                IndexActivity.this.finish();
            }
        }, 1200);
    }

    private String getLastLoadVersion(){
        // The file name comes from the runtime class's string form, so getter and setter share one
        // file; a null result never equals the literal and leads to the guide.
        SharedPreferences preferences = getSharedPreferences(getClass().toString(), MODE_PRIVATE);
        return preferences.getString("lastLoadVersion", null);
    }

    private void setLastLoadVersion(String version){
        SharedPreferences preferences = getSharedPreferences(getClass().toString(), MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("lastLoadVersion", version);
        edit.commit();
    }

    @Override
    public void onBackPressed() {

    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            circleFlowIndicator.setPosition(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the delayed Runnable so a screen destroyed within the 1200 ms does not start
        // MainActivity afterwards.
        if(launchHandler != null){
            launchHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
