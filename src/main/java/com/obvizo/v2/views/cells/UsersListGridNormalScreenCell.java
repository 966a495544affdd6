/*
 * Lays out one grid row of two users of equal width, passing every setting, the refresh data and
 * the border choices to both inner cells alike. initUI must run after a constructor, which adds
 * both cells, because it casts their layout params to set the gap between them.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.v2.adapters.UsersListGridBigScreenAdapter;
import com.obvizo.v2.models.GBUser;

/** Users List Grid row for the normal screens: two users side by side */
public class UsersListGridNormalScreenCell extends LinearLayout
{
	/**
	 * Left and right cells; weight 1 on each gives them half the row width.
	 */
	private UserListGridInnerCell mCell1, mCell2;

	public UsersListGridNormalScreenCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createCells(context);
	}

	public UsersListGridNormalScreenCell(Context context)
	{
		super(context);
		createCells(context);
	}

	private void createCells(Context context)
	{
		setOrientation(HORIZONTAL);
		mCell1 = new UserListGridInnerCell(context);
		mCell2 = new UserListGridInnerCell(context);
		addView(mCell1, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mCell2, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void initUI(Context c, boolean showThumb, boolean showInfos, Typeface titleFont, int titleSize, int titleColor,
			Typeface textFont, int textSize, int textColor, int bgColor, int borderColor, int cellSpace,
			UsersListGridBigScreenAdapter.UserGridListener listener, boolean showDistance, boolean showDate, boolean rtl)
	{
		mCell1.initUI(titleFont, titleSize, titleColor, textFont, textSize, textColor, showThumb, showInfos, bgColor, borderColor,
				showDistance, showDate, false, listener, rtl);
		mCell2.initUI(titleFont, titleSize, titleColor, textFont, textSize, textColor, showThumb, showInfos, bgColor, borderColor,
				showDistance, showDate, false, listener, rtl);

		// the space between the two cells and under the row
		((LinearLayout.LayoutParams) mCell1.getLayoutParams()).rightMargin = cellSpace / 2;
		((LinearLayout.LayoutParams) mCell2.getLayoutParams()).leftMargin = cellSpace - cellSpace / 2;
		// With cellSpace 5, the margins are 2 and 3, so an odd gap is split without losing a
		// pixel, and 5 px of padding sits under the row.
		setPadding(0, 0, 0, cellSpace);
	}

	/**
	 * Each user goes with its own position, and both cells are refreshed on every call.
	 */
	public void refresh(GBUser user1, GBUser user2, Bitmap defaultIcon, int position1, int position2)
	{
		mCell1.refresh(user1, defaultIcon, position1);
		mCell2.refresh(user2, defaultIcon, position2);
	}

	/**
	 * The same four border flags apply to both cells.
	 */
	public void showBorders(boolean l, boolean t, boolean r, boolean b)
	{
		mCell1.showBorders(l, t, r, b);
		mCell2.showBorders(l, t, r, b);
	}
}
