/*
 * Lays out one row of a classic article list with a title, a subtitle line and a thumbnail on the
 * left or right, and switches to a sponsored form when the article carries a native ad. initUI
 * picks the thumbnail view by position, sizes it by format and styles the text, storing the
 * options that refresh reads later. refresh either fills the title, infos or summary and loads the
 * thumbnail, or shows the ad's title, a Sponsored label, a call-to-action and the ad cover image.
 * In the ad case it then registers the cell with the ad.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleListClassicCell extends CommonCell2 {

    protected TextView mTitle;
    protected TextView mSubtitle;
    protected boolean mShowInfos;
    protected boolean mShowSummary;
    private Context mContext;
    private String mSectionId;
    protected int mCesureOffset;
    public ImageView mIcon;
    private SettingsConstants.ThumbPosition mThumbPosition;

    private NativeAd mAd;
    private TextView mCta;
    private int mTitleColor;

    public ArticleListClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_list_classic_cell, mContent, true);

    }

    public ArticleListClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_list_classic_cell, mContent, true);

    }

    public ArticleListClassicCell(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.article_list_classic_cell, mContent, true);
    }

    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor,
            SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, String sectionId, boolean isRtl) {
        super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
        mContext = c;

        addCommonPadding();

        mSectionId = sectionId;

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);
        if (isRtl){
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

        // Only one of the two icon views is used; the other is left as the layout defines it.
        mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView)findViewById(R.id.article_icon_left) : (ImageView)findViewById(R.id.article_icon_right));
        mCta = (TextView) findViewById(R.id.article_cta);

        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mThumbPosition = thumbPosition;
        mTitleColor = titleColor;
        // The icon's existing params are edited in place and reapplied only when the thumbnail is
        // shown.
        ViewGroup.LayoutParams params = mIcon.getLayoutParams();

        // Without showThumb the icon keeps the visibility and size from the layout.
        if (showThumb){
            mIcon.setVisibility(View.VISIBLE);
            // Only SQUARE and WIDE set a size, each taking its width and height from its own
            // dimension resources.
            switch (thumbFormat){
            case SQUARE:
                params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
                params.height =  getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
                break;
            case WIDE:
                params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
                params.height =  getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
                break;
            }
            mIcon.setLayoutParams(params);
        }

        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);


    }

    public void refresh(GBItem item, Bitmap defaultIcon) {
        // item must be a GBArticle or the cast throws.
        GBArticle article = (GBArticle)item;

        // A null native ad means an ordinary article; otherwise the row is drawn as a sponsored
        // item.
        if (article.getNativeAd() == null) {
            //Title & infos
            mTitle.setText(article.getTitle());

            if (mShowInfos){
                mSubtitle.setText(article.formatSubtitle(mSectionId));
                mSubtitle.setVisibility(View.VISIBLE);
            } else if (mShowSummary){
                mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
                mSubtitle.setVisibility(View.VISIBLE);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }

            // Hides the call-to-action that the ad branch makes visible.
            mCta.setVisibility(View.GONE);

            //Images
            DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
        } else {
            mAd = article.getNativeAd();

            mTitle.setText(article.getTitle());

            mSubtitle.setText("Sponsored");
            mSubtitle.setVisibility(View.VISIBLE);

            // Shows the placeholder at once, before the cover URL is passed to loadItemImage.
            mIcon.setImageBitmap(defaultIcon);

            RelativeLayout.LayoutParams mSponsoredLayoutParams = (RelativeLayout.LayoutParams) mCta.getLayoutParams();

            // With the thumbnail on the left, the call-to-action is pinned to the parent's right
            // edge.
            if (mThumbPosition == SettingsConstants.ThumbPosition.LEFT){
                mSponsoredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            mCta.setLayoutParams(mSponsoredLayoutParams);
            mCta.setText(article.getCta());
            mCta.setTextColor(mTitleColor);
            // The call-to-action background must be a GradientDrawable or the cast throws; it gets
            // a 2 px outline in the title color.
            GradientDrawable drawable = (GradientDrawable) mCta.getBackground();
            drawable.setStroke(2, mTitleColor);
            mCta.setVisibility(View.VISIBLE);

            //Images
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);

            // Hands this whole cell to the native ad so that clicks and impressions on it are
            // tracked.
            article.getNativeAd().registerViewForInteraction(this);
        }
    }

    /**
     * Returns the native ad from the most recent ad refresh, or null if this cell has not shown
     * one.
     */
    public NativeAd getAd(){
        return mAd;
    }
}
