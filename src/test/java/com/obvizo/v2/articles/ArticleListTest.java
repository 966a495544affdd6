/*
 * Robolectric tests that open the article section in each list template and tap one title.
 * readAndOpen checks the intent the tap starts: the toolbar-up detail activity, the ids of the
 * first page of 10 articles, and a selected index that points at the tapped article.
 */
package com.obvizo.v2.articles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.data.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading an article section in each list template: the section's list shows the stand-in's articles, and a tap on
 * one opens the detail on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		Settings.loadFromAssets();
		backend = TestBackend.start();
		Screens.articles(backend, "Article", 25);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Shows the section in the template, taps the article, and checks the detail is asked for it among the page */
	private void readAndOpen(String template, String title, int index) throws Exception {
		FragmentActivity list = Screens.openSection(template);
		Screens.tapText(list, title);

		// The tap only records the started intent; nothing is launched, so the extras can be read
		// directly.
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleDetailToolbarUpActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the ids of the loaded page, 10 articles, not only the tapped one.
		assertEquals(10, detail.getStringArrayListExtra("items").size());
		// selectedItem indexes the items list; for "Article 02" it must give "a1", since ids start
		// at a0 and titles at 01.
		assertEquals("a" + index, detail.getStringArrayListExtra("items").get(detail.getIntExtra("selectedItem", -1)));
	}

	@Test
	public void classic() throws Exception {
		readAndOpen("ARTICLE_LIST_CLASSIC", "Article 02", 1);
	}

	@Test
	public void classicUne() throws Exception {
		readAndOpen("ARTICLE_LIST_CLASSIC_UNE", "Article 02", 1);
	}

	@Test
	public void grid() throws Exception {
		readAndOpen("ARTICLE_LIST_GRID_CLASSIC", "Article 02", 1);
	}

	@Test
	public void gridUne() throws Exception {
		readAndOpen("ARTICLE_LIST_UNEGRID", "Article 02", 1);
	}

	@Test
	public void minimal() throws Exception {
		// The minimal list taps "Article 01", so the expected id is "a0".
		readAndOpen("ARTICLE_LIST_MINIMAL_PHOTOS", "Article 01", 0);
	}

	@Test
	public void slideshow() throws Exception {
		// The slideshow taps "Article 04", id "a3".
		readAndOpen("ARTICLE_LIST_SLIDESHOW", "Article 04", 3);
	}

	@Test
	public void visuels() throws Exception {
		readAndOpen("ARTICLE_LIST_VISUELS", "Article 02", 1);
	}

	@Test
	public void checkerboard() throws Exception {
		readAndOpen("ARTICLE_LIST_CHECKERBOARD", "Article 02", 1);
	}
}
