/*
 * Builds the header cover for a page. It has a page thumb, a name, categories and two image layers
 * loaded from the same cover URL. initUI binds the views and gives them fixed styling. refresh
 * fills them and resets the second cover layer to transparent. A caller can later fade that layer
 * in with setAlphaBlurImage, or move parts of the header through the view getters.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.nineoldandroids.view.ViewHelper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Extends FrameLayout directly rather than the common cell base, so it has no separator, spacing
 * or background handling of its own.
 */
public class FacebookListCoverPageInfosCell extends FrameLayout {

	public ImageView mFacebookThumb;
	private TextView mAuthor;
	private TextView mCategories;
	
	public ImageView mFacebookCover;
	
	public ImageView mFacebookCoverBlur;
	
	private RelativeLayout mainContainer;
	
	private LinearLayout textContainer;
	
	private RelativeLayout mInfoContainer;

	public FacebookListCoverPageInfosCell(Context context) {

	    	    super(context);

		// Inflates straight into this frame; the fields stay null until initUI looks them up.
		LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, this, true);

	}

	public FacebookListCoverPageInfosCell(Context context, AttributeSet attrs, int defStyle) {

	    	    super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, this, true);

	}

	public FacebookListCoverPageInfosCell(Context context, AttributeSet attrs) {

	    	    super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, this, true);

	}

	/**
	 * Text colour is fixed to white and text sizes come from dimension resources, so only the two
	 * typefaces among the style parameters reach the text views.
	 */
	public void initUI(final Context c,
			Bitmap defaultIcon, Typeface titleTypeface,
			int titleSize, int titleColor, Typeface categoriesTypeface, 
			int backgroundColor, int cellSeparatorColor, SettingsConstants.SeparatorType separatorType, int separatorColor, boolean isRTL) {

	    	mFacebookThumb 				= (ImageView) findViewById(R.id.facebook_cover_pageinfos_cell_facebook_icon);
	    	mFacebookCover				= (ImageView) findViewById(R.id.facebook_cover_pageinfos_cell_facebook_cover);
	    	mFacebookCoverBlur			= (ImageView) findViewById(R.id.facebook_cover_pageinfos_cell_facebook_cover_blur);
	    	mAuthor						= (TextView) findViewById(R.id.facebook_pageinfos_author);
	    	mCategories					= (TextView) findViewById(R.id.facebook_pageinfos_categories);
	    	mainContainer				= (RelativeLayout) findViewById(R.id.facebook_cover_pageinfos_cell_main_container);
	    	textContainer				= (LinearLayout) findViewById(R.id.facebook_cover_pageinfos_cell_text_container);
	    	mInfoContainer				= (RelativeLayout) findViewById(R.id.facebook_cover_pageinfos_cell_infos_container);
	    	mainContainer.setClipChildren(true);
	    	
	    	mAuthor		.setTextColor(Color.WHITE);
	    	mAuthor		.setTypeface(titleTypeface,Typeface.BOLD);
	    	// COMPLEX_UNIT_PX is needed because getDimensionPixelSize already returns pixels. The
	    	// one-argument setTextSize would read that number as sp and scale it a second time.
	    	mAuthor		.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_textname_size));
	    	
	    	mCategories.setTextColor(Color.WHITE);
	    	mCategories.setTypeface(categoriesTypeface);
	    	mCategories.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_textcategorie_size));
	    }
	

	public void refresh(GBFacebookPageinfo infos,String facebookThumbUrl,String facebookCoverUrl) {
		
		// With null infos, the name and categories keep whatever they showed before, but the
		// images below still load.
		if(infos!=null){

			mAuthor.setText(infos.getTitle());
			
			mCategories.setText(infos.getCategories());
		}
		
		//set Thumb Facebook
		DataManager.instance().loadItemImage(facebookThumbUrl,mFacebookThumb, null);
		
		//set cover Facebook
		DataManager.instance().loadItemImage(facebookCoverUrl,mFacebookCover, null);
		// The same cover URL is loaded into the second layer with three extra flags, which this
		// overload takes on top of the plain call above.
		DataManager.instance().loadItemImage(facebookCoverUrl,mFacebookCoverBlur, null,false,true, true);
		
		// Each refresh hides the second layer completely; it only shows once a caller raises its
		// alpha.
		setAlphaBlurImage(0.f);

	}
	
	/**
	 * Alpha runs from 0 for fully transparent to 1 for opaque, set through the NineOldAndroids
	 * helper. Before initUI the view is null, so the call does nothing.
	 */
	public void setAlphaBlurImage(float alpha){
		if (mFacebookCoverBlur != null){
			ViewHelper.setAlpha(mFacebookCoverBlur, alpha);
		}
	}
	
	/**
	 * This getter and the ones below return null until initUI has bound the views.
	 */
	public View getBackgroundCover() {
		return mFacebookCover;
	}
	
	public View getBackgroundCoverBlur() {
		return mFacebookCoverBlur;
	}
	
	public View getMainContainer() {
		return mainContainer;
	}
	
	public View getTextContainer() {
		return textContainer;
	}
	
	public View getFacebookThumb() {
		return mFacebookThumb;
	}

	public View getInfoContainer() {

		return mInfoContainer;
	}
}
