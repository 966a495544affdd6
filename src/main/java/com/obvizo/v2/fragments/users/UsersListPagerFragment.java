/*
 * onCreateView builds the pager adapter for the current subsection, adds the sorting tab bar when
 * more than one sorting is enabled, and then calls initPagerBehaviour, which links page changes to
 * that bar. With at most one sorting, pager behaviour and subsection changes fall back to the
 * parent's handling. With several sortings, a subsection change rebuilds the adapter's pages for
 * the new subsection and records a stats event. The tab buttons and the pager share indexes, and
 * selectSortingTab keeps the highlighted tab in step with the shown page.
 */
package com.obvizo.v2.fragments.users;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.UsersSearchActivity;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.sorting.SortingTab;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of a users section: a pager of users lists (classic or grid).
 * When the section has several sortings (alpha, nearby, recents...), a tab bar under the navbar
 * picks the sorting and the pager holds one page per sorting, for the subsection chosen in the categories;
 * else the pager holds one page per subsection.
 * The navbar's right button opens the search of the users when the section enables it.
 */
public class UsersListPagerFragment extends SimpleNavbarPagerFragment {

	private static final String TAG = UsersListPagerFragment.class.getSimpleName();

	private UsersListPagerAdapter mAdapter;
	private SettingsConstants.TemplateType mTemplateType;
	private List<String> mSortingTargets;
	/**
	 * Filled in the same order as mSortingTargets, so a tab's index is also its page in the pager.
	 */
	private List<TextView> mSortingTabButtons = new ArrayList<TextView>();

	public UsersListPagerFragment() {
		super();
	}

	public UsersListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);

		// Falls back to the section's configured template when none was passed in, as after a
		// recreation.
		if (mTemplateType == null) {
			mTemplateType = Settings.getGbsettingsSectionsTemplate(mSectionId);
		}
		// Must be read before any call to hasSortingTabs, which uses its size.
		mSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(mSectionId);

		mPager = (ViewPager) rootView.findViewById(R.id.multicat_pager);
		mAdapter = new UsersListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType, null);
		mAdapter.refreshPagerWithTabs(mSubsectionIndex);
		mPager.setAdapter(mAdapter);

		if (hasSortingTabs()) {
			initSortingTab();
		}

		if (Settings.getGbsettingsSectionsSearchenabled(mSectionId)) {
			mNavbar.addRightButton(CommonNavbarButton.createFilterButton(getActivity(), mSectionId), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UsersSearchActivity.class);
					intent.putExtra("sectionId", mSectionId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			});
		}

		initPagerBehaviour();
		return rootView;
	}

	/**
	 * True only for two or more enabled sortings; with one or none there is no tab bar.
	 */
	private boolean hasSortingTabs() {
		return mSortingTargets.size() > 1;
	}

	/**
	 * Puts the bar of the sortings under the navbar, or under the categories when they show
	 */
	private void initSortingTab() {
		mSortingTab = new SortingTab(getActivity());
		mSortingTab.setOrientation(LinearLayout.HORIZONTAL);
		mSortingTab.setBackgroundColor(Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId));

		int textColor = Settings.getGbsettingsSectionsNavbarTitlefontColor(mSectionId);
		Typeface typeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsNavbarTitlefontUrl(mSectionId));

		for (int i = 0; i < mSortingTargets.size(); i++) {
			String target = mSortingTargets.get(i);
			// Uses the localized tab text, or the raw target name when there is no valid
			// translation.
			String title = Languages.getTabText(target);

			TextView tabButton = new TextView(getActivity());
			tabButton.setText(Utils.isStringValid(title) ? title : target);
			tabButton.setGravity(Gravity.CENTER);
			tabButton.setSingleLine(true);
			tabButton.setTypeface(typeface);
			tabButton.setTextSize(14);
			tabButton.setTextColor(textColor);

			// Copy of the loop index for the listener, so tab i moves the pager to page i with
			// animation.
			final int page = i;
			tabButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(page, true);
				}
			});

			// Each tab gets weight 1 and width 0, so the tabs share the bar's width equally.
			mSortingTab.addView(tabButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			mSortingTabButtons.add(tabButton);
		}

		// The anchor is picked from the category template so the bar sits below whatever shows
		// under the navbar; any other template keeps the navbar as the anchor.
		int anchor = R.id.navbar;
		if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
			anchor = R.id.circleband;
		} else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.PAGER) {
			anchor = R.id.category_pager_indicator;
		} else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
			anchor = R.id.categorie_dropdown;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.sorting_tab_height));
		params.addRule(RelativeLayout.BELOW, anchor);
		((RelativeLayout) mRootView).addView(mSortingTab, params);
	}

	/**
	 * Marks only the tab at position as selected and dims the others to half the opacity of the
	 * navbar title color; a position outside the list leaves every tab dimmed.
	 */
	private void selectSortingTab(int position) {
		int textColor = Settings.getGbsettingsSectionsNavbarTitlefontColor(mSectionId);
		for (int i = 0; i < mSortingTabButtons.size(); i++) {
			TextView tabButton = mSortingTabButtons.get(i);
			tabButton.setSelected(i == position);
			tabButton.setTextColor(i == position ? textColor : UiUtils.addOpacity(textColor, 0.5f));
		}
	}

	/**
	 * With sorting tabs, page changes only move the tab highlight, and the current subsection is
	 * applied through setSelection.
	 */
	@Override
	protected void initPagerBehaviour() {
		if (!hasSortingTabs()) {
			super.initPagerBehaviour();
			return;
		}

		// The pages are the sortings: the subsection is the one of the categories
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectSortingTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The listener fires only on later page changes, so the tab highlight is set here for the
		// starting page.
		selectSortingTab(mPager.getCurrentItem());
		setSelection(mSubsectionIndex);
	}

	@Override
	public void notifyChangeSubsection(int pSubsectionIndex) {
		// With at most one sorting, the parent handles the change.
		if (!hasSortingTabs()) {
			super.notifyChangeSubsection(pSubsectionIndex);
			return;
		}

		GBLog.d(TAG, "subsection " + pSubsectionIndex + " with sorting " + mSortingTargets.get(mPager.getCurrentItem()));
		// The new index is stored, the pages are rebuilt for it and the pager is notified, in that
		// order, so that it redraws with the sorting pages of the new subsection.
		mSubsectionIndex = pSubsectionIndex;
		mAdapter.refreshPagerWithTabs(pSubsectionIndex);
		mAdapter.notifyDataSetChanged();
		setSelection(pSubsectionIndex);
		// Records that the category appeared, under the title of the new subsection.
		StatsManager.getInstance().trackEvent("Category", "Did Appear", Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, pSubsectionIndex));
	}
}
