/*
 * Robolectric tests of how the list fragments page, refresh and place a native ad over 25 served
 * articles in pages of 10. pull drags a ListView up from its end to load the next page or down
 * from its top to refresh. The navbar list does the same through swipes on its pager. Checks read
 * the fragments' item lists, whose titles come from titles.
 */
package com.obvizo.v2.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBItem;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the list bases do with a page of items, the next page (release to load more) and a refresh (pull to
 * refresh), and where a native ad goes among the articles.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		Settings.loadFromAssets();
		// NativeAd is set both before and after each test, so an ad served in one test cannot
		// reach another.
		NativeAd.serveNoAd();
		backend = TestBackend.start();
		Screens.articles(backend, "Article", 25);
	}

	@After
	public void tearDown() {
		NativeAd.serveNoAd();
		backend.stop();
	}

	/**
	 * Titles in list order, used for comparisons and as failure messages.
	 */
	private static List<String> titles(List<GBItem> items) {
		List<String> titles = new ArrayList<String>();
		for (GBItem item : items) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** The finger pulls the list up from its end (release to load more), or down from its top (pull to refresh) */
	private static void pull(FragmentActivity a, ListView list, boolean atEnd) throws Exception {
		// Brings the last or first row into view before the drag, since only there does a pull
		// load more or refresh.
		list.setSelection(atEnd ? list.getCount() - 1 : 0);
		// A frame lays the list out, so its position in the window is valid for computing the drag
		// points.
		Screens.frame(a);
		int[] at = new int[2];
		list.getLocationInWindow(at);
		float x = at[0] + list.getWidth() / 2f;
		// The drag spans 30% to 90% of the list's height; at the end it goes from bottom to top,
		// at the top from top to bottom.
		float top = at[1] + list.getHeight() * 0.3f, bottom = at[1] + list.getHeight() * 0.9f;
		Screens.drag(a, x, atEnd ? bottom : top, x, atEnd ? top : bottom);
	}

	@Test
	public void multicatListLoadsMoreAndRefreshes() throws Exception {
		FragmentActivity a = Screens.openSection(null);
		Screens.waitForText(a, "Article 01");
		SimpleMulticatListFragment page = Screens.fragment(a, SimpleMulticatListFragment.class);
		ListView list = Screens.find(page.getView(), ListView.class);
		assertEquals(10, page.getmItemsList().size());

		pull(a, list, true);
		// Pages of 10: the first pull gives 20 items, the second the last 5, for 25.
		Screens.waitFor(a, () -> page.getmItemsList().size() == 20);
		pull(a, list, true);
		Screens.waitFor(a, () -> page.getmItemsList().size() == 25);
		assertEquals("Article 25", page.getmItemsList().get(24).getTitle());

		// The backend now serves 3 other articles; the refresh must replace the list, leaving
		// exactly 3 items.
		Screens.articles(backend, "Fresh", 3);
		pull(a, list, false);
		Screens.waitForText(a, "Fresh 01");
		assertEquals(titles(page.getmItemsList()).toString(), 3, page.getmItemsList().size());
	}

	@Test
	public void navbarListLoadsMoreAndRefreshes() throws Exception {
		FragmentActivity a = Screens.openSection("ARTICLE_LIST_MINIMAL_PHOTOS");
		Screens.waitForText(a, "Article 01");
		SimpleNavbarListFragment list = Screens.fragment(a, SimpleNavbarListFragment.class);
		ViewPager pager = (ViewPager) list.getView().findViewById(R.id.minimal_pager);
		assertEquals(10, list.getmItemsList().size());

		pager.setCurrentItem(10, false); // the last article of the page, as after swiping through them
		Screens.swipe(a, pager, true);
		// Swiping forward from the last article loads the next page: 20 items, with "Article 11"
		// at index 10.
		Screens.waitFor(a, () -> list.getmItemsList().size() == 20);
		assertEquals("Article 11", list.getmItemsList().get(10).getTitle());
		// The pager stays where it was after the page is appended.
		assertEquals(10, pager.getCurrentItem());

		Screens.articles(backend, "Fresh", 3);
		// Swiping back from position 1 refreshes the list, which then holds the 3 new articles
		// while the pager stays at position 1.
		pager.setCurrentItem(1, false);
		Screens.swipe(a, pager, false);
		Screens.waitForText(a, "Fresh 01");
		assertEquals(titles(list.getmItemsList()).toString(), 3, list.getmItemsList().size());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void nativeAdTakesTheFourthRowOrTheLast() throws Exception {
		Screens.settings().put("ads", new JSONObject().put("native", new JSONObject().put("placement", "articles-native")));
		NativeAd.serveAd("Ad title", "Ad text", "Install", new NativeAd.Image(backend.server.getBaseUrl() + "/ad.png"), "https://ads.example/");
		FragmentActivity a = Screens.openSection(null);
		Screens.waitForText(a, "Article 01");
		SimpleMulticatListFragment page = Screens.fragment(a, SimpleMulticatListFragment.class);
		ListView list = Screens.find(page.getView(), ListView.class);
		// 10 articles plus one ad make 11 items, the ad taking index 3, the fourth row.
		Screens.waitFor(a, () -> page.getmItemsList().size() == 11);
		assertEquals("[Article 01, Article 02, Article 03, Ad title, Article 04]", titles(page.getmItemsList().subList(0, 5)).toString());

		// the ad is no article: the detail gets the articles alone, the one tapped at its place among them
		list.setSelection(4);
		// Row 4 is scrolled to first so that "Article 04" is on screen to be tapped.
		Screens.tapText(a, "Article 04");
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(10, detail.getStringArrayListExtra("items").size());
		// "Article 04" is "a3", its index among the 10 articles alone, not its row counting the
		// ad.
		assertEquals("a3", detail.getStringArrayListExtra("items").get(detail.getIntExtra("selectedItem", -1)));

		pull(a, list, true);
		// The next page adds 10 articles but no second ad: 21 items, the ad still at index 3.
		Screens.waitFor(a, () -> page.getmItemsList().size() == 21);
		assertEquals("Ad title", page.getmItemsList().get(3).getTitle());

		Screens.articles(backend, "Fresh", 2);
		pull(a, list, false);
		// With only 2 articles there is no fourth row, so the ad goes last.
		Screens.waitFor(a, () -> titles(page.getmItemsList()).toString().equals("[Fresh 01, Fresh 02, Ad title]"));
	}

	@Test
	public void searchCellComesBeforeTheItems() throws Exception {
		Screens.settings("sections", "articles").put("searchenabled", true);
		FragmentActivity a = Screens.openSection(null);
		Screens.waitForText(a, "Article 01");
		ListView list = Screens.find(Screens.fragment(a, SimpleMulticatListFragment.class).getView(), ListView.class);
		// The search cell is an EditText with a hint at the top of the list.
		assertTrue(Screens.find(list, EditText.class).getHint().length() > 0);

		Screens.tapText(a, "Article 02");
		Intent detail = shadowOf(a).getNextStartedActivity();
		// The search cell is not counted: the tapped "Article 02" still maps to "a1".
		assertEquals("a1", detail.getStringArrayListExtra("items").get(detail.getIntExtra("selectedItem", -1)));
	}

	@Test
	public void deactivatedAppGoesFishingUntilARefreshFindsItBack() throws Exception {
		FragmentActivity a = Screens.openSection(null);
		Screens.waitForText(a, "Article 01");
		SimpleMulticatListFragment page = Screens.fragment(a, SimpleMulticatListFragment.class);
		ListView list = Screens.find(page.getView(), ListView.class);

		File deactivated = new File(backend.dir, "deactivated");
		// createNewFile returning true shows the file did not exist before; its presence on the
		// backend makes the refresh switch to GoneFishingAdapter.
		assertTrue(deactivated.createNewFile());
		pull(a, list, false);
		Screens.waitFor(a, () -> list.getAdapter() instanceof GoneFishingAdapter);

		assertTrue(deactivated.delete());
		pull(a, list, false);
		// With the file gone, the next refresh brings the articles back in place of
		// GoneFishingAdapter.
		Screens.waitFor(a, () -> !(list.getAdapter() instanceof GoneFishingAdapter));
		Screens.waitForText(a, "Article 01");
	}
}
