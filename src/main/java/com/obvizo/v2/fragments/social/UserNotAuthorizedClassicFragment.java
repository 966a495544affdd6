/*
 * Shows a screen telling the user they are not authorized, styled from the login settings, with a
 * logout action. The constructor keeps the navbar flag and a logout listener, and saveBundle
 * writes the flag into the fragment arguments, which recoverBundle reads back. If the listener is
 * missing when the fragment attaches, the activity becomes the listener when it implements the
 * interface. Tapping logout calls doLogout, and both its success and its failure end in
 * refreshViewsAfterLogout, which tells the listener.
 */
package com.obvizo.v2.fragments.social;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBApiUserManager.GBApiUserListener;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class UserNotAuthorizedClassicFragment extends SimpleNavbarFragment {
    /**
     * Starts false, but recoverBundle turns an absent key in a non-null bundle into true.
     */
    private boolean mShowFragmentNavbar = false;
    
    /**
     * Not written to the bundle, so it comes only from the constructor or from onAttach.
     */
    private NotAuthorizedLogoutListener mNotAuthorizedLogoutListener;
	
	public UserNotAuthorizedClassicFragment() {
		recoverBundle(getArguments());
	}
	
	public UserNotAuthorizedClassicFragment(String pSectionId, boolean showFragmentNavbar, NotAuthorizedLogoutListener notAuthorizedLogoutListener) {
		super(pSectionId, -1);
		
		mShowFragmentNavbar = showFragmentNavbar;
		mNotAuthorizedLogoutListener = notAuthorizedLogoutListener;
		
		// Puts the navbar flag into the arguments, so recoverBundle can read it from there.
		saveBundle();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// recreated by the system: the activity that shows the screen is its listener
		if (mNotAuthorizedLogoutListener == null && activity instanceof NotAuthorizedLogoutListener)
			mNotAuthorizedLogoutListener = (NotAuthorizedLogoutListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// Attaches the layout inside the superclass's content view, so the findViewById calls on v
		// below can reach its views.
		inflater.inflate(R.layout.user_not_authorized_fragment, getContentView(), true);
		
		ImageView background = (ImageView)mRootView.findViewById(R.id.main_background);
        // A color of 0 counts as unset: the login color is tried first, then the general
        // background color, then white. For example, login 0 and general 0xFF000000 give black.
        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        if (backgroundColor == 0)
            backgroundColor = Settings.getGbsettingsBackgroundcolor();
        if (backgroundColor == 0)
            backgroundColor = Color.WHITE;
        // The login background image URL is resolved together with the chosen color as a fallback.
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl(), backgroundColor);
        background.setImageDrawable(backgroundDrawable);
        
        TextView unauthorizedTitle = (TextView) v.findViewById(R.id.unhauthorized_title);
        unauthorizedTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTitlefontUrl()));
        unauthorizedTitle.setTextSize(Settings.getGbsettingsLoginTitlefontSize());
        unauthorizedTitle.setTextColor(Settings.getGbsettingsLoginTitlefontColor());
        unauthorizedTitle.setText(Settings.getGbsettingsLoginUnauthorizedtitle());
        
        TextView unauthorizedDescription = (TextView) v.findViewById(R.id.unhauthorized_description);
        unauthorizedDescription.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginBaselinefontUrl()));
        unauthorizedDescription.setTextSize(Settings.getGbsettingsLoginBaselinefontSize());
        unauthorizedDescription.setTextColor(Settings.getGbsettingsLoginBaselinefontColor());
        unauthorizedDescription.setText(Settings.getGbsettingsLoginUnauthorizedsubtitle());
        
        // The logout text uses the same baseline font, size and color as the description, with the
        // text taken from Languages.
        TextView unauthorizedLogout = (TextView) v.findViewById(R.id.unhauthorized_logout);
        unauthorizedLogout.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginBaselinefontUrl()));
        unauthorizedLogout.setTextSize(Settings.getGbsettingsLoginBaselinefontSize());
        unauthorizedLogout.setTextColor(Settings.getGbsettingsLoginBaselinefontColor());
        unauthorizedLogout.setText(Languages.getLogout());
        unauthorizedLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both callbacks do the same thing, so the listener hears about the logout whether
				// or not the request succeeds.
				GBApiUserManager.instance().doLogout(getActivity(), new GBApiUserListener() {
					@Override
					public void onRequestSuccess() {
						refreshViewsAfterLogout();
					}
					
					@Override
					public void onRequestFailed() {
						refreshViewsAfterLogout();
					}
				});
			}
		});
        
        // Both the navbar and the strip under it are hidden, leaving only the content.
        if(!mShowFragmentNavbar) {
			mNavbar.setVisibility(View.GONE);
			mUnderNavbar.setVisibility(View.GONE);
		}
        
        // A clickable root consumes touches, so they do not fall through to the views behind this
        // fragment.
        v.setClickable(true);
		
		return v;
	}

    @Override
    protected void recoverBundle(Bundle b) {
        super.recoverBundle(b);
        
        if (b != null) {
        	// When the key is missing, the navbar is shown.
        	mShowFragmentNavbar = b.getBoolean("showFragmentNavbar", true);
        }
    }
    
    /**
     * Adds the flag to the bundle returned by createOrGetBundle, then sets that bundle as the
     * fragment arguments.
     */
    protected void saveBundle() {
        Bundle args = createOrGetBundle();
        
        args.putBoolean("showFragmentNavbar", mShowFragmentNavbar);
        
        this.setArguments(args);
    }
    
    private void refreshViewsAfterLogout() {
    	// With no listener, the logout still runs, but nothing is told when it finishes.
    	if(mNotAuthorizedLogoutListener != null) {
    		mNotAuthorizedLogoutListener.onLogoutDone();
    	}
    }
    
    /**
     * Implemented by whoever opens this screen, or by the hosting activity, which onAttach picks
     * up.
     */
    public static interface NotAuthorizedLogoutListener {
    	public void onLogoutDone();
    }
}
