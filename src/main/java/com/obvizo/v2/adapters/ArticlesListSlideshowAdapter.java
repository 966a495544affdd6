/*
 * Lays out a section's article list as a header row, an optional search bar, one slideshow row
 * holding the first articles, and then one row per remaining article. Styling is read once from
 * the section's settings in the constructor and reused for every cell it builds. getCount,
 * getItemViewType and getView share one position scheme. Position 0 is the header, and the search
 * bar takes position 1 when the fragment's search flag is on. The slideshow and article rows
 * follow, and their list indexes are derived from the row position.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell2;

public class ArticlesListSlideshowAdapter extends SearchMulticatListAdapter {

	/**
	 * Only the first three articles go into the slideshow row; each later article gets its own
	 * row.
	 */
	private final int MAX_ARTICLES_IN_SLIDESHOW = 3;

	private boolean mShowInfos;
	private boolean mShowSummary;
	private boolean mShowThumb;
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;
	private int mCellBackgroundColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	private Bitmap mDefaultIcon;
	private int mCesureOffset;
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;

	public ArticlesListSlideshowAdapter(SearchMulticatListFragment searchMulticatList, String sectionID) {
		super(searchMulticatList, sectionID);
		mSectionId = sectionID;
		
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionID);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionID);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionID);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionID));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionID);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionID);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionID));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionID);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionID);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionID);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionID);
		// Folds the configured list background opacity into the cell background color, so cells
		// receive a single color value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionID);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionID);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionID));
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionID);

		mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionID);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionID);
	}

	@Override
	public int getViewTypeCount() {
		// One more type than the parent reports, since with search on this adapter hands out four
		// types, 0 to 3.
		return super.getViewTypeCount() + 1;
	}

	// 0: header, 1: search bar or slideshow, 2: slideshow or other article, 3: other article (search enabled)
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (mSearchMulticatListFragment.mSearchEnabled) {
			switch (position) {
			case 1:
				return 1;
			case 2:
				return 2;
			}
		} else if (position == 1) {
			return 1;
		} else {
			return 2;
		}
		// Reached only with search on and position 3 or higher, for ordinary article rows. Without
		// search, ordinary rows are type 2 and the slideshow is type 1.
		return 3;
	}

	public int getCountSlideShow() {
		// A list shorter than three puts every article in the slideshow: a list of 2 gives 2, a
		// list of 7 gives 3.
		return Math.min(mSearchMulticatListFragment.getmItemsList().size(), MAX_ARTICLES_IN_SLIDESHOW);
	}

	@Override
	public int getCount() {
		// For the header view
		int nbCells = 1;

		// With 3 or more articles this adds the slideshow row plus one row per article beyond the
		// third, so 5 articles give 1 + (5 - 3 + 1) = 4 rows. An empty list gives 1 + (0 - 3 + 1)
		// = -1, so no slideshow row is counted.
		if (mSearchMulticatListFragment.getmItemsList().size() == 0 || mSearchMulticatListFragment.getmItemsList().size() >= MAX_ARTICLES_IN_SLIDESHOW) {
			nbCells += mSearchMulticatListFragment.getmItemsList().size() - MAX_ARTICLES_IN_SLIDESHOW + 1;
		} else {
			// One or two articles need only the single slideshow row.
			nbCells++;
		}

		if (mSearchMulticatListFragment.mSearchEnabled) {
			nbCells++;
		}

		// Clamps the empty-list case, which is -1 without search and 0 with it, so an empty list
		// reports zero rows, header included.
		return Math.max(nbCells, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int itemPosition;

		if (mSearchMulticatListFragment.mSearchEnabled) {
			// itemPosition is 0 for the slideshow row and 1, 2, ... for the article rows after it,
			// whatever offset the search bar adds.
			itemPosition = position - 2;
		} else {
			itemPosition = position - 1;
		}

		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				view = createAndParamFirstCell();
			} else {
				view = convertView;
			}
		} else if (mSearchMulticatListFragment.mSearchEnabled) {
			if (convertView == null) {
				if (getItemViewType(position) == 1) {
					// The search bar is a view owned by the fragment and is returned as is, not
					// built here.
					view = mSearchMulticatListFragment.mSearchLL;
				} else if (getItemViewType(position) == 2) {
					view = initCellSlideshow(itemPosition);
				} else {
					view = initOtherCells();
				}
			} else {
				// Recycled views are reused unless they are article cells carrying an ad; those
				// are replaced by a fresh article cell.
				if (!(convertView instanceof ArticleListSlideshowCell2) || (((ArticleListSlideshowCell2) convertView).getAd() == null)) {
					view = convertView;
				} else {
					view = initOtherCells();
				}
			}
		} else {
			if (convertView == null) {
				if (getItemViewType(position) == 1) {
					view = initCellSlideshow(itemPosition);
				} else {
					view = initOtherCells();
				}
			} else {
				if (!(convertView instanceof ArticleListSlideshowCell2) || (((ArticleListSlideshowCell2) convertView).getAd() == null)) {
					view = convertView;
				} else {
					view = initOtherCells();
				}
			}
		}

		// Binding runs on every call, for new and recycled views. The slideshow gets the first
		// getCountSlideShow() articles and hides its divider only when the list holds one article.
		// An article row maps to list index getCountSlideShow() + itemPosition - 1: with 5
		// articles and no search, position 2 gives itemPosition 1 and index 3 + 1 - 1 = 3. The
		// last article drops its divider and has the fourth border flag set.
		if (view instanceof ArticleListSlideshowCell1) {
			((ArticleListSlideshowCell1) view).refresh(mSearchMulticatListFragment.getmItemsList().subList(0, getCountSlideShow()), mDefaultIcon, mSearchMulticatListFragment.getActivity());
			((ArticleListSlideshowCell1) view).showDivider(itemPosition != mSearchMulticatListFragment.getmItemsList().size() - 1);
		} else if (view instanceof ArticleListSlideshowCell2) {
			((ArticleListSlideshowCell2) view).refresh(mSearchMulticatListFragment.getmItemsList().get(getCountSlideShow() + itemPosition - 1), mDefaultIcon);
			((ArticleListSlideshowCell2) view).showDivider(getCountSlideShow() + itemPosition - 1 != mSearchMulticatListFragment.getmItemsList().size() - 1);
			((ArticleListSlideshowCell2) view).showBorders(true, false, true, getCountSlideShow() + itemPosition - 1 == mSearchMulticatListFragment.getmItemsList().size() - 1);
		}

		return view;
	}

	/**
	 * Builds an ordinary article cell with the section styling; its article is bound afterwards in
	 * getView.
	 */
	private View initOtherCells() {
		ArticleListSlideshowCell2 cell = new ArticleListSlideshowCell2(mContext);
		cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb,
				mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize,
				mSubtitleColor, mCellBackgroundColor, mThumbFormat, mThumbPosition, mCesureOffset,
				mBorderColor, mDividerType, mDividerColor, mSectionId);
		return cell;
	}

	private View initCellSlideshow(int itemPosition) {
		ArticleListSlideshowCell1 cell = new ArticleListSlideshowCell1(mContext);
		// The fragment must implement ArticleListSlideshowCell1.SlideshowListener, or this cast
		// throws ClassCastException.
		cell.initUI(mContext, mSectionId, mBorderColor, mDividerType,
				mDividerColor, true, (ArticleListSlideshowCell1.SlideshowListener) mSearchMulticatListFragment, mCellBackgroundColor);

		// A border color of 0 turns every border off; otherwise the first three flags are set and
		// the fourth stays off.
		if (mBorderColor == 0) {
			cell.showBorders(false, false, false, false);
		} else {
			cell.showBorders(true, true, true, false);
		}
		return cell;
	}
}
