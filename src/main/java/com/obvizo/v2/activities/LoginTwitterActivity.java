/*
 * Runs the Twitter OAuth sign-in inside a WebView and stores the resulting access token in the
 * shared TwitterSharer. onCreate builds a scribe OAuthService whose endpoint URLs are passed
 * through GBApplication.getBackendUrl. If a request token is stored and no access token exists, it
 * reuses that token; otherwise RequestTokenAsyncTask fetches a new one off the main thread and
 * then calls openWebView. The WebView catches the redirect to the callback URL and takes its
 * oauth_verifier, which AccessTokenAsyncTask exchanges for the access token. mService and
 * mReqToken are shared between the UI thread and both tasks, so a request token must exist before
 * the authorization page or the exchange runs.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.lang.ref.WeakReference;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class LoginTwitterActivity extends Activity {
	
	private static final String TAG = LoginTwitterActivity.class.getSimpleName();
	
	/**
	 * Built once in onCreate and used by openWebView and both background tasks.
	 */
	private OAuthService mService;
    /**
     * Comes from TwitterSharer or is replaced on a background thread by RequestTokenAsyncTask;
     * openWebView and the access exchange both depend on it being set.
     */
    private Token mReqToken;
    /**
     * Written in AccessTokenAsyncTask.doInBackground and read in its onPostExecute once the
     * exchange succeeds.
     */
    private Token mAccessToken;
    private TwitterSharer mTwitterSharer;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retrieve the previous request tokens
		mTwitterSharer = TwitterSharer.getInstance();
        mReqToken = mTwitterSharer.getTwitterRequestToken();
        
        // The anonymous TwitterApi keeps scribe's endpoints but wraps each URL with getBackendUrl,
        // so the request token, access token and authorization calls all go to whatever URL that
        // method returns.
        mService = new ServiceBuilder()
                .provider(new TwitterApi() {
                    @Override public String getRequestTokenEndpoint() { return GBApplication.getBackendUrl(super.getRequestTokenEndpoint()); }
                    @Override public String getAccessTokenEndpoint() { return GBApplication.getBackendUrl(super.getAccessTokenEndpoint()); }
                    @Override public String getAuthorizationUrl(Token t) { return GBApplication.getBackendUrl(super.getAuthorizationUrl(t)); }
                })
                .apiKey(mTwitterSharer.getTwitterConsumerKey())
                .apiSecret(mTwitterSharer.getTwitterConsumerSecret())
                .callback(mTwitterSharer.getCallbackUrlforTwitter())
                .build();
        
        // If request token exist, then open the webview with current request token to reconnect
        // or in other hand... get a new request token
        if (mReqToken != null && TwitterSharer.getInstance().getTwitterAccessToken() == null) {
        	// A stored request token is reused only while no access token exists; if an access
        	// token is already saved, a fresh request token is fetched even when one is stored.
        	openWebView();
        } else {
        	try {
        		// The request token needs a network call, so it runs in a task; openWebView is
        		// called from the task's onPostExecute only after it succeeds.
        		new RequestTokenAsyncTask(this).execute();
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
	}
	
	@Override
	public void onStart() {
		// Each started activity increments the shared counter and onStop decrements it, so these
		// calls must stay paired for the background check to work.
		GBApplication.incrementCounter();
		
        // If the app isn't already tracking
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()){
            // start the stats manager
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
	}
	
	@Override
	public void onStop() {
		GBApplication.decrementCounter();
		
		// A count of zero means no activity counts itself as started, so app-wide tracking is
		// stopped.
		if (GBApplication.getCounterStateForBackground() == 0) {
    	    StatsManager.getInstance().stopTracking();
    	}
		
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}
    
	
	private void openWebView() {
        GBLog.e(TAG, "openWebView mReqToken " + mReqToken);
        // The URL carries the request token; it goes through the overridden getAuthorizationUrl
        // and therefore through getBackendUrl.
        String authorizationUrl = mService.getAuthorizationUrl(mReqToken);
        
        try {
        	WebView webView = new WebView(this);
            CustomWebViewClient webViewClient = new CustomWebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					GBLog.e(TAG, "shouldOverrideUrlLoading ");
					
					boolean result = false;
					// Any URL that contains the callback URL string ends the flow; returning true
					// stops the WebView from loading that redirect itself.
					if(url.contains(mTwitterSharer.getCallbackUrlforTwitter())){
                        Uri uri = Uri.parse(url);
                        finishLoginForTwitter(uri);
                        result = true;
                    }
					
					return result;
				} 	
			};
			
			webView.setWebViewClient(webViewClient);
            // The WebView becomes the whole content view; no layout is inflated for this activity.
            setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.requestFocus(View.FOCUS_DOWN);
            webView.loadUrl(authorizationUrl);
        } catch (Exception ignored) {
        	ignored.printStackTrace();
        }
        
    }
	
	
	/**
     * Execute accessTokenAsyncTask to get the access token
     */
	public void finishLoginForTwitter(Uri currentUri) {
        // The verifier is read from the redirect's query string and passed to the exchange as the
        // task's single argument.
        String verifier = currentUri.getQueryParameter("oauth_verifier");
        new AccessTokenAsyncTask(this).execute(verifier);
    }
	
	
	/**
     * AsyncTask to get the access token from the twitter API
     * 
     * Takes the verifier code on the GetParameter of the redirected URL
     *
     */
    private class AccessTokenAsyncTask extends AsyncTask<String, Void, Boolean> {

    	/**
    	 * A weak reference, so the error dialog is only built while the activity still exists.
    	 */
    	private final WeakReference<LoginTwitterActivity> loginActivityWeakRef;
        
		public AccessTokenAsyncTask(LoginTwitterActivity mainActivity) {
			this.loginActivityWeakRef = new WeakReference<LoginTwitterActivity>(mainActivity);
		}
		
		@Override
		protected Boolean doInBackground(String... authVerifier) {
			GBLog.e(TAG, "AccessTokenAsyncTask ");
			
			Boolean result = false;
            try {
                // Only the first argument is used; finishLoginForTwitter passes exactly one.
                String verifierStringFinal2 = authVerifier[0];
                Verifier v = new Verifier(verifierStringFinal2);

                // Get the final token and save it to the field
                mAccessToken = mService.getAccessToken(mReqToken, v);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
			return result;
		}

		 @Override
        protected void onPostExecute(Boolean aBoolean) {
            // finish() runs after both branches, so the activity closes after success and also
            // right after the error dialog is shown.
            if (aBoolean) {
                // Stores the access token, service and request token in the shared TwitterSharer
                // for later use.
                mTwitterSharer.setTwitterdata(mAccessToken, mService, mReqToken);
            } else {
            	// If accessToken not get, show an alert dialog to say that an error occurs
            	if(loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()){
                    AlertDialog.Builder ad = new AlertDialog.Builder(loginActivityWeakRef.get());
                    ad.setTitle(Languages.getErrorTitle());
                    ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            
                        }
                    });
                    ad.show();   
                }
            }
            // finish the activity if not cancelled
            finish();
        }
	}
    
    /**
     * AsyncTask to get the request token from the twitter API
     * 
     */
    private class RequestTokenAsyncTask extends AsyncTask<Void, Void, Boolean> {
    	
    	private final WeakReference<LoginTwitterActivity> loginActivityWeakRef;
		
    	public RequestTokenAsyncTask(LoginTwitterActivity mainActivity) {
			this.loginActivityWeakRef = new WeakReference<LoginTwitterActivity>(mainActivity);
		}
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			GBLog.e(TAG, "RequestTokenAsyncTask ");
			Boolean result = false;
            // Only OAuthException is caught here; any other exception is not turned into a false
            // result.
            try {
                // Get the request Token
                mReqToken = mService.getRequestToken();
                result = true;
            } catch (OAuthException e) {
                e.printStackTrace();
            }
            
			return result;
		}

		@Override
        protected void onPostExecute(Boolean aBoolean) {
			 // On failure the activity stays open until OK is pressed, since finish() is called
			 // only from the dialog button.
			 if (aBoolean) {
                 openWebView();
             } else {
            	 // If request token not get, show an alert dialog to say that an error occurs
            	 if(loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()){
                     AlertDialog.Builder ad = new AlertDialog.Builder(loginActivityWeakRef.get());
                     ad.setTitle(Languages.getErrorTitle());
                     ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                             // finish the activity when ok pressed
                             finish();
                         }
                     });
                     ad.show();     
                 }
             }
        }
		
    }
}
