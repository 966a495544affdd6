/*
 * Tests the bookmarks section through one article under Robolectric. The article is marked as a
 * favorite from its detail screen, which makes it appear in the bookmarks list. The list then
 * opens the same detail activity, and the article is removed through the navbar's edit mode. The
 * helpers open, shown, build, views, tap, touch, withText and the backend field are inherited from
 * SectionTestBase.
 */
package com.obvizo.v2.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.cells.BookmarkListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest extends SectionTestBase {

	@Test
	public void itemKeptFromItsDetailIsListedOpenedAndRemoved() throws Exception {
		// Three articles are served; the assertions below expect the one at index 1 to be titled
		// a1.
		backend.articles("articles", "a", 3);
		SwipeActivity root = open("bookmarks");
		View page = shown(root).getView();
		// With no favorite kept yet, the page shows its empty-state view.
		assertTrue(page.findViewById(R.id.bookmarks_empty).isShown());

		// Kept with the favorite button of the article's detail
		ArrayList<GBItem> articles = new ArrayList<GBItem>(items("articles", false));
		// Index 1 selects the second article. The intent is kept so its component can be compared
		// with the activity the bookmark list starts later.
		Intent detail = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(root, "articles", articles, 1);
		Activity article = build(detail);
		for (CommonToolbarItem item : views(article.getWindow().getDecorView(), CommonToolbarItem.class)) {
			// Only the FAVORITE item is tapped, and its selected state shows that the favorite was
			// recorded.
			if (item.getType() == CommonToolbarItem.ItemType.FAVORITE) {
				tap(item);
				assertTrue(item.isSelected());
			}
		}
		article.finish();

		// The section is opened again so its list is built while the favorite exists.
		root = open("bookmarks");
		page = shown(root).getView();
		ListView list = (ListView) page.findViewById(R.id.boorkmarks_list);
		// Posted main-thread work runs before the adapter is counted.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("a1", ((GBItem) list.getAdapter().getItem(0)).getTitle());

		// It opens in its section's detail
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(root).getNextStartedActivity();
		// Only the component is compared, so the test checks that the bookmark opens the same
		// detail activity class.
		assertEquals(detail.getComponent(), opened.getComponent());

		// Edit, then its delete button
		tap(withText(page.findViewById(R.id.navbar), CommonNavbarButton.class, Languages.getEdit()));
		// The delete button sits inside the first cell and is touched only after Edit was tapped.
		touch(views(list, BookmarkListClassicCell.class).get(0).findViewById(R.id.bookmark_delete_button));
		ShadowLooper.idleMainLooper();
		// Removal is checked both in the stored favorites and in the list's adapter.
		assertFalse(DataManager.instance().isFavorite(articles.get(1)));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(list.isEnabled()); // it takes taps again
	}
}
