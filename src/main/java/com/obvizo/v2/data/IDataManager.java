package com.obvizo.v2.data;

import com.obvizo.v2.models.GBItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens ask of the data manager: the start of the app, the items of the sections (one page at a time)
 * and the pictures of the items, each answered later to a listener.
 */
public interface IDataManager {

	/**
	 * Told of the progress of init and of its end.
	 */
	interface InitListener {
		void onInitProgress(int percentage);

		/**
		 * @param initOk true when the settings are loaded and the app can start
		 */
		void onInitDone(boolean initOk);
	}

	/**
	 * Told of the items a request brought, or that it brought none.
	 */
	interface ItemsListener {
		void itemsRetrieved(ItemsContainer container);

		void itemsNotRetrieved();
	}

	/**
	 * Told that a picture is on the device.
	 */
	interface ImageListener {
		/**
		 * @param id the id the picture was asked with
		 * @param absolutePath the path of the picture's file on the device
		 */
		void imageRetrieved(String id, String absolutePath);
	}

	/**
	 * One page of items.
	 */
	class ItemsContainer {
		/** The items of the page */
		public List<GBItem> items;
		/** Url of the next page, null when this one is the last */
		public String nextPage;
		/** True when the page follows pages already shown (release to load more): add it, do not replace */
		public boolean isRTLM;
		/** What the page says of its source (GBFacebookPageinfo, GBTwitterPageInfos, GBSoundCloudPageinfo), or null */
		public Object infos;

		public ItemsContainer() {
			this(new ArrayList<GBItem>(), null, false, null);
		}

		public ItemsContainer(List<GBItem> items, String nextPage, boolean isRTLM, Object infos) {
			this.items = items;
			this.nextPage = nextPage;
			this.isRTLM = isRTLM;
			this.infos = infos;
		}
	}

	/**
	 * Loads the settings and what the app needs to start, then tells listener.
	 */
	void init(InitListener listener);

	/**
	 * Asks the first page of items of a section (or of its subsection).
	 * @param useCache true to answer from the cache when it holds the page
	 */
	void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache);

	/**
	 * Asks the page of items at url, for a section (or its subsection), sorted by sortingName when not null.
	 */
	void getItems(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sortingName,
			boolean useCache, boolean isRTLM, boolean saveInCache, boolean isSearch);

	/**
	 * Asks the page of comments at url; refresh to bypass the cache.
	 */
	void getComments(ItemsListener listener, String url, boolean refresh);

	/**
	 * Asks the picture at url (a picture of an item), told to listener under id once it is on the device.
	 */
	void getItemPhoto(String id, String url, ImageListener listener, int width, int margin);
}
