/*
 * Base list cell: a vertical LinearLayout that inflates a shared frame with four border strips, a
 * divider image and a content area that subclasses fill. The constructors only inflate the frame
 * and keep the root and content views. initUI must run before showBorders or showDivider, because
 * it is what binds the border and divider views. The six-argument initUI adds per-section side
 * margins and a root background on top of the basic styling.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class CommonCell extends LinearLayout {
	
	/**
	 * Content area that subclasses inflate their own layouts into; the padding helpers act on it,
	 * not on the outer cell.
	 */
	protected RelativeLayout mContent;
	
	private View rootView;
	private View mLeftBorder;
	private View mTopBorder;
	private View mRightBorder;
	private View mBottomBorder;
	private ImageView mDivider;

	/**
	 * NewApi is suppressed because setLayerType is only reached behind the API 11 check below.
	 */
	@SuppressLint("NewApi")
	public void initUI(Context context, int borderColor, SettingsConstants.SeparatorType sepType, int sepColor) {
		mLeftBorder = findViewById(R.id.border_left);
		mTopBorder = findViewById(R.id.border_top);
		mRightBorder = findViewById(R.id.border_right);
		mBottomBorder = findViewById(R.id.border_bottom);
		mDivider = (ImageView) findViewById(R.id.cell_divider);
		
		mLeftBorder.setBackgroundColor(borderColor);
		mTopBorder.setBackgroundColor(borderColor);
		mRightBorder.setBackgroundColor(borderColor);
		mBottomBorder.setBackgroundColor(borderColor);
		
		// The divider drawable comes from UiUtils.getListSeparator for the chosen type and color.
		Drawable divider = UiUtils.getListSeparator(context, sepType, sepColor);
		
        // On API 11 and later the divider view gets a software layer before its drawable is
        // assigned.
        if (Utils.hasHoneycomb_API11()){
        	mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	
        }
        mDivider.setImageDrawable(divider);
	}
	
	public void setCustomPadding(int left, int top, int right, int bottom){
		mContent.setPadding(left, top, right, bottom);
	}
	
	/**
	 * Applies the same common_padding dimension on all four sides of the content area.
	 */
	public void addCommonPadding(){
		final int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
		setCustomPadding(padding,padding,padding,padding);
	}
	
	/**
	 * Hidden borders are GONE, so they take no space instead of leaving a gap.
	 */
	public void showBorders(boolean left, boolean top, boolean right, boolean bottom){
		mLeftBorder.setVisibility(left ? View.VISIBLE : View.GONE);
		mTopBorder.setVisibility(top ? View.VISIBLE : View.GONE);
		mRightBorder.setVisibility(right ? View.VISIBLE : View.GONE);
		mBottomBorder.setVisibility(bottom ? View.VISIBLE : View.GONE);
	}
	
	public void showDivider(boolean show){
		mDivider.setVisibility((show) ? View.VISIBLE : View.GONE);
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CommonCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_cell, this, true);
        // The shared layout is attached to this cell, so cell_root and cell_content can be found
        // right after inflation.
        rootView = (LinearLayout) findViewById(R.id.cell_root);
        mContent = (RelativeLayout) findViewById(R.id.cell_content);
    }
    
    public CommonCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_cell, this, true);
        rootView = (LinearLayout) findViewById(R.id.cell_root);
        mContent = (RelativeLayout) findViewById(R.id.cell_content);
    }
    
    public CommonCell(Context context)
    {
        super(context);
        
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_cell, this, true);
        rootView = (LinearLayout) findViewById(R.id.cell_root);
        mContent = (RelativeLayout) findViewById(R.id.cell_content);
    }

	/**
	 * Runs the basic initUI first, then sets only the left and right margins from the section's
	 * settings; top and bottom margins are forced to 0. The cast to LinearLayout.LayoutParams
	 * assumes cell_root sits inside a LinearLayout.
	 */
	public void initUI(Context context, int borderColor, SettingsConstants.SeparatorType sepType, int sepColor, String sectionId, int backgroundColor) {
		initUI(context, borderColor, sepType, sepColor);
		int marginL = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
		int marginR = Settings.getGbsettingsSectionsMarginRight(sectionId, true);
		((LayoutParams) rootView.getLayoutParams()).setMargins(marginL, 0, marginR, 0);
		rootView.setBackgroundColor(backgroundColor);
	}

}
