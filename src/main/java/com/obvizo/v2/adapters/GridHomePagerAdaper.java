/*
 * Splits an array of section targets into ViewPager pages with a fixed number of icons each,
 * building one GridLayout of GridHomeCell views per page when the pager asks for it. Filled cells
 * open their section through the HomeBaseActivity when tapped. Slots past the last target are
 * shown as empty cells.
 */
package com.obvizo.v2.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.obvizo.v2.activities.HomeBaseActivity;
import com.obvizo.v2.views.cells.GridHomeCell;

public class GridHomePagerAdaper extends PagerAdapter{
		
	private int mNbIconsPerPage;
	private HomeBaseActivity mActivity;
	private String[] mTargets;
	private int mNbSections;

	public GridHomePagerAdaper(HomeBaseActivity activity, int nbItemsPerPage, String[] targets) {
		super();
		this.mActivity = activity;
		this.mNbIconsPerPage = nbItemsPerPage;
		this.mNbSections = targets.length;
		this.mTargets = targets;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last page still counts; for example, 10 targets at 9 per page
		// give ceil(1.11) = 2 pages.
		int count = (int) Math.ceil((double) mNbSections / (double) mNbIconsPerPage);
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		GridLayout view = new GridLayout(container.getContext());
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);
		view.setOrientation(GridLayout.HORIZONTAL);
		view.setColumnCount(getNbColumns());
		view.setRowCount(getNbLines());
		view.setAlignmentMode(GridLayout.ALIGN_MARGINS);
		
		// Index of the first target on this page, advanced once per cell in row-major order; for
		// example, page 1 at 9 per page starts at target 9.
		int sectionIndexOfItemInTable = position * mNbIconsPerPage;
		
		for (int line = 0; line < getNbLines(); line ++) {
			for (int col = 0; col < getNbColumns(); col ++) {
				GridHomeCell cell = new GridHomeCell(container.getContext());
				if (sectionIndexOfItemInTable < mNbSections) {
					cell.initUI(mTargets[sectionIndexOfItemInTable]);
					// Captured in a final local so the click listener keeps this cell's target
					// after the index moves on.
					final String sectionWhereToGo = mTargets[sectionIndexOfItemInTable];
					cell.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mActivity.goToSection(sectionWhereToGo);
						}
					});
				}
				else {
					cell.initUIEmptyCell();
				}
				GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
				// Each cell gets an equal share of the container's current measured size; for
				// example, 900 px high over 3 lines gives 300 px.
				cellParams.height = container.getMeasuredHeight() / getNbLines();
				cellParams.width = container.getMeasuredWidth() / getNbColumns();
				cellParams.setGravity(Gravity.CENTER);
				cellParams.columnSpec = GridLayout.spec(col);
				cellParams.rowSpec = GridLayout.spec(line);
				cell.setLayoutParams(cellParams);
				view.addView(cell);
				sectionIndexOfItemInTable ++;
			}
		}
		
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	private int getNbColumns() {
		// Together with getNbLines this fixes the grid shape: 9 icons give 3x3, 4 give 2x2, and
		// any other count gives 2 columns by 3 lines.
		return mNbIconsPerPage == 9 ? 3 : 2;
	}
	
	private int getNbLines() {
		return mNbIconsPerPage == 4 ? 2 : 3;
	}
	
	
}
