/*
 * ListView adapter over the tweet list of a TwitterListBanner. A header row exists only while page
 * infos are non-null, and getCount, getItem and getItemViewType all shift by getHeaderCount. The
 * header row always reuses the fragment's mFirstCell, and its height is recomputed on every call
 * from the navbar height plus any category bar height. Tweet rows are TwitterListPhotoCell views,
 * styled once at creation from settings read in the constructor and refreshed with their tweet on
 * every call.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.twitter.TwitterListBanner;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.TwitterListPhotoCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Adapter of the tweets under the banner of a TwitterListBanner.
 * When the account infos are known, row 0 is the empty space under the navbar and the categories
 * (the banner cell is drawn above the list, in its top padding), then come the tweets.
 */
public class TwitterListBannerAdapter extends BaseAdapter {

    protected String mSectionId;
    private final TwitterListBanner twitterListBanner;
    /**
     * Context used to build cells and read dimensions; it is given separately from the fragment.
     */
    private Context c;

    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;

    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;

    private int mCellBackgroundColor;
    private int mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;

    private Bitmap mDefaultIcon;

    private boolean mIsRtl = false;
    private float mCornerRadius;

    public TwitterListBannerAdapter(final TwitterListBanner twitterListBanner, final Context c, final String sectionId) {
        this.twitterListBanner = twitterListBanner;
        this.c = c;
        mSectionId = sectionId;

        mTitleTypeface          = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
        mTitleSize              = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
        mTitleColor             = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
        mSubtitleTypeface       = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
        mSubtitleSize           = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
        mSubtitleColor          = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
        mCellBackgroundColor    = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity           = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        mCellBackgroundColor    = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mBorderColor            = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mDividerType            = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor           = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        mDefaultIcon            = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mIsRtl                  = Settings.getGbsettingsSectionsIsrtl(sectionId);
        mCornerRadius           = Settings.getGbsettingsSectionsCornerRadius(sectionId);
        // A radius of -1 is replaced by 1, so for example -1 becomes 1 while 0 and 8 are kept as
        // they are.
        mCornerRadius           = (mCornerRadius == -1) ? 1 : mCornerRadius;
    }

    /**
     * @return the number of rows before the first tweet: the space under the navbar, shown with the banner
     */
    private int getHeaderCount() {
        return twitterListBanner.getmPageInfos() != null ? 1 : 0;
    }

    @Override
    public int getCount() {
        // For example, 5 tweets with page infos known give 6 rows, and without them 5.
        return twitterListBanner.getmListTweets().size() + getHeaderCount();
    }

    @Override
    public Object getItem(int position) {
        // Positions are shifted by the header, and anything outside the tweet list, the header row
        // included, returns null.
        int index = position - getHeaderCount();
        if (index >= 0 && index < twitterListBanner.getmListTweets().size()) {
            return twitterListBanner.getmListTweets().get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Type 0 occurs only at position 0 and only while the header exists.
        if (getItemViewType(position) == 0) {
            // convertView is ignored for the header, and the fragment's single first cell instance
            // is returned with freshly computed params.
            convertView = twitterListBanner.mFirstCell;

            Resources res = c.getResources();
            int height = res.getDimensionPixelSize(R.dimen.navbar_height);

            SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
            // The category bar adds height only with more than one subsection; for example, the
            // PAGER template adds category_pager_height to the navbar height, and templates
            // outside the three listed add nothing.
            if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
                    && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
                if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
                    height += res.getDimensionPixelSize(R.dimen.circleband_height);
                else if (template == SettingsConstants.CategoryTemplate.PAGER)
                    height += res.getDimensionPixelSize(R.dimen.category_pager_height);
                else if (template == SettingsConstants.CategoryTemplate.DROPDOWN)
                    height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
            }

            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        } else {
            // From here on position is a tweet index; with a header, position 1 becomes tweet 0.
            position -= getHeaderCount();
            TwitterListPhotoCell cell = null;
            // A cell is styled only when it is created; recycled cells keep their styling and only
            // their content is refreshed.
            if (convertView == null) {
                cell = new TwitterListPhotoCell(c);
                cell.initUI(c, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mIsRtl, mCornerRadius);
                convertView = cell;
            }

            cell = (TwitterListPhotoCell) convertView;

            cell.refresh(twitterListBanner.getmListTweets().get(position), mDefaultIcon);

            // The first tweet gets the second border flag and the last tweet the fourth, which
            // frames the tweets as one block.
            cell.showBorders(true, position == 0, true, position == twitterListBanner.getmListTweets().size() - 1);

            // every cell but the last one gets a divider
            cell.showDivider(position != twitterListBanner.getmListTweets().size() - 1);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // These two types match getItemViewType, so the header is never recycled into a tweet
        // cell.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position < getHeaderCount()) ? 0 : 1;
    }
}
