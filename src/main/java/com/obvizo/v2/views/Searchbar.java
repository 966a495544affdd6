/*
 * Provides a search bar styled like the navigation bar, with an edit field and left and right
 * button slots. The constructors only inflate search_bar. One of the initUI methods must run
 * before the button, edit or visibility methods, because those methods fill the view fields.
 * initUI(String) routes a null section id to initUIForTabbarOther, which reads the root "other"
 * navbar settings and uses the searchbar_height dimension. Any other id goes to the two-argument
 * initUI, which reads that section's navbar settings and uses navbar_height. Both paths set an
 * overlay image chosen by navbar type, the edit field's font, the bar's own height, and a
 * background drawable built from an image URL and a color.
 */
package com.obvizo.v2.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class Searchbar extends RelativeLayout  {
	/**
	 * Log tag for the GBLog calls in the init methods.
	 */
	private static final String TAG = Searchbar.class.getSimpleName();
	
	private ImageView mBackground;
	private LinearLayout mButtonsLeftContainer;
	private LinearLayout mButtonsRightContainer;
	private EditText mEdit;
	
	private String mSectionId;
	
	/**
	 * The four fields below are filled by whichever init method ran last; searchbarHeight is the
	 * pixel height returned by getNavBarHeight.
	 */
	private RelativeLayout container;
	private String backgroundImage;
	private int backgroundColor;
	private int searchbarHeight;

    /**
     * The constructors inflate with attachToRoot true, so the init methods can look the children
     * up on this view.
     */
    public Searchbar(Context context) {
		super(context);
        LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);
        
	}

	public Searchbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		 LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);
	}

	public Searchbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);
	}
	
	  /**
	   * A null id selects the root-level settings; a non-null id selects that section's settings
	   * with the NONE template.
	   */
	  public void initUI(String sectionId)
	    {
	        if(sectionId==null)
	        {
	        	initUIForTabbarOther(sectionId);
	        }
	        else
	        {
	        	initUI(sectionId,SettingsConstants.CategoryTemplate.NONE);
	        }
	    }
	  
	  /**
	   * Only a stored flag for callers; changing it does not change this view's visibility.
	   */
	  private boolean searchbarIsVisible = true;
	  
	  public void setIsVisible(boolean visible) {
		  searchbarIsVisible = visible;
	  }
	  
	  public boolean getIsVisible() {
		  return searchbarIsVisible;
	  }
		
		
	    /**
	     * Reads navbar type, background color and background image from the section's settings and
	     * sizes the bar with navbar_height.
	     */
	    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void initUI(String sectionId, SettingsConstants.CategoryTemplate categoryTemplate)
	    {
	        mSectionId = sectionId;
	        
	        GBLog.i(TAG, "initUI");
	        SettingsConstants.NavbarType nvbType;

	        mBackground = (ImageView) findViewById(R.id.template_searchbar_banner);
			mEdit = (EditText) findViewById(R.id.template_searchbar_edit);
			mButtonsLeftContainer = (LinearLayout) findViewById(R.id.template_searchbar_buttons_left);
			mButtonsRightContainer = (LinearLayout) findViewById(R.id.template_searchbar_buttons_right);
			container = (RelativeLayout) findViewById(R.id.containerSearchbar);
			
	                nvbType = Settings.getGbsettingsSectionsNavbarType(sectionId);
	                backgroundColor = Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
	                searchbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
	                // APPLE, LINEAR and RADIAL each set a bundled overlay image. Other types leave
	                // the banner image as the layout defines it.
	                switch (nvbType) 
	                {
	                    case APPLE:
	                        mBackground.setImageResource(R.drawable.navbartypeapple_retina);
	                        break;
	                    case LINEAR:
	                        mBackground.setImageResource(R.drawable.navbartypelinear_retina);
	                        break;
	                    case RADIAL:
	                        mBackground.setImageResource(R.drawable.navbartyperadial_retina);
	                        break;
	                    default:
	                        break;
	                }

	            
	            mEdit.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId)));
	            mEdit.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(sectionId));
	            mEdit.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(sectionId));
	            // Requires this view to already carry RelativeLayout.LayoutParams, meaning it sits
	            // in a RelativeLayout. The resource height then overrides the height declared in
	            // the layout.
	            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
	            layoutParams.height = searchbarHeight;
	            setLayoutParams(layoutParams);
	                
	            GBLog.i(TAG, "isImage");
	            backgroundImage = Settings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId);
	            GBLog.i(TAG, "backgroundImage "+backgroundImage);
	            // setBackground exists only from API 16, so older devices use
	            // setBackgroundDrawable. Both branches build the same drawable from the image URL
	            // and the fallback color with the same fixed sizing arguments.
	            if (Utils.hasJellyBean_API16())
	                mBackground.setBackground(DataManager.getDefaultDrawableRecized(backgroundImage, backgroundColor, 0, 40, 640, 88));
	            else
	                mBackground.setBackgroundDrawable(DataManager.getDefaultDrawableRecized(backgroundImage, backgroundColor, 0, 40, 640, 88));

			
	    }
	    
	    /**
	     * Same steps as the section variant, but navbar type, color and image come from the root
	     * "other" settings. The edit field's font still comes from the section settings for the
	     * given id.
	     */
	    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void initUIForTabbarOther(String sectionId)
	    {
	        SettingsConstants.NavbarType nvbType;

	        mBackground = (ImageView) findViewById(R.id.template_searchbar_banner);
			mEdit = (EditText) findViewById(R.id.template_searchbar_edit);
			mButtonsLeftContainer = (LinearLayout) findViewById(R.id.template_searchbar_buttons_left);
			mButtonsRightContainer = (LinearLayout) findViewById(R.id.template_searchbar_buttons_right);
			container = (RelativeLayout) findViewById(R.id.containerSearchbar);
			
	                nvbType = Settings.getGbsettingsRootOtherNavbarType();
	                backgroundColor = Settings.getGbsettingsRootOtherNavbarBackgroundcolor();
	                // Uses searchbar_height rather than navbar_height, so bars from this path can
	                // differ in height from section bars.
	                searchbarHeight = getResources().getDimensionPixelSize(R.dimen.searchbar_height);
	                switch (nvbType) 
	                {
	                    case APPLE:
	                        mBackground.setImageResource(R.drawable.navbartypeapple_retina);
	                        break;
	                    case LINEAR:
	                        mBackground.setImageResource(R.drawable.navbartypelinear_retina);
	                        break;
	                    case RADIAL:
	                        mBackground.setImageResource(R.drawable.navbartyperadial_retina);
	                        break;
	                    default:
	                        break;
	                }

	            
	            mEdit.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId)));
	            mEdit.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(sectionId));
	            mEdit.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(sectionId));
	            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
	            layoutParams.height = searchbarHeight;
	            setLayoutParams(layoutParams);
	                
	            GBLog.i(TAG, "isImage");
	            backgroundImage = Settings.getGbsettingsRootOtherNavbarEffectbackgroundimageImageUrl();
	            GBLog.i(TAG, "backgroundImage "+backgroundImage);
	            if (Utils.hasJellyBean_API16())
	                mBackground.setBackground(DataManager.getDefaultDrawableRecized(backgroundImage, backgroundColor, 0, 40, 640, 88));
	            else
	                mBackground.setBackgroundDrawable(DataManager.getDefaultDrawableRecized(backgroundImage, backgroundColor, 0, 40, 640, 88));

			
	    }

	   

	    /**
	     * Buttons are appended in call order. The listener is attached to the button itself, not
	     * to the container.
	     */
	    public void addRightButton(CommonNavbarButton b, OnClickListener listener)
	    {
	        mButtonsRightContainer.addView(b);
	        b.setOnClickListener(listener);
	    }
	    public void addLeftButton(CommonNavbarButton b, OnClickListener listener)
	    {
	        mButtonsLeftContainer.addView(b);
	        b.setOnClickListener(listener);
	    }
	    
	    
	    /**
	     * Returns the EditText typed as a TextView. It is null before an init method runs.
	     */
	    public TextView getEdit() {
			return mEdit;
		}

		/**
		 * Consumes every touch that no child handled, so touches on the bar's empty areas do not
		 * fall through to views behind it.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;	
		}
		
		public View getContainer()
		{
			return container;
		}
		
		/**
		 * INVISIBLE keeps the layout space, so the bar keeps its height. The banner image is not
		 * changed here.
		 */
		public void setContainerVisible(boolean visible)
		{
			int vis = visible ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE;
			container.setVisibility(vis);
			mButtonsLeftContainer.setVisibility(vis);
			mButtonsRightContainer.setVisibility(vis);
			
		}
		
		public ImageView getBackgroundImage(){
			return mBackground;
		}
		
		/**
		 * Pixel height applied by the last init call; 0 before any init.
		 */
		public int getNavBarHeight()
		{
			return searchbarHeight;
		}
		/**
		 * Sets the click listener on the edit field only, not on the whole bar.
		 */
		public void setClickListener(OnClickListener onClickListener)
		{
			mEdit.setOnClickListener(onClickListener);
		}
}
