/*
 * Feeds a list with one header row followed by one styled cell per tweet held by the owning
 * TwitterListClassic fragment. Fonts, colors, divider, corner radius and the tweet icon are read
 * once from the section's settings in the constructor and handed to each newly created cell, so
 * later binds only swap the tweet. Row 0 always returns the fragment's mFirstCell, sized to the
 * navbar height plus any category bar; rows 1..n show tweet position-1. The tweet list is read
 * from the fragment on every call, so count and bindings follow its current contents.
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
import com.obvizo.v2.fragments.twitter.TwitterListClassic;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.TwitterListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class TwitterListClassicAdapter extends BaseAdapter {

    private final TwitterListClassic twitterListClassic;
    private Context c;
    protected String mSectionId;
    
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
    private Bitmap mTweetIcon;
    
    private boolean mShowPhoto = false;
    private boolean mIsRtl = false;
    private float mCornerRadius;

    public TwitterListClassicAdapter(final TwitterListClassic twitterListClassic, final Context c, final String sectionId) {
        this.twitterListClassic = twitterListClassic;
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
        mShowPhoto              = Settings.getGbsettingsSectionsShowprofilepic(sectionId);
        mIsRtl                  = Settings.getGbsettingsSectionsIsrtl(sectionId);
        mCornerRadius           = Settings.getGbsettingsSectionsCornerRadius(sectionId);
        // A stored radius of -1 means no rounding here (0); any other value is kept as is.
        mCornerRadius           = (mCornerRadius == -1) ? 0 : mCornerRadius;
        
        Bitmap tweetIcon        = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonImageImageUrl(sectionId));
        Bitmap tweetIconTexture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonNormaltextureImageurl(sectionId));
        int tweetIconColor      = Settings.getGbsettingsSectionsTwittericonNormalcolor(sectionId);
        // The icon is built once from the base image plus either the texture or the flat color,
        // and the same bitmap is shared by every cell.
        mTweetIcon              = UiUtils.createTexturedOrColoredBitmap(tweetIcon, tweetIconTexture, tweetIconColor);
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty tweet list still yields 1 row and the header
        // shows; 5 tweets give 6 rows.
        return twitterListClassic.getmListTweets().size() + 1;
    }

    @Override
    public Object getItem(int arg0) {
        // Rows expose no item object; getView reads tweets straight from the fragment.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {
            // The recycled view is ignored for the header: the same fragment-owned view instance
            // is returned every time.
            convertView = twitterListClassic.mFirstCell;
            Resources res = c.getResources();
            int height = res.getDimensionPixelSize(R.dimen.navbar_height);

            SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
            // The category bar height is added only with subsections enabled and at least two of
            // them; e.g. PAGER with 3 subsections gives navbar_height + category_pager_height,
            // while any other template adds nothing.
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
            // Shift past the header so position indexes the tweet list: list row 1 is tweet 0.
            position--;
            TwitterListClassicCell cell = null;
            // initUI runs only for fresh cells; a recycled cell keeps its styling, which is the
            // same for every row. Android only recycles views of the same view type, so a non-null
            // convertView here is a tweet cell.
            if (convertView == null) {
                cell = new TwitterListClassicCell(c);
                cell.initUI(c, mTweetIcon, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mShowPhoto, mIsRtl, mCornerRadius);
                convertView = cell;
            }
            
            cell = (TwitterListClassicCell) convertView;

            cell.refresh(twitterListClassic.getmListTweets().get(position), mDefaultIcon);

            // Side borders always show; the top border only on the first tweet and the bottom
            // border only on the last.
            cell.showBorders(true, position == 0, true, position == twitterListClassic.getmListTweets().size() - 1);
            
            // every cell but the last one gets a divider
            cell.showDivider(position != twitterListClassic.getmListTweets().size() - 1);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 a tweet; separating them keeps the recycler from passing
        // mFirstCell into the tweet branch.
        return position == 0 ? 0 : 1;
    }

}
