/*
 * Builds the login screen on top of the parent login fragment's layout, styling each widget from
 * Settings values and showing optional parts (baseline, logo or title, Facebook and Twitter
 * buttons, signup, terms, skip) only when their settings allow. Username and password login goes
 * through the inherited doLogin. Facebook login runs through the Facebook sharer and then
 * GBApiUserManager. Twitter login takes two steps: the Twitter button sets mSignUpWithTwitter and
 * starts the Twitter flow, and the next onResume sees the flag and finishes the login through
 * GBApiUserManager. The social layout must be inflated into the content view before any widget
 * lookup, including the social container check.
 */
package com.obvizo.v2.fragments.social;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.v2.activities.LoginOrSignupActivity;
import com.obvizo.v2.activities.TermsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.FacebookSharer.FacebookSharerListener;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.utils.LoginUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Navbar views, root and content views, section id, login listener, border color and doLogin are
 * all inherited from UserLoginFragment.
 */
public class UserLoginSocialFragment extends UserLoginFragment {
	
	/**
	 * These fields are assigned later in onCreateView than the login click listener that reads
	 * them. That order works because clicks only arrive after onCreateView has returned.
	 */
	private EditText mEmailOrUsernameField;
	private EditText mPasswordField;
	
	/**
	 * Set when the Twitter button is tapped and cleared in checkSocialConnectionState, so each tap
	 * leads to at most one Twitter login call to GBApiUserManager.
	 */
	private boolean mSignUpWithTwitter = false;
	
	public UserLoginSocialFragment() {
		// Necessary empty constructor used by recreation of fragments mechanism
	}
	
	public UserLoginSocialFragment(String pSectionId, GBUserApiLoginListener listener, boolean showFragmentNavbar) {
		super(pSectionId, listener, showFragmentNavbar);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the root view and content container. The social login layout is
		// attached into that container (attachToRoot true), so lookups through v find its widgets.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		inflater.inflate(R.layout.login_view_social, getContentView(), true);
		
		Button loginButton = (Button) v.findViewById(R.id.login_login_button);
		loginButton.setTextSize(Settings.getGbsettingsLoginLoginButtontextfontSize());
		loginButton.setTextColor(Settings.getGbsettingsLoginLoginButtontextfontColor());
		loginButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginLoginButtontextfontUrl()));
		loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext().toUpperCase());
		
		// The configured background color is combined with the configured opacity before the
		// pressed-state drawable is built from it.
		int loginButtonBackgroundColorWithOpacity =  UiUtils.addOpacity(Settings.getGbsettingsLoginLoginbuttonbackgroundcolor(), Settings.getGbsettingsLoginLoginbuttonbackgroundopacity());
		// setBackground exists only from API 16, and older devices need setBackgroundDrawable; the
		// same split is repeated for every background below.
		if(Utils.hasJellyBean_API16()) {
			loginButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), loginButtonBackgroundColorWithOpacity, true));
		} else {
			loginButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), loginButtonBackgroundColorWithOpacity, true));
		}
		
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String login = mEmailOrUsernameField.getText().toString();
				String password = mPasswordField.getText().toString();
				
				// Both fields must pass Utils.isStringValid. Otherwise each failing field is
				// animated on its own, so an empty login and an empty password both flash, and one
				// toast is shown either way.
				if(Utils.isStringValid(login) && Utils.isStringValid(password)) {
					doLogin(login, password);
				} else {
					if(!Utils.isStringValid(login)) {
						LoginUtils.animateFieldError(mEmailOrUsernameField, -1, EDITTEXT_BORDER_COLOR, true);
					}
					
					if(!Utils.isStringValid(password)) {
						LoginUtils.animateFieldError(mPasswordField, -1, EDITTEXT_BORDER_COLOR, true);
					}
					
					Toast.makeText(v.getContext(), "Please enter a login and a password", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// With the fragment navbar shown, the login button's parent gets top padding of navbar
		// height plus common padding. Without it, the navbar and the view under it are removed
		// from layout.
		if(mShowFragmentNavbar) {
			((ViewGroup)loginButton.getParent()).setPadding(0, 
					getResources().getDimensionPixelOffset(R.dimen.navbar_height) + getResources().getDimensionPixelOffset(R.dimen.common_padding), 
					0, 0);
		} else {
			mNavbar.setVisibility(View.GONE);
			mUnderNavbar.setVisibility(View.GONE);
		}
		
		ImageView background = (ImageView)mRootView.findViewById(R.id.main_background);
		// Color fallback chain: login background color, then the general background color, then
		// white. A value of 0 means take the next one, so 0 followed by 0 yields Color.WHITE.
		int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		if (backgroundColor == 0)
			backgroundColor = Settings.getGbsettingsBackgroundcolor();
		if (backgroundColor == 0)
			backgroundColor = Color.WHITE;
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl(), backgroundColor);
		background.setImageDrawable(backgroundDrawable);
		
		String baseline = Settings.getGbsettingsLoginBaseline();
		if (Utils.isStringValid(baseline)) {
			TextView baselineTextView = (TextView)v.findViewById(R.id.login_baseline);
			baselineTextView.setVisibility(View.VISIBLE);
			baselineTextView.setTextSize(Settings.getGbsettingsLoginBaselinefontSize());
			baselineTextView.setTextColor(Settings.getGbsettingsLoginBaselinefontColor());
			baselineTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginBaselinefontUrl()));
			baselineTextView.setText(baseline);
		}
		
		String logo = Settings.getGbsettingsLoginLogoImageurl();
		String title = Settings.getGbsettingsLoginTitle();
		// The logo wins over the title: the title shows only when no valid logo URL is set, and
		// neither shows if both are invalid.
		if(Utils.isStringValid(logo)) {
			ImageView logoImageView = (ImageView)v.findViewById(R.id.login_logo);
			logoImageView.setVisibility(View.VISIBLE);
			logoImageView.setImageBitmap(DataManager.instance().getSettingsBitmap(logo));
		} else if(Utils.isStringValid(title)) {
			TextView titleTextView = (TextView)v.findViewById(R.id.login_title);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setTextSize(Settings.getGbsettingsLoginTitlefontSize());
			titleTextView.setTextColor(Settings.getGbsettingsLoginTitlefontColor());
			titleTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTitlefontUrl()));
			titleTextView.setText(title);
		}
		
		mEmailOrUsernameField = (EditText)v.findViewById(R.id.login_username_edit);
		if(Utils.hasJellyBean_API16()) {
			mEmailOrUsernameField.setBackground(LoginUtils.createButtonBackground(getActivity(), Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		} else {
			mEmailOrUsernameField.setBackgroundDrawable(LoginUtils.createButtonBackground(getActivity(), Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		}
		mEmailOrUsernameField.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mEmailOrUsernameField.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mEmailOrUsernameField.setHintTextColor(Color.GRAY);
		mEmailOrUsernameField.setHint(Languages.getUserNameOrEmail());
		
		mPasswordField = (EditText)v.findViewById(R.id.login_password_edit);
		if(Utils.hasJellyBean_API16()) {
			mPasswordField.setBackground(LoginUtils.createButtonBackground(getActivity(), Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		} else {
			mPasswordField.setBackgroundDrawable(LoginUtils.createButtonBackground(getActivity(), Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		}
		mPasswordField.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mPasswordField.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mPasswordField.setHintTextColor(Color.GRAY);
		mPasswordField.setHint(Languages.getPassword());
		
		// Forgot-password only opens GBApiUserManager's dialog. The null background leaves just
		// the colored text.
		Button forgotPassButton = (Button)v.findViewById(R.id.login_forgot_pass_button);
		forgotPassButton.setTextColor(Settings.getGbsettingsLoginTextfontColor());
		if(Utils.hasJellyBean_API16()) {
			forgotPassButton.setBackground(null);
		} else {
			forgotPassButton.setBackgroundDrawable(null);
		}
		forgotPassButton.setText(Languages.getForgotPassword());
		forgotPassButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GBApiUserManager.instance().showAndManageForgotPasswordDialog(v.getContext());
			}
		});
		
		v.findViewById(R.id.login_left_line).setBackgroundColor(Settings.getGbsettingsLoginTextfontColor());
		v.findViewById(R.id.login_right_line).setBackgroundColor(Settings.getGbsettingsLoginTextfontColor());
		
		TextView orText = (TextView)v.findViewById(R.id.login_or_text);
		orText.setTextColor(Settings.getGbsettingsLoginTextfontColor());
		orText.setText(Languages.getOr());
		
		// The Facebook button appears only when the sharer reports valid credentials with auth
		// enabled and the login setting enables it. The same pair of conditions feeds
		// checkOrAndSocialContainerVisibility.
		if (FacebookSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginFacebookenabled()) {
			LinearLayout facebookButton = (LinearLayout)v.findViewById(R.id.login_facebook_button);
			facebookButton.setVisibility(View.VISIBLE);
			if(Utils.hasJellyBean_API16()) {
				facebookButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Color.parseColor("#425A8B"), true));
			} else {
				facebookButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Color.parseColor("#425A8B"), true));
			}
			facebookButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The app-side login through GBApiUserManager starts only from the sharer's
					// callback, after the Facebook step, with this fragment passed in as the
					// receiver of the result.
					FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(getActivity(), new FacebookSharerListener() {
						@Override
						public void updateUIAfterFacebookLogin() {
							GBApiUserManager.instance().doFacebookLogin(getActivity(), UserLoginSocialFragment.this);
						}
					});
				}
			});
		}
		
		if(TwitterSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginTwitterenabled()) {
			LinearLayout twitterButton = (LinearLayout)v.findViewById(R.id.login_twitter_button);
			twitterButton.setVisibility(View.VISIBLE);
			if(Utils.hasJellyBean_API16()) {
				twitterButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Color.parseColor("#5DD3F9"), true));
			} else {
				twitterButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Color.parseColor("#5DD3F9"), true));
			}
			twitterButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag must be set before the Twitter login starts so that onResume can
					// finish it. The GBApiUserManager call does not happen here.
					mSignUpWithTwitter = true;
					
					TwitterSharer.getInstance().doLoginToTwitter(v.getContext());
				}
			});
		}
		
		// Must run after the inflate, since it looks up views through getContentView.
		checkOrAndSocialContainerVisibility();
		
		if(Settings.getGbsettingsLoginSignupenabled()) {
			Button signupButton = (Button)v.findViewById(R.id.login_signup_button);
			signupButton.setVisibility(View.VISIBLE);
			signupButton.setTextColor(Settings.getGbsettingsLoginTextfontColor());
			signupButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTextfontUrl()));
			signupButton.setText(Languages.getNotYetRegistred() + " " + Languages.getSignup());
			if(Utils.hasJellyBean_API16()) {
				signupButton.setBackground(null);
			} else {
				signupButton.setBackgroundDrawable(null);
			}
			signupButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginOrSignupActivity.startActivity(getActivity(), true);
				}
			});
			
			// The terms link is nested in the signup branch, so it shows only when signup is
			// enabled and the terms setting is non-empty.
			if(Utils.isStringValid(Settings.getGbsettingsLoginTerms())) {
				TextView termsTextView = (TextView)v.findViewById(R.id.login_terms_of_service);
				termsTextView.setVisibility(View.VISIBLE);
				termsTextView.setTextColor(Settings.getGbsettingsLoginTextfontColor());
				termsTextView.setText(Languages.getAgreeWithTermsOfSerfice());
				termsTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TermsDetailClassicActivity.startActivity(getActivity());
					}
				});
			}
		}
		
		// Skip is offered only when it is enabled and this section is not a PROFILE module.
		// Tapping it records the skip in GBApiUserManager, then reports success to the listener,
		// if one is set, as though login had happened.
		if (Settings.getGbsettingsLoginSkipenabled() && Settings.getGbsettingsSectionsType(mSectionId) != SettingsConstants.ModuleType.PROFILE) {
			TextView skipButton = (TextView)v.findViewById(R.id.login_skip_button);
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setTextSize(Settings.getGbsettingsLoginSkipButtontextfontSize());
			skipButton.setTextColor(Settings.getGbsettingsLoginSkipButtontextfontColor());
			skipButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginSkipButtontextfontUrl()));
			skipButton.setText(Languages.getSkip());
			if(Utils.hasJellyBean_API16()) {
				skipButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Settings.getGbsettingsLoginSkipbuttonbackgroundcolor(), true));
			} else {
				skipButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Settings.getGbsettingsLoginSkipbuttonbackgroundcolor(), true));
			}
			skipButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GBApiUserManager.instance().setHasSkipped(true);
					if (mGBUserApiLoginListener != null)
						mGBUserApiLoginListener.loginSuccessful();
				}
			});
		}
		
		// Keeps the soft keyboard hidden when the screen appears, even though it holds editable
		// fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume checks whether a Twitter login was started from this screen.
		checkSocialConnectionState();
	}
	
	/**
	 * Hides the divider and the social button container only when neither Facebook nor Twitter
	 * qualifies. If either one is available, both stay visible.
	 */
	private void checkOrAndSocialContainerVisibility() {
		if(	(!FacebookSharer.hasValidCredentialsAndAuthEnabled()
			|| 	!Settings.getGbsettingsLoginFacebookenabled())
		&&	(!TwitterSharer.hasValidCredentialsAndAuthEnabled() 
			|| 	!Settings.getGbsettingsLoginTwitterenabled())) {
			getContentView().findViewById(R.id.login_break_container).setVisibility(View.GONE);
			getContentView().findViewById(R.id.login_social_button_container).setVisibility(View.GONE);
		}
	}
	
	/**
	 * The flag is cleared before doTwitterLogin is called. A later resume, or another call to this
	 * public method, therefore won't start a second Twitter login for the same tap.
	 */
	public void checkSocialConnectionState() {
		if(mSignUpWithTwitter) {
			mSignUpWithTwitter = false;
			
			GBApiUserManager.instance().doTwitterLogin(getActivity(), UserLoginSocialFragment.this);
		}
	}
}
