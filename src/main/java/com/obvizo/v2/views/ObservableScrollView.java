/*
 * Forwards the vertical scroll changes of a scroll view to a callback whose type is shared with
 * ObservableWebView, so one listener can follow either view. Only the old and new vertical offsets
 * are passed; the horizontal ones are dropped.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView which tells its callback each change of its vertical scroll.
 */
public class ObservableScrollView extends ScrollView {

	private ObservableWebView.OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			// The new top offset is clamped at 0, so an overscroll to -20 is reported as 0, while
			// the old offset is passed as it is.
			mOnScrollChangedCallback.onScroll(oldt, Math.max(t, 0));
		}
	}

	public void setOnScrollChangedCallback(ObservableWebView.OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}
}
