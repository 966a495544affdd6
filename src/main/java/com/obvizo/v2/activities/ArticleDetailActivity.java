/*
 * Base screen for swiping through a list of articles, with one page fragment per article and a
 * page type chosen from each article's own template or the section's. onCreate loads the articles
 * from the intent parcel or from the cache and settles the text size and default template. The
 * toolbar callback acts on the article on the current pager page: font steps, favorite toggle,
 * share, and comments. Font changes are pushed to live fragments through the inherited fragment
 * map and saved to shared preferences. Banner ads are created on the first resume, refreshed on
 * later ones, and stopped in onStop; subclasses must supply mAdView and mParams.
 */
package com.obvizo.v2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerInfosFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerNoNavbarFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ArticleDetailActivity extends DetailSwipeActivity implements AdsManagerListener, AbstractToolbar.CommonToolbarListener
{
	private static final String TAG = ArticleDetailActivity.class.getSimpleName();
	/**
	 * Arrays.asList gives a fixed-size list, so add and remove throw
	 * UnsupportedOperationException.
	 */
	public static List<String> servicesNotSupported = Arrays.asList("rss", "custom", "wordpressdotcom");

	protected List<GBArticle>		mArticles;
	protected int 					mArticleTextSize;
	protected int					mSelectedIndex;
	protected int					mWebviewAdditionnalPaddingBottom	= 0;
	protected ViewGroup				mAdView;
	protected AdsBannerManager 		bannerManager;
	protected RelativeLayout.LayoutParams mParams;
	protected GoogleApiClient            mClient                = null;
	protected GBItem                     mCurrent               = null;
	protected boolean                    enableAppIndexing      = false;
	protected CommonToolbarItem			 mLastFontItem;
	protected ContentTemplateType		 mContentTemplateType	= ContentTemplateType.UNKNOWN;

	private SharedPreferences		mSharedPreferences;
	/**
	 * Resolved in pixels when the instance is built, through the application's resources.
	 */
	private final int				mNavbarHeight = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.navbar_height);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		mSectionId = extras.getString("sectionIndex");
		mSelectedIndex = extras.getInt("selectedItem");
		// A parceled list takes priority; cached items are looked up by their index strings only
		// when no parcel was sent.
		mArticles = getIntent().getParcelableArrayListExtra("items_parcel");
		if (mArticles == null)
		{
			//Get the selected GBITem from the CacheManager
			ArrayList<String> childrenIndex = extras.getStringArrayList("items");
			mArticles = (List<GBArticle>) (List) DataManager.instance().getItemsFromCacheForDetails(childrenIndex);
		}

		//Set the article text size
		mSharedPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE);

		// -1 marks "never stored": the section setting is used instead, 0 becomes 15, and the
		// result is saved so later screens read it directly.
		mArticleTextSize = mSharedPreferences.getInt("textSize", -1);
		if (mArticleTextSize == -1)
		{
			mArticleTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
			mArticleTextSize = mArticleTextSize == 0 ? 15 : mArticleTextSize;

			Editor e = mSharedPreferences.edit();
			e.putInt("textSize", mArticleTextSize);
			e.commit();
		}

		mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId);
		// If the section has no template, the type is picked from the concrete subclass.
		if (mContentTemplateType == ContentTemplateType.UNKNOWN)
		{
			mContentTemplateType = getContentTypeByDefault();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		mPager.setOffscreenPageLimit(2);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The first resume creates the manager; later resumes refresh the banner that onStop
		// halted through onCloseAd.
		if (bannerManager == null)
		{
			bannerManager = new AdsBannerManager(this, this, true);
		}
		else
		{
			bannerManager.refreshBanner(this);
		}
	}

	@Override
	public void onAdExists(View v)
	{
		// Any previous ad view is replaced instead of stacked; mAdView must already be set when
		// this callback arrives.
		mAdView.removeAllViews();
		mAdView.addView(v);

		mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailed()
	{
		mAdView.setVisibility(View.GONE);
	}

	@Override
	public void onAdExists(NativeAd ad)
	{
		// Not use for Article
	}

	public void onCloseAd()
	{
		if (bannerManager != null)
			bannerManager.stopBanner();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		onCloseAd();
	}

	@Override
	protected Fragment newFragment(int position)
	{
		Fragment fr = null;
		// Positions outside the list return null.
		if (position < mArticles.size() && position > -1)
		{
			ContentTemplateType articleContentType;

			// A per-article template overrides the section one; it can only map to BANNER,
			// BANNER_INFOS or CLASSIC, never BANNER_NO_NAVBAR.
			if (mArticles.get(position).getContentTemplate() != null)
				articleContentType = getArticleContentTemplateType(mArticles.get(position).getContentTemplate());
			else
				articleContentType = mContentTemplateType;

			switch (articleContentType)
			{
				case BANNER:
					fr = new ArticleDetailBannerFragment(mSectionId, mArticles.get(position), mArticleTextSize, mWebviewAdditionnalPaddingBottom, null);
					break;

				case BANNER_INFOS:
					fr = new ArticleDetailBannerInfosFragment(mSectionId, mArticles.get(position), mArticleTextSize, mWebviewAdditionnalPaddingBottom);
					break;

				case BANNER_NO_NAVBAR:
					fr = new ArticleDetailBannerNoNavbarFragment(mSectionId, mArticles.get(position), mArticleTextSize, mWebviewAdditionnalPaddingBottom);
					break;

				default:
					GBLog.w(TAG, "Cannot instanciate contentTemplate fragment for section" + mSectionId);
					fr = new ArticleDetailClassicFragment(mSectionId, mArticles.get(position), mArticleTextSize, mWebviewAdditionnalPaddingBottom);
				break;
			}
		}
		return fr;
	}

	@Override
	protected int nbFragments()
	{
		return mArticles != null ? mArticles.size() : 0;
	}

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem item)
	{
		// Every action applies to the article on the pager's current page.
		GBArticle currentArticle = mArticles.get(mPager.getCurrentItem());
		switch (item.getType())
		{
			case FONT_MINUS:
			{
				// Re-enables the previously pressed font button, so, for example, after plus is
				// disabled at 25, pressing minus turns plus back on.
				if (mLastFontItem != null)
					mLastFontItem.setEnabled(true);

				mLastFontItem = item;

				// Steps of 3 clamped at 12; from the default 15, one press gives 12 and disables
				// the button.
				mArticleTextSize -= 3;
				if (mArticleTextSize <= 12)
				{
					mArticleTextSize = 12;
					item.setEnabled(false);
				}
				else
				{
					item.setEnabled(true);
				}

				StatsManager.getInstance().trackEvent("Article font", "Decreased", currentArticle.getTitle());
				setFontSizeInFragments();
				GBLog.d(TAG, "New font size is " + mArticleTextSize);
			}
			break;

			case FONT_PLUS:
			{
				if (mLastFontItem != null)
					mLastFontItem.setEnabled(true);

				mLastFontItem = item;

				// Steps of 3 clamped at 25; for example, 15, 18, 21, 24, then 27 is clamped to 25
				// and the button is disabled.
				mArticleTextSize += 3;
				if (mArticleTextSize >= 25)
				{
					mArticleTextSize = 25;
					item.setEnabled(false);
				}
				else
				{
					item.setEnabled(true);
				}

				StatsManager.getInstance().trackEvent("Article font", "Increased", currentArticle.getTitle());
				setFontSizeInFragments();
				GBLog.d(TAG, "New font size is " + mArticleTextSize);
			}
			break;

			case FAVORITE:
			{
				if (item.isSelected())
				{
					DataManager.instance().deleteFavorite(currentArticle);
				}
				else
				{
					DataManager.instance().addFavorite(currentArticle, mSectionId);
					StatsManager.getInstance().trackItemFavorite(currentArticle, mSectionId, currentArticle.getThumbnail());
				}

				// The selection is read back from DataManager instead of just flipped, so the
				// button shows the stored state.
				item.setSelected(DataManager.instance().isFavorite(currentArticle));
			}
			break;

			case SHARE:
			{
				IntentUtils.share(this, currentArticle.getTitle(), currentArticle.getUrl(), currentArticle.getId(), mSectionId);
			}
			break;

			case COMMENT:
			{
				if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId))
				{
					// Disqus is used when the section enables it, posting the article's Disqus
					// URL, or its plain URL if that is not valid; otherwise the built-in comment
					// list is opened.
					DisqusCommentsActivity.startActivity(
							this,
							mSectionId,
							Settings.getGbsettingsSectionsDisqusshortname(mSectionId),
							Utils.isStringValid(currentArticle.getDisqusUrl()) ? currentArticle.getDisqusUrl() : currentArticle.getUrl(),
							currentArticle.getTitle());
				}
				else
				{
					CommentListActivity.startActivity(this, mSectionId, currentArticle.getCommentsUrl(), currentArticle.getCommentsPostUrl(), currentArticle.getId(), currentArticle.getTitle());
				}
			}
			break;

			default:
				break;
		}
	}

	private void setFontSizeInFragments()
	{
		// Walks the fragment map by index, skipping entries whose fragments have been collected,
		// and then persists the size.
		for (int j = 0; j < mFragList.size(); j++)
		{
			int key = mFragList.keyAt(j);
			WeakReference<Fragment> wrf = mFragList.get(key);

			if (wrf != null && wrf.get() != null)
			{
				if (wrf.get() instanceof ArticleDetailClassicFragment)
					((ArticleDetailClassicFragment) wrf.get()).updateFontSize(mArticleTextSize);
				else
					((ArticleDetailBannerFragment) wrf.get()).updateFontSize(mArticleTextSize);
			}
		}

		Editor e = mSharedPreferences.edit();
		e.putInt("textSize", mArticleTextSize);
		e.commit();
	}

	public int getmArticleTextSize()
	{
		return mArticleTextSize;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == 101)
		{
			// For request 101 the result goes to the fragment of the current page, looked up by
			// pager position; other codes go to the superclass.
			WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
			if (wrf != null && wrf.get() != null)
			{
				wrf.get().onActivityResult(requestCode, resultCode, data);
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private ContentTemplateType getContentTypeByDefault()
	{
		// Each known subclass has its own default template; any other subclass gets CLASSIC.
		return (this instanceof ArticleDetailClassicActivity)
				? ContentTemplateType.BANNER_NO_NAVBAR
				: (this instanceof ArticleDetailToolbarUpActivity)
						? ContentTemplateType.BANNER
						: (this instanceof ArticleDetailToolbarAndroidActivity)
								? ContentTemplateType.CLASSIC
								: (this instanceof ArticleDetailToolbarSwipeActivity)
										? ContentTemplateType.BANNER_INFOS
										: ContentTemplateType.CLASSIC;
	}

	public void onScroll(float oldY, float newY)
	{
		if (mNavbar.mNavbarEffect == NavbarEffect.HIDE)
		{
			// The scale falls from 1 as the scroll offset grows, relative to
			// CommonConstants.NAVBAR_HEIGHT.
			final float newScaleY = 1 - (Math.abs(newY) / CommonConstants.NAVBAR_HEIGHT);
			final float oldScaleY = 1 - (Math.abs(oldY) / CommonConstants.NAVBAR_HEIGHT);

			// The top margin follows the scroll but is capped at the navbar height; for example,
			// with a height of 100 px, newY 40 gives -40 and newY 150 gives -100. mParams must be
			// set before this runs.
			mParams.topMargin = newY > mNavbarHeight ? -mNavbarHeight :(int)-newY;
			mNavbar.setLayoutParams(mParams);
			mNavbar.setAspectScaleAnim(oldScaleY, newScaleY);
		}
	}

	public void manageNavbarCustomization(CommonNavbar nb)
	{
		nb.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Customize navbar depending on articleDetail type
		switch (mContentTemplateType)
		{
			// Only BANNER_NO_NAVBAR changes the navbar, making it transparent.
			case BANNER_NO_NAVBAR:
				nb.setNavbarTransparent();
				break;

			default:
				break;
		}
	}

	private static ContentTemplateType getArticleContentTemplateType(final String value)
	{
		ContentTemplateType type;
		try
		{
			// Unknown or null values fall back to CLASSIC.
			type = "GBArticleContentTemplateTypeBanner".equals(value)
					? ContentTemplateType.BANNER
					: "GBArticleContentTemplateTypeBannerInfos".equals(value) ? ContentTemplateType.BANNER_INFOS : ContentTemplateType.CLASSIC;
		}
		catch (final Exception e)
		{
			GBLog.v(TAG, "ContentTemplate type impossible to get " + value);
			type = ContentTemplateType.CLASSIC;
		}
		return type;
	}

}
