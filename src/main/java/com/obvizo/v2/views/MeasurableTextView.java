/*
 * Reports each measured height of a text view to one listener, together with the view's id, so one
 * listener can serve several views. The callback runs on every measure pass, which can happen more
 * than once per layout, and only after the superclass has set the measured size.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView which tells its listener the height it measured, along with its id.
 */
public class MeasurableTextView extends TextView {

	public interface OnMesureListener {
		public void onMesuredHeight(int mesuredHeight, int viewId);
	}

	/**
	 * Holds at most one listener; setting a new one replaces it, and null stops the reports.
	 */
	private OnMesureListener mOnMesureListener;

	public MeasurableTextView(Context context) {
		super(context);
	}

	public MeasurableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasurableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMesureListener(OnMesureListener listener) {
		mOnMesureListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mOnMesureListener != null) {
			mOnMesureListener.onMesuredHeight(getMeasuredHeight(), getId());
		}
	}
}
