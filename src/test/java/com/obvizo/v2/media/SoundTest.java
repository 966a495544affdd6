/*
 * Robolectric tests of sound playback in a podcast section and in a second section whose service
 * is SOUNDCLOUD. setUp copies the shipped podcasts section into that second section and serves
 * three episodes and three tracks from a TestBackend. Each stream URL is registered with
 * ShadowMediaPlayer, so a fake player prepares in PREPARATION ms and runs for DURATION ms. Tests
 * tap player buttons, then move the paused looper by those spans with idleFor. Along the way they
 * read the shared SoundManager's loading, playing and prepared states, the page and mini-player
 * buttons, and the pager that follows the playing item.
 */
package com.obvizo.v2.media;

import static com.obvizo.v2.media.MediaSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SoundCloudDetailActivity;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.ObservableWebView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SoundTest {

	/**
	 * Stream length in milliseconds; episodes carry it in seconds (60000 / 1000 = 60) as "length",
	 * while tracks carry the milliseconds as "duration".
	 */
	private static final int DURATION = 60000;
	/**
	 * Milliseconds a fake player spends preparing: right after a play tap SoundManager is loading,
	 * and only after idleFor(PREPARATION) is it playing.
	 */
	private static final int PREPARATION = 500;

	private TestBackend backend;
	private JSONObject settings;

	@Before
	public void setUp() throws Exception {
		reset();
		settings = shippedSettings();
		// a SoundCloud section beside the podcasts
		JSONObject soundcloud = new JSONObject(section(settings, "podcasts").toString()).put("title", "SoundCloud").put("service", "SOUNDCLOUD")
				.put("content", new JSONObject().put("url", "https://app.appbuilder.example/apiv3/getLastItems/soundcloud/"));
		// A section is wired in three places: its settings under "sections", its key in the root's
		// targets, and an entry under "section".
		settings.getJSONObject("gbsettings").getJSONObject("sections").put("soundcloud", soundcloud);
		settings.getJSONObject("gbsettings").getJSONObject("root").getJSONArray("targets").put("soundcloud");
		// The new entry under "section" is the podcasts object itself, not a copy, so both keys
		// refer to one JSON object.
		settings.getJSONObject("gbsettings").getJSONObject("section").put("soundcloud",
				settings.getJSONObject("gbsettings").getJSONObject("section").getJSONObject("podcasts"));
		load(settings);
		backend = TestBackend.start();
		JSONArray podcasts = new JSONArray();
		JSONArray tracks = new JSONArray();
		// Three items of each kind; track i gets playbackCount 10 + i, so track 2 gets 12.
		for (int i = 0; i < 3; i++) {
			podcasts.put(new JSONObject().put("id", "e" + i).put("type", "sound").put("title", "Episode " + i)
					.put("summary", "Summary of episode " + i).put("date", "2016-03-0" + (i + 1) + "T12:30:00+0100")
					.put("length", DURATION / 1000).put("streamUrl", stream("e" + i)).put("content", "<p>Notes of episode " + i + "</p>"));
			tracks.put(new JSONObject().put("id", "t" + i).put("type", "soundcloud").put("title", "Track " + i)
					.put("date", "2016-03-0" + (i + 1) + "T12:30:00+0100").put("duration", DURATION).put("playbackCount", 10 + i)
					.put("favoritingsCount", 3).put("streamUrl", stream("t" + i)));
			// Each URL the app will set on a player is registered with the shadow under the same
			// DataSource, so every stream has a known duration and preparation time.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream("e" + i)), new ShadowMediaPlayer.MediaInfo(DURATION, PREPARATION));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream("t" + i)), new ShadowMediaPlayer.MediaInfo(DURATION, PREPARATION));
		}
		backend.file("sections/podcasts.json", new JSONObject().put("items", podcasts).toString());
		backend.file("sections/soundcloud.json", new JSONObject().put("items", tracks).toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Builds the URL used both in the served items and in the isPlaying checks; for example "t2"
	 * gives the base URL followed by "/t2.mp3".
	 */
	private String stream(String id) {
		return backend.server.getBaseUrl() + "/" + id + ".mp3";
	}

	/**
	 * Opens the podcasts section and follows the tap on the episode with that title, returning the
	 * started detail activity.
	 */
	private Activity openEpisode(String title) throws Exception {
		Activity root = openSection("podcasts");
		return tapAndFollow(root, waitForText(root, title));
	}

	@Test
	public void podcastAndSoundCloudSectionsOpenTheTappedSoundInTheirDetailWhichPlaysIt() throws Exception {
		// Each row pairs a detail template with the simple name of the activity it is expected to
		// open.
		String[][] details = {{"ARTICLE_DETAIL_TOOLBARUP", "SoundPodcastDetailToolbarUpActivity"},
				{"SOUND_DETAIL_TOOLBAR_SWIPE", "SoundPodcastDetailToolbarSwipeActivity"},
				{"SOUND_DETAIL_TOOLBAR_ANDROID", "SoundPodcastDetailToolbarAndroidActivity"}};
		// Each pass sets the template, reloads the settings and reopens the section, so every row
		// starts from a fresh root.
		for (String[] d : details) {
			detail(settings, "podcasts").put("template", d[0]);
			load(settings);
			Activity episode = openEpisode("Episode 1");
			assertEquals(d[1], episode.getClass().getSimpleName());
			// The title is read from the pager's current page, showing the detail opened at the
			// tapped episode.
			assertEquals("Episode 1", ((TextView) currentPage(episode).getView().findViewById(R.id.sound_title)).getText().toString());
		}

		Activity root = openSection("soundcloud");
		Activity track = tapAndFollow(root, waitForText(root, "Track 2"));
		assertEquals(SoundCloudDetailActivity.class, track.getClass());
		assertEquals("Track 2", ((TextView) currentPage(track).getView().findViewById(R.id.sound_title)).getText().toString());
		// its page is on screen above the player, and a swipe shows the track beside it
		assertTrue(currentPage(track).getView().findViewById(R.id.sound_title).getGlobalVisibleRect(new Rect()));
		// A rightward drag of 0.8 width shows the previous item, Track 1; the leftward drag
		// returns to Track 2, so the stream played later is t2.
		drag(pagerOf(track), pagerOf(track).getWidth() * 0.8f, 0);
		assertEquals("Track 1", ((TextView) currentPage(track).getView().findViewById(R.id.sound_title)).getText().toString());
		drag(pagerOf(track), -pagerOf(track).getWidth() * 0.8f, 0);
		// its player plays the track
		tap(track.findViewById(R.id.souncloud_player).findViewById(R.id.player_play_btn));
		// Right after the tap the track is still loading; playing is checked only once PREPARATION
		// has elapsed.
		assertTrue(SoundManager.instance().isLoading());
		idleFor(PREPARATION);
		assertTrue(SoundManager.instance().isPlaying(stream("t2")));
	}

	@Test
	public void anEpisodePlaysFromThePagesPlayerAndTheMiniPlayerGoesOnWithTheNext() throws Exception {
		Activity episode = openEpisode("Episode 0");
		View page = currentPage(episode).getView();
		View play = page.findViewById(R.id.player_play_btn);

		// loading, then playing
		tap(play);
		assertTrue(SoundManager.instance().isLoading());
		// While loading, the play button is disabled and the loading indicator is visible; once
		// playing it is enabled again and selected.
		assertFalse(play.isEnabled());
		assertEquals(View.VISIBLE, page.findViewById(R.id.player_loading_indicator).getVisibility());
		idleFor(PREPARATION);
		assertTrue(SoundManager.instance().isPlaying(stream("e0")));
		assertTrue(play.isEnabled());
		assertTrue(play.isSelected());

		// scrolled down past the player, the mini player shows the episode (a test's WebView has no height, so the
		// page cannot scroll that far: its scroll view's callback is given the scroll)
		View mini = episode.findViewById(R.id.sound_miniplayer);
		assertFalse(mini.isShown());
		((ObservableWebView.OnScrollChangedCallback) currentPage(episode)).onScroll(0, page.getHeight());
		// Work posted by the scroll callback runs only when the looper is idled.
		idle();
		assertTrue(mini.isShown());
		assertEquals("Episode 0", ((TextView) mini.findViewById(R.id.sound_miniplayer_title)).getText().toString());
		View miniPlay = mini.findViewById(R.id.miniplayer_play_btn);
		assertTrue(miniPlay.isSelected());

		// it pauses the episode and resumes it where it was
		tap(miniPlay);
		assertFalse(SoundManager.instance().isPlaying());
		assertFalse(miniPlay.isSelected());
		// Pausing from the mini player also clears the page's play button, so both buttons reflect
		// one shared playback state.
		assertFalse(play.isSelected());
		tap(miniPlay);
		assertTrue(SoundManager.instance().isPlaying(stream("e0")));
		// Resuming plays e0 again at once with no loading phase, since its player stayed prepared
		// while paused.
		assertFalse(SoundManager.instance().isLoading());

		// paused, its "next" shows the next episode's page and plays it
		tap(miniPlay);
		// Forward moves the pager to index 1 and loads Episode 1, which needs PREPARATION before
		// it is playing.
		tap(mini.findViewById(R.id.miniplayer_forward_btn));
		assertEquals(1, pagerOf(episode).getCurrentItem());
		assertEquals("Episode 1", ((TextView) mini.findViewById(R.id.sound_miniplayer_title)).getText().toString());
		idleFor(PREPARATION);
		assertTrue(SoundManager.instance().isPlaying(stream("e1")));
		assertTrue(miniPlay.isSelected());
	}

	@Test
	public void anEpisodeThatEndsGoesOnWithTheNextAndAMediaErrorStopsIt() throws Exception {
		// An error is scheduled 1000 ms into e0's playback; it affects only players of that
		// stream, so e1 and e2 play to their end.
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(stream("e0")))
				.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
		// Starting at Episode 1 means its end leads to Episode 2, the last one.
		Activity episode = openEpisode("Episode 1");
		View play = currentPage(episode).getView().findViewById(R.id.player_play_btn);
		tap(play);
		idleFor(PREPARATION);
		assertTrue(SoundManager.instance().isPlaying(stream("e1")));

		// at its end the next one is loaded, its page shown, and played; the last one stops at its end
		idleFor(DURATION);
		// idleFor(DURATION) reaches the end of e1; the extra idle runs the work posted for moving
		// to the next item.
		idle();
		assertTrue(SoundManager.instance().isLoading());
		assertEquals(2, pagerOf(episode).getCurrentItem());
		idleFor(PREPARATION);
		assertTrue(SoundManager.instance().isPlaying(stream("e2")));
		idleFor(DURATION);
		// e2 is the last episode, so at its end nothing else starts and the pager stays at index
		// 2.
		assertFalse(SoundManager.instance().isPlaying());
		assertEquals(2, pagerOf(episode).getCurrentItem());

		// the first one's stream fails after a second of play: it stops, and the player is ready to try again
		pagerOf(episode).setCurrentItem(0, false);
		idle();
		View first = currentPage(episode).getView();
		View firstPlay = first.findViewById(R.id.player_play_btn);
		tap(firstPlay);
		idleFor(PREPARATION);
		assertTrue(SoundManager.instance().isPlaying(stream("e0")));
		// Playback reaches the scheduled error offset here.
		idleFor(1000);
		assertFalse(SoundManager.instance().isPlaying());
		assertFalse(SoundManager.instance().isPrepared(stream("e0")));
		assertTrue(firstPlay.isEnabled());
		// After the error the player is reset for a retry: the button is enabled, the indicator is
		// INVISIBLE, and e0 is no longer prepared.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.player_loading_indicator).getVisibility());
		tap(firstPlay);
		// A retry tap starts a fresh load rather than resuming.
		assertTrue(SoundManager.instance().isLoading());
	}
}
