/*
 * Supplies the fragments for a section's video list pager: one page per subsection when
 * subsections are enabled and have a non-zero count, and a single page otherwise. Each fragment's
 * class is chosen from the section's template. Fragments are cached under weak references keyed by
 * position, so getItem returns the same instance while it is still reachable and creates a new one
 * after it has been collected.
 */
package com.obvizo.v2.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.video.VideosListClassic;
import com.obvizo.v2.fragments.video.VideosListClassicUne;
import com.obvizo.v2.fragments.video.VideosListGrid;
import com.obvizo.v2.fragments.video.VideosListGridUne;
import com.obvizo.v2.fragments.video.VideosListSlideshow;
import com.obvizo.v2.fragments.video.VideosListVisuels;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

public class VideosListPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = VideosListPagerAdapter.class.getSimpleName();

    /**
     * Keyed by subsection position, or by -1 for the single page of a section without subsections.
     */
    protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();

    private String mSectionId;
    private SettingsConstants.TemplateType mTemplateType;
    private int mSubsectionsCount;
    private boolean hasSubsections = false;

    public VideosListPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType template) {
        super(fm);

        mTemplateType = template;
        mSectionId = pSectionId;

        // Falls back to one page when subsections are disabled or their count is 0, which is the
        // same condition that leaves hasSubsections false.
        mSubsectionsCount = (Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId)) ? Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) : 1;

        hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0;

    }

    @Override
    public int getCount() {
        return mSubsectionsCount;
    }

    /**
     * Left empty, so this adapter does nothing with the state passed in.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Fragment getItem(int position) {
        // without subsections, the single fragment is cached and created with index -1
        if (!hasSubsections) {
            position = -1;
        }
        Fragment f;
        // Garbage collection can clear the weak reference, so both the entry and its target are
        // checked before the fragment is reused.
        if (mFragList.get(position) != null && mFragList.get(position).get() != null) {
            f = mFragList.get(position).get();
        } else {
            f = createVideoFragment(mSectionId, position, mTemplateType);
            mFragList.put(position, new WeakReference<Fragment>(f));
        }
        return f;
    }

    private Fragment createVideoFragment(String sectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
        Fragment t;
        // Each VIDEO_ and ARTICLE_ template pair builds the same fragment class. Any other
        // template logs a warning and shows a SoonAvailableFragment instead.
        switch (template) {
            case VIDEO_LIST_CLASSIC:
            case ARTICLE_LIST_CLASSIC:
                t = new VideosListClassic(sectionId, pSubsectionIndex);
                break;
            case VIDEO_LIST_CLASSIC_UNE:
            case ARTICLE_LIST_CLASSIC_UNE:
                t = new VideosListClassicUne(sectionId, pSubsectionIndex);
                break;
            case VIDEO_LIST_GRID_CLASSIC:
            case ARTICLE_LIST_GRID_CLASSIC:
                t = new VideosListGrid(sectionId, pSubsectionIndex);
                break;

            case VIDEO_LIST_VISUELS:
            case ARTICLE_LIST_VISUELS:
                t = new VideosListVisuels(sectionId,pSubsectionIndex);
                break;
            case VIDEO_LIST_SLIDESHOW:
            case ARTICLE_LIST_SLIDESHOW:
                t = new VideosListSlideshow(sectionId,pSubsectionIndex);
                break;

                case VIDEO_LIST_UNEGRID:
                case ARTICLE_LIST_UNEGRID:
                t = new VideosListGridUne(sectionId,pSubsectionIndex);
                break;
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }

        return t;
    }
}
