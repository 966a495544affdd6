/*
 * Lists the comments of one item, fetched from a URL given in the launching intent, in a
 * pull-to-refresh list with an empty-state panel and an optional bar for posting. startActivity
 * packs the extras that onCreate reads back. onResume asks DataManager for comments, and this
 * activity, as the items listener, receives the reply in itemsRetrieved or itemsNotRetrieved.
 * Pull-to-refresh reloads from commentsUrl, and release-to-load-more fetches the stored nextPage
 * URL. A successful post from CommentPostActivity, launched with request code 0, triggers a forced
 * reload. onStart and onStop keep the application's activity counter and stats tracking in step.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.CommentListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CategorieDropdown;
import com.obvizo.v2.views.CategorieIconCircleBand;
import com.obvizo.v2.views.CategoryPagerIndicator;
import com.obvizo.v2.views.CircleBand;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommentListActivity extends GBNavbarActivity implements IDataManager.ItemsListener, PullToRefreshLayout.RefreshListener
{

	private RelativeLayout emptyContainer;
	private List<GBComment> comments = new ArrayList<GBComment>(0);

	private ListView commentsList;
	private PullToRefreshLayout pullLayout;

	private String commentsUrl;
	protected String nextPage;
	private String postCommentUrl;
	private String itemId;
	private String itemTitle;

	public View mFirstCell;

	/**
	 * The extra keys must match those read in onCreate; the slide-up entry pairs with the
	 * slide-down exit used by the close button and onBackPressed.
	 */
	public static void startActivity(Activity from, String sectionId, String commentsUrl, String postCommentsUrl, String itemId, String itemTitle)
	{
		Intent comIntent = new Intent(from, CommentListActivity.class);
		comIntent.putExtra("sectionId", sectionId);
		comIntent.putExtra("commentsUrl", commentsUrl);
		comIntent.putExtra("postCommentUrl", postCommentsUrl);
		comIntent.putExtra("itemId", itemId);
		comIntent.putExtra("itemTitle", itemTitle);
		from.startActivity(comIntent);
		from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		commentsUrl = extras.getString("commentsUrl");
		// A null post URL hides the post bar further down.
		postCommentUrl = extras.getString("postCommentUrl");
		itemId = extras.getString("itemId");
		itemTitle = extras.getString("itemTitle");

		getLayoutInflater().inflate(R.layout.comment_list_activity, mContent, true);

		// Navbar text
		mNavBar.overrideNavbarTextIfAny(Languages.getCommentsTitle());

		// Navbar buttons
		int buttonsBackgroundColor;
		String singleButtonTexture = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
		buttonsBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
		float buttonsBackgroundOpacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
		buttonsBackgroundColor = UiUtils.addOpacity(buttonsBackgroundColor, buttonsBackgroundOpacity);

		// Left button
		DataManager.getDefaultDrawable(singleButtonTexture, buttonsBackgroundColor);
		CommonNavbarButton leftBtnRound = new CommonNavbarButton(this);
		leftBtnRound.initUI(this, getResources().getString(R.string.ok_string),
				Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(singleButtonTexture),
				buttonsBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, -2, true, false);

		mNavBar.addLeftButton(leftBtnRound, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing uses the same slide-down exit as onBackPressed.
				CommentListActivity.this.finish();
				overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
			}
		});



		int marginLeft, marginTop, marginRight, marginBottom;
		marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		emptyContainer = (RelativeLayout)findViewById(R.id.comments_empty);
		int backgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
		float alpha = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		backgroundColor = UiUtils.addOpacity(backgroundColor, alpha);
		emptyContainer.setBackgroundColor(backgroundColor);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)emptyContainer.getLayoutParams();
		// The empty-state panel's top margin adds the navbar height, so the panel begins below the
		// navbar.
		params.setMargins(marginLeft, getResources().getDimensionPixelOffset(R.dimen.navbar_height) + marginTop, marginRight, marginBottom);
		emptyContainer.setLayoutParams(params);


		TextView emptyText = (TextView) findViewById(R.id.comment_nocontent_text);
		emptyText.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));
		emptyText.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
		emptyText.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
		emptyText.setText(Languages.getFirstToComment());

		pullLayout = (PullToRefreshLayout) findViewById(R.id.comments_list);

		// Under navbar
		ImageView underNavbar = (ImageView) findViewById(R.id.under_navbar);
		String bgURL = Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId);
		underNavbar.setImageDrawable(DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsBackgroundcolor()));
		// Only when a background image URL is set is it scaled uniformly to the screen width; for
		// example, a 540px-wide image on a 1080px screen gets a factor of 2.0 on both axes.
		if (bgURL != null)
		{
			underNavbar.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix matrix = underNavbar.getImageMatrix();
			float scaleFactor = getResources().getDisplayMetrics().widthPixels / (float) underNavbar.getDrawable().getIntrinsicWidth();
			matrix.setScale(scaleFactor, scaleFactor);
			underNavbar.setImageMatrix(matrix);
		}
		int navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		underNavbar.getLayoutParams().height = navbarHeight;

		int postbarHeight = getResources().getDimensionPixelSize(R.dimen.comments_postbar_height);

		mFirstCell = new View(this);

		SimpleNavbarListFragment tmp = getFakeNavbarFragment();

		// The bottom inset passed here, and the list padding below, add the post bar's height to
		// the section's bottom margin.
		commentsList = (ListView) pullLayout.initUI(this, this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom + postbarHeight, underNavbar, mFirstCell, SettingsConstants.CategoryTemplate.NONE, mSectionId, tmp);
		RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) commentsList.getLayoutParams();
		GBLog.d(null, "marginLeft = " +marginLeft);
		lp.setMargins(marginLeft, 0, marginRight, 0);
		commentsList.setPadding(0, marginTop, 0, marginBottom+postbarHeight);
		commentsList.setAdapter(new CommentListClassicAdapter(this, this, mSectionId));

		View container = findViewById(R.id.comments_postbar);

		if (postCommentUrl != null)
		{
			container.setVisibility(View.VISIBLE);
			int postbarBackgroundColor, buttonColor;
			String backgroundTextureFile = null;
			// The toolbar-up template colours the bar from the toolbar pager settings; any other
			// template uses the toolbar icon colour and may add an icon texture.
			SettingsConstants.TemplateType section = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
			if(section == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP)
			{
				buttonColor = Settings.getGbsettingsSectionDetailToolbarPagerOncolor(mSectionId);
				postbarBackgroundColor = Settings.getGbsettingsSectionDetailToolbarPagerBackgroundcolor(mSectionId);
				alpha = Settings.getGbsettingsSectionDetailToolbarOpacity(mSectionId);
				postbarBackgroundColor = UiUtils.addOpacity(postbarBackgroundColor, alpha);
			}
			else
			{
				buttonColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalcolor(mSectionId);
				backgroundTextureFile = Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(mSectionId);
				postbarBackgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(mSectionId);
				alpha = Settings.getGbsettingsSectionDetailToolbarOpacity(mSectionId);
				postbarBackgroundColor = UiUtils.addOpacity(postbarBackgroundColor, alpha);
			}


			// A stored value of 0 means no override, so fully transparent black can never be
			// chosen as a post bar colour.
			if(Settings.getGbsettingsSectionDetailCommentpostbarbackgroundcolor(mSectionId) != 0)
			{
				postbarBackgroundColor = Settings.getGbsettingsSectionDetailCommentpostbarbackgroundcolor(mSectionId);
				alpha = Settings.getGbsettingsSectionDetailCommentpostbarbackgroundopacity(mSectionId);
				postbarBackgroundColor = UiUtils.addOpacity(postbarBackgroundColor, alpha);
			}

			// The same rule applies here: a nonzero icon colour replaces the template's colour.
			if(Settings.getGbsettingsSectionDetailCommentpostbariconcolor(mSectionId) != 0)
				buttonColor = Settings.getGbsettingsSectionDetailCommentpostbariconcolor(mSectionId);

			container.setBackgroundColor(postbarBackgroundColor);

			container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Request code 0 is the one onActivityResult checks before reloading.
					CommentPostActivity.startActivity(CommentListActivity.this, postCommentUrl, itemId, itemTitle, mSectionId, 0);
				}
			});


			ImageView icon = (ImageView)findViewById(R.id.comments_postbar_icon);
			Bitmap tmpBmp = DataManager.instance().getBitmapFromResources(R.drawable.comment_icon);
			Bitmap backgroundBitmap = null;
			if(backgroundTextureFile != null)
				backgroundBitmap = DataManager.instance().getSettingsBitmap(backgroundTextureFile);

			// The comment icon is drawn with the texture when one was loaded, otherwise with
			// buttonColor.
			Bitmap b = UiUtils.createTexturedOrColoredBitmap(tmpBmp, backgroundBitmap, buttonColor);
			icon.setImageBitmap(b);


			TextView tv = (TextView)findViewById(R.id.comments_postbar_textview);
			// In right-to-left sections, the label is aligned right.
			if(Settings.getGbsettingsSectionsIsrtl(mSectionId))
				tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tv.setText(Languages.getCommentPostTitle());
		}
		else
		{
			container.setVisibility(View.GONE);
		}


	}

	/**
	 * Builds a list fragment whose callbacks do nothing, wired to this activity's navbar and its
	 * effect. Its band, indicator and dropdown fields are filled with new placeholder views, most
	 * of them hidden, so it can be handed to pullLayout.initUI.
	 */
	private SimpleNavbarListFragment getFakeNavbarFragment()
	{
		SimpleNavbarListFragment result = new SimpleNavbarListFragment()
		{
			@Override
			public void itemsRetrieved(IDataManager.ItemsContainer itemsContainer){}

			@Override
			public void itemsNotRetrieved() {}
		};

		result.mNavbar = mNavBar;
		result.mNavBarEffect = result.mNavbar.mNavbarEffect;
		 // Dummy
        result.mCircleBand = new CircleBand(this);
        result.mCircleBand.setVisibility(View.GONE);
        result.mCategoryPagerIndicator = new CategoryPagerIndicator(this);
        result.mCategorieIconCircleBand = new CategorieIconCircleBand(this);
        result.mCategorieIconCircleBand.setVisibility(View.GONE);
        result.mCategorieDropdown = new CategorieDropdown(this);
        result.mCategorieDropdown.setVisibility(View.GONE);

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
	{
		// Si le message a été posté, on relance le chargement des commentaires
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			// Passing true requests a fresh fetch, so the newly posted comment appears.
			DataManager.instance().getComments(CommentListActivity.this, commentsUrl, true);
		}
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The counter is decremented again in onStop, where tracking stops once the application
		// reports the count back at 0.
		GBApplication.incrementCounter();

		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
		{
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);
	}

	@Override
	public void onResume()
	{
		StatsManager.getInstance().trackPageView("ListComment");
		// The reply arrives later through itemsRetrieved; until then, visibility is decided from
		// whatever comments are already held.
		DataManager.instance().getComments(this, commentsUrl, false);
		// An empty list shows the empty-state panel in place of the list.
		pullLayout.setVisibility(comments.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		emptyContainer.setVisibility(comments.isEmpty() ? View.VISIBLE : View.INVISIBLE);

		if (FacebookSharer.hasValidCredentials())
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
		super.onResume();
	}

	@Override
	public void onStop()
	{
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0)
		{
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}

	/**
	 * Returns the live list, not a copy; the adapter and itemsRetrieved share it.
	 */
	public List<GBComment> getmListComments()
	{
		return comments;
	}

	@Override
	public void onRefreshPTR()
	{
		// Pull-to-refresh always restarts from the first page URL.
		DataManager.instance().getComments(this, commentsUrl, true);
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer itemsContainer)
	{
		// A pull-to-refresh reply replaces the list, and a load-more reply appends to it. Any
		// other reply replaces the list unless the container is marked isRTLM. For example, 20
		// comments followed by a load-more reply of 20 give 40.
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(true);
			comments.clear();
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		else if (!itemsContainer.isRTLM)
		{
			comments.clear();
		}
		nextPage = itemsContainer.nextPage;
		// A null next page tells the layout that nothing more can be loaded.
		pullLayout.setNoMore(nextPage == null);
		// The double cast turns the container's items into comments without a per-item check.
		comments.addAll((Collection<? extends GBComment>) (Collection) itemsContainer.items);
		((BaseAdapter) commentsList.getAdapter()).notifyDataSetChanged();

		// The list and the empty-state panel are switched again to match the new contents.
		pullLayout.setVisibility(comments.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		emptyContainer.setVisibility(comments.isEmpty() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void itemsNotRetrieved()
	{
		// On failure, only the active indicator is dismissed, and the shown comments stay as they
		// were.
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(false);
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
	}

	@Override
	public void onRefreshRTLM()
	{
		// Load-more requests the URL stored from the last successful reply.
		DataManager.instance().getComments(this, nextPage, true);
	}
}
