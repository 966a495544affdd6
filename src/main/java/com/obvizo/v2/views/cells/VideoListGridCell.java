/*
 * Builds one row of a two-column video grid: a horizontal container holding two equally weighted
 * InnerCell views with a fixed-width spacer between them. Call initUI once to size the row, create
 * and style both inner cells and wire each one to the shared click listener. Then call refresh for
 * each pair of videos bound to the row, which passes each video and its list position to its own
 * inner cell. The section id is stored on the row and given to each cell at refresh time for
 * subtitle formatting.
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
import android.widget.AbsListView;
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

public class VideoListGridCell extends LinearLayout {
    
    /**
     * Both cells are created in initUI and stay null until then, so refresh must not run before
     * initUI.
     */
    private InnerCell leftCell;
    private InnerCell rightCell;
    private String mSectionId;

    @TargetApi(11)
    public VideoListGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoListGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoListGridCell(Context context) {
        super(context);
    }

    /**
     * Call once per row, because each call appends another two cells and a spacer instead of
     * replacing the existing ones. spacingBetween sets both the horizontal gap between the cells
     * and the padding under the row.
     */
    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int spacingBetween, SettingsConstants.VideoItem videoItem, int margin, VideosListGridUneAdapter.GridUneListener listener, String sectionId, boolean isRtl) {
        
        mSectionId = sectionId;
        
        //全体の設定
        int cellHeight = c.getResources().getDimensionPixelSize(showThumb ? R.dimen.article_grid_cell_h : R.dimen.article_grid_cell_nothumb_h);
        // The row height comes from a dimen that differs for layouts with and without a thumbnail.
        // AbsListView.LayoutParams is the parameter type a list view requires of its rows.
        AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight);
        setLayoutParams(lpGlobal);
        setOrientation(HORIZONTAL);
        
        //左側の処理。
        leftCell = new InnerCell(c);
        leftCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, divider, separatorColor, videoItem, margin, listener, isRtl);
        // Both cells have weight 1, so the width left after the spacer and their own content is
        // shared equally and the two halves stay the same size.
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        leftCell.setLayoutParams(llp);
        addView(leftCell);

        /*
         * スペーサーを追加
         */
        View spacer = new View(c);
        // The spacer is exactly spacingBetween pixels wide; with 0 the two cells touch.
        LayoutParams lp = new LayoutParams(spacingBetween, LayoutParams.MATCH_PARENT);
        spacer.setLayoutParams(lp);
        addView(spacer);

        //右側のセルの処理
        rightCell = new InnerCell(c);
        rightCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, divider, separatorColor, videoItem, margin, listener, isRtl);
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        rightCell.setLayoutParams(rlp);
        addView(rightCell);

        // The row itself is transparent, so the spacer and the bottom padding show whatever lies
        // behind the list.
        setBackgroundColor(Color.TRANSPARENT);

        /*
         * 下部に余白を追加
         */
        setPadding(0, 0, 0, spacingBetween);
    }
    
    /**
     * Puts video1 in the left cell with leftPosition and video2 in the right cell with
     * rightPosition. Either video may be null, which hides that half without giving its space to
     * the other.
     */
    public void refresh(GBVideo video1, GBVideo video2, Bitmap defaultIcon, int leftPosition, int rightPosition) {
        
        leftCell.refresh(video1, defaultIcon, leftPosition, mSectionId);
        rightCell.refresh(video2, defaultIcon, rightPosition, mSectionId);
    }

    /**
     * インナーセル
     */
    public static class InnerCell extends RelativeLayout {
        /**
         * Every constructor inflates video_grid_cell into this view with attachToRoot true, so
         * initUI can find the child views with findViewById.
         */
        public InnerCell(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            LayoutInflater.from(context).inflate(R.layout.video_grid_cell, this, true);
        }

        public InnerCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.video_grid_cell, this, true);
        }

        public InnerCell(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.video_grid_cell, this, true);
        }

        private TextView mTitle;
        private TextView mSubtitle;
        private TextView mDuration;
        public ImageView mIcon;
        private View rlIcon;
        /**
         * Copied in initUI so that refresh can decide whether to show the subtitle.
         */
        private boolean mShowInfos;
        /**
         * The position last passed to refresh. The click listener reads it at tap time, so a
         * reused cell reports the item it currently shows.
         */
        private int mPosition;

        public void initUI(final Context c, final boolean showInfos, final boolean showSummary, final boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, SettingsConstants.VideoItem videoItem, int margin, final VideosListGridUneAdapter.GridUneListener listener, boolean isRtl) {
            mTitle = (TextView) findViewById(R.id.article_title);
            mSubtitle = (TextView) findViewById(R.id.article_infos);


            setBackgroundResource(R.drawable.gridshadow_patch);

            if (isRtl) {
                mTitle.setGravity(Gravity.RIGHT);
                mSubtitle.setGravity(Gravity.RIGHT);
            }

            mShowInfos = showInfos;
            mTitle.setTextColor(titleColor);
            mTitle.setTypeface(titleTypeface);
            mTitle.setTextSize(titleSize);
            mSubtitle.setTextColor(subtitleColor);
            mSubtitle.setTypeface(subtitleTypeface);
            mSubtitle.setTextSize(subtitleSize);
            // The position is read when the click happens, not captured here, because it is only
            // known once refresh runs.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickItem(mPosition);
                }
            });


            // The background colour applies only to the text area, not to the whole cell.
            findViewById(R.id.cell_content_text).setBackgroundColor(backgroundColor);

            if (showThumb) {
                rlIcon = findViewById(R.id.rl_icon);
                Resources res = GBApplication.getAppResources();
                int padding = res.getDimensionPixelSize(R.dimen.common_padding);
                // The thumbnail width is the screen width minus three margins and one padding,
                // halved. For example, a 1080 px screen with margin 16 and padding 20 gives 1080 -
                // 48 = 1032, then (1032 - 20) / 2 = 506 px wide, and 506 * 0.5625 = 284.625,
                // truncated to 284 px high.
                int width = res.getDisplayMetrics().widthPixels - margin * 3;
                width = (width - padding) / 2;
                // 16:9 thumbnail
                float height = width * 0.5625f;
                rlIcon.setLayoutParams(new LayoutParams(width, (int) height));
                rlIcon.setVisibility(VISIBLE);
                mIcon = (ImageView) findViewById(R.id.article_icon);

                // Exactly one overlay becomes visible: the camera icon, the duration label, or the
                // play icon for any other value. Only the DURATION case keeps a reference, so
                // mDuration is non-null only in that case.
                switch (videoItem) {
                case CAMERA:
                    findViewById(R.id.icon_camera).setVisibility(VISIBLE);
                    break;
                case DURATION:
                    mDuration = (TextView) findViewById(R.id.duration);
                    if (isRtl) {
                        mDuration.setGravity(Gravity.RIGHT);
                    }
                    mDuration.setVisibility(VISIBLE);
                    break;
                default:
                    findViewById(R.id.icon_play).setVisibility(VISIBLE);
                    break;
                }
            }

            findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
        }

        /**
         * A null video makes the cell INVISIBLE rather than GONE, so it keeps its weighted half
         * and a lone last item does not stretch across the row. For a video, the position is
         * stored for clicks before the text and images are updated.
         */
        public void refresh(GBVideo video, Bitmap defaultIcon, int position, String sectionId) {
            if (video == null) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
                mPosition = position;
                mTitle.setText(video.getTitle());

                if (mSubtitle != null && mShowInfos) {
                    mSubtitle.setText(video.formatSubtitle(sectionId));
                    mSubtitle.setVisibility(View.VISIBLE);
                }
                else {
                    mSubtitle.setVisibility(View.GONE);
                }


                // mIcon is set only when initUI ran with showThumb, so text-only cells skip image
                // loading. The thumbnail, the target view and the default bitmap are passed to
                // DataManager's loader.
                if (mIcon != null) {
                    DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);

                    if (mDuration != null) {
                        // A length of 0 or less hides the label with INVISIBLE, which keeps its
                        // slot; a positive length shows the formatted duration.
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
}
