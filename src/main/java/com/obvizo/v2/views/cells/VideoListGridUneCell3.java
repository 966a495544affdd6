/*
 * Full-row video cell built on CommonSpacedCell. Its content comes from video_cell_gridune_3,
 * inflated into the cell_content view that the superclass's layout already holds. initUI hands
 * border, divider, separator, background and spaceHeight to the superclass, then styles the title
 * and info text and optionally reveals the thumbnail area with one overlay. refresh fills these
 * views from a GBVideo. Unlike VideoListGridUneCell1, this cell keeps the thumbnail at its layout
 * size instead of sizing it from the screen width.
 */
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
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideoListGridUneCell3 extends CommonSpacedCell {


    public VideoListGridUneCell3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Looks up the container supplied by the superclass constructor's layout; this cell's own
        // views are attached inside it.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_3, vg, true);
    }

    public VideoListGridUneCell3(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_3, vg, true);
    }

    public VideoListGridUneCell3(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_3, vg, true);
    }

    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mDuration;
    public ImageView mIcon;
    /**
     * Set in initUI and used by refresh to format the subtitle.
     */
    private String mSectionId;

    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int cesureOffset, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, SettingsConstants.VideoItem videoItem, String sectionId, int spaceHeight, boolean isRtl) {
        // spaceHeight is passed as the superclass's last setting, where VideoListGridUneCell1
        // passes 0.
        super.initUI(c, borderColor, divider, separatorColor, backgroundColor, spaceHeight);
        mSectionId = sectionId;
        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);


        if (isRtl) {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

        if (showThumb) {
            // The thumbnail area keeps the size its layout defines; only its visibility changes.
            findViewById(R.id.rl_icon).setVisibility(VISIBLE);
            mIcon = (ImageView) findViewById(R.id.article_icon);

            // mDuration is set only for DURATION, so refresh touches the duration label only in
            // that case.
            switch (videoItem) {
            case CAMERA:
                findViewById(R.id.icon_camera).setVisibility(VISIBLE);
                break;
            case DURATION:
                mDuration = (TextView) findViewById(R.id.duration);
                mDuration.setVisibility(VISIBLE);
                break;
            default:
                findViewById(R.id.icon_play).setVisibility(VISIBLE);
                break;
            }
        }
    }

    /**
     * The item must be a GBVideo, or the cast throws. The thumbnail and duration are updated only
     * when initUI ran with showThumb, since mIcon is null otherwise.
     */
    public void refresh(GBItem item, Bitmap defaultIcon) {
        GBVideo video = (GBVideo) item;
        mTitle.setText(video.getTitle());
        if (mSubtitle != null)
            mSubtitle.setText(video.formatSubtitle(mSectionId));

        if (mIcon != null) {
            DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);
            
            if (mDuration != null) {
                // A length of 0 hides the duration with INVISIBLE, keeping its space; a positive
                // length shows the formatted duration.
                if (video.getLength() > 0) {
                    mDuration.setVisibility(VISIBLE);
                    mDuration.setText(video.getDuration());
                } else {
                    mDuration.setVisibility(INVISIBLE);
                }
            }
        }
    }
}
