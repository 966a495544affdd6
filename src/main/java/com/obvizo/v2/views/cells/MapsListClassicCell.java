/*
 * Builds a list row for a map item inside the content container that CommonCell2 provides. Each
 * constructor inflates the classic layout into mContent. initUI then looks up the views, picks and
 * sizes the left or right thumbnail, and applies fonts and colors. refresh fills in the title,
 * address, distance and image from a GBMaps. initUI has to run before refresh, because refresh
 * writes to the views that initUI stores and those fields are null until then.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class MapsListClassicCell extends CommonCell2 {
	
	private static final String TAG = MapsListClassicCell.class.getSimpleName();

	protected TextView		mTitle;

	protected TextView		mSubtitle;

    public ImageView		mIcon;

	private TextView		mDistance;

	/* Interface de la classe */

	public MapsListClassicCell(Context context) {

		super(context);

		// Attaching the inflated views to mContent lets the findViewById calls in initUI reach
		// them.
		LayoutInflater.from(context).inflate(R.layout.maps_list_classic_cell, mContent, true);

	}
	
	public MapsListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.maps_list_classic_cell, mContent, true);

	}
	
	public MapsListClassicCell(Context context, AttributeSet attrs) {
		
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.maps_list_classic_cell, mContent, true);

	}
	
	@SuppressWarnings("deprecation")
	public void initUI(Context c,
					   Typeface titleType, int titleSize, int titleColor,
					   Typeface subTitleType, int subTitleSize, int subTitleColor,
					   int bgColor,
					   SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPos,
					   int borderColor, boolean showInfos, boolean showThumb,
					   SettingsConstants.SeparatorType divider, int dividerColor, String sectionId, boolean isRtl) {
		
		// Border, divider, section id and background color go to CommonCell2 before this layout's
		// own views are configured.
		super.initUI(c, borderColor, divider, dividerColor, sectionId, bgColor);
		
		addCommonPadding();
		
		mTitle 			= (TextView) findViewById(R.id.map_title);
		mDistance		= (TextView) findViewById(R.id.map_distance);
		mSubtitle 		= (TextView) findViewById(R.id.map_infos);

		// In right-to-left mode only the title and subtitle are aligned right; the distance view
		// keeps the gravity set by its layout.
		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
		}
		
		// The subtitle is set visible first, so that only a false showInfos hides it further down.
		mSubtitle.setVisibility(View.VISIBLE);

		// The layout holds two icon views. LEFT selects map_icon_left and any other position
		// selects the right one, and the view that is not chosen is left untouched here.
		mIcon 			= thumbPos == SettingsConstants.ThumbPosition.LEFT ?
			  (ImageView) 				findViewById(R.id.map_icon_left) :
			  (ImageView) 				findViewById(R.id.map_icon_right);
		ViewGroup.LayoutParams lp = 	mIcon.getLayoutParams();
		// The size comes from the rectangle dimensions in every case, because thumbFormat is not
		// read by this method.
		lp.width 		=  				getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
		lp.height		=  				getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
		
		mIcon.setLayoutParams(lp);
		
		// GONE takes the icon out of the layout so the text can use the space, but refresh still
		// loads an image into it.
		if (showThumb) {
			mIcon.setVisibility(View.VISIBLE);
		}
		else {
			mIcon.setVisibility(View.GONE);
		}
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleType);
		mTitle.setTextSize(titleSize);
		
		// The distance uses the title's style so that it matches the title text.
		mDistance.setTextColor(titleColor);
		mDistance.setTypeface(titleType);
		mDistance.setTextSize(titleSize);
		
		mSubtitle.setTextColor(subTitleColor);
		mSubtitle.setTypeface(subTitleType);
		mSubtitle.setTextSize(subTitleSize);

		// INVISIBLE keeps the subtitle's space, so rows keep the same height whether or not infos
		// are shown.
		if (!showInfos) {
			
			mSubtitle.setVisibility(View.INVISIBLE);
			
		}

    }
	
	public void refresh(GBItem item, Bitmap defaultIcon, int itemPosition) {

        // The cast means the caller must pass a GBMaps; any other GBItem throws
        // ClassCastException.
        GBMaps map = (GBMaps) item;

		mTitle.setText(map.getTitle());
		mSubtitle.setText(map.getAddress());
		
        // Visibility is set in both branches because the same cell can be refreshed with another
        // item, and a distance left over from the previous item must not stay on screen.
        if (Utils.isStringValid(map.getDistanceString())) {
            GBLog.d(TAG, map.getDistanceString());
            mDistance.setVisibility(View.VISIBLE);
            mDistance.setText(map.getDistanceString());
        } else {
            GBLog.d(TAG, "NO GEOLOC");
            mDistance.setVisibility(View.GONE);
        }

        // The thumbnail goes into mIcon with defaultIcon as the fallback image.
        DataManager.instance().loadItemImage(map.getThumbnail(), mIcon, defaultIcon);
		
	}

}
