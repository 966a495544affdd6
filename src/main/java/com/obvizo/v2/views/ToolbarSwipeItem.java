package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * A button of the toolbar that slides in from the side of the detail views (ArticleDetailToolbarSwipe),
 * the buttons one under the other.
 */
public class ToolbarSwipeItem extends ClassicToolbarItem {

	public ToolbarSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolbarSwipeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarSwipeItem(Context context) {
		super(context);
	}

	@Override
	public void initUI(String id, Context context, Bitmap bitmap, AbstractToolbar.CommonToolbarListener listener, ItemType type) {
		super.initUI(id, context, bitmap, listener, type);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbar_height));
		params.topMargin = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_swipe_icon_margin_top);
		setLayoutParams(params);
	}
}
