/*
 * Adds pull gestures to a ListView by routing touches to a PullToRefreshDelegate: near the top to
 * its onTouchPTREvent, near the bottom to its onTouchRTLMEvent. The view passes itself to the
 * delegate as an OnPullListener and relays pull and scroll callbacks to the listener given to
 * initUI, which must run before the first touch because onTouchEvent uses the delegate without a
 * null check. When every row fits on screen, the first moves of a gesture decide its direction.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListClassicCell;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener, PullToRefreshDelegate.OnPullListener {

    private final static String TAG = PullToRefreshListView.class.getSimpleName();

    private PullToRefreshDelegate.OnPullListener listener;
    private PullToRefreshDelegate delegate;

    private int marginTop, marginBottom;

    /**
     * Becomes true once checkEventUpDown yields a direction; reset on ACTION_UP and in onPullUp so
     * each gesture decides afresh.
     */
    private boolean isDelegateEventDefinited = false;
    private PullToRefreshDelegate.EventDelegate eventDelegate = PullToRefreshDelegate.EventDelegate.Undefinited;

    public PullToRefreshListView(Context pContext) {
        super(pContext);
    }

    public PullToRefreshListView(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
    }

    public PullToRefreshListView(Context pContext, AttributeSet attrs, int defStyle) {
        super(pContext, attrs, defStyle);
    }

    /**
     * Listener is stored before setOnScrollListener, since onScroll dereferences it without a null
     * check.
     */
    public void initUI(PullToRefreshDelegate.OnPullListener listener, int pMarginTop, int pMarginBottom) {
        this.listener = listener;
        this.delegate = new PullToRefreshDelegate(this);
        UiUtils.reinitListView(this);
        this.marginTop = pMarginTop;
        this.marginBottom = pMarginBottom;
        this.setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // List fits entirely on screen: decide the pull direction from the first moves
        if (isOnTop() && isOnBottom()) {
            GBLog.i(TAG, "case PARTICULAR ");
            // While no direction is known, the event skips the delegate and falls through to
            // normal list scrolling.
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
                    // A consumed top event is still handed to ListView handling; a consumed bottom
                    // event returns true instead and skips it.
                    if (delegate.onTouchPTREvent(event))
                        return super.onTouchEvent(event);
                }
            }
            else if (eventDelegate == PullToRefreshDelegate.EventDelegate.MoveUp) {
                GBLog.i(TAG, "EventDelegate.MoveUp");
                if (isOnBottom()) {
                    GBLog.i(TAG, "BOTTOM ");
                    if (delegate.onTouchRTLMEvent(event)) {
                        return true;
                    }
                }
            }
        }
        else {
            if (isOnTop()) {
                GBLog.i(TAG, "TOP ");
                if (delegate.onTouchPTREvent(event)) {
                    return super.onTouchEvent(event);
                }
            }
            else if (isOnBottom()) {
                GBLog.i(TAG, "BOTTOM ");
                if (delegate.onTouchRTLMEvent(event)) {
                    return true;
                }
            }
        }
        // Zeroes the delegate's tracked positions for the next gesture; an event consumed above
        // returns early and misses this.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            delegate.touchY = 0;
            delegate.currentY = 0;
            isDelegateEventDefinited = false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnTop(){
        // Requires row 0 visible with its top exactly at marginTop; with marginTop 100, a top of
        // 99 after scrolling one pixel gives false.
        if (getChildCount() > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == marginTop)
            return true;
        else
            return false;
    }

    private boolean isOnBottom(){
        // The last adapter row must be visible and end within getBottom() - marginBottom +
        // |getTop()|; top -200, bottom 800 and marginBottom 50 give a limit of 950, so a bottom of
        // 940 passes.
        if (getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1 && getChildAt(getChildCount()-1).getBottom() <= getBottom() - marginBottom + Math.abs(getTop()))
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

        // Ending a pull clears the direction so a fully visible list checks again next gesture.
        isDelegateEventDefinited = false;
    }

    @Override
    public float getListY() {
        return getTop();
    }

    @Override
    public float getFirstChildY() {
        return getChildAt(0).getTop();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The tag holds the state stored by onScrollStateChanged, defaulting to 0 (idle) before
        // any change.
        int oldState = view.getTag() == null ? 0 : (Integer)view.getTag();
        listener.onMove(oldState, view, null, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        view.setTag(scrollState);

        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (!(v instanceof ArticleListClassicCell)) {
                GBLog.d(TAG, "CHILD = " + v.getWidth() + "/" + v.getHeight());
            }
        }
    }

    @Override
    public void onMove(int scrollState, AbsListView view, RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
