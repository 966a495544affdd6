/*
 * Shows one search result as a list cell with a title, a subtitle chosen by item type and a
 * thumbnail icon, placed inside the content area provided by CommonCell2. Each constructor
 * inflates result_search_cell into the inherited mContent container. initUI then looks up the
 * three views and applies fonts, colors and RTL alignment. initUI must run before refresh, because
 * refresh writes to fields that only initUI assigns. refresh can be called again to rebind the
 * same cell to another item.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ResultSearchCell extends CommonCell2
{
    // GENERAL ========================================
    protected TextView mSubtitle;
    protected TextView mTitle;
    public ImageView mIcon;

    // ================================================================================================
    // CONSTRUCTOR
    // ================================================================================================

    public ResultSearchCell(Context context)
    {
        super(context);
        // Inflation attaches the row layout under mContent, so initUI can later reach its views
        // through findViewById on this cell.
        LayoutInflater.from(context).inflate(R.layout.result_search_cell, mContent, true);
    }

    public ResultSearchCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.result_search_cell, mContent, true);
    }

    public ResultSearchCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.result_search_cell, mContent, true);
    }

    public void initUI(Context context,
                       Typeface titleFont,
                       int titleFontSize,
                       int titleColor,
                       Typeface subTitleFont,
                       int subTitleFontSize,
                       int subTitleColor,
                       int color,
                       int cellBorderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, boolean isRTL)
    {
        super.initUI(context, cellBorderColor, separatorType, separatorColor);

        // Init padding
        this.addCommonPadding();

        // Init components
        mTitle = (TextView) findViewById(R.id.search_title);
        mSubtitle = (TextView) findViewById(R.id.search_infos);
        mIcon = (ImageView) findViewById(R.id.search_icon_left);

        setBackgroundColor(color);

        // Apply Skin settings
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleFont);
        // setTextSize with a plain number is read in scaled pixels (sp), so a titleFontSize of 16
        // also follows the user's font scale setting.
        mTitle.setTextSize(titleFontSize);

        mSubtitle.setTextColor(subTitleColor);
        mSubtitle.setTypeface(subTitleFont);
        mSubtitle.setTextSize(subTitleFontSize);

        // Only right alignment is forced for RTL; when isRTL is false both texts keep the gravity
        // declared in the layout.
        if (isRTL) {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

    }

    // refresh the cell
    public void refresh(GBItem item, Bitmap defaultIcon, String sectionType)
    {
        // Add the title
        mTitle.setText(item.getTitle());

        // The type string picks both the subclass to cast to and the fields that fill the subtitle
        // and icon. A string that does not match the item's real class throws ClassCastException,
        // and a null type throws NullPointerException.
        if(item.getType().equals("article")){
            mSubtitle.setText(((GBArticle)item).formatSubtitle(sectionType));
            DataManager.instance().loadItemImage(((GBArticle) item).getThumbnail(),mIcon,defaultIcon);
        }
        else if(item.getType().equals("sound"))
        {
            mSubtitle.setText(((GBSound)item).formatSubtitle(sectionType));
            DataManager.instance().loadItemImage(((GBSound) item).getThumbnail(),mIcon,defaultIcon);
        }
        else if(item.getType().equals("video"))
        {
            mSubtitle.setText(((GBVideo)item).formatSubtitle(sectionType));
            DataManager.instance().loadItemImage(((GBVideo) item).getThumbnail(),mIcon,defaultIcon);
        }
        else if(item.getType().equals("photo"))
        {
            // Photos have no formatSubtitle or thumbnail call here: the subtitle is the posted-on
            // text and the icon is loaded from the square image's URL.
            mSubtitle.setText(((GBPhoto)item).getPostedOnString());
            DataManager.instance().loadItemImage(((GBPhoto) item).getPhotoImageSquare().getUrl(),mIcon,defaultIcon);
        }
        else if(item.getType().equals("maps"))
        {
            // Maps show their address rather than a formatted subtitle. For a type not listed,
            // neither subtitle nor icon is touched, so a reused cell keeps the previous item's
            // values there.
            mSubtitle.setText(((GBMaps)item).getAddress());
            DataManager.instance().loadItemImage(((GBMaps) item).getThumbnail(), mIcon, defaultIcon);
        }
    }
}
