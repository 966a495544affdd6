/*
 * Shows one user as a tile in a grid: a photo, the display name, and one line with either the
 * distance or the age. Each constructor inflates the tile. initUI then sets fonts, colours,
 * display flags, borders and the click handler once. refresh is called for each user with that
 * user's grid position, and the owner picks which edges to draw with showBorders. A tap reports
 * the position stored by the last refresh, so a reused tile reports the user it currently shows.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.adapters.UsersListGridBigScreenAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/** Users List Grid cell */
public class UserListGridInnerCell extends RelativeLayout
{
	/** TextViews */
	private TextView mDisplayName, mDistance;

	/** ImageViews */
	private ImageView mUserPhoto;

	/** Borders */
	private View mTopBorder, mLeftBorder, mRightBorder, mBottomBorder;

	/**
	 * The grid position from the last refresh that had a user. The click listener reads it at the
	 * moment of the tap.
	 */
	private int mPosition;
	
	/**
	 * initUI sets these flags and refresh reads them. When showInfos is false, initUI forces the
	 * distance and date flags off.
	 */
	private boolean mShowDistance, mShowDate, mShowThumb;

	
	/***********************************************************************/
	/************************* constructors & init *************************/
	/***********************************************************************/
	public UserListGridInnerCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.users_list_grid_cell, this, true);
	}

	public UserListGridInnerCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.users_list_grid_cell, this, true);
	}

	public UserListGridInnerCell(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.users_list_grid_cell, this, true);
	}

	public void initUI(final Typeface titleFont, final int titleSize, final int titleColor, final Typeface textFont, final int textSize, 
			final int textColor, final boolean showThumb, final boolean showInfos, final int bgColor, final int borderColor, 
			final boolean showDistance, final boolean showDate, final boolean bigScreen, final UsersListGridBigScreenAdapter.UserGridListener pListener, final boolean rtl)
	{
		mShowDistance = showDistance;
		mShowDate = showDate;
		mShowThumb = showThumb;
		
		mDisplayName = (TextView) findViewById(R.id.user_displayname);
		mUserPhoto = (ImageView) findViewById(R.id.user_photo);
		mDistance = (TextView) findViewById(R.id.user_distance);

		// Manage thumb image view size on big screen
		if (bigScreen && showThumb)
		{
			// On big screens with thumbnails shown, only the photo's height is replaced, using the
			// big-screen dimension; the width stays as the layout sets it.
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mUserPhoto.getLayoutParams();
			params.height = getResources().getDimensionPixelSize(R.dimen.user_grid_big_screen_thumb_h);
			mUserPhoto.setLayoutParams(params);
		}

		mDisplayName.setTypeface(titleFont);
		mDisplayName.setTextSize(titleSize);
		mDisplayName.setTextColor(titleColor);

		mDistance.setTypeface(textFont);
		mDistance.setTextSize(textSize);
		mDistance.setTextColor(textColor);

		// Hiding the infos removes the distance line from layout and clears both flags, so refresh
		// only ever writes a blank into the hidden line.
		if (!showInfos)
		{
			mShowDate = false;
			mShowDistance = false;
			mDistance.setVisibility(View.GONE);
		}

		// Without thumbnails the photo is removed from layout, and refresh skips its image load.
		if (!showThumb)
			mUserPhoto.setVisibility(View.GONE);

		// Manage RTL
		if (rtl)
		{
			mDisplayName.setGravity(Gravity.RIGHT);
		}

		this.setBackgroundColor(bgColor);

		// The listener is bound once, but it reads mPosition on every tap. pListener must be
		// non-null, or a tap throws a NullPointerException.
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pListener.onClickItem(mPosition);
			}
		});

		// Manage borders
		mTopBorder = findViewById(R.id.cell_border_top);
		mLeftBorder = findViewById(R.id.cell_border_left);
		mRightBorder = findViewById(R.id.cell_border_right);
		mBottomBorder = findViewById(R.id.cell_border_bottom);

		// All four edges get the same colour; showBorders decides later which ones are visible.
		mTopBorder.setBackgroundColor(borderColor);
		mLeftBorder.setBackgroundColor(borderColor);
		mRightBorder.setBackgroundColor(borderColor);
		mBottomBorder.setBackgroundColor(borderColor);
	}


	/***********************************************************************/
	/******************************* UI shiet ******************************/
	/***********************************************************************/
	public void refresh(GBUser u, Bitmap defaultIcon, final int position)
	{
		if (u == null)
		{
			// A null user hides the tile with INVISIBLE rather than GONE, so the tile keeps its
			// space in the layout.
			this.setVisibility(View.INVISIBLE);
		}
		else
		{
			mPosition = position;

			this.setVisibility(View.VISIBLE);
			mDisplayName.setText(u.getDisplayName());

			// The photo is reloaded on every refresh, with defaultIcon passed as the default
			// image.
			if (mShowThumb)
				DataManager.instance().loadItemImage(u.getUrlPhoto(), mUserPhoto, defaultIcon);
			
			// The distance is shown when enabled and accepted by Utils.isStringValid. Otherwise
			// the age string is shown if dates are enabled, and a blank if not.
			if (mShowDistance && Utils.isStringValid(u.getDistanceString()))
			{
				mDistance.setText(u.getDistanceString());
			}
			else
			{
				if (mShowDate)
					mDistance.setText(u.getAgoString());
				else
				{
					// A blank keeps one line of text in the view
					mDistance.setText(" ");
				}
			}
		}
	}

	/**
	 * Edges that are not wanted are set to GONE. The arguments come in the order left, top, right,
	 * bottom, which differs from the order of the fields.
	 */
	public void showBorders(final boolean l, final boolean t, final boolean r, final boolean b)
	{
		mLeftBorder.setVisibility(l ? View.VISIBLE : View.GONE);
		mTopBorder.setVisibility(t ? View.VISIBLE : View.GONE);
		mRightBorder.setVisibility(r ? View.VISIBLE : View.GONE);
		mBottomBorder.setVisibility(b ? View.VISIBLE : View.GONE);
	}
}
