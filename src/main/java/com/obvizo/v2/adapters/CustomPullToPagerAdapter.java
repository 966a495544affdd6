/*
 * Builds and animates the two extra pager cells around a list. The pull-to-refresh cell sits at
 * position 0. While more items remain, a release-to-load-more cell sits just after the last item.
 * getPullToViewIfRightPosition inflates the right cell, tints its arrow and keeps its arrow and
 * progress views in shared fields, so every animation method acts on the cell inflated last. The
 * do*Animation methods flip that arrow, doLoadingAnimation swaps it for the spinner, and
 * resetPullToView drops the references; getCount and instantiateItem here return 0 and null.
 */
package com.obvizo.v2.adapters;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class CustomPullToPagerAdapter extends PagerAdapter {

    /**
     * This is a generic pull to refresh adapter
     * It is generate the view associated with the pull to refresh cell.
     * This cell will have two states : "PULL TO REFRESH" or "RELEASE TO LOAD MORE"
     *
     */

    private String TAG = CustomPullToPagerAdapter.class.getSimpleName();

    // Item list
    private SimpleNavbarListFragment mSimpleNavbarListFragment;

    // Some variables to know the current state of the view
    private ImageView arrowImg = null;
    private ProgressBar progressBar = null;
    /**
     * Last state passed to doPTRAnimation or doRTLMAnimation, true meaning the arrow is flipped to
     * its release position; both methods share it, and the initialize methods leave it unchanged.
     */
    private boolean alreadyAnimated = false;
    /**
     * Read once from settings in the constructor and applied to every arrow bitmap this adapter
     * inflates.
     */
    private int arrowColor = 0;

    protected String mSectionId;
    /**
     * Decides whether the release-to-load-more cell exists; see getPullToNbCells and
     * getPullToViewIfRightPosition.
     */
    protected boolean hasMoreItems;

    public CustomPullToPagerAdapter(String sectionId, SimpleNavbarListFragment simpleNavbarListFragment) {
        super();
        mSimpleNavbarListFragment = simpleNavbarListFragment;
        mSectionId = sectionId;
        arrowColor = Settings.getGbsettingsNavbarPulltorefresh();
    }

    public void setHasMore(boolean pHasNoMore) {
        // Stored exactly as passed: true turns on the release-to-load-more cell.
        hasMoreItems = pHasNoMore;
    }

    public boolean getHasMore() {
        return hasMoreItems;
    }

    /**
     * Extra cells beside the items: 1 (refresh only) without more items, 2 with them; with 5 items
     * and more to load, they sit at positions 0 and 6.
     */
    protected int getPullToNbCells() {
        return hasMoreItems == false ? 1 : 2;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity test, so the object returned for a page must be the page's view itself.
        return arg0 == arg1;
    }


    /**
     * With 5 items the load-more cell is position 6, as the refresh cell takes 0 and items fill 1
     * to 5; every other position, or 6 when hasMoreItems is false, yields null.
     */
    protected View getPullToViewIfRightPosition(int position, ViewGroup container) {
        View v = null;

        // depending on the position, the cell can be a pull to refresh or release to load more
        if (position == 0) {
            // We generate the pull to refresh cell
            GBLog.v("TAG", "intantiating PTR Layout");
            v = LayoutInflater.from(container.getContext()).inflate(R.layout.minimal_pulltorefresh_layout, null);
            // Overwrites the shared fields, so a cell inflated earlier no longer responds to the
            // animation methods.
            arrowImg = (ImageView) v.findViewById(R.id.ptr_img);
            arrowImg.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(
                    BitmapFactory.decodeResource(container.getResources(), R.drawable.pulltorefresharrowimage_retina),
                    null, arrowColor));
            progressBar = (ProgressBar) v.findViewById(R.id.ptr_progress);
            initializePTRInitialState();
        } else if (hasMoreItems == true && position == mSimpleNavbarListFragment.getmItemsList().size() + 1) {
            // We generate the release to load more cell
            GBLog.v("TAG", "intantiating RTLM Layout");
            v = LayoutInflater.from(container.getContext()).inflate(R.layout.minimal_releasetoloadmore_layout, null);
            arrowImg = (ImageView) v.findViewById(R.id.ptr_img);
            arrowImg.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(
                    BitmapFactory.decodeResource(container.getResources(), R.drawable.pulltorefresharrowimage_retina),
                    null, arrowColor));
            progressBar = (ProgressBar) v.findViewById(R.id.ptr_progress);
            initializeRTLMInitialState();
        }
        return v;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return null;
    }


    protected void resetPullToView() {
        GBLog.w(TAG, "RESETING VIEWS !!!!!!!!!!!!!!!!!!!!!");
        // Afterwards the initialize and animation methods do nothing until a cell is inflated
        // again, since each tests these fields for null.
        arrowImg = null;
        progressBar = null;
    }

    //TODO OPTIMIZE THE ANIM
    private void setAnim(Animation anim, int animDuration, View view) {
        // Fill after keeps the view at the end angle once the animation ends; with a zero duration
        // this acts as an instant rotation.
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setDuration(animDuration);
        view.startAnimation(anim);
    }

    /**
     * On first lunch reset animation, after a load reset animation etc...
     */
    public void initializePTRInitialState() {
        if (arrowImg != null && progressBar != null) {
            GBLog.i(TAG, "initializing PTR to initial state");
            arrowImg.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // Leaves the arrow at -90 degrees at once, the angle doPTRAnimation starts its flip
            // from.
            RotateAnimation animImg = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            setAnim(animImg, 0, arrowImg);
        }
    }

    /**
     * On first lunch reset animation, after a load reset animation etc...
     */
    public void initializeRTLMInitialState() {
        if (arrowImg != null && progressBar != null) {
            GBLog.i(TAG, "initializing RTLM to initial state");
            arrowImg.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // Rests at +90 degrees, the mirror of the refresh arrow, which doRTLMAnimation starts
            // from.
            RotateAnimation animImg = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            setAnim(animImg, 0, arrowImg);
        }
    }

    /**
     * @param animatedState true for "release", false for pull
     */
    public void doPTRAnimation(boolean animatedState) {
        if (arrowImg != null) {
            // Repeated calls with the same state return early, so the flip plays once per
            // threshold crossing; a hidden arrow is skipped too.
            if (animatedState == alreadyAnimated || !arrowImg.isShown()) {
                return;
            }
            if (alreadyAnimated == false) {
                // First crossing turns the arrow 180 degrees, from -90 to 90, over 300 ms; the
                // else branch turns it back.
                setAnim(new RotateAnimation(-90f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
                        300, arrowImg);
            } else {
                setAnim(new RotateAnimation(90f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
                        300, arrowImg);
            }
            // Skipped when returning early above, so a call made while the arrow is hidden leaves
            // the old state in place.
            alreadyAnimated = animatedState;
        }
    }

    /**
     * @param animatedState true for "release", false for pull
     */
    public void doRTLMAnimation(boolean animatedState) {
        if (arrowImg != null) {
            if (animatedState == alreadyAnimated || !arrowImg.isShown()) {
                return;
            }

            // Mirror of doPTRAnimation: +90 to -90 on the first crossing, back otherwise.
            if (alreadyAnimated == false) {
                setAnim(new RotateAnimation(90f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
                        300, arrowImg);
            } else {
                setAnim(new RotateAnimation(-90f, 90f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f), 300, arrowImg);
            }
            alreadyAnimated = animatedState;
        }
    }

    public void doLoadingAnimation() {
        if (arrowImg != null && progressBar != null) {
            GBLog.i(TAG, "doing loading animation");
            // Stops any running flip and drops the fill-after angle before the arrow is hidden and
            // the spinner shown.
            arrowImg.clearAnimation();
            arrowImg.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
