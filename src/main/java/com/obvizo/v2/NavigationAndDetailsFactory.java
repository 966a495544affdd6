/*
 * Builds Android intents that open either the configured root activity or a detail activity for a
 * section, and keeps a map from each section id to the slash-separated path of its ancestor
 * sections. Settings supplies the root type, section module types, services, detail templates and
 * the section tree; this class only reads them. instance() must be called first because it
 * allocates the path map, and createNavigationPathForEachSection must run before getPathToSection
 * can return anything but null. Detail intents start at createDetailActivityIntentToDisplayItem,
 * which picks a builder by module type; each builder picks an activity class by detail template
 * and stores the items, the selected position and the section id under fixed extra keys.
 */
package com.obvizo.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.GridHomeActivity;
import com.obvizo.v2.activities.LargeTypoHomeActivity;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.SlateHomeActivity;
import com.obvizo.v2.activities.SoundCloudDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.activities.TabBarRootActivity;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.activities.TypoHomeActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.RootType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory for creating all navigation intent (root activities)
 *
 */
public class NavigationAndDetailsFactory {

    /**
     * Tag passed to GBLog for the warnings and debug messages written below.
     */
    private static final String TAG = NavigationAndDetailsFactory.class.getSimpleName();

    /** Singleton instance **/
    private static NavigationAndDetailsFactory mInstance;

    /** Map containing the parents paths of sub-sections to access sections. **/
    private static Map<String, String> mPathForSections;

    /**
     * Private so the only instances come from instance().
     */
    private NavigationAndDetailsFactory() {}

    /**
     * @return Singleton instance of the class.
     */
    public static NavigationAndDetailsFactory instance() {
        // Both fields are recreated if either is null; after the first call neither is reset here,
        // so later calls return the same object and keep whatever map the last build produced.
        if (mInstance == null || mPathForSections == null) {
            mInstance = new NavigationAndDetailsFactory();
            mPathForSections = new HashMap<>();
        }
        return mInstance;
    }

    /**
     * Method that create the parents paths for each sections in the application.
     */
    public void createNavigationPathForEachSection() {
        // Rebuilding from an empty map lets a second call reflect the current Settings instead of
        // mixing in entries from an earlier tree.
        if (!mPathForSections.isEmpty()) {
            mPathForSections.clear();
        }
        String[] rootTargets = Settings.getGbsettingsRootTargets();

        for (String rootTarget : rootTargets) {
            // A root already in the map means its id was seen before, either as an earlier root or
            // as a sub-section of one; the whole map is discarded so every lookup returns null
            // instead of a partial tree.
            if (mPathForSections.get(rootTarget) != null) {
                mPathForSections.clear();
                break;
            }
            // Roots map to their own id. Example: roots ["a","b"], a has sections ["c"], c has
            // ["d"] gives a->a, c->a/c, d->a/c/d, b->b.
            mPathForSections.put(rootTarget, rootTarget);
            // Only roots that have sub-sections are explored; a leaf root keeps just its own
            // entry.
            if (Settings.getGbsettingsSectionsTargets(rootTarget).length > 0) {
                boolean success = continueNavigationCreation(rootTarget, rootTarget);
                // A false result means a repeated id was found deeper in the tree, so everything
                // built so far is dropped, matching the top-level duplicate case.
                if (!success) {
                    mPathForSections.clear();
                    break;
                }
            }
        }
    }

    /**
     * Recursive method used with {@link #createNavigationPathForEachSection()} that continue to explore the array of all sections.
     * @return false if a section already has a path
     */
    private boolean continueNavigationCreation(String previousSection, String fullPath) {
        // Stays false on every early return and becomes true only after all children, and their
        // own descendants, have been added.
        boolean result = false;
        String[] sectionTargets = Settings.getGbsettingsSectionsTargets(previousSection);
        for (String sectionTarget : sectionTargets) {
            // Stops on an id already mapped, such as a section listed under two parents or a cycle
            // a->c->a; without this check a cycle would recurse until the stack overflowed.
            if (mPathForSections.get(sectionTarget) != null) {
                return result;
            }
            // The child's path is the parent's full path plus "/" and the child id, so depth is
            // encoded in the number of separators.
            String path = fullPath + "/" + sectionTarget;
            mPathForSections.put(sectionTarget, path);
            if (Settings.getGbsettingsSectionsTargets(sectionTarget).length > 0) {
                boolean success = continueNavigationCreation(sectionTarget, path);
                // Passes the failure straight up without visiting the remaining siblings, so the
                // top-level loop clears the map.
                if (!success) {
                    return result;
                }
            }
        }
        result = true;
        return result;
    }

    /**
     * @return Parents paths of a section using the id of the section.
     */
    public String getPathToSection(String sectionId) {
        // Returns null for an unknown id, before the paths are built, or after a build was aborted
        // by a repeated id.
        return mPathForSections.get(sectionId);
    }

    /**
     * Creates the intent to start the correct root activity for display
     *
     * @param activity
     *            : source activity
     * @param rootSectionId
     *            : subsection id to display.
     * @return navigation intent to start
     */
    public static Intent getNavigationIntent(Activity activity, String rootSectionId) {
        Intent intent = null;

        // The switch below throws NullPointerException if Settings returns a null root type,
        // because switching on a null enum does so.
        RootType rootType = Settings.getGbsettingsRootType();

        switch (rootType) {

            case SWIPE:
                intent = new Intent(activity, SwipeActivity.class);
                break;
            case TABBAR:
                // TABBAR and TABBAR_CLASSIC open the same activity; nothing in this intent tells
                // the two apart.
                intent = new Intent(activity, TabBarRootActivity.class);
                break;
            case TABBAR_CLASSIC:
                intent = new Intent(activity, TabBarRootActivity.class);
                break;
            case SLATE:
                intent = new Intent(activity, SlateHomeActivity.class);
                break;
            case TYPO:
                intent = new Intent(activity, TypoHomeActivity.class);
                break;
            case LARGE_TYPO:
                intent = new Intent(activity, LargeTypoHomeActivity.class);
                break;
            case GRID:
                intent = new Intent(activity, GridHomeActivity.class);
                break;
            case FROM_SCRATCH:
                intent = new Intent(activity, FromScratchHomeActivity.class);
                break;
            case LITTLE_SWIPE:
                intent = new Intent(activity, LittleSwipeActivity.class);
                break;
            // Root types without a case leave the intent null, so callers must check the result
            // before starting it.
            default:
                GBLog.w(TAG, "No activity for root type " + rootType);
                break;
        }
        // The "sectionId" extra is added only when there is both an intent and an id; a null id
        // means the root activity gets no section extra at all.
        if (intent != null && rootSectionId != null) {
            intent.putExtra("sectionId", rootSectionId);
        }
        return intent;
    }

    /**
     * Creates the intent to start the detail activity. The detail activity depends on the template type defined 
     * for the id of the section associated with the items to display. The intent also contains the array of all
     * items completed with a position for the item selected to display its details.
     *  
     * @param activity
     *            : source activity
     * @param sectionId
     *            : subsection id to display.
     * @param itemsList
     *            : array of objects to display (News, Photos, Tweets, ...)
     * @param positionItemSelected
     *            : position of the item we want to display, in the array.
     * @return detail intent to start
     */
    public static Intent createDetailActivityIntentToDisplayItem(Activity activity, String sectionId,
            ArrayList<GBItem> itemsList, int positionItemSelected) {

        GBLog.d(TAG, "creating detail activity intent");
        Intent intent;

        // Both values come from Settings for the same section; the service is used only by the
        // SOUND branch.
        ModuleType type = Settings.getGbsettingsSectionsType(sectionId);
        Service service = Settings.getGbsettingsSectionsService(sectionId);

        switch (type) {

            case ARTICLE:
                intent = createArticleDetailIntent(sectionId, itemsList, positionItemSelected, activity);
                break;

            case PHOTO:
                intent = createPhotoDetailIntent(sectionId, itemsList, positionItemSelected, activity);
                break;

            case VIDEO:
                intent = createVideoDetailIntent(sectionId, itemsList, positionItemSelected, activity);
                break;

            case TWITTER:
                intent = createTweetDetailIntent(sectionId, itemsList, positionItemSelected, activity);
                break;

            case SOUND:
                intent = createSoundDetailIntent(sectionId, itemsList, positionItemSelected, activity, service);
                break;

            case EVENT:
                intent = createEventDetailIntent(sectionId, itemsList, positionItemSelected, activity);
                break;

            case MAPS_DISTANT:
                intent = createMapDetailIntent(sectionId, itemsList, positionItemSelected, activity);
                break;

            // Unhandled module types fall back to the splash screen, so this method hands back an
            // intent for every non-null type.
            default:
                GBLog.w(TAG, "Cannot instanciate list TYPE for section" + sectionId);
                intent = new Intent(activity, SplashscreenActivity.class);
                break;
        }

        return intent;
    }


    /**
     * @return Detail article intent
     */
    private static Intent createArticleDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
        // -1 is passed as "subsectionIndex" when no subsection applies.
        return createArticleDetailIntent(sectionId, itemsList, positionItemSelected, context, -1);
    }

    /**
     * @return Detail article intent with subsection index ("subsectionIndex").
     */
    private static Intent createArticleDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context, int subsectionIndex) {
        Intent intent;
        // Any template other than the three toolbar variants, null included since == is used,
        // selects the classic article activity.
        TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionId);

        if (type == TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
            intent = new Intent(context, ArticleDetailToolbarUpActivity.class);
        } else if (type == TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
            intent = new Intent(context, ArticleDetailToolbarSwipeActivity.class);
        } else if (type == TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
            intent = new Intent(context, ArticleDetailToolbarAndroidActivity.class);
        } else {
            intent = new Intent(context, ArticleDetailClassicActivity.class);
        }

        // Only item ids are sent under "items", unlike the parcelable lists of most other
        // builders; the order follows itemsList, so "selectedItem" still points at the same
        // element.
        int nbItems = itemsList.size();
        ArrayList<String> ids = new ArrayList<String>(nbItems);

        for (int i = 0; i < nbItems; i++) {
            ids.add(itemsList.get(i).getId());
        }

        intent.putStringArrayListExtra("items", ids);
        intent.putExtra("subsectionIndex", subsectionIndex);
        intent.putExtra("selectedItem", positionItemSelected);
        intent.putExtra("sectionIndex", sectionId);

        return intent;
    }

    /**
     * @return Detail photo intent
     */
    private static Intent createPhotoDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        // putParcelableArrayListExtra only accepts lists of Parcelable elements, so every GBItem
        // here is written into the intent whole.
        intent.putParcelableArrayListExtra("items", itemsList);
        intent.putExtra("selectedItem", positionItemSelected);
        intent.putExtra("sectionIndex", sectionId);

        return intent;
    }

    /**
     * @return  Detailed video intent
     */
    private static Intent createVideoDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
        Intent intent;
        // Video sections are matched against the ARTICLE_DETAIL_* template values, so the same
        // template setting chooses the toolbar style for both articles and videos.
        TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionId);

        if (type == TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
            intent = new Intent(context, VideoDetailToolbarUpActivity.class);
        } else if (type == TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
            intent = new Intent(context, VideoDetailToolbarSwipeActivity.class);
        } else if (type == TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
            intent = new Intent(context, VideoDetailToolbarAndroidActivity.class);
        } else {
            intent = new Intent(context, VideoDetailClassicActivity.class);
        }

        intent.putParcelableArrayListExtra("items", itemsList);
        intent.putExtra("selectedItem", positionItemSelected);
        intent.putExtra("sectionIndex", sectionId);

        return intent;
    }

    /**
     * @return Detailed tweet intent
     */
    private static Intent createTweetDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
        Intent intent = new Intent(context, TweetDetailActivity.class);
        intent.putParcelableArrayListExtra("items", itemsList);
        intent.putExtra("selectedItem", positionItemSelected);
        intent.putExtra("sectionIndex", sectionId);

        return intent;
    }

    /**
     * @return Detailed sound intent (SoundCloud or podcast)
     */
    private static Intent createSoundDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Activity activity,
            Service service) {
        Intent intent;

        if (service == Service.SOUNDCLOUD) {
            // Each item is cast to GBSoundCloud, so a SoundCloud section holding any other item
            // type throws ClassCastException here.
            ArrayList<GBSoundCloud> soundsList = new ArrayList<GBSoundCloud>(itemsList.size());
            for (int i = 0; i < itemsList.size(); i++) {
                soundsList.add((GBSoundCloud) itemsList.get(i));
            }

            intent = new Intent(activity, SoundCloudDetailActivity.class);
            intent.putParcelableArrayListExtra("items", soundsList);
            intent.putExtra("selectedItem", positionItemSelected);
            intent.putExtra("sectionIndex", sectionId);

        } else {
            TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionId);

            // SOUND_ and ARTICLE_ templates of the same toolbar style open the same podcast
            // activity; every other template falls to the toolbar-up activity, while a null
            // template throws NullPointerException at this switch.
            switch (type) {
                case SOUND_DETAIL_TOOLBAR_SWIPE:
                case ARTICLE_DETAIL_TOOLBAR_SWIPE:
                    intent = new Intent(activity, SoundPodcastDetailToolbarSwipeActivity.class);
                    break;
                case SOUND_DETAIL_TOOLBAR_ANDROID:
                case ARTICLE_DETAIL_TOOLBAR_ANDROID:
                    intent = new Intent(activity, SoundPodcastDetailToolbarAndroidActivity.class);
                    break;
                default:
                    intent = new Intent(activity, SoundPodcastDetailToolbarUpActivity.class);
                    break;
            }

            intent.putParcelableArrayListExtra("items", itemsList);
            intent.putExtra("selectedItem", positionItemSelected);
            intent.putExtra("sectionIndex", sectionId);
        }

        return intent;
    }

    /**
     * @return Detailed event intent
     */
    private static Intent createEventDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
        Intent intent;
        TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionId);

        // Only AGENDA_DETAIL_BANNER opens the map-based event activity; the classic template and
        // every other value open EventDetailActivity.
        if (type == TemplateType.AGENDA_DETAIL_CLASSIC) {
            intent = new Intent(context, EventDetailActivity.class);
        } else if (type == TemplateType.AGENDA_DETAIL_BANNER) {
            intent = new Intent(context, EventDetailMapActivity.class);
        } else {
            intent = new Intent(context, EventDetailActivity.class);
        }

        intent.putParcelableArrayListExtra("items", itemsList);
        intent.putExtra("selectedItem", positionItemSelected);
        intent.putExtra("sectionIndex", sectionId);

        return intent;
    }

    /**
     * @return Detailed map intent
     */
    private static Intent createMapDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
        // Like articles, maps pass only the item ids under "items", but no "subsectionIndex" extra
        // is added.
        Intent intent = new Intent(context, MapsDetailClassicActivity.class);
        int nbItems = itemsList.size();
        ArrayList<String> ids = new ArrayList<String>(nbItems);

        for (int i = 0; i < nbItems; i++) {
            ids.add(itemsList.get(i).getId());
        }

        intent.putStringArrayListExtra("items", ids);
        intent.putExtra("selectedItem", positionItemSelected);
        intent.putExtra("sectionIndex", sectionId);

        return intent;
    }
}
