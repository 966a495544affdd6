/*
 * Makes the video player full screen by hiding the title bar and status bar, and on API 16 and
 * above the navigation bar too.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obvizo.v2.utils.Utils;

public class HTML5VideoFullScreenActivity extends VideoPlayerActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the superclass sets content, so these calls
		// come before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if( Utils.hasJellyBean_API16() ) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);//Hide status and navigation bars
		super.onCreate(savedInstanceState);
	}	
}
