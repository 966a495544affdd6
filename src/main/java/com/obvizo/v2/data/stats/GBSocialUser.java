/*
 * Builds one social-profile record from either a Facebook "/me" Graph request or an
 * already-fetched Twitter person, and passes it to StatsManager. The Facebook path runs
 * asynchronously: the fields are filled only inside the request callback, and the listener is told
 * before the request starts and again after StatsManager has the object. Both paths start a
 * background AsyncTask that later writes the downloaded image into mProfilePicture, so that field
 * may still be null when StatsManager first receives the user.
 */
package com.obvizo.v2.data.stats;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obvizo.v2.data.sharing.TwitterSharer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GBSocialUser implements Serializable {

	public static String SERVICE_TYPE_FACEBOOK = "facebook";
	public static String SERVICE_TYPE_TWITTER = "twitter";

	@JsonProperty("serviceType")
	public String mSocialServiceType;
	@JsonProperty("id")
	public String mUserId;
	@JsonProperty("profileUrl")
	public String mProfileUrl;
	@JsonProperty("username")
	public String mUsername;
	@JsonProperty("name")
	public String mName;
	
	@JsonProperty("profilePictureUrl")
	public String mProfilePictureUrl;
	public String mProfilePictureUrlBig;
	public String mProfilePictureUrlOriginal;
	public Bitmap mProfilePicture;
	
	@JsonProperty("gender")
	public String mGender;
	@JsonProperty("birthdate")
	public String mBirthdate;
	public String mEmail;
	@JsonProperty("language")
	public String mLanguage;
	@JsonProperty("location")
	public String mLocalization;
	@JsonProperty("nbConnections")
	public int mNbConnections;
	
	/**
	 * This is static, so each Facebook construction replaces the listener for every instance; the
	 * callback reads this field, not the listener that was passed in.
	 */
	private static OnCreateSocialUserListener mOnCreateSocialUserListener;
	
	public interface OnCreateSocialUserListener{
		public void onCreateSocialUser();
		public void onFinishSocialUser();
	}
	
	/**
	 * With a null session nothing is requested and no listener method runs, so every field stays
	 * null.
	 */
	public GBSocialUser(Session facebookSession, OnCreateSocialUserListener listener){
		mOnCreateSocialUserListener = listener;
		if (facebookSession != null){
			if (listener != null){
				listener.onCreateSocialUser();
			}
			Bundle params = new Bundle();
			// The "friends" field is requested so that its summary's total_count can fill
			// mNbConnections.
			params.putString("fields", "picture.type(large),id,name,link,gender,locale,location,birthday,email,friends");
			Request request = new Request(facebookSession, "/me", params, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {

					GraphObject graphObject = response.getGraphObject();
					if (graphObject != null) {
						JSONObject json = graphObject.getInnerJSONObject();
						String id = "";
						String name = "";
						String gender = "";
						String location = "";
						String birthday = "";
						String language = "";
						String profileUrl = "";
						String pictureBigUrl = "";
						String email = "";
						// mNbConnections is reset here, but the other fields are still null until
						// the finally block runs.
						mNbConnections = 0;
						
						try {
							// getString throws if "name" is absent, and the catch then skips every
							// later key; the finally block still stores the empty-string defaults.
							name = json.getString("name");
							if (!json.isNull("id")){
								id = json.getString("id");
							}
							if (!json.isNull("locale")){
								language = json.getString("locale");
							}
							if (!json.isNull("gender")){
								gender = json.getString("gender");
							}
							if (!json.isNull("link")){
								profileUrl = json.getString("link");
							}
							if (!json.isNull("birthday")){
								birthday = json.getString("birthday");
							}
							if (!json.isNull("email")){
								email = json.getString("email");
							}
							if (!json.isNull("location")){
								// A location object without "name" throws here, so friends and
								// picture are skipped and mNbConnections stays 0, while id, locale
								// and the other keys read earlier are kept.
								location = json.getJSONObject("location").getString("name");
							}
							if (!json.isNull("friends")){
								JSONObject jsonFriends = json.getJSONObject("friends");
								if (!jsonFriends.isNull("summary")){
									jsonFriends = jsonFriends.getJSONObject("summary");
									mNbConnections = jsonFriends.getInt("total_count");
								}
							}
							if (!json.isNull("picture")) {
								pictureBigUrl = json.getJSONObject("picture").getJSONObject("data").getString("url");
								// The download starts before the finally block assigns the URL
								// fields; it only sets mProfilePicture once it finishes.
								downloadAndSetBitmap(pictureBigUrl);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally {
							mSocialServiceType = SERVICE_TYPE_FACEBOOK;
							mUserId = id;
							mProfileUrl = profileUrl;
							mUsername = "";
							mName = name;
							mProfilePictureUrl = "";
							mProfilePictureUrlBig = pictureBigUrl;
							mProfilePictureUrlOriginal = "";
							mGender = gender;
							mEmail = email;
							mBirthdate = birthday;
							mLanguage = language;
							mLocalization = location;
						}
					}
					// This also runs when the response has no graph object, so StatsManager can
					// receive a user whose fields are all null.
					StatsManager.getInstance().setGotFbSocialUser(true);
					StatsManager.getInstance().doCreateSocialUser(GBSocialUser.this);
					if (mOnCreateSocialUserListener != null){
						mOnCreateSocialUserListener.onFinishSocialUser();
					}
				}
			});
			Request.executeBatchAsync(request);
		}
	}
	
	/**
	 * A null twitterUser leaves every field null and nothing is registered.
	 */
	public GBSocialUser(TwitterSharer.TwitterPerson twitterUser){
		if (twitterUser != null){
			mSocialServiceType = SERVICE_TYPE_TWITTER;
			mUserId = twitterUser.getId();
			mUsername = twitterUser.getScreenName();
			mProfileUrl = "https://twitter.com/" + mUsername;
			mName = twitterUser.getName();
			mProfilePictureUrl = twitterUser.getProfileImageURL();
			mProfilePictureUrlBig = twitterUser.getBiggerProfileImageURL();
			mProfilePictureUrlOriginal = twitterUser.getOriginalProfileImageURL();
			mGender = "";
			mBirthdate = "";
			mEmail = "";
			mLanguage = twitterUser.getLang();
			mLocalization = twitterUser.getLocation();
			// The follower count arrives as a string; a non-numeric value makes parseInt throw,
			// which leaves the constructor before either StatsManager call.
			mNbConnections = Integer.parseInt(twitterUser.getFollowersCount());
			StatsManager.setSocialUserWithServiceName(SERVICE_TYPE_TWITTER, this);
			StatsManager.getInstance().doCreateSocialUser(this);
			// Unlike the Facebook path, the normal-size URL is downloaded here, not the bigger
			// one.
			downloadAndSetBitmap(mProfilePictureUrl);
		}
	}
	
	private void downloadAndSetBitmap(String pictureBigUrl) {
		DownloadAsyncTask downloadingBitmap = new DownloadAsyncTask();
		downloadingBitmap.execute(pictureBigUrl);
	}

	private class DownloadAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... enURL) {
			URL urlImage;
			try {
				urlImage = new URL(enURL[0]);
				HttpURLConnection connection = (HttpURLConnection) urlImage.openConnection();
				InputStream inputStream = connection.getInputStream();
				mProfilePicture = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
}
