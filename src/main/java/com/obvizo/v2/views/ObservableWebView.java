/*
 * A WebView that forwards vertical scroll changes to one registered callback, with negative
 * positions clamped to zero. After a scroll to a positive position it also schedules a check 500
 * ms later: if no newer scroll was recorded in tmpY and the view now sits at the top, the callback
 * is told again so listeners learn of the reset.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

	public interface OnScrollChangedCallback {
		public void onScroll(int lastY, int scrollY);
	}

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(final Context context) {
		super(context);
	}

	public ObservableWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null){
        	//negative scroll values are clamped to 0
        	int tmp = t<0?0:t;
			mOnScrollChangedCallback.onScroll(oldt, tmp);
			// Records the latest reported position so the delayed check can tell whether another
			// scroll event came in meanwhile.
			tmpY = tmp;
			if (tmp>0){
				final int y = tmp; 
				//re-notify if the view has been reset to the top without a further scroll event
				new Handler().postDelayed(new Runnable() {				   
				    public void run() {
				       // y == tmpY means no later onScrollChanged has run since this check was
				       // scheduled.
				       if (y==tmpY && getScrollY()==0 && y>0){
				    	   ObservableWebView.this.mOnScrollChangedCallback.onScroll(t, getScrollY());
				       }
				    }
				}, 500);
			}
		}
	}

	/**
	 * Last clamped scroll position passed to the callback.
	 */
	protected int tmpY;

	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return mOnScrollChangedCallback;
	}

	public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	/**
	 * Content height minus view height, e.g. a range of 3000 px in an 800 px view gives 2200 as
	 * the largest scroll offset.
	 */
	public int getScrollMax() {
		return computeVerticalScrollRange() - getHeight();
	}
}
