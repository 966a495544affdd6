package com.obvizo.v2.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.fragments.map.MapsListGrid;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *  The pager adapter, which provides the pages to the view pager widget.
 */
public class MapsListPagerAdapter extends FragmentStatePagerAdapter{

	private static final String TAG = ArticlesListPagerAdapter.class.getSimpleName();

	/** The fragments used across the Pager */
	protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
	/** The subsection count */
	private int mSubsectionsCount;
	/** Section id on which the adapter is based on */
	private String mSectionId;
	/** Does the section use subsections ? */
	private boolean hasSubsections = false;

	private MapsListListener mMapsListListener;

	/** The section template type */
	private SettingsConstants.TemplateType mTemplateType;

	/**
	 * Constructs the adapter
	 * @param fm Fragment manager
	 * @param pSectionId The sectionId for which sub sections will be displayed
	 */
	public MapsListPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType template, MapsListListener mapsListListener) {
		super(fm);
		mTemplateType = template;
		mSectionId = pSectionId;

		// A section with subsections disabled, or with none configured, still shows one page.
		mSubsectionsCount = (Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) == 0 
				|| !Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId)? 1: Settings.getGbsettingsSectionsSubsectionsCount(pSectionId));
		// True exactly when mSubsectionsCount holds the configured count. Otherwise the single
		// page uses index -1.
		hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && 
		Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0;
		mMapsListListener = mapsListListener;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mSubsectionsCount;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment rtn;
		// Without subsections a single page is shown with index -1
		if(!hasSubsections)
			position = -1;

		// Fragments are cached by weak reference, keyed on the index (-1 included). A fragment is
		// reused while still reachable and recreated once it has been collected.
		if(mFragList.get(position) != null && mFragList.get(position).get() != null)
			rtn = mFragList.get(position).get();
		else{
			rtn = createMapsFragment(mSectionId, position, mTemplateType);
			mFragList.put(position, new WeakReference<Fragment>(rtn));
		}
		return rtn;
	}
	
	
	/**
	 * Creates the list fragment matching the section template.
	 * @param pSectionId the section to display
	 * @param pSubsectionIndex the subsection index, -1 when there are none
	 * @param template the section template type
	 * @return the new fragment
	 */
	private Fragment createMapsFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template){
		Fragment rtn;
		switch(template){
		case MAP_LIST_CLASSIC:
			rtn = new MapsListClassic(pSectionId, pSubsectionIndex, mMapsListListener); 
			break;
		case MAP_LIST_GRID:
			rtn = new MapsListGrid(pSectionId, pSubsectionIndex, mMapsListListener);
			break;
		default: //Fall back to the classic list
			GBLog.w(TAG, "Cannot instanciate list template for section" + pSectionId);
			rtn = new MapsListClassic(pSectionId, pSubsectionIndex, mMapsListListener); 
			break;
		}
		return rtn;
	}

	/**
	 * Not calling super keeps the pager from restoring earlier fragments or their saved states, so
	 * pages are rebuilt through getItem.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		//Saved state is not restored
	}
	/**
	 * Handed to every list fragment this adapter creates.
	 */
	public interface MapsListListener{
		public void refreshMapPlaces(ArrayList<GBMaps> places, int subsectionIndex);
	}
}
