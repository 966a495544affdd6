/*
 * Backs a swipeable pager of video thumbnails and titles, with one page per item of the list last
 * passed to refresh. The constructor reads the section's headline font, size and colour, the
 * translucent band colour, the fallback thumbnail and the RTL flag once, and every page built
 * later reuses them. instantiateItem builds and styles each page and records it in mViews under
 * its position. refresh swaps in new items and rewrites the title and thumbnail of pages already
 * recorded, so those pages change in place without being rebuilt.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public class VideosListSlideShowCellAdapter extends PagerAdapter {
    /**
     * Items shown by the pager; refresh clears and refills this same list rather than replacing
     * it.
     */
    List<GBItem> mItems = new ArrayList<>();
    /**
     * Page views indexed by pager position, kept after destroyItem so refresh can still update
     * them; index i pairs with item i of mItems.
     */
    List<View> mViews = new ArrayList<>();
    Typeface mUneTitleTypeface;
    int mUneTitleSize;
    int mUneTitleColor;

    int mBackgroundColor;
    Bitmap mDefaultIcon;

    private boolean mIsRtl;

    public VideosListSlideShowCellAdapter(String pSectionId) {
        super();
        mUneTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsUnefontUrl(pSectionId));
        mUneTitleSize = Settings.getGbsettingsSectionsUnefontSize(pSectionId);
        mUneTitleColor = Settings.getGbsettingsSectionsUnefontColor(pSectionId);

        float opacity = Settings.getGbsettingsSectionsUneopacity(pSectionId);
        int color = Settings.getGbsettingsSectionsUnebackgroundcolor(pSectionId);
        // Band behind the title: the section background colour combined with the configured
        // opacity.
        mBackgroundColor = UiUtils.addOpacity(color, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(pSectionId);
    }

    public void refresh(List<GBItem> pVideo) {
        mItems.clear();
        mItems.addAll(pVideo);

        // Stops at the shorter list: with 5 items and 3 built pages only pages 0 to 2 are updated
        // here, and the rest get their data when instantiateItem builds them.
        for (int i = 0; i < mItems.size() && i < mViews.size(); i++) {
            View vSaved = mViews.get(i);

            TextView mTitle = (TextView) vSaved.findViewById(R.id.article_title);
            mTitle.setText(mItems.get(i).getTitle());

            ImageView mImage = (ImageView) vSaved.findViewById(R.id.slideshow_image);
            // Every item must be a GBVideo or this cast throws; mDefaultIcon is passed as the
            // fallback image.
            DataManager.instance().loadItemImage(((GBVideo) mItems.get(i)).getThumbnail(), mImage, mDefaultIcon);

        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so addView attaches it to the pager with default layout
        // params.
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.article_list_slideshow_fragment, null);
        container.addView(v);

        View background = v.findViewById(R.id.rl_comment);
        background.setBackgroundColor(mBackgroundColor);

        TextView mTitle = (TextView) v.findViewById(R.id.article_title);
        mTitle.setTextColor(mUneTitleColor);
        mTitle.setTypeface(mUneTitleTypeface);
        mTitle.setTextSize(mUneTitleSize);
        mTitle.setText(mItems.get(position).getTitle());
        // Only right alignment is forced; otherwise the layout's own gravity stays.
        if(mIsRtl) mTitle.setGravity(Gravity.RIGHT);

        ImageView mImage = (ImageView) v.findViewById(R.id.slideshow_image);
        DataManager.instance().loadItemImage(((GBVideo) mItems.get(position)).getThumbnail(), mImage, mDefaultIcon);

        // Replaces the record for this position instead of inserting beside it: with 3 views
        // recorded and position 1 rebuilt, index 1 is removed and the new view re-added there, so
        // the size stays 3. List.add throws if position is beyond the current size, so lower
        // positions must already be recorded.
        if (mViews.size() > position) {
            mViews.remove(position);
        }

        mViews.add(position, v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page from the pager only; its entry in mViews remains for refresh.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }
}
