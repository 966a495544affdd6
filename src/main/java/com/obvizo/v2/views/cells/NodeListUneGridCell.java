/*
 * Shows a list row with up to two sub-cells placed in the left and right slots of an inflated
 * layout. The sub-cells are either image ones or color ones, and a tap on either passes its target
 * to the stored listener. Each constructor inflates the row into mContent, which the parent class
 * provides. Exactly one init method must run before the matching refresh: initUI builds the image
 * sub-cells that refresh uses, and initUIColorMode builds the color sub-cells that
 * refreshColorMode uses. Both init methods set up the parent with the border color and a plain
 * separator, then turn the parent's divider off.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.adapters.NodeListUneGridAdapter;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListUneGridCell extends CommonCell2 {
	private NodeListUneGridSubCell leftCell;
	private NodeListUneGridSubCell rightCell;
	private NodeListUneGridColorSubCell colorLeftCell;
	private NodeListUneGridColorSubCell colorRightCell;
	/**
	 * Set by whichever init method ran, and read at tap time by the handlers that the refresh
	 * methods install.
	 */
	private NodeListUneGridAdapter.NodeGridUneListener mClickListener;

	public NodeListUneGridCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_cell, mContent, true);
	}

	public NodeListUneGridCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_cell, mContent, true);
	}

	public NodeListUneGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_cell, mContent, true);
	}

	public void refreshColorMode(
            String titleLeftCell, 
            int titleLeftCellColor,
            int backgroundColorLeftCell,
            float backgroundOpacityLeftCell,
            String iconUrlLeftCell, 
            int iconColorLeftCell,
            String iconTextureLeftCell,
            String titleRightCell,
            int titleRightCellColor, 
            int backgroundColorRightCell,
            float backgroundOpacityRightCell, 
            String iconUrlRightCell,
            int iconColorRightCell,
            String iconTextureRightCell,
            final String targetLeftCell,
            final String targetrightCell) {
		// Needs initUIColorMode to have run, since colorLeftCell is created there. The handler is
		// replaced on every refresh, so taps go to the latest left target.
		colorLeftCell.refresh(titleLeftCell, titleLeftCellColor, backgroundColorLeftCell, backgroundOpacityLeftCell, iconUrlLeftCell, iconColorLeftCell, iconTextureLeftCell);
		colorLeftCell.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    mClickListener.onClickItem(targetLeftCell);
            }
		});
		// With a null right target, the right color sub-cell is not touched and keeps its previous
		// content. A row built with isAlone has no right sub-cell, so its right target must be
		// null.
		if (targetrightCell != null) {
			colorRightCell.refresh(titleRightCell, titleRightCellColor, backgroundColorRightCell, backgroundOpacityRightCell, iconUrlRightCell, iconColorRightCell, iconTextureRightCell);
			colorRightCell.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    mClickListener.onClickItem(targetrightCell);
            }
        });
		}
	}

	public void refresh(
            final String titleLeftCell, 
            int titleLeftCellColor,
            String imageUrlBackgroundLeftCell,
            String iconUrlLeftCell, 
            int iconColorLeftCell,
            String iconTextureLeftCell,
            String titleRightCell,
            int titleRightCellColor, 
            String imageUrlBackgroundRightCell, 
            String iconUrlRightCell,
            int iconColorRightCell,
            String iconTextureRightCell,
            final String targetLeftCell,
            final String targetrightCell) {
		leftCell.refresh(titleLeftCell, titleLeftCellColor, imageUrlBackgroundLeftCell, iconUrlLeftCell, iconColorLeftCell,iconTextureLeftCell);
		leftCell.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    mClickListener.onClickItem(targetLeftCell);
            }
		});
		// Same rule as the color path: the right sub-cell exists only when initUI ran with isAlone
		// false, so a non-null right target otherwise fails.
		if (targetrightCell != null) {
			rightCell.refresh(titleRightCell, titleRightCellColor, imageUrlBackgroundRightCell, iconUrlRightCell, iconColorRightCell, iconTextureRightCell);
			rightCell.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    mClickListener.onClickItem(targetrightCell);
            }
        });
		}
	}

	/**
	 * The separator between the two slots takes the border color. It is hidden together with the
	 * right slot when isAlone is true.
	 */
	public void initUI(NodeListUneGridAdapter.NodeGridUneListener clickListener, Typeface titleTypeface, int titleSize, int borderColor, EffectImage effectImage, boolean showIcon, boolean showTitle, VerticalAlign verticalAlign,
	        HorizontalAlign horizontalAlign, boolean isAlone, boolean isRtl) {

		super.initUI(getContext(), borderColor, SeparatorType.PLAIN, 0);
		showDivider(false);
		mClickListener = clickListener;
		FrameLayout lLeft = (FrameLayout) findViewById(R.id.sx);
		FrameLayout lRight = (FrameLayout) findViewById(R.id.dx);
		View sep = findViewById(R.id.grid_separator);
		sep.setBackgroundColor(borderColor);

		leftCell = new NodeListUneGridSubCell(getContext());
		leftCell.initUI(titleTypeface, titleSize, effectImage, showIcon, showTitle, verticalAlign, horizontalAlign, isRtl);
		// Each slot is set to half the display width in pixels, not half the row width. On a
		// display 1080 pixels wide, each slot gets 540.
		if (!isAlone) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lLeft.getLayoutParams();
			params.width = getResources().getDisplayMetrics().widthPixels / 2;
			lLeft.setLayoutParams(params);
			lLeft.addView(leftCell);
			rightCell = new NodeListUneGridSubCell(getContext());
			rightCell.initUI(titleTypeface, titleSize, effectImage, showIcon, showTitle, verticalAlign, horizontalAlign, isRtl);
			params = (RelativeLayout.LayoutParams) lRight.getLayoutParams();
			params.width = getContext().getResources().getDisplayMetrics().widthPixels / 2;
			lRight.setLayoutParams(params);
			lRight.addView(rightCell);
		} else {
			lLeft.addView(leftCell);
			lRight.setVisibility(View.GONE);
			sep.setVisibility(View.GONE);
		}

	}

	/**
	 * Mirrors initUI but builds color sub-cells. It takes no image effect, and it applies the same
	 * half-width sizing and isAlone handling.
	 */
	public void initUIColorMode(NodeListUneGridAdapter.NodeGridUneListener clickListener, Typeface titleTypeface, int titleSize, int borderColor, boolean showIcon, boolean showTitle,
                                VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, boolean isAlone, boolean isRtl) {

		super.initUI(getContext(), borderColor, SeparatorType.PLAIN, 0);
		showDivider(false);
		mClickListener = clickListener;
		FrameLayout lLeft = (FrameLayout) findViewById(R.id.sx);
		FrameLayout lRight = (FrameLayout) findViewById(R.id.dx);
		View sep = findViewById(R.id.grid_separator);
		sep.setBackgroundColor(borderColor);

		colorLeftCell = new NodeListUneGridColorSubCell(getContext());
		colorLeftCell.initUI(titleTypeface, titleSize, showIcon, showTitle, verticalAlign, horizontalAlign, isRtl);
		if (!isAlone) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lLeft.getLayoutParams();
			params.width = getResources().getDisplayMetrics().widthPixels / 2;
			lLeft.setLayoutParams(params);
			lLeft.addView(colorLeftCell);
			colorRightCell = new NodeListUneGridColorSubCell(getContext());
			colorRightCell.initUI(titleTypeface, titleSize, showIcon, showTitle, verticalAlign, horizontalAlign, isRtl);
			params = (RelativeLayout.LayoutParams) lRight.getLayoutParams();
			params.width = getContext().getResources().getDisplayMetrics().widthPixels / 2;
			lRight.setLayoutParams(params);
			lRight.addView(colorRightCell);
		} else {
			lLeft.addView(colorLeftCell);
			lRight.setVisibility(View.GONE);
			sep.setVisibility(View.GONE);
		}

	}
}
