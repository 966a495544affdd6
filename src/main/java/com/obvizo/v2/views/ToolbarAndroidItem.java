package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * A button of the drop-down toolbar that the overflow button of the navbar opens (ArticleDetailToolbarAndroid),
 * the buttons one under the other.
 */
public class ToolbarAndroidItem extends ClassicToolbarItem {

	public ToolbarAndroidItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolbarAndroidItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarAndroidItem(Context context) {
		super(context);
	}

	@Override
	public void initUI(String id, Context context, Bitmap bitmap, AbstractToolbar.CommonToolbarListener listener, ItemType type) {
		super.initUI(id, context, bitmap, listener, type);

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbar_height)));
	}
}
