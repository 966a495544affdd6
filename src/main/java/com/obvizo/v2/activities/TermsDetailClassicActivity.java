/*
 * Shows the login terms on a screen that slides up from the bottom and slides back down on finish,
 * with a navbar cancel button that closes it. When the terms setting is a valid string it is
 * wrapped by formatHtml into a raw HTML template whose placeholders receive margins, padding, font
 * CSS, colors and the text, and is shown in a WebView that hands every tapped link to another app.
 * Otherwise the WebView is hidden and the setting is shown in a styled TextView. onStart and
 * onStop keep the application-wide started counter and statistics tracking in step, and onResume
 * logs the page view.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.regex.Pattern;

public class TermsDetailClassicActivity extends GBNavbarActivity {

	private WebView mWebview;
	private String htmlContent;
	/**
	 * Inserted into the template as "1px" for the border width.
	 */
	private static int BORDER_WIDTH = 1;
	
	public static void startActivity(Activity activity)
	{
		Intent termsIntent = new Intent(activity, TermsDetailClassicActivity.class);
		termsIntent.putExtra("sectionId", "none");
		activity.startActivity(termsIntent);
		// The bottom-to-top entry animation is mirrored by the top-to-bottom exit in finish.
		activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}
	
	/**
	 * Covers the setLayerType call, which is guarded by an API 11 check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getLayoutInflater().inflate(R.layout.settings_detail_classic_activity, mContent, true);
	
		CommonNavbar nb = (CommonNavbar)findViewById(R.id.navbar);
		
		nb.initUI(mSectionId, -1);

		//****************************
		// add left (cancel) button
		//****************************
		String backUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
		int buttonNavbarBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
		// Merges the configured opacity into the button color before it is passed on.
		buttonNavbarBackgroundColor = UiUtils.addOpacity(buttonNavbarBackgroundColor, opacity);
		CommonNavbarButton buttonCancel = new CommonNavbarButton(this);
		buttonCancel.initUI(this, Languages.getCancel(),
				Settings.getGbsettingsNavbarButtoniconcolor(),
				DataManager.instance().getSettingsBitmap(backUrl), // background
				buttonNavbarBackgroundColor, // color
				null,
				CommonNavbarButton.CommonNavbarButtonType.ROUNDED,
				mSectionId, -2, true, false);
		nb.addLeftButton(buttonCancel, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//****************************
		// add background
		//****************************
		ImageView background = (ImageView)findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(null,
				Settings.getGbsettingsBackgroundcolor()
				);
		background.setImageDrawable(backgroundDrawable);
		
		//****************************
		// add padding
		//****************************
		int marginLeft = Settings.getGbsettingsMarginLeft(true);
		int marginTop = Settings.getGbsettingsMarginTop(true);
		int marginRight = Settings.getGbsettingsMarginRight(true);
		int marginBottom = Settings.getGbsettingsMarginBottom(true);
		RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.settings_detail_classic_container);
		mainContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		
		//****************************
		// display Webview or TextView ? 
		//****************************
		mWebview = (WebView)findViewById(R.id.settings_detail_classic_webview);
		TextView termsContent = (TextView)findViewById(R.id.settings_detail_classic_textview);
		if (Settings.getGbsettingsIsrtl())
			termsContent.setGravity(Gravity.RIGHT);
		
		// The WebView path is chosen only for a valid terms string; the TextView branch receives
		// the setting when it is not valid.
		if(Utils.isStringValid(Settings.getGbsettingsLoginTerms()))
		{
			//****************************
			// Webview
			//****************************
			termsContent.setVisibility(View.GONE);
			
			 htmlContent = formatHtml();
	         GBLog.bigString("html", new StringBuilder(htmlContent));
	         
			mWebview.setWebChromeClient(new CustomWebChromeClient());
			// Every link tap is sent to an external app via ACTION_VIEW and true is returned, so
			// the WebView itself never leaves the terms page; if no app can handle the link, the
			// tap does nothing.
			mWebview.setWebViewClient(new CustomWebViewClient(){
				@Override
			    public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
			    }
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse(url));
				    try {
				        startActivity(intent);
				    } catch (ActivityNotFoundException e) {
				        // no installed app can open this link
				    }
				    return true;
				}
			});
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);		
			mWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
			mWebview.setBackgroundColor(Color.TRANSPARENT);

			// setLayerType exists only from API 11, hence the guard.
			if (Utils.hasHoneycomb_API11())
				mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
		}
		else
		{
			//****************************
			// TextView
			//****************************
			mWebview.setVisibility(View.GONE);
			//Apply style to TextView
			termsContent.setText(Settings.getGbsettingsLoginTerms());
			termsContent.setTextColor(Settings.getGbsettingsLoginTextfontColor());
			termsContent.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTextfontFonttype()));
			termsContent.setTextSize((float)Settings.getGbsettingsLoginTextfontSize());	
		}
		
	}
	
	
	
	//****************************
	// Stats
	//****************************
	@Override
	public void onStart()
	{
		// Each started screen raises the shared counter; tracking starts only if it is not already
		// running.
		GBApplication.incrementCounter();
		if(!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();

		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		GBApplication.decrementCounter();
		// Tracking stops only when the counter returns to zero: with two started screens the
		// counter drops from 2 to 1 and tracking continues.
		if(GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Logged on every resume, so returning to this screen counts again.
		StatsManager.getInstance().trackPageView("Credits");
		StatsManager.getInstance().trackEvent("Settings detail view", "Did Appear", "");
		// Facebook app activation runs only when stored credentials are valid.
		if (FacebookSharer.hasValidCredentials())
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
	}
	
	
	
	//****************************
	// html edition
	//****************************
	private String formatHtml()
	{  
		//****************************
		// get margin
		//****************************
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
		int marginBottom = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
		int marginLeft = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
		int marginRight = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);

		//****************************
		// get and set content
		//****************************
		String contentHtml = Settings.getGbsettingsLoginTerms();
		// Turns Windows line breaks into HTML breaks, so "a\r\nb" becomes "a <br />b".
		contentHtml = contentHtml.replace("\r\n", " <br />");		
        // Adds the same attributes to every opening img and iframe tag written with a trailing
        // space.
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
        
		//****************************
		// load base htm page
		//****************************
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.settings_credits_html);
		// Produces "width=device-width user-scalable=no, initial-scale=1, …", fixing the page
		// scale at 1 with zoom disabled.
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		//*** margin ***/
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft+"px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight+"px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop+"px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom+"px");
        
		//*** padding ***/
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), "10px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), "10px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), "10px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), "10px");
        
		//*** font ***/
		String textFontName = Settings.getGbsettingsLoginTextfontFonttype();
		// The HTML text is always black, unlike the TextView path, which uses the configured
		// color.
		int textFontColor =  Color.BLACK;
		int textFontSize = Settings.getGbsettingsLoginTextfontSize();
		String textCssFont =  Utils.fontCss(textFontName, textFontSize, textFontColor);
		
		// For right-to-left layouts the font CSS is rebuilt with right alignment, replacing the
		// default one.
		if (Settings.getGbsettingsIsrtl())
			textCssFont =  Utils.fontCss(textFontName, textFontSize, textFontColor, "right");
		
		String textFontFaceCss = Utils.fontFaceCss(textFontName, 
				DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsLoginTextfontUrl()));
    	mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s", textFontFaceCss));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);

		//*** Background ***/
        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        // The list background opacity of the section is applied to the login background color
        // before it becomes CSS.
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity);
        
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));

        //*** Border color ***/
        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH+"px");
        
		//*** Content ***/
        mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

        return mainHtml;        
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide-down exit plays whether the screen closes through
		// the cancel button or otherwise.
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}
}
