/*
 * Builds a row of two side-by-side video cells. Each cell is an InnerCell inflated from
 * video_cell_gridune_2, and a spacer spacingBetween pixels wide separates them. initUI builds both
 * cells and gives the left one the fixed click position 1 and the right one 2, so a tap reports
 * the slot in the row, not a list index. refresh fills the cells from up to two videos.
 * showTopSpace adds or removes a top padding equal to the spacingBetween stored by initUI.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBVideo;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideoListGridUneCell2 extends LinearLayout {

    /**
     * Holds spacingBetween from initUI. It is 0 until then, so calling showTopSpace earlier adds
     * no padding.
     */
    private int mTopSpaceDivider = 0;

    @TargetApi(11)
    public VideoListGridUneCell2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoListGridUneCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoListGridUneCell2(Context context) {
        super(context);
    }

    private InnerCell leftCell;
    private InnerCell rightCell;
    private String mSectionId;

    /**
     * Call once per row, because each call appends another two cells and a spacer. Unlike
     * VideoListGridCell, this sets no row height or bottom padding; vertical spacing comes only
     * from showTopSpace.
     */
    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int spacingBetween, SettingsConstants.VideoItem videoItem, int margin, VideosListGridUneAdapter.GridUneListener listener, String sectionId, boolean isRtl) {

        mTopSpaceDivider = spacingBetween;

        mSectionId = sectionId;
        setOrientation(HORIZONTAL);

        leftCell = new InnerCell(c);
        // The 1 passed here is the value the left cell reports on click; the right cell passes 2.
        leftCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, divider, separatorColor, videoItem, margin, listener, 1, isRtl);
        // Equal weights share the width left after the spacer evenly between the two cells.
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        leftCell.setLayoutParams(llp);
        addView(leftCell);

        /*
         * スペーサーの追加
         */
        View spacer = new View(c);
        LayoutParams lp = new LayoutParams(spacingBetween, LayoutParams.MATCH_PARENT);
        spacer.setLayoutParams(lp);
        addView(spacer);

        rightCell = new InnerCell(c);
        rightCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, divider, separatorColor, videoItem, margin, listener, 2, isRtl);
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        rightCell.setLayoutParams(rlp);
        addView(rightCell);

        // The row is transparent, so the spacer and any top padding show what lies behind it.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void showBorders(boolean l, boolean t, boolean r, boolean b) {
        leftCell.showBorders(l, t, r, b);
        rightCell.showBorders(l, t, r, b);
    }

    /**
     * The left cell is always refreshed, so video1 must not be null, because InnerCell.refresh
     * reads from it directly. The right cell is refreshed only for a non-null video2 and is
     * otherwise left as it was.
     */
    public void refresh(GBVideo video1, GBVideo video2, Bitmap defaultIcon) {
        leftCell.refresh(video1, defaultIcon, mSectionId);
        if (video2 != null) { //表唔平均
            rightCell.refresh(video2, defaultIcon, mSectionId);
        }
    }

    /**
     * With spacingBetween 24, true gives 24 px above the row and false gives 0. Left, right and
     * bottom padding are set to 0 either way.
     */
    public void showTopSpace(boolean showTopSpace) {
        setPadding(0, showTopSpace ? mTopSpaceDivider : 0, 0, 0);
    }

    /**
     * One half of the row. Every constructor inflates video_cell_gridune_2 into this view so that
     * initUI can find its child views.
     */
    public static class InnerCell extends RelativeLayout {
        public InnerCell(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_2, this, true);
        }

        public InnerCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_2, this, true);
        }

        public InnerCell(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_2, this, true);
        }

        private TextView mTitle;
        private TextView mSubtitle;
        private TextView mDuration;
        private View rlIcon;
        public ImageView mIcon;

        /**
         * realPosition is captured by the click listener, so the value a cell reports never
         * changes after initUI. The whole cell gets backgroundColor, and the thumbnail and its
         * overlay are set up only when showThumb is true.
         */
        public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, SettingsConstants.VideoItem videoItem, int margin, final VideosListGridUneAdapter.GridUneListener listener, final int realPosition, boolean isRtl) {

            showBorders(true, true, true, true);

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

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickItem(realPosition);
                }
            });
            setBackgroundColor(backgroundColor);

            if (showThumb) {
                rlIcon = findViewById(R.id.rl_icon);
                Resources res = GBApplication.getAppResources();
                int padding = res.getDimensionPixelSize(R.dimen.common_padding);
                // The thumbnail width is the screen width minus three padding-plus-margin gaps,
                // minus one more padding, halved. For example, a 1080 px screen with padding 20
                // and margin 16 gives 1080 - 108 = 972, then (972 - 20) / 2 = 476 px wide, and 476
                // * 0.5625 = 267.75, truncated to 267 px high.
                int width = res.getDisplayMetrics().widthPixels - (padding + margin) * 3;
                width = (width - padding) / 2;
                // 16:9 thumbnail
                float height = width * 0.5625f;
                rlIcon.setLayoutParams(new LayoutParams(width, (int) height));
                rlIcon.setVisibility(VISIBLE);
                mIcon = (ImageView) findViewById(R.id.article_icon);

                // One overlay is shown per videoItem value. Only DURATION keeps mDuration, which
                // refresh uses to show or hide the length.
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

            // All four border strips get the same colour.
            findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
        }

        public void showBorders(boolean l, boolean t, boolean r, boolean b) {
        }

        /**
         * Needs a non-null video and a prior initUI. Apart from the duration label, it changes no
         * visibility, unlike the inner cell of VideoListGridCell, which hides itself when given a
         * null video.
         */
        public void refresh(GBVideo video, Bitmap defaultIcon, String sectionId) {
            mTitle.setText(video.getTitle());
            if (mSubtitle != null)
                mSubtitle.setText(video.formatSubtitle(sectionId));

            // mIcon exists only when thumbnails are on. This loads the regular thumbnail, not the
            // large one used by VideoListGridUneCell1.
            if (mIcon != null) {
                DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);

                if (mDuration != null) {
                    // A length of 0 or less hides the label with INVISIBLE so its slot stays; a
                    // positive length shows the duration string.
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
}
