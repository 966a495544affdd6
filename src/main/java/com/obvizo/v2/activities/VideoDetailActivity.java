/*
 * onCreate reads the section id, selected index and video list from the intent. It then resolves
 * the article text size and the section's content template. Each page gets a banner or classic
 * video fragment, from the video's own template string or else the section default. Toolbar clicks
 * act on the video at the current pager position: font size, favorites with optional removal of
 * downloaded files, sharing, and comments. Text size changes are pushed to live fragments and
 * saved to preferences. Ad callbacks show or hide mAdView, but nothing here assigns mAdView,
 * mFullscreenVideo or mParams, so subclasses must set them before these callbacks, page creation
 * or scrolling use them.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.video.VideoDetailBannerFragment;
import com.obvizo.v2.fragments.video.VideoDetailClassicFragment;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows the detail pages of the items of a video section, swiped through a pager.
 * The concrete subclass chooses the layout variant.
 */
abstract public class VideoDetailActivity extends DetailSwipeActivity implements AdsManagerListener, AbstractToolbar.CommonToolbarListener {

	private static final String TAG = VideoDetailActivity.class.getSimpleName();

    // data
    protected String mSectionId;
    protected List<GBVideo> mVideos;
    protected int mSelectedIndex;
    /**
     * This padding is passed unchanged to every detail fragment; it stays 0 unless a subclass
     * changes it.
     */
    protected int mWebviewAdditionnalPadding = 0;

    // ads
    protected AdsBannerManager bannerManager;
    protected ViewGroup mAdView;

    // font preferences
    protected int mArticleTextSize;
    private boolean mIsDownloadEnabled;
    private SharedPreferences mSharedPreferences;
    // toolbar item whose text size has been changed
    protected CommonToolbarItem mLastFontItem;

	// Fullscreen mode
    protected RelativeLayout mFullscreenVideo;

    // Navbars effect
    protected RelativeLayout.LayoutParams mParams;
    /**
     * The navbar dimension in pixels is read when the activity is constructed; onScroll uses it as
     * the furthest the navbar can move up.
     */
    private int mNavbarHeight = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.navbar_height);

    /* Banner & cover */
    protected ContentTemplateType mContentTemplateType = ContentTemplateType.UNKNOWN;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get extras
        Bundle extras = getIntent().getExtras();
        mSectionId = extras.getString("sectionIndex");
        mSelectedIndex =  extras.getInt("selectedItem");
        mVideos = getIntent().getParcelableArrayListExtra("items");

        // font preferences
        mSharedPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_TEXT_FONT_SIZE", MODE_PRIVATE);
        // -1 marks that no size was saved yet; in that case the section's configured size is used,
        // with 0 meaning 15, and written back at once so later launches read it from preferences.
        mArticleTextSize = mSharedPreferences.getInt("textSize", -1); //-1 by default to know if a text size has been stored
        if (mArticleTextSize == -1) {
            mArticleTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
            mArticleTextSize = mArticleTextSize == 0 ? 15 : mArticleTextSize;
            SharedPreferences.Editor e = mSharedPreferences.edit();
            e.putInt("textSize", mArticleTextSize);
            e.commit();
        }

        // Download is enabled only when the bookmark module exists, the section has not disabled
        // downloads, and the device is API 9 or later.
        mIsDownloadEnabled = Settings.isModulePresent(ModuleType.BOOKMARK)
                && !Settings.getGbsettingsSectionsDownloaddisabled(mSectionId)
                && Utils.hasGingerbread_API9();

        // contentTemplateType
        mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId);
        // Only an UNKNOWN section setting falls back to the default picked from the concrete
        // subclass type.
        if (mContentTemplateType == ContentTemplateType.UNKNOWN) {
            mContentTemplateType = getContentTypeByDefault();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerManager == null) { // Initiating the banner the first time
            bannerManager = new AdsBannerManager(this, this, true);
        }else{ // Otherwise, refreshing it
            bannerManager.refreshBanner(this);
        }
    }

    @Override
    public void onAdExists(View view) {
        mAdView.removeAllViews();
        mAdView.addView(view);
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdExists(NativeAd ad) {

    }

    @Override
    public void onAdFailed() {
        mAdView.setVisibility(View.GONE);
    }

    public void onCloseAd() {
        if (bannerManager!=null){
            bannerManager.stopBanner();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onCloseAd();
    }

    @Override
    protected Fragment newFragment(int position) {
        Fragment fragment = null;
        // Out-of-range positions return null instead of a fragment.
        if ((position < mVideos.size()) && (position > -1)) {
            ContentTemplateType videoContentType;
            // A video's own template string takes precedence over the section-wide template.
            if (mVideos.get(position).getContentTemplate() != null) {
                videoContentType = getVideoContentTemplateType(mVideos.get(position).getContentTemplate());
            } else {
                videoContentType = mContentTemplateType;
            }
            switch (videoContentType) {
                // Only BANNER gets the banner fragment; CLASSIC and any other value get the
                // classic fragment.
                case BANNER:
                    fragment = new VideoDetailBannerFragment(mSectionId, mVideos.get(position), mArticleTextSize, mWebviewAdditionnalPadding, mFullscreenVideo);
                    break;
                case CLASSIC:
                default:
                    GBLog.w(TAG, "Cannot instanciate contentTemplate fragment for section" + mSectionId);
                    fragment = new VideoDetailClassicFragment(mSectionId, mVideos.get(position), mArticleTextSize, mWebviewAdditionnalPadding, mFullscreenVideo);
                    break;
            }
        }
        return fragment;
    }

    @Override
    protected int nbFragments() {
        return mVideos.size();
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem button) {

        GBVideo currentVideo;

        // The current pager item decides which video every action below applies to.
        currentVideo = mVideos.get(mPager.getCurrentItem());

        switch (button.getType()) {
            case FONT_MINUS:
                // Only the last clicked font button is remembered, so re-enabling it undoes a
                // disable set at a limit. For example, after minus is disabled at 12, a plus click
                // turns minus back on.
                if (mLastFontItem != null) {
                    mLastFontItem.setEnabled(true); // enabling previously disabled button
                }
                mLastFontItem = button;
                // Steps are 3 with a floor of 12: 15 gives 12, and minus is disabled; 14 would
                // give 11, clamped to 12.
                mArticleTextSize -= 3;
                if (mArticleTextSize <= 12) {
                    mArticleTextSize = 12;
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }

                // stats
                StatsManager.getInstance().trackEvent("Article font", "Decreased", currentVideo.getTitle());

                setFontSizeInFragments();
                break;
            case FONT_PLUS:
                if (mLastFontItem != null) {
                    mLastFontItem.setEnabled(true);
                }
                mLastFontItem = button;
                // The ceiling is 25: 15 → 18 → 21 → 24, then 27 is clamped to 25 and plus is
                // disabled.
                mArticleTextSize += 3;
                if (mArticleTextSize >= 25) {
                    mArticleTextSize = 25;
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }

                // stats
                StatsManager.getInstance().trackEvent("Article font", "Increased", currentVideo.getTitle());

                setFontSizeInFragments();
                break;
            case FAVORITE:
                // A selected button means the video is already a favorite; if it is also
                // downloaded or downloading, a dialog asks what to remove, otherwise the favorite
                // is deleted directly.
                if(button.isSelected()){
                    if (Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentVideo)) { // also downloaded
                        buildAlertDialogToRemoveVideo(VideoDetailActivity.this, button, currentVideo).show();
                    } else {
                        DataManager.instance().deleteFavorite(currentVideo);
                    }
                } else {
                    DataManager.instance().addFavorite(currentVideo, mSectionId);  // Adding the video to the favorites list.
                    StatsManager.getInstance().trackItemFavorite(currentVideo, mSectionId, currentVideo.getThumbnail());
                }
                // The button state is re-read from DataManager rather than toggled. While the
                // dialog is open the video is still a favorite, so the dialog's own handler
                // updates the button again.
                button.setSelected(DataManager.instance().isFavorite(currentVideo));
                break;
            case SHARE:
                IntentUtils.share(VideoDetailActivity.this, currentVideo.getTitle(), currentVideo.getUrl(), currentVideo.getId(), mSectionId);
                break;
            case COMMENT:
                // With Disqus enabled, its thread URL is the video's Disqus URL when valid,
                // otherwise the video URL; without Disqus, the built-in comment list uses the
                // video's comment URLs.
                if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
                    DisqusCommentsActivity.startActivity(this, mSectionId,
                            Settings.getGbsettingsSectionsDisqusshortname(mSectionId),
                            Utils.isStringValid(currentVideo.getDisqusUrl()) ? currentVideo.getDisqusUrl() : currentVideo.getUrl(),
                                    currentVideo.getTitle());
                } else {
                    CommentListActivity.startActivity(this, mSectionId, currentVideo.getCommentsUrl(), currentVideo.getCommentsPostUrl(), currentVideo.getId(), currentVideo.getTitle());
                }
                break;
            default:
                break;
        }
    }

    private void setFontSizeInFragments(){
        // update font size on every kept fragment
        for (int j = 0; j < mFragList.size(); j++) {
            // The kept fragments are weak references, so entries whose fragment has been collected
            // are skipped.
            int key = mFragList.keyAt(j);
            WeakReference<Fragment> wrf = mFragList.get(key);
            if ((wrf != null) && (wrf.get() != null)) {
                // Any fragment that is not the classic type is cast to the banner type, matching
                // the two types newFragment creates.
                if (wrf.get() instanceof VideoDetailClassicFragment) {
                    ((VideoDetailClassicFragment)wrf.get()).updateFontSize(mArticleTextSize);
                } else {
                    ((VideoDetailBannerFragment)wrf.get()).updateFontSize(mArticleTextSize);
                }
            }
        }

        // Saving the size here makes it the starting value read in onCreate next time.
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putInt("textSize", mArticleTextSize);
        e.commit();
    }

    public int getmArticleTextSize() {
        return mArticleTextSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with codes 1 and 101 go to the fragment on the current page, looked up by pager
        // position in mFragList; all others go to the default handling.
        if (requestCode == 1 || requestCode == 101) {
            // forward the result to the current fragment
            WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
            if ((wrf != null) && (wrf.get() != null)) {
                wrf.get().onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onScroll(float oldY, float newY) {
        // Scrolling only moves the navbar when its effect is HIDE.
        if (mNavbar.mNavbarEffect == NavbarEffect.HIDE) {
            // The scale shrinks linearly with scroll distance: a scroll of a quarter of
            // NAVBAR_HEIGHT gives 0.75.
            float newScaleY = 1 - Math.abs(newY) / CommonConstants.NAVBAR_HEIGHT;
            float oldScaleY = 1 - Math.abs(oldY) / CommonConstants.NAVBAR_HEIGHT;
            // The navbar moves up by the scroll offset, capped at its own height. With a 50 px
            // navbar, newY 20 gives margin -20 and newY 80 gives -50.
            mParams.topMargin = newY > mNavbarHeight ? -mNavbarHeight : (int) -newY;
            mNavbar.setLayoutParams(mParams);
            mNavbar.setAspectScaleAnim(oldScaleY, newScaleY);
        }
    }

    @SuppressLint("NewApi")
    private AlertDialog.Builder buildAlertDialogToRemoveVideo(Context context, final View v, final GBVideo currentVideo) {
        AlertDialog.Builder adb;
        if (Utils.hasHoneycomb_API11()) {
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        } else {
            adb = new AlertDialog.Builder(context);
        }
        adb.setMessage(Languages.getRemoveFileOrFavorite());
        // The button labelled with the favorites text removes both the favorite and the downloaded
        // file, then updates the toolbar button.
        adb.setNegativeButton(Languages.getFavorites(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DataManager.instance().deleteFavorite(currentVideo);
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentVideo);
                v.setSelected(DataManager.instance().isFavorite(currentVideo));
            }
        });

        // The button labelled with the cache text deletes only the downloaded file and keeps the
        // favorite.
        adb.setPositiveButton(Languages.getFileInCache(), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentVideo);
            }
        });
        return adb;
    }

    private ContentTemplateType getContentTypeByDefault() {
        // The three listed subclasses default to BANNER; any other subclass defaults to CLASSIC.
        return this instanceof VideoDetailClassicActivity ? ContentTemplateType.BANNER :
        	this instanceof VideoDetailToolbarUpActivity ? ContentTemplateType.BANNER :
                   	this instanceof VideoDetailToolbarSwipeActivity ? ContentTemplateType.BANNER : ContentTemplateType.CLASSIC;
    }

    private static ContentTemplateType getVideoContentTemplateType(String contentTemplate) {
        ContentTemplateType videoContentType;

        try {
            // Both banner template strings map to BANNER; null or any other string maps to
            // CLASSIC.
            videoContentType = "GBArticleContentTemplateTypeBanner".equals(contentTemplate) ?
                    ContentTemplateType.BANNER : "GBArticleContentTemplateTypeBannerInfos".equals(contentTemplate) ?
                    ContentTemplateType.BANNER : ContentTemplateType.CLASSIC;
        } catch (Exception ex) {
            GBLog.v(TAG, "ContentTemplate type impossible to get " + contentTemplate);
            videoContentType = ContentTemplateType.CLASSIC;
        }
        return videoContentType;
    }
}
