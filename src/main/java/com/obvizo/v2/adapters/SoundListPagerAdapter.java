/*
 * Supplies a ViewPager with one sound list fragment per enabled subsection of a section, or a
 * single page when subsections are disabled or number zero. getItem caches each created fragment
 * under its index with a weak reference and reuses it while the fragment is still reachable.
 * createSoundFragment picks the SoundCloud or podcast list by the section's service when the
 * template is the classic sound list, and a placeholder fragment otherwise.
 */
package com.obvizo.v2.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.sound.SoundCloudListClassic;
import com.obvizo.v2.fragments.sound.SoundPodcastListClassic;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

public class SoundListPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = SoundListPagerAdapter.class.getSimpleName();

	
	private String mSectionId;
	
	private int mSubsectionsCount;
	
	/**
	 * Keyed by the subsection index, or -1 when there are no subsections; weak references let
	 * fragments the pager has dropped be collected.
	 */
	protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
	
	private boolean hasSubsections = false;
	
	private SettingsConstants.TemplateType mTemplateType;
	

	public SoundListPagerAdapter(FragmentManager fm, String pSectionId, View firstCell, View underNavbar, SettingsConstants.TemplateType template) {
		super(fm);
		
		this.mTemplateType = template;
		this.mSectionId = pSectionId;
		
		// The configured count applies only when subsections are enabled and nonzero; e.g.
		// subsections disabled with 4 configured gives 1 page.
		mSubsectionsCount = (Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0
				&& Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId)) ? 
						Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) : 1;
		// The same test as above, kept so that getItem can tell the single-page case apart.
		hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0;
	}

	
	@Override
	public int getCount() {
		return mSubsectionsCount;
	}

	@Override
	public Fragment getItem(int position) {
		
		// The only page, position 0, is remapped to index -1, and that index is both the cache key
		// and the subsection index given to the fragment.
		if (!hasSubsections) position = -1;//we're probably in a category => no subsections so index -1
		
		Fragment f;
		
		// A cache hit needs both the map entry and a referent that has not been collected.
		if (mFragList.get(position) != null && mFragList.get(position).get() != null)
			f = mFragList.get(position).get();
		else {
			f = createSoundFragment(mSectionId, position, mTemplateType);
			mFragList.put(position, new WeakReference<Fragment>(f));
		}
		
		
		return f;
		
		
	}
	
	private Fragment createSoundFragment(String sectionId, int pSubsectionIndex, SettingsConstants.TemplateType template){
		Fragment t;
		
		// Only SOUND_LIST_CLASSIC builds a real list; every other template logs a warning and gets
		// a SoonAvailableFragment.
		switch (template) {
		
			case SOUND_LIST_CLASSIC:
				
				if (Settings.getGbsettingsSectionsService(sectionId) == SettingsConstants.Service.SOUNDCLOUD){
					t = new SoundCloudListClassic(sectionId, pSubsectionIndex);
				} else {
					t = new SoundPodcastListClassic(sectionId, pSubsectionIndex);
				}
				
				break;
	
			default:
				GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
				t = new SoonAvailableFragment(sectionId);
				break;
		}
			
		return t;
	}

	/**
	 * Because the superclass is never given the saved state, no saved fragment states are
	 * restored, and every page comes from getItem.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		//state is intentionally not restored
	}
	
}
