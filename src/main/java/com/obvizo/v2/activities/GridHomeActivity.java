/*
 * Builds the grid-style home screen: a settings-driven background, and a title shown either as a
 * banner image or as styled text. Below it sit a paged icon grid with one indicator dot per page
 * and an optional my-account shortcut. The pager's page-change callback recolors the dots through
 * setSelection, which relies on the dots having been added in page order. Both the account
 * shortcut and a sectionId launch extra navigate through goToSection from the home base class.
 */
package com.obvizo.v2.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.adapters.GridHomePagerAdaper;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CustomViewPager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class GridHomeActivity extends HomeBaseActivity {
    /**
     * Holds one oval dot per pager page; child index i is the dot for page i.
     */
    private LinearLayout mDotsContainer;
    private GridHomePagerAdaper mPagerAdapter;

    /**
     * Use the grid home layout
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.grid_home_activity, mMainContainer, true);
        ImageView background = (ImageView) findViewById(R.id.main_background);
        ImageView titleImage = (ImageView) findViewById(R.id.grid_menu_title_image);
        TextView titleText = (TextView) findViewById(R.id.grid_menu_title);
        CustomViewPager pager = (CustomViewPager) findViewById(R.id.grid_viewpager);
        mDotsContainer =  (LinearLayout) findViewById(R.id.grid_dots_container);

        // Background image
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsRootGridPagebackgroundimageImageUrl(), 0);
        // The color is set as the view background, so it shows behind and around the drawable.
        background.setBackgroundColor(Settings.getGbsettingsRootGridPagebackgroundcolor());
        background.setImageDrawable(backgroundDrawable);

        String titleImageUrl = Settings.getGbsettingsRootGridTitleimageImageurl();
        if (titleImageUrl == null || "".equals(titleImageUrl)) {
            titleImage.setVisibility(View.INVISIBLE);
        } else {
            DisplayMetrics display = getResources().getDisplayMetrics();

            final float scale = display.density;
            // Screen height in dp picks the cap bracket; for example, 1000 px at density 2 gives
            // 500 dp, the smallest bracket.
            int dpHeight = (int) (display.heightPixels / scale);

            Bitmap headerBanner = DataManager.instance().getSettingsBitmap(
                    titleImageUrl);

            // Cap the banner size depending on the screen height in dp
            if (dpHeight < 520) {
                // In the smallest bracket the height is compared in dp: a 400 px banner at density
                // 2 is 200 dp and is cut to 156 px. The other brackets compare raw pixels. Height
                // and width are capped separately without filtering, so a capped banner can lose
                // its aspect ratio.
                if (headerBanner.getHeight() / scale > 156) headerBanner = Bitmap.createScaledBitmap(
                        headerBanner, headerBanner.getWidth(), 156, false);
                if (headerBanner.getWidth() > 640) headerBanner = Bitmap.createScaledBitmap(
                        headerBanner, 640, headerBanner.getHeight(), false);
            } else if (dpHeight < 550) {
                if (headerBanner.getHeight() > 240) headerBanner = Bitmap.createScaledBitmap(
                        headerBanner, headerBanner.getWidth(), 240, false);
                if (headerBanner.getWidth() > 768) headerBanner = Bitmap.createScaledBitmap(
                        headerBanner, 768, headerBanner.getHeight(), false);
            } else if (dpHeight < 600) {
                if (headerBanner.getHeight() > 404) headerBanner = Bitmap.createScaledBitmap(
                        headerBanner, headerBanner.getWidth(), 404, false);
                if (headerBanner.getWidth() > 1080) headerBanner = Bitmap.createScaledBitmap(
                        headerBanner, 1080, headerBanner.getHeight(), false);
            } else {
                if (headerBanner.getHeight() > 626) headerBanner = Bitmap.createScaledBitmap(
                        headerBanner, headerBanner.getWidth(), 626, false);
                if (headerBanner.getWidth() > 1440) headerBanner = Bitmap.createScaledBitmap(
                        headerBanner, 1440, headerBanner.getHeight(), false);
            }

            titleImage.setImageBitmap(headerBanner);

            // With a banner shown, the text title is hidden; the title block below sets its text
            // and style but never makes it visible again.
            titleText.setVisibility(View.INVISIBLE);
        }

        // Grid title
        String titleString = Settings.getGbsettingsRootGridTitle();
        // A null or empty title hides the text as well.
        if (titleString == null || titleString.length() <= 0) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(titleString);
            titleText.setTextColor(Settings.getGbsettingsRootGridTitlefontColor());
            titleText.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootGridTitlefontUrl()));
            titleText.setTextSize(Settings.getGbsettingsRootGridTitlefontSize());
        }

        // The adapter gets the icon count per page and the targets from settings; its page count
        // decides how many dots are built below.
        mPagerAdapter = new GridHomePagerAdaper(this, Settings.getGbsettingsRootGridNbicons(), Settings.getGbsettingsRootTargets());

        // Four icons per page use the shorter pager height from resources; other counts keep the
        // layout height.
        if (Settings.getGbsettingsRootGridNbicons() == 4) {
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.grid_menu_pager_little_height);
            pager.setLayoutParams(params);
        }

        pager.setAdapter(mPagerAdapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }
        });

        // With a single page no dots are built, and the container is removed from layout.
        if (mPagerAdapter.getCount() > 1) {
            int dotSpacing = getResources().getDimensionPixelOffset(R.dimen.slate_menu_dots_pager_spacing);
            int dotDiameter = getResources().getDimensionPixelOffset(R.dimen.slate_menu_dots_pager_diameter);

            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                // Each dot is a fixed-size circle with spacing on its right; setSelection applies
                // the color later.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotDiameter, dotDiameter);
                lp.setMargins(0, 0, dotSpacing, 0);
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(lp);
                ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
                dotDrawable.setIntrinsicHeight(dotDiameter);
                dotDrawable.setIntrinsicWidth(dotDiameter);
                iv.setImageDrawable(dotDrawable);
                mDotsContainer.addView(iv);
            }

            // Colors the first page's dot before any page change is reported.
            setSelection(0);
        } else {
            mDotsContainer.setVisibility(View.GONE);
        }

        initMyAccountButton();

        // Handled last, after the grid is built, so a launch extra such as one from a notification
        // opens that section directly.
        String notificationIdToGo = getIntent().getStringExtra("sectionId");
        if (notificationIdToGo != null) {
            goToSection(notificationIdToGo);
        }
    }

    /**
     * Paints the dot at newIndex with the on color and every other dot with the off color. The
     * casts assume each child is an ImageView holding a ShapeDrawable.
     */
    private void setSelection(int newIndex) {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            ImageView iv = (ImageView) mDotsContainer.getChildAt(i);
            ShapeDrawable circle = (ShapeDrawable) iv.getDrawable();

            int dotColor = (i != newIndex) ? Settings
                    .getGbsettingsRootGridOffcolor() : Settings
                    .getGbsettingsRootGridOncolor();
            circle.getPaint().setColor(dotColor);
            iv.invalidate();
        }
    }

    /**
     * The shortcut is shown only when the user-profile hook is on and a valid profile section id
     * exists. Its text and icon share the link color.
     */
    private void initMyAccountButton() {
        if (Settings.getGbsettingsLoginHookuserprofile()) {
            final String profileSectionId = Settings.getProfileSectionId();

            if (Utils.isStringValid(profileSectionId)) {
                LinearLayout myAccountContainer = (LinearLayout) findViewById(R.id.my_account_container);
                myAccountContainer.setVisibility(View.VISIBLE);
                myAccountContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToSection(profileSectionId);
                    }
                });

                TextView myAccountText = (TextView) findViewById(R.id.my_account_text);
                myAccountText.setTextColor(Settings.getGbsettingsRootGridMyaccountlinkcolor());
                myAccountText.setText(Languages.getMyAccount());

                ImageView myAccountIcon = (ImageView) findViewById(R.id.my_account_icon);
                myAccountIcon.setColorFilter(Settings.getGbsettingsRootGridMyaccountlinkcolor());
            }
        }
    }
}
