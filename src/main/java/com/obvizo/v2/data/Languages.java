/*
 * Serves user-interface text from a language table held as a Jackson JsonNode. getCurrentLanguage
 * loads that table from DataManager for the language reported by Settings on first use and keeps
 * it in a static field. Every later lookup reuses that node until invalidateLanguage clears it, so
 * a language change is only seen after invalidateLanguage has been called. Most public getters
 * pass one fixed key and an English fallback to getString, which returns the table's text when it
 * is present and non-empty and the fallback otherwise. Bracketed tokens such as [DATE] are
 * returned as written; this class never substitutes them.
 */
package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.utils.GBLog;

/**
 * Has only static members and no instance state, so all callers share the one cached table below.
 */
public class Languages {

    /**
     * Log tag used by getString when a lookup fails; getSimpleName yields the bare class name.
     */
    private static final String TAG = Languages.class.getSimpleName();
    /**
     * Cached language table shared by every getter; null means it has not been loaded yet or was
     * cleared by invalidateLanguage.
     */
    private static JsonNode inMemoryLanguage = null;

    /**
     * Only drops the cache and does not reload it, so the next getCurrentLanguage call reads
     * Settings.getLang() again and fetches that table. Strings that callers already hold keep
     * their old text.
     */
    public static void invalidateLanguage() {
        inMemoryLanguage = null;
    }

    /**
     * Loads the table lazily. If DataManager returns null, the field stays null, the load is
     * retried on every call, and getString falls back to the English defaults until a table
     * arrives.
     */
    public static JsonNode getCurrentLanguage()  {
        if ( inMemoryLanguage == null )
            inMemoryLanguage = DataManager.instance().getLanguage(Settings.getLang());

        return inMemoryLanguage;
    }

    /**
     * Never throws: a null source node, a missing key or any other failure all end in the fallback
     * being returned. The caller's default is also the result when the stored text is empty.
     */
    public static String getString (JsonNode from, String key, String defaultValue) {
        try {
            // JsonNode.get returns null for an absent field, so a missing key raises a
            // NullPointerException on asText, and the catch below turns it into the default. A
            // null from also lands there.
            String value = from.get(key).asText();
            // An empty string in the table counts as untranslated. For example, if GB_TXT_110 maps
            // to "", getOk still returns "OK"; if it maps to "Okay", that text wins.
            if ( value.length() != 0) defaultValue = value;
        } catch (Exception e) {
            // Catches every Exception and only reports it through GBLog.v, so a broken table shows
            // up as English text and a log entry, never as a crash.
            GBLog.v(TAG, "String '" + key+ "' impossible to get, default is '"+defaultValue+"'");
        }
        return defaultValue;
    }



    /**
     * The fallback follows the letter syntax of java.text.SimpleDateFormat, with quoted literals;
     * it renders a 12-hour time with an am/pm marker, for example 02:05 PM in an English locale.
     */
    public static String getGB_DATEHOUR() {
        return getString ( getCurrentLanguage(), "GB_DATEHOUR", "hh':'mm' 'a");
    }
    /**
     * The locale code is returned as a plain string in underscore form, for example en_US; this
     * class does not build a Locale from it.
     */
    public static String getGB_DATELOCALE() {
        return getString ( getCurrentLanguage(), "GB_DATELOCALE", "en_US");
    }
    /**
     * GB_DATETXT1 to GB_DATETXT8 are eight independent format patterns, from a full
     * weekday-month-day-year form down to month-and-day or month-and-year forms. Each one falls
     * back separately, so a table that lacks one key mixes a translated pattern with an English
     * one.
     */
    public static String getGB_DATETXT1() {
        return getString ( getCurrentLanguage(), "GB_DATETXT1", "EEEE, MMMM d yyyy");
    }
    public static String getGB_DATETXT2() {
        return getString ( getCurrentLanguage(), "GB_DATETXT2", "MMMM d yyyy");
    }
    public static String getGB_DATETXT3() {
        return getString ( getCurrentLanguage(), "GB_DATETXT3", "EEEE, MMMM d");
    }
    public static String getGB_DATETXT4() {
        // Slashes are quoted so the formatter treats them as literals; the fallback gives
        // two-digit month and day followed by a four-digit year.
        return getString ( getCurrentLanguage(), "GB_DATETXT4", "MM'/'dd'/'yyyy");
    }
    public static String getGB_DATETXT5() {
        return getString ( getCurrentLanguage(), "GB_DATETXT5", "MM'/'dd");
    }
    public static String getGB_DATETXT6() {
        return getString ( getCurrentLanguage(), "GB_DATETXT6", "MM'/'yyyy");
    }
    public static String getGB_DATETXT7() {
        // The quoted space keeps a literal separator between the full month name and the year.
        return getString ( getCurrentLanguage(), "GB_DATETXT7", "MMMM' 'yyyy");
    }
    public static String getGB_DATETXT8() {
        return getString ( getCurrentLanguage(), "GB_DATETXT8", "MMMM' 'dd");
    }

    /**
     * The key stands as written; it has no GB_ prefix, unlike most keys here.
     */
    public static String getEnvoyer() {
        return getString ( getCurrentLanguage(), "ENVOYER", "Send");
    }
    /**
     * GB_SETTINGS_1 to GB_SETTINGS_9 map in order to the settings titles below; a getter's name
     * has no link to its key, so renaming a getter leaves its lookup unchanged.
     */
    public static String getCredits() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_1", "Credit");
    }
    public static String getContactSupport() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_2", "Contact support");
    }
    public static String getRecommendApp() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_3", "Recommend the application");
    }
    public static String getGeneralInfo() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_4", "General information");
    }
    public static String getConnectionExternServices() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_5", "Connexion to external services");
    }
    public static String getOtherTitle() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_6", "Other");
    }
    public static String getSuccessTitle() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_7", "Success");
    }
    public static String getErrorTitle() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_8", "Error");
    }
    public static String getPostTitle() {
        return getString ( getCurrentLanguage(), "GB_SETTINGS_9", "Post");
    }
    /**
     * [AUTHOR] and [DATE] stay in the returned text for the caller to replace.
     */
    public static String getArticleSubtitle() {
        return getString ( getCurrentLanguage(), "GB_TXT_1", "[AUTHOR] on [DATE]");
    }

    /**
     * The fallback holds an HTML line break, so the result is meant for a view that renders
     * markup; plain-text display would show the tag as is.
     */
    public static String getVideoSubtitle() {
        return getString ( getCurrentLanguage(), "GB_TXT_2", "Posted on [DATE]<br/>[VIEWS]");
    }

    /**
     * The default holds only the [DATE] token, so an untranslated sound subtitle is just the date.
     */
    public static String getSoundSubtitle() {
        return getString ( getCurrentLanguage(), "GB_TXT_15", "[DATE]");
    }

    /**
     * Joins two keys with a space. With both defaults the result is "[DATE] [HEURE] to [HEURE]":
     * DATE_PERIOD_5 supplies the start and DATE_PERIOD_4 the end time. Each part falls back on its
     * own, and each call reads the same cached table.
     */
    public static String getEventDatePattern() {
        StringBuffer buf = new StringBuffer( getString ( getCurrentLanguage(), "DATE_PERIOD_5", "[DATE] [HEURE]" ) );
        buf.append(" ");
        buf.append( getString ( getCurrentLanguage(), "DATE_PERIOD_4", "to [HEURE]" ));

        return buf.toString();
    }

    /**
     * Joins DATE_PERIOD_5, DATE_PERIOD_3 and DATE_PERIOD_4 with single spaces; with all defaults
     * this gives "[DATE] [HEURE] from [HEURE] to [HEURE]".
     */
    public static String getEventPeriodePattern() {
        StringBuffer buf = new StringBuffer( getString ( getCurrentLanguage(), "DATE_PERIOD_5", "[DATE] [HEURE]" ) );
        buf.append( " " );
        buf.append( getString ( getCurrentLanguage(), "DATE_PERIOD_3", "from [HEURE]" ) );
        buf.append( " " );
        buf.append( getString ( getCurrentLanguage(), "DATE_PERIOD_4", "to [HEURE]" ));

        return buf.toString();
    }

    /**
     * Joins four lookups, reading DATE_PERIOD_4 twice. With every default the result is "From
     * [DATE] [HEURE] to [HEURE] to [DATE] [HEURE] to [HEURE]", which holds two [DATE] tokens and
     * four [HEURE] tokens for the caller to fill.
     */
    public static String getEventPeriodesPattern() {
        StringBuffer buf = new StringBuffer( getString ( getCurrentLanguage(), "DATE_PERIOD_1", "From [DATE] [HEURE]" ) );
        buf.append(" ");
        buf.append( getString ( getCurrentLanguage(), "DATE_PERIOD_4", "to [HEURE]" ));
        buf.append(" ");
        buf.append( getString ( getCurrentLanguage(), "DATE_PERIOD_2", "to [DATE] [HEURE]" ) );
        buf.append(" ");
        buf.append( getString ( getCurrentLanguage(), "DATE_PERIOD_4", "to [HEURE]" ));

        return buf.toString();
    }

    public static String getEventDescriptionTitle() {
        return getString ( getCurrentLanguage(), "GB_TXT_16", "Description");
    }

    public static String getEventMapTitle() {
        return getString ( getCurrentLanguage(), "GB_TXT_17", "Map");
    }

    /**
     * The address-only form of the event subtitle; compare getEventSubtitlePattern, which adds an
     * [HOUR] token.
     */
    public static String getEventSubtitlePatternAdressOnly() {
        return getString ( getCurrentLanguage(), "GB_TXT_19", "[ADDRESS]");
    }

    /**
     * Uses a COMMENTAIRE_ key rather than GB_TXT_, as getCommentPosted does below.
     */
    public static String getEventWebsite() {
        return getString ( getCurrentLanguage(), "COMMENTAIRE_11", "Website");
    }

    public static String getEventInfostrip() {
        return getString ( getCurrentLanguage(), "GB_TXT_7", "Get directions");
    }

    public static String getPostedOn() {
        return getString ( getCurrentLanguage(), "GB_TXT_3", "Posted on [DATE]");
    }

    /**
     * The template is HTML with [TITLE], [DATE], [AUTHOR] and [CONTENT] tokens; a translated
     * template should keep those tokens, or the caller's substitution leaves the matching data
     * out.
     */
    public static String getArticleTemplateHTML() {
        return getString ( getCurrentLanguage(), "GB_TXT_10", "<h1>[TITLE]</h1><div class=\"date\">Written on [DATE]</div><div class=\"author\">[AUTHOR]</div><hr class=\"sep\"/><div class=\"content\">[CONTENT]</div>");
    }
    /**
     * Adds [DURATION], [VIEWS] and [EMBEDHTML] tokens on top of the article template's ones;
     * [EMBEDHTML] sits between the separator and the content block.
     */
    public static String getVideoTemplateHTML() {
        return getString ( getCurrentLanguage(), "GB_TXT_11", "<h1>[TITLE]</h1><div class=\"date\">Posted on [DATE]</div><div class=\"author\">[DURATION] | [VIEWS]</div><hr class=\"sep\"/>[EMBEDHTML]<div class=\"content\">[CONTENT]</div>");
    }
    /**
     * The fallback wraps only [CONTENT], with no title or date block.
     */
    public static String getSoundTemplateHTML() {
        return getString ( getCurrentLanguage(), "GB_TXT_14", "<div class=\"content\">[CONTENT]</div>");
    }

    /**
     * Singular and plural unit words come in pairs (hour/hours, minute/minutes, second/seconds);
     * this class does not choose between them, so the caller decides by the count.
     */
    public static String getDateHour() {
        return getString(getCurrentLanguage(), "DATE_HOUR", "hour");
    }

    public static String getDateHours() {
        return getString(getCurrentLanguage(), "DATE_HOURS", "hours");
    }

    public static String getDateMin() {
        return getString(getCurrentLanguage(), "DATE_MIN", "minute");
    }


    public static String getDateMins() {
        return getString(getCurrentLanguage(), "DATE_MINS", "minutes");
    }

    public static String getDateSec() {
        return getString(getCurrentLanguage(), "DATE_SEC", "second");
    }

    public static String getDateSecs() {
        return getString(getCurrentLanguage(), "DATE_SECS", "seconds");
    }

    /**
     * The CETAITQUAND_ keys are numbered independently of the getters' order, for example _10 is
     * years and _12 is the one-month text, so check each key rather than assuming a sequence.
     */
    public static String getAgoNow() {
        return getString(getCurrentLanguage(), "CETAITQUAND_1", "Just now");
    }

    /**
     * Texts with [X] expect the caller to put a number in; the one-unit variants such as
     * getAgoOneMinute carry fixed text with no token.
     */
    public static String getAgoYears() {
        return getString(getCurrentLanguage(), "CETAITQUAND_10", "[X] years ago");
    }

    public static String getAgoDays() {
        return getString(getCurrentLanguage(), "CETAITQUAND_11", "[X] days ago");
    }

    public static String getAgoOneMonth() {
        return getString(getCurrentLanguage(), "CETAITQUAND_12", "More than a month ago");
    }

    /**
     * Today, Tomorrow and Yesterday come from separate keys, _13, _14 and _7, and carry no token.
     */
    public static String getAgoToday() {
        return getString(getCurrentLanguage(), "CETAITQUAND_13", "Today");
    }

    public static String getAgoTomorrow() {
        return getString(getCurrentLanguage(), "CETAITQUAND_14", "Tomorrow");
    }

    public static String getAgoSeconds() {
        return getString(getCurrentLanguage(), "CETAITQUAND_2", "[X] seconds ago");
    }

    public static String getAgoOneMinute() {
        return getString(getCurrentLanguage(), "CETAITQUAND_3", "1 minute ago");
    }

    public static String getAgoMinutes() {
        return getString(getCurrentLanguage(), "CETAITQUAND_4", "[X] minutes ago");
    }

    public static String getAgoOneHour() {
        return getString(getCurrentLanguage(), "CETAITQUAND_5", "About 1 hour ago");
    }

    public static String getAgoHours() {
        return getString(getCurrentLanguage(), "CETAITQUAND_6", "[X] hours ago");
    }

    public static String getAgoYesterday() {
        return getString(getCurrentLanguage(), "CETAITQUAND_7", "Yesterday");
    }

    public static String getAgoMonths() {
        return getString(getCurrentLanguage(), "CETAITQUAND_8", "[X] months ago");
    }

    public static String getAgoOneYear() {
        return getString(getCurrentLanguage(), "CETAITQUAND_9", "More than 1 year ago");
    }

    /**
     * The key names ANNULER and RETOUR stand as written and are looked up exactly as spelled.
     */
    public static String getCancel() {
        return getString(getCurrentLanguage(), "ANNULER", "Cancel");
    }

    public static String getRetour() {
        return getString(getCurrentLanguage(), "RETOUR", "Back");
    }

       /* Picture submission */

    public static String getUsePhotoInstructions() {
        // Picture, video and text submission prompts use consecutive keys GB_TXT_21 to GB_TXT_28.
        return getString(getCurrentLanguage(), "GB_TXT_21", "Use the camera to take a photo or choose from your library");
    }

    public static String getAddDescription() {
        return getString( getCurrentLanguage(), "GB_TXT_22", "Add a description");
    }

    public static String getSubmitPhoto() {
        return getString( getCurrentLanguage(), "GB_TXT_23", "Post a picture");
    }

    /* Video submission */

    public static String getUseVideoInstructions() {
        return getString(getCurrentLanguage(), "GB_TXT_24", "Use the camera to record a video or choose from your library");
    }

    public static String getSubmitVideo() {
        return getString( getCurrentLanguage(), "GB_TXT_25", "Post a video");
    }

	/* Text submission */

    public static String getWriteTextInApp() {
        return getString(getCurrentLanguage(), "GB_TXT_26", "Enter your text directly into the application");
    }

    public static String getEnterText() {
        return getString(getCurrentLanguage(), "GB_TXT_27", "Enter your text");
    }

    public static String getSubmitText() {
        return getString(getCurrentLanguage(), "GB_TXT_28", "Post your text");
    }

    /* Detail */

    public static String getNoFavouriteText() {
        // Shown when the favourites list is empty; the text is fixed and has no token.
        return getString( getCurrentLanguage(), "GB_TXT_29", "You haven't added any content in your favourites");
    }

    /**
     * The plural form GB_TXT_31 and the singular GB_TXT_32 both carry [X]; the caller picks one by
     * the view count.
     */
    public static String getVideoViewsCount() {
        return getString( getCurrentLanguage(), "GB_TXT_31", "[X] views");
    }

    public static String getVideoViewCount() {
        return getString( getCurrentLanguage(), "GB_TXT_32", "[X] view");
    }

    /* Settings */

    public static String getCache() {
        return getString( getCurrentLanguage(), "GB_TXT_34", "Cache");
    }

    public static String getCleanCache() {
        return getString( getCurrentLanguage(), "GB_TXT_35", "Flush cache");
    }

    public static String getForceUpdate() {
        return getString( getCurrentLanguage(), "GB_TXT_36", "Force update");
    }

    public static String getYourAppWillUpdate() {
        return getString( getCurrentLanguage(), "GB_TXT_37", "Your app will be updated after its next restart.");
    }

    public static String getCacheFilesHaveBeenRemoved() {
        return getString( getCurrentLanguage(), "GB_TXT_38", "Cached files have been deleted.");
    }


    /* Pull to Refresh */
    public static String getReleaseToLoadMorePullUp() {
        // Loading more by pulling up uses GB_TXT_60 and GB_TXT_61, while pull-down refresh uses
        // GB_TXT_39, _41 and _42, and the shared loading text is GB_TXT_40 further below.
        return getString( getCurrentLanguage(), "GB_TXT_60", "Pull to see more...");
    }

    public static String getReleaseToLoadMoreRelease() {
        return getString( getCurrentLanguage(), "GB_TXT_61", "Release to load more...");
    }

    public static String getPullToRefreshPullDown() {
        return getString(getCurrentLanguage(), "GB_TXT_39", "Pull down to refresh...");
    }

    public static String getPullToRefreshRelease() {
        return getString(getCurrentLanguage(), "GB_TXT_41", "Release to refresh...");
    }

    public static String getPullToRefreshLastUpdate() {
        return getString( getCurrentLanguage(), "GB_TXT_42", "Last Updated");
    }

    public static String getEmail() {
        return getString( getCurrentLanguage(), "GB_TXT_45", "Mail");
    }

    /* Plugin - Picture Submit */

    public static String getPluginChoosePicture() {
        return getString( getCurrentLanguage(), "GB_TXT_47", "Choose a picture");
    }

    public static String getPluginChooseVideo() {
        return getString( getCurrentLanguage(), "GB_TXT_48", "Choose a video");
    }

    public static String getPullToRefreshLoading() {
        // The fallback ends in a single ellipsis character rather than three dots.
        return getString(getCurrentLanguage(), "GB_TXT_40", "Loading…");
    }

    /* Photo Detail */

    public static String getPhotoDetailTitle() {
        // [CURRENT] and [TOTAL] are both left for the caller, for example to show a position
        // within a photo set.
        return getString(getCurrentLanguage(), "GB_TXT_12", "[CURRENT] / [TOTAL]");
    }

    public static String getChooseInLibrary() {
        return getString(getCurrentLanguage(), "GB_TXT_51", "Choose from library");
    }

    public static String getAppVersion() {
        return getString(getCurrentLanguage(), "GB_TXT_52", "App Version");
    }

    public static String getModel() {
        return getString(getCurrentLanguage(), "GB_TXT_53", "Device");
    }

    public static String getWriteDetailsOfIssue() {
        return getString(getCurrentLanguage(), "GB_TXT_55", "Fill in details of your request below.");
    }

    public static String getSharedLink() {
        // [LINK] is returned as is; the caller supplies the link text.
        return getString(getCurrentLanguage(), "GB_TXT_6", "shared [LINK]");
    }

    /* Submit */

    public static String getSelectOrTakeVideo() {
        return getString(getCurrentLanguage(), "GB_TXT_70", "Select or make a video");
    }

    public static String getSelectOrTakePhoto() {
        return getString(getCurrentLanguage(), "GB_TXT_71", "Select or take a photo");
    }

    public static String getConnectToSubmit() {
        return getString( getCurrentLanguage(), "GB_TXT_72", "Please log in to submit");
    }

    public static String getTextSubmited() {
        return getString(getCurrentLanguage(), "GB_TXT_73", "Your text has been sent.");
    }

    public static String getTextNotSubmited() {
        return getString(getCurrentLanguage(), "GB_TXT_74", "Your text hasn't been sent.");
    }

    public static String getPhotoSubmited() {
        return getString(getCurrentLanguage(), "GB_TXT_75", "Your photo has been sent.");
    }

    public static String getPhotoNotSubmited() {
        return getString(getCurrentLanguage(), "GB_TXT_76", "Your photo hasn't been sent.");
    }

    public static String getVideoSubmited() {
        return getString(getCurrentLanguage(), "GB_TXT_77", "Your video has been sent.");
    }
    public static String getVideoNotSubmited() {
        return getString(getCurrentLanguage(), "GB_TXT_78", "Your video hasn't been sent.");
    }

    public static String getAndroidVersion() {
        return getString(getCurrentLanguage(), "GB_TXT_79", "Android version");
    }

    public static String getEventSubtitlePattern() {
        // The token here is [HOUR], while the event date patterns above use [HEURE]; callers must
        // replace the token that each string actually holds.
        return getString(getCurrentLanguage(), "GB_TXT_8", "[ADDRESS] at [HOUR]");
    }

    public static String getPush() {
        return getString( getCurrentLanguage(), "GB_TXT_80", "Notifications");
    }

    public static String getAllowPush() {
        return getString( getCurrentLanguage(), "GB_TXT_81", "Allow notifications");
    }

    public static String getAuthor() {
        return getString(getCurrentLanguage(), "GB_TXT_82", "Author");
    }

    /* Plugin Share */
    public static String getPluginAlertSMSTitle() {
        // The share plugin titles use GB_TXT_85 and GB_TXT_86.
        return getString(getCurrentLanguage(), "GB_TXT_85", "SMS this");
    }

    public static String getPluginAuthenticateTitle() {
        return getString(getCurrentLanguage(), "GB_TXT_86", "Connect to");
    }

    /* LegalPage */

    public static String getBrowseWebsite() {
        return getString(getCurrentLanguage(), "GB_TXT_99", "Browse website");
    }

    /* Submit Picture */
    public static String getChooseSize() {
        // The size choice texts use GB_TXT_100 to GB_TXT_103, and getBig reads GB_TXT_103 with the
        // fallback Large.
        return getString(getCurrentLanguage(), "GB_TXT_100", "Choose a size");
    }

    public static String getSmall() {
        return getString(getCurrentLanguage(), "GB_TXT_101", "Small");
    }

    public static String getMedium() {
        return getString( getCurrentLanguage(), "GB_TXT_102", "Medium" );
    }

    public static String getBig() {
        return getString( getCurrentLanguage(), "GB_TXT_103", "Large" );
    }

    public static String getSuccessfulSend() {
        return getString( getCurrentLanguage(), "GB_TXT_104", "Successful submission");
    }

    public static String getFailed() {
        return getString( getCurrentLanguage(), "GB_TXT_106", "Fail");
    }

    public static String getSavePictureInGallery() {
        // The question mark is part of the fallback text, including the space before it.
        return getString( getCurrentLanguage(), "GB_TXT_108", "Save picture in Gallery ?");
    }

    public static String getLike() {
        return getString( getCurrentLanguage(), "GB_TXT_109", "Like");
    }

    public static String getOk() {
        return getString( getCurrentLanguage(), "GB_TXT_110", "OK");
    }

    public static String getChangeWillTakeEffect() {
        return getString( getCurrentLanguage(), "GB_TXT_121", "This change will take effect after restarting the app");
    }

    public static String getTweetsString() {
        return getString( getCurrentLanguage(), "GB_TXT_122", "Tweets");
    }

    public static String getFollowers() {
        return getString( getCurrentLanguage(), "GB_TXT_123", "Followers");
    }

    public static String getFollowing() {
        return getString( getCurrentLanguage(), "GB_TXT_124", "Following");
    }

    public static String getFollow() {
        return getString( getCurrentLanguage(), "GB_TXT_125", "Follow");
    }

    public static String getYes() {
        return getString( getCurrentLanguage(), "GB_TXT_127", "Yes");
    }

    public static String getNo() {
        return getString( getCurrentLanguage(), "GB_TXT_128", "No");
    }

    public static String getEdit() {
        return getString( getCurrentLanguage(), "GB_TXT_132", "Edit");
    }

    public static String getFinish() {
        return getString( getCurrentLanguage(), "GB_TXT_133", "Done");
    }

    public static String getDownloadInProgress() {
        return getString( getCurrentLanguage(), "GB_TXT_134", "Download in progress");
    }

    public static String getDoYouWantToDownloadFile() {
        return getString( getCurrentLanguage(), "GB_TXT_145", "Do you want to download the media ?");
    }

    public static String getRemoveFileOrFavorite() {
        return getString( getCurrentLanguage(), "GB_TXT_146", "Delete from bookmarks or just remove the local file ?");
    }

    public static String getFileInCache() {
        return getString( getCurrentLanguage(), "GB_TXT_147", "Only local file");
    }

    public static String getFavorites() {
        return getString( getCurrentLanguage(), "GB_TXT_148", "Bookmarks");
    }

    /**
     * Fixed notice text with no token; its wording comes entirely from the table or this fallback.
     */
    public static String getSandboxFeatureDisabled() {
        return getString( getCurrentLanguage(), "GB_TXT_154", "This feature is not available with the SandBox app. You can test it with the AdHoc version." );
    }

    public static String getPopupAskLaterText() {
        return getString(getCurrentLanguage(), "GB_TXT_156", "Later");
    }

    public static String getPopupLikeText() {
        return getString(getCurrentLanguage(), "GB_TXT_158", "Do you like this App?");
    }

    public static String getPopupRateText() {
        return getString(getCurrentLanguage(), "GB_TXT_159", "Would you like to help us rating this app on the store?");
    }

    public static String getArticleInfosContentType() {
        // The fallback spans three lines joined with newline characters, with [DATE], [AUTHOR] and
        // [TITLE] tokens, so it suits plain text rather than HTML.
        return getString( getCurrentLanguage(), "GB_TXT_160", "Written on [DATE]\n" +
                "[AUTHOR]\n" +
                "[TITLE]" );
    }

    public static String getSendMail() {
        return getString( getCurrentLanguage(), "GB_TXT_163", "Send mail" );
    }

    public static String getDistances() {
        return getString( getCurrentLanguage(), "GB_TXT_164", "Distances" );
    }

    public static String getInMiles() {
        return getString( getCurrentLanguage(), "GB_TXT_165", "In miles" );
    }

    public static String getInKilometers() {
        return getString( getCurrentLanguage(), "GB_TXT_166", "In kilometers" );
    }

    public static String getAddress() {
        return getString( getCurrentLanguage(), "GB_TXT_167", "Address" );
    }

    public static String getAddressLine2() {
        return getString( getCurrentLanguage(), "GB_TXT_168", "Address line 2" );
    }

    public static String getStateOrRegion() {
        return getString( getCurrentLanguage(), "GB_TXT_169", "State / Region" );
    }

    public static String getPostalOrZipCode() {
        return getString( getCurrentLanguage(), "GB_TXT_170", "Postal / Zip Code" );
    }

    public static String getCity() {
        return getString( getCurrentLanguage(), "GB_TXT_171", "City" );
    }

    public static String getLogin() {
        return getString( getCurrentLanguage(), "GB_TXT_173", "Login" );
    }

    public static String getSignup() {
        return getString( getCurrentLanguage(), "GB_TXT_174", "Sign up" );
    }

    public static String getPassword() {
        return getString( getCurrentLanguage(), "GB_TXT_176", "Password" );
    }

    public static String getConnect() {
        return getString( getCurrentLanguage(), "GB_TXT_177", "Connect" );
    }

    public static String getForgotPassword() {
        return getString( getCurrentLanguage(), "GB_TXT_178", "Forgot password ?" );
    }

    public static String getOr() {
        return getString( getCurrentLanguage(), "GB_TXT_179", "or" );
    }

    public static String getRegister() {
        return getString( getCurrentLanguage(), "GB_TXT_180", "Register" );
    }

    public static String getName() {
        return getString( getCurrentLanguage(), "GB_TXT_181", "Name" );
    }

    public static String getNotYetRegistred() {
        return getString( getCurrentLanguage(), "GB_TXT_182", "Not yet registred ?" );
    }

    public static String getAgreeWithTermsOfSerfice() {
        return getString( getCurrentLanguage(), "GB_TXT_184", "By using your app you agree with the terms of services" );
    }

    public static String getPleaseEnterEmail() {
        // The fallback contains a typographic apostrophe, which must survive any encoding the
        // caller applies.
        return getString( getCurrentLanguage(), "GB_TXT_185", "Please enter your email address and we’ll send you a reset link" );
    }

    public static String getDefaultLink() {
        return getString(getCurrentLanguage(), "GB_TXT_33", "link");
    }

    public static String getLikeThis() {
        return getString(getCurrentLanguage(), "GB_TXT_5", "like this.");
    }

    /**
     * Shares the Post fallback with getPostTitle but reads a different key, GB_TXT_43, so the two
     * can be translated apart.
     */
    public static String getCommentPostTitle() {
        return getString(getCurrentLanguage(), "GB_TXT_43", "Post");
    }

    public static String getUsername() {
        return getString(getCurrentLanguage(), "GB_SETTINGS_10", "Username");
    }

    public static String getCommentNotPosted() {
        return getString(getCurrentLanguage(), "GB_SETTINGS_11", "Your comment couldn't be posted");
    }

    public static String getCommentPosted() {
        // The success message reads COMMENTAIRE_23, while the failure message above reads
        // GB_SETTINGS_11; each is looked up independently.
        return getString(getCurrentLanguage(), "COMMENTAIRE_23", "Your comment has been posted");
    }

    public static String getFirstToComment() {
        return getString(getCurrentLanguage(), "GB_SETTINGS_17", "Be the first to post a comment");
    }

    public static String getCommentsTitle() {
        return getString(getCurrentLanguage(), "CODE_COMMENT", "Comments");
    }

    public static String getSearchPlaceholder() {
        return getString(getCurrentLanguage(), "GB_TXT_67", "Search");
    }

    public static String getSearchNoresult() {
        return getString(getCurrentLanguage(), "GB_TXT_68", "No result");
    }

    public static String getMyAccount() {
        return getString(getCurrentLanguage(), "GB_TXT_187", "My account");
    }

    public static String getEditYourProfile() {
        return getString(getCurrentLanguage(), "GB_TXT_188", "Edit your profile");
    }

    public static String getChangeYourPhoto() {
        return getString(getCurrentLanguage(), "GB_TXT_189", "Change your photo");
    }

    public static String getSave() {
        return getString(getCurrentLanguage(), "GB_TXT_190", "Save");
    }

    public static String getProfileInfos() {
        return getString(getCurrentLanguage(), "GB_TXT_191", "Your profile infos");
    }

    public static String getSettings() {
        return getString(getCurrentLanguage(), "GB_TXT_192", "Settings");
    }

    public static String getDeleteAccount() {
        return getString(getCurrentLanguage(), "GB_TXT_193", "Delete my account");
    }

    public static String getProfile() {
        return getString(getCurrentLanguage(), "GB_TXT_194", "Profile");
    }

    public static String getSkip() {
        return getString(getCurrentLanguage(), "GB_TXT_195", "Skip");
    }

    public static String getModify() {
        return getString(getCurrentLanguage(), "GB_TXT_196", "Modify");
    }

    public static String getOldPassword() {
        return getString(getCurrentLanguage(), "GB_TXT_198", "Old Password");
    }

    public static String getConfirm() {
        return getString(getCurrentLanguage(), "GB_TXT_199", "Confirm");
    }

    public static String getAccountWillBeDeleted() {
        return getString(getCurrentLanguage(), "GB_TXT_201", "Your account will be permanently removed, are you sure you want to continue?");
    }

    public static String getNewPassword() {
        return getString(getCurrentLanguage(), "GB_TXT_202", "New Password");
    }

    public static String getEmailWithPasswordWillBeSent() {
        return getString(getCurrentLanguage(), "GB_TXT_203", "An email containing a password reset link has been sent");
    }

    public static String getUnauthorized() {
        return getString(getCurrentLanguage(), "GB_TXT_205", "Unauthorized");
    }

    public static String getYouAreNotAuthorizedToAccess() {
        return getString(getCurrentLanguage(), "GB_TXT_206", "You are not authorized to access this part of the application.");
    }

    public static String getUserNameOrEmail() {
        return getString(getCurrentLanguage(), "GB_TXT_207", "Email or Username");
    }

    public static String getLogout() {
        return getString(getCurrentLanguage(), "GB_TXT_153", "Log Out");
    }

    public static String getQRCodeNoCamera() {
        return getString(getCurrentLanguage(), "GB_TXT_208", "Sorry, your device does not have a camera.");
    }

    public static String getQRCodeNoCameraAuthorization() {
        return getString(getCurrentLanguage(), "GB_TXT_209", "You forbade the camera use. Go to your apps settings to be able to scan QR Codes.");
    }

    public static String getQRCodeConfirmOpenURL() {
        // [URL] is left for the caller to fill before the text is shown in a confirmation.
        return getString(getCurrentLanguage(), "GB_TXT_210", "Are you sure you want to open url : [URL] ?");
    }

    public static String getBuyTicket() {
        return getString(getCurrentLanguage(), "GB_TXT_212", "Buy Ticket");
    }

    /* User Accounts */

    public static String getProfileAccountWithType(String profileType) {
        // Builds the key by appending the profile type, so type X looks up GB_TXT_PROFILE_X and a
        // null type looks up GB_TXT_PROFILE_null. Every type shares the same English fallback.
        return getString(getCurrentLanguage(), "GB_TXT_PROFILE_" + profileType, "Enter your username");
    }

    public static String getTabText(String tabType) {
        // Builds GB_TXT_USERS_ plus the tab type; with an empty fallback, a missing or empty key
        // yields "", so a tab can end up with no label.
        return getString(getCurrentLanguage(), "GB_TXT_USERS_" + tabType, "");
    }

    /* Filter */

    public static String getLanguageByKey(String key, String defaultText) {
        // Generic lookup for keys the caller supplies; it follows the getString rules, so the
        // caller's default comes back when the key is missing or its text is empty.
        return getString(getCurrentLanguage(), key, defaultText);
    }

    public static String getRefineResults() {
        // Reads GB_TXT_213 and falls back to Refine results.
        return getString(getCurrentLanguage(), "GB_TXT_213", "Refine results");
    }
}
