/*
 * Shows a section's sound podcasts in a pull-to-refresh list and opens a detail screen for the
 * tapped row. onCreateView builds the list inside the parent's content view, attaches the adapter
 * and asks DataManager for the first page. DataManager answers through itemsRetrieved or
 * itemsNotRetrieved on this fragment. Those callbacks close whichever refresh gesture started the
 * load and update the parent's item list, which both the adapter and the click handler read.
 * onResume redraws the rows so the marked sound follows changes made in the detail screen.
 */
package com.obvizo.v2.fragments.sound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.SoundPodcastListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The podcasts of a sound section, one a row; the sound playing is marked.
 */
public class SoundPodcastListClassic extends SearchMulticatListFragment {

	private static final String TAG = SoundPodcastListClassic.class.getSimpleName();

	/**
	 * These three are set in onCreateView, and the data callbacks use them without null checks, so
	 * the view must exist before results arrive.
	 */
	private ListView soundsList;
	private SoundPodcastListClassicAdapter adapter;
	private PullToRefreshLayout pullLayout;

	/**
	 * Fragments need a public no-argument constructor so the platform can re-create them.
	 */
	public SoundPodcastListClassic() {
		super();
	}

	public SoundPodcastListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the navbar, search and content views. The list layout is inflated into
		// getContentView with attachToRoot true, so items_list is found under v.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// With search on, the top margin is 0 and the search bar, not mFirstCell, is the top view
		// handed to initUI.
		int marginTop = mSearchEnabled ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		View topView = mSearchEnabled ? mSearchLL : mFirstCell;

		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI returns the list it manages, and LISTVIEW was requested, so the cast to ListView
		// holds.
		soundsList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar,
				topView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

		// The padding repeats the margins given to initUI, with the left and right margins from
		// the same section settings.
		soundsList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop, Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
				marginBottom);
		// The scrollbar is drawn over the padding at the edge rather than inside the content.
		soundsList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		adapter = new SoundPodcastListClassicAdapter(this, mSectionId);
		soundsList.setAdapter(adapter);

		// The search bar stays hidden until a fresh page arrives; itemsRetrieved shows it again.
		if (mSearchEnabled) {
			mSearchLL.setVisibility(View.GONE);
		}

		soundsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has one header row before the items, or two with search on. With
				// search, position 2 opens item 0, positions 0 and 1 go negative and are ignored,
				// and positions past the list size do nothing.
				int itemPosition = mSearchEnabled ? position - 2 : position - 1;
				if (itemPosition >= 0 && itemPosition < getmItemsList().size()) {
					Intent i;
					SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
					// The detail screen follows the section's detail template: SOUND_ and ARTICLE_
					// swipe share one activity, the two Android toolbar types share another, and
					// any other type opens the toolbar-up activity.
					switch (type) {
						case SOUND_DETAIL_TOOLBAR_SWIPE:
						case ARTICLE_DETAIL_TOOLBAR_SWIPE:
							i = new Intent(getActivity(), SoundPodcastDetailToolbarSwipeActivity.class);
							break;
						case SOUND_DETAIL_TOOLBAR_ANDROID:
						case ARTICLE_DETAIL_TOOLBAR_ANDROID:
							i = new Intent(getActivity(), SoundPodcastDetailToolbarAndroidActivity.class);
							break;
						default:
							i = new Intent(getActivity(), SoundPodcastDetailToolbarUpActivity.class);
							break;
					}

					// The whole list and the chosen index go to the detail screen, and its keys
					// must match the ones that activity reads.
					i.putParcelableArrayListExtra("items", getmItemsList());
					i.putExtra("selectedItem", itemPosition);
					i.putExtra("sectionIndex", mSectionId);

					Activity act = getActivity();
					act.startActivity(i);
					// The slide animation is set right after startActivity so it applies to this
					// transition.
					act.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});

		// Requests the first page; the result comes later through itemsRetrieved or
		// itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the sound playing may have changed in the detail
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// After a failure the list may hold the gone-fishing adapter, so the podcast adapter is
		// put back before the new items are shown.
		if (soundsList.getAdapter() instanceof GoneFishingAdapter) {
			unlockFromGoneFishing(soundsList, adapter);
		}

		// A pull-to-refresh replaces the list, and a release-to-load-more appends to it. Any other
		// load replaces the list unless the container is marked as RTLM.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}

		// A null next page marks the last page, and setNoMore then stops further load-more.
		mNextPage = container.nextPage;
		pullLayout.setNoMore(mNextPage == null);
		getmItemsList().addAll(container.items);
		((BaseAdapter) soundsList.getAdapter()).notifyDataSetChanged();

		// Only a fresh load with search on shows the search bar again and lets list descendants
		// take focus. It then places row 1 getCategoryOffset pixels from the top.
		if (!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			soundsList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			soundsList.setSelectionFromTop(1, getCategoryOffset());
		}
	}

	@Override
	public void itemsNotRetrieved() {
		// The gesture is closed with false, where the success path passes true.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		// When the app is deactivated, loading stops and the gone-fishing view takes the list; the
		// next itemsRetrieved undoes this.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(soundsList);
		}
	}
}
