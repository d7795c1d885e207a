/*
 * Adds load-more paging to a swipe-to-refresh container that holds a ListView. The first ListView
 * child is found during layout, and this layout becomes its scroll listener. When scrolling
 * settles with the last item visible and no load running, the load listener is called and a footer
 * with a spinner is shown. Callers must end each load with setLoading(false); after
 * setNoMoreData(true), the footer shows a fixed end-of-data message that setLoading no longer
 * hides.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

public class RefreshLayout extends SwipeRefreshLayout implements OnScrollListener
{
	private int touchSlop;
	private ListView listView;
	/**
	 * loading blocks repeated loads, noMoreData keeps the footer in its end state, and footerAdded
	 * keeps the footer from being added twice.
	 */
	private boolean loading = false, noMoreData = false, footerAdded = false;
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private OnLoadMoreListener loadListener;
	private OnListViewScrollListener scrollStateListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	
	public RefreshLayout(Context context)
	{
		this(context,null);
	}
	
	public RefreshLayout(Context context, AttributeSet attrs)
    {
	    super(context, attrs);
	    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	    // Inflated without a parent and kept until it is added as the list's footer.
	    footerView = LayoutInflater.from(context).inflate(R.layout.common_refresh_footer, null,false);
	    footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_loadmore_text);
	    footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_load_progress);
    }

	@Override
	protected void onFinishInflate()
	{
	    super.onFinishInflate();
	    // support-v4 19.1's SwipeRefreshLayout takes its colours as one scheme of four, once its
	    // child (the list) is there.
	    this.setColorScheme(R.color.blue_07, R.color.white, R.color.blue_07, R.color.white);
	}

	private boolean isAtBottom()
	{
		// True when the adapter's last position is the last visible one; false while no list or
		// adapter is set.
		return listView != null && listView.getAdapter() != null
		        && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
	}

	private void triggerLoadMore()
	{
		if (loadListener != null)
		{
			// The loading flag is set before the callback, so a scroll or a tap during the load
			// cannot start a second one.
			setLoading(true);
			loadListener.onLoadMore();
		}
	}

	private void getListView()
	{
		int count = getChildCount();
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				View child = getChildAt(i);
				if (child instanceof ListView)
				{
					listView = (ListView) child;
					
					// This replaces any scroll listener the list had; callers see scroll changes
					// only through setOnListViewScrollListener.
					listView.setOnScrollListener(this);
					
					return;
				}
			}
		}
	}

	/**
	 * true shows "no more data" with the spinner hidden; false restores the spinner and the
	 * "loading..." text without changing the footer's visibility.
	 */
	public void setNoMoreData(boolean noMoreData){
		if (noMoreData){
			this.noMoreData = true;
			if (footerView.getVisibility() == View.GONE){
				footerView.setVisibility(View.VISIBLE);
			}
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
		}else{
			this.noMoreData = false;
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText("加载中...");
		}
	}
	
	public void addFooter(){
		// Acts only while the list has not been found: it looks the list up and adds the footer
		// once. After onLayout has found the list, this call does nothing.
		if (listView == null){
			this.getListView();
			if (!footerAdded){
				listView.addFooterView(footerView);
				footerView.setClickable(false);
				footerView.setEnabled(true);
				footerView.setOnClickListener(new LoadMoreClickListener());
				footerAdded = true;
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	    super.onLayout(changed, l, t, r, b);
	    
	    // The lookup runs here once the children are attached, and only until a ListView has been
	    // found.
	    if (listView == null){
	    	this.getListView();
	    }
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// The listener is told of every scroll state change, not only of idle.
		if (scrollStateListener != null){
			scrollStateListener.onListViewScroll();
		}
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			if (isAtBottom() && !loading)
				triggerLoadMore();
		}
	}
	
	public void setLoading(boolean loading){
		this.loading = loading;
		// Once there is no more data, only the flag changes and the footer keeps its end state.
		if (!noMoreData)
		{
			if (this.loading)
			{
				if (!footerAdded){
					// The footer is added on the first load if addFooter never added it.
					listView.addFooterView(footerView);
					footerAdded = true;
					footerView.setOnClickListener(new LoadMoreClickListener());
				}
				if (footerView.getVisibility() == View.GONE){
					footerView.setVisibility(View.VISIBLE);
				}
			}
			else{
				if (footerView.getVisibility() == View.VISIBLE){
					footerView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void setOnListViewScrollListener(OnListViewScrollListener listener)
	{
		this.scrollStateListener = listener;
	}
	
	public void setOnLoadListener(OnLoadMoreListener loadListener){
		this.loadListener = loadListener;
	}

	/**
	 * A tap on the footer asks for the next page, unless a load runs or there is no more data.
	 */
	class LoadMoreClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (!loading && !noMoreData)
				triggerLoadMore();
		}
	}
}
