/*
 * Shows a section's videos in a pull-to-refresh list with a visuals adapter, margins read from
 * Settings and a transparent divider, and opens a detail activity on tap. onCreateView builds and
 * styles the list, wires the click handler and requests the first page from DataManager. The
 * answer arrives in itemsRetrieved or itemsNotRetrieved. Those callbacks fill or reset
 * getmItemsList(), which both the adapter and the detail Intent read.
 */
package com.obvizo.v2.fragments.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.VideosListVisuelsAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideosListVisuels extends SearchMulticatListFragment {
	
	static final String TAG = VideosListVisuels.class.getSimpleName();
	
	private PullToRefreshLayout pullLayout;
	private ListView videosList;
	private VideosListVisuelsAdapter adapter;
	
	public VideosListVisuels(final String pSectionId, final int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	public VideosListVisuels() {
		super();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
		// With search enabled the top margin drops to zero, so only the bottom, left and right
		// section margins apply.
		int marginT = mSearchEnabled ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginB = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		
		View firstView = mSearchEnabled ? mSearchLL : mFirstCell;
		
		pullLayout = (PullToRefreshLayout)v.findViewById(R.id.items_list);			
		videosList = (ListView)pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginT, marginB, mUnderNavbar, firstView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);
		videosList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// The section's margins become list padding, so rows are inset from the list edges.
		videosList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginT, Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginB);
		// Scrollbars are drawn over the padding area instead of insetting the content further.
		videosList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		adapter = new VideosListVisuelsAdapter(this, mSectionId);
		
		videosList.setAdapter(adapter);
		
		if (mSearchEnabled) {
			// The search row stays hidden until a result not marked as load-more reaches
			// itemsRetrieved.
			mSearchLL.setVisibility(View.GONE);
		}
		
		videosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, int offsetPosition, final long arg3) {
				// Rows ahead of the items are skipped: two with search and one without. For
				// example, tapping row 1 with search gives -1, which the check below ignores.
				offsetPosition = mSearchEnabled ? offsetPosition - 2 : offsetPosition - 1;
				
				if (offsetPosition >= 0) {

					Activity act = getActivity();
					Intent i;				
					// The section's detail template chooses the activity, and unknown values open
					// the classic screen.
					if (Settings.getGbsettingsSectionDetailTemplate(mSectionId) == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
						i = new Intent(getActivity(),VideoDetailToolbarUpActivity.class);					
					} else if (Settings.getGbsettingsSectionDetailTemplate(mSectionId) == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
						i = new Intent(getActivity(),VideoDetailToolbarSwipeActivity.class);					
					} else if (Settings.getGbsettingsSectionDetailTemplate(mSectionId) == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
						i = new Intent(getActivity(),VideoDetailToolbarAndroidActivity.class);
					} else {
						i = new Intent(getActivity(),VideoDetailClassicActivity.class);
					}
					i.putParcelableArrayListExtra("items", getmItemsList());
					// The adjusted index points into the list sent as items, so the detail screen
					// can start at the tapped video.
					i.putExtra("selectedItem", offsetPosition);
					i.putExtra("sectionIndex", mSectionId);
					act.startActivity(i);
					act.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});
			
		// Passing this fragment as the listener routes the answer to itemsRetrieved or
		// itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		
		return v;
	}
	
	@Override
	public void itemsRetrieved(final IDataManager.ItemsContainer container) {
		
		// After an earlier failure the list may hold the gone-fishing adapter, so the real adapter
		// is put back first.
		if (videosList.getAdapter() instanceof GoneFishingAdapter) {
			unlockFromGoneFishing(videosList, adapter);
		}
		
		// A pull-to-refresh clears the list before adding, and a load-more appends to it. A plain
		// load clears it unless the container says load-more, so after a pull, 20 old items are
		// replaced by the new page.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}
		
		mNextPage = container.nextPage;
		// A null next page disables further load-more.
		pullLayout.setNoMore(mNextPage == null);

		getmItemsList().addAll(container.items);
		(((BaseAdapter)videosList.getAdapter())).notifyDataSetChanged();
		
		if (!container.isRTLM && mSearchEnabled) {
			
			mSearchLL.setVisibility(View.VISIBLE);
			
			videosList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			
			// A fresh load with search enabled places list position 1 getCategoryOffset() pixels
			// from the top.
			videosList.setSelectionFromTop(1, getCategoryOffset());
		}
	}
	
	@Override
	public void itemsNotRetrieved() {
		
		// Only the indicator of the gesture in progress is hidden, and the loaded items are left
		// as they were.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		}
		
		// When the app is deactivated, paging stops and the list is handed to processGoneFishing
		// until a later success restores it.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(videosList);
		}
	}
}
