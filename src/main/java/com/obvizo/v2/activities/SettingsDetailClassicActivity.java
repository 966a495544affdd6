/*
 * Shows one settings section's credits either as a styled HTML page in a WebView or as plain
 * styled text in a TextView, chosen by that section's settings. Callers launch it through
 * startActivity, which passes the section id as the "sectionId" extra, and every settings lookup
 * here is keyed by mSectionId. In HTML mode, formatHtml loads a raw-resource template and replaces
 * its bracketed placeholders with CSS values and the section content. onStart and onStop share an
 * app-wide counter with other activities to decide when global stats tracking starts and stops.
 * The slide animation used on entry is mirrored in finish so the screen leaves the way it came.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.regex.Pattern;

public class SettingsDetailClassicActivity extends GBNavbarActivity {

    private WebView mWebview;
    private static int BORDER_WIDTH = 1;
    private String htmlContent;

    /**
     * Starts this activity
     * @param parent Parent activity
     * @param sectionId Section id
     */
    public static void startActivity(Activity parent, String sectionId) {
        // The extra key "sectionId" is the only data handed to the new activity; the right-to-left
        // animation set below is reversed in finish.
        Intent intent = new Intent(parent, SettingsDetailClassicActivity.class);
        intent.putExtra("sectionId", sectionId);
        parent.startActivity(intent);
        parent.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
    }

    /** {@inheritDoc} */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates into mContent with attachToRoot true, so every findViewById below depends on
        // this call running first.
        getLayoutInflater().inflate(R.layout.settings_detail_classic_activity, mContent, true);

        // Back button
        CommonNavbarButton backButtonButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavBar.addLeftButton(backButtonButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // The same four margins are read here with the flag true and applied as native padding,
        // while formatHtml reads them with false for the CSS template.
        final int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        final int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        final int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        final int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.settings_detail_classic_container);
        mainContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);

        mWebview = (WebView)findViewById(R.id.settings_detail_classic_webview);
        TextView creditsContent = (TextView)findViewById(R.id.settings_detail_classic_textview);

        // RTL only right-aligns the TextView here; HTML mode gets right alignment separately
        // through the fontCss call in formatHtml.
        if(Settings.getGbsettingsSectionsIsrtl(mSectionId))
        {
            creditsContent.setGravity(Gravity.RIGHT);
        }

        // html mode ?
        if (Settings.getGbsettingsSectionsCreditshtml(mSectionId) == 1)
        {
            // Exactly one of the two views stays visible: value 1 hides the TextView, and any
            // other value hides the WebView in the else branch.
            creditsContent.setVisibility(View.GONE);
            htmlContent = formatHtml();
            // Log the big string
            GBLog.bigString("html", new StringBuilder(htmlContent));

            // set the chrome client and open clicked links outside the app
            mWebview.setWebChromeClient(new CustomWebChromeClient());
            mWebview.setWebViewClient(new CustomWebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation the page starts is handed to an ACTION_VIEW intent, and
                    // true is returned so the WebView never loads the link itself; if no app can
                    // open the URI the click is dropped.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // no installed app can open this link
                    }
                    return true;
                }

            });
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // With a null base URL, relative URLs inside the content have nothing to resolve
            // against, so the font URL is made absolute in formatHtml.
            mWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            // A transparent WebView background lets the layout behind it show wherever the HTML
            // does not paint its own background.
            mWebview.setBackgroundColor(Color.TRANSPARENT);

            // setLayerType exists only from API 11, so older devices skip the switch to software
            // rendering.
            if (Utils.hasHoneycomb_API11()) {
                mWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        }
        // no html mode
        else
        {
            mWebview.setVisibility(View.GONE);

            creditsContent.setText(Settings.getGbsettingsSectionsCreditscontent(mSectionId));
            creditsContent.setTextColor(Settings.getGbsettingsSectionsTextfontColor(mSectionId));
            creditsContent.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontFonttype(mSectionId)));
            creditsContent.setTextSize(Settings.getGbsettingsSectionsTextfontSize(mSectionId));
            //TODO add a linkify
        }
    }

    @Override
    public void onStart() {
        // The counter is raised before tracking starts, so onStop of another activity cannot see
        // zero while this one is starting.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Decrementing first means a count of 0 signals that no started activity remains, and only
        // then is global tracking stopped; per-activity extern stats stop on every onStop.
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not only the first, so returning to this screen logs another page
        // view and event; app-event activation happens only with valid sharer credentials.
        StatsManager.getInstance().trackPageView("Credits");
        StatsManager.getInstance().trackEvent("Settings detail view", "Did Appear", "");

        if (FacebookSharer.hasValidCredentials()) {
            AppEventsLogger.activateApp(this , getString(R.string.app_id_facebook));
        }
    }

    /**
     * Builds the full page by filling the template's placeholders in sequence; for example a left
     * margin of 10 turns "[MARGINLEFT]" into "10px", and all four padding placeholders always
     * become "0px". Pattern.quote is needed because the square brackets would otherwise form a
     * regex character class.
     */
    private String formatHtml()
    {
        // margins
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);

        String contentHtml = Settings.getGbsettingsSectionsCreditscontent(mSectionId);

        // limit images to the available width
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        // limit iframes to the available width
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        String mainHtml = DataManager.instance().getStringFromResources(R.raw.settings_credits_html);

        // replace viewport
        mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

        // margins
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), new StringBuilder().append(marginLeft).append("px").toString());
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), new StringBuilder().append(marginRight).append("px").toString());
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), new StringBuilder().append(marginTop).append("px").toString());
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), new StringBuilder().append(marginBottom).append("px").toString());

        // paddings
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), new StringBuilder().append(0).append("px").toString());
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), new StringBuilder().append(0).append("px").toString());
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), new StringBuilder().append(0).append("px").toString());
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), new StringBuilder().append(0).append("px").toString());

        // replace font css
        String textFontName = Settings.getGbsettingsSectionsTextfontFonttype(mSectionId);
        int textFontColor = Settings.getGbsettingsSectionsTextfontColor(mSectionId);
        int textFontSize = Settings.getGbsettingsSectionsTextfontSize(mSectionId);

        String textCssFont = Utils.fontCss(textFontName, textFontSize, textFontColor);

        // For RTL the default CSS is replaced by one built with the "right" argument, so only one
        // font rule reaches the template.
        if(Settings.getGbsettingsSectionsIsrtl(mSectionId))
        {
            textCssFont = Utils.fontCss(textFontName, textFontSize, textFontColor, "right");
        }

        //Font-face css
        String textFontFaceCss = Utils.fontFaceCss(
                textFontName,
                DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

        mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s", textFontFaceCss));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);


        // background color
        int backgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        // The opacity setting is merged into the color before it is written as CSS, so
        // "[BACKGROUNDCOLOR]" carries both.
        backgroundColor = UiUtils.addOpacity(backgroundColor , backgroundOpacity);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));

        // border color
        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));


        // border width
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

        // replace the content in the formatting layout
        mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

        return mainHtml;

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the left-to-right pair replaces the default exit animation;
        // the back button reaches it too because it calls finish.
        overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
    }
}
