/*
 * Binds one article or native ad into a slideshow list cell built on CommonCell2, with the
 * thumbnail on the left or right. initUI must run before refresh. It applies padding and RTL
 * gravity from Settings, picks the left or right icon view, sizes it for the thumbnail format, and
 * stores the flags refresh reads. refresh shows either the article's title, optional subtitle and
 * thumbnail, or, for an article carrying a NativeAd, a sponsored label, a styled call-to-action
 * and the ad's cover image. In the ad case it also registers the whole cell with the ad. getAd
 * returns the last ad bound.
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
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleListSlideshowCell2 extends CommonCell2 {

    private TextView        mTitle;
    private TextView        mSubtitle;
    private TextView        mCta;
    public ImageView        mIcon;
    private boolean         mShowInfos;
    private boolean         mShowSummary;

    private int             mCesureOffset;

    private int             mTitleColor;

    private Context         mContext;

    private String      mSectionId;
    private SettingsConstants.ThumbPosition mThumbPosition;

    private NativeAd mAd;

    public ArticleListSlideshowCell2(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_slideshow_cell_2, vg, true);
    }

    public ArticleListSlideshowCell2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_slideshow_cell_2, vg, true);
    }

    public ArticleListSlideshowCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_slideshow_cell_2, vg, true);
    }

    public void initUI(final Context c,
                       boolean showInfos,
                       boolean showSummary,
                       boolean showThumb,
                       Typeface titleTypeface,
                       int titleSize,
                       int titleColor,
                       Typeface subtitleTypeface,
                       int subtitleSize,
                       int subtitleColor,
                       int backgroundColor,
                       SettingsConstants.ThumbFormat thumb,
                       SettingsConstants.ThumbPosition thumbPos,
                       int cesureOffset,
                       int borderColor,
                       SettingsConstants.SeparatorType divider,
                       int separatorColor,
                       String sectionId){

        super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
        
        mContext = c;

        mSectionId = sectionId;

        addCommonPadding();
        
        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);
        // RTL comes from the section settings here rather than from a parameter; when it is false
        // the layout's gravity is kept.
        if( Settings.getGbsettingsSectionsIsrtl(sectionId) ){
        	mTitle.setGravity(Gravity.RIGHT);
        	mSubtitle.setGravity(Gravity.RIGHT);
        }

        // Only the chosen icon view is stored in mIcon, and refresh loads images into that one;
        // the other view's visibility is not changed here.
        if (thumbPos == SettingsConstants.ThumbPosition.LEFT)
            mIcon = (ImageView) findViewById(R.id.article_icon_left);
        else
            mIcon = (ImageView) findViewById(R.id.article_icon_right);
        
        mIcon.setVisibility(View.VISIBLE);
        
        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mTitleColor = titleColor;
        // Stored so refresh can align the CTA to the parent's right when the thumbnail is on the
        // left.
        mThumbPosition = thumbPos;

        mCta = (TextView) findViewById(R.id.article_cta);

        ViewGroup.LayoutParams params = mIcon.getLayoutParams();

        // SQUARE and WIDE set fixed pixel sizes from dimens, and any other format keeps the
        // inflated size. A null thumb throws NullPointerException in the switch, but only when
        // showThumb is true.
        if( showThumb ){
            switch (thumb) {
                case SQUARE:
                    params.width = getResources()
                            .getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
                    params.height = getResources()
                            .getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
                    break;
                case WIDE:
                    params.width = getResources()
                            .getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
                    params.height = getResources()
                            .getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
                    break;
            }

            mIcon.setLayoutParams(params);
        }else{
            mIcon.setVisibility(View.GONE);
        }
        
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);

        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);
    }
    
    public void refresh(GBItem item, final Bitmap defaultIcon) {
        final GBArticle article = (GBArticle) item;

        // A null native ad means a regular article; the CTA is hidden so a cell previously bound
        // to an ad doesn't keep the button.
        if (article.getNativeAd() == null) {
            mTitle.setText(article.getTitle());
            mCta.setVisibility(View.GONE);

            // Infos win over summary when both flags are set; with neither, the subtitle is GONE.
            if (mShowInfos) {
                mSubtitle.setText(article.formatSubtitle(mSectionId));
                mSubtitle.setVisibility(View.VISIBLE);
            } else if (mShowSummary) {
                mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
                mSubtitle.setVisibility(View.VISIBLE);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }
            DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
        } else {
            // mAd is only written here, so after an article binding getAd still returns the
            // previous ad.
            mAd = article.getNativeAd();
            mTitle.setText(article.getTitle());
            mSubtitle.setText("Sponsored");
            mSubtitle.setVisibility(View.VISIBLE);
            // defaultIcon shows at once, before the cover image load is requested below.
            mIcon.setImageBitmap(defaultIcon);
            RelativeLayout.LayoutParams mSponsoredLayoutParams = (RelativeLayout.LayoutParams) mCta.getLayoutParams();
            // The CTA params object is modified in place and addRule is never undone. Because
            // mThumbPosition is fixed after initUI, the rule is the same on every ad binding. With
            // a right thumbnail the CTA keeps its layout position.
            if (mThumbPosition == SettingsConstants.ThumbPosition.LEFT) {
                mSponsoredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            mCta.setLayoutParams(mSponsoredLayoutParams);
            mCta.setText(article.getCta());
            mCta.setTextColor(mTitleColor);
            // The CTA background must be a GradientDrawable or the cast throws; its outline is 2
            // pixels wide in the title colour.
            GradientDrawable drawbale = (GradientDrawable) mCta.getBackground();
            drawbale.setStroke(2, mTitleColor);
            mCta.setVisibility(View.VISIBLE);
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
            // The whole cell is registered with the ad, not only the CTA.
            article.getNativeAd().registerViewForInteraction(this);
        }
    }

    public NativeAd getAd() {
        return mAd;
    }
}
