/*
 * Supplies the pages of a ViewPager for one photo section. There is one page per subsection when
 * subsections are enabled with a nonzero count, and a single page otherwise. getItem first looks
 * in a map of weak references keyed by subsection index and only calls createPhotoFragment when no
 * live fragment is found. createPhotoFragment picks a grid, Instagram-style or Pinterest-style
 * photo list from the template, with a placeholder fragment for any other template. restoreState
 * has an empty body, so state saved by the parent pager adapter is never restored.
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
import com.obvizo.v2.fragments.photos.PhotoListGrid;
import com.obvizo.v2.fragments.photos.PhotoListInstagram;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

public class PhotoListPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = PhotoListPagerAdapter.class.getSimpleName();

    /**
     * The fragments created so far, keyed by subsection index (-1 without subsections)
     */
    protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
    private String mSectionId;
    private SettingsConstants.TemplateType mTemplateType;
    private int mSubsectionsCount;
    private boolean hasSubsections = false;

    public PhotoListPagerAdapter(FragmentManager fm, String pSectionId, View firstCell, View underNavbar, SettingsConstants.TemplateType template) {
        super(fm);
        mTemplateType = template;
        mSectionId = pSectionId;
        // The settings count is used only when it is nonzero and subsections are enabled;
        // otherwise the pager shows one page. For example, enabled with 3 subsections gives 3
        // pages, while disabled with 3 subsections gives 1.
        mSubsectionsCount = (Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId)) ? Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) : 1;
        // Same condition as the count above; when false, getItem keys the single page as -1
        // instead of 0.
        hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0;
    }

    /**
     * Not calling super skips the parent's restoring of saved fragment states, so pages come only
     * from getItem and mFragList.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getCount() {
        return mSubsectionsCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (!hasSubsections) {
            // Without subsections the single page is stored under key -1 and its fragment is built
            // with subsection index -1, not 0.
            position = -1;
        }

        Fragment f;
        // The weak reference can outlive its fragment once it is collected, so both the entry and
        // its referent are checked before reuse.
        if (mFragList.get(position) != null && mFragList.get(position).get() != null) {
            f = mFragList.get(position).get();
        } else {
            // A new fragment replaces any cleared entry under the same key, so each key holds at
            // most one reference.
            f = createPhotoFragment(mSectionId, position, mTemplateType);
            mFragList.put(position, new WeakReference<Fragment>(f));
        }
        return f;
    }

    private Fragment createPhotoFragment(String sectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
        GBLog.i(TAG, "template " + template.toString());
        Fragment t;
        switch (template) {
            case PHOTO_LIST_GRID:
                t = new PhotoListGrid(sectionId, pSubsectionIndex);
                break;
            case PHOTO_LIST_INSTAGRAM:
                t = new PhotoListInstagram(sectionId, pSubsectionIndex);
                break;
            case PHOTO_LIST_PINTEREST:
                t = new PhotoListPinterest(sectionId, pSubsectionIndex);
                break;
            // Any template outside the three photo lists gets a SoonAvailableFragment for the
            // section, with a warning in the log.
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }
        return t;
    }
}
