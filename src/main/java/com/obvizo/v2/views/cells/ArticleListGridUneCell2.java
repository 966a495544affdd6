/*
 * Builds a list row of two compact article cards side by side, each showing a regular article or a
 * sponsored native ad. initUI creates both static inner cards with the same styles on either side
 * of a spacer. It also keeps the spacing so showTopSpace can later apply it as top padding.
 * refresh forwards one article to each card. A null article hides its card, and an article
 * carrying a native ad switches the card to a "Sponsored" label with a call-to-action. A click on
 * a card reports a fixed value to the adapter listener: 1 for the left card and 2 for the right.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleListGridUneCell2 extends LinearLayout {

	private InnerCell mRightCell;
	private InnerCell mLeftCell;
	/**
	 * Spacing stored by initUI; it stays zero until then, so showTopSpace called earlier adds no
	 * padding.
	 */
	private int mTopSpaceDivider = 0;
	private String mSectionId;

	public ArticleListGridUneCell2(Context context) {
		super(context);
	}

	public ArticleListGridUneCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ArticleListGridUneCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize,
			int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int spacingBetween, VideosListGridUneAdapter.GridUneListener pListener, String sectionId, boolean isRtl) {
		
		// No fixed height or bottom padding is set for this row; its only vertical spacing is the
		// top padding set through showTopSpace.
		setOrientation(HORIZONTAL);
		mTopSpaceDivider = spacingBetween;
		mSectionId = sectionId;
		
		mLeftCell = new InnerCell(c);
		// The 1 passed here, and the 2 for the right card, is the value the click listener
		// reports, whichever article the card shows.
		mLeftCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, divider, separatorColor, pListener, 1, isRtl);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
		mLeftCell.setLayoutParams(llp);
		addView(mLeftCell);

		// Spacer of spacingBetween pixels; both cards have weight 1.0 and share the remaining
		// width.
		View spacer = new View(c);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spacingBetween, LayoutParams.MATCH_PARENT);
		spacer.setLayoutParams(lp);
		addView(spacer);

		mRightCell = new InnerCell(c);
		mRightCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, divider, separatorColor, pListener, 2, isRtl);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
		mRightCell.setLayoutParams(rlp);
		addView(mRightCell);

		setBackgroundColor(Color.TRANSPARENT);
	}

	public void showTopSpace(boolean show) {
		// Passing false resets the top padding to zero, so a reused row does not keep a gap from
		// an earlier use.
		setPadding(0, show ? mTopSpaceDivider : 0, 0, 0);
	}

	public void showBorders(boolean l, boolean t, boolean r, boolean b) {
		// The same four flags go to both cards.
		mLeftCell.showBorders(l, t, r, b);
		mRightCell.showBorders(l, t, r, b);
	}

	public void refresh(GBArticle article1, GBArticle article2, Bitmap defaultIcon) {
		// Both cards format subtitles with this row's section id.
		mLeftCell.refresh(article1, defaultIcon, mSectionId);
		mRightCell.refresh(article2, defaultIcon, mSectionId);
	}

	public InnerCell getLeftCell() {
		return mLeftCell;
	}

	public InnerCell getRightCell() {
		return mRightCell;
	}

	/**
	 * Static nested card, so it cannot reach the row; everything it needs arrives through the
	 * initUI and refresh arguments.
	 */
	public static class InnerCell extends RelativeLayout {
		private NativeAd mAd = null;
		
		private Context mContext;
		private TextView mTitle;
		private TextView mSubtitle;
		public ImageView mIcon;
		private TextView mCta;

		private boolean mShowInfos;
		private boolean mShowSummary;
		private int mCesureOffset;
		private int mTitleColor;

		public InnerCell(Context context) {
			super(context);
			// The layout is attached directly to this card, so initUI's findViewById calls find
			// its children; all three constructors do this.
			LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_2, this, true);
		}

		public InnerCell(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_2, this, true);
		}

		public InnerCell(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			LayoutInflater.from(context).inflate(R.layout.article_list_gridune_cell_2, this, true);
		}

		public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface,
				int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor,
				final VideosListGridUneAdapter.GridUneListener pListener, final int realPosition, boolean isRtl) {
			
			mContext = c;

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
			mTitle.setTextColor(titleColor);
			mTitle.setTypeface(titleTypeface);
			// setTextSize with a bare number uses scaled pixels, so both sizes are in sp.
			mTitle.setTextSize(titleSize);

			mSubtitle.setTextColor(subtitleColor);
			mSubtitle.setTypeface(subtitleTypeface);
			mSubtitle.setTextSize(subtitleSize);
			if(isRtl){
				mTitle.setGravity(Gravity.RIGHT);
				mSubtitle.setGravity(Gravity.RIGHT);
			}

			mIcon.setVisibility(showThumb ? ImageView.VISIBLE : ImageView.GONE);
			setBackgroundColor(backgroundColor);

			// Set listener on cell
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pListener.onClickItem(realPosition);
				}
			});

			// Borders
			findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
		}

		public void showBorders(boolean l, boolean t, boolean r, boolean b) {
		}

		public void refresh(GBArticle article, Bitmap defaultIcon, String sectionId) {
			if (article == null) {
				// INVISIBLE keeps the card's width, so a row with a single article still shows it
				// in the left half.
				setVisibility(View.INVISIBLE);
			} else {
				if (article.getNativeAd() == null) {
					setVisibility(View.VISIBLE);
					mCta.setVisibility(View.GONE);
					mTitle.setText(article.getTitle());
					// At most one secondary line: the info subtitle wins over the summary, and
					// with both off the line is removed.
					if (mShowInfos) {
						mSubtitle.setText(article.formatSubtitle(sectionId));
						mSubtitle.setVisibility(View.VISIBLE);
					} else if (mShowSummary) {
						mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
						mSubtitle.setVisibility(View.VISIBLE);
					} else {
						mSubtitle.setVisibility(View.GONE);
					}
					// Regular articles load getThumbnail into the icon, with defaultIcon as the
					// fallback image.
					DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
				} else {
					setVisibility(View.VISIBLE);
					mTitle.setText(article.getTitle());
					mAd = article.getNativeAd();
					mSubtitle.setText("Sponsored");
					mSubtitle.setVisibility(View.VISIBLE);
					// The default icon is shown first, then loadItemImage loads the ad cover image
					// into the same view.
					mIcon.setImageBitmap(defaultIcon);
					mCta.setVisibility(View.VISIBLE);
					mCta.setText(article.getCta());
					mCta.setTextColor(mTitleColor);
					((GradientDrawable) mCta.getBackground()).setStroke(2, mTitleColor);
					DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
					// The whole card is handed to the ad object for interaction handling.
					article.getNativeAd().registerViewForInteraction(this);
				}
				
			}
		}
		
		/**
		 * Returns the ad from the most recent ad bind, or null if the card has never shown one.
		 */
		public NativeAd getAd() {
			return mAd;
		}
	}
}
