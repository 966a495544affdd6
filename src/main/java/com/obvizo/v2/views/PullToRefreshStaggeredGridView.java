/*
 * Adds pull gestures to a RecyclerView laid out by a StaggeredGridLayoutManager, routing touches
 * to a PullToRefreshDelegate: at the top to its onTouchPTREvent, at the bottom to its
 * onTouchRTLMEvent. Top and bottom are judged only from the visible positions of the first two
 * spans, so the layout manager must be a StaggeredGridLayoutManager with at least two spans.
 * initUI creates the delegate and installs a scroll listener that reports an AbsListView-style
 * window of visible items to the listener given to initUI.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListClassicCell;

public class PullToRefreshStaggeredGridView extends RecyclerView implements PullToRefreshDelegate.OnPullListener {

    private final static String TAG = PullToRefreshStaggeredGridView.class.getSimpleName();

    private PullToRefreshDelegate.OnPullListener listener;
    private PullToRefreshDelegate delegate;

    private int marginTop, marginBottom;

    /**
     * Set once checkEventUpDown yields a direction; cleared on ACTION_UP and in onPullUp.
     */
    private boolean isDelegateEventDefinited = false;
    private PullToRefreshDelegate.EventDelegate eventDelegate = PullToRefreshDelegate.EventDelegate.Undefinited;

    public PullToRefreshStaggeredGridView(Context pContext) {
        super(pContext);
    }

    public PullToRefreshStaggeredGridView(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
    }

    public PullToRefreshStaggeredGridView(Context pContext, AttributeSet attrs, int defStyle) {
        super(pContext, attrs, defStyle);
    }

    public void initUI(PullToRefreshDelegate.OnPullListener listener, int pMarginTop, int pMarginBottom) {
        this.listener = listener;
        delegate = new PullToRefreshDelegate(this);
        UiUtils.reinitNewStaggeredGridView(this);
        this.marginTop = pMarginTop;
        this.marginBottom = pMarginBottom;
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int deltaX, int deltaY) {
                // State last stored by onScrollStateChanged, 0 (idle) before any change.
                int oldState = view.getTag() == null ? 0 : (Integer)view.getTag();

                // Takes the smaller first-visible position of spans 0 and 1 and the larger
                // last-visible one; firsts [4, 3] and lasts [10, 11] give 3 and 11, so
                // visibleItemCount is 11 - 3 + 1 = 9.
                int firstVisibleItem = ((StaggeredGridLayoutManager)getLayoutManager()).findFirstVisibleItemPositions(null)[0];
                if (((StaggeredGridLayoutManager)getLayoutManager()).findFirstVisibleItemPositions(null)[1] < firstVisibleItem)
                    firstVisibleItem = ((StaggeredGridLayoutManager)getLayoutManager()).findFirstVisibleItemPositions(null)[1];

                int lastVisibleItem = ((StaggeredGridLayoutManager)getLayoutManager()).findLastVisibleItemPositions(null)[0];
                if (((StaggeredGridLayoutManager)getLayoutManager()).findLastVisibleItemPositions(null)[1] > lastVisibleItem)
                    lastVisibleItem = ((StaggeredGridLayoutManager)getLayoutManager()).findLastVisibleItemPositions(null)[1];

                int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;

                int totalItemCount = getLayoutManager().getItemCount();
                // Passes null for the AbsListView and this RecyclerView in its place.
                listener.onMove(oldState, null, view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The tag stores the new state for onScrolled; the loop only logs sizes of
                // children that are not ArticleListClassicCell.
                recyclerView.setTag(newState);

                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View v = recyclerView.getChildAt(i);
                    if (!(v instanceof ArticleListClassicCell)) {
                        GBLog.d(TAG, "CHILD = " + v.getWidth() + "/" + v.getHeight());
                    }
                }
            }
        };
        setOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Grid fits entirely on screen: decide the pull direction from the first moves
        if (isOnTop() && isOnBottom()) {
            GBLog.i(TAG, "case PARTICULAR ");
            // Until a direction is known, the event is not given to the delegate and falls through
            // to normal scrolling.
            if (!isDelegateEventDefinited) {
                eventDelegate = delegate.checkEventUpDown(event);
                if (eventDelegate != PullToRefreshDelegate.EventDelegate.Undefinited) {
                    GBLog.i(TAG, "EventDelegate.definited");
                    isDelegateEventDefinited = true;
                }
            }
            else if (eventDelegate == PullToRefreshDelegate.EventDelegate.MoveDown) {
                GBLog.i(TAG, "EventDelegate.MoveDown");
                if (isOnTop()) {
                    GBLog.i(TAG, "TOP ");
                    // Here a consumed top event still goes to RecyclerView handling, while in the
                    // partly visible case below it returns true and skips it.
                    if (delegate.onTouchPTREvent(event))
                        return super.onTouchEvent(event);
                }
            }
            else if (eventDelegate == PullToRefreshDelegate.EventDelegate.MoveUp) {
                GBLog.i(TAG, "EventDelegate.MoveUp");
                if (isOnBottom()) {
                    GBLog.i(TAG, "BOTTOM ");
                    if (delegate.onTouchRTLMEvent(event))
                        return true;
                }
            }
        }
        else {
            if (isOnTop()) {
                GBLog.i(TAG, "TOP ");
                if (delegate.onTouchPTREvent(event))
                    return true;
            }
            else if (isOnBottom()) {
                GBLog.i(TAG, "BOTTOM ");
                if (delegate.onTouchRTLMEvent(event))
                    return true;
            }
        }
        // Resets the delegate's tracked positions for the next gesture; an event consumed above
        // returns early and skips this.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            delegate.touchY = 0;
            delegate.currentY = 0;
            isDelegateEventDefinited = false;
        }
        return super.onTouchEvent(event);
    }

    public boolean isOnTop() {
        StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager)getLayoutManager();
        // Top means item 0 is first visible in span 0 or 1 and, in both spans, the first visible
        // item is also completely visible, so neither span has a row cut off above.
        if (getChildCount() > 0 && (sglm.findFirstVisibleItemPositions(null)[0] == 0
                || sglm.findFirstVisibleItemPositions(null)[1] == 0)
                && sglm.findFirstCompletelyVisibleItemPositions(null)[0] == sglm.findFirstVisibleItemPositions(null)[0]
                && sglm.findFirstCompletelyVisibleItemPositions(null)[1] == sglm.findFirstVisibleItemPositions(null)[1])
            return true;
        else
            return false;
    }

    private boolean isOnBottom(){
        StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager)getLayoutManager();
        // Bottom means attached children plus the first visible position of span 0 or 1 reach the
        // item count, and both spans' last visible items are completely visible; 20 items, 8
        // children and span 1 starting at 12 give 20 >= 20.
        if (getChildCount() > 0 && ( sglm.getChildCount() + sglm.findFirstVisibleItemPositions(null)[0]
                >= sglm.getItemCount() || sglm.getChildCount() + sglm.findFirstVisibleItemPositions(null)[1]
                >= sglm.getItemCount()) &&
                sglm.findLastCompletelyVisibleItemPositions(null)[0] == sglm.findLastVisibleItemPositions(null)[0] &&
                sglm.findLastCompletelyVisibleItemPositions(null)[1] == sglm.findLastVisibleItemPositions(null)[1])
            return true;
        else
            return false;
    }

    @Override
    public void onPullMove(float currentY, float deltaY, boolean shouldTranslateBox) {
        if (listener != null)
            listener.onPullMove(currentY, deltaY, shouldTranslateBox);
    }

    @Override
    public void onPullUp(float currentY, boolean isTranslateUp) {
        if (listener != null)
            listener.onPullUp(currentY, isTranslateUp);

        // Clears the direction so a grid that fits on screen decides again on the next gesture.
        isDelegateEventDefinited = false;
    }

    @Override
    public float getListY() {
        return getTop();
    }

    @Override
    public float getFirstChildY() {
        // Assumes at least one attached child.
        return getChildAt(0).getTop();
    }

    @Override
    public void onMove(int scrollState, AbsListView view, RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
