/*
 * Builds a login screen from the login_view_long layout, placed inside the content area of the
 * inherited navbar view, and styles every widget from Settings values. Optional parts (baseline,
 * logo or title, skip, signup, terms) are shown only when their settings are set. The login and
 * signup buttons both open LoginOrSignupActivity, with false and true respectively. Skip marks the
 * user as skipped in GBApiUserManager and then reports success to the listener. The navbar flag
 * either hides the navbar or pushes the skip button down below it.
 */
package com.obvizo.v2.fragments.social;

import java.util.Locale;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.LoginOrSignupActivity;
import com.obvizo.v2.activities.TermsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.utils.LoginUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class UserLoginLongFragment extends UserLoginFragment {
	
	public UserLoginLongFragment(String pSectionId, GBUserApiLoginListener handler, boolean showFragmentNavbar) {
		super(pSectionId, handler, showFragmentNavbar);
	}
	
	public UserLoginLongFragment(){
		super();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		
       final View v =  super.onCreateView(inflater, container, savedInstanceState);
       // attachToRoot true places the login widgets inside the inherited content view, where the
       // lookups on v below expect to find them.
       inflater.inflate(R.layout.login_view_long, getContentView(), true) ;

       /** Login button */     
       final Button loginButton = (Button) v.findViewById(R.id.login_login_button) ;
       loginButton.setTextSize(Settings.getGbsettingsLoginLoginButtontextfontSize());
       loginButton.setTextColor(Settings.getGbsettingsLoginLoginButtontextfontColor());
       loginButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginLoginButtontextfontUrl()));
       // Upper-casing uses the device default locale, so case rules follow the user's language.
       loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext().toUpperCase(Locale.getDefault())) ;
       
       // The colour and opacity settings are merged into one colour int before the background
       // drawable is built.
       int loginButtonBackgroundColorWithOpacity = UiUtils.addOpacity(Settings.getGbsettingsLoginLoginbuttonbackgroundcolor(), Settings.getGbsettingsLoginLoginbuttonbackgroundopacity()) ;
       
       // setBackground exists only from API 16, and older devices use the deprecated
       // setBackgroundDrawable; the @TargetApi on this method covers the newer call.
       if(Utils.hasJellyBean_API16()){
    	   loginButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), loginButtonBackgroundColorWithOpacity, true));
       }else{
    	   loginButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), loginButtonBackgroundColorWithOpacity, true));
       }
       
       loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login here only opens LoginOrSignupActivity with false; doLogin is not called
				// from this screen.
				LoginOrSignupActivity.startActivity(getActivity(), false) ;
			}
		});
		
		/** Background */
		final ImageView background = (ImageView) mRootView.findViewById(R.id.main_background) ;
	
		// The colour falls back from the login colour, to the global background colour, to white.
		// Because 0 counts as unset, a fully transparent setting (0x00000000) also falls through
		// to the next choice.
		int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		if(backgroundColor == 0)
			backgroundColor = Settings.getGbsettingsBackgroundcolor() ;
		if(backgroundColor == 0)
			backgroundColor = Color.WHITE ;
		
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl(), backgroundColor);	
		background.setImageDrawable(backgroundDrawable);
		
		
		/**Baseline*/
		String baseline = Settings.getGbsettingsLoginBaseline() ;
		// The baseline view is shown only here, so an empty or invalid setting leaves it as the
		// layout declares it.
		if(Utils.isStringValid(baseline)){
			TextView baselineTextView = (TextView) v.findViewById(R.id.login_baseline) ;
			baselineTextView.setVisibility(View.VISIBLE);
			baselineTextView.setTextSize(Settings.getGbsettingsLoginBaselinefontSize());
			baselineTextView.setTextColor(Settings.getGbsettingsLoginBaselinefontColor()) ;
			baselineTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginBaselinefontUrl()));
			baselineTextView.setText(baseline);
		}	

		/**Logo or Title**/
		String logo = Settings.getGbsettingsLoginLogoImageurl() ;
		String title = Settings.getGbsettingsLoginTitle() ;
		
		// The logo takes precedence: when both a logo URL and a title are set, only the logo is
		// shown.
		if(Utils.isStringValid(logo)){
			ImageView logoImageView = (ImageView) v.findViewById(R.id.login_logo) ;
			logoImageView.setVisibility(View.VISIBLE);			
			logoImageView.setImageBitmap(DataManager.instance().getSettingsBitmap(logo)) ;
			
		}else if(Utils.isStringValid(title)){
			TextView titleTextView = (TextView) v.findViewById(R.id.login_title) ;
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setTextSize(Settings.getGbsettingsLoginTitlefontSize());
			titleTextView.setTextColor(Settings.getGbsettingsLoginTitlefontColor()) ;
			titleTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTitlefontUrl()));
			titleTextView.setText(title);
		}
	
					
		/** Skip button **/
		if(Settings.getGbsettingsLoginSkipenabled() && Settings.getGbsettingsSectionsType(mSectionId) != SettingsConstants.ModuleType.PROFILE){
			
			// Skip is offered only when it is enabled and this section is not of type PROFILE.
			TextView skipButton = (TextView) v.findViewById(R.id.login_skip_button) ;
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setTextSize(Settings.getGbsettingsLoginSkipButtontextfontSize());
			skipButton.setTextColor(Settings.getGbsettingsLoginSkipButtontextfontColor()) ;
			skipButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginSkipButtontextfontUrl()));
			skipButton.setText(Languages.getSkip());
			
			if(Utils.hasJellyBean_API16()){
				skipButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Settings.getGbsettingsLoginSkipbuttonbackgroundcolor(), true));
			}else{
				skipButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Settings.getGbsettingsLoginSkipbuttonbackgroundcolor(), true));
			}
			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					// The skipped flag is set before the callback, so the host already sees it
					// when it reacts to loginSuccessful as if a real login had happened.
					GBApiUserManager.instance().setHasSkipped(true) ;
					if(mGBUserApiLoginListener != null)
						mGBUserApiLoginListener.loginSuccessful() ;
				}
			});
			
			/*In case of navbar, change skip button top margin*/
			if(mShowFragmentNavbar){
				// The cast requires the skip button's parent to be a RelativeLayout. The top
				// margin of navbar height plus common padding moves the button below the visible
				// navbar.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skipButton.getLayoutParams() ;
				params.topMargin = getResources().getDimensionPixelOffset(R.dimen.navbar_height) + getResources().getDimensionPixelOffset(R.dimen.common_padding);
				skipButton.setLayoutParams(params) ;
			}
		}
		
		/**No fragment navbar*/
		if(!mShowFragmentNavbar){
			// Both the navbar and the view under it are hidden so that neither takes space when no
			// navbar is wanted.
			mNavbar.setVisibility(View.GONE);
			mUnderNavbar.setVisibility(View.GONE);
		}
		
		/**Signup Section*/
		if(Settings.getGbsettingsLoginSignupenabled()){
			// The signup button is styled from the Signin settings keys and is shown only when
			// signup is enabled.
			final Button signupButton = (Button) v.findViewById(R.id.login_signup_button) ;
			signupButton.setVisibility(View.VISIBLE);
			signupButton.setTextSize(Settings.getGbsettingsLoginSigninButtontextfontSize());
			signupButton.setTextColor(Settings.getGbsettingsLoginSigninButtontextfontColor()) ;
			signupButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginSigninButtontextfontUrl()));
			signupButton.setText(Settings.getGbsettingsLoginSigninbuttontext().toUpperCase(Locale.getDefault())) ;
			
			int signupButtonBackgroundColorWithOpacity = UiUtils.addOpacity(Settings.getGbsettingsLoginSigninbuttonbackgroundcolor(), Settings.getGbsettingsLoginSigninbuttonbackgroundopacity()) ;
			if(Utils.hasJellyBean_API16()){
				signupButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), signupButtonBackgroundColorWithOpacity, true));
			}else{
				signupButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), signupButtonBackgroundColorWithOpacity, true));
			}
			
			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// true is the only difference from the login button's launch of the same
					// activity.
					LoginOrSignupActivity.startActivity(getActivity(), true) ;
				}
			});
			
			/**Terms*/
			if(Utils.isStringValid(Settings.getGbsettingsLoginTerms())){
				// The terms link sits inside the signup block, so it never appears when signup is
				// disabled, even if terms text is set.
				final TextView termsTextView = (TextView) v.findViewById(R.id.login_terms_of_service) ;
				termsTextView.setVisibility(View.VISIBLE);
				// Only the text colour comes from settings here; size and typeface stay as the
				// layout defines them.
				termsTextView.setTextColor(Settings.getGbsettingsLoginTextfontColor()) ;
				termsTextView.setText(Languages.getAgreeWithTermsOfSerfice()) ;
				termsTextView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						TermsDetailClassicActivity.startActivity(getActivity()) ;						
					}
				});
			}		
			
		}

		return v;

    }	

}
