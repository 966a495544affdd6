/*
 * Builds a live-video screen on the view from LiveClassic, with an off-air layer and an on-air
 * layer stacked in one container. onCreateView reads the stream url and player tint from Settings
 * and adds a cropped off image with an HTML description over it. It then centers a title and a
 * tinted play button above both. manageIsLiveUI, refreshUI and enablePlayButton override
 * LiveClassic's hooks to swap the layers and set the button's state. onCreateView calls
 * manageIsLiveUI(true) and then refreshUI itself, so the screen starts on air with play enabled
 * only for a valid url. A tap checks the url again, stops the media player through Utils and
 * starts VideoPlayerActivity with the url under "player_url".
 */
package com.obvizo.v2.fragments.live;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.regex.Pattern;

/**
 * A live video section: while the live is on (its scheduling), a play button opens the stream in the
 * video player; while it is off, the off description and image.
 */
public class LiveVideoClassic extends LiveClassic {

    private static final String TAG = LiveVideoClassic.class.getSimpleName();

    private String mStreamUrl;
    private int mPlayerTintColor;

    private View mLivePlayer;
    private ImageButton mPlayButton;
    private ImageView mOffImage;
    private WebView mLiveDescription;

    public LiveVideoClassic() {
        super();
    }

    public LiveVideoClassic(String pSectionId) {
        super(pSectionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Read once per view creation; playVideo and refreshUI use these cached values, not
        // Settings.
        mStreamUrl = Settings.getGbsettingsSectionsStreamurlandroid(mSectionId);
        mPlayerTintColor = Settings.getGbsettingsSectionsPlayertintcolor(mSectionId);

        // The navbar height is added to the top margin so the container starts below the navbar; a
        // top margin of 10 px becomes 10 px plus R.dimen.navbar_height.
        getContentView().setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true),
                Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.navbar_height),
                Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
                Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));
        // Removes the image the base view shows under the navbar, so the container's own
        // background shows there.
        mUnderNavbar.setImageDrawable(null);

        RelativeLayout liveContainer = new RelativeLayout(getActivity());
        // The section's list background color, with its list opacity applied by
        // UiUtils.addOpacity.
        liveContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)));
        getContentView().addView(liveContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Off air
        mOffImage = new ImageView(getActivity());
        mOffImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mOffImage.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsLiveoffBackgroundimageImageurl(mSectionId)));
        // Both off-air views fill the container; the description is added after the image, so it
        // is drawn over it.
        liveContainer.addView(mOffImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLiveDescription = new WebView(getActivity());
        // The transparent WebView lets the off image show through behind the description.
        mLiveDescription.setBackgroundColor(Color.TRANSPARENT);
        mLiveDescription.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // No base url, so the page has only what formatOffDescription builds into it.
        mLiveDescription.loadDataWithBaseURL(null, formatOffDescription(), "text/html", "UTF-8", null);
        liveContainer.addView(mLiveDescription, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On air
        LinearLayout player = new LinearLayout(getActivity());
        player.setOrientation(LinearLayout.VERTICAL);
        player.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(getActivity());
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
        title.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
        title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));
        title.setText(Settings.getGbsettingsSectionsLivetitle(mSectionId));
        int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
        title.setPadding(padding, padding, padding, padding);
        player.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPlayButton = new ImageButton(getActivity());
        mPlayButton.setImageResource(R.drawable.player_play_button);
        mPlayButton.setBackgroundColor(Color.TRANSPARENT);
        // MULTIPLY blends the play drawable with the section's player tint.
        mPlayButton.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });
        player.addView(mPlayButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The player block is centered in the container and added last, so it is drawn above the
        // off-air views.
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        liveContainer.addView(player, playerParams);
        // Set only here; until this point manageIsLiveUI returns early, so calls made before the
        // view exists change nothing.
        mLivePlayer = player;

        // The order matters: the on-air layer is shown first, then refreshUI disables play when
        // the url is invalid.
        manageIsLiveUI(true);
        refreshUI();
        return v;
    }

    /**
     * Opens the stream in the video player, the live radio stopped
     */
    private void playVideo() {
        // refreshUI disables the button for an invalid url, but enablePlayButton can turn it on
        // again, so the url is checked once more here.
        if (!Utils.isStringValid(mStreamUrl)) {
            GBLog.w(TAG, "No stream to play");
            return;
        }
        // Utils.stopMediaPlayer is called before the video activity starts.
        Utils.stopMediaPlayer();
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtra("player_url", mStreamUrl);
        startActivity(intent);
    }

    /**
     * Builds the off-air page from the R.raw.live_html template. When mLiveOffDescriptionEnabled
     * is false, the text is escaped with escapeHtml4 so it shows literally; when it is true, the
     * text goes in as HTML. escapeHtml4 returns null for null, so a null description still reaches
     * the check below and gives an empty page.
     */
    private String formatOffDescription() {
        String content = Settings.getGbsettingsSectionsLiveoffdescription(mSectionId);
        if (!mLiveOffDescriptionEnabled) {
            content = StringEscapeUtils.escapeHtml4(content);
        }
        if (content == null) {
            return "";
        }

        String titleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(mSectionId);
        String titleFont = Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId);
        String html = DataManager.instance().getStringFromResources(R.raw.live_html);
        // Fixes the viewport to the device width and locks the zoom at 1.
        html = html.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
        // The @font-face is declared under the title font type name, and its source is the
        // subtitle font url made absolute by DataManager.
        html = html.replace("[FONT-FACE]", String.format("%s\n", Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(titleFont))));
        // Each [TITLEFONT] becomes the CSS from Utils.fontCss, with the subtitle size and color.
        html = html.replaceAll(Pattern.quote("[TITLEFONT]"), Utils.fontCss(titleFontName, Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId), Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId)));
        // The content goes in last, so any bracketed placeholder inside the description itself is
        // left as it is.
        return html.replace("[CONTENT]", content);
    }

    @Override
    protected void refreshUI() {
        // Play is enabled only when the cached stream url is valid.
        mPlayButton.setEnabled(Utils.isStringValid(mStreamUrl));
    }

    @Override
    protected void manageIsLiveUI(boolean isLive) {
        if (mLivePlayer == null)
            return;
        // INVISIBLE instead of GONE keeps every layer's size, so switching on and off air does not
        // change the layout.
        mLivePlayer.setVisibility(isLive ? View.VISIBLE : View.INVISIBLE);
        mLiveDescription.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
        mOffImage.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void enablePlayButton(boolean enabled) {
        // Sets the state as asked without checking the url; playVideo still refuses an invalid
        // url.
        mPlayButton.setEnabled(enabled);
    }
}
