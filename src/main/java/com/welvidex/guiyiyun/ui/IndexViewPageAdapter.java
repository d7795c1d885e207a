/*
 * Feeds the guide screen's ViewPager. The constructor inflates one page per picture resource up
 * front, shows the start button only on the last page, and keeps the pages in a list. The pager
 * callbacks then just add and remove these same views. The start button either opens the main
 * screen and closes the guide, or, when the guide was opened from About, only closes it.
 */
package com.welvidex.guiyiyun.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：每页一张图片，最后一页的“开始”按钮进入主界面（从“关于”进入时关闭引导页）
 */
public class IndexViewPageAdapter extends PagerAdapter {

    private Context context;
    private List<View> views = new ArrayList<View>();

    public IndexViewPageAdapter(Context context, List<Integer> pictures) {
        this.context = context;
        for (int i = 0; i < pictures.size(); i++) {
            // Each page is inflated once and kept for the adapter's lifetime, so paging back shows
            // the same view object again.
            View view = LayoutInflater.from(context).inflate(R.layout.index_view, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setImageResource(pictures.get(i));
            Button start = (Button) view.findViewById(R.id.start);
            // Only the last index gets a visible, clickable button. With an empty list no page
            // exists and start() can never run.
            if (i == pictures.size() - 1) {
                start.setVisibility(View.VISIBLE);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start();
                    }
                });
            } else {
                start.setVisibility(View.GONE);
            }
            views.add(view);
        }
    }

    private void start() {
        // The context passed in must be the hosting Activity; any other Context fails this cast
        // when the button is pressed.
        Activity activity = (Activity) context;
        // When the extra is true, the guide was opened from About, so only finish() runs and the
        // screen below is shown again.
        if (!activity.getIntent().getBooleanExtra(BaseActivity.KEY_ABOUT_GUIDE, false)) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the prebuilt view and returns it as the page key. isViewFromObject then matches by
        // identity.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
