/*
 * Builds a row of equal-width tabs, one per target section id, each with an icon and a title, and
 * tells the RootActivity which tab was chosen. initUI clears the bar and rebuilds it, so it can be
 * called again. Colours, font and icon texture come from the root settings, or are fixed to black
 * on white for the classic tab bar. Selection is only visual (selected flag and alpha). It is
 * driven both by taps and by the activity through
 * setTabbarRootMenuItemStillSelectedAtAndReturnIsOther, which maps a target index onto a tab.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar of the tabbar root: one tab per root section; with more than five sections,
 * the fifth tab ("others") lists the sections from the fifth on.
 */
public class TabbarRootMenu extends LinearLayout {

	/**
	 * With exactly five targets, all five get their own tab; with six or more, tabs 0 to 3 show
	 * targets 0 to 3 and tab 4 becomes others.
	 */
	private static final int MAX_TABS = 5;
	/**
	 * Position of the others tab; one below MAX_TABS, so it is the last tab.
	 */
	private static final int OTHERS_INDEX = 4;
	private static final int TITLE_SIZE_SP = 10;

	/**
	 * Tabs in display order, so an index in this list equals the tab index that selectTab uses.
	 */
	private final List<LinearLayout> mTabs = new ArrayList<LinearLayout>();
	/**
	 * Set by initUI and read later when the activity maps a target index to a tab.
	 */
	private boolean mHasOthers;
	/**
	 * Icon tint and text colour, kept in a field so createTab can use it for the dots and the
	 * titles.
	 */
	private int mColor;

	public TabbarRootMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TabbarRootMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public TabbarRootMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}

	public void initUI(final RootActivity activity, final ArrayList<String> targets) {
		// Clearing both the child views and the list keeps mTabs matching the children when initUI
		// runs again.
		removeAllViews();
		mTabs.clear();

		Typeface typeface;
		Bitmap texture = null;
		if (Settings.getGbsettingsRootType() == SettingsConstants.RootType.TABBAR_CLASSIC) {
			setBackgroundColor(Color.WHITE);
			mColor = Color.BLACK;
			typeface = Typeface.DEFAULT;
		} else {
			setBackgroundColor(Settings.getGbsettingsRootOtherNavbarBackgroundcolor());
			mColor = Settings.getGbsettingsRootOtherIconmenuNormalcolor();
			typeface = DataManager.instance().getTypeface(Settings.getGbsettingsRootOtherTextfontUrl());
			String textureUrl = Settings.getGbsettingsRootOtherIconmenuNormalTextureImageurl();
			// A missing texture URL leaves texture null for every icon.
			if (textureUrl != null) {
				texture = DataManager.instance().getSettingsBitmap(textureUrl);
			}
		}

		int tabHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		// For example, seven targets give mHasOthers true and five tabs, while three targets give
		// three tabs and no others.
		mHasOthers = targets.size() > MAX_TABS;
		int nbTabs = mHasOthers ? MAX_TABS : targets.size();

		for (int i = 0; i < nbTabs; i++) {
			final boolean isOthers = mHasOthers && i == OTHERS_INDEX;
			// The others tab has no section of its own; its sectionId is null and its click path
			// never reads it.
			final String sectionId = isOthers ? null : targets.get(i);
			// Copied into a final local so each click listener keeps its own index.
			final int tabIndex = i;

			Bitmap icon = null;
			String title;
			if (isOthers) {
				title = Languages.getOtherTitle();
			} else {
				title = Settings.getGbsettingsSectionsTitle(sectionId);
				String iconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(sectionId);
				if (iconUrl != null) {
					Bitmap base = DataManager.instance().getSettingsBitmap(iconUrl);
					// An icon URL that yields no bitmap leaves the tab with an empty image view.
					if (base != null) {
						icon = UiUtils.createTexturedOrColoredBitmap(base, texture, mColor);
					}
				}
			}

			LinearLayout tab = createTab(getContext(), icon, isOthers, title, typeface);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOthers) {
						selectTab(OTHERS_INDEX);
						activity.setTabbarIndex(OTHERS_INDEX);
						// The activity is given the literal key others rather than a section id.
						activity.switchMenuEntry("others");
					} else if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO) {
						// opens its link, the current tab stays selected
						activity.switchMenuEntry(sectionId);
					} else {
						// Regular sections move the highlight and the activity's stored index to
						// this tab before the content is switched.
						selectTab(tabIndex);
						activity.setTabbarIndex(tabIndex);
						activity.switchMenuEntry(sectionId);
					}
				}
			});

			// Width 0 with weight 1 shares the bar equally, so five tabs each get a fifth of the
			// width, all at the navbar height.
			addView(tab, new LinearLayout.LayoutParams(0, tabHeight, 1));
			mTabs.add(tab);
		}

		// -1 matches no tab, so every tab is shown at full opacity and none is selected until a
		// tap or the activity picks one.
		selectTab(-1);
	}

	private LinearLayout createTab(Context context, Bitmap icon, boolean isOthers, String title, Typeface typeface) {
		LinearLayout tab = new LinearLayout(context);
		tab.setOrientation(VERTICAL);
		tab.setGravity(Gravity.CENTER);
		// 2 dp converted to pixels and rounded; at a density of 1.5 this gives 3 px on each side.
		int padding = Math.round(2 * getResources().getDisplayMetrics().density);
		tab.setPadding(padding, padding, padding, padding);

		if (isOthers) {
			TextView dots = new TextView(context);
			dots.setGravity(Gravity.CENTER);
			dots.setText("\u2022\u2022\u2022");
			dots.setTextColor(mColor);
			// Height 0 with weight 1 lets the dots or the icon take whatever height the title
			// leaves.
			tab.addView(dots, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		} else {
			ImageView iconView = new ImageView(context);
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (icon != null) {
				iconView.setImageBitmap(icon);
			}
			tab.addView(iconView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}

		TextView titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setText(title);
		titleView.setTextColor(mColor);
		titleView.setTypeface(typeface);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP);
		tab.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		return tab;
	}

	/**
	 * Shows the given tab as the selected one, the others dimmed
	 */
	private void selectTab(int index) {
		for (int i = 0; i < mTabs.size(); i++) {
			LinearLayout tab = mTabs.get(i);
			boolean selected = (i == index);
			tab.setSelected(selected);
			// Tabs are dimmed to half opacity only when the index is not negative; an index that
			// matches no tab, such as 7, dims every tab.
			tab.setAlpha(selected || index < 0 ? 1f : 0.5f);
		}
	}

	/**
	 * Selects the tab of the section at the given index of the root targets
	 *
	 * @return true when that section lies in the "others" tab
	 */
	public boolean setTabbarRootMenuItemStillSelectedAtAndReturnIsOther(int index) {
		// With six or more targets, any target index from 4 up lives behind the others tab, so
		// index 6 selects tab 4 and returns true; without others, the index is used directly as
		// the tab index.
		if (mHasOthers && index >= OTHERS_INDEX) {
			selectTab(OTHERS_INDEX);
			return true;
		}
		selectTab(index);
		return false;
	}
}
