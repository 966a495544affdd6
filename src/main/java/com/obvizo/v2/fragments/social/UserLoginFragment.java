/*
 * Login screen that hands credentials to the GBApiUserManager singleton and tells a
 * GBUserApiLoginListener when login succeeds. The listener comes from the constructor or else from
 * the attaching activity. The navbar flag is kept in the arguments bundle so an instance rebuilt
 * through the no-argument constructor reads it back.
 */
package com.obvizo.v2.fragments.social;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.UiUtils;

public class UserLoginFragment extends SimpleNavbarFragment implements GBApiUserManager.GBApiUserListener{
	
	protected static final int EDITTEXT_BORDER_COLOR = Color.parseColor("#dbdbdb") ;
	protected boolean mShowFragmentNavbar ;	
	protected GBUserApiLoginListener mGBUserApiLoginListener ;
	
	public UserLoginFragment(String pSectionId, GBUserApiLoginListener handler, boolean showFragmentNavbar) {
		super(pSectionId, -1);
		mShowFragmentNavbar = showFragmentNavbar ;
		mGBUserApiLoginListener = handler ;
		// Storing the flag in the arguments lets recoverBundle restore it after recreation; the
		// listener cannot travel this way, hence the onAttach fallback.
		getArguments().putBoolean("showFragmentNavbar", showFragmentNavbar);
	}
	
	public UserLoginFragment(){
		recoverBundle(getArguments());
	}

	@Override
	protected void recoverBundle(Bundle b) {
		super.recoverBundle(b);
		// With no stored value the navbar defaults to shown.
		if (b != null)
			mShowFragmentNavbar = b.getBoolean("showFragmentNavbar", true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// recreated by the system: the activity that shows the login is its listener
		if (mGBUserApiLoginListener == null && activity instanceof GBUserApiLoginListener)
			mGBUserApiLoginListener = (GBUserApiLoginListener) activity;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View v =  super.onCreateView(inflater, container, savedInstanceState);
       // A clickable root consumes touches so they do not fall through to views underneath.
       v.setClickable(true);
       return v;
    }
	
	public interface GBUserApiLoginListener{
		public void loginSuccessful() ;
	}
	
	public void doLogin(String login, String password){				
		UiUtils.hideSoftKeyboard(getActivity());
		// Passing this makes the callbacks below receive the request result.
		GBApiUserManager.instance().doInternLogin(getActivity(), login, password, this) ;		
	}
	
	
	@Override
	public void onRequestSuccess() {
		// Without a listener, success has no effect.
		if (mGBUserApiLoginListener != null)
			mGBUserApiLoginListener.loginSuccessful() ;
	}

	@Override
	public void onRequestFailed() {
		
	}
	
}
