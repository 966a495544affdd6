/*
 * Builds one users-list fragment for each page of a view pager in a section. The page count is the
 * number of sorting targets when there is more than one, otherwise the subsection count. With
 * several sorting targets, each page is one sort, and all pages share the subsection last given to
 * refreshPagerWithTabs. Otherwise each page is a subsection, using the single sort or "alpha". The
 * section template decides between a grid and a classic fragment, and the map listener is passed
 * into every fragment.
 */
package com.obvizo.v2.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.users.UsersListClassic;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;
import java.util.List;

public class UsersListPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> mSortingTargets;

    private static final String TAG = ArticlesListPagerAdapter.class.getSimpleName();

    private int mSubsectionsCount;
    /**
     * Subsection shared by all sort pages. It is set through refreshPagerWithTabs and starts at 0.
     */
    private int mCurrentSubsection;

    private String mSectionId;

    private boolean hasSubsections = false;

    private SettingsConstants.TemplateType mTemplateType;

    private UsersListMapListener mUserListMapListener;


    public UsersListPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType template, UsersListMapListener usersListMapListener) {
        super(fm);
        mTemplateType = template;

        mSectionId = pSectionId;
        // The subsection count used for paging. Subsections enabled with a count of 4 gives 4
        // pages; disabled, or a count of 0, gives a single page.
        mSubsectionsCount = (Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId)) ? Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) : 1;
        hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0;

        mUserListMapListener = usersListMapListener;

        mSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(pSectionId);
    }

    /**
     * Only stores the index. It affects fragments that getItem builds afterwards.
     */
    public void refreshPagerWithTabs(int currentSubsection) {
        mCurrentSubsection = currentSubsection;
    }

    @Override
    public int getCount() {
        // For example, targets [nearby, recents] give 2 pages, while one target with 3 subsections
        // gives 3 pages.
        return mSortingTargets.size() > 1 ? mSortingTargets.size() : mSubsectionsCount;
    }

    @Override
    public Fragment getItem(int pPosition) {
        // Without subsections, this overrides any stored index with -1 before the sort-page branch
        // reads it.
        if (!hasSubsections)
            mCurrentSubsection = -1;

        Fragment fragmentResult = null;
        int subsection = -1;

        //sorting UI is active
        if (mSortingTargets.size() > 1) {
            // In sort mode the page index picks the sorting target, and every page gets the same
            // stored subsection.
            fragmentResult = createUserFragment(mSectionId, mCurrentSubsection, mSortingTargets.get(pPosition), mTemplateType);
        }
        //Sorting UI not enabled but we have a sorting
        else if (mSortingTargets.size() == 1) {
            // With one target, the page index becomes the subsection, or -1 when subsections are
            // off.
            subsection = hasSubsections ? pPosition : -1;
            fragmentResult = createUserFragment(mSectionId, subsection, mSortingTargets.get(0), mTemplateType);
        }
        //No sorting: display the users as usual
        else {
            subsection = hasSubsections ? pPosition : -1;
            // With no enabled sorting targets, pages fall back to the "alpha" sorting name.
            fragmentResult = createUserFragment(mSectionId, subsection, "alpha", mTemplateType);
        }

        return fragmentResult;
    }

    private Fragment createUserFragment(String sectionId, int pSubsectionIndex, String sortingTarget, SettingsConstants.TemplateType template) {
        Fragment fragment = null;
        // Only USER_LIST_GRID yields a grid fragment; every other template gets the classic list.
        switch (template) {
            case USER_LIST_GRID:
                fragment = new UsersListGrid(sectionId, pSubsectionIndex, sortingTarget, mUserListMapListener);
                break;
            default:
                fragment = new UsersListClassic(sectionId, pSubsectionIndex, sortingTarget, mUserListMapListener);
                break;
        }
        return fragment;
    }

    /**
     * Leaves restoreState empty, so state saved by FragmentStatePagerAdapter is never applied and
     * pages are rebuilt through getItem.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public int getItemPosition(Object object) {
        // In sort mode, POSITION_NONE makes the pager destroy and recreate every page on a data
        // change, so the pages pick up a new subsection. Otherwise the default keeps existing
        // pages.
        if (mSortingTargets.size() > 1)
            return POSITION_NONE;
        else return super.getItemPosition(object);
    }

    /**
     * Callback handed to each fragment, receiving its loaded users, subsection position and
     * sorting name.
     */
    public interface UsersListMapListener {
        void refreshMapPoints(ArrayList<GBUser> listItems, int subsectionPosition, String userSortingName);
    }
}
