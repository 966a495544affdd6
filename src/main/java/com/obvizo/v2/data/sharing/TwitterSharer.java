/*
 * Handles Twitter OAuth login state for the app through one shared instance. doLoginToTwitter
 * loads the consumer keys from resources, keeps the context and starts LoginTwitterActivity.
 * setTwitterdata takes the resulting tokens and service, marks the user logged in, writes a true
 * Twitter flag to the social preferences and starts a background verify_credentials request. A
 * successful response is parsed into a TwitterPerson and registered with StatsManager as the
 * Twitter social user. Logout clears the tokens and writes false, and static helpers build Twitter
 * intent URLs.
 */
package com.obvizo.v2.data.sharing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * La classe pour gerer l'interaction avce Twiteter la connexion et et tout assurant le partage de posts
 * 
 */
public class TwitterSharer
{
	/** SINGLETON ATTRIBUTES **/
	private static TwitterSharer singleTwitterSharer = new TwitterSharer();
	private static final String TAG = TwitterSharer.class.getSimpleName();

	/** ATTRIBUTES **/

	private String TW_CONSUMER_KEY;									// your API key
	/**
	 * Both keys are filled together from string resources by the first doLoginToTwitter and are
	 * null before that.
	 */
	private String TW_CONSUMER_SECRET;								// your Secret API key

	// Twitter
	private static OAuthService mTwitterService;
	/**
	 * Request token kept next to the access token; only its getter reads it.
	 */
	private Token mReqToken;
	/**
	 * mTwitterService and mAccessToken are static, while the login flag and request token belong
	 * to the instance; the two static fields sign every verify_credentials request.
	 */
	private static Token mAccessToken;
	private boolean isLoggedOnTwitter = false;

	// FRAGMENT RELATED ATTRIBUTES //
	private Context mContext;
	/**
	 * Overwritten by each successful verify_credentials call, from either the background task or
	 * retrieveTwitterPersonForGBUserApi; setTWSocialUser reads it.
	 */
	private TwitterPerson twitterPerson = null;											// the user retrieved by the verify_credentials requests

	/** SINGLETON CONSTRUCTOR **/
	private TwitterSharer()
	{
	}

	// -----------------------------------------------------------------------------------------------
	/** SINGLETON ACCESSOR **/
	// -----------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------

	public static TwitterSharer getInstance()
	{
		if (singleTwitterSharer == null)
		{
			singleTwitterSharer = new TwitterSharer();
		}

		return singleTwitterSharer;
	}

	/**
	 * LOGIN TWITTER USER */
	// -----------------------------------------------------------------------------------------------
	/** LOGIN TWITTER **/
	// -----------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------

	public void doLoginToTwitter(Context context)
	{
		mContext = context;
		// Keys are read only while both are still null, so later logins reuse the first values.
		if(TW_CONSUMER_KEY == null && TW_CONSUMER_SECRET == null){
			TW_CONSUMER_KEY = context.getResources().getString(R.string.twitter_consumer_key);
			TW_CONSUMER_SECRET = context.getResources().getString(R.string.twitter_consumer_secret_key);
		}

		// This context is also the one setTwitterdata later uses for the preference write and the
		// background task.
		context.startActivity(new Intent(context, LoginTwitterActivity.class));
	}

	public void doLogoutFromTwitter(Context context)
	{
		// Clears the flag and both tokens but keeps mTwitterService; the preference file is the
		// same one setTwitterdata writes to.
		isLoggedOnTwitter = false;
		mAccessToken = null;
		mReqToken = null;

		SharedPreferences prefs = context.getSharedPreferences(GBApplication.getSandboxDirPrefix() + com.obvizo.v2.CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(com.obvizo.v2.CommonConstants.TWITTER_SHARED_PREFERENCES, false);
		edit.commit();
	}

	public boolean isLoggedOnTwitter()
	{
		return isLoggedOnTwitter;
	}
	
	/**
	 * Relies on doLoginToTwitter having set mContext, since both the preference write and the task
	 * use it.
	 */
	public void setTwitterdata(Token accessToken,OAuthService service,Token reqToken){
		mTwitterService = service;
		mAccessToken = accessToken;
		mReqToken = reqToken;
		isLoggedOnTwitter = true;
		
		SharedPreferences prefs = mContext.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(com.obvizo.v2.CommonConstants.TWITTER_SHARED_PREFERENCES, true);
		edit.commit();		
		
		
		GBLog.i(TAG, "setTwitterdata");
		
		// The user lookup runs off the calling thread, and only its success path registers the
		// social user.
		new RequestPersonTask(mContext).execute();
		
		
	}
	
	
	/**
	 * Builds the GBSocialUser from the most recently parsed twitterPerson.
	 */
	private void setTWSocialUser() {
		
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER, new GBSocialUser(twitterPerson));
	}


	// -----------------------------------------------------------------------------------------------
	/** SET/GET GENERAL TWITTER INFOS **/
	// -----------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------

	public String getCallbackUrlforTwitter()
	{
		
		// Returns a fixed custom-scheme callback URL.
		return "goodbarberv2-oauth-twitter://callback";
		
		
	}

	public String getTwitterConsumerKey()
	{
		return TW_CONSUMER_KEY;
	}

	public String getTwitterConsumerSecret()
	{
		return TW_CONSUMER_SECRET;
	}


	public Token getTwitterRequestToken()
	{
		return mReqToken;
	}

	public Token getTwitterAccessToken()
	{
		return mAccessToken;
	}
	
	
	
    /**
     * True only when both consumer key resources pass Utils.isStringValid and sharing auth is not
     * disabled in the compilation settings.
     */
    public static boolean hasValidCredentialsAndAuthEnabled(){  
    	return  (Utils.isStringValid(GBApplication.getAppResources().getString(R.string.twitter_consumer_key)) && Utils.isStringValid(GBApplication.getAppResources().getString(R.string.twitter_consumer_secret_key)) && !Settings.getGbsettingsCompilationSharingAuthdisabled());
    }

	
	
	
	/**
	 * Runs verify_credentials synchronously on the caller's thread and returns the parsed person.
	 * Returns null when there is no access token, no service, a non-success response or an
	 * OAuthException.
	 */
	public TwitterPerson retrieveTwitterPersonForGBUserApi(){
		TwitterPerson retVal = null;

		if (mAccessToken != null)
		{
			try
			{

				// The endpoint is passed through GBApplication.getBackendUrl before the request is
				// built.
				final String protectedResourceUrl = GBApplication.getBackendUrl("https://api.twitter.com/1.1/account/verify_credentials.json");
				final OAuthRequest request = new OAuthRequest(Verb.GET, protectedResourceUrl);

				if (mTwitterService != null)
				{
					mTwitterService.signRequest(mAccessToken, request);
					final Response response = request.send();
					if (response.isSuccessful())
					{

						GBLog.i(TAG, "ok \n" + response.getBody());

						twitterPerson = new TwitterPerson(response.getBody());
						
						retVal = twitterPerson;


					}
					else
					{
						GBLog.i(TAG, "error " + response.getBody());

					}
				}

			}
			catch (OAuthException e)
			{
				e.printStackTrace();
				GBLog.i(TAG, "RequestTask OAuthException " + e.getMessage());
			}
		}

		return retVal;
	}

	/**
	 * This is the Async Task to retrieve the information about the user of Twitter.
	 */
	private class RequestPersonTask extends AsyncTask<Void, Void, Boolean>
	{

		Context context;

		private ProgressDialog dialog;

		public RequestPersonTask(Context pContext)
		{
			context = pContext;
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog is only created here; onPostExecute and onCancelled dismiss it.
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading...");
		}

		@Override
		protected Boolean doInBackground(Void... noArgs)
		{
			// Stays false unless the response succeeds; a caught OAuthException is logged and also
			// yields false.
			Boolean result = false;
			GBLog.i(TAG, "RequestPersonTask ");
			try
			{

				final String protectedResourceUrl = GBApplication.getBackendUrl("https://api.twitter.com/1.1/account/verify_credentials.json");
				final OAuthRequest request = new OAuthRequest(Verb.GET, protectedResourceUrl);

				// This path does not check the service or the token for null, so setTwitterdata
				// must have stored both first.
				mTwitterService.signRequest(mAccessToken, request);
				final Response response = request.send();
				if (response.isSuccessful())
				{

					GBLog.i(TAG, "ok \n" + response.getBody());

					twitterPerson = new TwitterPerson(response.getBody());

					result = true;

				}
				else
				{
					GBLog.i(TAG, "error " + response.getBody());

				}
			}
			catch (OAuthException e)
			{
				e.printStackTrace();
				GBLog.i(TAG, "RequestTask OAuthException " + e.getMessage());
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			dialog.dismiss();

			// The social user is registered only after a successful parse.
			if (result)
			{

				setTWSocialUser();
				
			}
			else
			{
				GBLog.i(TAG, "RequestPersonTask finish error");
				

			}
		}

		@Override
		protected void onCancelled()
		{
			dialog.dismiss();
		}
	}
	
	

	/**
	 * Holds fields of a verify_credentials response, all kept as strings.
	 */
	public class TwitterPerson
	{
		private String screen_name;
		private String id;
		private String name;
		private String profile_image_url;
		private String profile_image_url_big;
		private String profile_image_url_original;
		private String lang;
		private String location;
		private String followers_count;

		/**
		 * Keys are read in order with getString. A missing key throws a JSONException, which is
		 * caught, so every field from that key on stays null, including both derived image URLs.
		 */
		public TwitterPerson(String response)
		{
			GBLog.i(TAG, "TumblrPerson response " + response);

			JSONObject jsonObj;
			try
			{
				jsonObj = new JSONObject(response);

				screen_name = jsonObj.getString("screen_name");
				id = jsonObj.getString("id");
				name = jsonObj.getString("name");
				profile_image_url = jsonObj.getString("profile_image_url");
				lang = jsonObj.getString("lang");
				location = jsonObj.getString("location");
				followers_count = jsonObj.getString("followers_count");

				// Size variants come from renaming the _normal suffix. For an image URL ending in
				// abc_normal.png, the big one ends in abc_bigger.png and the original in abc.png;
				// a URL without _normal. is copied unchanged to both.
				profile_image_url_big = profile_image_url.replace("_normal.", "_bigger.");
				profile_image_url_original = profile_image_url.replace("_normal.", ".");

				GBLog.i(TAG, "TwitterPerson screen_name " + screen_name);
				GBLog.i(TAG, "TwitterPerson id " + id);
				GBLog.i(TAG, "TwitterPerson name " + name);
				GBLog.i(TAG, "TwitterPerson profile_image_url " + profile_image_url);
				GBLog.i(TAG, "TwitterPerson profile_image_url_big " + profile_image_url_big);
				GBLog.i(TAG, "TwitterPerson profile_image_url_original " + profile_image_url_original);
				GBLog.i(TAG, "TwitterPerson lang " + lang);
				GBLog.i(TAG, "TwitterPerson location " + location);
				GBLog.i(TAG, "TwitterPerson followers_count " + followers_count);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
				GBLog.i(TAG, "TwitterPerson exception " + e.getMessage());

			}

		}

		public String getName()
		{
			return name;
		}

		public String getScreenName()
		{
			return screen_name;
		}

		public String getId()
		{
			return id;
		}

		public String getProfileImageURL()
		{
			return profile_image_url;
		}

		public String getBiggerProfileImageURL()
		{
			return profile_image_url_big;
		}

		public String getOriginalProfileImageURL()
		{
			return profile_image_url_original;
		}

		public String getLang()
		{
			return lang;
		}

		public String getLocation()
		{
			return location;
		}

		public String getFollowersCount()
		{
			return followers_count;
		}

	}
	
	
	
	/**
	 * Builds a follow intent URL by appending userId and userScreenName as the user_id and
	 * screen_name query values.
	 */
	public static String getFollowUrlForActionView(String userId,String userScreenName){
		return "https://twitter.com/intent/follow?user_id=" + userId + "&screen_name=" + userScreenName;
	}
	/**
	 * Puts statusId into the tweet_id parameter of the retweet intent.
	 */
	public static String getRetweetUrlForActionView(String statusId){
		return "https://twitter.com/intent/retweet?tweet_id=" + statusId;
	}
	/**
	 * Puts the status id into the in_reply_to parameter of the tweet intent.
	 */
	public static String getReplyUrlForActionView(String inReplyToStatusId){
		return "https://twitter.com/intent/tweet?in_reply_to=" + inReplyToStatusId;

	}
	

}
