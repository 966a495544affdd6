/*
 * Shows a swipeable pager of the photos passed in the launching intent, opened at the selected
 * index. A navbar above it holds a back button, a title built from the current and total counts,
 * and a toolbar for share, favorite and comment actions. onCreate reads the extras, builds the
 * navbar and toolbar, sets the section background and wires the pager. The page-change callback
 * then keeps the title number, favorite state and comment button in step with the photo on screen.
 * mPhotos is read by the fragment factory, the toolbar handler and the page listener, always by
 * pager position.
 */
package com.obvizo.v2.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.photos.PhotoDetailFragment;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoDetailToolbarUp;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class PhotoDetailActivity extends DetailSwipeActivity implements ViewPager.OnPageChangeListener, AbstractToolbar.CommonToolbarListener {
    static final String TAG = PhotoDetailActivity.class.getSimpleName();

    /**
     * Photos from the intent's "items" extra. Their indices are the pager positions, so every
     * lookup by getCurrentItem relies on this list keeping its order after onCreate.
     */
    private ArrayList<GBPhoto> mPhotos;
    private PhotoDetailToolbarUp mTb;

    private int backgroundColorDefault = Color.BLACK;
    private TextView titleTV;
    private ImageView background;
    /**
     * The section background drawable is kept so restoreBackground can put it back after
     * setBackgroundColor has cleared the image.
     */
    private Drawable backgroundDrawable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GBLog.i(TAG, "onCreate");

        final Bundle bundle = getIntent().getExtras();
        mSectionId = bundle.getString("sectionIndex");
        // Bundle.getInt returns 0 when the extra is absent, so the pager then opens on the first
        // photo.
        final int selectedItem = bundle.getInt("selectedItem");
        mPhotos = getIntent().getParcelableArrayListExtra("items");

        getLayoutInflater().inflate(R.layout.photo_detail_activity, mRootContainer, true);
        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);

        // Back button
        final CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(backButton, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PhotoDetailActivity.this.finish();
            }
        });

        titleTV = mNavbar.getTitle();

        // Set default title
        String title = Languages.getPhotoDetailTitle();
        // Both placeholders are filled with 1-based numbers: a selectedItem of 2 in a list of 10
        // photos gives 3 and 10.
        title = title.replace("[CURRENT]", String.valueOf(selectedItem + 1));
        title = title.replace("[TOTAL]", String.valueOf(mPhotos.size()));

        titleTV.setText(title);

        mTb = new PhotoDetailToolbarUp(this);
        // Passing this as the listener routes the toolbar's button clicks to
        // notifyToolbarButtonClicked.
        mTb.initUI(this, mSectionId, this);

        mNavbar.addToolbar(mTb, true, false);

        // Background
        background = (ImageView) findViewById(R.id.main_background);

        // We load the default image and set the default color
        backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

        background.setImageDrawable(backgroundDrawable);

        // Pager
        mPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter is set and refreshed before setCurrentItem, because the pager can only
        // select a position inside the adapter's count.
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);

        mPagerAdapter.notifyDataSetChanged();

        mPager.setCurrentItem(selectedItem);

        // get would throw on an empty list, hence the guard; otherwise the comment button is set
        // for the photo the pager opened on.
        if (!mPhotos.isEmpty()) {
            mTb.showCommentButton(mPhotos.get(mPager.getCurrentItem()).isCommentsEnabled(), true, mPhotos.get(mPager.getCurrentItem()).getNbComments());
        }

    }

    @Override
    public void notifyToolbarButtonClicked(final CommonToolbarItem v) {
        // Every action applies to the photo at the pager's current position, not to the position
        // the action was started from.
        final GBPhoto curr = mPhotos.get(mPager.getCurrentItem());
        switch (v.getType()) {
        case SHARE:
            IntentUtils.share(this, curr.getTitle(), curr.getUrl(), curr.getId(), mSectionId);
            break;
        case FAVORITE:
            // If the photo is already favorite, we delete it from favorites
            if (v.isSelected()) {
                DataManager.instance().deleteFavorite(curr);
            } else { // Else we add it to favorites
                DataManager.instance().addFavorite(curr, mSectionId);
                // Only additions are tracked, and the photo's image URL is passed with them.
                StatsManager.getInstance().trackItemFavorite(curr, mSectionId, curr.getUrlPhoto());
            }

            // We check at the end if the current item in the pager is a favorite
            v.setSelected(DataManager.instance().isFavorite(curr));
            break;
        case COMMENT:
            CommentListActivity.startActivity(this, mSectionId, curr.getCommentsUrl(), curr.getCommentsPostUrl(), curr.getId(), curr.getTitle());
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {

        final String title = titleTV.getText().toString();

        final GBPhoto curr = mPhotos.get(mPager.getCurrentItem());
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(curr));
        mTb.showCommentButton(curr.isCommentsEnabled(), true, curr.getNbComments());

        // Replaces only the first run of digits in the current title, so the update is right only
        // while that run is the current index. Selecting position 4 turns it into 5 and leaves the
        // total unchanged.
        titleTV.setText(title.replaceFirst("\\d+", String.valueOf(position + 1)));
        StatsManager.getInstance().trackPageView("PhotoDetail");
        // The page view and the item stats are recorded on each selection, so swiping back to a
        // photo records it again.
        StatsManager.getInstance().checkListAndAddItemForStats(curr, curr.getUrlPhoto(), mSectionId);
    }

    /**
     * Refreshes the pages on each side of the current one and checks the current page's
     * background. The two guards skip the missing neighbour at the first and last positions, and
     * the casts rely on newFragment building only PhotoDetailFragment pages.
     */
    public void refreshUI() {

        if (mPager.getCurrentItem() != 0) {
            ((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem() - 1)).refreshUI();
        }
        if (mPager.getCurrentItem() != (mPagerAdapter.getCount() - 1)) {
            ((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem() + 1)).refreshUI();
        }

        ((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem())).checkBackground();

    }

    @Override
    protected Fragment newFragment(final int position) {
        // Each page gets the section id and the photo at the same index, so a position past the
        // end of mPhotos would throw here.
        return new PhotoDetailFragment(mSectionId, mPhotos.get(position));
    }

    @Override
    protected int nbFragments() {
        return mPhotos.size();
    }

    public CommonNavbar getDetailPhotoNavbar() {
        return mNavbar;
    }

    public void setBackgroundColor() {
        GBLog.i(TAG, "setBackgroundColor");
        // The image is cleared first, because otherwise the drawable would cover the plain color
        // set behind it.
        background.setImageDrawable(null);
        background.setBackgroundColor(backgroundColorDefault);
    }

    public void restoreBackground() {
        GBLog.i(TAG, "restoreBackground");
        // We set the default background
        background.setImageDrawable(backgroundDrawable);
    }

}
