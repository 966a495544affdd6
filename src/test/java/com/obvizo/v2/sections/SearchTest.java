package com.obvizo.v2.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.fragments.search.ResultSearchList;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.CustomGBPullToViewPager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The search of a section's list: the search cell of a list with categories, the search bar of a minimal list */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends SectionTestBase {

	/**
	 * Turns search on for the section with the given list template and serves twelve items. The
	 * tests expect titles a0 to a11, so "a1" matches three of them: a1, a10 and a11.
	 */
	private SwipeActivity articlesWithSearch(String template) throws Exception {
		changeSection("articles", new JSONObject().put("template", template).put("searchenabled", true)
				.put("searchurl", "https://app.appbuilder.example/apiv3/search/articles/?keywords=[KEYWORDS]"));
		backend.articles("articles", "a", 12);
		return open("articles");
	}

	/** Types the keywords in the search field on screen and starts the search: the results list that opens */
	private static ResultSearchList search(SwipeActivity root, String keywords) throws Exception {
		// The search field exists only once the section's list is built, which happens after the
		// activity opens.
		TestBackend.waitFor(() -> !views(root.mContent, EditText.class).isEmpty());
		EditText field = (EditText) root.mContent.findViewById(R.id.searchEdit);
		// The user taps the field: it has the focus (Robolectric's activity is told)
		field.requestFocus();
		shadowOf(root).setCurrentFocus(field);
		field.setText(keywords);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Runs the posted work of the search, the results fragment's transaction among it, before
		// shown() reads the content container.
		ShadowLooper.idleMainLooper();
		return shown(root);
	}

	/**
	 * Waits until the adapter holds the header plus count results. A wrong count times out rather
	 * than failing at once.
	 */
	private static ListView results(ResultSearchList result, int count) throws Exception {
		final ListView list = (ListView) result.getView().findViewById(R.id.search_list);
		// The list's first row is its header
		TestBackend.waitFor(() -> list.getAdapter().getCount() == count + 1);
		return list;
	}

	@Test
	public void searchOfAListWithCategoriesShowsTheResultsThatOpenTheirDetail() throws Exception {
		SwipeActivity root = articlesWithSearch("ARTICLE_LIST_CLASSIC");
		// Header at position 0, then the results in title order: a1 at 1, a10 at 2, a11 at 3.
		ListView list = results(search(root, "a1"), 3);
		assertEquals("a1", ((GBItem) list.getAdapter().getItem(1)).getTitle());
		assertEquals("a11", ((GBItem) list.getAdapter().getItem(3)).getTitle());

		// Position 2 is a10. The detail receives the results without the header, so it opens at
		// index 1.
		shadowOf(list).performItemClick(2);
		ArticleDetailActivity detail = next(root);
		assertEquals(1, detail.getIntent().getIntExtra("selectedItem", -1));
		assertEquals("a10", DataManager.instance().getItemsFromCacheForDetails(detail.getIntent().getStringArrayListExtra("items")).get(1).getTitle());

		// Keywords with an ampersand are searched whole: no item holds them
		ResultSearchList none = search(articlesWithSearch("ARTICLE_LIST_CLASSIC"), "a1&z");
		View noResult = none.getView().findViewById(R.id.search_noresult);
		ListView noneList = (ListView) none.getView().findViewById(R.id.search_list);
		// Waits for either outcome, so that a wrongly found result fails the assertion below
		// instead of timing out.
		TestBackend.waitFor(() -> noResult.getVisibility() == View.VISIBLE || noneList.getAdapter().getCount() > 1);
		assertEquals(1, noneList.getAdapter().getCount());
	}

	/** A finger going down the view: it brings the search bar of a minimal list */
	private static void flingDown(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at y 100, then 200 and 400 pixels lower within 40 ms: fast enough to count as a
		// fling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 500, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Searches from the search bar that a minimal list shows when the finger goes down it */
	private ResultSearchList searchFromMinimalList(String keywords) throws Exception {
		SwipeActivity root = articlesWithSearch("ARTICLE_LIST_MINIMAL_PHOTOS");
		TestBackend.waitFor(() -> !views(root.mContent, CustomGBPullToViewPager.class).isEmpty());
		flingDown(views(root.mContent, CustomGBPullToViewPager.class).get(0));
		return search(root, keywords);
	}

	@Test
	public void searchBarOfAListFindsItemsOrSaysThereAreNone() throws Exception {
		// "a11" matches only one of the twelve titles.
		ListView list = results(searchFromMinimalList("a11"), 1);
		assertEquals("a11", ((GBItem) list.getAdapter().getItem(1)).getTitle());

		ResultSearchList none = searchFromMinimalList("nothing");
		View noResult = none.getView().findViewById(R.id.search_noresult);
		TestBackend.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
		// Only the header row is left when nothing matches.
		assertEquals(1, results(none, 0).getAdapter().getCount());
	}
}
