/*
 * Lists the favorites held by the bookmark screen, one styled cell per item, with an edit mode
 * that each cell receives when it is refreshed. Rows read the favorites list from the screen on
 * every call, so count, items and cells follow its current contents. Row ids come from a map of
 * item id to index built once at construction. Because hasStableIds reports them as stable, an
 * item keeps its id when others are removed. Delete taps go from the cells to the listener given
 * at construction.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.bookmark.BookmarkListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.BookmarkListClassicCell;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkListClassicAdapter extends BaseAdapter {

	private final BookmarkListClassic bookmarkListClassic;

	private Activity mActivity;

	private BookmarkRemoveItemListener mBookmarkRemoveItemListener;

	private boolean mIsRtl = false;

	private boolean mShowInfos;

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

    private boolean mIsEditMode = false;

    /**
     * Maps each item id to its index in the favorites list when the adapter was built; if two
     * items share an id, the later index wins.
     */
    HashMap<String, Integer> mMapId = new HashMap<String, Integer>();

	public BookmarkListClassicAdapter(BookmarkListClassic bookrmarkListClassic, Activity activity, String sectionID, BookmarkRemoveItemListener bookmarkRemoveItemListener) {
		this.bookmarkListClassic = bookrmarkListClassic;
		this.mActivity = activity;
		this.mBookmarkRemoveItemListener = bookmarkRemoveItemListener;
		
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionID);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionID);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionID));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionID);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionID);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionID));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionID);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionID);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionID);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionID);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionID);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionID);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionID));
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionID);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionID);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionID);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionID);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionID);

        // Map each item id to its initial position, used as a stable id
        ArrayList<GBItem> tempList = new ArrayList<GBItem>();
        // Copies the current favorites so the ids are numbered from a single snapshot.
        tempList.addAll(bookmarkListClassic.getFavoritesList());

        for (int i = 0; i < tempList.size(); i++) {
            mMapId.put(tempList.get(i).getId(), i);
        }
	}

	@Override
	public int getCount() {
		return bookmarkListClassic.getFavoritesList().size();
	}

    @Override
    public long getItemId(int i) {
        // Every listed item must have been in the favorites list at construction. For an unknown
        // id the map returns null, and unboxing it throws NullPointerException.
        return mMapId.get(bookmarkListClassic.getFavoritesList().get(i).getId());
    }

	@Override
    public Object getItem(int position) {
        return bookmarkListClassic.getFavoritesList().get(position);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New cells get the styling and the remove listener once. Every call then rebinds the item
		// and the edit mode, sets the second border flag on the first row and the fourth on the
		// last, and hides the divider after the last row.
		if (convertView == null) {
			convertView = new BookmarkListClassicCell(mActivity);
			((BookmarkListClassicCell) convertView).initUI(mActivity, mShowInfos, mShowThumb, mTitleTypeface, mTitleSize,
																mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
																mCellBackgroundColor, mThumbFormat, mThumbPosition,mCesureOffset,
																mBorderColor, mDividerType, mDividerColor, mIsRtl, mBookmarkRemoveItemListener);
		}

		((BookmarkListClassicCell) convertView).refresh(bookmarkListClassic.getFavoritesList().get(position), mDefaultIcon, mIsEditMode);
        ((BookmarkListClassicCell) convertView).showBorders(true, position == 0, true, position == bookmarkListClassic.getFavoritesList().size() - 1);
        ((BookmarkListClassicCell) convertView).showDivider(position != bookmarkListClassic.getFavoritesList().size() - 1);

		return convertView;
	}

    @Override
    public boolean hasStableIds() {
        // Ids come from mMapId, so they stay tied to items, not to positions.
        return true;
    }

    public void toggleEditMode() {
        // Only flips the flag; cells show the new mode when getView next refreshes them.
        mIsEditMode = !mIsEditMode;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

	/**
	 * Callback each cell receives when it is created; onDeleteTap gets the tapped item and its
	 * cell.
	 */
	public interface BookmarkRemoveItemListener {
		public void onDeleteTap(GBItem item, View cell);
	}
}
