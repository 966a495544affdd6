/*
 * Feeds a list with a header row followed by one photo-style cell per tweet held by the owning
 * TwitterListPhoto fragment. Section styling is read once in the constructor and applied only when
 * a cell is first created; each bind refreshes the tweet, default thumbnail, borders and divider.
 * Row 0 returns the fragment's mFirstCell, sized to the navbar height plus any category bar, and
 * rows 1..n show tweet position-1, read from the fragment's current list.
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
import com.obvizo.v2.fragments.twitter.TwitterListPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.TwitterListPhotoCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class TwitterListPhotoAdapter extends BaseAdapter {

    protected String mSectionId;
    private final TwitterListPhoto twitterListPhoto;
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

    public TwitterListPhotoAdapter(final TwitterListPhoto twitterListPhoto, final Context c, final String sectionId) {
        this.twitterListPhoto = twitterListPhoto;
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
        // A stored radius of -1 becomes 1 here; any other value is kept.
        mCornerRadius           = (mCornerRadius == -1) ? 1 : mCornerRadius;
    }

    @Override
    public int getCount() {
        int nbItems = 0;
        // One extra row for the header; with no tweets the count is 1 and only the header shows.
        nbItems = twitterListPhoto.getmListTweets().size() + 1;
        return nbItems;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {
            // The header ignores the recycled view and always returns the fragment-owned view,
            // resized below on every call.
            convertView = twitterListPhoto.mFirstCell;
            
            Resources res = c.getResources();
            int height = res.getDimensionPixelSize(R.dimen.navbar_height);

            SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
            // The category bar height is added only with subsections enabled and more than one;
            // e.g. CIRCLEBAND with 2 subsections gives navbar_height + circleband_height, and any
            // other template adds nothing.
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
            // Drop the header offset so row 1 reads tweet 0.
            position--;
            TwitterListPhotoCell cell = null;
            // Styling is applied only to newly built cells; Android recycles views by type, so a
            // non-null convertView is already a styled tweet cell.
            if (convertView == null) {
                cell = new TwitterListPhotoCell(c);
                cell.initUI(c, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mIsRtl, mCornerRadius);
                convertView = cell;
            }
            
            cell = (TwitterListPhotoCell) convertView;

            cell.refresh(twitterListPhoto.getmListTweets().get(position), mDefaultIcon);

            // Top border only for the first tweet, bottom border only for the last, side borders
            // always.
            cell.showBorders(true, position == 0, true, position == twitterListPhoto.getmListTweets().size() - 1);
            
            // every cell but the last one gets a divider
            cell.showDivider(position != twitterListPhoto.getmListTweets().size() - 1);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Logs whether the fragment has page info each time the type count is queried; the count
        // itself is always 2.
        GBLog.v("TWITTER", String.valueOf(twitterListPhoto.getmPageInfos() != null));
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for the header row, 1 for tweet rows, so header and tweet views are never
        // recycled into each other.
        return position == 0 ? 0 : 1;
    }
}
