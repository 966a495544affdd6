/*
 * Pages a slideshow of articles, each page inflated from a layout showing the article title over a
 * colored band and a large image. Headline style values are read from the section settings once in
 * the constructor. instantiateItem stores each inflated page in mViews at its position, so refresh
 * can later rewrite the titles and images of pages already built without inflating them again.
 * Articles carrying a native ad show the ad's cover image and a call-to-action label, and their
 * page view is registered with the ad.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public class ArticlesListSlideShowCellAdapter extends PagerAdapter{

    /**
     * mItems drives getCount; mViews holds inflated page views indexed by position and keeps them
     * after destroyItem removes them from the container.
     */
    List<GBItem> mItems;
    List<View> mViews;

    Typeface mUneTitleTypeface;
    int mUneTitleSize;
    int mUneTitleColor;
    int mBackgroundColor;
    Bitmap mDefaultIcon;
    boolean isRTL = false;



    public ArticlesListSlideShowCellAdapter(String pSectionId) {
        super();
        mItems = new ArrayList<GBItem>();
        mViews = new ArrayList<View>();

        mUneTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsUnefontUrl(pSectionId));
        mUneTitleSize = Settings.getGbsettingsSectionsUnefontSize(pSectionId);
        mUneTitleColor = Settings.getGbsettingsSectionsUnefontColor(pSectionId);
        float opacity = Settings.getGbsettingsSectionsUneopacity(pSectionId);
        int color = Settings.getGbsettingsSectionsUnebackgroundcolor(pSectionId);
        // The section's headline background color with its opacity applied, used for the title
        // band of every page.
        mBackgroundColor = UiUtils.addOpacity(color, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
        isRTL = Settings.getGbsettingsSectionsIsrtl(pSectionId);
    }

    /**
     * Replaces the item list in place and updates only pages whose views already exist; later
     * indices are filled when instantiateItem runs. Example: 5 items and 3 saved views update
     * pages 0 to 2.
     */
    public void refresh(List<GBItem> pItems) {
        mItems.clear();
        mItems.addAll(pItems);
        for (int i = 0; i < mItems.size() && i < mViews.size(); i++) {
            View SavedView= mViews.get(i);

            TextView mTitle = (TextView) SavedView.findViewById(R.id.article_title);
            mTitle.setText(mItems.get(i).getTitle());

            ImageView mImage = (ImageView) SavedView.findViewById(R.id.slideshow_image);
            // Items are cast to GBArticle, so the list must hold only articles.
            GBArticle article = (GBArticle) mItems.get(i);

            // As in instantiateItem, an ad item takes the ad's cover image and registers this view
            // with the ad, while other items use their large thumbnail; the CTA label is not
            // updated here.
            if (article.getNativeAd() != null) {
                DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mImage, mDefaultIcon);
                article.getNativeAd().registerViewForInteraction(SavedView);
            }
            else{
                DataManager.instance().loadItemImage(article.getLargeThumbnail(), mImage, mDefaultIcon);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent and added to the container by hand before being styled.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.article_list_slideshow_fragment, null);
        container.addView(itemView);
        
        View bg = itemView.findViewById(R.id.rl_comment);
        bg.setBackgroundColor(mBackgroundColor);
        
        TextView mTitle = (TextView) itemView.findViewById(R.id.article_title);
        TextView mCta= (TextView) itemView.findViewById(R.id.article_cta);
        // Right-to-left sections align the title to the right; otherwise the layout's gravity
        // stays.
        if (isRTL){
            mTitle.setGravity(Gravity.RIGHT);
        }
        mTitle.setTextColor(mUneTitleColor);
        mTitle.setTypeface(mUneTitleTypeface);
        mTitle.setTextSize(mUneTitleSize);
        mTitle.setText(mItems.get(position).getTitle());

        ImageView mImage = (ImageView) itemView.findViewById(R.id.slideshow_image);
        GBArticle article = (GBArticle) mItems.get(position);
        // Specific display cases for ad
        if (article.getNativeAd() != null) {
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mImage, mDefaultIcon);

            article.getNativeAd().registerViewForInteraction(itemView);
            // The CTA is shown only for ads, with its text, text color and a 2-pixel border in the
            // title color; its background must be a GradientDrawable for the cast below.
            mCta.setText(((GBArticle)mItems.get(position)).getCta());
            mCta.setTextColor(mUneTitleColor);
            mCta.setVisibility(View.VISIBLE);
            ((GradientDrawable) mCta.getBackground()).setStroke(2, mUneTitleColor);
        }
        else{
            DataManager.instance().loadItemImage(article.getLargeThumbnail(), mImage, mDefaultIcon);
        }

        // Replaces any earlier view at this index instead of inserting beside it, so
        // mViews.get(position) is the newest view for that page.
        if(mViews.size()>position)
            mViews.remove(position);
        mViews.add(position, itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view from the container; it stays in mViews for refresh.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, re-running instantiateItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
