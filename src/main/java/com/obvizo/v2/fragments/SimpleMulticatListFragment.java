/*
 * Base for list pages shown inside a SimpleNavbarPagerFragment. It stores the section id and
 * subsection index in the fragment arguments, and onCreate restores them together with the
 * category template. onCreateView inflates the shared multicat layout, sets the no-content image
 * from settings and takes the first cell and under-navbar views from the parent. Pull-to-refresh
 * reloads the first page through DataManager with this fragment as listener, and onRefreshRTLM
 * asks for the page in mNextPage. Subclasses switch between their own adapter and the placeholder
 * adapter with processGoneFishing and unlockFromGoneFishing.
 */
package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public abstract class SimpleMulticatListFragment extends Fragment implements IDataManager.ItemsListener, PullToRefreshLayout.RefreshListener {

	protected String mSectionId = null;
	/**
	 * -1 means no subsection index was given and is also the default read back from the arguments.
	 */
	protected int mSubsectionIndex = -1;
	/**
	 * A template other than NONE is set only when subsections are enabled and more than one
	 * exists.
	 */
	protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
	ArrayList<GBItem> mItemsList;
	
	protected String mSortingName;
	/**
	 * Passed as the page to load in onRefreshRTLM, together with mSortingName.
	 */
	protected String mNextPage;
	public View mFirstCell;
	public View mUnderNavbar;

	protected View mRootView;
	private ViewGroup mContentView;

	protected ImageView mNoContentImage;
	protected GoneFishingAdapter mGoneFishingAdapter;
	
	public SimpleMulticatListFragment() {
		// A freshly built fragment has no arguments yet, so this keeps the defaults; onCreate
		// restores the values once arguments are attached.
		recoverBundle(getArguments());
	}
	
	public SimpleMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		// Writes into existing arguments when present, so values already stored there are kept.
		Bundle b = createOrGetBundle();
		b.putString("sectionId", pSectionId);
		b.putInt("subsection_index", pSubsectionIndex);
		mCategoryTemplate = 
				(Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId)
				&& Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) > 1)
				? Settings.getGbsettingsSectionsCategoriesTemplate(pSectionId)
				: SettingsConstants.CategoryTemplate.NONE;
		setArguments(b);
	}
	
	protected void recoverBundle(Bundle b) {
		if (b != null) {
			mSectionId = b.getString("sectionId");
			mSubsectionIndex = b.getInt("subsection_index", -1);
			mCategoryTemplate = (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
					&& Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1)
					? Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId)
					: SettingsConstants.CategoryTemplate.NONE;
		}
	}
	
	public Bundle createOrGetBundle() {
		Bundle b = getArguments();
		return ( b == null) ? new Bundle() : b;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the section fields are set even when the framework
		// re-creates the fragment through the empty constructor.
		recoverBundle(getArguments());
		
		mItemsList = new ArrayList<GBItem>();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.root_multicat_fragment, null, false);

		mContentView = (ViewGroup) mRootView.findViewById(R.id.multicat_page_root);
		
		// No content image
		mNoContentImage = (ImageView) mRootView.findViewById(R.id.no_content_image);
		mNoContentImage.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsNocontentimageImageurl(mSectionId)));
		
		// The parent must be a SimpleNavbarPagerFragment; these views come from it and not from
		// this layout.
		mFirstCell = ((SimpleNavbarPagerFragment) getParentFragment()).mFirstCell;
		mUnderNavbar = ((SimpleNavbarPagerFragment) getParentFragment()).mUnderNavbar;

		mGoneFishingAdapter = new GoneFishingAdapter(getActivity(), mSectionId);
		
		return mRootView;	
	}
	
	@Override
	public void onRefreshPTR() {
    	// Analytics
    	StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));

		// Reloads this section and subsection, with results delivered back to this fragment as
		// ItemsListener.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, false);
	}

	@Override
	public void onRefreshRTLM() {
		DataManager.instance().getItems(this, mNextPage, mSectionId, mSubsectionIndex, mSortingName, false, true, true, false);
	}
	
	public ArrayList<GBItem> getmItemsList() {
		return mItemsList;
	}
	
    protected ViewGroup getContentView() {
	    return mContentView;
    }
    
    /**
     * Shows the placeholder adapter and clears DataManager's item cache.
     */
    protected void processGoneFishing(ListView lv){
    	lv.setAdapter(mGoneFishingAdapter);
    	DataManager.instance().clearItemsCache();
    }
    
    /**
     * Restores the real adapter without losing the scroll position: it records the first visible
     * position and that row's top offset, sets the adapter and reapplies both. Example: row 12
     * with its top at -40 px comes back at row 12, -40 px. At index 0 nothing is reapplied.
     */
    protected void unlockFromGoneFishing(ListView lv, BaseAdapter adapter){
    	/**
		 * Sauvegarde de la position tactile & affichées
		 */
		int index = lv.getFirstVisiblePosition();
		View vI = lv.getChildAt(0);
		int top = (vI == null) ? 0 : vI.getTop();
		
		lv.setAdapter(adapter);
		
		
		/**
		 * Remettre la liste à la bonne positon de défilement
		 */		
		if (index != 0){
			lv.setSelectionFromTop(index, top);
		}
    }

	/**
	 * Manage "No content" image in function of items shown (or not)
	 */
	protected void manageNoContentImageDisplay() {
	    if (getmItemsList().size() == 0)
	    	mNoContentImage.setVisibility(View.VISIBLE);
	    else
	    	mNoContentImage.setVisibility(View.GONE);
    }
}
