/*
 * Shows a section's tweets in a plain list inside a pull-to-refresh layout, padded by the
 * section's margin settings. onCreateView builds the list and adapter and asks DataManager for
 * items. itemsRetrieved either replaces mListTweets or appends to it, depending on whether the
 * result came from pull-to-refresh, load-more or a plain load. itemsNotRetrieved only closes the
 * pull indicators. Tapping a row opens the detail screen with the full list when the section uses
 * the classic detail template.
 */
package com.obvizo.v2.fragments.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.adapters.TwitterListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;

public class TwitterListClassic extends SimpleMulticatListFragment  {

	private static final String TAG = TwitterListClassic.class.getSimpleName();
	
	private ListView tweetsList;
	private PullToRefreshLayout pullLayout;
	private TwitterListClassicAdapter adapter;
	
	private ArrayList<GBTwitter> mListTweets =  new ArrayList<GBTwitter>(0);

	public TwitterListClassic() {super();}
	public TwitterListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
		// marginTop and marginBottom also go to the pull layout, and all four margins become list
		// padding.
		int marginLeft 	= Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop 	= Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight 	= Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom 	= Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
				
		View underNavBarRef = mFirstCell;
		pullLayout = (PullToRefreshLayout) rootView.findViewById(R.id.items_list);
		tweetsList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW,
				marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, 
				mSectionId, (SimpleNavbarPagerFragment) getParentFragment(),this);
		
		// Outside-overlay scrollbars sit at the view's edge over the padding instead of being
		// pushed inward by it.
		tweetsList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		tweetsList.setPadding(marginLeft, marginTop, marginRight, marginBottom); 
		adapter = new TwitterListClassicAdapter(this, getActivity(), mSectionId);

		tweetsList.setAdapter(adapter);
		
		tweetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				
				SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
				if (type == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC) {
					// Positions are always shifted by one, so position 1 opens tweet 0 and
					// position 0 opens nothing.
					if(!(position - 1 < 0)){
						Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
						intent.putParcelableArrayListExtra("items",getmListTweets());
						intent.putExtra("selectedItem", position - 1);
						intent.putExtra("sectionIndex", mSectionId);
						Activity activity = getActivity();
						GBLog.w(TAG, activity.getClass().getName());
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
					}
				}
			}
		});
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		
		return rootView;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
	
		
	
		unlockFromGoneFishing(tweetsList, adapter);
		
		// Pull-to-refresh and plain loads replace the list; load-more results are appended.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListTweets().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}else{
			getmListTweets().clear();
		}
		
		mNextPage = container.nextPage;
		// A null next page turns load-more off.
		pullLayout.setNoMore((mNextPage == null) ? true : false);
		
		getmListTweets().addAll((Collection<? extends GBTwitter>) (Collection) container.items);
		((BaseAdapter) tweetsList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void itemsNotRetrieved() {
		// A failed load keeps the current tweets; when the app is reported deactivated, load-more
		// stops and processGoneFishing is applied to the list.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		if(DataManager.instance().isAppDeactivate()){
			pullLayout.setNoMore(true);
			processGoneFishing(tweetsList);
		}
	}

	public ArrayList<GBTwitter> getmListTweets() {
		return mListTweets;
	}
}
