/*
 * Feeds a list view with one header row followed by one row for each target section of a
 * navigation node. The constructor resolves the section's template token, then reads the title
 * font, show flags and separator colour, and builds per-target arrays indexed in the same order as
 * mTargets. In color mode the arrays hold an icon, title colour, icon colour and texture for each
 * target. Otherwise they hold a cell background image and title colour. getView shifts each
 * position by one past the header and refreshes the cell with the matching array entries.
 */
package com.obvizo.v2.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.cells.CommonCell2;
import com.obvizo.v2.views.cells.NodeListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListClassicAdapter extends BaseAdapter {

    private Typeface mTitleTypeface;
    private int mTitleSize;
    /** The section ids of the targets to display */
    private String[] mTargets;
    private int mSeparatorColor;
    private boolean mShowIcon;
    private boolean mShowTitle;
    private boolean mIsRtl;

    /**
     * Parallel arrays with one entry per target, indexed the same as mTargets.
     */
    private Integer[] mTitleColorList;
    private String[] mIconsList;
    private Integer[] mIconColorList;
    private String[] mIconTextureList;

    /**
     * Chooses both which arrays the constructor fills and which refresh method getView calls.
     */
    private boolean mIsColorMode = false;

    private SimpleNavbarFragment mFragment;


    public NodeListClassicAdapter(String sectionId, SimpleNavbarFragment pFragment, boolean isColorMode) {

        // The template used to retrieve the section settings
        final String templateToken = Settings.getGbsettingsSectionsTemplateString(sectionId);

        mFragment = pFragment;
        mIsColorMode = isColorMode;

        mTitleTypeface = DataManager.instance().getTypeface(
                Settings.getGbsettingsSectionsTemplatetokenTitlefontUrl(sectionId, templateToken));
        mTitleSize = Settings.getGbsettingsSectionsTemplatetokenTitlefontSize(sectionId, templateToken);

        // Show/hide Icon/Title
        mShowIcon = Settings.getGbsettingsSectionsTemplatetokenShowicon(sectionId, templateToken, true);
        // When the icon is hidden the title is forced on, so a row never shows neither icon nor
        // title.
        mShowTitle = mShowIcon ? Settings.getGbsettingsSectionsTemplatetokenShowtitle(sectionId, templateToken) : true;
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

        // Targets
        mTargets = Settings.getGbsettingsSectionsTargets(sectionId);

        // Separator
        mSeparatorColor = Settings.getGbsettingsSectionsTemplatetokenSeparatorcolor(sectionId, templateToken,
                Color.parseColor("#dbdbdb"));

        // Every per-target array is sized to this count.
        final int nbSection = mTargets.length;

        mTitleColorList = new Integer[nbSection];
        mIconsList = new String[nbSection];

        // Icon Mode or Color Mode
        if (isColorMode) {
            // Icon colour and texture arrays exist only in color mode, and getView reads them only
            // on that same branch.
            mIconColorList = new Integer[nbSection];
            mIconTextureList = new String[nbSection];
            for (int i = 0; i < nbSection; i++) {
                mIconsList[i] = Settings.getGbsettingsSectionsIconImageImageUrl(mTargets[i]);
                mTitleColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, templateToken,
                        mTargets[i]);
                mIconColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(sectionId, templateToken,
                        mTargets[i]);
                mIconTextureList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(sectionId,
                        templateToken, mTargets[i]);
            }
        } else {
            // In icon mode the icon slot holds the cell background image configured for each
            // target.
            for (int i = 0; i < nbSection; i++) {
                mIconsList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(sectionId,
                        templateToken, mTargets[i]);
                mTitleColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, templateToken,
                        mTargets[i]);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and every other position is a target row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // The count is the targets plus one for the header row.
        return mTargets != null ? mTargets.length + 1 : 1;
    }

    @Override
    public String getItem(int position) {
        return mTargets != null ? mTargets[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);

        if (itemViewType == 0) {

            if (convertView == null) {
                // The header row is the fragment's first cell, sized once to the navbar height
                // when it is first used.
                convertView = mFragment.mFirstCell;
                //Get the required navbar height in pixels
                int height = parent.getContext().getResources().getDimensionPixelSize(R.dimen.navbar_height);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            }

        } else {
            // Skips the header, so position 1 maps to target 0.
            final int itemPosition = position - 1;
            final String target = mTargets[itemPosition];

            if (convertView == null) {
                NodeListClassicCell nlc = new NodeListClassicCell(parent.getContext());
                nlc.initUI(mTitleTypeface, mTitleSize, mSeparatorColor, mShowIcon, mShowTitle, mIsRtl, mIsColorMode);
                convertView = nlc;
            }

            // The mode chosen in the constructor decides which refresh method is called, matching
            // the arrays that were filled.
            if (mIsColorMode) {
                ((NodeListClassicCell) convertView).refreshColorMode(
                        Settings.getGbsettingsSectionsTitle(target),
                        mTitleColorList[itemPosition],
                        mIconsList[itemPosition],
                        mIconColorList[itemPosition],
                        mIconTextureList[itemPosition]);
            } else {
                ((NodeListClassicCell) convertView).refresh(Settings.getGbsettingsSectionsTitle(target),
                        mTitleColorList[itemPosition],
                        mIconsList[itemPosition]);
            }

            ((CommonCell2) convertView).showDivider(true);
            // Stores the target section id on the row view.
            convertView.setTag(target);
        }

        return convertView;
    }
}
