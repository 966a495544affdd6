/*
 * Robolectric tests of the article detail screen over 25 served articles. openDetail sets the
 * detail template and content template in the settings, opens the classic list, taps "Article 02"
 * and waits until the current page's web view holds its text. currentWebView and tapToolbar are
 * shared with CommentsTest: tapToolbar looks for a shown toolbar item of a type, opens the
 * navbar's overflow when none is shown, and taps its button. The tests check the page fragment
 * class per template, the favorite, share and comment actions, swiping, and a detail opened after
 * the cache was cleared.
 */
package com.obvizo.v2.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerInfosFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerNoNavbarFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Opening an article from the list in each detail template (activity and content template), swiping to the next
 * one, sharing one.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		// Loaded fresh for each test, since the Screens.settings calls below change these settings
		// in place.
		Settings.loadFromAssets();
		backend = TestBackend.start();
		// Titles are numbered from 01 and ids from a0, so "Article 02" is the item "a1".
		Screens.articles(backend, "Article", 25);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Opens "Article 02" from the classic list in the detail template, and waits until its page shows its text */
	static ArticleDetailActivity openDetail(String template, String contentTemplate) throws Exception {
		// With null the shipped detail template is kept.
		if (template != null) {
			Screens.settings("section", "articles", "detail").put("template", template).put("contenttemplate", contentTemplate);
		}
		FragmentActivity list = Screens.openSection("ARTICLE_LIST_CLASSIC");
		Screens.tapText(list, "Article 02");
		ArticleDetailActivity detail = Screens.follow(list);
		// The web view loads asynchronously, so the page's HTML is polled until it has the
		// article's text.
		Screens.waitFor(detail, () -> Screens.html(currentWebView(detail)).contains("Text of Article 02"));
		return detail;
	}

	/** The web view of the page that shows */
	static WebView currentWebView(Activity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		// Asks the adapter for the page at the current position; before that page's view is made,
		// the method returns null.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return page.getView() == null ? null : Screens.find(page.getView(), WebView.class);
	}

	/** The toolbar button of the type, tapped */
	static void tapToolbar(Activity detail, CommonToolbarItem.ItemType type) throws Exception {
		View decor = detail.getWindow().getDecorView();
		// Hidden items are skipped by toolbarItem, so a toolbar that is present but not shown also
		// leads to the overflow button.
		if (toolbarItem(decor, type) == null) {
			// the toolbar shows from the navbar's overflow button, at its right
			Screens.tap(detail, Screens.find(detail.findViewById(R.id.navbar), CommonNavbarButton.class, true));
			Screens.waitFor(detail, () -> toolbarItem(decor, type) != null);
		}
		Screens.tap(detail, Screens.find(toolbarItem(decor, type), ImageButton.class));
	}

	/**
	 * Depth-first search in child order returning the first shown item of the type, so a hidden
	 * copy of a button is never tapped.
	 */
	private static CommonToolbarItem toolbarItem(View v, CommonToolbarItem.ItemType type) {
		if (v instanceof CommonToolbarItem && ((CommonToolbarItem) v).getType() == type && v.isShown()) {
			return (CommonToolbarItem) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CommonToolbarItem found = toolbarItem(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the detail, checks the page's fragment, and marks the article as a favorite from the template's toolbar */
	private void openAndFavorite(String template, String contentTemplate, Class<? extends Fragment> page) throws Exception {
		ArticleDetailActivity detail = openDetail(template, contentTemplate);
		assertEquals(page, Screens.fragment(detail, Fragment.class).getClass());
		String html = Screens.html(currentWebView(detail));
		// The pattern finds any bracketed token of capitals, underscores or hyphens; (?s) lets "."
		// cross the line breaks of the HTML, and the HTML is the failure message.
		assertFalse(html, html.matches("(?s).*\\[[A-Z_-]+\\].*")); // every placeholder of the article template is filled

		tapToolbar(detail, CommonToolbarItem.ItemType.FAVORITE);
		// "a1" is the id of "Article 02", the article opened above.
		assertTrue(DataManager.instance().isFavorite(DataManager.instance().getItemsFromCacheForDetails(Arrays.asList("a1")).get(0)));
	}

	@Test
	public void classicWithBannerWithoutNavbar() throws Exception {
		// Each of these tests pairs a detail template with a content template and the page
		// fragment class it must produce.
		openAndFavorite("ARTICLE_DETAIL_CLASSIC", "BANNER_NO_NAVBAR", ArticleDetailBannerNoNavbarFragment.class);
	}

	@Test
	public void toolbarUpWithBanner() throws Exception {
		openAndFavorite("ARTICLE_DETAIL_TOOLBARUP", "BANNER", ArticleDetailBannerFragment.class);
	}

	@Test
	public void toolbarSwipeWithBannerInfos() throws Exception {
		openAndFavorite("ARTICLE_DETAIL_TOOLBAR_SWIPE", "BANNER_INFOS", ArticleDetailBannerInfosFragment.class);
	}

	@Test
	public void toolbarAndroidWithClassic() throws Exception {
		openAndFavorite("ARTICLE_DETAIL_TOOLBAR_ANDROID", "CLASSIC", ArticleDetailClassicFragment.class);
	}

	@Test
	public void swipeToTheNextArticle() throws Exception {
		ArticleDetailActivity detail = openDetail(null, null);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		// Swiping forward from "Article 02" at position 1 lands on position 2, "Article 03".
		Screens.swipe(detail, pager, true);

		Screens.waitFor(detail, () -> Screens.html(currentWebView(detail)).contains("Text of Article 03"));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void shareAnArticle() throws Exception {
		ArticleDetailActivity detail = openDetail(null, null);
		tapToolbar(detail, CommonToolbarItem.ItemType.SHARE);

		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the title, " : ", then the article link.
		assertEquals("Article 02 : https://news.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Reopening an article after the app lost the articles it held (its process was killed) shows the detail screen */
	@Test
	public void detailOpensWhenTheArticlesAreNoLongerHeld() throws Exception {
		FragmentActivity list = Screens.openSection("ARTICLE_LIST_CLASSIC");
		Screens.tapText(list, "Article 02");
		// Cleared after the tap but before the detail is built, so the detail starts with an
		// intent whose articles are no longer held.
		DataManager.instance().clearItemsCacheWithoutFavorites();

		ArticleDetailActivity detail = Screens.follow(list);
		// The detail still opens as the toolbar-up activity, with an empty pager.
		assertEquals(ArticleDetailToolbarUpActivity.class, detail.getClass());
		assertEquals(0, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void minimalListShowsTheArticleSwipedToOnReturn() throws Exception {
		FragmentActivity list = Screens.openSection("ARTICLE_LIST_MINIMAL_PHOTOS");
		Screens.tapText(list, "Article 01");
		ArticleDetailActivity detail = Screens.follow(list);
		Screens.waitFor(detail, () -> Screens.html(currentWebView(detail)).contains("Text of Article 01"));
		Screens.swipe(detail, detail.findViewById(R.id.viewpager), true);
		Screens.waitFor(detail, () -> Screens.html(currentWebView(detail)).contains("Text of Article 02"));

		detail.onBackPressed();
		// Robolectric does not hand results back by itself, so the detail's result is given to the
		// list by hand.
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		ViewPager minimal = (ViewPager) list.findViewById(R.id.minimal_pager);
		// After swiping to "Article 02" in the detail, the minimal pager must follow it to
		// position 2.
		Screens.waitFor(list, () -> minimal.getCurrentItem() == 2);
		Screens.waitForText(list, "Article 02");
	}
}
