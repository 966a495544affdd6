package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Base adapter of the lists of a SearchMulticatListFragment.
 * Row 0 is the first cell (empty space under the navbar and the categories),
 * row 1 the search cell when the search is enabled, then the items of the fragment.
 */
public abstract class SearchMulticatListAdapter extends BaseAdapter {

	protected static final int TYPE_FIRST_CELL = 0;
	protected static final int TYPE_SEARCH_CELL = 1;
	protected static final int TYPE_ITEM = 2;

	protected SearchMulticatListFragment mSearchMulticatListFragment;
	protected Context mContext;
	protected String mSectionId;

	public SearchMulticatListAdapter(SearchMulticatListFragment fragment, String sectionId) {
		mSearchMulticatListFragment = fragment;
		mContext = fragment.getActivity();
		mSectionId = sectionId;
	}

	/**
	 * Number of rows before the first item
	 */
	private int getHeaderCount() {
		return mSearchMulticatListFragment.mSearchEnabled ? 2 : 1;
	}

	@Override
	public int getCount() {
		return mSearchMulticatListFragment.getmItemsList().size() + getHeaderCount();
	}

	@Override
	public Object getItem(int position) {
		int itemPosition = position - getHeaderCount();
		if (itemPosition >= 0 && itemPosition < mSearchMulticatListFragment.getmItemsList().size()) {
			return mSearchMulticatListFragment.getmItemsList().get(itemPosition);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_FIRST_CELL;
		} else if (position == 1 && mSearchMulticatListFragment.mSearchEnabled) {
			return TYPE_SEARCH_CELL;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * The first cell of the list: an empty space as high as the navbar and the bars under it
	 */
	protected View createAndParamFirstCell() {
		View retView = mSearchMulticatListFragment.mFirstCell;

		Resources res = mContext.getResources();
		int validSpaceSize = res.getDimensionPixelSize(R.dimen.navbar_height);

		if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
				&& Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
			SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
			if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
				validSpaceSize += res.getDimensionPixelSize(R.dimen.circleband_height);
			} else if (template == SettingsConstants.CategoryTemplate.PAGER) {
				validSpaceSize += res.getDimensionPixelSize(R.dimen.category_pager_height);
			} else if (template == SettingsConstants.CategoryTemplate.DROPDOWN) {
				validSpaceSize += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
			}
		}

		if (Settings.getGbsettingsSectionsSortingTargetsEnabled(mSectionId).size() > 1) {
			validSpaceSize += res.getDimensionPixelSize(R.dimen.sorting_tab_height);
		}

		retView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, validSpaceSize));
		return retView;
	}
}
