/*
 * Shows a horizontally paged slideshow of items inside a CommonCell2, with a row of dot
 * indicators. initUI must run first: it sets up the pager, adapter, listener and dot colours, and
 * finds the dot container. refresh rebuilds one dot per item and passes the items to the adapter.
 * setSelection records the current page and recolours the dots; it is called both from page
 * changes and from refresh. A click on the pager reports the current index to the
 * SlideshowListener.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.adapters.ArticlesListSlideShowCellAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CustomViewPager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class ArticleListSlideshowCell1 extends CommonCell2 implements CustomViewPager.OnPagerListener{

    private CustomViewPager pager;
    private SlideshowListener listener;
    private ViewGroup mContainer;


    /**
     * Index of the selected page; updated by setSelection and kept across refresh calls.
     */
    public int currentIndex = 0;

    private int mOnColor;
    private int mOffColor;

    private int mDotSpacing;
    private int mDotDiameter;

    private ArticlesListSlideShowCellAdapter pageAdapter;

    public interface SlideshowListener{
        public void onClickItem(int index);
    }

    public ArticleListSlideshowCell1(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_slideshow_cell_1, vg, true);
    }

    public ArticleListSlideshowCell1(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_slideshow_cell_1, vg, true);
    }

    public ArticleListSlideshowCell1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_slideshow_cell_1, vg, true);
    }

    public void initUI(final Context c,
                       String pSectionId,
                       int borderColor,
                       SettingsConstants.SeparatorType divider,
                       int separatorColor,
                       boolean isUne, SlideshowListener pListener,
                       int mCellBackgroundColor){

        super.initUI(c, borderColor, divider, separatorColor, pSectionId, mCellBackgroundColor);

        // Pixel sizes that refresh uses to build each dot and its right margin.
        mDotSpacing = c.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);
        mDotDiameter = c.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);

        //Create Pager
        pager = (CustomViewPager) findViewById(R.id.slideshow_viewpager);
        pager.setOnPagerListener(this);
        // Swiping to a page recolours the dots and moves currentIndex, which onPagerClick later
        // reports.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Must be non-null, because onPagerClick calls it without a check.
        listener = pListener;

        pageAdapter = new ArticlesListSlideShowCellAdapter(pSectionId);
        pager.setAdapter(pageAdapter);

        mOnColor = Settings.getGbsettingsSectionsPagercolor(pSectionId);
        mOffColor = Settings.getGbsettingsSectionsPageroffcolor(pSectionId);
        // The off colour is the section's pager off colour with the section's pager opacity
        // applied through UiUtils.addOpacity.
        mOffColor = UiUtils.addOpacity(mOffColor, Settings.getGbsettingsSectionsPageropacity(pSectionId));

        mContainer = (LinearLayout) findViewById(R.id.pager_container);
        // Resets currentIndex to 0 before any item is shown.
        setSelection(0);
    }

    public void refresh(List<GBItem> pItems, Bitmap defaultIcon, Activity activity){
        // Dots are rebuilt from scratch on each refresh, one per item, and every dot keeps a right
        // margin. So n dots take n times (diameter + spacing) in width; for example, 3 dots at
        // diameter 8 and spacing 4 take 36 pixels.
        mContainer.removeAllViews();
        for (int i = 0; i < pItems.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotDiameter,mDotDiameter);
            lp.setMargins(0, 0, mDotSpacing, 0);
            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(lp);
            // Each dot gets its own ShapeDrawable, so setSelection can set each dot's paint colour
            // independently.
            ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
            dotDrawable.setIntrinsicHeight(mDotDiameter);
            dotDrawable.setIntrinsicWidth(mDotDiameter);
            iv.setImageDrawable(dotDrawable);
            mContainer.addView(iv);
        }

        pageAdapter.refresh(pItems);

        //	Restore selection of the current item
        setSelection(currentIndex);
        // notifyDataSetChanged follows so the pager picks up the items handed to the adapter.
        pageAdapter.notifyDataSetChanged();
    }
    
    /**
     * onScroll and onFling are required by CustomViewPager.OnPagerListener and do nothing here.
     */
    @Override
    public void onScroll(float y) {
    }
    
    @Override
    public void onFling(float y) {
    }
    
    @Override
    public void onPagerClick() {
        listener.onClickItem(currentIndex);
    }
    
    /**
     * Loops over the adapter's count and skips indices without a dot child. If currentIndex is
     * past the last dot, no dot gets the on colour: with 5 items and index 4, a refresh to 3 items
     * leaves all three dots in the off colour.
     */
    public void setSelection(int newIndex){
        currentIndex = newIndex;
        for (int i=0; i < pageAdapter.getCount(); i++) {
            ImageView iv = (ImageView)mContainer.getChildAt(i);
            if( iv != null ){
                ShapeDrawable circle =  (ShapeDrawable)iv.getDrawable();
                int color = (i == currentIndex) ? mOnColor : mOffColor;
                circle.getPaint().setColor(color);
                // invalidate is needed because changing the paint colour alone doesn't redraw the
                // view.
                iv.invalidate();
            }
        }
    }
}
