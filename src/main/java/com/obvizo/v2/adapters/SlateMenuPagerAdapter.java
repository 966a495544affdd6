/*
 * Splits the configured root section list into ViewPager pages, each a vertical LinearLayout of
 * equally weighted, centered text items; clicking an item opens its section through the activity.
 * The constructor reads the targets first, then derives items per page from the screen height in
 * dp and an optional configured count, capped at the number of sections. getCount and
 * instantiateItem both depend on that figure. Items per page and section count are static, so
 * building another adapter changes the values every instance sees.
 */
package com.obvizo.v2.adapters;

import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.HomeBaseActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

public class SlateMenuPagerAdapter extends PagerAdapter {
	
	private static final String TAG = SlateMenuPagerAdapter.class.getSimpleName();
	
	private HomeBaseActivity slateActivity;
	
	private String[] mTargets;
	
	private int itemsTextSize;
	
	/**
	 * Static, so it is shared by all instances and holds whatever the most recent constructor
	 * computed.
	 */
	private static int nbItemsPerPage;
	
	private static int nbSections;
	
	public SlateMenuPagerAdapter(HomeBaseActivity activity){
		this.slateActivity = activity;
		this.mTargets = Settings.getGbsettingsRootTargets();
		nbSections = mTargets.length;
		
		// Capping by the section count avoids blank filler on a single page, e.g. 3 sections on a
		// tall screen give min(6, 3) = 3 items on one page.
		nbItemsPerPage = Math.min(calculateNbItemsPerPage(), nbSections);
		
		this.itemsTextSize = Settings.getGbsettingsRootSlateTextfontSize();
	}
	

	/**
	 * A configured value of -1 selects automatic sizing (5 below 490 dp, otherwise 6); any other
	 * value is clamped by a height band, e.g. configured 9 on a 500 dp screen falls in the
	 * below-540 band and gives min(9, 8) = 8.
	 */
	private int calculateNbItemsPerPage() {
		Point screenSizePixels = UiUtils.getScreenDimensions(slateActivity);
		int screenHeightDp = (int) UiUtils.convertPixelsToDp(screenSizePixels.y, slateActivity);
		
		// This starting value is always replaced by one of the branches below.
		int nbItemsPerPage = 6;
		int customNbItemsPerPage = Settings.getGbsettingsRootHomemenunbitems();
		
		GBLog.d(TAG, "screen height in dp = " + screenHeightDp);
		
		if (customNbItemsPerPage == -1){
			//we calculate it automatically => default
			if (screenHeightDp < 490){
				nbItemsPerPage = 5;
			}
			else {
				nbItemsPerPage = 6;
			}
		} else {
			//we use the param 
			if (screenHeightDp < 430){
				nbItemsPerPage = Math.min(customNbItemsPerPage, 6);
			}
			else if (screenHeightDp < 490){
				nbItemsPerPage = Math.min(customNbItemsPerPage, 7);
			}
			else if (screenHeightDp < 540){
				nbItemsPerPage = Math.min(customNbItemsPerPage, 8);
			}
			else if (screenHeightDp < 580){
				nbItemsPerPage = Math.min(customNbItemsPerPage, 9);
			}
			else {
				nbItemsPerPage = Math.min(customNbItemsPerPage, 10);
			}
		}
		
		return nbItemsPerPage;
	}


	@Override
	public int getCount() {
		// Rounds up so a partial last page is counted, e.g. 13 sections at 6 per page give
		// ceil(2.17) = 3 pages.
		return (int) Math.ceil((double) nbSections / nbItemsPerPage);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object, so identity comparison
		// is enough.
		return (view == object);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final LinearLayout v = new LinearLayout(container.getContext());
		v.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		v.setOrientation(LinearLayout.VERTICAL);
		// A weight sum equal to items per page, with weight 1 on each item, gives every row the
		// same height on every page, including a partly filled last page.
		v.setWeightSum(nbItemsPerPage);
		container.addView(v);
	
		// Page p covers indices p*n through p*n+n-1, e.g. page 2 at 6 per page covers sections 12
		// to 17.
		for (int i = position * nbItemsPerPage; i < nbItemsPerPage * position + nbItemsPerPage; i++) {
			
			// The listener needs a final copy of the loop index to capture.
			final int itemPosition = i;
			
			TextView menuTitle = new TextView(container.getContext());
			menuTitle.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			menuTitle.setLayoutParams(params);
			
			// Slots past the last section still get a TextView, so the last page keeps the same
			// row heights as the others.
			if (i < nbSections) {
				menuTitle.setText(Settings.getGbsettingsSectionsTitle(mTargets[i]));
				menuTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSlateTextfontUrl(mTargets[i])));
				menuTitle.setTextSize(itemsTextSize);
				menuTitle.setTextColor(Settings.getGbsettingsSectionsSlateTextfontColor(mTargets[i]));
				
				menuTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						slateActivity.goToSection(mTargets[itemPosition]);
					}
				});
			} else {
				menuTitle.setText(" ");
			}
			v.addView(menuTitle);
		}
		
		return v;
	}

	public int getNbItemsPerPage() {
		return nbItemsPerPage;
	}
	
}
