/*
 * Adds pull gestures to a GridView: a touch goes to the delegate's onTouchPTREvent when the first
 * item is at or below marginTop, and to onTouchRTLMEvent when the last item is visible within
 * marginBottom. Pull callbacks and scroll events are relayed to listener.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

public class PullToRefreshGridView extends GridView implements AbsListView.OnScrollListener, PullToRefreshDelegate.OnPullListener{

    private PullToRefreshDelegate delegate;
    private PullToRefreshDelegate.OnPullListener listener;

    private int marginTop, marginBottom;

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses >= so a first child pushed below marginTop still counts as the top; a consumed
        // event returns true and skips the grid's own scrolling.
        if (getChildCount() > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= marginTop) {
            if (delegate != null && delegate.onTouchPTREvent(event)) {
                return true;
            }
        } else if (getCount() > 0 && getLastVisiblePosition() == getCount() - 1 && getChildAt(getChildCount()-1).getBottom() <= getBottom() - marginBottom) {
            if (delegate != null && delegate.onTouchRTLMEvent(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPullMove(float currentY, float deltaY, boolean shouldTranslateBox) {
        listener.onPullMove(currentY, deltaY, shouldTranslateBox);
    }

    @Override
    public void onPullUp(float currentY, boolean isTranslateUp) {
        listener.onPullUp(currentY, isTranslateUp);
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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The tag carries the scroll state last stored by onScrollStateChanged; the grid is sent
        // as the AbsListView with no RecyclerView.
        int oldState = (Integer)view.getTag();
        listener.onMove(oldState, view, null, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        view.setTag(scrollState);
    }

    @Override
    public void onMove(int scrollState, AbsListView view, RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
