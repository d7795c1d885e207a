/*
 * Vertical LinearLayout with a header above the content and a footer below it. All pulling is done
 * by changing the header's top margin. At -headerHeight the header is hidden; pulling down raises
 * the margin toward 0; pulling up makes it more negative, which shifts everything up and reveals
 * the footer fully at -(headerHeight + footerHeight). onInterceptTouchEvent asks
 * isRefreshViewScroll whether a move starts a pull, which sets pullState. onTouchEvent then moves
 * the margin and, on release, either starts a refresh or snaps back. Each of headerState and
 * footerState returns to PULL_TO_REFRESH only through the matching complete method.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的容器。内容是它的一个 AdapterView 或 ScrollView 子控件：
 * 内容在顶部时下拉出现头部（refresh_header），在底部时上拉出现尾部（refresh_footer），
 * 拉过头部/尾部的高度后松手即开始刷新，并调用对应的监听；刷新完成后由调用方
 * onHeaderRefreshComplete()/onFooterRefreshComplete() 收起。
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * States shared by header and footer: pulled but below the threshold, past the threshold
     * (release starts a refresh), and refreshing.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    /**
     * Pull directions for pullState. Because an int field starts at 0, pullState is PULL_UP until
     * isRefreshViewScroll first decides a direction.
     */
    private static final int PULL_UP = 0;
    private static final int PULL_DOWN = 1;
    /** Only this share of the finger's travel moves the header, so a pull feels heavy. */
    private static final float PULL_RATIO = 0.5f;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private View headerView;
    private View footerView;
    private ImageView headerImage;
    private ImageView footerImage;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    private TextView headerText;
    private TextView headerUpdatedAt;
    private TextView footerText;
    private int headerHeight;
    private int footerHeight;
    private AdapterView<?> adapterView;
    private ScrollView scrollView;

    private int headerState = PULL_TO_REFRESH;
    private int footerState = PULL_TO_REFRESH;
    private int pullState;
    private boolean headerRefreshEnable = true;
    private boolean footerRefreshEnable = true;
    /**
     * Raw screen coordinates, so moving this layout's children by the header margin does not alter
     * the measured finger travel.
     */
    private int lastMotionY;
    private final int touchSlop;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Added in the constructor, so the header is child 0, above any children inflated from
        // XML.
        headerView = inflater.inflate(R.layout.refresh_header, this, false);
        headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        headerUpdatedAt = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
        // Measured unconstrained, so its height is known before the first layout. That height is
        // both the hidden offset and the header's refresh threshold.
        headerHeight = measureHeight(headerView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // The header sits above the top edge until it is pulled down.
        params.topMargin = -headerHeight;
        addView(headerView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the XML children, so the footer is the last child, below the content.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
        footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
        footerHeight = measureHeight(footerView);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        // Finds the content child. If there are several of one kind, the last one wins; if there
        // are none, isRefreshViewScroll never starts a pull.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) child;
            } else if (child instanceof ScrollView) {
                scrollView = (ScrollView) child;
            }
        }
    }

    private int measureHeight(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        onHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        onFooterRefreshListener = listener;
    }

    /**
     * Wraps a PullRefreshListener as the footer listener, replacing any footer listener set
     * earlier.
     */
    public void setOnFooterRefreshListener(final PullRefreshListener listener) {
        onFooterRefreshListener = new OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                listener.onPullRefresh(view);
            }
        };
    }

    public void setHeaderRefreshEnable(boolean enable) {
        headerRefreshEnable = enable;
    }

    public void setFooterRefreshEnable(boolean enable) {
        footerRefreshEnable = enable;
    }

    public boolean isHeaderRefreshing() {
        return headerState == REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            // DOWN only records the start and is not intercepted, so children still get taps and
            // normal scrolling.
            case MotionEvent.ACTION_DOWN:
                lastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastMotionY is updated here only on DOWN, so deltaY is the total travel since
                // touch-down. A move beyond touch slop in a direction isRefreshViewScroll accepts
                // takes over the gesture.
                int deltaY = y - lastMotionY;
                if (Math.abs(deltaY) > touchSlop && isRefreshViewScroll(deltaY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN ensures that the rest of the gesture reaches this method when no
                // child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastMotionY;
                if (pullState == PULL_DOWN) {
                    headerPrepareToRefresh(deltaY);
                } else if (pullState == PULL_UP) {
                    footerPrepareToRefresh(deltaY);
                }
                // Once the pull has begun, deltaY is measured per event.
                lastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example with headerHeight 60 and footerHeight 50. A header pull refreshes if the
                // margin reached 0. A footer pull refreshes at a margin of -115, whose absolute
                // value is at least 110; at -100 it snaps back to -60.
                int topMargin = getHeaderTopMargin();
                if (pullState == PULL_DOWN) {
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullState == PULL_UP) {
                    if (Math.abs(topMargin) >= headerHeight + footerHeight) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * True when a pull of deltaY (down positive) should move the header or footer: the content
     * is at its top (pulling down) or at its bottom (pulling up) and nothing is refreshing.
     */
    private boolean isRefreshViewScroll(int deltaY) {
        // No new pull starts while either end is refreshing.
        if (headerState == REFRESHING || footerState == REFRESHING) {
            return false;
        }
        if (adapterView != null) {
            if (deltaY > 0) {
                if (!headerRefreshEnable) {
                    return false;
                }
                // The list counts as at its top when it is empty (no child), or when item 0 is the
                // first visible item and its top is not above the top padding.
                View child = adapterView.getChildAt(0);
                if (child == null || (adapterView.getFirstVisiblePosition() == 0
                        && child.getTop() >= adapterView.getPaddingTop())) {
                    pullState = PULL_DOWN;
                    return true;
                }
            } else if (deltaY < 0) {
                if (!footerRefreshEnable) {
                    return false;
                }
                // The list counts as at its bottom when it is empty, or when the last item is
                // visible and its bottom lies within the list's height.
                View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if (last == null || (last.getBottom() <= adapterView.getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1)) {
                    pullState = PULL_UP;
                    return true;
                }
            }
        }
        // Also checked when an AdapterView exists but did not accept the pull.
        if (scrollView != null) {
            View child = scrollView.getChildAt(0);
            if (deltaY > 0 && headerRefreshEnable && scrollView.getScrollY() == 0) {
                pullState = PULL_DOWN;
                return true;
            } else if (deltaY < 0 && footerRefreshEnable && child != null
                    && child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
                pullState = PULL_UP;
                return true;
            }
        }
        return false;
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The label and arrow change only when the margin crosses 0, so the text is set once per
        // crossing rather than on every move.
        if (newTopMargin >= 0 && headerState != RELEASE_TO_REFRESH) {
            headerText.setText(R.string.pull_to_refresh_release_label);
            headerImage.setRotation(180);
            headerState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && headerState != PULL_TO_REFRESH) {
            headerText.setText(R.string.pull_to_refresh_pull_label);
            headerImage.setRotation(0);
            headerState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The footer threshold is a margin whose absolute value reaches headerHeight +
        // footerHeight. The label changes only when that line is crossed.
        if (Math.abs(newTopMargin) >= headerHeight + footerHeight && footerState != RELEASE_TO_REFRESH) {
            footerText.setText(R.string.pull_to_refresh_footer_release_label);
            footerImage.setRotation(180);
            footerState = RELEASE_TO_REFRESH;
        } else if (Math.abs(newTopMargin) < headerHeight + footerHeight && footerState != PULL_TO_REFRESH) {
            footerText.setText(R.string.pull_to_refresh_footer_pull_label);
            footerImage.setRotation(0);
            footerState = PULL_TO_REFRESH;
        }
    }

    private int changingHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // PULL_RATIO halves the finger's travel: a 40 px move shifts the margin by 20 px. The cast
        // below truncates toward zero, so a move of 1 px per event (0.5) shifts nothing.
        float newTopMargin = params.topMargin + deltaY * PULL_RATIO;
        // A pull up never shows the header, and a pull down never shows the footer.
        if (deltaY > 0 && pullState == PULL_UP && Math.abs(params.topMargin) <= headerHeight) {
            return params.topMargin;
        }
        if (deltaY < 0 && pullState == PULL_DOWN && Math.abs(params.topMargin) >= headerHeight) {
            return params.topMargin;
        }
        // The margin is not clamped, so a long enough pull can move the header past 0.
        params.topMargin = (int) newTopMargin;
        headerView.setLayoutParams(params);
        return params.topMargin;
    }

    /** Shows the header as refreshing and calls the header listener. */
    private void headerRefreshing() {
        headerState = REFRESHING;
        // A margin of 0 keeps the header fully visible while refreshing. The listener is called
        // after the view has been updated and may call onHeaderRefreshComplete straight away.
        setHeaderTopMargin(0);
        headerImage.setVisibility(View.GONE);
        headerImage.setRotation(0);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(R.string.pull_to_refresh_refreshing_label);
        if (onHeaderRefreshListener != null) {
            onHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    /** Shows the footer as loading and calls the footer listener. */
    private void footerRefreshing() {
        footerState = REFRESHING;
        // Holds the footer fully in view while loading.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerImage.setVisibility(View.GONE);
        footerImage.setRotation(0);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        if (onFooterRefreshListener != null) {
            onFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    /** Hides the header after a refresh and notes the time of the update. */
    public void onHeaderRefreshComplete() {
        // Puts the header back above the top edge.
        setHeaderTopMargin(-headerHeight);
        headerImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.pull_to_refresh_pull_label);
        // The update time is shown as month-day hour:minute in the device's time zone.
        headerUpdatedAt.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        headerUpdatedAt.setVisibility(View.VISIBLE);
        headerState = PULL_TO_REFRESH;
    }

    /** Hides the footer after loading more. */
    public void onFooterRefreshComplete() {
        // Returns the margin to -headerHeight, which hides the footer below the content again.
        setHeaderTopMargin(-headerHeight);
        footerImage.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerState = PULL_TO_REFRESH;
    }

    /** Ends whichever refresh is running, header or footer. */
    public void finishRefresh() {
        // Each check is separate, so calling this when nothing is refreshing changes nothing.
        if (headerState == REFRESHING) {
            onHeaderRefreshComplete();
        }
        if (footerState == REFRESHING) {
            onFooterRefreshComplete();
        }
    }
}
