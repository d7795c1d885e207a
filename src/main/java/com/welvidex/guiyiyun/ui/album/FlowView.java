/*
 * Horizontal pager over an Adapter. It keeps a window of pages in loadedViews, laid side by side
 * one view-width apart, and scrolls so that the current page fills the view. resetViews builds the
 * window around a position. Touch handling drags the scroll offset, and on release snapToScreen
 * starts a Scroller animation. computeScroll steps that animation and, once it has finished, hands
 * the distance moved to onMoved, which shifts currentAdapterIndex and currentBufferIndex together
 * and then trims or refills the window. currentAdapterIndex minus currentBufferIndex is always the
 * adapter position of the first loaded page, and each settled switch is reported to the
 * ViewSwitchListener.
 */
package com.welvidex.guiyiyun.ui.album;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.welvidex.guiyiyun.R;

import java.util.LinkedList;

/**
 * 横向翻页视图：每页一个适配器项，左右滑动翻页，轻点时触发点击(android:onClick)。
 * 当前页两侧各保留 sidebuffer 个已加载的页。
 */
public class FlowView extends ViewGroup {
    /**
     * Fling speed in pixels per second (the tracker is asked for units of 1000 ms). Above this
     * speed a release moves one page, however short the drag was.
     */
    private static final int SNAP_VELOCITY = 1000;

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * Loaded pages in adapter order. Page i is laid out at x = i * width, so the scroll offset for
     * page i is i * getWidth().
     */
    private final LinkedList<View> loadedViews = new LinkedList<View>();
    private final Scroller scroller;
    private final int touchSlop;
    private int sideBuffer = 2;
    private Adapter adapter;
    private int currentAdapterIndex;
    private int currentBufferIndex;
    /**
     * Buffer index that the running snap animation is heading to, or -1 when none is pending.
     * computeScroll consumes it once the scroller has finished.
     */
    private int nextScreen = -1;
    private ViewSwitchListener viewSwitchListener;
    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private float downX;
    private boolean dragging;
    /**
     * Any data change rebuilds the whole window around the current position, so pages already
     * built are discarded rather than updated.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews(currentAdapterIndex);
        }
    };

    public FlowView(Context context) {
        this(context, null);
    }

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without XML attributes, sideBuffer keeps its default of 2 pages on each side.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowView);
            sideBuffer = a.getInt(R.styleable.FlowView_sidebuffer, 2);
            a.recycle();
        }
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        viewSwitchListener = listener;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Unregistering from the old adapter first stops its changes from resetting this view. With a
     * null adapter, no window is rebuilt.
     */
    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
            resetViews(initialPosition);
        }
    }

    public int getSelectedItemPosition() {
        return currentAdapterIndex;
    }

    private View getSelectedView() {
        // Returns null when the window is empty, as after resetViews on an adapter with no items.
        return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
    }

    private void resetViews(int position) {
        removeAllViewsInLayout();
        loadedViews.clear();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // The requested position is clamped into [0, count-1]. Example: with count 10, position 1
        // and sideBuffer 2, first = 0 and last = 3, so four pages load, currentBufferIndex is 1
        // and scroll x is one width.
        currentAdapterIndex = Math.max(0, Math.min(position, adapter.getCount() - 1));
        int first = Math.max(0, currentAdapterIndex - sideBuffer);
        int last = Math.min(adapter.getCount() - 1, currentAdapterIndex + sideBuffer);
        for (int i = first; i <= last; i++) {
            loadedViews.add(makeView(i, null));
        }
        currentBufferIndex = currentAdapterIndex - first;
        requestLayout();
        // getWidth() is 0 before the first layout, so this can scroll to 0. onLayout re-aligns the
        // scroll when the size changes.
        scrollTo(currentBufferIndex * getWidth(), 0);
        notifySwitched();
    }

    /**
     * A view without layout params is given match_parent in both directions. It is added without a
     * layout pass, and callers request layout once after adding a batch.
     */
    private View makeView(int position, View convertView) {
        View child = adapter.getView(position, convertView, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, -1, params, true);
        return child;
    }

    private void notifySwitched() {
        if (viewSwitchListener != null) {
            viewSwitchListener.onSwitched(getSelectedView(), currentAdapterIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured exactly at this view's own size. The scroll arithmetic (index *
        // getWidth()) depends on each page being one view wide.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (View child : loadedViews) {
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // After a size change, snaps back to the current page at the new width, but not while an
        // animation runs, which would override it.
        if (changed && scroller.isFinished()) {
            scrollTo(currentBufferIndex * (r - l), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is never intercepted, so taps still reach child views. Only a horizontal move
        // beyond touch slop takes the gesture over from the children.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastMotionX = ev.getX();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages loaded, touches get the default ViewGroup handling.
        if (adapter == null || loadedViews.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any settling animation at its current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastMotionX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger left gives a positive delta, which scrolls toward later
                    // pages. The target is clamped between the first and last loaded pages, so a
                    // drag cannot run past the window.
                    int deltaX = (int) (lastMotionX - x);
                    int maxX = (loadedViews.size() - 1) * getWidth();
                    int target = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
                    scrollTo(target, 0);
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // Positive velocity means the finger moved right, toward the previous page. A
                    // fling past SNAP_VELOCITY moves exactly one page if a page exists on that
                    // side.
                    if (velocity > SNAP_VELOCITY && currentBufferIndex > 0) {
                        snapToScreen(currentBufferIndex - 1);
                    } else if (velocity < -SNAP_VELOCITY && currentBufferIndex < loadedViews.size() - 1) {
                        snapToScreen(currentBufferIndex + 1);
                    } else {
                        // Otherwise the pager snaps to the page that is more than half visible.
                        // Example: width 400 and scrollX 650 give (650 + 200) / 400 = 2. The
                        // max(1, …) avoids division by zero before layout.
                        int width = Math.max(1, getWidth());
                        snapToScreen((getScrollX() + width / 2) / width);
                    }
                } else {
                    // A release without a drag counts as a click on this view.
                    performClick();
                }
                releaseTracker();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture animates back to the current page.
                snapToScreen(currentBufferIndex);
                releaseTracker();
                dragging = false;
                break;
        }
        return true;
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snapToScreen(int whichScreen) {
        // The target is clamped into the loaded window. The duration is 2 ms per pixel, so a 300
        // px move takes 600 ms and a zero move takes 0 ms.
        whichScreen = Math.max(0, Math.min(whichScreen, loadedViews.size() - 1));
        nextScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its offset and requests another frame. After
        // it finishes, the pending target becomes a move of the window, once only, because
        // nextScreen is reset first.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextScreen != -1) {
            int moved = nextScreen - currentBufferIndex;
            nextScreen = -1;
            if (moved != 0) {
                onMoved(moved);
            }
        }
    }

    /**
     * 翻页结束后补齐两侧缓冲页，去掉超出 sidebuffer 的页
     */
    private void onMoved(int moved) {
        // Example with sideBuffer 2, pages 3..7 loaded and buffer index 2 (adapter 5), moved +1:
        // the indices become 3 and 6, the first loop drops page 3 (buffer index 2), and the last
        // loop loads page 8, leaving pages 4..8.
        currentAdapterIndex += moved;
        currentBufferIndex += moved;
        // Drops leading pages beyond sideBuffer and decrements the buffer index, so it keeps
        // pointing at the same page.
        while (currentBufferIndex > sideBuffer) {
            View old = loadedViews.removeFirst();
            removeViewInLayout(old);
            currentBufferIndex--;
        }
        // Drops trailing pages beyond sideBuffer. The buffer index is unaffected because they come
        // after it.
        while (currentBufferIndex < loadedViews.size() - 1 - sideBuffer) {
            View old = loadedViews.removeLast();
            removeViewInLayout(old);
        }
        int firstLoaded = currentAdapterIndex - currentBufferIndex;
        while (currentBufferIndex < sideBuffer && firstLoaded > 0) {
            firstLoaded--;
            View child = makeView(firstLoaded, null);
            // makeView appends the child at the end. Removing it and re-adding it at index 0 keeps
            // the child order in step with loadedViews.
            removeViewInLayout(child);
            addViewInLayout(child, 0, child.getLayoutParams(), true);
            loadedViews.addFirst(child);
            currentBufferIndex++;
        }
        int lastLoaded = firstLoaded + loadedViews.size() - 1;
        while (loadedViews.size() - 1 - currentBufferIndex < sideBuffer && lastLoaded < adapter.getCount() - 1) {
            lastLoaded++;
            loadedViews.addLast(makeView(lastLoaded, null));
        }
        requestLayout();
        // Adding or removing leading pages changes the current page's x position, so the scroll is
        // re-applied for the new buffer index.
        scrollTo(currentBufferIndex * getWidth(), 0);
        notifySwitched();
    }
}
