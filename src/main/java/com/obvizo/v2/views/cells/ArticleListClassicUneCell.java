/*
 * Draws an article-list row in one of two styles, a headline (une) row with its own title font and
 * thumbnail sizes or a standard row. Articles that carry a native ad get a sponsored variant.
 * initUI stores the thumbnail format, position and headline flag, and getDimensions reads those
 * fields to pick one of four width and height pairs for the thumbnail. refresh fills either the
 * article's title and subtitle or the ad's title, label, call-to-action and cover, then registers
 * the cell with the ad.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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

public class ArticleListClassicUneCell extends CommonCell2{

    private ImageView mIcon;

     private TextView mTitle;
     private TextView mSubtitle;
     /**
      * Chooses the headline title style in initUI and the headline thumbnail sizes in
      * getDimensions.
      */
     boolean mIsUne;
     SettingsConstants.ThumbFormat mThumbFormat;
     private boolean mShowInfos;
     private boolean mShowSummary;
     private Context mContext;
     private String mSectionId;
     private int mCesureOffset;
     private SettingsConstants.ThumbPosition mThumbPosition;

     private NativeAd mAd;
     private TextView mCta;
     private int mTitleColor;

    public ArticleListClassicUneCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout goes into the view with id cell_content, looked up on this cell rather than
        // read from mContent.
        ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_classicune_cell, vg, true);
    }

    public ArticleListClassicUneCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_classicune_cell, vg, true);
    }

    public ArticleListClassicUneCell(Context context) {
        super(context);

        ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_classicune_cell, vg, true);
    }

    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleUneTypeface, int titleUneSize, int titleUneColor, Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor,
            SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, boolean isUne, String sectionId, boolean isRtl) {
        super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
        mContext = c;
        addCommonPadding();
        mSectionId = sectionId;

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);
        mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView)findViewById(R.id.article_icon_left) : (ImageView)findViewById(R.id.article_icon_right));
        // Made visible first and hidden again below if showThumb is false.
        mIcon.setVisibility(View.VISIBLE);

        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        // mIsUne and mThumbFormat have to be set before getDimensions runs, because it reads these
        // fields, not the parameters.
        mIsUne = isUne;
        mThumbFormat = thumbFormat;
        mThumbPosition = thumbPosition;
        mTitleColor = titleColor;

        ViewGroup.LayoutParams params = mIcon.getLayoutParams();

        if (showThumb){
            Point dimens = getDimensions();
            params.width = dimens.x;
            params.height = dimens.y;
            mIcon.setLayoutParams(params);
            mIcon.setLayoutParams(params);
        } else {
            mIcon.setVisibility(View.GONE);
        }

        // Headline rows use the une color, typeface and size; others use the regular title
        // settings.
        mTitle.setTextColor(!mIsUne ? titleColor : titleUneColor);
        mTitle.setTypeface(!mIsUne ? titleTypeface : titleUneTypeface);
        mTitle.setTextSize(mIsUne ? titleUneSize : titleSize);

        mCta = (TextView) findViewById(R.id.article_cta);

        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

        if (isRtl){
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

    }

    /**
     * Returns the thumbnail size in pixels from dimension resources, choosing the headline or
     * standard set and then square or wide within it. For example, a headline row in WIDE format
     * gets the une rectangle width and height. A format that matches neither case returns 0 by 0.
     */
    public Point getDimensions() {
        int width = 0;
        int height = 0;

        if (mIsUne) {
            switch (mThumbFormat){
            case SQUARE:
                width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_w);
                height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_h);
                break;
            case WIDE:
                width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_w);
                height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_h);
                break;
            }
        } else {
            switch (mThumbFormat){
                case SQUARE:
                    width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_w);
                    height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_h);
                    break;
                case WIDE:
                    width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_w);
                    height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_h);
                    break;
            }
        }
        return new Point(width, height);
    }


    public void refresh(GBItem item, Bitmap defaultIcon) {
        // item must be a GBArticle or the cast throws.
        GBArticle article = (GBArticle)item;

        // Ordinary articles take this branch; an attached native ad switches the row to the
        // sponsored form.
        if (article.getNativeAd() == null) {
            //Title & infos
            mTitle.setText(article.getTitle());

            // Infos are preferred to the summary; if both flags are off the subtitle collapses
            // with GONE.
            if (mShowInfos){
                mSubtitle.setText(article.formatSubtitle(mSectionId));
                mSubtitle.setVisibility(View.VISIBLE);
            } else if (mShowSummary){
                mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
                mSubtitle.setVisibility(View.VISIBLE);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }

            // Hides the call-to-action that the ad branch turns on.
            mCta.setVisibility(View.GONE);

            DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
        } else {
            // Stored for getAd; only this branch writes it.
            mAd = article.getNativeAd();

            mTitle.setText(article.getTitle());

            mSubtitle.setText("Sponsored");
            mSubtitle.setVisibility(View.VISIBLE);

            // The placeholder appears at once, then the cover URL is passed to loadItemImage for
            // the same view.
            mIcon.setImageBitmap(defaultIcon);

            RelativeLayout.LayoutParams mSponsoredLayoutParams = (RelativeLayout.LayoutParams) mCta.getLayoutParams();

            // A left thumbnail sends the call-to-action to the right edge of its parent.
            if (mThumbPosition == SettingsConstants.ThumbPosition.LEFT){
                mSponsoredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            mCta.setLayoutParams(mSponsoredLayoutParams);
            mCta.setText(article.getCta());
            mCta.setTextColor(mTitleColor);
            // Assumes a GradientDrawable background; the outline is 2 px in the title color,
            // matching the call-to-action text.
            GradientDrawable drawable = (GradientDrawable) mCta.getBackground();
            drawable.setStroke(2, mTitleColor);
            mCta.setVisibility(View.VISIBLE);

            //Images
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);

            // Registers the entire cell with the native ad so interactions on it reach the ad.
            article.getNativeAd().registerViewForInteraction(this);
        }

    }

    /**
     * Null until this cell has shown an ad article; after that, the latest such ad.
     */
    public NativeAd getAd(){
        return mAd;
    }
}
