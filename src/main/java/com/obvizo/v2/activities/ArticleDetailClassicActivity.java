/*
 * Shows a section's articles in a ViewPager with a navbar, a bottom toolbar and the section
 * background, inflated into the root container provided by ArticleDetailActivity. Each page change
 * stores the index in mSelectedIndex and updates the toolbar and stats through
 * setCurrentSelection. It can also return the page number as the activity result, moves the App
 * Indexing view from the previous article to the new one, and refreshes the banner. When App
 * Indexing is enabled, onCreate builds the client, onStart connects it, and onStop ends the
 * current view and disconnects.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.views.ArticleDetailClassicToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleDetailClassicActivity extends ArticleDetailActivity
{
	private ArticleDetailClassicToolbar mTb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.article_detail_classic_activity, mRootContainer, true);

		// Navbar
		mNavbar = (CommonNavbar) findViewById(R.id.navbar);
		mNavbar.initUI(mSectionId, -1);
		mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();
		manageNavbarCustomization(mNavbar);

		// Toolbar at the bottom
		mTb = (ArticleDetailClassicToolbar) findViewById(R.id.toolbar);
		mTb.setVisibility(View.VISIBLE);
		mTb.initUI(this, mSectionId, this);

		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);

		// Viewpager
		mPager = (ViewPager) findViewById(R.id.viewpager);

		// The starting intent must carry extras, since getExtras() is dereferenced directly.
		final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				if (needToReturnPageNumber)
				{
					// -555 stands for the first item, since 0 cannot be used as a result
					setResult(position == 0 ? -555 : position);
				}

				mSelectedIndex = position;
				setCurrentSelection();
				onScroll(0, 0);

				if (enableAppIndexing && mClient != null)
				{
					if (mCurrent != null)
					{
						// The previous article's view is ended before the new one starts, so only
						// one article is ever being viewed in App Indexing.
						AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailClassicActivity.this, mCurrent.getAppURI());
					}
					mCurrent = mArticles.get(mSelectedIndex);
					mCurrent.setAppURI(mSectionId);
					AppIndex.AppIndexApi.view(mClient, ArticleDetailClassicActivity.this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
				}

				if (bannerManager != null)
				{
					bannerManager.refreshBanner(ArticleDetailClassicActivity.this);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{}

			@Override
			public void onPageScrollStateChanged(int state)
			{}
		});

		String service = Settings.getGbsettingsSectionsServiceName(mSectionId);
		// With no service name, enableAppIndexing keeps its inherited value; otherwise it needs a
		// service outside servicesNotSupported and no per-section opt-out.
		if (service != null)
		{
			enableAppIndexing = servicesNotSupported.indexOf(service) == -1 && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId);
		}

		mPager.setAdapter(mPagerAdapter);
		// The pager is positioned before setCurrentSelection, which reads mPager.getCurrentItem()
		// rather than mSelectedIndex.
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();
		setCurrentSelection();

		// This guard keeps mArticles.get below from running on an empty list; once it passes,
		// mClient is built, so onStart and onStop can use mClient whenever the flag is true.
		enableAppIndexing = enableAppIndexing && mArticles.size() > 0;
		if (enableAppIndexing)
		{
			mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

			mCurrent = mArticles.get(mPager.getCurrentItem());
			mCurrent.setAppURI(mSectionId);
			AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
		}

		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (enableAppIndexing)
		{
			mClient.connect();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (enableAppIndexing)
		{
			// mCurrent is the article viewed last, set either in onCreate or by the latest page
			// change.
			AppIndex.AppIndexApi.viewEnd(mClient, this, mCurrent.getAppURI());
			mClient.disconnect();
		}
	}

	private void setCurrentSelection()
	{
		// With no articles, the toolbar and the stats are left untouched.
		if (mArticles == null || mArticles.size() == 0)
			return;

		GBArticle a = mArticles.get(mPager.getCurrentItem());
		// The toolbar reflects the shown article's favorite state and comment count, and a page
		// view is tracked on every selection, including the first one from onCreate.
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(a));
		mTb.showCommentButton(a.isCommentsEnabled(), false, a.getNbComments());
		StatsManager.getInstance().trackPageView("ArticleDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(a, a.getThumbnail(), mSectionId);
	}
}
