/*
 * A pager fragment that places a ViewPager of event lists and a map side by side in one
 * horizontally scrolled container, and switches between them by moving the container's scroll
 * offset between 0 (list) and one screen width (map). Each list page reports its events through
 * the listener, which caches them per subsection index. The map is redrawn at once when the
 * reporting page is current, or later when the pager selects that page. The map fragment is added
 * to the child fragment manager once and reused after that. Section settings decide whether a list
 * exists and whether the map is shown first.
 */
package com.obvizo.v2.fragments.events;

import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.adapters.EventListMapPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public class EventListMapPagerFragment extends SimpleNavbarPagerFragment {

	private static final String TAG = EventListMapPagerFragment.class.getSimpleName();
	private SettingsConstants.TemplateType mTemplateType;
	private static final String KEY_TEMPLATE_TYPE = "templateType";
	private LinearLayout mFragmentContainer;
	private ImageButton mMapButton;
	private int mDeviceWidth;
	private EventMapListFragment mEventMapListFragment;
	/**
	 * Per-page event cache, so a page selected later can be drawn on the map without its list
	 * reporting again; a report with index -1 is stored under key 0.
	 */
	private SparseArray<List<GBEvent>> mMapsListItemsBySubsection = new SparseArray<List<GBEvent>>();
	private MapsListListener mMapsListListener = new MapsListListener() {
		
		public void refreshMapPlaces(ArrayList<GBEvent> pointsList, int subsectionIndex) {
			
			// Example: a report with index -1 goes into slot 0 and always redraws the map, while a
			// report with index 2 redraws only if page 2 is current, and otherwise waits in slot 2
			// until onPageSelected(2).
			mMapsListItemsBySubsection.put(((subsectionIndex == -1) ? 0 : subsectionIndex), pointsList);
			
			if (subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex) {
				
				mEventMapListFragment.refreshEventPoints(pointsList, subsectionIndex);
			
			}
			
		}
	
	};
	
	/**
	 * Moves the container's horizontal scroll from one offset to another in step with the
	 * animation's interpolated time, calling scrollTo on each frame.
	 */
	private class ScrollAnim extends Animation { 
        private int mInitialX;
        private int mTargetedX;
        
        public ScrollAnim( int initialX, int targetedX ) {
        	mInitialX = initialX;
        	mTargetedX = targetedX;
        }
        
        @Override 
        protected void applyTransformation( float interpolatedTime, Transformation t ) { 
        	// Example: from 0 to 1080 at interpolated time 0.5 gives 540; the int cast truncates
        	// toward zero.
        	int newScrollX = (int)(mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
        	mFragmentContainer.scrollTo(newScrollX, 0);
	    } 
	}

	/** 
	 * 
	 * Interface that defines a map listener
	 *
	 */
	public interface MapsListListener {
		
		public void refreshMapPlaces(ArrayList<GBEvent> pointsList, int subsectionId);
	
	}
	

	public EventListMapPagerFragment() {
		super();
	}

	public EventListMapPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {

		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	GBLog.i(TAG, "onCreateView");
    	
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A type passed to the constructor wins; the saved value is read only when the fragment
        // was rebuilt through the no-arg constructor.
        if (mTemplateType == null && savedInstanceState != null) {
            mTemplateType = (SettingsConstants.TemplateType) savedInstanceState.getSerializable(KEY_TEMPLATE_TYPE);
        }

        // The layout goes into the base class's content view, so the views below are looked up
        // from the root v that the base class returned.
        inflater.inflate(R.layout.event_list_map_pager_fragment, getContentView(), true);
        mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
        
        FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);
        mMapButton = (ImageButton) v.findViewById(R.id.map_button);
        
        // This pixel width is both the map's width and the scroll offset that brings the map into
        // view.
        mDeviceWidth = getResources().getDisplayMetrics().widthPixels;
        
        mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
       
        EventListMapPagerAdapter adapter = new EventListMapPagerAdapter(this.getChildFragmentManager(), mSectionId, mTemplateType, mMapsListListener);
        
        mPager.setAdapter(adapter);
        // Sizing the map to exactly one screen width makes a one-width scroll land exactly on it.
        mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        
        // A map fragment already held by the child fragment manager is reused, so no second one is
        // added.
        mEventMapListFragment = (EventMapListFragment) getChildFragmentManager().findFragmentById(mapContainer.getId());
        if (mEventMapListFragment == null) {
            mEventMapListFragment = new EventMapListFragment(mSectionId);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(mapContainer.getId(), mEventMapListFragment, "map"+hashCode());
            ft.commit();
        }
        
        /**
         * If there is also a list to display, set up the map-switch button
         * and the action to execute
         */
        if (Settings.getGbsettingsSectionsDisplaylist(mSectionId)) {
        	
        	boolean displayListFirst = Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);
            	
        	// When the map comes first, the view jumps straight to it and the button is hidden,
        	// leaving no control here to return to the list.
        	if (!displayListFirst) {            	
        		
        		scrollToMapWithoutAnim();
        		mMapButton.setVisibility(View.GONE);
        		
        	}
        		
            mMapButton.setImageResource(R.drawable.byajaccio_map_icon);
            
            mMapButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icon is picked from the scroll offset before toggleMapAndList changes
					// it.
					toggleButtonBackground();
					
					toggleMapAndList();
				}
			});
        
        } else { // If there is no list to display, just scroll to the map
        	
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
	
    /**
     * Switches the button src background
     */
    private void toggleButtonBackground() {

    	// A nonzero offset means the map is showing and the tap returns to the list, so the map
    	// icon is set; at 0 the list icon is set.
    	int imageResource = (mFragmentContainer.getScrollX() != 0) ? R.drawable.byajaccio_map_icon : R.drawable.byajaccio_list_icon;
    	
    	mMapButton.setImageResource(imageResource);
    	
    }
    
    @Override
    protected void initPagerBehaviour() {
    	
        super.initPagerBehaviour();
        
		// On each selection the base class selection is updated and the map redrawn from that
		// page's cached events; a page that has not reported yet passes null, which leaves the map
		// empty.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {

				setSelection(position);
				
				refreshMarkersOnMap(position);
				
			}
		});

	}

	/**
     * Toggles between the list and the map view with a scroll animation
     */

	private void toggleMapAndList() {
		
		Animation ani;
		
		// Nonzero offset means the map is showing, so it slides back to 0; the category control
		// reappears only in onAnimationEnd, while hiding in the other branch happens before the
		// slide starts.
		if (mFragmentContainer.getScrollX() != 0) {
			
			ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);
			
			// Category controls are only toggled for sections with more than one subsection.
			if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
				
				Animation.AnimationListener listener = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						showOrHideCategorie(true);
					}
					
				};
				
				ani.setAnimationListener(listener);
			
			}
			
		} else {
			
			ani = new ScrollAnim(0, mDeviceWidth);
			
			if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
				showOrHideCategorie(false);
			}
			
		}
		

		// A 300 ms decelerating slide; the last frame's scrollTo leaves the container at the
		// target offset.
		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setStartOffset(0l);
		mFragmentContainer.startAnimation(ani);
	}
	
	/**
	 * Either shows or hides the right categorie template
	 * 
	 * @param toVisible
	 * 
	 */
	private void showOrHideCategorie(boolean toVisible) {

		// Only the control matching the current category template is changed; any other template
		// changes nothing here.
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
			break;
		}
		
		// When hiding, the space under the navbar takes the navbar's current height; showing
		// leaves that height as it is.
		if (!toVisible) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
			params.height = mNavbar.getHeight();
			mUnderNavbar.setLayoutParams(params);
		}

	}

	/**
	 * Scrolls instantly to the map view
	 */
	private void scrollToMapWithoutAnim() {
		// The map offset is set at once, but the category control is hidden 1200 ms later through
		// a Handler bound to the calling thread's looper.
		mFragmentContainer.scrollTo(mDeviceWidth, 0);
		
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	      public void run() {
	    	showOrHideCategorie(false);
	      }
	    }, 1200);
		
	}
	
	/**
	 * 
	 * Instantly draws the markers and key points on the fragment's map 
	 * by calling the EventMapListFragment drawing method
	 * 
	 * @param subsectionIndex
	 * 
	 */
	private void refreshMarkersOnMap(int subsectionIndex) {
		
		// The sparse array returns null for a page whose list has not reported yet.
		mEventMapListFragment.refreshEventPoints(mMapsListItemsBySubsection.get(subsectionIndex), subsectionIndex);
	
	}

}
