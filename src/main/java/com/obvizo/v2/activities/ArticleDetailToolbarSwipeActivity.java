/*
 * Shows a section's articles in a swipeable pager, with the article toolbar held in a sliding menu
 * that the navbar's overflow button opens. onCreate builds the views in a fixed order: navbar,
 * toolbar, background, pager listener, toolbar pager, app indexing, then the sliding menu that
 * takes the toolbar. Each page change goes through setCurrentSelection, which updates the toolbar
 * pager, favorite state, comment button and stats from the pager's current item. It also ends the
 * app-indexing view of the previous article, starts one for the new article and refreshes the
 * banner. onStart and onStop connect and disconnect the indexing client only when indexing is
 * enabled.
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
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.views.ArticleDetailToolbarSwipe;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleDetailToolbarSwipeActivity extends ArticleDetailActivity
{
	private ArticleDetailToolbarSwipe mTb;
	private ArticleDetailToolbarUpViewPager mToolbarPager;
	private SlidingMenu mToolbarSwipeSliding;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Attaching the layout to mRootContainer is what lets the findViewById calls below find
		// the navbar, background, pager and toolbar pager.
		getLayoutInflater().inflate(R.layout.article_detail_toolbarup_activity, mRootContainer, true);

		// Navbar
		mNavbar = (CommonNavbar) findViewById(R.id.navbar);
		mNavbar.initUI(mSectionId, -1);
		mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();
		manageNavbarCustomization(mNavbar);

		// The overflow button opens the toolbar sliding from the right
		CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
		mNavbar.addRightButton(more, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The sliding menu is created at the end of onCreate, so it exists by the time any
				// click can arrive.
				mToolbarSwipeSliding.showMenu();
			}
		});

		// Toolbar
		mTb = new ArticleDetailToolbarSwipe(this);
		mTb.initUI(this, mSectionId, this);

		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		// getDimensionPixelOffset truncates the dimension to whole pixels.
		mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);

		// Viewpager
		mPager = (ViewPager) findViewById(R.id.viewpager);

		// The intent must carry extras, since getExtras() is dereferenced directly.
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

				// mSelectedIndex is stored first; setCurrentSelection reads the article from the
				// pager's current item rather than from this index.
				mSelectedIndex = position;
				setCurrentSelection(mSelectedIndex);
				onScroll(0, 0);

				// Every view call for a previous article is closed by viewEnd before the new
				// article's view starts. mCurrent stays null until the first view.
				if (enableAppIndexing && mClient != null)
				{
					if (mCurrent != null)
					{
						AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailToolbarSwipeActivity.this, mCurrent.getAppURI());
					}
					mCurrent = mArticles.get(mSelectedIndex);
					mCurrent.setAppURI(mSectionId);
					AppIndex.AppIndexApi.view(mClient, ArticleDetailToolbarSwipeActivity.this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
				}

				if (bannerManager != null)
				{
					bannerManager.refreshBanner(ArticleDetailToolbarSwipeActivity.this);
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
		// The toolbar pager is sized to the article count, or 0 when there is no list.
		mToolbarPager.initUI(this, mSectionId, mArticles != null ? mArticles.size() : 0);

		String service = Settings.getGbsettingsSectionsServiceName(mSectionId);
		if (service != null)
		{
			// Indexing requires the service not to be listed in servicesNotSupported and the
			// section not to disable it. When the service name is null, enableAppIndexing keeps
			// its current value.
			enableAppIndexing = servicesNotSupported.indexOf(service) == -1 && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId);
		}

		mPager.setAdapter(mPagerAdapter);
		// ViewPager clamps an out-of-range index, so the selection is applied from
		// getCurrentItem() rather than from mSelectedIndex.
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();
		setCurrentSelection(mPager.getCurrentItem());

		// At least one article is needed, because mCurrent is taken from the list just below.
		enableAppIndexing = enableAppIndexing && mArticles.size() > 0;
		if (enableAppIndexing)
		{
			// The client is only built here; onStart connects it.
			mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

			mCurrent = mArticles.get(mPager.getCurrentItem());
			mCurrent.setAppURI(mSectionId);
			AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
		}

		// Sliding menu holding the toolbar
		mToolbarSwipeSliding = new SlidingMenu(this);
		mToolbarSwipeSliding.setMode(1);
		mToolbarSwipeSliding.setTouchModeAbove(0);
		mToolbarSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
		mToolbarSwipeSliding.setShadowDrawable(R.drawable.facebook_cover_gradient);
		mToolbarSwipeSliding.setBehindWidthRes(R.dimen.article_detail_toolbar_swipe_width);
		mToolbarSwipeSliding.setFadeDegree(0.35f);
		mToolbarSwipeSliding.attachToActivity(this, 1);
		// The toolbar becomes the menu's content once every option has been set.
		mToolbarSwipeSliding.setMenu(mTb);

		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (enableAppIndexing)
		{
			// The client exists only when indexing is enabled, so the same flag guards it.
			mClient.connect();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (enableAppIndexing)
		{
			// This ends the view of the article shown last before disconnecting, mirroring
			// onStart.
			AppIndex.AppIndexApi.viewEnd(mClient, this, mCurrent.getAppURI());
			mClient.disconnect();
		}
	}

	/**
	 * Does nothing without articles. Otherwise it selects the given position in the toolbar pager,
	 * takes the article from the pager's current item, and records one page view for each call.
	 */
	private void setCurrentSelection(int position)
	{
		if (mArticles == null || mArticles.size() == 0)
			return;

		mToolbarPager.setSelection(position);
		GBArticle a = mArticles.get(mPager.getCurrentItem());
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(a));
		mTb.showCommentButtonUsingVisibilityGone(a.isCommentsEnabled(), a.getNbComments());
		StatsManager.getInstance().trackPageView("ArticleDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(a, a.getThumbnail(), mSectionId);
	}
}
