/*
 * Lays out one article as a fixed-height checkerboard cell, with an image beside a title and an
 * optional subtitle, inflated into the superclass's mContent container. initUI has to run before
 * refresh: it looks up the views, applies fonts and colors, and works out how many title lines
 * fit. refresh then fills the cell and gives the subtitle whatever lines the title leaves free.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleListCheckboardLeftImage extends CommonCell2{

    protected TextView mTitle;
    protected TextView mSubtitle;
    protected boolean mShowInfos;
    protected boolean mShowSummary;
    private String mSectionId;
    protected int mCesureOffset;
    private int mTitleMaxLines = -1;
    public ImageView mIcon;

    public ArticleListCheckboardLeftImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor inflates the same layout, so the views that initUI looks up already
        // exist.
        LayoutInflater.from(context).inflate(R.layout.article_list_checkerboard_left_image, mContent, true);
    }

    public ArticleListCheckboardLeftImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_list_checkerboard_left_image, mContent, true);
    }

    public ArticleListCheckboardLeftImage(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.article_list_checkerboard_left_image, mContent, true);
    }

    public void initUI(Context c, int cellHeight, Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor,
             boolean showInfos, boolean showSummary, int cesureOffset,
            SettingsConstants.SeparatorType divider, int separatorColor, String sectionId, boolean isRtl) {
        super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);

        //Force the cell height
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        // cellHeight, in pixels, replaces the layout's height and also drives the title line
        // budget below.
        params.height = cellHeight;
        mContent.setLayoutParams(params);

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_subtitle);
        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mSectionId = sectionId;
        if (isRtl){
            mTitle.setGravity(Gravity.LEFT);
            mSubtitle.setGravity(Gravity.LEFT);
        }
        mIcon = (ImageView) findViewById(R.id.article_icon);

        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

        //Maximum lines available for the title text view
        if (mTitle.getLineHeight() > 0) {
            // Integer division of the usable height by the title line height; e.g. cellHeight 300,
            // margin 10, one dp converting to 3 and line height 50 give (300 - 40 - 3) / 50 = 257
            // / 50 = 5 lines.
            mTitleMaxLines = (cellHeight - getResources().getDimensionPixelSize(R.dimen.article_checkerboard_cell_margin) * 4
                              - UiUtils.convertDpToPixel(1, getContext()))
                                / mTitle.getLineHeight();
        } else {
            // A line height of zero would divide by zero, so a fixed budget of four lines is used.
            mTitleMaxLines = 4;
        }
        mTitle.setMaxLines(mTitleMaxLines);

        // The separator is painted in the title color, not in separatorColor.
        findViewById(R.id.article_separator).setBackgroundColor(titleColor);
    }

    public void refresh(GBItem item, Bitmap defaultIcon) {

        // Throws ClassCastException if item is not a GBArticle.
        GBArticle article = (GBArticle)item;

        //Title & infos
        mTitle.setText(article.getTitle());

        // Infos take priority over the summary; with neither flag the subtitle is GONE and takes
        // no space.
        if (mShowInfos){
            mSubtitle.setText(article.formatSubtitle(mSectionId));
            mSubtitle.setVisibility(View.VISIBLE);
        } else if (mShowSummary){
            mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
            mSubtitle.setVisibility(View.VISIBLE);
        } else {
            mSubtitle.setVisibility(View.GONE);
        }

        //Subtitle max lines
        int maxSubtitleLine = -1;

        //Remaining space to accomodate for the infos
        if (mSubtitle.getLineHeight() > 0 && (mShowInfos || mShowSummary)) {
            // Free title lines are converted to subtitle lines by height; e.g. budget 5, title on
            // 2 lines of 50 px and subtitle lines of 40 px give (5 - 2) * 50 / 40 = 3.
            maxSubtitleLine = (mTitleMaxLines - mTitle.getLineCount()) * mTitle.getLineHeight()
                                / mSubtitle.getLineHeight();
        }
        // When the title uses the whole budget the result is zero or less, and the subtitle keeps
        // the max lines it already had.
        if (maxSubtitleLine > 0) {
            mSubtitle.setMaxLines(maxSubtitleLine);
        }

        //Images
        DataManager.instance().loadItemImage(article.getLargeThumbnail(), mIcon, defaultIcon);

    }
}
