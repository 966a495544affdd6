/*
 * Tests the live section's services: plain radio, radio without a stream, live video, and Live+
 * with and without its history. Before each test, ShadowMediaPlayer is told how the stream
 * behaves. The liveService helper switches the section to another service with history on and five
 * items. waitPlaying advances the main looper clock in 50 ms steps while polling SoundManager for
 * the stream's playing state. Live+ tests serve their song list as sections/live.json and wait for
 * the pager or title to show it.
 */
package com.obvizo.v2.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.live.LivePlusRadioClassic;
import com.obvizo.v2.fragments.live.LiveRadioClassic;
import com.obvizo.v2.utils.media.SoundManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class LiveTest extends SectionTestBase {

	/**
	 * ShadowMediaPlayer matches data sources by value, so the player must be given this exact
	 * string. The video test expects the same string as the player's URL.
	 */
	private static final String STREAM = "https://app.appbuilder.example/live/stream.mp3";

	@Before
	public void stream() {
		// The stream, as the device's player finds it: ready 100 ms after it is asked, an hour long
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 100));
	}

	/**
	 * historyenabled and nbitems are fixed here. A null contentUrl leaves url out of content,
	 * since JSONObject.put removes a key given null.
	 */
	private static void liveService(String service, String contentUrl) throws Exception {
		changeSection("live", new JSONObject().put("service", service).put("historyenabled", true).put("nbitems", 5)
				.put("content", new JSONObject().put("url", contentUrl)));
	}

	private static void waitPlaying(boolean playing) throws Exception {
		TestBackend.waitFor(() -> {
			// Each poll moves the paused clock by 50 ms, so after two polls the stream's 100 ms
			// preparation has passed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return SoundManager.instance().isPlaying(STREAM) == playing;
		});
	}

	@Test
	public void liveRadioPlaysAndStops() throws Exception {
		SwipeActivity root = open("live");
		LiveRadioClassic live = shown(root);
		ImageButton play = (ImageButton) live.getView().findViewById(R.id.live_player_play_button);
		assertEquals("Live radio", ((TextView) live.getView().findViewById(R.id.live_title)).getText().toString());

		touch(play);
		waitPlaying(true);
		// The play button's selected state follows playback and is cleared again by the second
		// touch.
		assertTrue(play.isSelected());
		touch(play);
		waitPlaying(false);
		assertFalse(play.isSelected());
	}

	@Test
	public void aLiveRadioWithoutAStreamGivesThePlayerNothing() throws Exception {
		// A null streamurlandroid is checked to leave SoundManager with no data source after play
		// is touched.
		changeSection("live", new JSONObject().put("streamurlandroid", JSONObject.NULL));
		LiveRadioClassic live = shown(open("live"));
		touch(live.getView().findViewById(R.id.live_player_play_button));
		assertNull(SoundManager.instance().getDataSource());
	}

	@Test
	public void liveVideoOpensTheStreamInThePlayer() throws Exception {
		liveService("LIVEVIDEO", null);
		SwipeActivity root = open("live");
		List<ImageButton> buttons = views(shown(root).getView(), ImageButton.class);
		// The last ImageButton on the page is taken to be the video play button.
		buttons.get(buttons.size() - 1).performClick();
		VideoPlayerActivity player = next(root);
		assertEquals(STREAM, player.getIntent().getStringExtra("player_url"));
	}

	@Test
	public void livePlusShowsTheSongsPlayedAndPlaysTheRadio() throws Exception {
		liveService("LIVEPLUS", Settings.getBaseUrl() + "/apiv3/getLastItems/live/");
		// Three songs, newest first. The pager is expected to hold two pages, so the song whose
		// title and author are dashes is not one of them.
		backend.file("sections/live.json", "{\"items\":["
				+ "{\"id\":\"s3\",\"type\":\"live\",\"title\":\"Amazing grace\",\"author\":\"The choir\",\"duration\":240},"
				+ "{\"id\":\"s2\",\"type\":\"live\",\"title\":\"-\",\"author\":\"-\"},"
				+ "{\"id\":\"s1\",\"type\":\"live\",\"title\":\"Oh happy day\",\"author\":\"Gospel band\",\"duration\":300}]}");
		SwipeActivity root = open("live");
		LivePlusRadioClassic live = shown(root);
		final ViewPager pager = views(live.getView(), ViewPager.class).get(0);
		// The list comes from the backend, so the pager's count is polled until both songs are
		// there.
		TestBackend.waitFor(() -> pager.getAdapter().getCount() == 2);

		// The song on air is the newest, shown last
		assertEquals(1, pager.getCurrentItem());
		assertEquals("The choir", ((TextView) live.getView().findViewById(R.id.liveplus_cell_author)).getText().toString());
		assertEquals("Amazing grace", ((TextView) live.getView().findViewById(R.id.liveplus_cell_title)).getText().toString());

		// Only the song on air has a player
		for (ImageButton play : views(pager, ImageButton.class)) {
			// Pages of the pager can share the play button id, so only the visible one is touched.
			if (play.getId() == R.id.live_player_play_button && play.getVisibility() == View.VISIBLE) {
				touch(play);
			}
		}
		waitPlaying(true);
	}

	/** Live+ without its history shows the song on air; when the list refreshed half a minute later holds fewer songs, it shows the newest left */
	@Test
	public void livePlusWithoutHistoryShowsTheSongOnAirAfterARefresh() throws Exception {
		changeSection("live", new JSONObject().put("service", "LIVEPLUS").put("historyenabled", false).put("nbitems", 5)
				.put("content", new JSONObject().put("url", Settings.getBaseUrl() + "/apiv3/getLastItems/live/")));
		backend.file("sections/live.json", "{\"items\":[{\"id\":\"s3\",\"type\":\"live\",\"title\":\"Amazing grace\",\"author\":\"The choir\"},"
				+ "{\"id\":\"s2\",\"type\":\"live\",\"title\":\"Swing low\",\"author\":\"The quartet\"},"
				+ "{\"id\":\"s1\",\"type\":\"live\",\"title\":\"Oh happy day\",\"author\":\"Gospel band\"}]}");
		LivePlusRadioClassic live = shown(open("live"));
		TextView title = (TextView) live.getView().findViewById(R.id.liveplus_cell_title);
		TestBackend.waitFor(() -> title.getText().toString().equals("Amazing grace"));

		backend.file("sections/live.json", "{\"items\":[{\"id\":\"s4\",\"type\":\"live\",\"title\":\"Deep river\",\"author\":\"The choir\"}]}");
		// Half a minute of main looper time is run. The test then waits for the title to show the
		// only song of the new list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		TestBackend.waitFor(() -> title.getText().toString().equals("Deep river"));
	}
}
