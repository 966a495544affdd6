/*
 * Shows a login form or a signup form in one screen, chosen by the "isSignup" extra that
 * startActivity puts on the intent. onCreate reads that flag and builds one of two UIs; both first
 * call initCommonUIParts, which sets up the close cross, the background, the "or" divider and the
 * Facebook/Twitter buttons. The form buttons check their fields and pass them to GBApiUserManager
 * with this activity as the GBApiUserListener, and onRequestSuccess closes the screen. A Twitter
 * click only sets mSignUpWithTwitter; the next onResume consumes that flag and runs the API login.
 * Facebook results arrive through onActivityResult and are forwarded to the active Session, while
 * onStart and onStop keep an app-wide counter that starts and stops stats tracking.
 */
package com.obvizo.v2.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.LoginUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Flow is slightly different if it's a signup or a login. In case of signup,
 * the user can set all registration info here
 */
public class LoginOrSignupActivity extends Activity implements GBApiUserManager.GBApiUserListener {

	/**
	 * Tag for the GBLog debug lines written in checkSocialConnectionState and onActivityResult.
	 */
	private static final String TAG = LoginOrSignupActivity.class.getSimpleName();
	/**
	 * Light grey border used for every text field background; it is also passed to
	 * animateFieldError so an animated field uses the same border colour.
	 */
	private static final int EDITTEXT_BORDER_COLOR = Color.parseColor("#dbdbdb");

	/**
	 * Bound to the same view id in both flows: it holds a username or email when logging in and an
	 * email when signing up.
	 */
	private EditText mLogOrRegisterEmail;
	private EditText mPassword;
	/**
	 * Assigned only by initSignupUI, so it stays null in the login flow; only the signup click
	 * handler reads it.
	 */
	private EditText mRegisterName;
	// to know if it's a signin or signup flow
	private boolean mIsSignup = false;
	/**
	 * Set by the Twitter button click and read, then cleared, by checkSocialConnectionState on the
	 * next onResume, so each click leads to at most one API login.
	 */
	private boolean mSignUpWithTwitter = false;

	/**
	 * Stores the flow under the "isSignup" key that onCreate reads back; the bottom-to-top entry
	 * animation pairs with the top-to-bottom exit in finish.
	 */
	public static void startActivity(Activity activity, boolean isSignup) {
		Intent intent = new Intent(activity, LoginOrSignupActivity.class);
		intent.putExtra("isSignup", isSignup);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}

	@Override
	public void finish() {
		super.finish();
		// Because finish is overridden, the cross button and onRequestSuccess both close the
		// screen with the same slide-down exit.
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_second_step_login_or_register);

		// Requires the intent to carry extras, which startActivity always adds; a missing key
		// falls back to the login flow.
		mIsSignup = getIntent().getExtras().getBoolean("isSignup", false);
		if (mIsSignup) {
			initSignupUI();
		} else {
			initLoginUI();
		}

		// Keeps the soft keyboard hidden when the screen opens until the user taps a field.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initLoginUI() {
		// Common parts are built first so both flows share the same background, divider and social
		// buttons.
		initCommonUIParts();

		// init title
		String title = Languages.getLogin();

		TextView loginTitle = (TextView) findViewById(R.id.login_title);

		loginTitle.setTextSize(Settings.getGbsettingsLoginTitlefontSize());
		loginTitle.setTextColor(Settings.getGbsettingsLoginTitlefontColor());
		loginTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTitlefontUrl()));
		loginTitle.setText(title);

		// init username edittext
		mLogOrRegisterEmail = (EditText) findViewById(R.id.login_username_edit);
		// On API 16 and later setBackground is used, and on older devices the deprecated
		// setBackgroundDrawable is used; both get the same white drawable with a grey border.
		if (Utils.hasJellyBean_API16()) {
			mLogOrRegisterEmail.setBackground(LoginUtils.createButtonBackground(LoginOrSignupActivity.this, Color.WHITE,
					EDITTEXT_BORDER_COLOR, true));
		} else {
			mLogOrRegisterEmail.setBackgroundDrawable(LoginUtils.createButtonBackground(LoginOrSignupActivity.this, Color.WHITE,
					EDITTEXT_BORDER_COLOR, true));
		}
		mLogOrRegisterEmail.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mLogOrRegisterEmail.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mLogOrRegisterEmail.setHintTextColor(Color.GRAY);
		mLogOrRegisterEmail.setHint(Languages.getUserNameOrEmail());

		// init password edittext
		mPassword = (EditText) findViewById(R.id.login_password_edit);
		if (Utils.hasJellyBean_API16()) {
			mPassword.setBackground(LoginUtils.createButtonBackground(LoginOrSignupActivity.this, Color.WHITE,
					EDITTEXT_BORDER_COLOR, true));
		} else {
			mPassword.setBackgroundDrawable(LoginUtils.createButtonBackground(LoginOrSignupActivity.this, Color.WHITE,
					EDITTEXT_BORDER_COLOR, true));
		}
		mPassword.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mPassword.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mPassword.setHintTextColor(Color.GRAY);
		mPassword.setHint(Languages.getPassword());

		// init login button
		Button loginButton = (Button) findViewById(R.id.login_login_or_register_button);
		loginButton.setTextSize(Settings.getGbsettingsLoginLoginButtontextfontSize());
		loginButton.setTextColor(Settings.getGbsettingsLoginLoginButtontextfontColor());
		loginButton
				.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginLoginButtontextfontUrl()));
		loginButton.setText(Languages.getConnect());
		// Combines the configured button colour with its configured opacity into one colour for
		// the pressed-state background.
		int color = UiUtils.addOpacity(Settings.getGbsettingsLoginLoginbuttonbackgroundcolor(),
				Settings.getGbsettingsLoginLoginbuttonbackgroundopacity());

		if (Utils.hasJellyBean_API16()) {
			loginButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(LoginOrSignupActivity.this, color,
					true));
		} else {
			loginButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(
					LoginOrSignupActivity.this, color, true));
		}
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = mLogOrRegisterEmail.getText().toString();
				String password = mPassword.getText().toString();

				// Both fields must pass isStringValid before any request is sent. Otherwise each
				// failing field is animated separately, so with a filled username and an empty
				// password only the password field is animated, and one toast is shown.
				if (Utils.isStringValid(email) && Utils.isStringValid(password)) {
					// we hide soft keyboard
					UiUtils.hideSoftKeyboard(LoginOrSignupActivity.this);

					// This activity is passed both as the context and as the listener, so the
					// result comes back through onRequestSuccess or onRequestFailed.
					GBApiUserManager.instance().doInternLogin(LoginOrSignupActivity.this, email, password,
							LoginOrSignupActivity.this);
				} else {
					if (!Utils.isStringValid(email)) {
						LoginUtils.animateFieldError(mLogOrRegisterEmail, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
					}
					if (!Utils.isStringValid(password)) {
						LoginUtils.animateFieldError(mPassword, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
					}
					Toast.makeText(v.getContext(), "Please enter a login and a password", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// forgot pass button
		Button forgotPassButton = (Button) findViewById(R.id.login_forgot_pass_button);
		// Only the login flow makes this button visible and wires it to the forgot-password
		// dialog.
		forgotPassButton.setVisibility(View.VISIBLE);
		forgotPassButton.setTextColor(Settings.getGbsettingsLoginTextfontColor());
		if (Utils.hasJellyBean_API16()) {
			// Removing the background leaves only the coloured text, so the button reads as a text
			// link.
			forgotPassButton.setBackground(null);
		} else {
			forgotPassButton.setBackgroundDrawable(null);
		}
		forgotPassButton.setText(Languages.getForgotPassword());
		forgotPassButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GBApiUserManager.instance().showAndManageForgotPasswordDialog(LoginOrSignupActivity.this);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initSignupUI() {
		initCommonUIParts();

		// init title
		String title = Languages.getSignup();

		TextView loginTitle = (TextView) findViewById(R.id.login_title);

		loginTitle.setTextSize(Settings.getGbsettingsLoginTitlefontSize());
		loginTitle.setTextColor(Settings.getGbsettingsLoginTitlefontColor());
		loginTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTitlefontUrl()));
		loginTitle.setText(title);

		// init name edit
		mRegisterName = (EditText) findViewById(R.id.login_name_edit);
		if (Utils.hasJellyBean_API16()) {
			mRegisterName.setBackground(LoginUtils.createButtonBackground(LoginOrSignupActivity.this, Color.WHITE,
					EDITTEXT_BORDER_COLOR, true));
		} else {
			mRegisterName.setBackgroundDrawable(LoginUtils.createButtonBackground(LoginOrSignupActivity.this,
					Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		}
		mRegisterName.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mRegisterName.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mRegisterName.setHintTextColor(Color.GRAY);
		mRegisterName.setHint(Languages.getName());
		mRegisterName.setVisibility(View.VISIBLE);

		// init email edittext
		mLogOrRegisterEmail = (EditText) findViewById(R.id.login_username_edit);
		if (Utils.hasJellyBean_API16()) {
			mLogOrRegisterEmail.setBackground(LoginUtils.createButtonBackground(LoginOrSignupActivity.this, Color.WHITE,
					EDITTEXT_BORDER_COLOR, true));
		} else {
			mLogOrRegisterEmail.setBackgroundDrawable(LoginUtils.createButtonBackground(LoginOrSignupActivity.this,
					Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		}

		mLogOrRegisterEmail.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mLogOrRegisterEmail.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mLogOrRegisterEmail.setHintTextColor(Color.GRAY);
		// The signup flow uses an email-only hint, which matches the format check done on click.
		mLogOrRegisterEmail.setHint(Languages.getEmail());

		// init password edittext
		mPassword = (EditText) findViewById(R.id.login_password_edit);
		if (Utils.hasJellyBean_API16()) {
			mPassword.setBackground(LoginUtils.createButtonBackground(LoginOrSignupActivity.this, Color.WHITE,
					EDITTEXT_BORDER_COLOR, true));
		} else {
			mPassword.setBackgroundDrawable(LoginUtils.createButtonBackground(LoginOrSignupActivity.this, Color.WHITE,
					EDITTEXT_BORDER_COLOR, true));
		}
		mPassword.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mPassword.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mPassword.setHintTextColor(Color.GRAY);
		mPassword.setHint(Languages.getPassword());

		// init sign up button
		Button signupButton = (Button) findViewById(R.id.login_login_or_register_button);
		signupButton.setTextSize(Settings.getGbsettingsLoginSigninButtontextfontSize());
		signupButton.setTextColor(Settings.getGbsettingsLoginSigninButtontextfontColor());
		signupButton.setTypeface(DataManager.instance().getTypeface(
				Settings.getGbsettingsLoginSigninButtontextfontUrl()));
		signupButton.setText(Languages.getRegister());
		int color = UiUtils.addOpacity(Settings.getGbsettingsLoginSigninbuttonbackgroundcolor(),
				Settings.getGbsettingsLoginSigninbuttonbackgroundopacity());
		if (Utils.hasJellyBean_API16()) {
			signupButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(LoginOrSignupActivity.this,
					color, true));
		} else {
			signupButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(
					LoginOrSignupActivity.this, color, true));
		}
		signupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = mLogOrRegisterEmail.getText().toString();
				String password = mPassword.getText().toString();
				String name = mRegisterName.getText().toString();
				// The format check runs only after all three fields are non-empty. The pattern
				// requires an @ followed by a domain that ends in a dot and at least two letters,
				// so "name@host" is rejected with the "valid email" toast and no request is sent.
				if (Utils.isStringValid(email) && Utils.isStringValid(password) && Utils.isStringValid(name)) {
					// check email validity
					if (!Utils.isRegexValid(email, "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$")) {
						LoginUtils.animateFieldError(mLogOrRegisterEmail, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
						Toast.makeText(v.getContext(), "Please enter a valid email", Toast.LENGTH_SHORT).show();
					} else {
						UiUtils.hideSoftKeyboard(LoginOrSignupActivity.this);

						GBApiUserManager.instance().doInternCreate(LoginOrSignupActivity.this, name, email, password,
								LoginOrSignupActivity.this);
					}
				} else {
					// Each empty field is animated on its own, so the user can see exactly which
					// of the three is missing.
					if (!Utils.isStringValid(email)) {
						LoginUtils.animateFieldError(mLogOrRegisterEmail, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
					}
					if (!Utils.isStringValid(password)) {
						LoginUtils.animateFieldError(mPassword, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
					}
					if (!Utils.isStringValid(name)) {
						LoginUtils.animateFieldError(mRegisterName, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
					}

					Toast.makeText(v.getContext(), "Please fill all information before sign up", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * init social buttons and properly show them if user can actually log in
	 * with social
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initSocialButtons() {
		// if user can actually log in with facebook
		if (FacebookSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginFacebookenabled()) {

			// The button is shown only when credentials are valid and the login setting enables
			// Facebook. checkOrAndSocialContainerVisibility repeats this same condition, so the
			// two must be changed together.
			LinearLayout facebookButton = (LinearLayout) findViewById(R.id.login_facebook_button);
			facebookButton.setVisibility(View.VISIBLE);

			if (Utils.hasJellyBean_API16()) {
				// Fixed brand colours are used for the social buttons instead of the configurable
				// login colours.
				facebookButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(
						LoginOrSignupActivity.this, Color.parseColor("#425A8B"), true));
			} else {
				facebookButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(
						LoginOrSignupActivity.this, Color.parseColor("#425A8B"), true));
			}

			facebookButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// if sandbox disable feature
					if (GBApplication.isSandboxApp()) {
						// In a sandbox app the click only shows a toast and no login is attempted.
						Utils.showSandboxDisableFeatureToast();
					} else {
						// The login has two steps: the Facebook SDK login runs first, and its
						// callback then logs the user into the app API with this activity as the
						// listener.
						FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(
								LoginOrSignupActivity.this, new FacebookSharer.FacebookSharerListener() {

									@Override
									public void updateUIAfterFacebookLogin() {
										GBApiUserManager.instance().doFacebookLogin(LoginOrSignupActivity.this,
												LoginOrSignupActivity.this);
									}
								});
					}
				}
			});
		}

		// if user can actually log in with twitter
		if (TwitterSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginTwitterenabled()) {

			// Same rule as Facebook: the button is shown only when the credentials are valid and
			// the Twitter login setting is on.
			LinearLayout twitterButton = (LinearLayout) findViewById(R.id.login_twitter_button);
			twitterButton.setVisibility(View.VISIBLE);

			if (Utils.hasJellyBean_API16()) {
				twitterButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(
						LoginOrSignupActivity.this, Color.parseColor("#5DD3F9"), true));
			} else {
				twitterButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(
						LoginOrSignupActivity.this, Color.parseColor("#5DD3F9"), true));
			}

			twitterButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// if sandbox disable feature
					if (GBApplication.isSandboxApp()) {
						Utils.showSandboxDisableFeatureToast();
					} else {
						// signup or login
						mSignUpWithTwitter = true;
						// The flag is set before the Twitter login starts, so the API login can
						// run in the next onResume via checkSocialConnectionState.
						TwitterSharer.getInstance().doLoginToTwitter(LoginOrSignupActivity.this);
					}
				}
			});
		}
	}

	private void initOrLayoutPart() {
		// Both divider lines and the "or" text share the login text colour, so they match the
		// forgot-password link.
		findViewById(R.id.login_left_line).setBackgroundColor(Settings.getGbsettingsLoginTextfontColor());
		findViewById(R.id.login_right_line).setBackgroundColor(Settings.getGbsettingsLoginTextfontColor());

		TextView loginDivider = (TextView) findViewById(R.id.login_or_text);
		loginDivider.setTextColor(Settings.getGbsettingsLoginTextfontColor());
		loginDivider.setText(Languages.getOr());
	}

	private void initCommonUIParts() {
		ImageView cross = (ImageView) findViewById(R.id.login_cross);
		// MULTIPLY tints the cross icon with the title colour, so it matches the title in both
		// flows.
		cross.setColorFilter(Settings.getGbsettingsLoginTitlefontColor(), PorterDuff.Mode.MULTIPLY);
		cross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginOrSignupActivity.this.finish();
			}
		});

		ImageView backgroundImage = (ImageView) findViewById(R.id.login_background);
		String backgroundUrl = Settings.getGbsettingsLoginEffectbackgroundimageImageurl();
         // The configured bitmap is loaded only when the URL is valid; otherwise the image view
         // keeps whatever the layout gives it.
         if (Utils.isStringValid(backgroundUrl)) {
            backgroundImage.setImageBitmap(DataManager.instance().getSettingsBitmap(backgroundUrl));
        }

		int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		// A value of 0 means "unset" here. The colour falls back from the login colour to the app
		// background colour and then to white, so a fully transparent colour can never be chosen.
		if (backgroundColor == 0) {
			backgroundColor = Settings.getGbsettingsBackgroundcolor();
		}
		if (backgroundColor == 0) {
			backgroundColor = Color.WHITE;
		}
		// The colour is set as the view background, so it shows behind the bitmap and everywhere
		// when no bitmap is loaded.
		backgroundImage.setBackgroundColor(backgroundColor);

		// init or and social button container
		initOrLayoutPart();

		// init social buttons
		initSocialButtons();

		// check visibility of whole social container based on behavior and data
		checkOrAndSocialContainerVisibility();
	}

	private void checkOrAndSocialContainerVisibility() {
		// Hides the divider and the social container only when neither provider passes the checks
		// used in initSocialButtons, so the screen never shows an "or" with no buttons under it.
		if (!(FacebookSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginFacebookenabled())
				&& !(TwitterSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginTwitterenabled())) {
			// hiding or and social button container
			findViewById(R.id.login_break_container).setVisibility(View.GONE);
			findViewById(R.id.login_social_button_container).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// This increment is paired with the decrement in onStop; tracking starts here only if it
		// is not already running.
		GBApplication.incrementCounter();
		// Launch analytics only if the app is not already started and tracking
		// stats
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		// Start external tracking
		StatsManager.getInstance().startTrackingExternStats(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records a page view on every resume, including returns from the Twitter or Facebook
		// login screens.
		StatsManager.getInstance().trackPageView("LoginDetail");

		if (FacebookSharer.hasValidCredentials()) {
			// Facebook app events are activated only when Facebook credentials are valid; the
			// Facebook login setting is not checked here.
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
		}
		// Completes a Twitter login started by a button click before the activity paused.
		checkSocialConnectionState();
	}

	@Override
	public void onStop() {
		// The counter is decremented before the check, so stats stop only when this was the last
		// counted activity.
		GBApplication.decrementCounter();

		// A value of 0 means no counted activity is in the started state.
		if (GBApplication.getCounterStateForBackground() == 0) {
			StatsManager.getInstance().stopTracking();
		}
		// End external tracking
		StatsManager.getInstance().stopTrackingExternStats(this);
		// The superclass is called last, after the stats have been stopped.
		super.onStop();
	}

	// ******************************************//
	// GBAPIUSER LISTENER
	// ******************************************//

	/**
	 * GBApiUserManager has successfully logged in the user, close this
	 * activity
	 */
	@Override
	public void onRequestSuccess() {
		// finish also plays the slide-down exit animation defined above.
		finish();
	}

	/**
	 * On failure the activity stays open with the fields intact, so the user can correct them and
	 * try again.
	 */
	@Override
	public void onRequestFailed() {

	}

	/**
	 * Check whether or not user has connected via social and then launch
	 * GBApiUserManager to properly log in or sign up user
	 */
	private void checkSocialConnectionState() {
		GBLog.d(TAG, "checkSocialConnectionState");
		// check if twitter has been connected
		if (mSignUpWithTwitter) {
			// The flag is cleared before the login call, so a later resume cannot start a second
			// Twitter login for the same click.
			mSignUpWithTwitter = false;

			GBApiUserManager.instance().doTwitterLogin(LoginOrSignupActivity.this, LoginOrSignupActivity.this);
		}
	}

	// ******************************************//
	// FACEBOOK CALLBACK
	// ******************************************//

	/**
	 * We have to propagate the onActivityResult call to the active Facebook
	 * session so that user can connect to FB
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		GBLog.d(TAG, "root onActivityResult");

		// propagate the onActivityResult to the active session
		if (Session.getActiveSession() != null) {
			// Forwarding the result lets the Facebook session finish the login that FacebookSharer
			// started from this screen.
			Session.getActiveSession().onActivityResult(LoginOrSignupActivity.this, requestCode, resultCode, data);
		}

		if (requestCode == 100) {
			// If a call to reauthorize is in progress, we need to
			// do the required checks after authorization succeeds.
			if (resultCode != RESULT_CANCELED) {
				// For request code 100, a result that is not cancelled, with the user still logged
				// on to Facebook, leads FacebookSharer to check its permissions again.
				if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
					GBLog.d(TAG, "root reauth");
					FacebookSharer.getInstance().checkForPermissions();
				}
			}
		}
	}
}
