package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbar;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.lang.ref.WeakReference;

/**
 * Base of the detail activities: the items of a section are swiped through a pager, one fragment a page.
 * The subclass inflates its layout in mRootContainer, sets mNavbar and mPager, then gives mPagerAdapter to mPager.
 */
public abstract class DetailSwipeActivity extends FragmentActivity
{
	private static final String TAG = DetailSwipeActivity.class.getSimpleName();

	protected String									mSectionId;
	protected ViewGroup									mRootContainer;
	protected CommonNavbar								mNavbar;
	protected ViewPager									mPager;
	protected DetailPagerAdapter						mPagerAdapter;

	/** The fragments the pager holds, by position */
	protected SparseArray<WeakReference<Fragment>>	mFragList	= new SparseArray<WeakReference<Fragment>>();

	/** The fragment showing the item at the given position */
	protected abstract Fragment newFragment(int position);

	/** The number of items to swipe through */
	protected abstract int nbFragments();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relative_root_view);
		mRootContainer = (ViewGroup) findViewById(R.id.root_container);

		mPagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
	}

	@Override
	public void onStart()
	{
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		StatsManager.getInstance().startTrackingExternStats(this);

		super.onStart();
	}

	@Override
	public void onStop()
	{
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);

		super.onStop();
	}

	/**
	 * Gives the pages of the detail: getItem returns the fragment already shown at a position, or makes it.
	 */
	public class DetailPagerAdapter extends FragmentStatePagerAdapter
	{
		public DetailPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			WeakReference<Fragment> wrf = mFragList.get(position);
			Fragment fragment = wrf != null ? wrf.get() : null;
			if (fragment == null)
			{
				GBLog.d(TAG, "New fragment at position " + position);
				fragment = newFragment(position);
				if (fragment != null)
					mFragList.put(position, new WeakReference<Fragment>(fragment));
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			return nbFragments();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			mFragList.remove(position);
			super.destroyItem(container, position, object);
		}
	}
}
