/*
 * Private-doctor home screen with a feature grid and a ViewPager stepped by left and right arrows,
 * filled by a LoadTask built with this activity. loadTask keeps loads from overlapping. onCreate,
 * the retry button, onNewIntent, a RESULT_OK for request code 99, and onResume after a marked
 * refresh each start a load only while it is null. Grid positions 1 to 5 open other screens, and
 * position 5, the service web page, marks a refresh so coming back reloads. updateArrows sets
 * arrow visibility from the pager size and a position, and onClick moves the pager one page from
 * currentPage.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CordovaActivity;
import com.welvidex.guiyiyun.ui.common.NoScrollGridView;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.message.PushReceiver;

import java.util.List;

public class PrivateDoctorActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TitleView titleBar;
    private DoctorGridAdapter gridAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;

    DoctorMenuData menuData;

    private FragmentManager fragmentManager;
    NoScrollGridView gridView;
    ViewPager viewPager;
    RelativeLayout selectBtnLayout;
    LinearLayout defaultLayout;
    AsyncTask loadTask;
    Button repeatButton;
    TextView messageText;
    /**
     * Index of the page that onClick steps from; it starts at 0.
     */
    int currentPage = 0;

    List items;

	boolean refreshPending = false;

	private AsyncTask startLoad() {
		return (AsyncTask) new LoadTask(this).execute();
	}

    /**
     * One page hides the whole arrow bar. Otherwise the first page shows only the right arrow, the
     * last page only the left, and a middle page both. For example, with 4 pages, position 2 shows
     * both arrows and position 3 only the left. An empty pager changes nothing.
     */
    void updateArrows(int position) {
        if (viewPager.getAdapter().getCount() == 1) {
            selectBtnLayout.setVisibility(View.GONE);
        } else if (viewPager.getAdapter().getCount() == 2) {
            if (position == 0) {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
            }
        } else if (viewPager.getAdapter().getCount() > 2) {
            if (position == 0) {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (position == viewPager.getAdapter().getCount() - 1) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

	public void setRefreshPending(boolean refreshPending) {
		this.refreshPending = refreshPending;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 99 with RESULT_OK reloads, unless a load is already held.
        if ((requestCode == 99) && (resultCode == RESULT_OK)) {
            if (loadTask == null) {
                loadTask = startLoad();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Steps back only from a page after the first that is inside the pager's range.
        if ((view.getId() == R.id.imgLeft) && (currentPage > 0) && (currentPage < viewPager.getAdapter().getCount())) {
            viewPager.setCurrentItem(currentPage - 1);
        }
        // Steps forward only before the last page; with 3 pages and currentPage 2, nothing moves.
        if ((view.getId() == R.id.imgRight) && (currentPage < viewPager.getAdapter().getCount() - 1)) {
            viewPager.setCurrentItem(currentPage + 1);
        }
        // 重新加载
        if ((view.getId() == R.id.btnRepeat) && (loadTask == null)) {
            loadTask = startLoad();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.private_doctor_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);

		// An empty or missing title extra falls back to the default title.
		String title = TextUtils.isEmpty(getIntent().getStringExtra("title")) ? "私人医生"
                : getIntent().getStringExtra("title");
		titleBar.showLeftImageTitle(title, new TitleBackListener(this));

		gridView = (NoScrollGridView) findViewById(R.id.gridView);
        gridAdapter = new DoctorGridAdapter(this);

		fragmentManager = getFragmentManager();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
        selectBtnLayout = (RelativeLayout) findViewById(R.id.selectBtnLL);
        defaultLayout = (LinearLayout) findViewById(R.id.defaultLL);
        leftArrow = (ImageView) findViewById(R.id.imgLeft);
        rightArrow = (ImageView) findViewById(R.id.imgRight);
        repeatButton = (Button) findViewById(R.id.btnRepeat);
        messageText = (TextView) findViewById(R.id.txtMessage);

        // The fallback layout and the retry button start hidden.
        defaultLayout.setVisibility(View.GONE);
        repeatButton.setVisibility(View.GONE);

        gridView.setAdapter(gridAdapter);
		// The first load starts before the click listeners are registered, and the guard keeps it
		// to one task.
		if (loadTask == null) {
			loadTask = startLoad();
		}

        gridView.setOnItemClickListener(this);
        repeatButton.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a held load with interruption allowed and drops the reference.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 only shows a not-yet-open notice, and positions above 5 do nothing.
        switch (position) {
            case 0:
                toastShortInfo("暂未开放");
                break;
            case 1:
                startActivity(new Intent(this, HealthLocusActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, CordovaActivity.class).putExtra(
                        "web_url", getAppClient().getHealthWebUrl()));
                break;
            case 3:
                // The static push flag is cleared and the grid is told to redraw before the next
                // screen opens.
                PushReceiver.newHealthAssess = false;
                gridAdapter.notifyDataSetChanged();
                startActivity(new Intent(this, HealthAssessActivity.class));
                break;
            case 4:
                PushReceiver.newDoctorRecommend = false;
                gridAdapter.notifyDataSetChanged();
                startActivity(new Intent(this, DoctorRecommendActivity.class));
                break;
            case 5:
                // Marking a refresh before opening the service page makes onResume reload once
                // this activity is shown again.
                setRefreshPending(true);
				startActivity(new Intent(this, CordovaActivity.class).putExtra(
						"web_url", getAppClient().getServiceWebUrl()));
                break;
        }

    }

	@Override
	protected void onResume() {
		super.onResume();
		// A refresh asked for (after the service page) reloads once; the load clears it.
		if (refreshPending && (loadTask == null)) {
			loadTask = startLoad();
		}

	}

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reloads unless a load is already held.
		if (loadTask == null) {
			loadTask = startLoad();
		}
	}

}
