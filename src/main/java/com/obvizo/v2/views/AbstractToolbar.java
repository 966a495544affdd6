package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the toolbars of the detail views (share, comment, favorite, font size, purchase buttons).
 * The subclasses build their items in initUI and register them in itemsList.
 */
public abstract class AbstractToolbar extends RelativeLayout {

	public interface CommonToolbarListener {
		public void notifyToolbarButtonClicked(CommonToolbarItem item);
	}

	protected CommonToolbarListener mListener;

	protected List<CommonToolbarItem> itemsList = new ArrayList<CommonToolbarItem>();

	public AbstractToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbstractToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractToolbar(Context context) {
		super(context);
	}

	public abstract void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener);

	public void setFavoriteSelected(boolean isSelected) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.FAVORITE) {
				item.setSelected(isSelected);
			}
		}
	}

	/**
	 * Enables or disables (greyed out) the comment button
	 *
	 * @param enabled whether the comments of the item are enabled
	 * @param showNumber whether the number of comments shows in the badge of the button
	 * @param nbComments the number of comments
	 */
	public void showCommentButton(boolean enabled, boolean showNumber, int nbComments) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.COMMENT) {
				setItemEnabled(item, enabled);
				item.setVisibility(View.VISIBLE);
				showBadge(item, (enabled && showNumber) ? nbComments : 0);
			}
		}
	}

	/**
	 * Shows the comment button when the comments are enabled, removes it from the toolbar otherwise
	 */
	public void showCommentButtonUsingVisibilityGone(boolean show, int nbComments) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.COMMENT) {
				item.setVisibility(show ? View.VISIBLE : View.GONE);
				showBadge(item, show ? nbComments : 0);
			}
		}
	}

	public void showPurchaseButtonUsingVisibilityGone(boolean show) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.PURCHASE) {
				item.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	private void setItemEnabled(CommonToolbarItem item, boolean enabled) {
		item.setEnabled(enabled);
		if (item.mImageButton != null) {
			item.mImageButton.setEnabled(enabled);
		}
	}

	private void showBadge(CommonToolbarItem item, int number) {
		if (item.mNumBadge != null) {
			item.setBadgeNumber(number);
		}
	}
}
