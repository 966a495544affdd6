/*
 * Shows a comment list as one header row followed by one styled cell per comment, with both read
 * from the comment list activity. The constructor gathers fonts, sizes and colors from the
 * section's detail settings once. getView applies them when it creates a cell and rebinds the
 * comment on every call. Row 0 is always the header, so a comment's index is its row position
 * minus one.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommentListCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class CommentListClassicAdapter extends BaseAdapter {

	private final CommentListActivity commentListClassic;

	private Context context;

	private boolean mIsRtl = false;

	private Typeface mAuthorTypeface;

	private int mAuthorSize;

	private int mAuthorColor;

	private Typeface mDateTypeface;

	private int mDateSize;

	private int mDateColor;

	private Typeface mBodyTypeface;

	private int mBodySize;

	private int mBodyColor;

	private int mCellBackgroundColor;

	private int mBorderColor;

	private int mDividerColor;

	private String mCommentPattern;

	public CommentListClassicAdapter(CommentListActivity commentListClassic, Context context, String mSectionID) {
		this.commentListClassic = commentListClassic;
		this.context = context;

		mAuthorTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionID));
		mAuthorSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionID);
		mAuthorColor = Settings.getGbsettingsSectionDetailCommentauthorcolor(mSectionID);


		mDateTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionID));
		mDateSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionID);
		mDateColor = Settings.getGbsettingsSectionDetailCommentdatecolor(mSectionID);


		mBodyTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionID));
		mBodySize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionID);
		mBodyColor = Settings.getGbsettingsSectionDetailCommenttextcolor(mSectionID);

		mCellBackgroundColor = Settings.getGbsettingsSectionDetailCommentlistbackgroundcolor(mSectionID);
		float opacity = Settings.getGbsettingsSectionDetailCommentlistbackgroundopacity(mSectionID);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionID);
		// Dividers between comments take the comment text background color setting.
		mDividerColor = Settings.getGbsettingsSectionDetailCommenttextbackgroundcolor(mSectionID);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionID);

		// Date setting passed to each cell along with the styling.
		mCommentPattern = Settings.getGbsettingsSectionDetailCommentsdate(mSectionID);

	}

	@Override
	public int getCount() {
		// One extra row for the header, so an empty comment list still shows the header.
		return commentListClassic.getmListComments().size() + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// 0: header cell, 1: comment cell
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				// The header is the activity's own view, given list layout params of full width
				// and navbar_height height the first time it is used.
				convertView = commentListClassic.mFirstCell;

				Resources res = context.getResources();
				int height = res.getDimensionPixelSize(R.dimen.navbar_height);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

			}
		} else {
			// Row 1 maps to comment 0. The first comment gets the second border flag, and the last
			// gets the fourth flag and no divider.
			int itemPosition = position - 1;
			if (convertView == null) {
				// Styling is applied only at creation; the refresh below runs for new and recycled
				// cells alike and passes the comment's index.
				convertView = new CommentListCell(context);
				((CommentListCell) convertView).initUI(context, mAuthorTypeface, mAuthorSize, mAuthorColor,
														   mDateTypeface, mDateSize,
														   mDateColor, mBodyTypeface, mBodySize,
														   mBodyColor, mCellBackgroundColor, mDividerColor,
														   mBorderColor, mIsRtl, mCommentPattern);
			}

			((CommentListCell) convertView).refresh(commentListClassic.getmListComments().get(itemPosition), itemPosition);

			((CommentListCell) convertView).showBorders(true, itemPosition == 0, true, itemPosition == commentListClassic.getmListComments().size()-1);
			((CommentListCell) convertView).showDivider(itemPosition != commentListClassic.getmListComments().size() - 1);
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

}
