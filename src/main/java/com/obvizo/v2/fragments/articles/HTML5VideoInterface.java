/*
 * Lets page script in a WebView call viewVideo through the @JavascriptInterface annotation. The
 * player URL is passed on the activity's UI thread to the full-screen video activity as the
 * "player_url" extra.
 */
package com.obvizo.v2.fragments.articles;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.obvizo.v2.activities.HTML5VideoFullScreenActivity;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class HTML5VideoInterface {
	Activity mActivity;
	
	public HTML5VideoInterface(Activity a) {
		mActivity = a;
	}
	
	@JavascriptInterface
	public void viewVideo(String url) {
		
		final String videoURL = url;
		
		mActivity.runOnUiThread(new Runnable() { 
			
			@Override 
			public void run() { 
				mActivity.startActivity(new Intent(mActivity, HTML5VideoFullScreenActivity.class).putExtra("player_url", videoURL));
				mActivity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
			} 
			 
		});	
		
	}
}
