/*
 * Builds a full-height list of large text rows, one per root target section, inside the base
 * container. The number of rows that should fill the screen comes from the screen height in dp.
 * That number becomes the layout weight sum and also sets each row's minimum height. Rows are
 * styled from settings and open their section on click. After layout, a posted task sizes every
 * row's text from the measured height of the first row. A "sectionId" extra on the launching
 * intent opens that section right away.
 */
package com.obvizo.v2.activities;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class LargeTypoHomeActivity extends HomeBaseActivity
{
    private static final String TAG = LargeTypoHomeActivity.class.getSimpleName();
    private LinearLayout menuContainer;
    /**
     * Written as a side effect of calculateNbItemsVisible, so that call must come before the
     * row-height computation.
     */
    private int screenHeightDp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.largetypo_home_activity, mMainContainer, true);

        final String[] mTargets = Settings.getGbsettingsRootTargets();
        int sectionCount = mTargets.length;
        // For example, 12 sections on a 500 dp screen give min(12, 8) = 8.
        int nbItemsMaxOnScreen = Math.min(sectionCount, calculateNbItemsVisible());

        // calculateNbItemsVisible never returns less than 6, so this is 0 only when there are no
        // targets. In that case no rows, text sizing or notification redirect happen.
        if (nbItemsMaxOnScreen == 0) return ;

        boolean isRtl = Settings.getGbsettingsRootLargeypoIsrtl();

        menuContainer = (LinearLayout)findViewById(R.id.largetypo_container);
        menuContainer.setWeightSum(nbItemsMaxOnScreen);

        Typeface fontUrl = DataManager.instance().getTypeface(Settings.getGbsettingsRootLargetypoTextfontUrl());
        int titleColor = Settings.getGbsettingsRootLargetypoTextfontColor();
        // Integer math in dp. For example, a 500 dp screen with 8 rows gives (500 - 35) / 8 = 58
        // dp per row before conversion to pixels.
        int maxTextViewHeight = UiUtils.convertDpToPixel(
            (screenHeightDp - 35) / nbItemsMaxOnScreen, // expected height for the TextView in DP taking account the titlebar & logo
            LargeTypoHomeActivity.this);
        int nbColors = Settings.getGbsettingsRootLargetypoSectionparamsCount();

        for (int i=0; i<sectionCount; i++)
        {
            final int sectionWhereToGo = i;
            TextView sectionTitle = new TextView(this);

            int padding = getResources().getDimensionPixelOffset(R.dimen.typo_menu_textview_padding);
            sectionTitle.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            sectionTitle.setPadding(padding, 0, padding, 0);
            sectionTitle.setText(Settings.getGbsettingsSectionsTitle(mTargets[i]));
            // Colors cycle through the configured list. With 3 colors, row i = 4 gets color 4 % 3
            // = 1. With no colors, the row keeps its default background.
            if (nbColors > 0) sectionTitle.setBackgroundColor(Settings.getGbsettingsRootLargetypoSectionparamsColor(i % nbColors));
            sectionTitle.setTypeface(fontUrl);
            sectionTitle.setTextColor(titleColor);
            if (isRtl) sectionTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else sectionTitle.setGravity(Gravity.CENTER_VERTICAL);
            // The minimum height keeps each row at least one screen share tall, even when more
            // rows than the weight sum are added.
            sectionTitle.setMinHeight(maxTextViewHeight);
            sectionTitle.setMaxLines(1);
            sectionTitle.setEllipsize(TextUtils.TruncateAt.END);

            sectionTitle.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    goToSection(mTargets[sectionWhereToGo]);
                }
            });
            menuContainer.addView(sectionTitle);
        }

        // Posted so that it runs after the first layout pass; in onCreate the measured heights are
        // still 0.
        menuContainer.post(new Runnable()
        {
            public void run()
            {
                calculateTextSize();
            }
        });

        // check if relaunch due to notification
        String notificationIdToGo = getIntent().getStringExtra("sectionId");
        if (null != notificationIdToGo)
        {
            goToSection(notificationIdToGo);
        }
    }

    /**
     * Reached only when at least one row exists, so getChildAt(0) is never null here.
     */
    private void calculateTextSize()
    {
        // Calculating for MAXLINE = 1 otherwise we could have used TextView.setSingleLine()
        // Formula is: fontSize (in pixel) = (actualTextView.getHeight() - ESPACE_FIXED) / MaxNumberOfLine) - 1;
        // where:
        //  - ESPACE_FIXED = 2 * getDimensionPixelOffset(R.dimen.typo_menu_textview_padding)
        //  - -1 for avoiding the "\xE2\x80\xA6" on some devices (displaying "..." in case there is not ellipsize)
        //  - the measured height of the first child is used for all of them

        int textViewHeight = menuContainer.getChildAt(0).getMeasuredHeight();
        int padding = getResources().getDimensionPixelOffset(R.dimen.typo_menu_textview_padding);

        // For example, a 120 px row with 10 px padding gives 120 - 20 - 1 = 99 px, unless 50 dp
        // converts to fewer pixels.
        for (int i=0; i<menuContainer.getChildCount(); i++)
        {
            TextView textview = (TextView) menuContainer.getChildAt(i);

            // Cap the computed textSize at 50dp
            textview.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                Math.min(textViewHeight - 2 * padding - 1, UiUtils.convertDpToPixel(50.0F, this))
            );
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ScrollView screen = (ScrollView) findViewById(R.id.screen);
        // Logging only. On the first resume the layout pass may not have run yet, so the measured
        // height can read 0.
        GBLog.i(TAG, "mesured screen = " + String.valueOf(UiUtils.convertPixelsToDp(screen.getMeasuredHeight(), this)));
    }

    // Return number of items that fits in the screen
    private int calculateNbItemsVisible()
    {
        Point screenSizePixels = UiUtils.getScreenDimensions(this);
        int screenHeightPixel = screenSizePixels.y;
        screenHeightDp = (int) UiUtils.convertPixelsToDp(screenHeightPixel, this);
        GBLog.d(TAG, "screen height in dp = " + String.valueOf(screenHeightDp));

        // For example, 480 dp gives 7 rows, and any height of 580 dp or more gives 10.
        if (screenHeightDp < 430) return 6;
        else if (screenHeightDp < 490) return 7;
        else if (screenHeightDp < 540) return 8;
        else if (screenHeightDp < 580) return 9;

        return 10;
    }
}
