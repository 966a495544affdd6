/*
 * Builds one grid tile for a section, with an icon and a title styled from that section's
 * settings. A custom icon is shown as it is. Otherwise the default icon is rebuilt through
 * `UiUtils.createTexturedOrColoredBitmap`, using the section's texture bitmap (if one is
 * configured) and its icon color. `initUIEmptyCell` fills an unused grid slot with blank text
 * only.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class GridHomeCell extends CommonCell {

    public GridHomeCell(Context context) {
        super(context);
	// Inflates into the content container supplied by the superclass layout.
	ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.grid_home_cell, vg, true);
    }

    public void initUI(String sectionId)
    {
        TextView sectionTitle = (TextView) findViewById(R.id.grid_cell_text);
        ImageView sectionIcon = (ImageView) findViewById(R.id.grid_cell_icon);

        mContent.setGravity(Gravity.CENTER_HORIZONTAL);

        // Create a texture instead of a color
        Bitmap texture = null;
        String textureName = Settings.getGbsettingsRootGridSectionparamsIcontextureImageurl(sectionId);
        // The texture is loaded only when a texture name is configured; otherwise null is passed
        // on to the bitmap builder.
        if(textureName != null) {
            texture = DataManager.instance().getSettingsBitmap(textureName);
        }
        int iconOnColor = Settings.getGbsettingsRootGridSectionparamsIconcolor(sectionId);
        
        String iconUrl = Settings.getGbsettingsSectionsIconpersoImageUrl(sectionId);

        // A non-empty custom icon wins and is displayed unmodified; the texture and color apply
        // only to the fallback icon. If neither URL is set, the icon keeps the image from the
        // layout.
        if(iconUrl != null && iconUrl.length() > 0)
	    sectionIcon.setImageBitmap(DataManager.instance().getSettingsBitmap(iconUrl));
	else{
	    iconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(sectionId);
	    if (iconUrl != null) {
                Bitmap bmp = DataManager.instance().getSettingsBitmap(iconUrl);
		sectionIcon.setImageDrawable(new BitmapDrawable(getResources(), UiUtils.createTexturedOrColoredBitmap(bmp, texture, iconOnColor)));
	    }
        }

	sectionTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsGridTextfontUrl(sectionId)));
	sectionTitle.setText(Settings.getGbsettingsSectionsTitle(sectionId));
        sectionTitle.setTextSize(Settings.getGbsettingsRootGridTextfontSize());
        sectionTitle.setTextColor(Settings.getGbsettingsSectionsGridTextfontColor(sectionId));
        
        // The view is marked selected because a `TextView` runs marquee ellipsizing only while
        // selected, so a long title can scroll if the layout enables marquee.
        sectionTitle.setSelected(true);
    }
    
    /**
     * Spaces rather than empty text keep a line of text in the title, so a blank slot takes up
     * text height like a filled tile.
     */
    public void initUIEmptyCell(){
        ((TextView)findViewById(R.id.grid_cell_text)).setText("          ");
    }
}
