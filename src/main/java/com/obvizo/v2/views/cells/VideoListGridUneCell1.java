/*
 * Full-width video cell built on CommonSpacedCell. Each constructor inflates video_cell_gridune_1
 * into the inherited mContent container. initUI hands border, divider, separator and background
 * settings to the superclass, then styles the title and subtitle and optionally sizes a large
 * thumbnail from the screen width. refresh fills these views from a GBVideo and must run after
 * initUI, because it uses the text views that initUI looks up.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideoListGridUneCell1 extends CommonSpacedCell {

    public VideoListGridUneCell1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_1, mContent, true);
    }

    public VideoListGridUneCell1(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_1, mContent, true);
    }

    public VideoListGridUneCell1(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_1, mContent, true);
    }

    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mDuration;
    private View rlIcon;
    public ImageView mIcon;
    /**
     * Captured in initUI and used by refresh to format the subtitle.
     */
    private String mSectionId;

    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, SettingsConstants.VideoItem videoItem, int margin, String sectionId, boolean isRtl) {
        // Passes 0 as the superclass's last setting, whereas VideoListGridUneCell3 passes its
        // spaceHeight there. The common padding is then added.
        super.initUI(c, borderColor, divider, separatorColor, backgroundColor, 0);
        addCommonPadding();
        
        mSectionId = sectionId;

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_subtitle);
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
            rlIcon = findViewById(R.id.rl_icon);
            Resources res = GBApplication.getAppResources();
            // The thumbnail spans the screen width minus padding plus margin on each side. For
            // example, a 1080 px screen with padding 20 and margin 16 gives 1080 - 72 = 1008 px
            // wide, and 1008 * 0.5625 = 567 px high.
            int width = res.getDisplayMetrics().widthPixels
                    - (res.getDimensionPixelSize(R.dimen.common_padding) + margin) * 2;
            // 16:9 thumbnail
            float height = width * 0.5625f;
            rlIcon.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) height));
            rlIcon.setVisibility(VISIBLE);
            mIcon = (ImageView) findViewById(R.id.article_icon);

            // One overlay is shown for each videoItem value, and mDuration is kept only for
            // DURATION, so it stays null otherwise.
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
     * The item must be a GBVideo, or the cast throws ClassCastException. Unlike the two-column
     * cells, this loads the large thumbnail, and only when rlIcon was set, which happens when
     * initUI ran with showThumb.
     */
    public void refresh(GBItem item, Bitmap defaultIcon) {
        GBVideo video = (GBVideo) item;
        mTitle.setText(video.getTitle());
        if (mSubtitle != null)
            mSubtitle.setText(video.formatSubtitle(mSectionId));

        if (rlIcon != null) {
            GBLog.d(null, "rlIcon = " + rlIcon.getWidth() + "/" + rlIcon.getHeight());
            DataManager.instance().loadItemImage(video.getLargeThumbnail(), mIcon, defaultIcon);
            
            if (mDuration != null) {
                // A positive length shows the duration text; otherwise the label becomes INVISIBLE
                // and keeps its place.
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
