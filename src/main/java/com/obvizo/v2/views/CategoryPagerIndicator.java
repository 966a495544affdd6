/*
 * Builds a vertical bar with the current category title above a row of round dots, one dot per
 * pager page. refreshUI must be called first: it stores the section id, applies the background and
 * title style, computes the lit and dim dot colors, rebuilds the dots for nbItems and clears the
 * selection. setSelection then paints the given page's dot in the on color and every other dot in
 * the off color, and shows that page's category title.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Bar under the navbar of a section whose categories are the pages of a pager:
 * shows the title of the current category and one dot per category, the current one lit.
 */
public class CategoryPagerIndicator extends LinearLayout {

	private TextView mTitle;
	private LinearLayout mDotsContainer;
	/**
	 * Null until refreshUI runs; while it is null, setSelection leaves the title untouched.
	 */
	private String mSectionId;
	private int mOnColor;
	private int mOffColor;

	public CategoryPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createViews(context);
	}

	public CategoryPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		createViews(context);
	}

	public CategoryPagerIndicator(Context context) {
		super(context);
		createViews(context);
	}

	private void createViews(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine(true);
		addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mDotsContainer = new LinearLayout(context);
		mDotsContainer.setOrientation(HORIZONTAL);
		mDotsContainer.setGravity(Gravity.CENTER);
		addView(mDotsContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void refreshUI(Context context, String sectionId, int nbItems) {
		mSectionId = sectionId;

		setBackgroundDrawable(DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(sectionId),
				Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(sectionId)));

		mTitle.setTextColor(Settings.getGbsettingsSectionsCategoriesCircleTitlefontColor(sectionId));
		mTitle.setTextSize(Settings.getGbsettingsSectionsCategoriesCircleTitlefontSize(sectionId));
		mTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsCategoriesCircleTitlefontUrl(sectionId)));

		mOnColor = Settings.getGbsettingsSectionsPagercolor(sectionId);
		// Only the off color gets the pager opacity; the on color is used exactly as configured.
		mOffColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsPageroffcolor(sectionId), Settings.getGbsettingsSectionsPageropacity(sectionId));

		int diameter = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);
		int space = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);

		mDotsContainer.removeAllViews();
		for (int i = 0; i < nbItems; i++) {
			// Each dot gets its own ShapeDrawable, so setSelection can recolor one dot's paint
			// without changing the others.
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.setIntrinsicWidth(diameter);
			dot.setIntrinsicHeight(diameter);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diameter, diameter);
			// Half the spacing on every side puts a full spacing between neighbouring dots; for
			// example, a spacing of 8 gives 4 px margins and 8 px gaps.
			lp.setMargins(space / 2, space / 2, space / 2, space / 2);

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(lp);
			iv.setImageDrawable(dot);
			mDotsContainer.addView(iv);
		}

		// -1 matches no dot, so every dot takes the off color, and the title keeps its previous
		// text because the index is out of range.
		setSelection(-1);
	}

	/**
	 * Lights the dot of the given page and shows the title of its category
	 */
	public void setSelection(int pageIndex) {
		for (int i = 0; i < mDotsContainer.getChildCount(); i++) {
			ImageView iv = (ImageView) mDotsContainer.getChildAt(i);
			((ShapeDrawable) iv.getDrawable()).getPaint().setColor(i == pageIndex ? mOnColor : mOffColor);
			// Changing the paint color does not redraw the view by itself, so each dot is
			// invalidated.
			iv.invalidate();
		}

		// The title index is checked against the dot count, and the title is read as the section's
		// subsection at that index. An out-of-range page, such as -1, changes the dots but not the
		// title.
		if (mSectionId != null && pageIndex >= 0 && pageIndex < mDotsContainer.getChildCount()) {
			mTitle.setText(Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, pageIndex));
		}
	}
}
