/*
 * Shows a swiping slideshow of list items with a row of round page-indicator dots. initUI must run
 * first: it sizes the pager to the screen width at a 16:9 ratio, attaches the adapter, reads the
 * on and off dot colours for the section and routes page changes to setSelection. refresh then
 * rebuilds one dot per item and hands the items to the adapter. currentIndex, updated on each page
 * change, is what a pager click reports to the SlideshowListener.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.VideosListSlideShowCellAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CustomViewPager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class VideoListSlideshowCell1 extends CommonCell2 implements CustomViewPager.OnPagerListener {

	/**
	 * Kept across refresh calls, so after a refresh it still names the earlier page even if the
	 * list shrank.
	 */
	public int currentIndex = 0;
	private SlideshowListener listener;
	private CustomViewPager pager;
	private VideosListSlideShowCellAdapter pageAdapter;

	private ViewGroup mContainer;
	private int mDotSpacing;
	private int mDotDiameter;
	private int mOnColor;
	private int mOffColor;

	public VideoListSlideshowCell1(Context c, AttributeSet attrs, int defStyle) {
		super(c,attrs,defStyle);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.article_list_slideshow_cell_1, vg, true);
	}

	public VideoListSlideshowCell1(Context c, AttributeSet attrs) {
		super(c, attrs);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.article_list_slideshow_cell_1, vg, true);
	}

	public VideoListSlideshowCell1(Context c) {
		super(c);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.article_list_slideshow_cell_1, vg, true);
	}

	@SuppressWarnings("deprecation")
	public void initUI(Context c, String pSectionId, int separatorColor, SettingsConstants.SeparatorType symbolSeparator, int symbolColor, boolean displayThumb, SlideshowListener pListener, SettingsConstants.VideoItem thumbStyle, int margin, int backgroundColor) {
		super.initUI(c, separatorColor, symbolSeparator, symbolColor, pSectionId, backgroundColor);

		Resources res = GBApplication.getAppResources();

		mDotSpacing = res.getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);
		mDotDiameter = res.getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);

		pager = (CustomViewPager) findViewById(R.id.slideshow_viewpager);
		int screenWidth = res.getDisplayMetrics().widthPixels;
		// 0.5625 is 9/16: a 1080 px wide screen gives 607.5, truncated to a 607 px tall pager.
		float height = (float)screenWidth * 0.5625F; //(9/16)
		pager.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) height));
		pager.setOnPagerListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Keeps the dot colours and currentIndex in step with swipes.
				setSelection(position);
			}

		});

		listener = pListener;

		pageAdapter = new VideosListSlideShowCellAdapter(pSectionId);
		pager.setAdapter(pageAdapter);
		mOnColor = Settings.getGbsettingsSectionsPagercolor(pSectionId);
		mOffColor = Settings.getGbsettingsSectionsPageroffcolor(pSectionId);

		// The off colour gets the section's pager opacity applied; the on colour stays as read.
		mOffColor = UiUtils.addOpacity(mOffColor, Settings.getGbsettingsSectionsPageropacity(pSectionId));

		mContainer = (LinearLayout) findViewById(R.id.pager_container);
	}


	/**
	 * Requires initUI. Dots are rebuilt from scratch, one ImageView with an oval ShapeDrawable per
	 * item, each followed by mDotSpacing of right margin; an empty list leaves no dots. For three
	 * items with currentIndex 1, the second dot takes mOnColor and the other two mOffColor.
	 */
	public void refresh(List<GBItem> pItems, Bitmap defaultIcon, Activity a) {
		mContainer.removeAllViews();

		for (int i = 0; i < pItems.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotDiameter, mDotDiameter);
			lp.setMargins(0, 0, mDotSpacing, 0);
			ImageView iv = new ImageView(getContext());
			iv.setLayoutParams(lp);
			ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
			dotDrawable.setIntrinsicHeight(mDotDiameter);
			dotDrawable.setIntrinsicWidth(mDotDiameter);
			iv.setImageDrawable(dotDrawable);

			mContainer.addView(iv);
		}

		setSelection(currentIndex);

		pageAdapter.refresh(pItems);
		pageAdapter.notifyDataSetChanged();
	}


	/**
	 * Recolours each dot by editing its ShapeDrawable paint in place and invalidating the view, so
	 * it relies on refresh having filled the container with ShapeDrawable ImageViews only. An
	 * index outside the dot range leaves every dot off.
	 */
	public void setSelection(int newIndex) {

		currentIndex = newIndex;

		for (int i = 0; i < mContainer.getChildCount(); i++) {

			ImageView iv = (ImageView) mContainer.getChildAt(i);

			ShapeDrawable circle = (ShapeDrawable)iv.getDrawable();

			int color = i==currentIndex ? mOnColor : mOffColor;

			circle.getPaint().setColor(color);

			iv.invalidate();
		}
	}


	public interface SlideshowListener {
		public void onClickItem(int i);
	}

	@Override
	public void onScroll(float offset) {
	}

	@Override
	public void onFling(float offset) {
	}

	/**
	 * Reports the stored selected page to the listener set in initUI, not a page worked out from
	 * the touch.
	 */
	@Override
	public void onPagerClick() {
		listener.onClickItem(currentIndex);
	}

}
