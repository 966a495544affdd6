package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBLink;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The Class FacebookListClassicLinkCell.
 */
public class FacebookListClassicLinkCell extends CommonSpacedCell  {


	/** The m facebook thumb. */
	// Views
	public ImageView mFacebookThumb;
	
	/** The m link image. */
	public ImageView mLinkImage;

	/** The m author. */
	private TextView mAuthor;
	
	/** The m shared. */
	private TextView mShared;
	
	/** The m ago. */
	private TextView mAgo;
	
	/** The m title. */
	private TextView mTitle;

	/** The m url. */
	private TextView mUrl;
	
	/** The m description. */
	private TextView mDescription;
	
	/** The m content. */
	private TextView mContent;

	/**
	 * Instantiates a new facebook link cell.
	 * 
	 * @param context
	 *            the context
	 */
	public FacebookListClassicLinkCell(Context context) {

		// The base constructor must run first, because the link layout is inflated into its
		// R.id.cell_content container and attached there.
		super(context);
		// If the base layout has no cell_content, this is null, and the inflated views are added
		// straight to this cell.
		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(
				R.layout.facebook_cell_link, v, true);

	}

	/**
	 * Instantiates a new facebook link cell.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public FacebookListClassicLinkCell(Context context, AttributeSet attrs,
			int defStyle) {

		super(context, attrs, defStyle);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(
				R.layout.facebook_cell_link, v, true);

	}

	/**
	 * Instantiates a new facebook link cell.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public FacebookListClassicLinkCell(Context context, AttributeSet attrs) {

		super(context, attrs);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(
				R.layout.facebook_cell_link, v, true);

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
			int separatorColor, int cellSpacingHeight, String sectionId,
			boolean isRTL) {

		// The base class applies separators, background and spacing first. The child views below
		// are then styled on top of that.
		super.initUI(c, cellSeparatorColor, separatorType, separatorColor,
				backgroundColor, cellSpacingHeight);

		// Child views are looked up here, not in the constructors. initUI must therefore run
		// before refresh, or the text fields are still null.
		mFacebookThumb  = (ImageView) findViewById(R.id.facebook_icon);
		mAuthor			= (TextView) findViewById(R.id.facebook_link_author);
		mShared			= (TextView) findViewById(R.id.facebook_link_shared);
		mAgo			= (TextView) findViewById(R.id.facebook_link_ago);
		mLinkImage		= (ImageView) findViewById(R.id.facebook_link_icon);
		mTitle			= (TextView) findViewById(R.id.facebook_link_title);
		mUrl			= (TextView) findViewById(R.id.facebook_link_url);
		mDescription	= (TextView) findViewById(R.id.facebook_link_description);
		mContent		= (TextView) findViewById(R.id.facebook_link_content);
		
		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		// setTextSize with a plain number reads it as scaled pixels (sp). A titleSize of 14 shows
		// as 14sp and follows the user's font scale.
		mAuthor.setTextSize(titleSize);

		mShared.setTextColor(subtitleColor);
		mShared.setTypeface(subtitleTypeface);
		mShared.setTextSize(subtitleSize);

		mAgo.setTextColor(subtitleColor);
		mAgo.setTypeface(subtitleTypeface);
		mAgo.setTextSize(subtitleSize);

		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		
		mUrl.setTextColor(subtitleColor);
		mUrl.setTypeface(subtitleTypeface);
		mUrl.setTextSize(subtitleSize);
		
		mDescription.setTextColor(textColor);
		mDescription.setTypeface(textTypeface);
		mDescription.setTextSize(textSize);
		
		mContent.setTextColor(textColor);
		mContent.setTypeface(textTypeface);
		mContent.setTextSize(textSize);

		// Only the link body fields are right-aligned. Author, shared and ago keep their layout
		// gravity, and nothing here sets gravity back to left.
		if (isRTL) {
			mTitle.setGravity(Gravity.RIGHT);
			mUrl.setGravity(Gravity.RIGHT);
			mDescription.setGravity(Gravity.RIGHT);
			mContent.setGravity(Gravity.RIGHT);
		}
	}

	/**
	 * Refresh.
	 *
	 * @param link the link
	 * @param defaultLinkImage the default link image
	 * @param facebookThumbUrl the facebook thumb url
	 */
	public void refresh(GBLink link, Bitmap defaultLinkImage, String facebookThumbUrl) {
		
		mAuthor.setText(link.getAuthor());
		
		// Every "[LINK]" placeholder in the localized sentence is replaced with the localized
		// default link word. A sentence without the placeholder is shown unchanged.
		String striptSharedBa = Languages.getSharedLink().replace("[LINK]", Languages.getDefaultLink());
		
		mShared.setText(striptSharedBa);
		
		mAgo.setText(link.getAgoString());
		
		mTitle.setText(link.getTitle());
		
		// This is kept final so the click listener below can capture the URL read during this
		// refresh.
		final String linkUrl = link.getLink();
		
		mUrl.setText(linkUrl);
		
		// The whole cell opens the link only when the link text is non-null and non-empty.
		// Otherwise this refresh installs no listener.
		if(link.getLink()!=null && link.getLink().length()>0){
			
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The URL goes to the system as a VIEW intent without a scheme check. The
					// context of the clicked view is used at click time.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(linkUrl));
					v.getContext().startActivity(browserIntent);	
				}
			});
		}
		
		mDescription.setText(link.getDescription());
		
		mContent.setText(link.getContent());
		
		// Facebook Thumb
		DataManager.instance().loadItemImage(facebookThumbUrl,mFacebookThumb, null);
		
		// Link Thumb
		DataManager.instance().loadItemImage(link.getThumbnail(),mLinkImage, defaultLinkImage);
	}
}
