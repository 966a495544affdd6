/*
 * Builds a settings row holding a label and a checkbox, configured by one of three init methods: a
 * plain row with the checkbox hidden, a Facebook or Twitter row whose checkbox logs in or out of
 * that service, or a checkbox row to which setOnPressPushButtonListener can attach push
 * registration. Every variant styles the label through initTextViewText and uses a pressed-state
 * background derived from one color. For the service row, the label string doubles as the service
 * key in mExternService, which the click handlers compare with FACEBOOK_STRING and TWITTER_STRING
 * to pick the service. The Facebook callback checks the box once a session opens.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.ColorUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SettingsListClassicCell extends RelativeLayout
{


	// ================================================================================================

	private TextView mTextView;
	private CheckBox mCheckBox;
	/**
	 * Set only by initUIForExternServicesAndSetOnClickListener, before it installs the listeners
	 * that read it, so the login and logout handlers see the label given there.
	 */
	private String mExternService;
	/**
	 * Activity passed to Facebook login and logout and to Twitter logout; Twitter login uses the
	 * view's Context instead.
	 */
	private Activity mActivity;
	/**
	 * Matching uses contentEquals, so a label selects a service only if it equals one of these
	 * strings exactly, including case.
	 */
	public static String FACEBOOK_STRING = "Facebook";
	public static String TWITTER_STRING = "Twitter";
	// ================================================================================================
	//                                                                              CONSTRUCTOR
	// ================================================================================================

	public SettingsListClassicCell(Context context, Activity activity) {
		super(context);
		// Both views are looked up once here, and every init method restyles these same two views.
		LayoutInflater.from(context).inflate(R.layout.settings_list_classic_extern_services_cell, this, true);
		mTextView = (TextView) findViewById(R.id.settings_classic_textview);
		mCheckBox = (CheckBox) findViewById(R.id.settings_classic_checkbox);
		mActivity = activity;
	}

	///////////////////////////////////////////////////////////////
	// init of the different type of cell
	//////////////////////////////////////////////////////////////

	@SuppressLint("NewApi")
	public void initUIWithoutCheckBox(String string,
			int stringColor,
			Typeface stringTypeface,
			int stringSize,
			int backgroundCellColor, Boolean isRTL) {
		
		mTextView = initTextViewText(mTextView, string, stringColor, stringTypeface, stringSize);

		// Set the look for the cell
		int height = (int) getResources().getDimension(R.dimen.settings_list_classic_buttons_height);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setMinimumHeight(height);
		this.setLayoutParams(layoutParams);

		StateListDrawable drawables = new StateListDrawable();
		// States are matched in insertion order: the first entry matches whenever the row is not
		// pressed, and the empty state array matches everything else, the pressed row, which gets
		// the color from ColorUtils.darken with 0.2f. Swapping the two entries would show the
		// darkened color all the time.
		drawables.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(backgroundCellColor));
		drawables.addState(new int[0], new ColorDrawable(ColorUtils.darken(backgroundCellColor, 0.2f)));
		// setBackground exists only from API 16, so older devices fall back to
		// setBackgroundDrawable; this is why the method suppresses the NewApi lint.
		if (!Utils.hasJellyBean_API16()) 
			this.setBackgroundDrawable(drawables);
		else 
			this.setBackground(drawables);
		
		// RTL only changes the row's gravity; the label's own gravity stays LEFT as set by
		// initTextViewText.
		if(isRTL)
			this.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				
		mCheckBox.setVisibility(View.GONE);
	}
	
	
	
	
	
	@SuppressLint("NewApi")
	public void initUIForExternServicesAndSetOnClickListener(String string,
			int stringColor,
			Typeface stringTypeface,
			int stringSize,
			int backgroundCellColor) {

		mTextView = initTextViewText(mTextView, string, stringColor, stringTypeface, stringSize);
		mExternService = string;
		Drawable image;
		
		// setCompoundDrawables draws nothing unless bounds are set, so each icon gets explicit dp
		// bounds converted to pixels: 15×25 dp for Facebook, 20×18 dp for Twitter. A label
		// matching neither gets no icon, and its clicks reach no service.
		if(string.contentEquals(FACEBOOK_STRING)){
			image = getResources().getDrawable(R.drawable.settings_icon_facebook_retina);
			image.setBounds( 0, 0, convertDipToPixels(15), convertDipToPixels(25));
			mTextView.setCompoundDrawablePadding(convertDipToPixels(15));
			mTextView.setCompoundDrawables(image, null, null, null);
		}else if(string.contentEquals(TWITTER_STRING)){
			image = getResources().getDrawable(R.drawable.settings_icon_twitter_retina);
			image.setBounds( 0, 0, convertDipToPixels(20), convertDipToPixels(18));
			mTextView.setCompoundDrawablePadding(convertDipToPixels(10));
			mTextView.setCompoundDrawables(image, null, null, null);
		}

		// Set the "onClickListener" for the cell & Checkbox
		setOnTheRightClickListener();

		// Set the look for the cell
		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(backgroundCellColor));
		drawables.addState(new int[0], new ColorDrawable(ColorUtils.darken(backgroundCellColor, 0.2f)));
		
		if (Utils.hasJellyBean_API16()) 
			this.setBackground(drawables);
		else 
			this.setBackgroundDrawable(drawables);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = (int) getResources().getDimension(R.dimen.settings_list_classic_buttons_height);
		this.setMinimumHeight(height);
		this.setLayoutParams(layoutParams);
	}
	

	/**
	 * Same styling as the service row but installs no click listener; behavior, for example from
	 * setOnPressPushButtonListener, must be attached separately.
	 */
	@SuppressLint("NewApi")
	public void initUIForSimpleCheckBoxes(String string,
			int stringColor,
			Typeface stringTypeface,
			int stringSize,
			int backgroundCellColor) {

		mTextView = initTextViewText(mTextView, string, stringColor, stringTypeface, stringSize);

		// Set the look for the cell
		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(backgroundCellColor));
		drawables.addState(new int[0], new ColorDrawable(ColorUtils.darken(backgroundCellColor, 0.2f)));
		
		if (Utils.hasJellyBean_API16()) 
			this.setBackground(drawables);
		else 
			this.setBackgroundDrawable(drawables);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = (int) getResources().getDimension(R.dimen.settings_list_classic_buttons_height);
		this.setMinimumHeight(height);
		this.setLayoutParams(layoutParams);
	}
	
	private TextView initTextViewText(TextView textview, String string, int stringColor, Typeface stringTypeface, int stringSize ){
		// The cast requires the label's parent to be a RelativeLayout, otherwise it throws
		// ClassCastException. The left margin is the settings_title_left_padding dimension in
		// pixels.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) textview.getLayoutParams();
		
		params.setMargins(getResources().getDimensionPixelSize(R.dimen.settings_title_left_padding), 0, 0, 0);
		textview.setGravity(Gravity.LEFT);
		
		textview.setLayoutParams(params);
		textview.setText(string);
		
		textview.setTextColor(stringColor);
		textview.setTextSize(stringSize);
		textview.setTypeface(stringTypeface);
		textview.setSingleLine();
		textview.setEllipsize(TextUtils.TruncateAt.END);
		return textview;
	}
	

	////////////////////////////////////////////////////////////////////
	//                       ON THE RIGHT CLICK LISTENER
	////////////////////////////////////////////////////////////////////

	private void setOnTheRightClickListener() {

		// A tap on the row does not change the checkbox, so this handler toggles it first and then
		// acts on the new state.
		View.OnClickListener l = new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCheckBox.toggle();  			    	
				if(mCheckBox.isChecked()){
					loginTotheSelectedService();

				}else{
					logoutFromTheSelectedService();
				}
			}
		};

		// A tap on the checkbox has already toggled it through CheckBox's own click handling, so
		// this handler only reads the new state; toggling here again would undo the user's change.
		View.OnClickListener lBox = new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mCheckBox.isChecked()){
					loginTotheSelectedService();
				}else{
					logoutFromTheSelectedService();
				}
			}
		};

		this.setOnClickListener(l);
		mCheckBox.setOnClickListener(lBox);
	}

	/**
	 * Replaces any row click listener set earlier and uses the same split as the service row: the
	 * row listener toggles, the checkbox listener only reads. Checking calls registerDeviceForPush
	 * with false, unchecking calls unregisterDeviceForPush, and both paths show the
	 * Languages.getChangeWillTakeEffect message as a short toast.
	 */
	public void setOnPressPushButtonListener() {

		this.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCheckBox.toggle();  	
				
				if(mCheckBox.isChecked()){
					StatsManager.getInstance().registerDeviceForPush(false);
				}else{
					StatsManager.getInstance().unregisterDeviceForPush();
				}
				Toast.makeText(view.getContext(), Languages.getChangeWillTakeEffect(), Toast.LENGTH_SHORT).show();
			}
		});

		mCheckBox.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(mCheckBox.isChecked()){
					StatsManager.getInstance().registerDeviceForPush(false);
				}else{
					StatsManager.getInstance().unregisterDeviceForPush();
				}
				Toast.makeText(view.getContext(), Languages.getChangeWillTakeEffect(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ***********************************************//
	//              Tools                             //
	// ***********************************************//

	private int convertDipToPixels(int dips){
		// applyDimension multiplies by the display density and the cast truncates: 15 dip at
		// density 2.0 gives 30 px, at 1.5 gives 22 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
	} 

	//====================================================================================
	//                                                          FACEBOOK LOGIN PROCEDURE                              
	// ===================================================================================


	public Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Passed to Facebook login; when the session reaches OPENED it clears the stored social user
	 * with setFBSocialUser(null) and checks the checkbox. Every other state, including one
	 * reported with an exception, leaves the checkbox unchanged.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				FacebookSharer.getInstance().setFBSocialUser(null);
				
				mCheckBox.setChecked(true);
			}
		}

	}

	/**
	 * Dispatches on the label stored at init; a label matching neither service does nothing.
	 */
	private void loginTotheSelectedService(){

		if(mExternService.contentEquals(FACEBOOK_STRING))
			FacebookSharer.getInstance().doLoginFacebook(mActivity, statusCallback);
		else if(mExternService.contentEquals(TWITTER_STRING))
			TwitterSharer.getInstance().doLoginToTwitter(getContext());	
	}

	/**
	 * Mirrors login, except that Twitter logout takes the Activity while Twitter login takes the
	 * Context.
	 */
	private void logoutFromTheSelectedService(){

		if(mExternService.contentEquals(FACEBOOK_STRING))
			FacebookSharer.getInstance().doLogoutFacebook(mActivity);
		else if(mExternService.contentEquals(TWITTER_STRING))
			TwitterSharer.getInstance().doLogoutFromTwitter(mActivity);

	}

	/**
	 * Exposes the checkbox so callers can read or set its checked state directly; setChecked does
	 * not fire the click listeners installed above.
	 */
	public CheckBox getServiceCheckBox(){
		return mCheckBox;
	
	}
}
