/*
 * Feeds a two-column user grid to a list view, where row 0 is a header spacer and every later row
 * shows two users from the fragment's list. The constructor reads the section's display settings
 * once: fonts, colours, background opacity, default thumbnail, border, spacing and RTL. It also
 * turns the sorting name into distance or date flags, and createUserListGridCell hands all of
 * these to each new cell. getView turns a row index into a pair of list indexes and refreshes the
 * recycled cell with both users. getCount, getItemViewType and getView all assume the header sits
 * at position 0.
 */
package com.obvizo.v2.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.UsersListGridNormalScreenCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class UsersListGridNormalScreenAdapter extends SearchMulticatListAdapter {

    /**
     * Data source for the grid; getmListItems() is read on every getCount and getView, so the rows
     * follow whatever that list holds at layout time.
     */
    UsersListGrid mUsersListGrid;

    // CELLS ATTRIBUTES
    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;

    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;

    private int mCellBackgroundColor;

    private Bitmap mDefaultIcon;

    private int mBorderColor;
    private int mCellSpace;

    private boolean mShowThumb;
    private boolean mShowInfos;

    private boolean mIsRtl;

    //Sorting : nearby/recents
    private boolean mShowDistance = false;
    private boolean mShowDate = false;


    public UsersListGridNormalScreenAdapter(UsersListGrid usersListFragment, String sectionId, String sortingTarget) {
        super(usersListFragment, sectionId);
        mUsersListGrid = usersListFragment;

        //settings global design
        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);

        //SUBTITLE
        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);

        //Background
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // Replaces the raw setting colour with the same colour carrying the configured opacity,
        // and this value is what every cell receives.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, backgroundOpacity);

        //Icon:
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));

        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);

        mShowThumb = Settings.getGbsettingsSectionsThumbenabled(sectionId);
        mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

        // Pixel spacing between cells, taken from a dimension resource so it scales with screen
        // density.
        mCellSpace = usersListFragment.getResources().getDimensionPixelSize(R.dimen.user_grid_list_custom_margin);

        // Must run inside the constructor, before any cell exists, because createUserListGridCell
        // reads mShowDistance and mShowDate when building a cell.
        setInfosDisplayModeWithSortingName(sortingTarget);
    }

    @Override
    public int getCount() {
        // One header row plus ceil(n / 2) pair rows, since Math.round rounds .5 up. For n = 5 this
        // gives round(2.5) = 3, plus 1, so 4 rows: header, (0,1), (2,3) and (4, none). An empty
        // list gives only the header.
        return Math.round(mUsersListGrid.getmListItems().size() / 2.0f) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 is the header type. Every other row is a two-user cell, and getView relies on
        // this split when it casts the recycled view.
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            if (null == convertView) {
                // The header is not inflated here; createAndParamFirstCell reuses the fragment's
                // view and sets its height.
                convertView = createAndParamFirstCell();
            }

        } else {
            if (null == convertView) {
                GBLog.d(null, "!!! VERIF ConvertView NULL");
                convertView = createUserListGridCell();
            }
            // Row r covers list indexes 2(r-1) and 2(r-1)+1, subtracting the header first. For
            // example, row 3 maps to indexes 4 and 5.
            position--;
            position = 2 * position;
            int realPosition1 = position;
            int realPosition2 = position + 1;


            // The first index always exists, because getCount rounds the pair count up and never
            // down.
            GBUser currentData1 = mUsersListGrid.getmListItems().get(realPosition1);
            GBUser currentData2 = null;

            // The second slot stays null when the list length is odd. For example, with 5 users,
            // row 3 asks for index 5, which is absent.
            if (mUsersListGrid.getmListItems().size() > realPosition2)
                currentData2 = mUsersListGrid.getmListItems().get(realPosition2);

            ((UsersListGridNormalScreenCell) convertView).refresh(currentData1, currentData2, mDefaultIcon, realPosition1, realPosition2);
        }
        return convertView;
    }

    /**
     * Styling is applied once, when the cell is created. Recycled cells keep it, and refresh only
     * swaps the users they show.
     */
    private UsersListGridNormalScreenCell createUserListGridCell() {
        UsersListGridNormalScreenCell cell = new UsersListGridNormalScreenCell(mContext);
        cell.initUI(mContext, mShowThumb, mShowInfos, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, mCellSpace, mUsersListGrid, mShowDistance, mShowDate, mIsRtl);

        return cell;
    }


    @Override
    protected View createAndParamFirstCell() {

        // Reuses the fragment's mFirstCell as the header row, so the same view instance is
        // returned whenever the header is recreated.
        View convertView = mSearchMulticatListFragment.mFirstCell;
        Resources res = mContext.getResources();
        // Header height starts at the navbar height, and the bars stacked above the list are added
        // to it below.
        int dp_size = res.getDimensionPixelSize(R.dimen.navbar_height);

        SettingsConstants.CategoryTemplate tabsTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);

        // A category bar is counted only when subsections are enabled and there are more than one.
        // The template picks which bar height to add, and any other template adds nothing.
        if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
            if (tabsTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND)
                dp_size += res.getDimensionPixelSize(R.dimen.circleband_height);
            else if (tabsTemplate == SettingsConstants.CategoryTemplate.PAGER)
                dp_size += res.getDimensionPixelSize(R.dimen.category_pager_height);
            else if (tabsTemplate == SettingsConstants.CategoryTemplate.DROPDOWN)
                dp_size += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);

        }

        //Sorting
        List<String> tabsTitle = Settings.getGbsettingsSectionsSortingTargetsEnabled(mSectionId);
        // The sorting tab strip appears only with more than one enabled target, so one or zero
        // targets add no height.
        if (tabsTitle.size() > 1) {
            dp_size += res.getDimensionPixelSize(R.dimen.sorting_tab_height);
        }

        // The header spans the full width, and its height is the sum built above, for example
        // navbar plus pager plus sorting tab.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp_size));
        return convertView;
    }

    //Sorting : nearby/recents
    private void setInfosDisplayModeWithSortingName(String sortingName) {
        // "nearby" shows distance and "recents" shows date. Any other name, or null, shows
        // neither. contentEquals needs an exact, case-sensitive match.
        if (null != sortingName) {
            if (sortingName.contentEquals("nearby")) {
                mShowDistance = true;
                mShowDate = false;
            } else if (sortingName.contentEquals("recents")) {
                mShowDistance = false;
                mShowDate = true;
            } else {
                mShowDistance = false;
                mShowDate = false;
            }
        } else {
            mShowDistance = false;
            mShowDate = false;
        }
    }

}
