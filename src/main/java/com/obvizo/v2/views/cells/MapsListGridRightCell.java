/*
 * Builds the mirror of the left grid map row from the maps_list_grid_right_cell layout, and works
 * the same way. initUI fixes the content height to bleedHeight, stores the views and styles the
 * title, subtitle, and the shared distance and info text. refresh then writes the title, address,
 * type label, distance, headline marker and thumbnail of a GBMaps. refresh uses the fields that
 * initUI sets, so initUI must come first. The only behavioural difference from the left cell is
 * the right alignment used in right-to-left mode.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsListGridRightCell extends CommonCell2 {
	
	private static final String TAG = MapsListGridRightCell.class.getSimpleName();

	protected TextView		mTitle;

	protected TextView		mSubtitle;

	protected TextView 		mMapInfos;

    public ImageView		mIcon;

	private TextView		mDistance;

	/* Interface de la classe */

	public MapsListGridRightCell(Context context) {

		super(context);

		// Inflating into mContent with attachToRoot set makes the layout's views children of this
		// cell.
		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);

	}
	
	public MapsListGridRightCell(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);

	}
	
	public MapsListGridRightCell(Context context, AttributeSet attrs) {
		
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);

	}
	
	@SuppressWarnings("deprecation")
	public void initUI(Context c, int bleedHeight,
					   Typeface titleType, int titleSize, int titleColor,
					   Typeface subTitleType, int subTitleSize, int subTitleColor,
					   Typeface textType, int textSize, int textColor,
					   int bgColor,
					   SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPos,
					   int borderColor, boolean showInfos, boolean showThumb,
					   SettingsConstants.SeparatorType divider, int dividerColor, String sectionId, boolean isRtl) {
		
		super.initUI(c, borderColor, divider, dividerColor, sectionId, bgColor);
		
		// mContent must have FrameLayout.LayoutParams or the cast throws. The fixed pixel height
		// replaces whatever height the layout declared.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
		lp.height = bleedHeight;
		mContent.setLayoutParams(lp);

		mTitle  	  = (TextView) findViewById(R.id.map_title);
		mDistance     = (TextView) findViewById(R.id.map_distance);
		mSubtitle 	  = (TextView) findViewById(R.id.map_subtitle);
		mMapInfos 	  = (TextView) findViewById(R.id.map_infos);

		// In right-to-left mode all four texts are aligned RIGHT, which is the opposite of the
		// left grid cell.
		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
			mMapInfos.setGravity(Gravity.RIGHT);
			mDistance.setGravity(Gravity.RIGHT);
		}

		// The label starts visible and is hidden below only when showInfos is false. INVISIBLE
		// there still reserves its space.
		mMapInfos.setVisibility(View.VISIBLE);

		mIcon		  = (ImageView) findViewById(R.id.map_icon);
		
		mTitle.	 	  setTextColor(titleColor);
		mTitle.   	  setTypeface(titleType);
		mTitle.	 	  setTextSize(titleSize);

		// The distance shares the text style with the info label rather than using the title
		// style.
		mDistance.	  setTextColor(textColor);
		mDistance.	  setTypeface(textType);
		mDistance.	  setTextSize(textSize);

		mSubtitle.	  setTextColor(subTitleColor);
		mSubtitle.	  setTypeface(subTitleType);
		mSubtitle.	  setTextSize(subTitleSize);
		
		mMapInfos.	  setTextColor(textColor);
		mMapInfos.	  setTypeface(textType);
		mMapInfos.	  setTextSize(textSize);
		
		if (!showInfos) {

			mMapInfos.setVisibility(View.INVISIBLE);

		}

	}
	
	public void refresh(GBItem item, Bitmap defaultIcon, int itemPosition) {

        // Any item that is not a GBMaps fails this cast with ClassCastException.
        GBMaps map = (GBMaps) item;

		mTitle.setText(map.getTitle());
		mSubtitle.setText(map.getAddress());
		
		// If "type" is absent, getString throws; the error is logged and infos stays null. A
		// present value such as "park" is shown as PARK.
		JSONObject infosJson = map.getFiltering();
		String infos = null;
		
		if (infosJson != null) {
			try {
				infos = infosJson.getString("type");
			} catch (JSONException e) {
				GBLog.e("error parsing filtering", e.toString());
			}
			
		}
		
		// A missing value, an empty string, or the text "null" that Android's JSONObject returns
		// for a JSON null all clear the label instead of showing it.
		if (infos == null || infos.equals("") || infos.equals("null")) {
			mMapInfos.setText("");
		}
		else {
			mMapInfos.setText(infos.toUpperCase());
		}
        // The distance view is hidden with GONE when there is no usable distance string, and shown
        // with the text otherwise.
        if (Utils.isStringValid(map.getDistanceString())) {
            GBLog.d(TAG, map.getDistanceString());
            mDistance.setVisibility(View.VISIBLE);
            mDistance.setText(map.getDistanceString());
        } else {
            GBLog.d(TAG, "NO GEOLOC");
            mDistance.setVisibility(View.GONE);
		}
		
		// The headline marker is looked up on each call and set in both branches, so reused cells
		// reflect the current item.
		if (map.isHeadLine()) {

			findViewById(R.id.map_headline).setVisibility(View.VISIBLE);

		}
		else {

			findViewById(R.id.map_headline).setVisibility(View.GONE);

		}

        // DataManager places the thumbnail in mIcon, or defaultIcon when it has no image to give.
        DataManager.instance().loadItemImage(map.getThumbnail(), mIcon, defaultIcon);

	}

}
