/*
 * Binds one article or native ad into a grid list cell. Its content is inflated into the
 * cell_content container of CommonSpacedCell. initUI must run once before refresh, because it
 * looks up the title, subtitle, call-to-action and icon views and stores the display flags that
 * refresh reads. refresh then takes one of two paths: a plain article shows its title, an optional
 * subtitle and its thumbnail, while an article carrying a NativeAd shows a sponsored label, a
 * styled call-to-action and the ad's cover image, and registers the cell with the ad. getAd
 * exposes the last ad bound.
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
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleListGridUneCell3 extends CommonSpacedCell {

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

    private NativeAd mAd;

    public ArticleListGridUneCell3(Context context) {
        super(context);
        // Each constructor inflates the same layout into the superclass's cell_content view, so
        // the superclass constructor must have created that view first.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_3, vg, true);
    }

    public ArticleListGridUneCell3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_3, vg, true);
    }

    public ArticleListGridUneCell3(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_3, vg, true);
    }

    public void initUI(Context c,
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
                       int cesureOffset,
                       int borderColor,
                       SettingsConstants.SeparatorType divider,
                       int separatorColor,
                       String sectionId,
                       int spaceHeight,
                       boolean isRtl) {
        // The superclass applies border, divider, separator, background and spacing; the rest of
        // this method only styles this cell's own views.
        super.initUI(c, borderColor, divider, separatorColor, backgroundColor, spaceHeight);
        mContext = c;
        mSectionId = sectionId;

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);
        mIcon = (ImageView) findViewById(R.id.article_icon);
        mIcon.setVisibility(View.VISIBLE);

        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mTitleColor = titleColor;

        mIcon.setVisibility(showThumb ? View.VISIBLE : View.GONE);

        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);

        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

        mCta = (TextView) findViewById(R.id.article_cta);

        // Gravity is only ever forced to RIGHT; when isRtl is false the gravity from the layout is
        // kept untouched.
        if (isRtl){
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }
    }

    public void refresh(GBItem item, final Bitmap defaultIcon) {
        final GBArticle article = (GBArticle) item;

        // A null native ad means a regular article; the CTA is hidden so a cell previously bound
        // to an ad doesn't keep the button.
        if (article.getNativeAd() == null) {
            mTitle.setText(article.getTitle());
            mCta.setVisibility(View.GONE);

            // Infos take precedence: when both mShowInfos and mShowSummary are true only
            // formatSubtitle is shown, and with both false the subtitle is GONE and frees its
            // space.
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
            // mAd keeps the ad from the latest ad binding; the article branch above leaves it
            // unchanged.
            mAd = article.getNativeAd();
            mTitle.setText(article.getTitle());
            mSubtitle.setText("Sponsored");
            mSubtitle.setVisibility(View.VISIBLE);
            // defaultIcon is shown at once, before the cover image load is requested below.
            mIcon.setImageBitmap(defaultIcon);
            mCta.setVisibility(View.VISIBLE);
            mCta.setText(article.getCta());
            mCta.setTextColor(mTitleColor);
            // The CTA background must be a GradientDrawable in the layout or this cast throws
            // ClassCastException; its 2-pixel outline follows the title colour, like the CTA text.
            GradientDrawable drawbale = (GradientDrawable) mCta.getBackground();
            drawbale.setStroke(2, mTitleColor);
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
            // The whole cell is registered with the ad, not only the CTA.
            article.getNativeAd().registerViewForInteraction(this);
        }
    }

    public NativeAd getAd() {
        return mAd;
    }
}
