/*
 * Shows a section's articles in a swipeable pager under a navbar that carries an article toolbar
 * and a small toolbar pager, on top of a section background. Each page change moves the toolbar
 * pager, refreshes the favourite and comment-button state, and records stats. When app indexing is
 * enabled, it also ends the previous article's App Indexing view and starts the new one. The
 * shared GoogleApiClient is connected in onStart and, after the current view is ended,
 * disconnected in onStop.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.views.ArticleDetailToolbarUp;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleDetailToolbarUpActivity extends ArticleDetailActivity
{
	private ArticleDetailToolbarUpViewPager mToolbarPager;
	ArticleDetailToolbarUp mTb;

	@SuppressWarnings("null")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.article_detail_toolbarup_activity, mRootContainer, true);

		// Navbar
		mNavbar = (CommonNavbar) findViewById(R.id.navbar);
		mNavbar.initUI(mSectionId, -1);
		mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		mParams = (RelativeLayout.LayoutParams)mNavbar.getLayoutParams();
		manageNavbarCustomization(mNavbar);

		// Toolbar
		mTb = new ArticleDetailToolbarUp(this);
		mTb.initUI(this, mSectionId, this);
		mNavbar.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));

		ImageView background = (ImageView)findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		// Extra bottom padding for the article webviews equals the toolbar pager's height
		// dimension.
		mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);
		// Viewpager

		mPager = (ViewPager) findViewById(R.id.viewpager);

		// Read once here; the listener below captures it as a final local.
		final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				if (needToReturnPageNumber)
				{
					// 0 is Activity.RESULT_CANCELED, so the first page is reported as -555
					// instead; for example, page 3 yields result 3.
					setResult(position == 0 ? -555 : position);
				}

				mSelectedIndex = position;

				setCurrentSelection(mSelectedIndex);
				onScroll(0, 0);
				if (enableAppIndexing)
				{
					// The previous article's view is ended before the new one is started, so only
					// one article is open in App Indexing at a time.
					if (mCurrent != null)
					{
						AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailToolbarUpActivity.this, mCurrent.getAppURI());
					}
					mCurrent = mArticles.get(mSelectedIndex);
					mCurrent.setAppURI(mSectionId);

					AppIndex.AppIndexApi.view(mClient, ArticleDetailToolbarUpActivity.this,  mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
				}

				if(bannerManager != null)
				{
					bannerManager.refreshBanner(ArticleDetailToolbarUpActivity.this);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{}

			@Override
			public void onPageScrollStateChanged(int state)
			{}
		});

		mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
		// A null article list gives the toolbar pager zero pages.
		mToolbarPager.initUI(this, mSectionId, mArticles != null ? mArticles.size() : 0);
		setCurrentSelection(mPager.getCurrentItem());

		String service = Settings.getGbsettingsSectionsServiceName(mSectionId);
		// With no service name, enableAppIndexing keeps whatever value it already had before this
		// method.
		if (service != null)
		{
			enableAppIndexing = servicesNotSupported.indexOf(service) == -1 && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId);
		}

		// An empty list turns indexing off, so the mArticles.get calls below and in the listener
		// never index into an empty list.
		enableAppIndexing = enableAppIndexing && mArticles.size() > 0;
		if (enableAppIndexing)
		{
			mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

			mCurrent = mArticles.get(mPager.getCurrentItem());
			mCurrent.setAppURI(mSectionId);
			AppIndex.AppIndexApi.view(mClient, this,  mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
		}

		// The adapter is attached only after the listener and toolbar pager are set up, and the
		// pager then jumps to mSelectedIndex.
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();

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
			// mCurrent was set in onCreate whenever indexing is enabled, so the view can be ended
			// here before the client disconnects.
			AppIndex.AppIndexApi.viewEnd(mClient, this, mCurrent.getAppURI());
			mClient.disconnect();
		}
	}

	private void setCurrentSelection(int position)
	{
		// With no articles there is nothing to show in the toolbar, and the get below would throw.
		if (mArticles.size() == 0) return;
		mToolbarPager.setSelection(position);
		// The article comes from the pager's current item, not from the position argument.
		GBArticle a = mArticles.get(mPager.getCurrentItem());
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(a));
		mTb.showCommentButton(a.isCommentsEnabled(), true, a.getNbComments());
		StatsManager.getInstance().trackPageView("ArticleDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(a, a.getThumbnail(), mSectionId);
	}

}
