package com.obvizo.v2.models;

import java.io.Serializable;

/**
 * What the stats keep of an item seen in a section: its identity and how many times it was viewed, shared,
 * bookmarked and commented since the stats were last sent. Kept across launches by serialization.
 */
public class GBItemForStats implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mGBItemId;
	private final String mItemSectionId;
	private final String mGBItemTitle;
	private final String mGBItemUrl;
	private final String mGBItemThumbUrl;
	private final String mGBItemDate;
	private int mItemNbViews;
	private int mItemNbSharings;
	private int mItemNbFavorites;
	private int mItemNbComments;

	/**
	 * A first record of the item: it counts the view that made it.
	 */
	public GBItemForStats(GBItem item, String sectionId, String thumbUrl) {
		mGBItemId = item.getId();
		mItemSectionId = sectionId == null ? "" : sectionId;
		mGBItemTitle = item.getTitle();
		mGBItemUrl = item.getUrl();
		mGBItemThumbUrl = thumbUrl == null ? "" : thumbUrl;
		mGBItemDate = item.getDate();
		mItemNbViews = 1;
	}

	public String getGBItemId() {
		return mGBItemId;
	}

	public String getItemSectionId() {
		return mItemSectionId;
	}

	public String getGBItemTitle() {
		return mGBItemTitle;
	}

	public String getGBItemUrl() {
		return mGBItemUrl;
	}

	public String getGBItemThumbUrl() {
		return mGBItemThumbUrl;
	}

	public String getGBItemDate() {
		return mGBItemDate;
	}

	public int getItemNbViews() {
		return mItemNbViews;
	}

	public int getItemNbSharings() {
		return mItemNbSharings;
	}

	public int getItemNbFavorites() {
		return mItemNbFavorites;
	}

	public int getItemNbComments() {
		return mItemNbComments;
	}

	public void addItemNbViews() {
		mItemNbViews++;
	}

	public void addItemNbSharings() {
		mItemNbSharings++;
	}

	public void addItemNbFavorites() {
		mItemNbFavorites++;
	}

	public void addItemNbComments() {
		mItemNbComments++;
	}
}
