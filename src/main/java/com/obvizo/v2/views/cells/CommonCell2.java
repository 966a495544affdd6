/*
 * Wraps a cell layout with four colored border strips, an image divider and an inner content
 * container that subclasses fill. Every constructor inflates the same cell layout into this frame
 * and then grabs the content container, so mContent is ready before a subclass constructor
 * inflates its own views into it. The border and divider fields stay null until initUI runs, so
 * showBorders and showDivider must be called after it. The padding helpers act only on the content
 * container, never on the frame.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class CommonCell2 extends FrameLayout {

	private View mLeftBorder;
	private View mTopBorder;
	private View mRightBorder;
	private View mBottomBorder;
	private ImageView mDivider;

	/**
	 * Protected so subclasses can inflate their own layout into it; each constructor sets it right
	 * after the cell layout is inflated.
	 */
	protected RelativeLayout mContent;
	
	/**
	 * Looks up the border and divider views and colors them. It must run before showBorders or
	 * showDivider, which dereference these fields.
	 */
	@SuppressLint("NewApi") public void initUI(Context c, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor) {
		mLeftBorder = findViewById(R.id.border_left);
		mTopBorder = findViewById(R.id.border_top);
		mRightBorder = findViewById(R.id.border_right);
		mBottomBorder = findViewById(R.id.border_bottom);
		mDivider = (ImageView)findViewById(R.id.cell_divider);
		
		mLeftBorder.setBackgroundColor(borderColor);
		mTopBorder.setBackgroundColor(borderColor);
		mRightBorder.setBackgroundColor(borderColor);
		mBottomBorder.setBackgroundColor(borderColor);
		
		Drawable divider = UiUtils.getListSeparator(c, separatorType, separatorColor);
		// On API 11 and later the divider is drawn in a software layer, and this is set before the
		// drawable is attached.
		if(Utils.hasHoneycomb_API11())mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mDivider.setImageDrawable(divider);
	}
	
	public void setCustomPadding(int l, int t, int r, int b) {
		mContent.setPadding(l, t, r, b);
	}

	public void addCommonPadding() {
		// getDimensionPixelOffset truncates the dimension to whole pixels, and the same value is
		// used on all four sides of the content.
		int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
		setCustomPadding(padding, padding, padding, padding);
	}

	public void showBorders(boolean l, boolean t, boolean r, boolean b) {
		mLeftBorder.setVisibility(l ? VISIBLE : GONE);
		mTopBorder.setVisibility(t ? VISIBLE : GONE);
		mRightBorder.setVisibility(r ? VISIBLE : GONE);
		mBottomBorder.setVisibility(b ? VISIBLE : GONE);
	}

	public void showDivider(boolean show) {
		mDivider.setVisibility(show ? VISIBLE : GONE);
	}

	@TargetApi(11)
	public CommonCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.common_cell2, this, true);
		mContent = (RelativeLayout)findViewById(R.id.cell_content);
	}

	public CommonCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_cell2, this, true);
		mContent = (RelativeLayout)findViewById(R.id.cell_content);
	}

	public CommonCell2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_cell2, this, true);
		mContent = (RelativeLayout)findViewById(R.id.cell_content);
	}



	/**
	 * Runs the four-argument initUI first, then sets the background on the frame itself rather
	 * than on mContent.
	 */
	public void initUI(Context c, int borderColor,
			SettingsConstants.SeparatorType separatorType, int separatorColor, String sectionId,
			int backgroundColor) {
		initUI(c, borderColor, separatorType, separatorColor);
		setBackgroundColor(backgroundColor);
	}

}
