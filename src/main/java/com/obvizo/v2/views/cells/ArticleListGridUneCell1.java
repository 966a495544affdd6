/*
 * Shows one full-width headline card inside the spaced container that CommonSpacedCell supplies.
 * initUI must run first: it hands the border, divider and background settings to the superclass,
 * binds the title, subtitle, image and call-to-action views, and applies fixed text styles to
 * them. refresh then fills those views from an article, or, when the article carries a native ad,
 * shows the ad title, a "Sponsored" label, the ad cover image and a call-to-action button.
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

public class ArticleListGridUneCell1 extends CommonSpacedCell {

	private Context mContext;
	private TextView mTitle;
	private TextView mSubtitle;
	public ImageView mIcon;

	private boolean mShowInfos;
	private boolean mShowSummary;
	private int mCesureOffset;
	private TextView mCta;

	private String mSectionId;
	private int mTitleColor;
	private NativeAd mAd;

	public ArticleListGridUneCell1(Context context) {
		super(context);
		// The layout is inflated into the cell_content group found after the superclass
		// constructor has run, not into this view itself; all three constructors repeat this step.
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_1, vg, true);
	}

	public ArticleListGridUneCell1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_1, vg, true);
	}

	public ArticleListGridUneCell1(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_1, vg, true);
	}

	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface,
			int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, String sectionId, boolean isRtl) {

		super.initUI(c, borderColor, divider, separatorColor, backgroundColor, 0);
		mContext = c;
		mSectionId = sectionId;
		
		// Get views
		mTitle = (TextView) findViewById(R.id.article_title);
		mSubtitle = (TextView) findViewById(R.id.article_subtitle);
		mIcon = (ImageView) findViewById(R.id.article_icon);
		mCta = (TextView) findViewById(R.id.article_cta);

		// Init inter-cell UI
		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mCesureOffset = cesureOffset;
		mTitleColor = titleColor;

		// Other settings
		if(isRtl){
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
		}
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		// setTextSize with a bare number uses scaled pixels, so a titleSize of 18 becomes 18sp.
		mTitle.setTextSize(titleSize);

		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);

		mIcon.setVisibility(showThumb ? ImageView.VISIBLE : ImageView.GONE);

	}

	public void refresh(GBItem item, Bitmap defaultIcon) {

		// The cast assumes every item passed in is a GBArticle; any other GBItem subtype throws
		// ClassCastException.
		GBArticle article = (GBArticle) item;
		if (article.getNativeAd() == null) {
			mTitle.setText(article.getTitle());
			mCta.setVisibility(View.GONE);
			// At most one secondary line is shown: the info subtitle wins over the summary, and
			// with both turned off the line is removed.
			if (mShowInfos) {
				mSubtitle.setText(article.formatSubtitle(mSectionId));
				mSubtitle.setVisibility(View.VISIBLE);
			} else if (mShowSummary) {
				mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
				mSubtitle.setVisibility(View.VISIBLE);
			} else {
				mSubtitle.setVisibility(View.GONE);
			}

			// This cell loads getLargeThumbnail, while the two-column cells load getThumbnail.
			DataManager.instance().loadItemImage(article.getLargeThumbnail(), mIcon, defaultIcon);
		} else {
			mAd = article.getNativeAd();
			mTitle.setText(article.getTitle());
			mSubtitle.setText("Sponsored");
			mSubtitle.setVisibility(View.VISIBLE);
			// The default icon is shown first, then loadItemImage loads the ad cover image into
			// the same view.
			mIcon.setImageBitmap(defaultIcon);
			mCta.setVisibility(View.VISIBLE);
			mCta.setText(article.getCta());
			mCta.setTextColor(mTitleColor);
			((GradientDrawable) mCta.getBackground()).setStroke(2, mTitleColor);
			DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
			// The whole cell is handed to the ad object for interaction handling.
			article.getNativeAd().registerViewForInteraction(this);
		}
	}

	public NativeAd getAd() {
		return mAd;
	}

}
