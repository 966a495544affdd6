/*
 * Builds one list row that shows two tiles side by side. Each tile has an optional title and icon
 * over a tinted background, and a tap on a tile hands that tile's target string to the stored
 * listener. initUI must run first: it creates both tiles, the spacer between them and the row
 * padding, and keeps the listener that the refresh methods' click handlers later call.
 * refreshColorMode builds each icon bitmap from settings images and a color, while refresh shows a
 * drawable taken from settings. Both refresh methods hide the right tile when its target is null.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.adapters.NodeListUneGridAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListGridCell extends LinearLayout {
	private InnerCell leftCell;
	private InnerCell rightCell;

	/**
	 * Set only by initUI, and read when a tile is tapped rather than when the handler is created,
	 * so the handlers always use the listener from the latest initUI call.
	 */
	private NodeListUneGridAdapter.NodeGridUneListener mClickListener;

	public NodeListGridCell(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NodeListGridCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NodeListGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(boolean isColorNode,
			NodeListUneGridAdapter.NodeGridUneListener clickListener,
			Typeface titleTypeface,
			int titleSize,
			VerticalAlign verticalAlign,
			HorizontalAlign horizontalAlign,
			int borderColor,
			boolean showIcon,
			boolean showTitle,
			int spaceBetweenCells,
			boolean isRtl) {
		
		// The row uses AbsListView params because a list view hosts it: the width fills the list
		// and the height is fixed by the dimension resource, so the tiles cannot change the row
		// height.
		int cellHeight = getResources().getDimensionPixelSize(R.dimen.node_list_grid_cell_h);

		AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight);
		setLayoutParams(lpGlobal);
		
		mClickListener = clickListener;
		setOrientation(HORIZONTAL);

		// Both tiles get weight 1, so the width left after the spacer and padding is split equally
		// and added to each tile's content width.
		leftCell = new InnerCell(getContext());
		leftCell.initUI(isColorNode, titleTypeface, titleSize, verticalAlign, horizontalAlign, borderColor, showIcon, showTitle, isRtl);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f);
		leftCell.setLayoutParams(llp);
		addView(leftCell);

		{
			// The spacer is the only gap between the two tiles, and its width is the same value
			// used for the side padding below.
			View spacer = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spaceBetweenCells, LayoutParams.MATCH_PARENT);
			spacer.setLayoutParams(lp);
			addView(spacer);
		}
		
		rightCell = new InnerCell(getContext());
		rightCell.initUI(isColorNode, titleTypeface, titleSize, verticalAlign, horizontalAlign, borderColor, showIcon, showTitle, isRtl);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f);
		rightCell.setLayoutParams(rlp);
		addView(rightCell);
		
		setBackgroundColor(Color.TRANSPARENT);
		// With spaceBetweenCells = 8, the side padding is 8 and the top and bottom padding is 4
		// each, so two stacked rows also end up 4 + 4 = 8 apart.
		setPadding(spaceBetweenCells, spaceBetweenCells/2, spaceBetweenCells, spaceBetweenCells/2);
	}
	
	public void refreshColorMode(
										final String targetLeft,
										final String targetRight,

                                        String titleLeft,
                                        String titleRight,
                                        int titleColorLeft,
                                        int titleColorRight,
                                        int backgroundColorLeft,
                                        int backgroundColorRight,
                                        float backgroundOpacityLeft,
                                        float backgroundOpacityRight,
                                        String iconUrlLeft, 
                                        String iconUrlRight,
                                        String iconTextureLeft,
                                        String iconTextureRight,
                                        int iconColorLeft,
                                        int iconColorRight) {
		leftCell.refreshColorMode(titleLeft,
                                  titleColorLeft,
                                  backgroundColorLeft, 
                                  backgroundOpacityLeft, 
                                  iconUrlLeft, 
                                  iconTextureLeft,
                                  iconColorLeft);
		// Each refresh replaces the handler, so a reused row sends taps to the target from its
		// most recent refresh.
		leftCell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mClickListener.onClickItem(targetLeft);
			}
		});
		// INVISIBLE rather than GONE keeps the right tile's weighted slot, so the left tile stays
		// half width instead of stretching across the row.
		if (targetRight == null) {
			rightCell.setVisibility(View.INVISIBLE);
		} else {
			rightCell.setVisibility(View.VISIBLE);
			rightCell.refreshColorMode(titleRight, titleColorRight, 
					backgroundColorRight, backgroundOpacityRight, iconUrlRight,
					iconTextureRight,
					iconColorRight);
			rightCell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mClickListener.onClickItem(targetRight);
				}
			});
		}
	}

	public void refresh(final String targetLeft, final String targetRight,

			String titleLeft, String titleRight,
			int titleColorLeft, int titleColorRight, int backgroundColorLeft,
			int backgroundColorRight, float backgroundOpacityLeft,
			float backgroundOpacityRight, 
			String iconPersoUrlLeft,
			String iconPersoUrlRight) {
		leftCell.refresh(titleLeft, titleColorLeft, backgroundColorLeft, backgroundOpacityLeft, iconPersoUrlLeft);
		leftCell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mClickListener.onClickItem(targetLeft);
			}
		});
		if (targetRight == null) {
			rightCell.setVisibility(View.INVISIBLE);
		} else {
			rightCell.setVisibility(View.VISIBLE);
			rightCell.refresh(titleRight, titleColorRight,
					backgroundColorRight, backgroundOpacityRight, iconPersoUrlRight);
			rightCell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mClickListener.onClickItem(targetRight);
				}
			});
		}
	}



	/**
	 * Each tile inflates its layout into itself in the constructor, so initUI can find its child
	 * views by id right away. Its refresh methods depend on the title and icon flags that initUI
	 * stores.
	 */
	public class InnerCell extends RelativeLayout {
		private boolean mShowTitle;
		private boolean mShowIcon;
		private TextView mTitle;
		public ImageView mIcon;

		public InnerCell(Context context) {
			super(context);

			LayoutInflater.from(context).inflate(R.layout.node_list_grid_cell, this, true);

		}

		public void initUI(boolean isColorMode,
				Typeface titleTypeface,
				int titleSize,
				VerticalAlign verticalAlign,
				HorizontalAlign horizontalAlign,
				int borderColor,
				boolean showIcon,
				boolean showTitle, boolean isRtl) {
			mTitle = (TextView) findViewById(R.id.node_list_grid_title);
			// In color mode mIcon points at the icon view; otherwise it points at the cell's
			// background view, so the image set by refresh fills the background instead.
			mIcon = isColorMode ? (ImageView) findViewById(R.id.node_list_grid_icon):(ImageView) findViewById(R.id.node_list_grid_cell_background);

			mShowIcon = showIcon;
			mShowTitle = showTitle;

			mTitle.setTypeface(titleTypeface);
			mTitle.setTextSize(titleSize);

			// The title gravity from the alignment settings is applied only when the icon is
			// hidden. Otherwise the title keeps the gravity set in the layout.
			if (!showIcon) {
				mIcon.setVisibility(View.GONE);
				mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
			} 
			// With the title gone, the icon is centered vertically. The cast needs the icon's
			// parent in the layout to be a RelativeLayout.
			if (!showTitle) {
				mTitle.setVisibility(View.GONE);
				((LayoutParams) mIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			}
			
			findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
		}
		
		public void refreshColorMode(
									String title, 
									int titleColor,
									int backgroundColor, 
									float backgroundOpacity,
									String iconUrl, 
									String textureUrl,
									int iconColor) {
			// A tile with neither a title nor an icon URL is made INVISIBLE, not GONE, so the row
			// keeps its shape.
			if (title == null && iconUrl == null) {
				setVisibility(View.INVISIBLE);
			} else {
				setVisibility(View.VISIBLE);
				setBackgroundColor(UiUtils.addOpacity(backgroundColor, backgroundOpacity));
				if (mShowTitle) {
					mTitle.setTextColor(titleColor);
					mTitle.setText(title);
				}
				if (mShowIcon) {
					// Both the icon and the texture are looked up as settings bitmaps, and UiUtils
					// combines them with iconColor into the bitmap shown.
					mIcon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getSettingsBitmap(iconUrl), 
							DataManager.instance().getSettingsBitmap(textureUrl),
							iconColor));
				}
			}
		}

		public void refresh(String title, int titleColor,
                            int backgroundColor,
                            float cellBackgroundOpacity,
                            String iconPersoUrl) {
			if (title == null && iconPersoUrl == null) {
				setVisibility(View.INVISIBLE);
			} else {
				setVisibility(View.VISIBLE);
				setBackgroundColor(UiUtils.addOpacity(backgroundColor, cellBackgroundOpacity));
				if (mShowTitle) {
					mTitle.setTextColor(titleColor);
					mTitle.setText(title);
				}
				if (mShowIcon) {
					Drawable d = DataManager.instance().getSettingsDrawable(iconPersoUrl);
					mIcon.setImageDrawable(d);
					
				}
			}
		}

		/**
		 * Vertical alignment picks one vertical gravity bit and horizontal alignment ORs in a
		 * horizontal one. For example, TOP with RIGHT gives Gravity.TOP | Gravity.RIGHT. A null
		 * argument throws in the switch.
		 */
		private int getTitleAlign(VerticalAlign verticalAlign,
				HorizontalAlign horizontalAlign) {
			int textGravity = 0;

			switch (verticalAlign) {
			case CENTER:
				textGravity = Gravity.CENTER_VERTICAL;
				break;
			case TOP:
				textGravity = Gravity.TOP;
				break;
			// Any vertical value other than CENTER or TOP falls back to BOTTOM, and any horizontal
			// value other than CENTER or RIGHT falls back to LEFT.
			default:
				textGravity = Gravity.BOTTOM;
				break;
			}

			switch (horizontalAlign) {
			case CENTER:
				textGravity |= Gravity.CENTER_HORIZONTAL;
				break;
			case RIGHT:
				textGravity |= Gravity.RIGHT;
				break;
			default:
				textGravity |= Gravity.LEFT;
				break;
			}
			return textGravity;
		}
	}
}
