/*
 * Lists the root sections that come after the first four root targets as icon-and-title rows. The
 * constructor builds each icon bitmap and reads each title up front into arrays indexed from zero,
 * where index 0 is root target 4; getView then hands the entries for its position to a cell. Style
 * comes from the root "other" settings, except that the classic tab bar root type forces fixed
 * black text and icons and a dark grey divider.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.TabbarRootOtherCell;

public class OtherSectionsAdapter extends BaseAdapter
{
    public int selectedIndex = -1;
    
    /**
     * Fixed colours used in place of the configured ones under the classic tab bar root type.
     */
    private static final int ICON_COLOR = Color.parseColor("#000000");
    private static final int SEPARATOR_COLOR = Color.parseColor("#3E3E3E");

    private Context c;
    public Drawable[] mIcons;
    public String[] mTitles;

    private int mNbSections;
    
    private int mDividerColor;
    private int mTitleColor;
    private int mTitleFontSize;
    private Typeface mTitleTypeface;
    private SettingsConstants.SeparatorType mDividerType;
    
    public OtherSectionsAdapter(Context context)
    {
        c = context;
        
        String[] targets = Settings.getGbsettingsRootTargets();
        // The first four targets are skipped, so five targets give one row and four give none; the
        // block below runs only when this count is zero or more.
        mNbSections = targets.length - 4;
        
        if (mNbSections >= 0)
        {
            mDividerColor = Settings.getGbsettingsRootOtherSeparatorcolor();
            mDividerType = Settings.getGbsettingsRootOtherSeparatortype();
            
            String textureName = Settings.getGbsettingsRootOtherIconmenuNormalTextureImageurl();
            Bitmap texture = null;
            
            // Without a texture setting the texture stays null and is passed as such to the icon
            // builder together with the icon colour.
            if(textureName != null)
            {
            	DataManager datamgr = DataManager.instance();
            	texture = datamgr.getSettingsBitmap(textureName);
            }
        
            int iconColor = Settings.getGbsettingsRootOtherIconmenuNormalcolor();
            
            mTitleColor = Settings.getGbsettingsRootOtherTextfontColor();
            mTitleFontSize = Settings.getGbsettingsRootOtherTextfontSize();
            
            mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsRootOtherTextfontUrl());
            mIcons = new Drawable[mNbSections];
            mTitles = new String[mNbSections];
            if (Settings.getGbsettingsRootType().equals(SettingsConstants.RootType.TABBAR_CLASSIC)) {
                mTitleColor = ICON_COLOR;
                mDividerColor = SEPARATOR_COLOR;
                iconColor = ICON_COLOR;
            }
            
            // i walks the targets from index 4 and i - 4 is the row index. Example: with 7
            // targets, rows 0, 1 and 2 come from targets 4, 5 and 6.
            for (int i = 4; i < mNbSections + 4; ++i)
            {
            	String url = Settings.getGbsettingsSectionsIconImageImageUrl(targets[i]);
            	
            	// A target without an icon URL leaves a null icon in its row, just as a missing
            	// title leaves a null title.
            	if(url != null)
            	{
            		DataManager datamgr = DataManager.instance();
                	Bitmap b = datamgr.getSettingsBitmap(url);
                
                	Bitmap finalImage = UiUtils.createTexturedOrColoredBitmap(b, texture, iconColor);
                
                	mIcons[i-4] = new BitmapDrawable(finalImage);
            	}
            	
            	String t = Settings.getGbsettingsSectionsTitle(targets[i]);
                
            	if(t != null)
            	{
            		mTitles[i-4] = t;
            	}
            }
        }
    }
    
    @Override
    public int getCount()
    {
        return mNbSections;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        
        // initUI sets the style once per new cell; refresh below resets title and icon on every
        // call, since a recycled view may still show another row's content.
        if(view == null)
        {
        	TabbarRootOtherCell cell = new TabbarRootOtherCell(c);
        	cell.initUI(c, mIcons[position], mTitles[position], mTitleColor, mTitleFontSize, mTitleTypeface, mDividerColor, mDividerType, 0, 0, 0, 0, 0, mDividerType, mDividerColor);
        	view = cell;
        }
        ((TabbarRootOtherCell) view).refresh(mTitles[position], mIcons[position]);
        ((TabbarRootOtherCell) view).showDivider(true);
        
        return view;
    }
}
