package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvizo.v2.adapters.CustomPullToPagerAdapter;
import com.obvizo.v2.utils.GBLog;

/**
 * ViewPager whose first page is a "pull to refresh" page and whose last page (when more items
 * can be loaded) is a "release to load more" page. The page listener arms the refresh
 * (setIsPtr / setIsRtlm) while the user drags far enough onto these pages; releasing the finger
 * then asks the listener to refresh or to load more, until hidePtr / hideRtlm.
 */
public class GBPullToViewPager extends ViewPager {

	private static final String TAG = GBPullToViewPager.class.getSimpleName();

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	private PullToRefreshLayout.RefreshListener mRefreshListener;
	private int mPtrThreshold;
	private int mRtlmThreshold;
	private int mDragThreshold;

	private boolean mIsPtr = false;
	private boolean mIsRtlm = false;
	private boolean mIsLoading = false;
	private boolean mIsFirstLayout = true;
	private float mDownX;

	public GBPullToViewPager(Context context) {
		super(context);
	}

	public GBPullToViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param listener asked to refresh / to load more
	 * @param ptrThreshold horizontal distance the finger must travel for a refresh
	 * @param rtlmThreshold horizontal distance the finger must travel for a load more
	 * @param dragThreshold part of the refresh / load more page that must show to arm them
	 */
	public void initUI(PullToRefreshLayout.RefreshListener listener, int ptrThreshold, int rtlmThreshold, int dragThreshold) {
		mRefreshListener = listener;
		mPtrThreshold = ptrThreshold;
		mRtlmThreshold = rtlmThreshold;
		mDragThreshold = dragThreshold;
	}

	public int getDragThresHold() {
		return mDragThreshold;
	}

	public void setIsPtr(boolean isPtr) {
		mIsPtr = isPtr;
	}

	public void setIsRtlm(boolean isRtlm) {
		mIsRtlm = isRtlm;
	}

	public boolean getIsFirstLayout() {
		return mIsFirstLayout;
	}

	public void hidePtr() {
		mIsPtr = false;
		mIsLoading = false;
		CustomPullToPagerAdapter adapter = getPullToAdapter();
		if (adapter != null) {
			adapter.initializePTRInitialState();
		}
	}

	public void hideRtlm() {
		mIsRtlm = false;
		mIsLoading = false;
		CustomPullToPagerAdapter adapter = getPullToAdapter();
		if (adapter != null) {
			adapter.initializeRTLMInitialState();
		}
	}

	private CustomPullToPagerAdapter getPullToAdapter() {
		PagerAdapter adapter = getAdapter();
		return (adapter instanceof CustomPullToPagerAdapter) ? (CustomPullToPagerAdapter) adapter : null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mIsFirstLayout = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mIsFirstLayout = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				releasePull(ev.getX() - mDownX);
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The finger leaves the screen: starts the armed refresh or load more
	 *
	 * @param deltaX horizontal distance travelled by the finger (positive to the right)
	 */
	private void releasePull(float deltaX) {
		if (mIsLoading || mRefreshListener == null) {
			return;
		}

		CustomPullToPagerAdapter adapter = getPullToAdapter();
		if (mIsPtr && deltaX >= mPtrThreshold) {
			GBLog.d(TAG, "release to refresh");
			mIsLoading = true;
			if (adapter != null) {
				adapter.doLoadingAnimation();
			}
			mRefreshListener.onRefreshPTR();
		} else if (mIsRtlm && -deltaX >= mRtlmThreshold) {
			GBLog.d(TAG, "release to load more");
			mIsLoading = true;
			if (adapter != null) {
				adapter.doLoadingAnimation();
			}
			mRefreshListener.onRefreshRTLM();
		}
	}
}
