/*
 * Builds the rows of a section's visual menu, one row per target id of the section, drawn either
 * as colour cells or as picture cells depending on the mode given to the constructor. The
 * constructor resolves the section's template token once and copies each per-target style setting
 * into arrays indexed like the targets, so getView only reads those arrays plus each target's
 * title and icon URL. Row heights are stretched to share the screen when there are few targets,
 * and the first row is offset or lengthened around the navigation bar.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.cells.NodeListVisuelsCell;
import com.obvizo.v2.views.cells.NodeListVisuelsColorCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListVisuelsAdapter extends BaseAdapter   
{
	private final boolean mShowIcon;
    private final boolean mShowTitle;
    private final SettingsConstants.VerticalAlign mVerticalAlign;
    private final SettingsConstants.HorizontalAlign mHorizontalAlign;
    private final Typeface mTitleTypeface;
    private final int mTitleSize;
    private SimpleNavbarFragment mFragment;
    /**
     * Set only in the constructor; it picks which style arrays get filled and which cell class
     * getView creates and casts to, so rows and arrays always agree on the mode.
     */
    private boolean mIsColorMode = false;
    
    // Cellule Visuels Color
    private Float[] mCellBackgroundOpacityList;
    // Cellule Photo 
    private SettingsConstants.EffectImage mEffectImage;
    // Common
    private Integer[] mCellBackgroundColorList ;
    private Integer[] mTitleColorList ;
    private Integer[] mIconColorList ;
    private final String[] mIconTextureList;
    
    /**
     * Filled only in picture mode; it stays null in colour mode, where getView never reads it.
     */
    private String[] mCellBackgroundImageList;
    private final String[] mTargets;
    private final boolean mIsRtl;
    private final boolean mImageUnderNavbar;
    private final int mScreenHeight;
    private final int mCellHeight;
    private final int mNavbarAndStatusBarHeight;

    public NodeListVisuelsAdapter(Context c, String sectionId, SimpleNavbarFragment fragment, boolean isColorMode)
    {
    	// Every template-dependent setting below is looked up with this token, so the section and
    	// token pair selects one style set.
    	String mTemplateToken = Settings.getGbsettingsSectionsTemplateString(sectionId);
    	mFragment = fragment;
    	mIsColorMode = isColorMode;

    	DataManager datamgr = DataManager.instance();

    	mTitleTypeface = datamgr.getTypeface(Settings.getGbsettingsSectionsTemplatetokenTitlefontUrl(sectionId, mTemplateToken));
    	mTitleSize = Settings.getGbsettingsSectionsTemplatetokenTitlefontSize(sectionId, mTemplateToken);
    	mShowIcon = Settings.getGbsettingsSectionsTemplatetokenShowicon(sectionId, mTemplateToken, mIsColorMode);
    	mShowTitle = Settings.getGbsettingsSectionsTemplatetokenShowtitle(sectionId, mTemplateToken);

    	mVerticalAlign = Settings.getGbsettingsSectionsTemplatetokenTitleverticalalign(sectionId, mTemplateToken);
    	mHorizontalAlign = Settings.getGbsettingsSectionsTemplatetokenTitlehorizontalalign(sectionId, mTemplateToken);
    	mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
    	mImageUnderNavbar = Settings.getGbsettingsSectionsImageundernavbar(sectionId);

    	mTargets = Settings.getGbsettingsSectionsTargets(sectionId);
    	// A section without targets gives zero-length arrays and a count of zero, so getView is
    	// never asked for a row and never reads the null target array.
    	int nbSection = 0;
    	if(mTargets != null)
    	{
    		nbSection = mTargets.length;
    	}

    	mTitleColorList = new Integer[nbSection];
    	mIconColorList = new Integer[nbSection];
    	mIconTextureList = new String[nbSection];
    	
    	Resources res = c.getResources();
    	// Screen height and the two dimension resources feed the row height rule in getView.
    	mScreenHeight = res.getDisplayMetrics().heightPixels;
    	mCellHeight = res.getDimensionPixelSize(R.dimen.node_visual_cell_height);
    	mNavbarAndStatusBarHeight = res.getDimensionPixelSize(R.dimen.navbar_plus_statusbar_height);
    	if(mIsColorMode)
    	{
    		// Background colour and opacity exist only in colour mode; picture mode leaves these
    		// arrays null and reads background image URLs instead.
    		mCellBackgroundColorList = new Integer[nbSection];
    		mCellBackgroundOpacityList = new Float[nbSection];
			
    		for(int i = 0; i < nbSection; i++)
    		{
    			mCellBackgroundOpacityList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundopacity(sectionId, mTemplateToken, mTargets[i]);
    			mTitleColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, mTemplateToken, mTargets[i]);
    			mCellBackgroundColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundcolor(sectionId, mTemplateToken, mTargets[i]);
    			mIconColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(sectionId, mTemplateToken, mTargets[i]);
    			mIconTextureList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(sectionId, mTemplateToken, mTargets[i]);
    		}
    	}
    	else
    	{
    		// The image effect is read once for the whole section and given to every picture cell
    		// at creation.
    		mEffectImage = Settings.getGbsettingsSectionsTemplatetokenEffectImage(sectionId, mTemplateToken);
    		mCellBackgroundImageList = new String[nbSection];
    		for(int i = 0; i < nbSection; i++)
    		{
    			mTitleColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, mTemplateToken, mTargets[i]);
    			mCellBackgroundImageList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(sectionId, mTemplateToken, mTargets[i]);
    			mIconColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(sectionId, mTemplateToken, mTargets[i]);
    			mIconTextureList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(sectionId, mTemplateToken, mTargets[i]);
    		}
    	}
    }

    @Override
    public int getCount() 
    {
        // Zero when the section has no targets.
        return (mTargets != null) ? mTargets.length : 0;
    }

    @Override
    public String getItem(int position) 
    {
        return (mTargets != null) ? mTargets[position] : null;
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        View view = convertView;
        
        // Recuperation du bon target
        String currentTarget = mTargets[position];
        
        
        // Height left under the navbar and status bar is shared equally between rows when each
        // share beats the default, using integer division. Example: 1920 px screen, 240 px of bars
        // and 4 targets give 1680 / 4 = 420, so with a 300 px default each picture row is 420 px;
        // with 10 targets the share is 168, so 300 is kept.
        int customPictureCellHeight = mCellHeight;
        if(!mIsColorMode && (mScreenHeight - mNavbarAndStatusBarHeight ) / getCount() > mCellHeight)
        {
        	customPictureCellHeight = (mScreenHeight - mNavbarAndStatusBarHeight ) / (getCount());
        }
        if(view == null)
        {
        	if(mIsColorMode)
        	{
	        	NodeListVisuelsColorCell cell = new NodeListVisuelsColorCell(parent.getContext());
	        	cell.initUI(mTitleTypeface, mTitleSize, mShowIcon, mShowTitle,  mVerticalAlign,  mHorizontalAlign, mIsRtl);
				// In colour mode the stretched height is applied only when a cell is first
				// created; recycled cells keep it, which holds because the target count and screen
				// height are fixed for this adapter.
				if( (mScreenHeight - mNavbarAndStatusBarHeight ) / getCount() > mCellHeight)
				{
					cell.setCustomCellHeight( (mScreenHeight - mNavbarAndStatusBarHeight ) / getCount());
				}
				view = cell;
        	}
        	else
        	{
        		NodeListVisuelsCell cell = new NodeListVisuelsCell(parent.getContext());
        		cell.initUI(mTitleTypeface, mTitleSize, mEffectImage, false, mShowTitle, mVerticalAlign, mHorizontalAlign, mIsRtl);
        		view = cell;
        	}
        }
        
        // Colour rows get a top offset equal to the navbar height on the first row only. Picture
        // rows get the same offset on the first row unless the navbar is translucent and images go
        // under it; then the offset is zero and the first row is made taller by the navbar height
        // so its picture runs behind the bar. Picture height is passed on every refresh, so
        // recycled picture cells always follow the current rule.
        if(mIsColorMode)
        {
        	((NodeListVisuelsColorCell)view).refresh(Settings.getGbsettingsSectionsTitle(currentTarget), mTitleColorList[position], mCellBackgroundColorList[position],mCellBackgroundOpacityList[position], 
        			Settings.getGbsettingsSectionsIconImageImageUrl(currentTarget), mIconTextureList[position], mIconColorList[position],
        			(position == 0 ? parent.getContext().getResources().getDimensionPixelSize(R.dimen.navbar_height) : 0) );
        }
        else
        {
        	((NodeListVisuelsCell)view).refresh(Settings.getGbsettingsSectionsTitle(currentTarget), mTitleColorList[position], mCellBackgroundImageList[position],
        			Settings.getGbsettingsSectionsIconImageImageUrl(currentTarget), mIconTextureList[position], mIconColorList[position],
        			(position == 0 ? (!mFragment.mNavbar.isNavbarTranslucent() || !mImageUnderNavbar ?  parent.getResources().getDimensionPixelSize(R.dimen.navbar_height) : 0) 
        					:  0  ) ,
        			(position == 0 && mFragment.mNavbar.isNavbarTranslucent() && mImageUnderNavbar ?  parent.getResources().getDimensionPixelSize(R.dimen.navbar_height) + customPictureCellHeight : customPictureCellHeight ));
        }
        
        
        // Tags the row with its target id, the same value getItem returns for this position.
        view.setTag(currentTarget);
        return view;
    }
}
