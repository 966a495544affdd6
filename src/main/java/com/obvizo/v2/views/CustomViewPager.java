package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager which reports to its listener the touches on a page (click) and the vertical
 * moves of the finger over it (scroll, fling), while still paging horizontally.
 */
public class CustomViewPager extends ViewPager {

	public interface OnPagerListener {
		/**
		 * @param deltaY vertical distance since the last move (positive when the finger goes up)
		 */
		public void onScroll(float deltaY);

		/**
		 * @param deltaY vertical distance of the fling (positive when the finger went up)
		 */
		public void onFling(float deltaY);

		public void onPagerClick();
	}

	private OnPagerListener mOnPagerListener;
	private GestureDetector mGestureDetector;

	public CustomViewPager(Context context) {
		super(context);
		init(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mOnPagerListener != null) {
					mOnPagerListener.onPagerClick();
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mOnPagerListener != null && Math.abs(distanceY) > Math.abs(distanceX)) {
					mOnPagerListener.onScroll(distanceY);
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mOnPagerListener != null && e1 != null && Math.abs(velocityY) > Math.abs(velocityX)) {
					mOnPagerListener.onFling(e1.getY() - e2.getY());
				}
				return false;
			}
		});
	}

	public void setOnPagerListener(OnPagerListener listener) {
		mOnPagerListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
