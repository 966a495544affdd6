package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Bar of the sorting tabs of a section (nearby, recents...), shown under the navbar;
 * its height is R.dimen.sorting_tab_height.
 */
public class SortingTab extends LinearLayout {

	public SortingTab(Context context) {
		super(context);
	}

	public SortingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortingTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
