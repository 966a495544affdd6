package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBStatus;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The Class FacebookListClassicStatusCell.
 */
public class FacebookListClassicStatusCell extends CommonSpacedCell  {


	/** The m facebook thumb. */
	// Views
	public ImageView mFacebookThumb;

	/** The m author. */
	private TextView mAuthor;
	
	/** The m ago. */
	private TextView mAgo;
	
	/** The m content. */
	private TextView mContent;

	/**
	 * Instantiates a new facebook status cell.
	 * 
	 * @param context
	 *            the context
	 */
	public FacebookListClassicStatusCell(Context context) {

		// The base cell is built first so the status layout can be inflated into its cell_content
		// container.
		super(context);
		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(
				R.layout.facebook_cell_status, v, true);

	}

	/**
	 * Instantiates a new facebook status cell.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public FacebookListClassicStatusCell(Context context, AttributeSet attrs,
			int defStyle) {

		super(context, attrs, defStyle);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(
				R.layout.facebook_cell_status, v, true);

	}

	/**
	 * Instantiates a new facebook status cell.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public FacebookListClassicStatusCell(Context context, AttributeSet attrs) {

		super(context, attrs);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(
				R.layout.facebook_cell_status, v, true);

	}

	/**
	 * Inits the ui.
	 * 
	 * @param c
	 *            the c
	 * @param defaultIcon
	 *            the default icon
	 * @param titleTypeface
	 *            the title typeface
	 * @param titleSize
	 *            the title size
	 * @param titleColor
	 *            the title color
	 * @param subtitleTypeface
	 *            the subtitle typeface
	 * @param subtitleSize
	 *            the subtitle size
	 * @param subtitleColor
	 *            the subtitle color
	 * @param textTypeface
	 *            the text typeface
	 * @param textSize
	 *            the text size
	 * @param textColor
	 *            the text color
	 * @param backgroundColor
	 *            the background color
	 * @param cellSeparatorColor
	 *            the cell separator color
	 * @param separatorType
	 *            the separator type
	 * @param separatorColor
	 *            the separator color
	 * @param cellSpacingHeight
	 *            the cell spacing height
	 * @param sectionId
	 *            the section id
	 * @param isRTL
	 *            the is rtl
	 */
	public void initUI(Context c, Bitmap defaultIcon, Typeface titleTypeface,
			int titleSize, int titleColor, Typeface subtitleTypeface,
			int subtitleSize, int subtitleColor, Typeface textTypeface,
			int textSize, int textColor, int backgroundColor,
			int cellSeparatorColor, SettingsConstants.SeparatorType separatorType,
			int separatorColor, int cellSpacingHeight, String sectionId, boolean isRTL) {

		// Separator, background and spacing come from the base class and must be applied before
		// the child views are styled. defaultIcon and sectionId are accepted to keep the same
		// signature shape as the other cells.
		super.initUI(c, cellSeparatorColor, separatorType, separatorColor,
				backgroundColor, cellSpacingHeight);

		// Views are bound here, not in the constructors. refresh will fail on null fields if it is
		// called before initUI.
		mFacebookThumb  = (ImageView) findViewById(R.id.facebook_icon);
		mAuthor			= (TextView) findViewById(R.id.facebook_status_author);
		mAgo			= (TextView) findViewById(R.id.facebook_status_ago);
		mContent		= (TextView) findViewById(R.id.facebook_status_content);
		
		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		// The size is read as sp, so it scales with the user's font setting.
		mAuthor.setTextSize(titleSize);

		mAgo.setTextColor(subtitleColor);
		mAgo.setTypeface(subtitleTypeface);
		mAgo.setTextSize(subtitleSize);
		
		mContent.setTextColor(textColor);
		mContent.setTypeface(textTypeface);
		mContent.setTextSize(textSize);

		// Only the status body is right-aligned in RTL mode. Author and ago keep the layout's
		// gravity, and nothing resets gravity when isRTL is false.
		if (isRTL) {
			mContent.setGravity(Gravity.RIGHT);
		}
	}

	/**
	 * Refresh.
	 *
	 * @param status the status
	 * @param facebookThumbUrl the facebook thumb url
	 */
	public void refresh(GBStatus status, String facebookThumbUrl) {
		
		// The text setters take whatever the model returns, so a null author, ago or content
		// clears that field.
		mAuthor.setText(status.getAuthor());
		
		mAgo.setText(status.getAgoString());
		
		mContent.setText(status.getContent());
		
		// Status cells have no image of their own. Only the page thumbnail is loaded, without a
		// placeholder.
		DataManager.instance().loadItemImage(facebookThumbUrl,mFacebookThumb, null);
	}
}
