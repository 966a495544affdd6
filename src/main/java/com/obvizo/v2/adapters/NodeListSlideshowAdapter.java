/*
 * Supplies a ViewPager with one full-page cell per target section of a slideshow. The constructor
 * reads the section's template settings once and fills per-target arrays of title colors, icon
 * texture URLs and background image URLs. For each page, instantiateItem builds a fresh
 * NodeListSlideshowCell from these arrays, adds it to the container and returns the cell itself as
 * the page key, which isViewFromObject and destroyItem rely on. The click listener should be set
 * through setOnPagerListener before pages are built, because each cell copies the field at
 * creation time.
 */
package com.obvizo.v2.adapters;

import static com.obvizo.v2.data.Settings.*;

import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.cells.NodeListSlideshowCell;

/**
 * Adapter to display the slideshow node-list
 *
 *
 */
public class NodeListSlideshowAdapter extends PagerAdapter
{

    /**
     * Never set to true in this class, so cells are always initialised with the icon hidden.
     */
    private boolean mShowIcon = false;

    private String mSectionId;
    /**
     * Page order follows this array, and the three per-target arrays share its indexes.
     */
    private String[] mTargets;
    private String[] mCellBackgroundImage;
    private String[] mIconsList;

    private Integer[] mCellTitleColor;

    private Typeface mTitleTypeface;
    private int mTitleSize;
    private VerticalAlign mVerticalAlign;
    private HorizontalAlign mHorizontalAlign;
    private boolean mShowTitle;
    private EffectImage mEffectImage;
    private int mTitleColor, mBandBackgroundColor, mOverlayColor;
    private float mOverlayOpacity;
    private float mBandBackgroundOpacity;

   
    /**
     * Read only when a page is created; changing it later does not update cells that already
     * exist.
     */
    public OnClickListener mListener;
    private SimpleNavbarFragment mFragment;

    public NodeListSlideshowAdapter(final String sectionId, final String template, final SimpleNavbarFragment fragment)
    {
        super();
        mFragment = fragment;
        mSectionId = sectionId;

        mShowTitle = getGbsettingsSectionsTemplatetokenShowtitle(sectionId, template);
        mHorizontalAlign = getGbsettingsSectionsTemplatetokenTitlehorizontalalign(sectionId, template);
        mVerticalAlign = getGbsettingsSectionsTemplatetokenTitleverticalalign(sectionId, template);
        mTitleTypeface = DataManager.instance().getTypeface(getGbsettingsSectionsTemplatetokenTitlefontUrl(sectionId, template));
        mTitleSize = getGbsettingsSectionsTemplatetokenTitlefontSize(sectionId, template);
        mTitleColor = getGbsettingsSectionsTemplatetokenTitlefontColor(sectionId, template);
        mEffectImage = getGbsettingsSectionsTemplatetokenEffectImage(sectionId, template);
        mBandBackgroundColor = getGbsettingsSectionsTemplatetokenBandbackgroundcolor(mSectionId, template);
        mBandBackgroundOpacity = getGbsettingsSectionsTemplatetokenBandbackgroundopacity(mSectionId, template);

        mOverlayColor = getGbsettingsSectionsOverlayColor(sectionId);
        mOverlayOpacity = getGbsettingsSectionsOverlayOpacity(sectionId);

        mTargets = getGbsettingsSectionsTargets(sectionId);

        final int nbSection = mTargets.length;
        mCellTitleColor = new Integer[nbSection];
        mIconsList = new String[nbSection];
        mCellBackgroundImage = new String[nbSection];

        for (int i = 0; i < nbSection; i++)
        {
            mIconsList[i] = getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(sectionId, template, mTargets[i]);
            mCellTitleColor[i] = getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, template, mTargets[i]);
            mCellBackgroundImage[i] = getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(sectionId, template, mTargets[i]);
        }

    }

    @Override
    public boolean isViewFromObject(final View view, final Object object)
    {
        // The page key is the cell view returned by instantiateItem, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getCount()
    {
        return mTargets != null ? mTargets.length : 0;
    }

    @Override
    public int getItemPosition(final Object object)
    {
        // Reporting every page as moved makes the pager destroy and rebuild all pages on
        // notifyDataSetChanged instead of keeping stale cells.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object)
    {
        // Undoes the addView done in instantiateItem; the object is the cell that method returned.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position)
    {

        final NodeListSlideshowCell cell = new NodeListSlideshowCell(container.getContext());

        // Styling is shared across the template except the title color, which comes from this
        // page's target entry.
        cell.initUI(mSectionId, mShowIcon, mShowTitle, mVerticalAlign, mHorizontalAlign, mTitleTypeface, mCellTitleColor[position], mTitleSize, mEffectImage);

        cell.instantiateCell(mTargets[position], container.getContext(), mCellBackgroundImage[position], mIconsList[position], mBandBackgroundColor, mBandBackgroundOpacity);

        // listener to detect click on pager page

        cell.setOnClickListener(mListener);
        // The pager displays only views that instantiateItem attaches itself, so the cell must be
        // added before it is returned.
        container.addView(cell);

        return cell;
    }

    public void setOnPagerListener(final OnClickListener pagerListener){
    	mListener = pagerListener;

    }
}
