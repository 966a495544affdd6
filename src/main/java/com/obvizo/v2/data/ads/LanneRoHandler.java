package com.obvizo.v2.data.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.lannero.android.publisher.views.LanneRoAdListener;
import com.lannero.android.publisher.views.LanneRoMobSearch;
import com.lannero.android.publisher.views.LanneRoMobWall;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

/**
 * Ads of the LanneRo network for a pool (the placement): its MobWall, a full screen dialog, for the splash;
 * its MobSearch ad (the top campaign of the pool, then the one matching a search) for a banner.
 */
public class LanneRoHandler extends AbstractAdHandler {

	private static final String TAG = LanneRoHandler.class.getSimpleName();

	private static final int BANNER_HEIGHT_DP = 50;

	private LanneRoMobWall mMobWall;
	private LanneRoMobSearch mMobSearch;
	private boolean mDone;

	public LanneRoHandler(Context context, String poolId, boolean isSplash) {
		super(context, poolId, isSplash);
	}

	@Override
	protected void requestAd() {
		if (mIsSplash)
			requestMobWall();
		else
			requestMobSearch();
	}

	private void requestMobWall() {
		mMobWall = new LanneRoMobWall(mContext, mPlacement);
		mMobWall.setLanneRoAdListener(new LanneRoAdListener() {
			@Override
			public void onReady() {
				if (mListener == null)
					return;
				GBLog.d(TAG, "MobWall ready for pool " + mPlacement);
				mMobWall.show();
				// The wall shows itself over the screen
				notifyLoaded(null);
			}

			@Override
			public void onStartDownloadAds() {
			}

			@Override
			public void onLoadAdSucceeded() {
			}

			@Override
			public void onLoadAdFailed(String error) {
				GBLog.w(TAG, "MobWall failed: " + error);
				finish(false);
			}

			@Override
			public void onAdDisappeared() {
				finish(true);
			}
		});
	}

	private void requestMobSearch() {
		mMobSearch = new LanneRoMobSearch(mContext, mPlacement);
		mMobSearch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				UiUtils.convertDpToPixel(BANNER_HEIGHT_DP, mContext)));
		mMobSearch.setLanneRoAdListener(new LanneRoAdListener() {
			@Override
			public void onReady() {
				GBLog.d(TAG, "MobSearch ready for pool " + mPlacement);
				notifyLoaded(mMobSearch);
			}

			@Override
			public void onStartDownloadAds() {
			}

			@Override
			public void onLoadAdSucceeded() {
			}

			@Override
			public void onLoadAdFailed(String error) {
				GBLog.w(TAG, "MobSearch failed: " + error);
				notifyFailed();
			}

			@Override
			public void onAdDisappeared() {
			}
		});
	}

	/** The wall ends once: it failed, or it was closed */
	private void finish(boolean closed) {
		if (mDone)
			return;
		mDone = true;
		if (mMobWall != null && mMobWall.isShowing())
			mMobWall.dismiss();
		if (closed)
			notifyClosed();
		else
			notifyFailed();
	}

	@Override
	public boolean needsCustomCloseButton() {
		// The wall closes itself (its close link, the back key)
		return false;
	}

	@Override
	public boolean needsTimer() {
		return false;
	}

	@Override
	public void destroy() {
		super.destroy();
		if (mMobWall != null && mMobWall.isShowing()) {
			mDone = true;
			mMobWall.dismiss();
		}
	}
}
