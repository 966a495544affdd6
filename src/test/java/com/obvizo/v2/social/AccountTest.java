/*
 * Robolectric tests of account flows on the user API of a TestBackend. Each test loads the
 * settings from assets, resets the user, and seeds accounts.json with one account u1, which paul()
 * reads back at index 0. The helpers open the profile section and keep its controller in root,
 * reach the next screen with next, type into fields, and call backToRoot after another screen has
 * finished so the root can refresh. Assertions read the backend's accounts JSON and the login
 * state of GBApiUserManager, TwitterSharer and FacebookSharer. The Twitter flow is answered with
 * answerTwitter. The Facebook flow builds the SDK's LoginActivity and feeds its web dialog a
 * success redirect.
 */
package com.obvizo.v2.social;

import static com.obvizo.v2.social.SocialSupport.account;
import static com.obvizo.v2.social.SocialSupport.accounts;
import static com.obvizo.v2.social.SocialSupport.find;
import static com.obvizo.v2.social.SocialSupport.next;
import static com.obvizo.v2.social.SocialSupport.openSection;
import static com.obvizo.v2.social.SocialSupport.rowOf;
import static com.obvizo.v2.social.SocialSupport.settings;
import static com.obvizo.v2.social.SocialSupport.shown;
import static com.obvizo.v2.social.SocialSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.LoginOrSignupActivity;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.activities.ProfileListEditActivity;
import com.obvizo.v2.activities.ProfileListSettingsClassicActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.sections.SectionTestBase;
import com.obvizo.v2.views.cells.SettingsListClassicCell;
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
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Sign-up, log-in and log-out with e-mail, and the account's profile and settings, on the user API stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {

	private TestBackend backend;
	private ActivityController<SwipeActivity> root;

	@Before
	public void setUp() throws Exception {
		Settings.loadFromAssets();
		SocialSupport.resetUser();
		backend = TestBackend.start();
		// The seeded account with password "organ"; every later login uses these credentials, and
		// sign-ups are appended after it at index 1.
		backend.file("userapi/accounts.json", new JSONArray().put(account("u1", "paul@example.org", "organ", "Paul")).toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Sets the text directly, with no key events, which is all the screens read when their buttons
	 * are pressed.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The profile section, whose login screen is shown until one logs in. */
	private SwipeActivity profile() {
		// The controller is kept in the field so backToRoot can drive the lifecycle of this same
		// activity.
		root = openSection("profile");
		return root.get();
	}

	private SwipeActivity profileAfterClick(int button) {
		SwipeActivity a = profile();
		a.findViewById(button).performClick();
		return a;
	}

	/** Back on the root activity after another one finished over it. */
	private void backToRoot() {
		// Pause then resume replays what the root sees when a screen over it finishes; idling the
		// paused main looper then runs the work it posts.
		root.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Logs in through the login screen with the seeded credentials, waits for that screen to
	 * finish, then for the profile to show the account's display name.
	 */
	private SwipeActivity loggedInProfile() throws Exception {
		SwipeActivity a = profile();
		a.findViewById(R.id.login_login_button).performClick();
		LoginOrSignupActivity login = next(a, LoginOrSignupActivity.class);
		type(login, R.id.login_username_edit, "paul@example.org");
		type(login, R.id.login_password_edit, "organ");
		login.findViewById(R.id.login_login_or_register_button).performClick();
		TestBackend.waitFor(login::isFinishing);
		backToRoot();
		TestBackend.waitFor(() -> shows(a, "Paul"));
		return a;
	}

	/**
	 * Clicks the first button on the right of the navbar; on the profile this opens the account
	 * settings, and on the edit and settings screens it saves.
	 */
	private static void clickNavbarRightButton(Activity a) {
		((ViewGroup) shown(a, R.id.template_navbar_buttons_right)).getChildAt(0).performClick();
	}

	private ProfileListSettingsClassicActivity accountSettings(SwipeActivity a) {
		clickNavbarRightButton(a);
		return next(a, ProfileListSettingsClassicActivity.class);
	}

	/**
	 * Idles first so a dialog the click posts has been created before the latest one is read.
	 */
	private static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private JSONObject paul() throws Exception {
		// Reads the backend's current accounts file on each call, so values written by the app are
		// seen.
		return accounts(backend).getJSONObject(0);
	}

	@Test
	public void signUpWithEmailFromTheProfile() throws Exception {
		SwipeActivity a = profile();
		assertTrue(shows(a, "SIGN UP"));
		a.findViewById(R.id.login_signup_button).performClick();
		LoginOrSignupActivity signup = next(a, LoginOrSignupActivity.class);
		type(signup, R.id.login_name_edit, "Marie");
		type(signup, R.id.login_username_edit, "marie@example.org");
		type(signup, R.id.login_password_edit, "psalm");
		signup.findViewById(R.id.login_login_or_register_button).performClick();
		TestBackend.waitFor(signup::isFinishing);

		// A sign-up is appended after the seeded account, so it lands at index 1.
		JSONObject marie = accounts(backend).getJSONObject(1);
		assertEquals("marie@example.org", marie.getString("login"));
		assertEquals("Marie", marie.getJSONObject("attribs").getString("displayName"));
		backToRoot();
		// The "edit your profile" entry only appears once the new account is logged in.
		TestBackend.waitFor(() -> shows(a, "Marie") && shows(a, Languages.getEditYourProfile()));
	}

	@Test
	public void signUpIsRefusedForAnEmptyOrMalformedField() throws Exception {
		LoginOrSignupActivity signup = next(profileAfterClick(R.id.login_signup_button), LoginOrSignupActivity.class);
		type(signup, R.id.login_username_edit, "marie@example.org");
		type(signup, R.id.login_password_edit, "psalm");
		signup.findViewById(R.id.login_login_or_register_button).performClick();
		// Read without waiting: an empty name is refused on the device, before any request.
		assertEquals("Please fill all information before sign up", ShadowToast.getTextOfLatestToast());

		type(signup, R.id.login_name_edit, "Marie");
		type(signup, R.id.login_username_edit, "marie@example");
		signup.findViewById(R.id.login_login_or_register_button).performClick();
		// A login with no dot after the "@" is refused as an invalid e-mail, also before any
		// request.
		assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());

		type(signup, R.id.login_username_edit, "paul@example.org");
		signup.findViewById(R.id.login_login_or_register_button).performClick();
		// The duplicate e-mail is only found by the backend, so this toast arrives asynchronously
		// and must be awaited.
		TestBackend.waitFor(() -> "This email is already used".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signup.isFinishing());
		// After all three refusals the backend still holds only the seeded account, and no one is
		// logged in.
		assertEquals(1, accounts(backend).length());
		assertFalse(GBApiUserManager.instance().isLoggedIn());
	}

	/** Logs out from the account's settings, back on the login screen of the profile. */
	private void logOut(SwipeActivity a) throws Exception {
		ProfileListSettingsClassicActivity s = accountSettings(a);
		s.findViewById(R.id.settings_logout_button).performClick();
		// Logging out asks for confirmation; the positive button confirms it.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(s::isFinishing);
		assertFalse(GBApiUserManager.instance().isLoggedIn());
		backToRoot();
		TestBackend.waitFor(() -> shows(a, "LOG IN"));
	}

	@Test
	public void logInAndLogOutWithEmail() throws Exception {
		// The settings lambda switches the login template to SHORT before the profile opens.
		settings(g -> g.getJSONObject("login").put("template", "SHORT"));
		SwipeActivity a = loggedInProfile();
		assertTrue(GBApiUserManager.instance().isLoggedIn());
		// The backend marks the account as logged in, and logOut must clear that flag.
		assertTrue(paul().getBoolean("loggedIn"));
		logOut(a);
		assertFalse(paul().getBoolean("loggedIn"));
	}

	/** Unticks the service's account in the settings section (SettingsListClassicCell): the app signs out of it. */
	private static void disconnect(String service) {
		SwipeActivity s = openSection("settings").get();
		// Finds the settings cell whose label equals the service name.
		SettingsListClassicCell cell = (SettingsListClassicCell) find(s.getWindow().getDecorView(), v -> v instanceof SettingsListClassicCell
				&& service.contentEquals(((TextView) v.findViewById(R.id.settings_classic_textview)).getText()));
		// Still ticked: logging out of the app does not sign out of the service, so the click here
		// is what signs it out.
		assertTrue(cell.getServiceCheckBox().isChecked());
		cell.performClick();
	}

	/** The login or sign-up screen that the button of the profile opens. */
	private static ActivityController<LoginOrSignupActivity> loginOrSignup(SwipeActivity a, int button) {
		a.findViewById(button).performClick();
		// The controller is returned, not the activity, so withTwitter can pause and resume the
		// screen once the Twitter step returns.
		return Robolectric.buildActivity(LoginOrSignupActivity.class, shadowOf(a).getNextStartedActivity()).setup();
	}

	/** The Twitter button of the login or sign-up screen, the user's answer on Twitter's page, back on the screen. */
	private static void withTwitter(ActivityController<LoginOrSignupActivity> login, String screenName) throws Exception {
		assertTrue(shows(login.get(), "Facebook"));
		SectionTestBase.touch(shown(login.get(), R.id.login_twitter_button));
		// A null screen name answers with no account; the sign-up test expects that to end in the
		// error toast.
		TestBackend.answerTwitter(next(login.get(), LoginTwitterActivity.class), screenName);
		// Pausing and resuming the login screen delivers the return from the Twitter screen.
		login.pause().resume();
	}

	@Test
	public void signUpAndLogInWithTwitter() throws Exception {
		backend.file("twitter/accounts.json", new JSONArray().put(new JSONObject().put("id", "42").put("screen_name", "marie_t")
				.put("name", "Marie T.").put("profile_image_url", "{{BASE_URL}}/twitter/marie_normal.png")).toString());
		SwipeActivity a = profile();
		ActivityController<LoginOrSignupActivity> signup = loginOrSignup(a, R.id.login_signup_button);
		withTwitter(signup, null);
		TestBackend.waitFor(() -> Languages.getErrorTitle().equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(GBApiUserManager.instance().isLoggedIn());

		withTwitter(signup, "marie_t");
		TestBackend.waitFor(signup.get()::isFinishing);
		// The new account's socialId joins the "twitter_" prefix with the Twitter id 42.
		assertEquals("twitter_42", accounts(backend).getJSONObject(1).getString("socialId"));
		backToRoot();
		TestBackend.waitFor(() -> shows(a, "Marie T."));
		logOut(a);
		// After the app logout the Twitter session is still open; unticking it in settings is what
		// signs it out.
		disconnect("Twitter");
		assertFalse(TwitterSharer.getInstance().isLoggedOnTwitter());

		ActivityController<LoginOrSignupActivity> login = loginOrSignup(a, R.id.login_login_button);
		withTwitter(login, "marie_t");
		TestBackend.waitFor(login.get()::isFinishing);
		// Logging in again with the same Twitter account reuses the existing one, so there are
		// still two accounts.
		assertEquals(2, accounts(backend).length());
		backToRoot();
		TestBackend.waitFor(() -> shows(a, "Marie T."));
	}

	/**
	 * The Facebook button of the login screen, and the web dialog of Facebook's sign-in that the SDK opens for it: the
	 * user signs in there (the dialog gives the app the access token that Facebook gives for the user) or leaves it.
	 */
	private static void withFacebook(SwipeActivity a, String token) throws Exception {
		assertTrue(shows(a, "Twitter"));
		SectionTestBase.touch(shown(a, R.id.login_facebook_button));
		// The SDK starts its LoginActivity for a result; the intent is kept so the result can be
		// sent back to the profile later.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, started.intent);
		// Gives LoginActivity the caller's package, as a real start for a result would.
		shadowOf(c.get()).setCallingPackage(a.getPackageName());
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as installing the app does
		LoginActivity facebook = c.setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		if (token == null) {
			// A null token plays a user who leaves the dialog with back, cancelling the sign-in.
			d.onBackPressed();
		} else {
			WebView web = (WebView) find(d.getWindow().getDecorView(), v -> v instanceof WebView);
			// Hands the dialog's web client the success redirect carrying the token, as if the
			// sign-in page had redirected there.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=" + token + "&expires_in=5183999");
		}
		TestBackend.waitFor(facebook::isFinishing);
		// Forwards LoginActivity's result code and intent to the profile, the way the framework
		// returns a result.
		shadowOf(a).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
	}

	@Test
	public void signUpAndLogInWithFacebook() throws Exception {
		backend.file("facebook/accounts.json", new JSONArray().put(new JSONObject().put("id", "1001").put("name", "Anne F.")
				.put("email", "anne@example.org").put("access_token", "EAAanne1001")).toString());
		settings(g -> g.getJSONObject("login").put("template", "SOCIAL"));
		SwipeActivity a = profile();
		withFacebook(a, null);
		ShadowLooper.idleMainLooper();
		assertFalse(GBApiUserManager.instance().isLoggedIn());
		// After the cancelled sign-in the profile still shows its login screen.
		assertTrue(shows(a, "LOG IN"));

		withFacebook(a, "EAAanne1001");
		TestBackend.waitFor(() -> shows(a, "Anne F."));
		JSONObject anne = accounts(backend).getJSONObject(1);
		// The new account takes "facebook_" plus the Facebook id as its socialId, and takes its
		// e-mail from the Facebook account.
		assertEquals("facebook_1001", anne.getString("socialId"));
		assertEquals("anne@example.org", anne.getString("email"));
		logOut(a);
		disconnect("Facebook");
		assertFalse(FacebookSharer.getInstance().isLoggedOnFacebook());

		withFacebook(a, "EAAanne1001");
		TestBackend.waitFor(() -> shows(a, "Anne F."));
		// The second Facebook sign-in finds the existing account, so none is added.
		assertEquals(2, accounts(backend).length());
	}

	@Test
	public void aRestrictedSectionAsksForALoginFirst() throws Exception {
		// SOCIAL login template, and only the articles section restricted.
		settings(g -> {
			g.getJSONObject("login").put("template", "SOCIAL");
			g.getJSONObject("sections").getJSONObject("articles").put("isrestricted", true);
		});
		backend.articles("articles", "a", 3);
		root = openSection("articles");
		SwipeActivity a = root.get();
		assertTrue(shows(a, "Welcome"));
		// rowOf returns -1 while the article is not listed, because the login screen shows in its
		// place.
		assertEquals(-1, rowOf(a, "a0"));

		type(a, R.id.login_username_edit, "paul@example.org");
		// The wrong password is refused by the backend, so the toast is awaited and the login
		// screen stays.
		type(a, R.id.login_password_edit, "hymn");
		a.findViewById(R.id.login_login_button).performClick();
		TestBackend.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(GBApiUserManager.instance().isLoggedIn());
		assertTrue(shows(a, "Welcome"));

		type(a, R.id.login_password_edit, "organ");
		a.findViewById(R.id.login_login_button).performClick();
		// Once logged in, the section replaces the login screen with its list; the first article's
		// row appearing proves it.
		TestBackend.waitFor(() -> rowOf(a, "a0") >= 0);
		assertFalse(shows(a, "Welcome"));
	}

	/** The whole app restricted: its login, shown again as the screen turns, still lets the user in */
	@Test
	public void aRestrictedAppLetsTheUserInAfterTheScreenTurns() throws Exception {
		// The restriction is put on the whole app, not on a section.
		settings(g -> g.put("isrestricted", true).getJSONObject("login").put("template", "SOCIAL"));
		backend.articles("articles", "a", 3);
		root = openSection("articles");
		// recreate replays a configuration change such as the screen turning; the login must still
		// work afterwards.
		root.recreate();
		SwipeActivity a = root.get();
		type(a, R.id.login_username_edit, "paul@example.org");
		type(a, R.id.login_password_edit, "organ");
		a.findViewById(R.id.login_login_button).performClick();
		// The app-wide login shows as the fragment tagged APP_OVERLAY, which is removed once the
		// login succeeds.
		TestBackend.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("APP_OVERLAY") == null);
		assertTrue(rowOf(a, "a0") >= 0);
	}

	@Test
	public void editTheProfileAndItsPhoto() throws Exception {
		SwipeActivity a = loggedInProfile();
		find(a, Languages.getEditYourProfile()).performClick();
		ProfileListEditActivity edit = next(a, ProfileListEditActivity.class);
		// The first two field rows hold the display name and the description, as the saved attribs
		// show.
		ViewGroup fields = (ViewGroup) edit.findViewById(R.id.profile_infos_container);
		((EditText) fields.getChildAt(0).findViewById(R.id.profile_field_infos_title_edittext)).setText("Paul B.");
		((EditText) fields.getChildAt(1).findViewById(R.id.profile_field_infos_title_edittext)).setText("Organist");

		edit.findViewById(R.id.profile_picture_change_button).performClick();
		// The photo button opens a chooser whose wrapped intent, in EXTRA_INTENT, asks for
		// content.
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File photo = new File(edit.getCacheDir(), "me.jpg");
		// A real 40 × 40 JPEG is written to the cache so the returned Uri points at a readable
		// file.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Returns the file Uri as an OK result, the way a picker would.
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		clickNavbarRightButton(edit);
		TestBackend.waitFor(edit::isFinishing);
		JSONObject attribs = paul().getJSONObject("attribs");
		assertEquals("Paul B.", attribs.getString("displayName"));
		assertEquals("Organist", attribs.getString("description"));
		// The uploaded photo's URL lies under /userapi/photos/, starting with the user id u1.
		assertTrue(paul().getString("urlPhoto").contains("/userapi/photos/u1-"));
		backToRoot();
		TestBackend.waitFor(() -> shows(a, "Paul B.") && shows(a, "Organist"));
	}

	@Test
	public void changeTheLoginAndThePassword() throws Exception {
		SwipeActivity a = loggedInProfile();
		ProfileListSettingsClassicActivity s = accountSettings(a);
		// The e-mail field of the settings shows the current login and edits it in place.
		assertEquals("paul@example.org", ((TextView) s.findViewById(R.id.settings_email_button)).getText().toString());
		type(s, R.id.settings_email_button, "paul.b@example.org");
		clickNavbarRightButton(s);
		TestBackend.waitFor(s::isFinishing);
		// Saving the settings writes the new login to the account.
		assertEquals("paul.b@example.org", paul().getString("login"));

		ProfileListSettingsClassicActivity s2 = accountSettings(a);
		s2.findViewById(R.id.settings_password_button).performClick();
		// The password dialog holds three fields: old, new and confirmation; the old one must
		// match "organ".
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.old_password_edit)).setText("organ");
		((EditText) d.findViewById(R.id.new_password_edit)).setText("choir");
		((EditText) d.findViewById(R.id.confirm_new_password_edit)).setText("choir");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(s2::isFinishing);
		// After the change the backend holds the new password for the account.
		assertEquals("choir", paul().getString("password"));
	}

	@Test
	public void deleteTheAccount() throws Exception {
		SwipeActivity a = loggedInProfile();
		ProfileListSettingsClassicActivity s = accountSettings(a);
		s.findViewById(R.id.settings_delete_button).performClick();
		// Deleting also asks for confirmation; once confirmed, the backend has no accounts left
		// and the user is logged out.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(s::isFinishing);
		assertEquals(0, accounts(backend).length());
		assertFalse(GBApiUserManager.instance().isLoggedIn());
	}

	@Test
	public void askForAForgottenPassword() throws Exception {
		LoginOrSignupActivity login = next(profileAfterClick(R.id.login_login_button), LoginOrSignupActivity.class);
		login.findViewById(R.id.login_forgot_pass_button).performClick();
		AlertDialog d = dialog();
		// The forgotten-password dialog takes the e-mail in its EditText.
		find(d.getWindow().getDecorView(), EditText.class).setText("paul@example.org");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> Languages.getEmailWithPasswordWillBeSent().equals(ShadowToast.getTextOfLatestToast()));
		// The backend flags the account as having a password reset requested.
		assertTrue(paul().has("passwordResetRequested"));
	}
}
