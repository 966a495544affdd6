/*
 * Tests podcast downloads through GBDownloadManager. One test bookmarks an episode, confirms the
 * download dialog and reads the saved file. The other starts downloads directly, to see that a
 * failure leaves no file and falls back to the stream url. A download counts as done once its item
 * leaves the manager's queue.
 */
package com.obvizo.v2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.views.CommonToolbarItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		// The download manager is reset, so reference numbers start again from 1. Settings come
		// from the assets.
		AdsTestSupport.resetSingletons();
		Settings.loadFromAssets();
		backend = TestBackend.start();
		backend.file("sections/podcasts.json", "{\"items\":["
				+ "{\"id\":\"p1\",\"type\":\"sound\",\"title\":\"Episode 1\",\"streamUrl\":\"{{BASE_URL}}/stream/p1.mp3\",\"downloadUrl\":\"{{BASE_URL}}/episodes/p1.mp3\"},"
				+ "{\"id\":\"p2\",\"type\":\"sound\",\"title\":\"Episode 2\",\"streamUrl\":\"{{BASE_URL}}/stream/p2.mp3\",\"downloadUrl\":\"{{BASE_URL}}/episodes/p2.mp3\"}]}");
		// Only p1 has a file in the data folder. The second test expects p2's download to fail and
		// p1's to succeed.
		backend.file("files/episodes/p1.mp3", "ID3 episode one");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void aPodcastIsDownloadedForOfflinePlay() throws Exception {
		Activity root = AdsTestSupport.openSection("podcasts").get();
		ListView list = AdsTestSupport.find(root.getWindow().getDecorView(), ListView.class).get(0);
		// With two episodes listed, the wait is for at least three rows. Row 1 opens the episode
		// whose saved file must hold p1's text.
		TestBackend.waitFor(() -> list.getAdapter().getCount() >= 3);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detailIntent = shadowOf(root).getNextStartedActivity();
		Activity detail = AdsTestSupport.follow(detailIntent).get();
		// Bookmarking a sound asks whether to download it, and the positive button starts the
		// download.
		favorite(detail).performClick();
		// "Download the file?" Yes
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		GBSound episode = (GBSound) detailIntent.getParcelableArrayListExtra("items").get(0);
		// -1 means the item has left the queue, whether its download finished or failed.
		TestBackend.waitFor(() -> GBDownloadManager.instance().getReferenceOfItemIfInQueue(episode) == -1);
		File file = new File(GBDownloadManager.instance().getDataSource(episode));
		assertEquals("ID3 episode one", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** A download that fails leaves no file: the episode plays from its stream, and the next download may go */
	@Test
	public void aDownloadThatFails() throws Exception {
		GBDownloadManager downloads = GBDownloadManager.instance();
		GBSound missing = new GBSound(new JSONObject().put("id", "p2").put("type", "sound")
				.put("streamUrl", "https://app.appbuilder.example/stream/p2.mp3").put("downloadUrl", "https://app.appbuilder.example/episodes/p2.mp3"));
		assertTrue(downloads.beginDownload(missing, "podcasts"));
		TestBackend.waitFor(() -> downloads.getReferenceOfItemIfInQueue(missing) == -1);
		// the first download of the manager is the reference 1
		assertEquals(GBDownloadManager.PROGRESS_FAILED, downloads.getDownloadProgress(1));
		assertFalse(downloads.isItemDownloadedOrDownloading(missing));
		// After the failure, the data source falls back to the stream url.
		assertEquals("https://app.appbuilder.example/stream/p2.mp3", downloads.getDataSource(missing));

		GBSound served = new GBSound(new JSONObject().put("id", "p1").put("type", "sound").put("downloadUrl", "https://app.appbuilder.example/episodes/p1.mp3"));
		assertTrue(downloads.beginDownload(served, "podcasts"));
		TestBackend.waitFor(() -> downloads.getReferenceOfItemIfInQueue(served) == -1);
		// 100 is a finished download's progress. This one has reference 2, the manager's second
		// download.
		assertEquals(100, downloads.getDownloadProgress(2));
		// nothing of the failed one stays in the downloads folder
		File[] kept = new File(downloads.getDataSource(served)).getParentFile().listFiles();
		// A single file in the served episode's folder means the failed p2 left nothing behind.
		assertEquals(1, kept.length);
	}

	/** The button that bookmarks the item shown */
	private static View favorite(Activity detail) {
		// Finds the toolbar item of type FAVORITE, then the first view at or under it, in tree
		// order, that has a click listener.
		for (CommonToolbarItem item : AdsTestSupport.find(detail.getWindow().getDecorView(), CommonToolbarItem.class)) {
			if (item.getType() == CommonToolbarItem.ItemType.FAVORITE) {
				for (View v : AdsTestSupport.find(item, View.class)) {
					if (v.hasOnClickListeners()) {
						return v;
					}
				}
			}
		}
		throw new AssertionError("no favorite button");
	}
}
