/*
 * Robolectric tests of the comment screens reached from an article's detail. setUp serves two
 * comments for article a1. openComments opens that article's detail through ArticleDetailTest,
 * taps the comment toolbar item and waits for the list. Posting goes through CommentPostActivity,
 * and postedComments reads the backend's comment file back to see what was stored. The tests cover
 * reading and posting, posting after a Twitter sign-in, and the post button being disabled while a
 * field is empty or the mail is malformed.
 */
package com.obvizo.v2.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.CommentPostActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.sections.SectionTestBase;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reading the comments of an article and posting one, from the detail's comment button.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		Settings.loadFromAssets();
		backend = TestBackend.start();
		Screens.articles(backend, "Article", 5);
		// Comments for "Article 02" (id a1), served with the later one first.
		backend.file("comments/a1.json", new JSONArray()
				.put(new JSONObject().put("id", "c2").put("type", "comment").put("author", "Bea").put("content", "Second comment")
						.put("date", "2016-03-02T10:00:00+0100"))
				.put(new JSONObject().put("id", "c1").put("type", "comment").put("author", "Al").put("content", "First comment")
						.put("date", "2016-03-01T10:00:00+0100")).toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The comments of "Article 02", opened from its detail */
	private CommentListActivity openComments() throws Exception {
		ArticleDetailActivity detail = ArticleDetailTest.openDetail(null, null);
		ArticleDetailTest.tapToolbar(detail, CommonToolbarItem.ItemType.COMMENT);
		CommentListActivity comments = Screens.follow(detail);
		// Waiting for one comment's text makes sure the list has loaded before any assertion.
		Screens.waitForText(comments, "First comment");
		return comments;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static CommonNavbarButton postButton(CommentPostActivity post) {
		return Screens.find(post.findViewById(R.id.navbar), CommonNavbarButton.class, true);
	}

	private String postedComments() throws Exception {
		// Reads the comment file from the backend's directory, so a post counts only once it
		// reaches that file.
		return new String(Files.readAllBytes(new File(backend.dir, "comments/a1.json").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void readAndPostComments() throws Exception {
		CommentListActivity comments = openComments();
		// The later comment must appear above the earlier one, the order in which they are served.
		assertTrue(Screens.texts(comments).toString(), Screens.texts(comments).indexOf("Second comment") < Screens.texts(comments).indexOf("First comment"));
		SectionTestBase.assertDrawn(comments.findViewById(R.id.comments_list));
		// One shown text must match the formatted date pattern; its unescaped dot accepts any
		// single character there.
		assertTrue(Screens.texts(comments).toString(), Screens.texts(comments).stream().anyMatch(t -> t.matches("3/2/16 10:00.AM")));

		Screens.tap(comments, comments.findViewById(R.id.comments_postbar));
		CommentPostActivity post = Screens.follow(comments);
		type(post, R.id.comments_post_username, "Chris");
		type(post, R.id.comments_post_mail, "chris@example.org");
		type(post, R.id.comments_post_body, "My comment");
		Screens.tap(post, postButton(post));
		Screens.waitFor(post, post::isFinishing);
		// The post screen finishes with RESULT_OK after a successful post.
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertTrue(postedComments().contains("My comment"));

		// The result is forwarded by hand, after which the list must show the new comment.
		shadowOf(comments).receiveResult(post.getIntent(), Activity.RESULT_OK, shadowOf(post).getResultIntent());
		Screens.waitForText(comments, "My comment");
	}

	@Test
	public void commentAsTheTwitterUser() throws Exception {
		// The Twitter account the backend answers with when the test signs in as "marie_t".
		backend.file("twitter/accounts.json", new JSONArray().put(new JSONObject().put("id", "42").put("screen_name", "marie_t")
				.put("name", "Marie T.").put("profile_image_url", "{{BASE_URL}}/twitter/marie_normal.png")).toString());
		// Comments require authentication here, so the post screen must first show its login view.
		Screens.settings().put("authentification", new JSONObject().put("comments", true));
		CommentListActivity comments = openComments();
		Screens.tap(comments, comments.findViewById(R.id.comments_postbar));
		// Built through a controller rather than Screens.follow, so the test can pause and resume
		// it after the sign-in.
		ActivityController<CommentPostActivity> controller = Robolectric.buildActivity(CommentPostActivity.class, shadowOf(comments).getNextStartedActivity()).setup();
		CommentPostActivity post = controller.get();
		assertTrue(post.findViewById(R.id.comments_loginview).isShown());
		Screens.tap(post, post.findViewById(R.id.comments_login_twitter));
		TestBackend.answerTwitter(Screens.follow(post), "marie_t");
		TestBackend.waitFor(() -> StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER) != null);
		// Pausing and resuming makes the screen see the signed-in user and hide its login view.
		controller.pause().resume();
		assertFalse(post.findViewById(R.id.comments_loginview).isShown());

		type(post, R.id.comments_post_username, "Marie");
		type(post, R.id.comments_post_mail, "marie@example.org");
		type(post, R.id.comments_post_body, "Signed comment");
		Screens.tap(post, postButton(post));
		Screens.waitFor(post, post::isFinishing);
		JSONObject posted = new JSONArray(postedComments()).getJSONObject(0);
		// The stored author is the Twitter screen name, not the typed user name, and the Twitter
		// user id is attached.
		assertEquals("marie_t", posted.getString("author"));
		assertEquals("42", posted.getString("socialUserId"));
	}

	@Test
	public void aCommentWithAnEmptyFieldIsRefused() throws Exception {
		CommentListActivity comments = openComments();
		Screens.tap(comments, comments.findViewById(R.id.comments_postbar));
		CommentPostActivity post = Screens.follow(comments);
		type(post, R.id.comments_post_username, "Chris");
		type(post, R.id.comments_post_mail, "chris@example.org");
		type(post, R.id.comments_post_body, "My comment");
		assertTrue(postButton(post).isEnabled());

		// Blanks each field in turn while the other two keep their values, then restores it, so
		// each required field is tested alone.
		int[] fields = { R.id.comments_post_username, R.id.comments_post_mail, R.id.comments_post_body };
		String[] values = { "Chris", "chris@example.org", "My comment" };
		for (int i = 0; i < fields.length; i++) {
			type(post, fields[i], "");
			assertFalse(postButton(post).isEnabled());
			// Tapping the disabled button must not post or finish the screen.
			Screens.tap(post, postButton(post));
			assertFalse(post.isFinishing());
			type(post, fields[i], values[i]);
		}
		// A mail with nothing after "@" also keeps the button disabled.
		type(post, R.id.comments_post_mail, "chris@");
		assertFalse(postButton(post).isEnabled());
		// None of the refused attempts reached the comment file.
		assertFalse(postedComments().contains("My comment"));
	}
}
