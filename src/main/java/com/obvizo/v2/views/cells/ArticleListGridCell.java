/*
 * Builds one list row that shows two article cards side by side, each card showing either a
 * regular article or a sponsored native ad. The row's initUI creates both inner cards with the
 * same styling and puts a fixed-width spacer between them. It must run before refresh, which only
 * forwards one article to each card. Each card merges subtitle, title and summary into one styled
 * TextView using span objects it reuses, loads its image through the DataManager singleton, and
 * reports clicks to the adapter listener with the position from its latest refresh.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.CustomTypefaceSpan;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Row view meant to sit inside an AbsListView; it keeps the two cards and the section id that each
 * card passes to the article's subtitle formatting.
 */
public class ArticleListGridCell extends LinearLayout {

	private InnerCell mRightCell;
	private InnerCell mLeftCell;
	private String mSectionId;

	public ArticleListGridCell(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ArticleListGridCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArticleListGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize,
			int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int spacingBetween, VideosListGridUneAdapter.GridUneListener pListener, String sectionId, boolean isRtl) {

		mSectionId = sectionId;
		
		// The row height comes from one of two dimension resources, so rows without thumbnails get
		// the shorter height; every row built with the same settings has the same fixed height.
		int cellHeight = c.getResources().getDimensionPixelSize(showThumb ? R.dimen.article_grid_cell_h : R.dimen.article_grid_cell_nothumb_h);
		AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight);
		setLayoutParams(lpGlobal);
		setOrientation(HORIZONTAL);

		mLeftCell = new InnerCell(c);
		mLeftCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor,
				divider, separatorColor, pListener, isRtl);
		// Both cards use weight 1.0 while the spacer has a fixed width and no weight, so the width
		// left after the spacer is split between the two cards.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
		mLeftCell.setLayoutParams(llp);
		addView(mLeftCell);

		// The spacer makes a horizontal gap of spacingBetween pixels between the cards.
		View spacer = new View(c);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spacingBetween, LayoutParams.MATCH_PARENT);
		spacer.setLayoutParams(lp);
		addView(spacer);

		mRightCell = new InnerCell(c);
		mRightCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor,
				divider, separatorColor, pListener, isRtl);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
		mRightCell.setLayoutParams(rlp);
		addView(mRightCell);

		setBackgroundColor(Color.TRANSPARENT);
		// Only the bottom is padded, so consecutive rows are spaced by the same spacingBetween
		// pixels as the two cards are.
		setPadding(0, 0, 0, spacingBetween);
	}

	/**
	 * Either article may be null, and then that card becomes INVISIBLE and keeps its share of the
	 * width, so a lone left article in the last row stays half-width. Each card stores its
	 * position for its click callback.
	 */
	public void refresh(GBArticle article1, GBArticle article2, Bitmap defaultIcon, int leftPosition, int rightPosition) {
		mLeftCell.refresh(article1, defaultIcon, leftPosition, mSectionId);
		mRightCell.refresh(article2, defaultIcon, rightPosition, mSectionId);
	}

	public InnerCell getLeftCell() {
		return mLeftCell;
	}

	public InnerCell getRightCell() {
		return mRightCell;
	}

	/**
	 * One card: the constructor inflates its layout, initUI binds the views and builds the span
	 * objects, and each refresh reapplies those same spans to a new text.
	 */
	public class InnerCell extends RelativeLayout {
		/**
		 * Native ad from the most recent ad bind, exposed through getAd.
		 */
		private NativeAd mAd;
		private View mCtaContainer;
		private TextView mCta;
		private Context mContext;

		private boolean mShowInfos;
		private boolean mShowSummary;
		private int mCesureOffset;
		private TextView mTitleAndDescription;
		public ImageView mIcon;

		private int mTitleColor;

		private AbsoluteSizeSpan mTitleAbsoluteSizeSpan;
		private CustomTypefaceSpan mTitleCustomTypefaceSpan;
		private ForegroundColorSpan mTitleForegroundColorSpan;
		private AbsoluteSizeSpan mSubtitleAbsoluteSizeSpan;
		private CustomTypefaceSpan mSubtitleCustomTypefaceSpan;
		private ForegroundColorSpan mSubtitleForegroundColorSpan;
		/**
		 * Position of the article bound by the latest refresh with a non-null article; the click
		 * listener reads it at tap time.
		 */
		private int mPosition;

		public InnerCell(Context context) {
			super(context);
			// The layout is attached to this card directly, so the findViewById calls in initUI
			// search the inflated children.
			LayoutInflater.from(context).inflate(R.layout.article_list_grid_cell, this, true);

		}

		public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface,
				int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, final VideosListGridUneAdapter.GridUneListener pListener, boolean isRtl) {
			mContext = c;
			setBackgroundResource(R.drawable.gridshadow_patch);
			
			// Get views
			mTitleAndDescription = (TextView) findViewById(R.id.article_title_and_description);
			mIcon = (ImageView) findViewById(R.id.article_icon);
			mCtaContainer = findViewById(R.id.article_cta_container);
			mCta = (TextView) findViewById(R.id.article_cta);

			// Init inter-cell UI
			mShowInfos = showInfos;
			mShowSummary = showSummary;
			mCesureOffset = cesureOffset;
			mTitleColor = titleColor;
			// With dip set to true, titleSize and subtitleSize are taken as density-independent
			// pixels; the six spans are built once here and reused on every refresh.
			mTitleAbsoluteSizeSpan = new AbsoluteSizeSpan(titleSize, true);
			mTitleCustomTypefaceSpan = new CustomTypefaceSpan("", titleTypeface);
			mTitleForegroundColorSpan = new ForegroundColorSpan(titleColor);
			mSubtitleAbsoluteSizeSpan = new AbsoluteSizeSpan(subtitleSize, true);
			mSubtitleCustomTypefaceSpan = new CustomTypefaceSpan("", subtitleTypeface);
			mSubtitleForegroundColorSpan = new ForegroundColorSpan(subtitleColor);
			

			// Other settings
			if(isRtl){
				mTitleAndDescription.setGravity(Gravity.RIGHT);
			}
			// GONE removes the thumbnail from the layout, so the text can use its space.
			mIcon.setVisibility(showThumb ? ImageView.VISIBLE : ImageView.GONE);
			mTitleAndDescription.setBackgroundColor(backgroundColor);
			mCtaContainer.setBackgroundColor(backgroundColor);

			// Set listener on cell
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pListener.onClickItem(mPosition);
				}
			});

			// Borders
			findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
		}

		public void refresh(GBArticle article, Bitmap defaultIcon, int position, String sectionId) {
			// A null article only hides the card; its text, image and position stay as the
			// previous bind left them.
			if (article == null) {
				setVisibility(View.INVISIBLE);
			} else {

				mPosition = position;
				setVisibility(View.VISIBLE);

				if (article.getNativeAd() == null) {
					mCtaContainer.setVisibility(View.GONE);
					SpannableStringBuilder articleDescription;
					if (mShowInfos) {
						// Subtitle first, then a newline and the title. Example: subtitle "Sport"
						// (5 chars) and title "Final" give "Sport\nFinal"; subtitle spans cover 0
						// to 5 and title spans cover 5 to 11, including the newline.
						articleDescription = new SpannableStringBuilder(article.formatSubtitle(sectionId));
						int infosLength = articleDescription.length();
						articleDescription.append("\n" + article.getTitle());

						// SpannableStringBuilder rejects zero-length spans with
						// SPAN_EXCLUSIVE_EXCLUSIVE, so the subtitle styling is skipped when the
						// subtitle is empty; the title range can't be empty because the newline is
						// always appended.
						if (infosLength != 0) {
							articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, 0, infosLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							articleDescription.setSpan(mSubtitleCustomTypefaceSpan, 0, infosLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							articleDescription.setSpan(mSubtitleForegroundColorSpan, 0, infosLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						articleDescription.setSpan(mTitleAbsoluteSizeSpan, infosLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						articleDescription.setSpan(mTitleCustomTypefaceSpan, infosLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						articleDescription.setSpan(mTitleForegroundColorSpan, infosLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					} else {

						// The order is reversed here: the title comes first in title style, and
						// the subtitle style runs from the end of the title to the end of the
						// text, covering the newline and the summary.
						articleDescription = new SpannableStringBuilder(article.getTitle());
						int titleLength = articleDescription.length();

						if (mShowSummary){
							// The summary is fetched with the configured mCesureOffset and added
							// on its own line.
							articleDescription.append("\n" + article.getSummaryWithCesure(mCesureOffset));
						}

						if (titleLength != 0) {
							articleDescription.setSpan(mTitleAbsoluteSizeSpan, 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							articleDescription.setSpan(mTitleCustomTypefaceSpan, 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							articleDescription.setSpan(mTitleForegroundColorSpan, 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, titleLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						articleDescription.setSpan(mSubtitleCustomTypefaceSpan, titleLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						articleDescription.setSpan(mSubtitleForegroundColorSpan, titleLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					mTitleAndDescription.setText(articleDescription);
					// The thumbnail is loaded through the DataManager singleton, with defaultIcon
					// as the fallback image.
					DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
				} else {
					mAd = article.getNativeAd();
					
					// The call-to-action container is shown only in the ad path; the regular path
					// hides it again when the card is reused.
					mCtaContainer.setVisibility(View.VISIBLE);
					DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
					// The whole card is handed to the ad object for interaction handling.
					article.getNativeAd().registerViewForInteraction(this);
					SpannableStringBuilder articleDescription = new SpannableStringBuilder(article.getTitle());
					int infosLength = articleDescription.length();
					// The ad title takes the title style and "\nSponsored" takes the subtitle
					// style; infosLength here is the title length. Example: title "Deal" gives
					// "Deal\nSponsored", title spans 0 to 4 and subtitle spans 4 to 14.
					articleDescription.append("\nSponsored");

					articleDescription.setSpan(mTitleAbsoluteSizeSpan, 0, infosLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					articleDescription.setSpan(mTitleCustomTypefaceSpan, 0, infosLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					articleDescription.setSpan(mTitleForegroundColorSpan, 0, infosLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, infosLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					articleDescription.setSpan(mSubtitleCustomTypefaceSpan, infosLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					articleDescription.setSpan(mSubtitleForegroundColorSpan, infosLength, articleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					mTitleAndDescription.setText(articleDescription);
					// The button text comes from the article's getCta, and its text colour follows
					// the title colour.
					mCta.setText(article.getCta());
					mCta.setTextColor(mTitleColor);
					((GradientDrawable) mCta.getBackground()).setStroke(2, mTitleColor);
				}

			}
		}
		
		/**
		 * Returns the ad from the most recent ad bind, or null if this card has never shown one.
		 */
		public NativeAd getAd() {
			return mAd;
		}

	}
}
