/*
 * Shows a radio live section: per-section styling is read from Settings in the constructor,
 * written into the fragment arguments, and read back by recoverBundle when the no-argument
 * constructor runs. onCreateView inflates the player and off-state views, styles them, and loads
 * an HTML off-description into a WebView whose images are requested one by one and injected
 * through JavaScript when imageRetrieved fires. refreshUI keeps the play button, progress circle,
 * loading indicator and equalizer in line with isPlaying and isLoading. manageIsLiveUI switches
 * between the player and the off-description and pauses playback when the live goes off.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.SCProgressCircle;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class LiveRadioClassic extends LiveClassic implements IDataManager.ImageListener{

    private static final String TAG = LiveRadioClassic.class.getSimpleName();

    // Sections data
    private int mMarginLeft = 0;
    /**
     * The four margins end up as the content view padding in onCreateView; the top one also
     * carries the navbar height.
     */
    private int mMarginTop = 0;
    private int mMarginRight = 0;
    private int mMarginBottom = 0;
    protected boolean mIsLivePlus = false;
    private int mPlayerTintColor;
    private int mListBackgroundColor;
    /**
     * Alpha factor given to UiUtils.addOpacity with the list colour; recoverBundle falls back to 1
     * when the key is absent.
     */
    private float mListBackgroundOpacity;
    private int mBorderColor;
    protected int mTitleColor;
    protected int mTitleSize;
    protected String mTitlefont;
    protected String mTitleFontName;
    private String mLiveTitle;
    private String mLiveOffDescription;
    private String mLiveOffBackgroundImage;

    //UI
    private RelativeLayout borderContainer;
    protected ProgressBar mLoadingIndicator;
    private View mLivePlayer;
    protected ImageButton playButton;
    private SCProgressCircle mProgressCircle;
    private TextView mTitle;
    private ImageView mOffImage;
    private WebView mLiveDescription;
    private EqualizatorLayout equalizatorLayout;

    public LiveRadioClassic() {
        super();
        // If no arguments are attached yet, recoverBundle skips the restore and every field keeps
        // its Java default (0, false or null).
        recoverBundle(getArguments());
    }

    public LiveRadioClassic(String pSectionId) {
        super(pSectionId);

        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(pSectionId, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(pSectionId, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(pSectionId, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(pSectionId, true);
        mPlayerTintColor = Settings.getGbsettingsSectionsPlayertintcolor(pSectionId);
        mListBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId);
        mListBackgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
        mTitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
        mTitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);
        mTitlefont = Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId);
        mTitleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(pSectionId);
        mLiveTitle = Settings.getGbsettingsSectionsLivetitle(pSectionId);
        mLiveOffDescription = Settings.getGbsettingsSectionsLiveoffdescription(pSectionId);
        mLiveOffBackgroundImage = Settings.getGbsettingsSectionsLiveoffBackgroundimageImageurl(pSectionId);

        // Under Navbar
        mMarginTop += GBApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.navbar_height);

        // Must run last, after every field including the navbar offset is set, or the arguments
        // would hold stale values.
        saveBundle();
    }

    /* ************************************ */
    /* ************** BUNDLE ************** */
    /* ***********************************/

    @Override
    protected void recoverBundle(Bundle bundle) {
        super.recoverBundle(bundle);
        // Missing keys fall back to opacity 1, title size 16 and black title; margins, border,
        // list colour and player tint fall back to 0.
        if(bundle != null) {
            mMarginBottom = bundle.getInt("margin-bottom");
            mMarginTop = bundle.getInt("margin-top");
            mMarginRight = bundle.getInt("margin-right");
            mMarginLeft = bundle.getInt("margin-left");
            mIsLivePlus = bundle.getBoolean("isLivePLus", false);
            mListBackgroundColor = bundle.getInt("listBackgroundColor", 0);
            mListBackgroundOpacity = bundle.getFloat("listBackgroundOpacity", 1f);
            mBorderColor = bundle.getInt("borderColor", 0);
            mTitlefont = bundle.getString("titleFont");
            mTitleSize = bundle.getInt("titleSize", 16);
            mTitleColor = bundle.getInt("titleColor", Color.BLACK);
            mTitleFontName = bundle.getString("titleFontName");
            mLiveTitle = bundle.getString("liveTitle");
            mLiveOffDescription = bundle.getString("liveOffDescription");
            mPlayerTintColor = bundle.getInt("playerTintColor");
            mLiveOffBackgroundImage = bundle.getString("liveOffBackgroundImage");
        }
    }

    @Override
    protected void saveBundle() {
        super.saveBundle();
        // Writes each field under the exact key recoverBundle reads, including the "isLivePLus"
        // spelling; a key changed or added on one side must match on the other.
        Bundle args = createOrGetBundle();
        args.putInt("margin-bottom", mMarginBottom);
        args.putInt("margin-top", mMarginTop);
        args.putInt("margin-left", mMarginLeft);
        args.putInt("margin-right", mMarginRight);
        args.putBoolean("isLivePLus", mIsLivePlus);
        args.putInt("listBackgroundColor", mListBackgroundColor);
        args.putFloat("listBackgroundOpacity", mListBackgroundOpacity);
        args.putInt("borderColor", mBorderColor);
        args.putString("titleFont", mTitlefont);
        args.putInt("titleSize", mTitleSize);
        args.putInt("titleColor", mTitleColor);
        args.putString("titleFontName", mTitleFontName);
        args.putString("liveTitle", mLiveTitle);
        args.putString("liveOffDescription", mLiveOffDescription);
        args.putInt("playerTintColor", mPlayerTintColor);
        args.putString("liveOffBackgroundImage", mLiveOffBackgroundImage);
        setArguments(args);
    }

    /* ************************************ */
    /* *********** LIFECYCLE ************** */
    /* ***********************************/

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the root view and the content container used just below.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Set margin
        getContentView().setPadding(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);

        // Inflate the layout
        inflater.inflate(R.layout.live_radio_classic_fragment, getContentView());

        // Init border container
        borderContainer = (RelativeLayout) v.findViewById(R.id.border_container);
        // With the default opacity of 1, a colour of 0xFF336699 keeps full alpha; smaller values
        // lighten the container.
        borderContainer.setBackgroundColor(UiUtils.addOpacity(mListBackgroundColor, mListBackgroundOpacity));
        // Clears the image the superclass shows under the navbar.
        mUnderNavbar.setImageDrawable(null);

        // Init borders
        v.findViewById(R.id.cell_border_top).setBackgroundColor(mBorderColor);
        v.findViewById(R.id.cell_border_left).setBackgroundColor(mBorderColor);
        v.findViewById(R.id.cell_border_right).setBackgroundColor(mBorderColor);
        v.findViewById(R.id.cell_border_bottom).setBackgroundColor(mBorderColor);

        // Init title
        mTitle = (TextView) v.findViewById(R.id.live_title);
        mTitle.setTextColor(mTitleColor);
        mTitle.setTextSize(mTitleSize);
        mTitle.setTypeface(DataManager.instance().getTypeface(mTitlefont));
        mTitle.setText(mLiveTitle);

        // Init off image
        mOffImage = (ImageView) v.findViewById(R.id.live_off_image);
        mOffImage.setImageDrawable(DataManager.instance().getSettingsDrawable(mLiveOffBackgroundImage));

        // Init button play
        playButton = (ImageButton) v.findViewById(R.id.live_player_play_button);
        playButton.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);

        // Init progress circle
        mProgressCircle = (SCProgressCircle) v.findViewById(R.id.live_progress_circle);

        // Init the loading indicator
        mLoadingIndicator = (ProgressBar) v.findViewById(R.id.live_player_loading_indicator);
        // mutate gives this indicator its own drawable, so the MULTIPLY tint does not spread to
        // other progress bars sharing the same drawable state.
        mLoadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(mPlayerTintColor, android.graphics.PorterDuff.Mode.MULTIPLY);

        // Init webview
        mLiveDescription = (WebView) v.findViewById(R.id.live_off_description);

        mLiveDescription.setWebChromeClient(new CustomWebChromeClient());
        // JavaScript must be on because imageRetrieved drives the page's fadeIn function.
        mLiveDescription.getSettings().setJavaScriptEnabled(true);
        mLiveDescription.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Init backgrounds
        mLiveDescription.setBackgroundColor(Color.TRANSPARENT);

        // Progress circle
        mProgressCircle.initUI(
                UiUtils.addOpacity(mPlayerTintColor, 0.15f),
                UiUtils.addOpacity(mPlayerTintColor, 0.4f),
                mPlayerTintColor,
                getResources().getDimensionPixelSize(R.dimen.live_progress_width)
        );

        // setLayerType exists only from API 11, hence the version check.
        if (Utils.hasHoneycomb_API11()) {
            mLiveDescription.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mLivePlayer = v.findViewById(R.id.live_player);

        // Add the click listeners
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A single button toggles: play when idle, pause while playing.
                if (!isPlaying()) {
                    play();
                } else {
                    pause();
                }
            }
        });

        // The page goes in with no base URL; images appear later through the hashed ids that
        // formatOffDescription inserts.
        mLiveDescription.loadDataWithBaseURL(null, formatOffDescription(), "text/html", "UTF-8", null);

        equalizatorLayout = (EqualizatorLayout) v.findViewById(R.id.equalizator_layout);
        equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(Settings.getGbsettingsSectionsEqualizerColor(mSectionId), Settings.getGbsettingsSectionsEqualizerOpacity(mSectionId)));
        // INVISIBLE rather than GONE keeps the equalizer's space in the layout.
        if (!Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId))
            equalizatorLayout.setVisibility(View.INVISIBLE);

        // Adapt to small screen
        float densityMultiplier = getResources().getDisplayMetrics().density;
        // Guards the division below against a zero density.
        if (densityMultiplier == 0.0f) {
            densityMultiplier = 1f;
        }
        Point screenDimen = UiUtils.getScreenDimensions(getActivity());
        // Screen height in dp must be at least 530
        boolean pixelHeightOfScreenOK = ((int) (screenDimen.y / densityMultiplier) >= 530);
        if (!pixelHeightOfScreenOK) {
            int playerSize = getResources().getDimensionPixelOffset(R.dimen.liveplus_player_size_small_screens);
            // The cast assumes the circle's parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressCircle.getLayoutParams();
            layoutParams.height = playerSize;
            layoutParams.width = playerSize;
            mProgressCircle.setLayoutParams(layoutParams);
        }

        // Sets the initial button and animation state before the view is shown.
        refreshUI();
        return v;
    }

    @Override
    protected void refreshUI() {
        // Playing state: the button stays enabled so it can pause, and spin is called only when
        // not already spinning.
        if (isPlaying()) {
            // Spin progress circle and select play button
            if (! mProgressCircle.isSpinning())
                mProgressCircle.spin();
            playButton.setSelected(true);
            playButton.setEnabled(true);
            mLoadingIndicator.setVisibility(View.INVISIBLE);
            // The equalizer setting is read again on each refresh; start and stop are skipped when
            // it is disabled.
            if (Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId))
                equalizatorLayout.start();
        } else {
            // Stop progress circle and unselect play button
            mProgressCircle.stopSpinning();
            playButton.setSelected(false);
            if (Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId))
                equalizatorLayout.stop();
            if (isLoading()) {
                // Display a loading indicator and disable button
                GBLog.d(TAG,"Is loading");
                // While loading, the button is disabled and the indicator shown, so no new play or
                // pause can be issued until loading ends.
                playButton.setEnabled(false);
                mLoadingIndicator.setVisibility(View.VISIBLE);
            } else {
                // Hide loading indicator and enable button
                GBLog.d(TAG,"Not loading");
                playButton.setEnabled(true);
                mLoadingIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the html page shown when the live is off
     *
     * @return the built up html text
     */
    private String formatOffDescription() {
        String content = mLiveOffDescription;
        // When the flag is off the text is escaped and shown literally; escaped angle brackets
        // also mean the img pattern below finds nothing.
        if (!mLiveOffDescriptionEnabled) {
            content = StringEscapeUtils.escapeHtml4(content);
        }

        // A null description (escapeHtml4 returns null for null) yields an empty page with no
        // template.
        if (content == null) {
            content = "";
        } else {
            String formattedHtml = DataManager.instance().getStringFromResources(R.raw.live_html);
            String viewport = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");

            // The raw template holds [VIEWPORT], [FONT-FACE], [TITLEFONT] and [CONTENT]
            // placeholders, each filled here or below.
            formattedHtml = formattedHtml.replace("[VIEWPORT]", viewport);

            String fontCss = Utils.fontCss(mTitleFontName, mTitleSize, mTitleColor);
            String fontUrl = Utils.fontFaceCss(mTitleFontName, DataManager.instance().getItemsAbsoluteUrl(mTitlefont));
            formattedHtml = formattedHtml.replace("[FONT-FACE]", String.format("%s\n", fontUrl));
            formattedHtml = formattedHtml.replaceAll(Pattern.quote("[TITLEFONT]"), fontCss);

            // Group 1 runs from "<img" to src=", group 2 is the URL up to the next quote; DOTALL
            // lets a tag span lines and the lazy quantifiers stop at the first closing quote.
            Pattern p = Pattern.compile("(<img.*?src=\")(.+?)(\")", Pattern.MULTILINE | Pattern.DOTALL);
            // The matcher walks the unmodified description while content is rewritten, so each
            // match is still found in order.
            Matcher m = p.matcher(content);
            while (m.find()) {
                String img = m.group(0);
                String url = m.group(2);
                String md5Url = CryptoHelper.toMD5(url);
                // The fetch is keyed by the URL's MD5, with this fragment as the listener that
                // receives the hash and local path.
                DataManager.instance().getItemPhoto(md5Url, url, this, -1, -1);
                // For <img src="a.png" the match becomes <img src="a.png" id="H"> with H the hash,
                // then the next line turns the source into src="H", so the browser does not load
                // the remote URL and fadeIn can find the tag by id.
                content = content.replaceFirst(Pattern.quote(img), Matcher.quoteReplacement(img + " id=\"" + md5Url + "\""));
                content = content.replaceFirst(Pattern.quote(url), Matcher.quoteReplacement(md5Url));
            }

            // The rewritten description replaces [CONTENT] in the template, and the whole page is
            // returned.
            content = formattedHtml.replace("[CONTENT]", content);
            GBLog.bigString(TAG, new StringBuilder(content));
        }

        return content;
    }

    @Override
    public void imageRetrieved(String md5url, String url) {
        GBLog.i(TAG, "Image retrieved " + url);
        // The WebView is set only in onCreateView, so a callback arriving before that is ignored.
        if (mLiveDescription != null) {
            String js = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", md5url, "file://" + url, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + js);
            mLiveDescription.loadUrl(js);
        }
    }

    @Override
    public void onResume() {
        // Re-syncs the controls with the player state, which may have changed while the fragment
        // was not resumed.
        refreshUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Animations stop when the fragment is no longer visible; refreshUI restarts them on
        // resume.
        mProgressCircle.stopSpinning();
        if (Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId))
            equalizatorLayout.stop();
    }

    @Override
    protected void enablePlayButton(boolean enable) {
        // Lets the superclass enable or disable the button without touching the view directly.
        playButton.setEnabled(enable);
    }

    @Override
    protected void manageIsLiveUI(boolean isOn) {
        // Update UI
        if (isOn) {
            // INVISIBLE rather than GONE keeps each view's space, so switching states does not
            // move the layout.
            mLivePlayer.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mLiveDescription.setVisibility(View.INVISIBLE);
            mOffImage.setVisibility(View.INVISIBLE);
        } else {
            mLivePlayer.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.INVISIBLE);
            mLiveDescription.setVisibility(View.VISIBLE);
            mOffImage.setVisibility(View.VISIBLE);

            // Stop player
            if (isPlaying()) {
                // Going off while playing pauses the stream, since its controls are hidden.
                pause();
            }
        }
    }
}
