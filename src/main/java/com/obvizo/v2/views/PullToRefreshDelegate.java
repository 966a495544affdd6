/*
 * Tracks vertical drags from raw MotionEvents and reports pull gestures to an OnPullListener.
 * onTouchPTREvent handles pulls downward (fromTop true) and onTouchRTLMEvent pulls upward (fromTop
 * false); both share touchY, currentY and shouldPull, so one gesture should go to only one of
 * them. Once a drag passes 4 pixels in the pull direction, each move adds to currentY, and release
 * reports the total through onPullUp and resets the state. checkEventUpDown only classifies a
 * move's direction, though it can seed touchY.
 */
package com.obvizo.v2.views;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.obvizo.v2.utils.GBLog;

public class PullToRefreshDelegate {
    private static final String TAG = PullToRefreshDelegate.class.getSimpleName();
    private OnPullListener listener;
    /**
     * touchY is the last y seen, with 0 meaning no gesture started; currentY is the pull distance
     * accumulated so far.
     */
    public float touchY;
    public float currentY;
    private boolean shouldPull;

    public PullToRefreshDelegate(OnPullListener listener) {
        this.listener = listener;
    }

    public boolean onTouchPTREvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                if (shouldPull){
                    listener.onPullUp(currentY, true);
                    // Reset so the next gesture starts fresh; returning true tells the caller the
                    // release was consumed.
                    touchY = currentY = 0;
                    shouldPull = false;
                    return true;
                }else {
                    touchY = currentY = 0;
                    GBLog.d(TAG, "touchY UP = " + touchY);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float moveY = event.getY();
                // The first move seeds touchY with its own y, so its delta is 0; because 0 means
                // unset, a touch at exactly y = 0 is re-seeded on every move.
                touchY = touchY==0?moveY:touchY;
                final float moveDelta = moveY - touchY;

                // For example touchY 100 and a move to 106 gives a delta of 6, which passes the
                // threshold and starts the pull.
                if (!shouldPull && moveDelta > 4)
                    shouldPull = true;

                // currentY goes negative when the finger drags back past the start, e.g. 10 plus a
                // delta of -15 gives -5; the next move then ends the pull through onPullUp.
                if (currentY < 0) {
                    listener.onPullUp(currentY, true);
                    shouldPull = false;
                    touchY = currentY = 0;
                    return true;
                }

                if (shouldPull) {
                    currentY = currentY>0?currentY:0;
                    // The listener gets the distance before this move, then currentY grows and
                    // touchY advances so the next delta is incremental: moves from 100 to 106 to
                    // 110 report (0, 6) and then (6, 4).
                    listener.onPullMove(currentY, moveDelta, true);
                    currentY += moveDelta;
                    touchY = moveY;
                    return true;
                }
            }
        }
        return false;
    }

    public boolean onTouchRTLMEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                if (shouldPull){
                    // Unlike onTouchPTREvent, a release here without an active pull leaves touchY
                    // and currentY as they were.
                    listener.onPullUp(currentY, false);
                    touchY = currentY = 0;
                    shouldPull = false;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float moveY = event.getY();
                touchY = touchY==0?moveY:touchY;
                // The sign is reversed so an upward drag, where y shrinks, gives a positive delta.
                final float moveDelta = touchY - moveY;

                if (!shouldPull && moveDelta > 4)
                    shouldPull = true;

                if (currentY < 0) {
                    listener.onPullUp(currentY, false);
                    shouldPull = false;
                    touchY = currentY = 0;
                    return true;
                }

                if (shouldPull) {
                    currentY = currentY>0?currentY:0;
                    listener.onPullMove(currentY, moveDelta, false);
                    currentY += moveDelta;
                    touchY = moveY;
                    return true;
                }
            }
        }
        return false;
    }

    public EventDelegate checkEventUpDown(MotionEvent event){
        EventDelegate ret;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                final float moveY = event.getY();
                touchY = touchY==0?moveY:touchY;
                final float moveDelta = moveY - touchY;
                // A positive delta means y grew, so the finger moved down the screen.
                if (moveDelta>0)
                    ret = EventDelegate.MoveDown;
                else if (moveDelta<0)
                    ret = EventDelegate.MoveUp;
                else
                    ret = EventDelegate.Undefinited;
                break;
            }
            default:
                ret = EventDelegate.Undefinited;
        }
        return ret;
    }

    /**
     * Undefinited covers moves with no change in y and every event other than ACTION_MOVE.
     */
    public enum EventDelegate {
        MoveUp, MoveDown, Undefinited
    }

    /**
     * Only onPullUp and onPullMove are called by this class.
     */
    public interface OnPullListener{
        public void onPullUp(float currentY, boolean fromTop);
        public void onPullMove(float currentY,float delta, boolean fromTop);
        public float getListY();
        public float getFirstChildY();
        public void onMove(int currentScrollState, AbsListView view, RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
