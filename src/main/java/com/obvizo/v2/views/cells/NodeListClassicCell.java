/*
 * Shows a navigation row made of an optional icon and a title. initUI stores the mShowIcon and
 * mShowTitle flags and sizes the views. refresh or refreshColorMode then fills the row for each
 * entry, and both read those flags, so initUI must be called first. refresh shows a drawable from
 * the settings resources as it is. refreshColorMode builds the icon from settings bitmaps combined
 * by UiUtils with a color or texture.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListClassicCell extends CommonCell2 {
	
	private ImageView		mIcon;
	
	private TextView		mTitle;
	
	private boolean			mShowIcon;
	
	private boolean			mShowTitle;

	/* Interface de la classe */
	
	public NodeListClassicCell(Context context) {

		super(context);

		LayoutInflater.from(context).inflate(R.layout.node_list_classic_cell, mContent, true);

	}

	public NodeListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.node_list_classic_cell, mContent, true);

	}
	
	public NodeListClassicCell(Context context, AttributeSet attrs) {
		
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.node_list_classic_cell, mContent, true);

	}
	
	public void refresh(String title, int titleColor, String iconPerso) {
		
		// The icon appears only when icons are enabled and a non-empty name is given. Otherwise it
		// is GONE, which frees its space for the title.
		if (mShowIcon && iconPerso != null && iconPerso.length() != 0) {

			mIcon.setImageDrawable(DataManager.instance().getSettingsDrawable(iconPerso));
			mIcon.setVisibility(View.VISIBLE);
			
		}
		else {
			
			mIcon.setVisibility(View.GONE);
			
		}
		
		// When mShowTitle is false the title is left untouched; that case only arises when
		// showTitle was false, which initUI has already made the view INVISIBLE for.
		if (mShowTitle) {
			
			mTitle.setTextColor(titleColor);
			mTitle.setText(title);
			
		}
		
	}

    public void refreshColorMode(String title, int titleColor, String iconUrl, int iconColor, String iconTexture) {

        if (mShowIcon && iconUrl != null && iconUrl.length() != 0) {
            // Both the icon and the texture are fetched as settings bitmaps, and UiUtils merges
            // them with iconColor into the bitmap that is displayed.
            mIcon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getSettingsBitmap(iconUrl), DataManager.instance().getSettingsBitmap(iconTexture), iconColor));
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }

        if (mShowTitle) {
            mTitle.setTextColor(titleColor);
            mTitle.setText(title);
        }
    }
	
	public void initUI(Typeface titleType, int titleSize, int dividerColor,
			boolean showIcon, boolean showTitle, boolean isRtl, boolean isColorMode) {
		
		// This uses CommonCell2's shorter initUI with a zero border color and a PLAIN separator,
		// and passes no section id or background color.
		super.initUI(this.getContext(), 0, SettingsConstants.SeparatorType.PLAIN, dividerColor);
		
		mIcon 		= (ImageView) findViewById(R.id.node_list_classic_icon);
		mTitle 		= (TextView) findViewById(R.id.node_list_classic_title);
		
		mShowIcon	= showIcon;
		// mShowTitle is true whenever showIcon is false. The visibility check below still tests
		// the raw showTitle, so the two can differ: with both flags false, text is written to a
		// view that stays INVISIBLE.
		mShowTitle	= showIcon ? showTitle : true;
		
		if (!showTitle) {
			
			mTitle.setVisibility(View.INVISIBLE);
			
		}
		else {
			
			// Size and typeface are applied only when the title is shown, and INVISIBLE keeps the
			// title's space otherwise.
			mTitle.setTextSize(titleSize);
			mTitle.setTypeface(titleType);
			
		}

		// Outside color mode the icon becomes a square whose side is node_list_classic_cell_h,
		// cropped to fill with no padding, and a shown title is given the same height. Color mode
		// keeps the layout's sizes and adds the common padding instead.
		if (!isColorMode) {
            int imageSize = getResources().getDimensionPixelSize(R.dimen.node_list_classic_cell_h);
			// The cast requires the icon to sit in a RelativeLayout, or it throws
			// ClassCastException.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
			lp.height = imageSize;
			lp.width = imageSize;
			mIcon.setLayoutParams(lp);
			mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mIcon.setPadding(0, 0, 0, 0);

			if (showTitle) {
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
				lp2.height = imageSize;
				mTitle.setLayoutParams(lp2);
			}

		}
		else {
			
			addCommonPadding();
			
		}
	}

}
