package com.obvizo.v2.fragments.map;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.adapters.MapsListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that is used for all the list of type MAP. Displays a horizontal container holding the list
 * and the map; the right navbar button switches between them.
 * Contains all the logic to display the categories : drop down, pager, circle band.
 */
public class MapsListPagerFragment extends SimpleNavbarPagerFragment {
	private static final String TAG = MapsListPagerFragment.class.getSimpleName();
	private int mDeviceWidth;
	private LinearLayout mFragmentContainer;
	private MapListFragment mMapListFragment;
	
	private SettingsConstants.TemplateType mTemplateType;
	private static final String KEY_TEMPLATE_TYPE = "templateType";
	/**
	 * Points last reported per subsection page, keyed by page index, so the map can be refilled
	 * when the user changes page.
	 */
	private SparseArray<List<GBMaps>> mMapsListItemsBySubsection = new SparseArray<List<GBMaps>>();
	private MapsListPagerAdapter.MapsListListener mMapsListListener = new MapsListPagerAdapter.MapsListListener() {
		@Override
		public void refreshMapPlaces(ArrayList<GBMaps> pointsList, int subsectionIndex) {
			// An index of -1 means the section has no subsections; its points are stored under
			// page 0 so refreshMarkersOnMap(0) still finds them.
			int index = (subsectionIndex == -1 ? 0 : subsectionIndex);
			mMapsListItemsBySubsection.put(index, pointsList);
			// Only the page on screen may push points to the map; other pages only fill the cache
			// until they are selected.
			if (subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex) {
				mMapListFragment.refreshMapPoints(pointsList, subsectionIndex);
			}
		}
	};

	public MapsListPagerFragment() {
		
	}

	/**
	 * @param pSectionId the ID of the section for this fragment
	 * @param pSubsectionIndex the starting page of this fragment
	 */
	public MapsListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GBLog.i(TAG, "onCreateView");
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The no-arg constructor used on recreation leaves the template type null, so it is read
		// back from the state saved in onSaveInstanceState.
		if (mTemplateType == null && savedInstanceState != null) {
			mTemplateType = (SettingsConstants.TemplateType) savedInstanceState.getSerializable(KEY_TEMPLATE_TYPE);
		}

		//Add the LIST FRAGMENT and the MAP FRAGMENT
		inflater.inflate(R.layout.maps_list_pager_fragment, getContentView(), true);
		mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
		FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);

		mDeviceWidth = getResources().getDisplayMetrics().widthPixels;
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		
		FragmentStatePagerAdapter adapter = new MapsListPagerAdapter(getChildFragmentManager(),
				mSectionId, mTemplateType, mMapsListListener);
        mPager.setAdapter(adapter);

		// add the fragment on the view hierarchy
		mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		// After recreation the child fragment manager has already restored the map fragment;
		// reusing it avoids adding a second one to the same container.
		mMapListFragment = (MapListFragment) getChildFragmentManager().findFragmentById(mapContainer.getId());
		if (mMapListFragment == null) {
			mMapListFragment = new MapListFragment(mSectionId);

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(mapContainer.getId(), mMapListFragment, "map" + hashCode());
			ft.commit();
		}

		// When the list is disabled there is no toggle button and the map is always shown.
		if(Settings.getGbsettingsSectionsDisplaylist(mSectionId)){
			boolean displayListFirst = Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);
			CommonNavbarButton rightButton = CommonNavbarButton.createTwoStatesButton(getActivity(), mSectionId, 
					R.drawable.maps_list_icon, R.drawable.maps_point_icon);
			//Display the map first
			if(!displayListFirst){
				scrollToMapWithoutAnim();
				rightButton.setSelected(true);
			}

			mNavbar.addRightButton(rightButton, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleMapAndList();
					// The button's selected state follows the map being on screen, matching the
					// initial setSelected(true) when the map is shown first.
					v.setSelected(!v.isSelected());
				}
			});
		}else{
			scrollToMapWithoutAnim();
		}
		
		initPagerBehaviour();
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_TEMPLATE_TYPE, mTemplateType);
	}

    @Override
    protected void initPagerBehaviour() {
        super.initPagerBehaviour();
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
			
			public void onPageSelected(int position) {
				setSelection(position);
				// The map shows the cached points of the newly selected page.
				refreshMarkersOnMap(position);
			}
		});
    }

	/**
	 * Method called in order to come back and forth between the map and the list. If the map is shown, display the list, and
	 * vice versa.
	 * Manage the categories visibility.
	 */
	private void toggleMapAndList() {
		Animation ani = null;
		// Any non-zero scrollX means the container is scrolled toward the map.
		if (mFragmentContainer.getScrollX() != 0) {
			//Map is displaying, displays the LIST
			ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);	
			// Category controls exist only with more than one subsection. They reappear after the
			// scroll ends, so they show once the list is in place.
			if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
				ani.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}

					public void onAnimationEnd(Animation animation) {
						showOrHideCategorie(true);
					}
				});
			}
		} else {
			// we are on the LIST, displays the MAP
			ani = new ScrollAnim(0, mDeviceWidth);
			if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
				// Hidden before the scroll starts, so they are never visible over the map.
				showOrHideCategorie(false);
			}
		}
		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setStartOffset(0);
		mFragmentContainer.startAnimation(ani);
	}

	/**
	 * Shows or hides the categories indicator. When hiding, the underNavbar is resized to the navbar height.
	 * @param toVisible set to true to display the categories indicator
	 */
	private void showOrHideCategorie(boolean toVisible) {
		switch (mCategoryTemplate) {
		case CIRCLEBAND:
			mCircleBand.setVisibility(toVisible ? View.VISIBLE : View.GONE);
			break;
		case PAGER:
			mCategoryPagerIndicator.setVisibility(toVisible ? View.VISIBLE : View.GONE);
			break;
		case DROPDOWN:
			mCategorieDropdown.setVisibility(toVisible ? View.VISIBLE : View.GONE);
			break;
		default:
			//nothing
			break;
		}
		
		// Only hiding resizes the underNavbar; showing the categories again does not restore its
		// height.
		if(!toVisible){
			//scroll up
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
			params.height = mNavbar.getHeight();
			mUnderNavbar.setLayoutParams(params);
		}
	}

	/**
	 * Scroll until the map without animation
	 */
	private void scrollToMapWithoutAnim(){
		mFragmentContainer.scrollTo(mDeviceWidth, 0);
        
        // Delayed by 1200 ms and run on the thread that created the Handler. Unlike the toggle, it
        // hides categories whatever the subsection count.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			public void run() {
				showOrHideCategorie(false);
			}
		}, 1200);
	}
	
	/**
	 * Animation class between the pages of ScrollX
	 */
	private class ScrollAnim extends Animation {
		private int mInitialX, mTargetedX;
		
		public ScrollAnim(int initialX, int targetedX) {
			mInitialX = initialX;
			mTargetedX = targetedX;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear between the two offsets, weighted by the interpolated time. For example,
			// going from 1080 to 0, a time of 0.5 gives 540.
			int newScrollX = (int) (mInitialX + ((mTargetedX - mInitialX) * interpolatedTime));
			mFragmentContainer.scrollTo(newScrollX, 0);
		}
	}
	
	private void refreshMarkersOnMap(final int subsectionIndex) {
		// Passes whatever the page last reported, or null if that page has not reported points
		// yet.
		mMapListFragment.refreshMapPoints(mMapsListItemsBySubsection.get(subsectionIndex), subsectionIndex);
	}
}
