/*
 * Manages the app's single Facebook SDK session. Login builds a new Session and makes it the
 * active one; logout closes it and clears its token; the other calls first reread
 * Session.getActiveSession() into mFacebookSession. The activity from the last login or logout is
 * kept because the preference writes and the permission request run against it, so one of those
 * calls must come first. When a login made through the sharer callback reaches OPENED, the
 * listener updates the UI and setFBSocialUser stores a true Facebook flag in the social
 * preferences and registers a GBSocialUser with StatsManager; logout stores false.
 */
package com.obvizo.v2.data.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookSharer
{

	/** SINGLETON ATTRIBUTES **/
	private static FacebookSharer singleFacebookSharer = new FacebookSharer();

	/** PRIVATE ATTRIBUTES **/
	private static FacebookSharerListener mFacebookChangesListener;

	/**
	 * Read permissions requested on a fresh login and checked again by checkForPermissions.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("user_birthday", "user_friends", "email");

	private Session mFacebookSession;
	/**
	 * Context for the preference writes and the new-permissions request; set by both login methods
	 * and by doLogoutFacebook.
	 */
	private Activity mActivityWhoLoggedIn;

	/** SINGLETON CONSTRUCTOR **/
	private FacebookSharer()
	{
	}

	/** SINGLETON ACCESSOR **/
	public static FacebookSharer getInstance()
	{
		if (singleFacebookSharer == null)
		{
			singleFacebookSharer = new FacebookSharer();
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		}
		return singleFacebookSharer;
	}

	/**
	 * Using the default Session status callback
	 */

	public void doLoginFacebook(Activity activity, Session.StatusCallback statusCallback)
	{

		// start Facebook Login
		mFacebookSession = new Session(activity);
		// The new Session replaces any earlier one as the active session, so the later
		// Session.getActiveSession() calls in this class return it.
		Session.setActiveSession(mFacebookSession);

		// Three cases: a cached token is reopened without asking for permissions; a session that
		// is neither opened nor closed opens with PERMISSIONS and request code 100; any other
		// state falls back to openActiveSession with the login UI allowed.
		if (mFacebookSession.getState().equals(SessionState.CREATED_TOKEN_LOADED))
		{
			Session.OpenRequest tmp = new Session.OpenRequest(activity);
			tmp.setCallback(statusCallback);
			mFacebookSession.openForRead(tmp);
		}
		else if (mFacebookSession.isOpened() == false && mFacebookSession.isClosed() == false)
		{
			Session.OpenRequest tmp = new Session.OpenRequest(activity).setPermissions(PERMISSIONS).setCallback(statusCallback).setRequestCode(100);
			mFacebookSession.openForRead(tmp);

		}
		else
		{
			Session.openActiveSession(activity, true, statusCallback);
		}
		mActivityWhoLoggedIn = activity;
	}

	/**
	 * Using a custom Session status callback (class-level defined
	 * SessionStatusCallback) in order to proceed to setFBSocialUser() call.
	 */

	public void doLoginFacebookUsingSharerStatusCallback(Activity activity, FacebookSharerListener listener)
	{

		// Replaces any listener stored by an earlier call.
		mFacebookChangesListener = listener;

		// start Facebook Login
		mFacebookSession = new Session(activity);
		Session.setActiveSession(mFacebookSession);

		// Same three-way choice as doLoginFacebook, but every branch gets a new
		// SessionStatusCallback so that reaching OPENED triggers the listener and setFBSocialUser.
		if (mFacebookSession.getState().equals(SessionState.CREATED_TOKEN_LOADED))
		{
			Session.OpenRequest tmp = new Session.OpenRequest(activity);
			Session.StatusCallback statusCallback = new SessionStatusCallback();
			tmp.setCallback(statusCallback);
			mFacebookSession.openForRead(tmp);

		}
		else if (mFacebookSession.isOpened() == false && mFacebookSession.isClosed() == false)
		{
			Session.OpenRequest tmp = new Session.OpenRequest(activity).setPermissions(PERMISSIONS).setCallback(new SessionStatusCallback()).setRequestCode(100);
			mFacebookSession.openForRead(tmp);

		}
		else
		{
			Session.openActiveSession(activity, true, new SessionStatusCallback());
		}
		mActivityWhoLoggedIn = activity;
	}

	/**
	 * Acts only when a listener is set and the state is exactly OPENED; other states and the
	 * exception argument are ignored apart from the debug log line.
	 */
	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			GBLog.d("FacebookSharer", "default session status callback called");

			if (mFacebookChangesListener != null)
			{
				if (state == SessionState.OPENED)
				{
					mFacebookChangesListener.updateUIAfterFacebookLogin();	// then set the user with default message behavior
					// Passing null builds the GBSocialUser without a creation listener.
					setFBSocialUser(null);
				}
			}

		}
	}

	/// interface to set in your class to be notified about changes
	public interface FacebookSharerListener {
		void updateUIAfterFacebookLogin();
	}

	public void doLogoutFacebook(Activity activity)
	{
		mActivityWhoLoggedIn = activity;
		mFacebookSession = Session.getActiveSession();

		// With no active session only the preference is cleared; an already closed session leaves
		// both the preference and the session unchanged.
		if (mFacebookSession == null)
		{
			setDontWantToConnectWithFacebook();
		}
		else if (mFacebookSession.isClosed() == false)
		{
			setDontWantToConnectWithFacebook();
			mFacebookSession.closeAndClearTokenInformation();
		}

	}

	private void setDontWantToConnectWithFacebook()
	{
		// The file name is the sandbox prefix plus the shared social-network name, the same file
		// setFBSocialUser writes to, so false here overrides its true; commit() writes
		// synchronously.
		SharedPreferences prefs = mActivityWhoLoggedIn.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false);
		editor.commit();
	}

	/**
	 * True only when an active session exists and is opened; also refreshes mFacebookSession.
	 */
	public boolean isLoggedOnFacebook()
	{
		boolean result = false;

		mFacebookSession = Session.getActiveSession();
		if (mFacebookSession != null)
		{
			result = mFacebookSession.isOpened();
		}

		return result;
	}

	/**
	 * Needs an active session and a stored activity. If any entry of PERMISSIONS is missing, the
	 * full list is requested again, not just the missing entries.
	 */
	public void checkForPermissions()
	{
		mFacebookSession = Session.getActiveSession();

		List<String> permissions = mFacebookSession.getPermissions();
		if (!isSubsetOf(FacebookSharer.PERMISSIONS, permissions))
		{

			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivityWhoLoggedIn, PERMISSIONS);
			mFacebookSession.requestNewReadPermissions(newPermissionsRequest);
		}
	}

	/**
	 * Stops at the first element of subset that is absent from superset; an empty subset gives
	 * true. Example: subset [user_birthday, email] against [email] fails on user_birthday and
	 * returns false.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset)
	{
		boolean result = true;
		for (String string : subset)
		{
			if (!superset.contains(string))
			{
				result = false;
				break;
			}
		}
		return result;
	}

	public void setFBSocialUser(GBSocialUser.OnCreateSocialUserListener listener)
	{
		mFacebookSession = Session.getActiveSession();
		SharedPreferences prefs = mActivityWhoLoggedIn.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, true);
		editor.commit();

		// The GBSocialUser wraps the session just reread from Session.getActiveSession().
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK, new GBSocialUser(mFacebookSession,listener));
	}

	/**
	 * True only if the Facebook app id resource passes Utils.isStringValid and the compilation
	 * setting that disables sharing auth is off; hasValidCredentials checks the id alone.
	 */
	public static boolean hasValidCredentialsAndAuthEnabled()
	{
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.app_id_facebook)) && !com.obvizo.v2.data.Settings.getGbsettingsCompilationSharingAuthdisabled();
	}

	public static boolean hasValidCredentials()
	{
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.app_id_facebook));
	}

	/**
	 * Refreshes mFacebookSession and returns whatever session is currently active.
	 */
	public Session retrieveFacebookUserForGBUserApi()
	{

		mFacebookSession = Session.getActiveSession();
		return mFacebookSession;
	}

}
