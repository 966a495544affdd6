/*
 * Connects image taps inside a WebView to OpenPhotoGalleryActivity. Page script calls
 * showDetailGalleryImage with an image id and the tapped image's geometry. Back on the UI thread,
 * the method finds that image's index among the shared map's values and starts the gallery with
 * those values as its item list. Because the map is a LinkedHashMap, its insertion order sets both
 * the gallery order and the clicked index. The host fragment's runtime type decides which extras
 * go into the launch Intent, and the fragment's getters supply the section id and scroll values.
 */
package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.obvizo.v2.activities.OpenPhotoGalleryActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.about.AboutListClassic;
import com.obvizo.v2.fragments.about.AboutListImage;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.fragments.events.EventDetailFragment;
import com.obvizo.v2.fragments.map.MapsDetailFragment;
import com.obvizo.v2.fragments.sound.SoundPodcastDetailFragment;
import com.obvizo.v2.fragments.video.VideoDetailBannerFragment;
import com.obvizo.v2.fragments.video.VideoDetailClassicFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OpenPhotoJavascriptInterface {

    public static final String TAG = OpenPhotoJavascriptInterface.class.getSimpleName();
    /**
     * Image map read on every tap: its values, in insertion order, become the gallery's item list,
     * and the id passed in by script is looked up among its keys.
     */
    public LinkedHashMap<String, String> mList;
    /**
     * Used both to post work to the UI thread and to start the gallery activity.
     */
    public Activity mActivity;
    /**
     * Host fragment: its runtime type chooses the set of extras sent, and its getters supply
     * section id and scroll values.
     */
    public Fragment mFrag;

    /**
     * Keeps the given references rather than copies, so the next tap sees any later change to the
     * map.
     */
    public OpenPhotoJavascriptInterface(final Activity activity, final LinkedHashMap<String, String> list, final Fragment frag) {
        mActivity = activity;
        mList = list;
        mFrag = frag;
    }

    /**
     * Returns the live map held by this bridge, not a copy.
     */
    public LinkedHashMap<String, String> getmList() {
        return mList;
    }

    /**
     * Exposed to page script through the JavascriptInterface annotation. WebView runs such calls
     * on a background thread, so the lookup and the activity launch are posted to the UI thread.
     * The four int arguments are forwarded as extras, and which ones each branch sends, and under
     * which key, depends on the fragment type.
     */
    @JavascriptInterface
    public void showDetailGalleryImage(final String id, final boolean isHeader, final int imgOffsetTop, final int imageHeight, final int imageMarginLeft, final int imageMarginRight) {
        final String mID = id;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Snapshot of the map's values taken when the Runnable runs, kept in map order and
                // sent whole as itemList.
                ArrayList<String> liste = new ArrayList<>(mList.values());
                int position = 0;
                // Picks the last index whose value equals the tapped id's value. With map {a=u1,
                // b=u2} and id b, liste is [u1, u2] and position is 1. An id missing from the map
                // makes get() return null, nothing matches, and position stays 0. If two values
                // are equal, the later index wins.
                for (int i = 0; i < liste.size(); i++) {
                    if (liste.get(i).equals(mList.get(mID)))
                        position = i;
                }
                // Every branch sends clickedIndex, itemList and fragClass, and all but the last
                // also send sectionID; the rest of the extras differ by fragment type. Article
                // banner, maps and about-image pass isHeader through; article classic, both video
                // fragments and about-classic force it false; event sends none. Event, sound, maps
                // and about-image set webViewTop to the section's top margin from Settings plus
                // the fragment's web view top, and add the scroll view offset as scroll; event
                // also sends web view paddings. The other branches use one of the fragment's
                // scroll values as webViewTop.
                if (mFrag instanceof ArticleDetailBannerFragment)
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((ArticleDetailBannerFragment) mFrag).getSectionId())
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("isHeader", isHeader).putExtra("fragClass", ArticleDetailBannerFragment.class.getSimpleName())
                            .putExtra("webViewTop", ((ArticleDetailBannerFragment) mFrag).getWebViewScrollY()).putExtra("imageHeight", imageHeight).putExtra("imageMarginLeft", imageMarginLeft).putExtra("imageMarginRight", imageMarginRight));
                else if (mFrag instanceof ArticleDetailClassicFragment)
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((ArticleDetailClassicFragment) mFrag).getSectionId())
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("isHeader", false).putExtra("fragClass", ArticleDetailClassicFragment.class.getSimpleName())
                            .putExtra("webViewTop", ((ArticleDetailClassicFragment) mFrag).getWebViewScrollY()).putExtra("imageHeight", imageHeight).putExtra("imageMarginLeft", imageMarginLeft).putExtra("imageMarginRight", imageMarginRight));
                else if (mFrag instanceof EventDetailFragment)
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((EventDetailFragment) mFrag).getSectionId())
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("fragClass", EventDetailFragment.class.getSimpleName()).putExtra("imageMarginLeft", imageMarginLeft)
                            .putExtra("webViewTop", Settings.getGbsettingsSectionsMarginTop(((EventDetailFragment) mFrag).getSectionId(), true) + ((EventDetailFragment) mFrag).getWebViewTop()).putExtra("imageHeight", imageHeight).putExtra("scroll", ((EventDetailFragment) mFrag).getScrollViewScrollY()).putExtra("imageMarginRight", imageMarginRight)
                            .putExtra("webViewPaddingLeft", ((EventDetailFragment) mFrag).getPaddingLeftOfWebView())
                            .putExtra("webViewPaddingRight", ((EventDetailFragment) mFrag).getPaddingRightOfWebView()));
                else if (mFrag instanceof SoundPodcastDetailFragment) {
                    // The header case needs both a thumbnail on the sound and a tap at index 0. It
                    // zeroes the offsets, margins and webViewTop, sets isHeader, and forwards the
                    // imageMarginLeft argument under the key realWidth. Any other tap takes the
                    // else branch, which is laid out like the event branch but sends no paddings.
                    if (((SoundPodcastDetailFragment) mFrag).getSound().getOriginalThumbnail() != null && position == 0) {
                        // Position 0 is the sound's own thumbnail: open it as a header image
                        mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((SoundPodcastDetailFragment) mFrag).getSectionId())
                                .putStringArrayListExtra("itemList", liste)
                                .putExtra("offsetTop", 0).putExtra("fragClass", SoundPodcastDetailFragment.class.getSimpleName()).putExtra("imageMarginLeft", 0)
                                .putExtra("webViewTop", 0).putExtra("imageHeight", imageHeight).putExtra("scroll", ((SoundPodcastDetailFragment) mFrag).getScrollViewScrollY()).putExtra("imageMarginRight", 0)
                                .putExtra("isHeader", true).putExtra("realWidth", imageMarginLeft));
                    } else
                        mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((SoundPodcastDetailFragment) mFrag).getSectionId())
                                .putStringArrayListExtra("itemList", liste)
                                .putExtra("offsetTop", imgOffsetTop).putExtra("fragClass", SoundPodcastDetailFragment.class.getSimpleName()).putExtra("imageMarginLeft", imageMarginLeft)
                                .putExtra("webViewTop", Settings.getGbsettingsSectionsMarginTop(((SoundPodcastDetailFragment) mFrag).getSectionId(), true) + ((SoundPodcastDetailFragment) mFrag).getWebViewTop()).putExtra("imageHeight", imageHeight).putExtra("scroll", ((SoundPodcastDetailFragment) mFrag).getScrollViewScrollY()).putExtra("imageMarginRight", imageMarginRight));
                } else if (mFrag instanceof VideoDetailBannerFragment)
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((VideoDetailBannerFragment) mFrag).getSectionId())
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("isHeader", false).putExtra("fragClass", VideoDetailBannerFragment.class.getSimpleName())
                            .putExtra("webViewTop", ((VideoDetailBannerFragment) mFrag).getScrollY()).putExtra("imageHeight", imageHeight).putExtra("imageMarginLeft", imageMarginLeft).putExtra("imageMarginRight", imageMarginRight));
                else if (mFrag instanceof VideoDetailClassicFragment)
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((VideoDetailClassicFragment) mFrag).getSectionId())
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("isHeader", false).putExtra("fragClass", VideoDetailClassicFragment.class.getSimpleName())
                            .putExtra("webViewTop", ((VideoDetailClassicFragment) mFrag).getScrollY()).putExtra("imageHeight", imageHeight).putExtra("imageMarginLeft", imageMarginLeft).putExtra("imageMarginRight", imageMarginRight));
                else if (mFrag instanceof MapsDetailFragment)
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((MapsDetailFragment) mFrag).getSectionId())
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("fragClass", MapsDetailFragment.class.getSimpleName()).putExtra("imageMarginLeft", imageMarginLeft)
                            .putExtra("webViewTop", Settings.getGbsettingsSectionsMarginTop(((MapsDetailFragment) mFrag).getSectionId(), true) + ((MapsDetailFragment) mFrag).getWebViewTop()).putExtra("imageHeight", imageHeight).putExtra("scroll", ((MapsDetailFragment) mFrag).getScrollViewScrollY()).putExtra("imageMarginRight", imageMarginRight).putExtra("isHeader", isHeader));
                else if (mFrag instanceof AboutListClassic) {
                    // About-classic mirrors the video branches, and the branch after it mirrors
                    // the maps branch. Any other fragment type gets only clickedIndex, itemList,
                    // offsetTop, imageHeight and a fragClass of unknown, with no sectionID.
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((AboutListClassic) mFrag).getSectionId())
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("isHeader", false).putExtra("fragClass", AboutListClassic.class.getSimpleName())
                            .putExtra("webViewTop", ((AboutListClassic) mFrag).getScrollY()).putExtra("imageHeight", imageHeight).putExtra("imageMarginLeft", imageMarginLeft).putExtra("imageMarginRight", imageMarginRight));
                }else  if (mFrag instanceof AboutListImage)
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position).putExtra("sectionID", ((AboutListImage) mFrag).getSectionId())
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("fragClass", AboutListImage.class.getSimpleName()).putExtra("imageMarginLeft", imageMarginLeft)
                            .putExtra("webViewTop", Settings.getGbsettingsSectionsMarginTop(((AboutListImage) mFrag).getSectionId(), true) + ((AboutListImage) mFrag).getWebViewTop()).putExtra("imageHeight", imageHeight).putExtra("scroll", ((AboutListImage) mFrag).getScrollViewScrollY()).putExtra("imageMarginRight", imageMarginRight).putExtra("isHeader", isHeader));

                else
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class).putExtra("clickedIndex", position)
                            .putStringArrayListExtra("itemList", liste)
                            .putExtra("offsetTop", imgOffsetTop).putExtra("imageHeight", imageHeight).putExtra("fragClass", "unknown"));
            }
        });
    }

}
