/*
 * Renders one article row in a large-image list layout, or a native ad row shown in the same
 * views. initUI must run once after construction: it binds the inflated views, applies fonts,
 * colors and RTL gravity, and stores the display flags that refresh reads later. refresh is then
 * called for each item. It takes the article path or the ad path depending on whether the article
 * carries a NativeAd. getAd exposes the ad bound by the last ad refresh.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.AspectRatioImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleListVisuelsCell extends CommonSpacedCell {

    private String mSectionId;
    
    /**
     * refresh gives this flag priority over mShowSummary when both are set.
     */
    private boolean mShowInfos;
    private boolean mShowSummary;
    
    /**
     * Passed to GBArticle.getSummaryWithCesure when the summary is shown.
     */
    private int mCesureOffset;
    
    private Context mContext;
    
    private TextView mTitle;
    private TextView mSubtitle;
    public AspectRatioImageView mIcon;
    private TextView mCta;
    
    /**
     * Set only in the ad branch of refresh and returned by getAd; an article refresh does not
     * change it.
     */
    private NativeAd mAd;
    /**
     * Kept so the ad call-to-action text and its border stroke match the title color.
     */
    private int mTitleColor;

    
    public void initUI(final Context context, final boolean showInfos, final boolean showSummary, final int cesureOffset, 
            final Typeface titleTypeface, final int titleSize, final int titleColor,
            final Typeface subtitleTypeface, final int subtitleSize, final int subtitleColor,
            final int generalBackgroundColor, int borderColor, SettingsConstants.SeparatorType separatorType, 
            int mSeparatorColor, String sectionId, int marginTop, boolean isRtl) {
        
        super.initUI(context, borderColor, separatorType, mSeparatorColor, generalBackgroundColor, marginTop);
        mContext = context;
        mSectionId = sectionId;
        
        mShowInfos = showInfos;
        mShowSummary = showSummary;
        
        mCesureOffset = cesureOffset;
        
        mTitleColor = titleColor;
        
        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_subtitle);
        mIcon = (AspectRatioImageView) findViewById(R.id.article_icon);
        mIcon.setIs169(true);
        // The arrow is only styled once here, so it is a local and not a field.
        final ImageView arrow = (ImageView) findViewById(R.id.arrow);
        
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        mTitle.setBackgroundColor(generalBackgroundColor);
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);
        mSubtitle.setBackgroundColor(generalBackgroundColor);
        mCta= (TextView)findViewById(R.id.article_cta);
        // Gravity is changed only for RTL; in LTR the layout's own gravity stays.
        if (isRtl){
            mTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mSubtitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        
        // The arrow bitmap and the cell background color are passed to
        // UiUtils.createColoredBitmap, so the arrow follows the configured background and not a
        // fixed resource color.
        Bitmap commentArrrow = DataManager.instance().getBitmapFromResources(R.drawable.arrow_visuels);
        arrow.setImageBitmap(UiUtils.createColoredBitmap(commentArrrow, generalBackgroundColor));

    }
    
    public void refresh(final GBItem item, final Bitmap icon){
        // The cast requires each item passed in to be a GBArticle; any other GBItem throws
        // ClassCastException.
        GBArticle article = (GBArticle) item; 
        if (article.getNativeAd()==null){
            mTitle.setText(article.getTitle());
            
            // Subtitle priority: with showInfos and showSummary both true, only the formatted info
            // line appears. With both false the subtitle is GONE and frees its space.
            if (mShowInfos) {
                mSubtitle.setText(article.formatSubtitle(mSectionId));
                mSubtitle.setVisibility(View.VISIBLE);
            }
            else if (mShowSummary) {
                mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
                mSubtitle.setVisibility(View.VISIBLE);
            }
            else { 
                mSubtitle.setVisibility(View.GONE);
            }

            // Hidden here because an earlier ad refresh of this same cell may have made the
            // call-to-action visible.
            mCta.setVisibility(View.GONE);
            DataManager.instance().loadItemImage(article.getLargeThumbnail(), mIcon, icon);
            

        }else{
            mAd = article.getNativeAd();
            mTitle.setText(article.getTitle());
            mSubtitle.setText("Sponsored");
            mSubtitle.setVisibility(View.VISIBLE);
            // The placeholder bitmap is set first, so the image slot is filled before
            // loadItemImage fetches the ad cover.
            mIcon.setImageBitmap(icon);
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, icon);
            mCta.setText(article.getCta());
            mCta.setTextColor(mTitleColor);
            ((GradientDrawable)mCta.getBackground()).setStroke(2, mTitleColor);
            mCta.setVisibility(View.VISIBLE);
            // Registers this whole cell with the Audience Network ad, so the SDK tracks clicks and
            // impressions on it.
            article.getNativeAd().registerViewForInteraction(this);
        }
    }
    
    
    public NativeAd getAd() {
        return mAd;
    }
    
    public ArticleListVisuelsCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // cell_content comes from the superclass layout; the row layout is inflated into it and
        // attached at once.
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.cell_content);

        LayoutInflater.from(context).inflate(R.layout.article_list_visuels_cell, mContainer, true);
    }
    
    public ArticleListVisuelsCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.cell_content);
        
        LayoutInflater.from(context).inflate(R.layout.article_list_visuels_cell, mContainer, true);
    }
    
    public ArticleListVisuelsCell(Context context)
    {
        super(context);
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.cell_content);

        LayoutInflater.from(context).inflate(R.layout.article_list_visuels_cell, mContainer, true);
    }
}
