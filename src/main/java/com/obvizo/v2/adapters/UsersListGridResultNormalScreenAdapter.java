/*
 * Standalone BaseAdapter for a result fragment's two-column user grid, using the same layout of a
 * header at row 0 followed by user pairs. It reads the same section styling settings in its
 * constructor and builds each cell from them. Unlike the section grid, its header height is only
 * the navbar height, and its cells are always created with distance shown and date hidden. Borders
 * are switched off on a cell each time it is refreshed.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.users.UsersListGridResultFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.UsersListGridNormalScreenCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class UsersListGridResultNormalScreenAdapter extends BaseAdapter {

    private Context mContext;

    private String mSectionId;

    private UsersListGridResultFragment mUsersListGrid;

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


    public UsersListGridResultNormalScreenAdapter(UsersListGridResultFragment usersListFragment, String sectionId) {
        mUsersListGrid = usersListFragment;
        // The context is the fragment's activity, taken once here, so the fragment must be
        // attached when the adapter is built for cell creation to work.
        mContext = mUsersListGrid.getActivity();

        mSectionId = sectionId;

        //settings global design
        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);

        //SUBTITLE
        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);

        int cellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        // The configured opacity is folded into the background colour before it is passed to
        // cells.
        mCellBackgroundColor = UiUtils.addOpacity(cellBackgroundColor, backgroundOpacity);

        //Icon:
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));

        mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);

        mShowThumb = Settings.getGbsettingsSectionsThumbenabled(sectionId);
        mShowInfos = Settings.getGbsettingsSectionsShowinfos(mSectionId);

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        mCellSpace = usersListFragment.getResources().getDimensionPixelSize(R.dimen.user_grid_list_custom_margin);
    }

    @Override
    public int getCount() {
        // One header row plus ceil(n / 2) pair rows. For n = 3 this gives round(1.5) = 2, plus 1,
        // so 3 rows: header, (0,1) and (2, none).
        return Math.round(mUsersListGrid.getmListItems().size() / 2.0f) + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object, because getView reads users directly from the fragment's
        // list by computed index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types match getItemViewType, so the list recycles the header only into row 0
        // and cell views only into user rows. The cast in getView depends on this.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            if (null == convertView) {
                convertView = createAndParamFirstCell();
            }

        } else {
            if (null == convertView) {
                GBLog.d(null, "!!! VERIF ConvertView NULL");
                convertView = createArticleListGridCell2();
            }
            // Drops the header and doubles the row number. For example, row 1 maps to indexes 0
            // and 1, and row 2 maps to 2 and 3.
            position--;
            position = 2 * position;
            int realPosition1 = position;
            int realPosition2 = position + 1;

            GBUser currentData1 = mUsersListGrid.getmListItems().get(realPosition1);
            GBUser currentData2 = null;

            // The second user is fetched only when it exists, leaving null in the last row when
            // the list length is odd.
            if (mUsersListGrid.getmListItems().size() > realPosition2)
                currentData2 = mUsersListGrid.getmListItems().get(realPosition2);

            ((UsersListGridNormalScreenCell) convertView).refresh(currentData1, currentData2, mDefaultIcon, realPosition1, realPosition2);
            ((UsersListGridNormalScreenCell) convertView).showBorders(false, false, false, false);
        }
        return convertView;
    }

    private UsersListGridNormalScreenCell createArticleListGridCell2() {
        UsersListGridNormalScreenCell cell = new UsersListGridNormalScreenCell(mContext);
        // The two literal flags fix this grid to always show distance and never date, whatever
        // sorting the fragment uses.
        cell.initUI(mContext, mShowThumb, mShowInfos, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, mCellSpace, mUsersListGrid, /*Sorting: nearby*/true, /*Sorting: recents*/false, mIsRtl);

        return cell;
    }

    private View createAndParamFirstCell() {

        // The fragment's own mFirstCell serves as the header. Its height is the navbar height
        // alone, with no category or sorting bars added.
        View convertView = mUsersListGrid.mFirstCell;
        convertView.setLayoutParams((new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.navbar_height))));
        return convertView;
    }
}
