/*
 * Lets the user write and send a comment on one item, optionally after signing in with Facebook or
 * Twitter. A caller opens it through startActivity, and onCreate builds the form, a cancel and a
 * post button in the navbar, and, when comment authentication is on, a login overlay. Every edit,
 * every resume and the end of a Facebook profile fetch run the static refreshUi, which shows or
 * hides the overlay, may fill the name from a social profile, and enables posting only for a
 * complete form. Posting fills the URL template's placeholders, sends a GET on a background thread
 * and reads a JSON reply. On success it returns RESULT_OK and finishes. Views, the context and the
 * progress dialog live in static fields so refreshUi and the listener can reach them.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;
import com.obvizo.v2.views.CommonNavbarButton;
import com.nineoldandroids.view.ViewHelper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Registered as the TextWatcher of all three input fields, so each edit ends in afterTextChanged
 * and refreshUi.
 */
public class CommentPostActivity extends GBNavbarActivity implements TextWatcher
{
	private static final String TAG = CommentPostActivity.class.getSimpleName();

	private      TextView  postTitle;
	/**
	 * Static so the static refreshUi and social-user listener can use them; each onCreate
	 * overwrites them with the newest instance's views.
	 */
	private static EditText  postUsername;
	private static EditText  postMail;
	private static EditText  postBody;
	private static ViewGroup loginView;
	private        TextView  loginTitle;
	private        ImageButton facebookLogin;
	private        ImageButton twitterLogin;

	/**
	 * Static for the same reason, and also toggled by the posting AsyncTask and by refreshUi.
	 */
	static CommonNavbarButton postButton;
	
	private      String      postCommentUrl;
	private      String 	 itemId;
	private      String 	 itemTitle;
	/**
	 * Created by the first onCreateSocialUser while null; onFinishSocialUser refreshes the UI only
	 * when it exists.
	 */
	private static ProgressDialog mProgressDialog;
	private static Context mContext;
	/**
	 * Latch that stops refreshUi from filling the username from a social profile more than once;
	 * being static it keeps its value across instances in the same process.
	 */
	private static boolean mSocialUserAlreadySet = false;
    /**
     * Handed to FacebookSharer after a Facebook session opens, so its callbacks bracket the fetch
     * of the user's profile.
     */
    private static GBSocialUser.OnCreateSocialUserListener mSocialUserListener = new GBSocialUser.OnCreateSocialUserListener() {

        @Override
        public void onFinishSocialUser() {
            // The dialog is dismissed and refreshUi runs only if onCreateSocialUser showed it,
            // which hides the overlay and may fill the name.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                refreshUi();
            }
        }

        @Override
        public void onCreateSocialUser() {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(mContext, "", "please wait...");
            }
        }
    };
	
	/**
	 * postCommentUrl, itemId and itemTitle are read back in onCreate; the new screen slides up
	 * while the caller stays put, and every exit path here uses the reverse slide.
	 */
	public static void startActivity(Activity sender, String postCommentsUrl, String itemId, String itemTitle, String sectionId, int requestCode)
	{
		Intent intent = new Intent(sender, CommentPostActivity.class);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("postCommentUrl", postCommentsUrl);
		intent.putExtra("itemId", itemId);
		intent.putExtra("itemTitle", itemTitle);		
		sender.startActivityForResult(intent, requestCode);
		sender.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;        
        
		// Assumes extras are present, which startActivity always supplies.
		Bundle bundle = getIntent().getExtras();
		
		this.postCommentUrl = bundle.getString("postCommentUrl");
		this.itemId=bundle.getString("itemId");
		this.itemTitle=bundle.getString("itemTitle");
		
		// Inflated into the base class's content container with attach set, so findViewById below
		// finds the form's views.
		getLayoutInflater().inflate(R.layout.comment_post_activity, mContent, true);
		postTitle = (TextView) findViewById(R.id.comments_post_title);
		postUsername = (EditText) findViewById(R.id.comments_post_username);
		postMail = (EditText) findViewById(R.id.comments_post_mail);
		postBody = (EditText) findViewById(R.id.comments_post_body);
		loginView = (ViewGroup) findViewById(R.id.comments_loginview);
		loginTitle = (TextView) findViewById(R.id.comments_login_title);
		facebookLogin = (ImageButton) findViewById(R.id.comments_login_facebook);
		twitterLogin = (ImageButton) findViewById(R.id.comments_login_twitter);

		// Right-to-left sections right-align the title and inputs; the body keeps its default
		// vertical gravity.
		if (Settings.getGbsettingsSectionsIsrtl(mSectionId)) {
			postTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			postUsername.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			postMail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			postBody.setGravity(Gravity.RIGHT);

		}
		
		mNavBar.overrideNavbarTextIfAny(Languages.getCommentsTitle());

        String backgroundUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
        int color = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
        float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
        // Opacity is folded into the colour shared by the cancel and post buttons.
        color = UiUtils.addOpacity(color, opacity);
        
        CommonNavbarButton postCancelButton = new CommonNavbarButton(this);
        postCancelButton.initUI(this,Languages.getCancel(), Settings.getGbsettingsNavbarButtoniconcolor(),
        								DataManager.instance().getSettingsBitmap(backgroundUrl),
        								color,
        								null,
        								CommonNavbarButton.CommonNavbarButtonType.ROUNDED,
        								mSectionId,
        								-2,
        								true,false);
		
        // Cancel finishes without setResult, so the caller receives Android's default
        // RESULT_CANCELED.
        mNavBar.addLeftButton(postCancelButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            	overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
            }
        });
        
        
      //Implementing the comment buttton
        postButton = new CommonNavbarButton(this);
       
        // The post button's enabled state is driven afterwards by refreshUi, not by this setup.
        postButton.initUI(this,Languages.getPostTitle(), Settings.getGbsettingsNavbarButtoniconcolor(), 
        				DataManager.instance().getSettingsBitmap(backgroundUrl), 
        				color, 
        				null, 
        				CommonNavbarButton.CommonNavbarButtonType.ROUNDED,
        				mSectionId, 
        				-2,
        				false,true);
        
        mNavBar.addRightButton(postButton, new View.OnClickListener() {
            @SuppressWarnings("unused")
			@Override
            public void onClick(View v) {
            	
            	// Name and email are stored before sending, even if the post later fails, so the
            	// next visit can prefill them; mode 0 is MODE_PRIVATE.
            	SharedPreferences.Editor e = getSharedPreferences(GBApplication.getSandboxDirPrefix() +
            			"GB_USER_INFORMATIONS", 0).edit();
            	e.putString("username", postUsername.getText().toString());
            	e.putString("usermail", postMail.getText().toString());
            	e.commit();
            	
                try {
                    // The three parameters are name, email and body in that order, each
                    // URL-encoded on the UI thread before execute.
                    new AsyncTask<String, Void, Boolean>(){
                    	
                    	  @Override
                    	   protected void onPreExecute()
                    	    {
                    	        // Disabled while the request runs so a second tap cannot send a
                    	        // duplicate; onPostExecute re-enables it.
                    	        postButton.setEnabled(false);
                    	        super.onPreExecute();
                    	    }
                    	  
                    	  @Override
                          protected Boolean doInBackground(String... params) {
                    		  boolean b;
                              
                    		  try {
                        		  // Example: a template ending "n=[name]&e=[email]&c=[content]"
                        		  // with name Ann and body "Hi there" becomes
                        		  // "n=Ann&e=...&c=Hi+there", because URLEncoder turns spaces into
                        		  // plus signs.
                        		  String completeUrl = postCommentUrl.replace("[name]", params[0]).replace("[email]", params[1]).replace("[content]", params[2]);
                                  // Facebook wins when both services report a login; if neither
                                  // does, or no profile is stored, no social parameters are added.
                                  if (Settings.getGbsettingsAuthentificationComments()) {
                                      GBSocialUser socialUser=null;
                                      if (FacebookSharer.getInstance().isLoggedOnFacebook()) {

                                          socialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
                                      } else if (TwitterSharer.getInstance().isLoggedOnTwitter()) {
                                          socialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);

                                      }
                                      if(socialUser!=null){
                                          String socialType = URLEncoder.encode(socialUser.mSocialServiceType, "UTF-8");
                                          String socialUserId = URLEncoder.encode(socialUser.mUserId, "UTF-8");
                                          // The email stands in when the social username is empty.
                                          String socialUserName = URLEncoder.encode(socialUser.mUsername.length()!=0 ? socialUser.mUsername : socialUser.mEmail, "UTF-8");

                                          // Appended with "&", so the template is expected to
                                          // already carry a query string.
                                          completeUrl += "&socialType="+socialType+"&socialUserId="+socialUserId+"&socialUsername="+socialUserName;
                                      }
                                  }

                                  // Any non-2XX status counts as a failed post without reading the
                                  // body.
                                  HttpResult r = GBNetworkManager.instance().get(completeUrl,null);

                                  if (!r.is2XX()) {
                        			  b= false;
                        		  } else {
                        			  JSONObject o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
                        			  
                        			  String status = o.optString("status");
                                      // A "pending" status counts as success; otherwise "stat"
                                      // must equal "ok". optString returns an empty string for a
                                      // missing key, so {"status":"pending"} and {"stat":"ok"}
                                      // succeed while {} fails.
                                      if ("pending".equals(status)){
                        				  b = true;
                        			  } else {
                        				  String stat = o.optString("stat");
                        				  b = "ok".equals(stat);
                        			  }
                        		  }
                        	  } catch (Exception e) { 
                        		  // Network, stream and JSON errors all end here and report
                        		  // failure.
                        		  GBLog.e(TAG, "Error while posting comment", e);
                        		  b = false;
                        	  }

                               return b;
                          }

                          @Override
                          protected void onPostExecute(Boolean result) {
                              // A toast is shown in both cases; only success records the stat,
                              // returns RESULT_OK and closes the screen.
                              String s = result ? Languages.getCommentPosted() : Languages.getCommentNotPosted();
                              Toast.makeText(CommentPostActivity.this, s, Toast.LENGTH_LONG).show();
                              postButton.setEnabled(true);
       						  if (result) {
       							  StatsManager.getInstance().trackItemCommented(itemId,mSectionId,itemTitle);
       							  
       							  setResult(RESULT_OK,new Intent());
       							  finish();
       							  overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
       						  }
                              super.onPostExecute(result);
                          }
                    }.execute(
                    		  URLEncoder.encode(postUsername.getText().toString(), "UTF-8"),
                    		  URLEncoder.encode(postMail.getText().toString(), "UTF-8"),
                    		  URLEncoder.encode(postBody.getText().toString(), "UTF-8")
                              );
                } catch (UnsupportedEncodingException ex) {
                	// Every Java platform must support UTF-8, so this branch is not expected to
                	// run; if it did, no request would start.
                	GBLog.e(TAG, "problem on posting comments");
                }
            }
        });
        

        
        
		postTitle.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		postTitle.setText(Languages.getPostTitle());
		postUsername.setTextColor(Color.BLACK);
		postUsername.setHint(Languages.getUsername() + "*");
		// Each field's watcher leads to refreshUi, keeping the post button's state current as the
		// user types.
		postUsername.addTextChangedListener(this);
		postMail.setTextColor(Color.BLACK);
		postMail.setHint(Languages.getEmail() + "*");
		postMail.addTextChangedListener(this);
		postBody.setTextColor(Color.BLACK);
		postBody.setHint(Languages.getEnterText());	
		postBody.addTextChangedListener(this);
		
		// The overlay is only wired when comments require authentication; refreshUi decides
		// whether it is visible.
		if(Settings.getGbsettingsAuthentificationComments()){
			
			// Each login button is shown only for a service with valid credentials and
			// authentication enabled.
			final boolean facebookActivated = FacebookSharer.hasValidCredentialsAndAuthEnabled();
			final boolean twitterActivated = TwitterSharer.hasValidCredentialsAndAuthEnabled();

			// Swallow touches so the form beneath the login overlay stays inaccessible
			loginView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					return true;
				}
			});
			loginTitle.setText(Languages.getConnectToSubmit());
			facebookLogin.setVisibility(facebookActivated ? View.VISIBLE : View.GONE);
			facebookLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Once the Facebook session reaches OPENED, the profile is fetched through
					// mSocialUserListener, which shows the wait dialog and refreshes the form when
					// done.
					FacebookSharer.getInstance().doLoginFacebook(CommentPostActivity.this, new Session.StatusCallback(){

                        @Override
                        public void call(Session session, SessionState state, Exception exception) {
                            if(state == SessionState.OPENED){

                                /*
                                 * Retrieving user informations
                                 */
                                FacebookSharer.getInstance().setFBSocialUser(mSocialUserListener);
                            }
                        }

                    });
				}
			});
			twitterLogin.setVisibility(twitterActivated ? View.VISIBLE : View.GONE);
			twitterLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// No callback is passed here; the overlay is re-evaluated by refreshUi on the
					// next onResume.
					TwitterSharer.getInstance().doLoginToTwitter(CommentPostActivity.this);
				}
			});
			
		}

		// Same preferences file the post button writes. The stored name is restored only when
		// authentication is off, since otherwise refreshUi takes it from the social profile; the
		// email is restored either way.
		SharedPreferences sp = getSharedPreferences(GBApplication.getSandboxDirPrefix() +
				"GB_USER_INFORMATIONS", 0);

		String previousUsernameUsed = sp.getString("username", null);
		String previousEmailUsed = sp.getString("usermail", null);
		
		boolean shouldLog = Settings.getGbsettingsAuthentificationComments();

		if(!shouldLog && previousUsernameUsed != null && previousUsernameUsed.length() > 0){
			postUsername.setText(previousUsernameUsed);
		}
		if(previousEmailUsed != null && previousEmailUsed.length() > 0){
			postMail.setText(previousEmailUsed);
		}
	}

	/**
	 * Recomputes overlay visibility, the one-time name prefill and whether posting is allowed. It
	 * runs from onResume, every text change and the end of a Facebook profile fetch.
	 */
	private static void refreshUi()
	{
		GBLog.i(TAG, "Twitter : " + (TwitterSharer.getInstance().getTwitterAccessToken() != null));
		GBLog.i(TAG, "Facebook : " + FacebookSharer.getInstance().isLoggedOnFacebook());
		
		boolean shouldLog = Settings.getGbsettingsAuthentificationComments();
		boolean isConnectedFacebook = FacebookSharer.getInstance().isLoggedOnFacebook();
		// Twitter counts as connected whenever an access token is present.
		boolean isConnectedTwitter = TwitterSharer.getInstance().getTwitterAccessToken() != null;
		boolean isConnected = isConnectedFacebook || isConnectedTwitter;
		
		GBLog.i(TAG, "Should log " + shouldLog + " , is logged " + isConnected);
		
		// The overlay blocks the form only when authentication is required and neither service is
		// connected.
		loginView.setVisibility(shouldLog && !isConnected ? View.VISIBLE : View.GONE);
		
		// The latch is set before the service checks, so the first call with an empty name uses it
		// up even when neither service is connected.
		if (postUsername.getText() == null || postUsername.getText().length() == 0) {
            if(!mSocialUserAlreadySet){
                mSocialUserAlreadySet = true;
                if (isConnectedFacebook && StatsManager.getInstance().isFbSocialUserComplete())
                {
                    GBSocialUser fbSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
                    // setText fires afterTextChanged, re-entering refreshUi; the latch, already
                    // set, keeps that nested call from prefilling again.
                    postUsername.setText(fbSocialUser.mName);

                } else if (isConnectedTwitter) {
                    GBSocialUser twitterSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
                    postUsername.setText(twitterSocialUser.mName);
                }
            }
        }

		// Name, email and body must be non-empty and the email must match Android's address
		// pattern; an email typed as "ann" keeps the button disabled, while a body of only spaces
		// passes.
		boolean canPost =
		    postUsername.length() > 0 &&
		    postMail.length() > 0 &&
		    Patterns.EMAIL_ADDRESS.matcher(postMail.getText()).matches() &&
		    postBody.length() > 0;
		
		postButton.setEnabled(canPost);
		// A disabled button is drawn at half opacity through the nineoldandroids helper.
		ViewHelper.setAlpha(postButton,canPost ? 1.0f : 0.5f);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with the decrement in onStop; the shared counter tells the stats code when the
		// app has no started screens left.
		GBApplication.incrementCounter();
		// Stats
		if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			// Starts tracking only if another screen has not already done so.
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Logged on every resume, including returns from the login screens.
		StatsManager.getInstance().trackPageView("PostComment");

		if(FacebookSharer.hasValidCredentials()){
			
			// Facebook app events are activated only when valid credentials are configured.
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
		}
		
		// Catches logins finished while this screen was hidden.
		refreshUi();
	}

	@Override
	public void onStop()
	{
		GBApplication.decrementCounter();
		// Tracking stops only once the counter falls to zero.
		if(GBApplication.getCounterStateForBackground() == 0){
			StatsManager.getInstance().stopTracking();
		}
		// Stats
		StatsManager.getInstance().stopTrackingExternStats(this);
		
		super.onStop();
	}

    @Override
    public void onBackPressed() {
        // Back acts like cancel: no result is set and the same slide-down exit is used.
        finish();
    	overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
    }

	@Override
	public void afterTextChanged(Editable arg0) 
	{
		refreshUi();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the active Facebook session so its login flow can finish.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
}
