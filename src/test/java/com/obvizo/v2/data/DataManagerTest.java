/*
 * Checks the data manager against a local backend that serves 25 articles in the articles section:
 * paging, favorites across a reset of the manager, a stopped server, the deactivation flag and an
 * image download. Each callback of the shared listener lands in answers or raises failures, and
 * next(count) blocks until the count-th answer has come. Settings are loaded from the assets
 * before the backend starts, and the backend is stopped after each test.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.models.GBItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	private TestBackend backend;
	/**
	 * Answers in the order they came, read through next; JUnit makes a new instance for each test,
	 * so each test starts with an empty list.
	 */
	private final List<IDataManager.ItemsContainer> answers = new ArrayList<IDataManager.ItemsContainer>();
	private int failures;

	private final IDataManager.ItemsListener listener = new IDataManager.ItemsListener() {
		@Override
		public void itemsRetrieved(IDataManager.ItemsContainer container) {
			answers.add(container);
		}

		@Override
		public void itemsNotRetrieved() {
			failures++;
		}
	};

	@Before
	public void setUp() throws Exception {
		Settings.loadFromAssets();
		// The tests expect the first page to begin with a0, the second with a10, and 25 items in
		// all.
		backend = TestBackend.start().articles("articles", "a", 25);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Answers pile up, so count is the running number of requests so far: after two requests
	 * next(2) returns answers.get(1).
	 */
	private IDataManager.ItemsContainer next(final int count) throws Exception {
		TestBackend.waitFor(() -> answers.size() >= count);
		return answers.get(count - 1);
	}

	@Test
	public void sectionItemsComeInPages() throws Exception {
		DataManager.instance().getItems(listener, "articles", -1, false);
		IDataManager.ItemsContainer page = next(1);
		assertEquals(10, page.items.size());
		assertEquals("a0", page.items.get(0).getTitle());

		// The next page is asked with the nextPage that the previous answer gave; the answer to
		// this call is expected to carry isRTLM.
		DataManager.instance().getItems(listener, page.nextPage, "articles", -1, null, false, true, true, false);
		page = next(2);
		assertTrue(page.isRTLM);
		assertEquals("a10", page.items.get(0).getTitle());

		DataManager.instance().getItems(listener, page.nextPage, "articles", -1, null, false, true, true, false);
		page = next(3);
		// 25 items in pages of 10 give 10, 10 and then 5, and the last page has no nextPage.
		assertEquals(5, page.items.size());
		assertNull(page.nextPage);
	}

	@Test
	public void favoritesAreKeptAcrossARestart() throws Exception {
		DataManager.instance().getItems(listener, "articles", -1, false);
		GBItem item = next(1).items.get(3);
		DataManager.instance().addFavorite(item, "articles");

		// The favorite and, below, its deletion must survive a reset of the data manager, so the
		// answer cannot come from the old instance.
		TestBackend.resetDataManager();
		assertTrue(DataManager.instance().isFavorite(item));
		DataManager.instance().deleteFavorite(item);
		TestBackend.resetDataManager();
		assertFalse(DataManager.instance().isFavorite(item));
	}

	@Test
	public void backendErrorReachesItemsNotRetrieved() throws Exception {
		// Only the server stops, so the request must end in exactly one itemsNotRetrieved and no
		// answer.
		backend.server.stop();
		DataManager.instance().getItems(listener, "articles", -1, false);
		TestBackend.waitFor(() -> failures == 1);
		assertTrue(answers.isEmpty());
	}

	@Test
	public void deactivatedAppIsReported() throws Exception {
		assertTrue(new File(backend.dir, "deactivated").createNewFile());
		DataManager.instance().getItems(listener, "articles", -1, false);
		// Either callback may end this request; the test waits for one of them and then checks
		// only the deactivation flag.
		TestBackend.waitFor(() -> failures + answers.size() == 1);
		assertTrue(DataManager.instance().isAppDeactivate());
	}

	/** With native graphics, as the README's start draws the screen, an image that the app downloads decodes too */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadedImageDecodesUnderNativeGraphics() throws Exception {
		File png = new File(backend.dir, "files/banner.png");
		png.getParentFile().mkdirs();
		// A 40 by 20 PNG under files/ is served at /banner.png; a width of 40 shows that it
		// decoded.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals(40, DataManager.instance().getSettingsBitmap(backend.server.getBaseUrl() + "/banner.png").getWidth());
	}
}
