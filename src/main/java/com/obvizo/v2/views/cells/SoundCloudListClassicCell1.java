/*
 * Renders a list cell summarizing a SoundCloud page: author title, track count, follower count and
 * thumbnail. Each constructor finds the cell_content container from CommonCell2's layout and
 * inflates sound_cloud_list_cell1 into it. initUI then looks up every view, styles them and sets
 * the two count icons, and must run before refresh, which writes to fields only initUI assigns.
 * refresh prints counts with Integer.toString, so 1200 appears as "1200", takes the follower count
 * from getNbLikes, and loads the thumbnail through DataManager with defaultBitmap as fallback.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBSoundCloudPageinfo;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SoundCloudListClassicCell1 extends CommonCell2
{
    // GENERAL ========================================

	private TextView mAuthor;
    private TextView mSeparator;
    private ImageView mNbFollowersIcon;
    private TextView mNbFollowers;
    private ImageView mNbTracksIcon;
    private TextView mNbTracks;
    private ImageView mThumbnail;
    private ImageButton mFollowBtn;


    // ================================================================================================
    // CONSTRUCTOR
    // ================================================================================================
    public SoundCloudListClassicCell1(Context context)
    {
        super(context);
        
        // Looked up by id rather than through an inherited field; the cast requires cell_content
        // to be a ViewGroup.
        ViewGroup content = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.sound_cloud_list_cell1, content, true);
    }

    public SoundCloudListClassicCell1(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        ViewGroup content = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.sound_cloud_list_cell1, content, true);
    }

    public SoundCloudListClassicCell1(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        ViewGroup content = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.sound_cloud_list_cell1, content, true);
    }

    public void initUI(Context context,
                       Typeface authorFont,
                       int authorFontSize,
                       int authorFontColor,
                       Typeface infosFont,
                       int infosFontSize,
                       int infosColor,
                       Bitmap nbTracksIcon,
                       Bitmap nbFollowersIcon,
                       int cellBgColor,
                       int cellBorderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, boolean isRTL)
    {
        super.initUI(context, cellBorderColor, separatorType, separatorColor);

        // Init padding
        this.addCommonPadding();

        // Init component
        mAuthor = (TextView) findViewById(R.id.pageinfos_author);
        mNbTracks = (TextView) findViewById(R.id.pageinfos_nbtracks);
        mNbFollowers = (TextView) findViewById(R.id.pageinfos_followers);
        mSeparator = (TextView) findViewById(R.id.pageinfos_separator);
        mThumbnail = (ImageView) findViewById(R.id.pageinfos_thumbnail);
        mNbTracksIcon = (ImageView) findViewById(R.id.pageinfos_nbtracks_icon);
        mNbFollowersIcon = (ImageView) findViewById(R.id.pageinfos_followers_icon);
        mFollowBtn = (ImageButton) findViewById(R.id.pageinfos_follow_btn);
        // INVISIBLE hides the follow button but keeps its space in the layout, unlike GONE, and
        // nothing in this class makes it visible again.
        mFollowBtn.setVisibility(View.INVISIBLE);

        setBackgroundColor(cellBgColor);

        // Apply Skin settings
        // Author
        mAuthor.setTextColor(authorFontColor);
        mAuthor.setTypeface(authorFont);
        // The author text is scaled to 1.3 times the given size in sp: 14 becomes 18.2 and 20
        // becomes 26.
        mAuthor.setTextSize(authorFontSize * 1.3F);

        // Infos
        mSeparator.setTextColor(infosColor);
        mSeparator.setTypeface(infosFont);
        mSeparator.setTextSize(infosFontSize);

        mNbTracks.setTextColor(infosColor);
        mNbTracks.setTypeface(infosFont);
        mNbTracks.setTextSize(infosFontSize);
        mNbFollowers.setTextColor(infosColor);
        mNbFollowers.setTypeface(infosFont);
        mNbFollowers.setTextSize(infosFontSize);

        // The count icons are caller-supplied bitmaps set once here; refresh changes only the
        // texts and the thumbnail.
        mNbTracksIcon.setImageBitmap(nbTracksIcon);
        mNbFollowersIcon.setImageBitmap(nbFollowersIcon);
        
        // Under RTL both the author line and the info row container are right-aligned; the
        // container is fetched by id here because no field holds it.
        if(isRTL){
        	mAuthor.setGravity(Gravity.RIGHT);
        	((LinearLayout)findViewById(R.id.soundcloud_infos_text_container)).setGravity(Gravity.RIGHT);
        }
 
    }

    // refresh the cell
    public void refresh(GBSoundCloudPageinfo info, Bitmap defaultBitmap)
    {
        // Set the author name
        mAuthor.setText(info.getTitle());

        // Set the number of tracks
        mNbTracks.setText(Integer.toString(info.getNbTracks()));

        // Set the number of followers
        mNbFollowers.setText(Integer.toString(info.getNbLikes()));

        // Set the image
        DataManager.instance().loadItemImage(info.getThumbnail(), mThumbnail, defaultBitmap);
    }
}
