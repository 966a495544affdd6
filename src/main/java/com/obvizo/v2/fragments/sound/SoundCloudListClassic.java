/*
 * Lists the tracks of a SoundCloud section in a pull-to-refresh ListView. onCreateView builds the
 * list through PullToRefreshLayout.initUI, gives the adapter this fragment, and asks DataManager
 * for items with this fragment as the receiver. itemsRetrieved and itemsNotRetrieved then fill
 * mListItems and mPageInfos, which the adapter reads through the two getters. A tap turns the row
 * position into an item index and opens SoundCloudDetailActivity with the whole list.
 */
package com.obvizo.v2.fragments.sound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.SoundCloudDetailActivity;
import com.obvizo.v2.adapters.SoundCloudListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.models.GBSoundCloudPageinfo;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The tracks of a SoundCloud account, one a row, below a cell presenting the account when the page tells of it.
 */
public class SoundCloudListClassic extends SimpleMulticatListFragment {

	private static final String TAG = SoundCloudListClassic.class.getSimpleName();

	private ListView soundsList;
	private PullToRefreshLayout pullLayout;
	private SoundCloudListClassicAdapter adapter;

	private GBSoundCloudPageinfo mPageInfos = null;
	private ArrayList<GBSoundCloud> mListItems = new ArrayList<GBSoundCloud>(0);

	public SoundCloudListClassic() {
		super();
	}

	public SoundCloudListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The list layout goes inside the content view built by the base class.
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		pullLayout = (PullToRefreshLayout) rootView.findViewById(R.id.items_list);
		// initUI wires the pull and load-more gestures and returns the list view inside the
		// layout.
		soundsList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW,
				marginTop, marginBottom, mUnderNavbar, mFirstCell, mCategoryTemplate,
				mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

		soundsList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The section margins become list padding; with OUTSIDE_OVERLAY the scrollbar sits in that
		// padding.
		soundsList.setPadding(marginLeft, marginTop, marginRight, marginBottom);

		adapter = new SoundCloudListClassicAdapter(this, getActivity(), mSectionId);
		soundsList.setAdapter(adapter);

		soundsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// row 0 is the top header, row 1 the account when the page tells of it
				int itemPosition = (mPageInfos != null) ? position - 2 : position - 1;
				if (itemPosition >= 0 && itemPosition < mListItems.size()) {
					SoundCloudDetailActivity.startActivity(getActivity(), mListItems, itemPosition, mSectionId);
				}
			}
		});

		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the track playing may have changed in the detail
		if (adapter != null) {
			// The adapter reads mListItems and mPageInfos again, so the rows are redrawn from the
			// current data.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Leaves the gone-fishing state the base class may have shown.
		unlockFromGoneFishing(soundsList, adapter);

		// The first page and refreshes replace the page info; a load-more keeps the old one unless
		// it brings its own.
		if (!container.isRTLM || container.infos != null) {
			mPageInfos = (GBSoundCloudPageinfo) container.infos;
		}

		// A pull-to-refresh and a plain first load replace the list; a load-more appends to it.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			mListItems.clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			mListItems.clear();
		}

		mNextPage = container.nextPage;
		// A null next page turns off load-more.
		pullLayout.setNoMore(mNextPage == null);

		// The items are cast unchecked, so every item in the container must be a GBSoundCloud.
		mListItems.addAll((Collection<? extends GBSoundCloud>) (Collection) container.items);
		((BaseAdapter) soundsList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void itemsNotRetrieved() {
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		// When the app is deactivated, load-more stops and the list shows the gone-fishing state.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(soundsList);
		}
	}

	/**
	 * Read by the adapter to build its rows.
	 */
	public ArrayList<GBSoundCloud> getmListItems() {
		return mListItems;
	}

	public GBSoundCloudPageinfo getmPageInfos() {
		return mPageInfos;
	}
}
