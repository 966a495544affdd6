/*
 * Builds a list cell whose only job is to host the page-info layout. Each constructor lets
 * CommonCell run first, then inflates facebook_cell_pageinfos into that cell's content area. There
 * is no initUI or refresh here, so whatever the layout declares is shown as is.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sophiasoftdev.chapelledesvainqueurs.R;

public class FacebookListClassicPageinfosCell extends CommonCell {

	private static float TITLE_MULTIPLIER = 1.2f;
	private static float TEXT_MULTIPLIER = 1.8f;

	public FacebookListClassicPageinfosCell(Context context) {

	    	    super(context);
		// The content container is looked up only after the super call, because it comes from the
		// view tree the parent has already built; the inflated children are attached to it.
		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, v, true);
	}

	public FacebookListClassicPageinfosCell(Context context, AttributeSet attrs, int defStyle) {

	    	    super(context, attrs, defStyle);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, v, true);
	}

	public FacebookListClassicPageinfosCell(Context context, AttributeSet attrs) {

	    	    super(context, attrs);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, v, true);
	}
}
