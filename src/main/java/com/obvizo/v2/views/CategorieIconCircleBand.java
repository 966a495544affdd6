/*
 * Builds a horizontally scrolling band in which each category of a section is a vertical item: a
 * circle holding the upper-cased first letter of its title, with the title below it. initUI
 * rebuilds every item from settings on each call, widens the items to fill the screen when they
 * are few, and attaches click handlers that select the item and notify the
 * SubsectionChangeListener. selectSubsection recolors every item through showItemState, then
 * scrolls once layout has run so the chosen item is centered. The colors read in initUI are kept
 * in fields because showItemState needs them for each later selection.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Band of round icons, one per category of the section (the initial of its title in a circle,
 * the title under it), unfolded under the navbar when its title is touched.
 */
public class CategorieIconCircleBand extends HorizontalScrollView {

	private static final String TAG = CategorieIconCircleBand.class.getSimpleName();

	private LinearLayout mContainer;
	/**
	 * Holds the items in category order, so a category index is also an index into this list.
	 */
	private List<LinearLayout> mItems = new ArrayList<LinearLayout>();
	private boolean mInitialized = false;

	private int mCircleColorOn;
	private int mBorderColor;
	private int mTitleColorOn;
	private int mTitleColorOff;

	public CategorieIconCircleBand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createViews(context);
	}

	public CategorieIconCircleBand(Context context, AttributeSet attrs) {
		super(context, attrs);
		createViews(context);
	}

	public CategorieIconCircleBand(Context context) {
		super(context);
		createViews(context);
	}

	private void createViews(Context context) {
		setHorizontalScrollBarEnabled(false);
		// Fill-viewport stretches mContainer to the band's width when its items are narrower than
		// the band.
		setFillViewport(true);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void initUI(Context context, String sectionId, final RootActivity.SubsectionChangeListener listener) {
		// Both the container and mItems are cleared, so their indexes stay aligned with the
		// category indexes after a rebuild.
		mContainer.removeAllViews();
		mItems.clear();

		setBackgroundDrawable(DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(sectionId),
				Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(sectionId)));

		mBorderColor = Settings.getGbsettingsSectionsCategoriesCircleBordercolor(sectionId);
		mCircleColorOn = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(sectionId);
		// If the selected-background setting yields 0, the border color fills the selected circle
		// instead.
		if (mCircleColorOn == 0) {
			mCircleColorOn = mBorderColor;
		}
		mTitleColorOff = Settings.getGbsettingsSectionsCategoriesCircleTitlefontColor(sectionId);
		mTitleColorOn = Settings.getGbsettingsSectionsCategoriesCircleTitleselectedcolor(sectionId);
		int titleSize = Settings.getGbsettingsSectionsCategoriesCircleTitlefontSize(sectionId);
		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsCategoriesCircleTitlefontUrl(sectionId));

		int diameter = getResources().getDimensionPixelSize(R.dimen.circleband_height);
		int minWidth = getResources().getDimensionPixelSize(R.dimen.circlebanditem_minwidth);
		int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);

		int nbCategories = Settings.getGbsettingsSectionsSubsectionsCount(sectionId);
		// Example: with minWidth 80, diameter 48 and padding 8, itemWidth is max(80, 64) = 80.
		// Five categories need 400 px, less than a 1080 px screen, so each item becomes 1080 / 5 =
		// 216 px. Twenty categories need 1600 px, so items stay at 80 px and the band scrolls. The
		// nbCategories > 0 check prevents a division by zero. Integer division can leave a few
		// pixels unused: 1080 / 7 = 154, and 7 × 154 = 1078.
		int itemWidth = Math.max(minWidth, diameter + 2 * padding);
		int screenWidth = GBApplication.getAppResources().getDisplayMetrics().widthPixels;
		if (nbCategories > 0 && itemWidth * nbCategories < screenWidth) {
			itemWidth = screenWidth / nbCategories;
		}

		for (int i = 0; i < nbCategories; i++) {
			String title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i);

			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(0, padding, 0, padding);

			TextView circle = new TextView(context);
			circle.setGravity(Gravity.CENTER);
			// A null or empty title gives an empty circle.
			circle.setText(title != null && title.length() > 0 ? title.substring(0, 1).toUpperCase() : "");
			circle.setTypeface(titleTypeface, Typeface.BOLD);
			circle.setTextSize(titleSize);
			// Each item gets its own GradientDrawable, so showItemState can change one circle's
			// fill without affecting the others.
			GradientDrawable circleBackground = new GradientDrawable();
			circleBackground.setShape(GradientDrawable.OVAL);
			// The ring is 1/20 of the diameter, at least 1 px: a diameter of 48 gives 2 px, and 16
			// gives 0, which is raised to 1.
			circleBackground.setStroke(Math.max(1, diameter / 20), mBorderColor);
			circle.setBackgroundDrawable(circleBackground);
			item.addView(circle, new LinearLayout.LayoutParams(diameter, diameter));

			TextView label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setText(title);
			label.setTypeface(titleTypeface);
			label.setTextSize(titleSize);
			item.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The band is updated before the listener is notified, including when the
					// touched item is already selected.
					selectSubsection(index);
					listener.notifyChangeSubsection(index);
				}
			});

			mContainer.addView(item, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			mItems.add(item);
			// Every item starts unselected; the band shows no selection until selectSubsection is
			// called.
			showItemState(item, false);
		}

		mInitialized = true;
	}

	public void selectSubsection(int index) {
		if (index < 0 || index >= mItems.size()) {
			GBLog.w(TAG, "Impossible to select category " + index);
			return;
		}
		for (int i = 0; i < mItems.size(); i++) {
			showItemState(mItems.get(i), i == index);
		}

		// keep the selected icon in sight
		final LinearLayout selected = mItems.get(index);
		// Posting delays the scroll until after pending layout, so getLeft and getWidth return
		// measured values rather than the zeros of freshly added views.
		post(new Runnable() {
			@Override
			public void run() {
				// Centers the item. Example: band 1080 px, item 216 px at left 648 gives 648 − 432
				// = 216, which puts the item in the middle. For items near the start, negative
				// targets are clamped to 0.
				int left = selected.getLeft() - (getWidth() - selected.getWidth()) / 2;
				smoothScrollTo(Math.max(0, left), 0);
			}
		});
	}

	private void showItemState(LinearLayout item, boolean selected) {
		item.setSelected(selected);
		// These casts rely on the child order set in initUI, circle first and label second, and
		// the next line relies on the circle's GradientDrawable background.
		TextView circle = (TextView) item.getChildAt(0);
		TextView label = (TextView) item.getChildAt(1);
		((GradientDrawable) circle.getBackground()).setColor(selected ? mCircleColorOn : Color.TRANSPARENT);
		circle.setTextColor(selected ? mTitleColorOn : mTitleColorOff);
		label.setTextColor(selected ? mTitleColorOn : mTitleColorOff);
	}

	public boolean hasBeenInitialized() {
		return mInitialized;
	}
}
