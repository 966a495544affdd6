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
import com.obvizo.v2.fragments.events.EventListExpandable;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

/**
 * This adapter is used to manage EventEvent templates
 * an EventEventTemplate is a list of event in which you are able to click to see details
 * When subsections are disabled, a single page is created with subsection index -1
 */
public class EventListPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = EventListPagerAdapter.class.getSimpleName();
    // fragment reference
    protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
    private boolean hasSubsections = false;
    private int mSubsectionsCount;
    private String mSectionId;

    private SettingsConstants.TemplateType mTemplateType;

    /**
     * Page count is the subsection count when subsections are enabled and the count is non-zero,
     * else 1. For example, enabled with 4 gives 4 pages.
     */
    public EventListPagerAdapter(FragmentManager fm, String pSectionId, View firstCell, View underNavbar,
                                 SettingsConstants.TemplateType template) {
        super(fm);
        mTemplateType = template;
        mSectionId = pSectionId;
        // we get subsections count
        mSubsectionsCount = Settings.getGbsettingsSectionsSubsectionsCount(
                pSectionId) != 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) ? Settings.getGbsettingsSectionsSubsectionsCount(
                pSectionId) : 1;
        // Must agree with the page count: false exactly when one page stands in for the whole
        // section.
        hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) &&
            Settings.getGbsettingsSectionsSubsectionsCount(pSectionId)
                != 0;
    }

    @Override
    public int getCount() {
        return mSubsectionsCount;
    }

    /**
     * On demand creation of the desired fragment
     */

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        if (!hasSubsections) {
            // Without subsections the single page always uses index -1, both as the cache key and
            // as the fragment's subsection index.
            position = -1;
        }
        if (mFragList.get(position) == null || mFragList.get(position).get() == null) {
            f = createEventFragment(mSectionId, position, mTemplateType);
            mFragList.put(position, new WeakReference<>(f));
        } else {
            f = mFragList.get(position).get();

        }
        return f;
    }

    /**
     * Saved pager state is not restored, so pages are built again through getItem.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /***
     * Create adapted fragment based on current section template
     * @param sectionId current section ID
     * @param pSubsectionIndex subsection position
     * @param template template type
     * @return the created fragment
     */
    private Fragment createEventFragment(String sectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
        Fragment t;
        // Only the expandable list template is handled. Any other template gets a placeholder
        // fragment instead of failing.
        switch (template) {

            case AGENDA_LIST_EXPANDABLE:
                t = new EventListExpandable(sectionId, pSubsectionIndex);
                break;
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }
        return t;
    }

}
