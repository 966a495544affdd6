package com.obvizo.v2.social;

import static com.obvizo.v2.social.SocialSupport.clickRow;
import static com.obvizo.v2.social.SocialSupport.currentPage;
import static com.obvizo.v2.social.SocialSupport.find;
import static com.obvizo.v2.social.SocialSupport.next;
import static com.obvizo.v2.social.SocialSupport.openSection;
import static com.obvizo.v2.social.SocialSupport.rowOf;
import static com.obvizo.v2.social.SocialSupport.settings;
import static com.obvizo.v2.social.SocialSupport.shown;
import static com.obvizo.v2.social.SocialSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Twitter and Facebook sections: the feeds that the backend gathers from the networks, shown by the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SocialSectionsTest {

	/**
	 * Started anew in setUp and stopped in tearDown; its files sections/twitter.json and
	 * sections/facebook.json hold the feeds of the two sections.
	 */
	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		// Tests that change no template run on the settings shipped in the assets.
		Settings.loadFromAssets();
		backend = TestBackend.start();
		JSONArray tweets = new JSONArray();
		for (int i = 0; i < 3; i++) {
			tweets.put(new JSONObject().put("id", "t" + i).put("type", "tweet").put("author", "Chapelle").put("authorAccount", "@chapelle")
					.put("content", "Tweet " + i + " http://example.org").put("date", "2016-03-01T12:30:00+0100"));
		}
		// The infos block feeds the account header: the profile tests look for the bio "News of
		// the chapel", the fullName "The chapel" and followersCount 40 as texts on screen.
		backend.file("sections/twitter.json", new JSONObject().put("items", tweets).put("infos", new JSONObject().put("type", "twitter")
				.put("screenName", "chapelle").put("fullName", "The chapel").put("bio", "News of the chapel")
				.put("tweetsCount", 3).put("followersCount", 40).put("followingCount", 2)).toString());
	}

	@After
	public void tearDown() {
		// Each test gets its own backend, since setUp starts one every time.
		backend.stop();
	}

	/** Clicks the second tweet of the section and checks that the detail opens on it. */
	private void opensTheSecondTweet(SwipeActivity section) throws Exception {
		// The text must be the TextView's whole text, link included, since SocialSupport matches
		// with contentEquals and not on a part.
		clickRow(section, "Tweet 1 http://example.org");
		// Fails with "no activity started" when the click launched nothing; otherwise the detail
		// is built from the app's own intent.
		TweetDetailActivity detail = next(section, TweetDetailActivity.class);
		// The detail holds several pages, and currentPage takes the visible fragment's view, so
		// this checks that the page shown is the clicked tweet.
		TextView content = (TextView) currentPage(detail).findViewById(R.id.tweet_content);
		assertEquals("Tweet 1 http://example.org", content.getText().toString());
		assertEquals("@chapelle", ((TextView) currentPage(detail).findViewById(R.id.tweet_author_account)).getText().toString());
	}

	@Test
	public void twitterClassicListOpensATweet() throws Exception {
		// Runs on the shipped settings loaded in setUp; clickRow itself waits for the row to
		// appear.
		opensTheSecondTweet(openSection("twitter").get());
	}

	@Test
	public void twitterPhotoListShowsTheAccountAndOpensATweet() throws Exception {
		// The edit goes into gbsettings.sections.twitter.template and is loaded before the section
		// is built.
		settings(g -> g.getJSONObject("sections").getJSONObject("twitter").put("template", "TWITTER_LIST_BANNER"));
		SwipeActivity section = openSection("twitter").get();
		// The bio is the sign that the header is drawn before any tweet is clicked.
		TestBackend.waitFor(() -> shows(section, "News of the chapel"));
		opensTheSecondTweet(section);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the texts measured as drawn
	public void twitterBannerListShowsTheAccountAndOpensATweet() throws Exception {
		settings(g -> g.getJSONObject("sections").getJSONObject("twitter").put("template", "TWITTER_LIST_PROFILE"));
		SwipeActivity section = openSection("twitter").get();
		// Both the full name and the followers count must show before any width is read.
		TestBackend.waitFor(() -> shows(section, "The chapel") && shows(section, "40"));
		// Each count and its label must fit its text as the paint measures it: a view 30 px wide
		// with a text measured at 32 px fails with "<text> is cut".
		for (int id : new int[] { R.id.tweets_nb, R.id.tweets_str, R.id.followers_nb, R.id.followers_str, R.id.following_nb, R.id.following_str }) {
			TextView t = (TextView) shown(section, id);
			assertTrue(t.getText() + " is cut", t.getWidth() >= t.getPaint().measureText(t.getText().toString()));
		}
		opensTheSecondTweet(section);
	}

	@Test
	public void facebookPageShowsItsInfosAndStatuses() throws Exception {
		// A link item l0 with title and link comes first, then the plain statuses s0 and s1, in
		// that order.
		JSONArray statuses = new JSONArray().put(new JSONObject().put("id", "l0").put("type", "link").put("author", "The chapel")
				.put("content", "Read this").put("title", "A page").put("link", "http://example.org").put("date", "2016-03-01T12:30:00+0100"));
		for (int i = 0; i < 2; i++) {
			statuses.put(new JSONObject().put("id", "s" + i).put("type", "status").put("author", "The chapel")
					.put("content", "Status " + i).put("date", "2016-03-01T12:30:00+0100"));
		}
		// The page's infos: its content "facebook.com/chapel" and likesCount 12 are what the
		// header row shows.
		backend.file("sections/facebook.json", new JSONObject().put("items", statuses).put("infos", new JSONObject().put("type", "facebook")
				.put("title", "The chapel").put("content", "facebook.com/chapel").put("likesCount", 12)).toString());
		SwipeActivity section = openSection("facebook").get();
		// Status 1 is the last item of the feed, so once its row is in the adapter the whole feed
		// is there.
		TestBackend.waitFor(() -> rowOf(section, "Status 1") >= 0);
		// The page's content and its likes count share one adapter position, the header row, which
		// must come before the first status's row.
		assertEquals(rowOf(section, "facebook.com/chapel"), rowOf(section, "12"));
		assertTrue(rowOf(section, "facebook.com/chapel") < rowOf(section, "Status 0"));
		// a shared link's text starts below the lines of its header
		View text = find(section, "Read this");
		// Two parents up from the text is the row that also holds the header's time label.
		View header = ((View) text.getParent().getParent()).findViewById(R.id.facebook_link_ago);
		// Tops are relative to each view's parent, so each is shifted by its parent's top: a text
		// at 10 in a parent at 40 (50) clears a header bottom of 20 in a parent at 20 (40).
		assertTrue(text.getTop() + ((View) text.getParent()).getTop() >= header.getBottom() + ((View) header.getParent()).getTop());
	}
}
