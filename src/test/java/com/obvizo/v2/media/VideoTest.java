/*
 * Robolectric tests of the video section and of how a video is played. setUp serves four file
 * videos, then gives item 0 a banner with a still image, makes item 1 a YouTube video and adds two
 * pictures to item 2. Tests open the section and tap a title into its detail, and read the HTML
 * loaded into its shadow WebView. They also invoke the page's JavaScript interface objects
 * directly with call and jsInterface. Intents the detail starts are turned into
 * VideoPlayerActivity instances or handed back as results by hand. Fake apps added to the shadow
 * package manager make browser and YouTube intents resolve.
 */
package com.obvizo.v2.media;

import static com.obvizo.v2.media.MediaSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.HTML5VideoFullScreenActivity;
import com.obvizo.v2.activities.OpenPhotoGalleryActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.views.TouchImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;


@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoTest {

	private TestBackend backend;
	private JSONObject settings;

	@Before
	public void setUp() throws Exception {
		reset();
		settings = shippedSettings();
		load(settings);
		backend = TestBackend.start();
		JSONArray items = new JSONArray();
		// Four items v0..v3; each item's "content" is "<p>Text of video i</p>", which the template
		// test looks for in the loaded HTML.
		for (int i = 0; i < 4; i++) {
			items.put(new JSONObject().put("id", "v" + i).put("type", "video").put("title", "Video " + i)
					.put("summary", "About video " + i).put("date", "2016-03-0" + (i + 1) + "T12:30:00+0100").put("length", 65)
					.put("subtype", "File").put("videoUrl", videoUrl(i)).put("url", "https://videos.example/" + i)
					.put("content", "<p>Text of video " + i + "</p>"));
		}
		// the first video is shown with a banner whatever the section's template, the second is on YouTube
		items.getJSONObject(0).put("contentTemplate", "GBArticleContentTemplateTypeBanner").put("image", backend.server.getBaseUrl() + "/still.png");
		// The YouTube id yt-1 appears both as videoId and in the watch URL, and the YouTube test
		// expects that id in the player intent.
		items.getJSONObject(1).put("subtype", "Youtube").put("videoId", "yt-1").put("videoUrl", "https://www.youtube.com/watch?v=yt-1");
		// 640×360 still shown as the banner of item 0.
		servePng(backend, "still.png", 640, 360);
		// the third has two pictures in its page
		servePng(backend, "i1.png", 400, 300);
		servePng(backend, "i2.png", 400, 300);
		// The pictures are listed in order i1, i2, so opening "i2" puts the gallery pager at index
		// 1.
		items.getJSONObject(2).put("images", new JSONArray()
				.put(new JSONObject().put("id", "i1").put("url", backend.server.getBaseUrl() + "/i1.png"))
				.put(new JSONObject().put("id", "i2").put("url", backend.server.getBaseUrl() + "/i2.png")));
		backend.file("sections/videos.json", new JSONObject().put("items", items).toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * For example, i = 2 gives the base URL followed by "/v2.mp4".
	 */
	private String videoUrl(int i) {
		return backend.server.getBaseUrl() + "/v" + i + ".mp4";
	}

	/** The video section in its list template, and the detail activity of the tapped video. */
	private Activity openVideo(String title) throws Exception {
		Activity root = openSection("videos");
		return tapAndFollow(root, waitForText(root, title));
	}

	@Test
	public void eachListTemplateOpensTheTappedVideoInEachDetailTemplate() throws Exception {
		String[][] cases = { // list template, video tapped, detail template, its activity, page template
				{"VIDEO_LIST_CLASSIC", "2", "ARTICLE_DETAIL_TOOLBARUP", "VideoDetailToolbarUpActivity", "CLASSIC"},
				{"VIDEO_LIST_CLASSIC_UNE", "2", "ARTICLE_DETAIL_TOOLBAR_SWIPE", "VideoDetailToolbarSwipeActivity", "BANNER"},
				{"VIDEO_LIST_GRID_CLASSIC", "2", "ARTICLE_DETAIL_TOOLBAR_ANDROID", "VideoDetailToolbarAndroidActivity", "CLASSIC"},
				{"VIDEO_LIST_VISUELS", "2", "VIDEO_DETAIL_TOOLBARUP", "VideoDetailClassicActivity", "BANNER"},
				{"VIDEO_LIST_SLIDESHOW", "3", "ARTICLE_DETAIL_TOOLBARUP", "VideoDetailToolbarUpActivity", "BANNER"},
				{"VIDEO_LIST_UNEGRID", "2", "ARTICLE_DETAIL_TOOLBAR_SWIPE", "VideoDetailToolbarSwipeActivity", "CLASSIC"},
				{"VIDEO_LIST_MINIMAL_PHOTOS", "0", "ARTICLE_DETAIL_TOOLBAR_ANDROID", "VideoDetailToolbarAndroidActivity", "BANNER"}};
		// Each case sets the list template, the detail template and the page's content template,
		// then reloads. Assertion messages carry the list template so a failing row names itself.
		for (String[] c : cases) {
			section(settings, "videos").put("template", c[0]);
			detail(settings, "videos").put("template", c[2]).put("contenttemplate", c[4]);
			load(settings);

			Activity root = openSection("videos");
			Activity detail = tapAndFollow(root, waitForText(root, "Video " + c[1]));
			assertEquals(c[0], c[3], detail.getClass().getSimpleName());
			Fragment page = currentPage(detail);
			// BANNER maps to VideoDetailBannerFragment and any other value to
			// VideoDetailClassicFragment.
			assertEquals(c[0], c[4].equals("BANNER") ? "VideoDetailBannerFragment" : "VideoDetailClassicFragment",
					page.getClass().getSimpleName());
			// The tapped item's own content text in the last loaded HTML shows the page rendered
			// that item.
			assertTrue(c[0], shadowOf(find(page.getView(), WebView.class)).getLastLoadDataWithBaseURL().data
					.contains("<p>Text of video " + c[1] + "</p>"));
		}
	}

	@Test
	public void aFileVideoPlaysInTheAppsPlayerFromItsBannerOrItsPage() throws Exception {
		Activity detail = openVideo("Video 0");
		tap(currentPage(detail).getView().findViewById(R.id.image_header));
		// Robolectric records started activities without launching them, so the player is built
		// from the recorded intent.
		Intent played = shadowOf(detail).getNextStartedActivityForResult().intent;
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, played).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player));
		assertEquals(videoUrl(0), video.getVideoURIString());
		assertEquals(View.VISIBLE, player.findViewById(R.id.video_progress).getVisibility());
		// Preparation is triggered by hand; before it the progress view is VISIBLE, after it the
		// state is START and the progress is GONE.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, player.findViewById(R.id.video_progress).getVisibility());

		// the page of a video without banner shows its title, date and video, that plays from its script
		pagerOf(detail).setCurrentItem(2);
		idle();
		String page = shadowOf(find(currentPage(detail).getView(), WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h1>Video 2</h1>") && page.contains("2016</div>")
				&& page.contains("onclick=\"Android.openVideo('" + videoUrl(2) + "', true);\""));
		call(jsInterface(detail, "Android"), "openVideo", videoUrl(2), true);
		ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(VideoPlayerActivity.class.getName(), next.intent.getComponent().getClassName());
		// The player intent carries the URL in its "player_url" extra.
		assertEquals(videoUrl(2), next.intent.getStringExtra("player_url"));
	}

	@Test
	public void aYouTubeVideoPlaysInTheYouTubeAppElseItsPageOpens() throws Exception {
		// An https viewer lets the YouTube watch link resolve when no YouTube app is installed.
		installViewer("https");
		Activity detail = openVideo("Video 1");
		Object page = jsInterface(detail, "Android");

		// no YouTube app: the user is offered it, and the video's link opens
		call(page, "openVideo", "https://www.youtube.com/watch?v=yt-1", false);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("missing"));
		// The watch link passed to openVideo is the one opened.
		assertEquals("https://www.youtube.com/watch?v=yt-1", shadowOf(detail).getNextStartedActivity().getDataString());

		// the YouTube app plays the video's id
		installYouTube();
		call(page, "openVideo", "https://www.youtube.com/watch?v=yt-1", false);
		ShadowActivity.IntentForResult youtube = shadowOf(detail).getNextStartedActivityForResult();
		// The request code, the action and the video id extra identify a standalone YouTube play
		// request.
		assertEquals(101, youtube.requestCode);
		assertEquals(YouTubeStandalonePlayer.ACTION_PLAY, youtube.intent.getAction());
		assertEquals("yt-1", youtube.intent.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));

		// it answers it cannot play: the user is told how to fix it, and the video's page opens
		shadowOf(detail).receiveResult(youtube.intent, Activity.RESULT_CANCELED,
				new Intent().putExtra(YouTubeStandalonePlayer.EXTRA_INITIALIZATION_RESULT, "SERVICE_VERSION_UPDATE_REQUIRED"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("update"));
		assertEquals("https://videos.example/1", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void aMediaErrorOfUnknownKindClosesThePlayerAndTheVideoOpensOutsideTheApp() throws Exception {
		// An http viewer is installed so the outside view started at the end has an app to resolve
		// to.
		installViewer("http");
		Activity detail = openVideo("Video 0");
		tap(currentPage(detail).getView().findViewById(R.id.image_header));
		Intent played = shadowOf(detail).getNextStartedActivityForResult().intent;
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, played).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player));
		MediaPlayer.OnErrorListener errors = video.getOnErrorListener();
		MediaPlayer mp = new MediaPlayer();

		// a malformed stream is played again from its url; a timeout leaves the player open
		assertTrue(errors.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(videoUrl(0), video.getVideoURIString());
		errors.onError(mp, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
		assertFalse(player.isFinishing());

		// an unknown error closes it with RESULT_OK, and the detail opens the video outside the app
		errors.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, -38);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		// The player's result code and intent are passed back to the detail by hand, as the real
		// framework would on finish.
		shadowOf(detail).receiveResult(played, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		Intent outside = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(videoUrl(0), outside.getDataString());
	}

	@Test
	public void aVideoOfAnArticlePlaysFullScreen() throws Exception {
		// An articles section with two items is served, so "Article 0" can be tapped.
		backend.articles("articles", "Article ", 2);
		Activity root = openSection("articles");
		Activity article = tapAndFollow(root, waitForText(root, "Article 0"));
		// The VideoHTML5 interface's viewVideo is called with videoUrl(3), and the full-screen
		// activity is expected to play exactly that URL.
		call(jsInterface(article, "VideoHTML5"), "viewVideo", videoUrl(3));
		idle();
		Activity full = follow(article);
		assertEquals(HTML5VideoFullScreenActivity.class, full.getClass());
		// Checks that the FLAG_FULLSCREEN bit is set in the window flags.
		assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(videoUrl(3), shadowOf((VideoView) full.findViewById(R.id.video_player)).getVideoURIString());
	}

	@Test
	public void aPictureOfAVideosPageOpensTheGalleryThatSwipesZoomsAndClosesWhenDraggedDown() throws Exception {
		Activity detail = openVideo("Video 2");
		// Opens the gallery on picture "i2" of item 2's page, its second picture.
		call(jsInterface(detail, "GalleryPicture"), "showDetailGalleryImage", "i2", false, 40, 120, 0, 0);
		Activity gallery = follow(detail);
		assertEquals(OpenPhotoGalleryActivity.class, gallery.getClass());
		ViewPager pager = pagerOf(gallery);
		assertEquals(1, pager.getCurrentItem());

		// A rightward drag of 0.8 width returns to index 0.
		drag(pager, pager.getWidth() * 0.8f, 0);
		assertEquals(0, pager.getCurrentItem());
		TouchImageView first = shownPicture(pager);
		waitFor(() -> first.getDrawable() != null);
		doubleTap(first);
		assertEquals(2f, first.getCurrentZoom(), 0.01f);
		doubleTap(first);
		assertEquals(1f, first.getCurrentZoom(), 0.01f);
		assertFalse(gallery.isFinishing());

		// A downward drag of 0.6 height at scale 1 finishes the gallery.
		drag(first, 0, pager.getHeight() * 0.6f);
		assertTrue(gallery.isFinishing());
	}

	/** The picture of the page a gallery shows. */
	private static TouchImageView shownPicture(ViewPager pager) {
		// Pager children are not kept in page order, so the page on screen is the child whose left
		// edge equals the pager's scroll offset; if none matches, an AssertionError is thrown.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return find(pager.getChildAt(i), TouchImageView.class);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** An app that views links of the scheme (a browser). */
	private static void installViewer(String scheme) {
		// Matches ACTION_VIEW intents whose data has the given scheme.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme(scheme);
		install(new ComponentName("com.example.browser", "com.example.browser.View"), filter);
	}

	private static void installYouTube() {
		// The standalone player activity is registered in the YouTube package under ACTION_PLAY,
		// so the same openVideo call now starts it instead of showing the dialog.
		install(new ComponentName(YouTubeStandalonePlayer.YOUTUBE_PACKAGE, "com.google.android.youtube.api.StandalonePlayerActivity"),
				new IntentFilter(YouTubeStandalonePlayer.ACTION_PLAY));
	}

	private static void install(ComponentName activity, IntentFilter filter) {
		// Implicit intents sent with startActivity carry CATEGORY_DEFAULT, so a filter without
		// that category would not match them.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The activity is added only if absent, so installing twice keeps a single entry before
		// its filter is added.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}
}
