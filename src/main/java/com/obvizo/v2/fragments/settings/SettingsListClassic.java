/*
 * Builds a settings screen for one section as a vertical stack of titled cell containers for info
 * actions, external service connections, push, distance units and cache actions; all but the cache
 * container are shown or hidden according to per-section Settings values and app flags.
 * onCreateView reads fonts, colors and margins once, then calls createAndAddCell for each row.
 * That helper builds a SettingsListClassicCell of one of three kinds, adds a divider when another
 * cell follows, and styles any checkbox through setCheckBox. The returned checkboxes are kept in
 * fields so that onResume can set their checked state from shared preferences each time the screen
 * comes back.
 */
package com.obvizo.v2.fragments.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SettingsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapOfflineDownloader;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.cells.SettingsListClassicCell;
import com.obvizo.v2.views.cells.SettingsListClassicCellContainer;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Fragment whose layout is driven by the inherited mSectionId, which selects the per-section
 * Settings values read below.
 */
public class SettingsListClassic extends SimpleNavbarFragment {

    private static final String TAG = SettingsListClassic.class.getSimpleName();

    /**
     * Tint of the checked checkbox icon in setCheckBox; onCreateView must set it before creating
     * any checkbox cell, which it does before the first container is built.
     */
    private int mTitleColor;
    /**
     * Color of the one-pixel dividers from createSeparatorButtons; it is assigned in onCreateView
     * before any cell is added.
     */
    private int mDividerColor;

    // Cells with checkboxes
    private CheckBox mFbCheckBox;
    /**
     * These stay null when their section is not built, so onResume checks each for null before
     * touching it.
     */
    private CheckBox mTwCheckBox;
    private CheckBox mPushCheckBox;

    /**
     * Kilometers and miles act as a pair where exactly one is checked; both listeners and onResume
     * set the two boxes together.
     */
    private CheckBox mKmCheckBox;
    private CheckBox mMilesCheckBox;

    public SettingsListClassic(String pSectionId) {
        super(pSectionId, -1);
    }

    /**
     * Android re-creates fragments through a public no-argument constructor.
     */
    public SettingsListClassic() {
    }

    /**
     * Builds the settings list.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated and attached to the superclass content view, so findViewById on v
        // can reach the main container.
        inflater.inflate(R.layout.settings_list_classic_fragment, getContentView(), true);

        final LinearLayout mainContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_main_container);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        // Navbar height is added to the configured top margin so the first container starts below
        // the navbar.
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + getResources().getDimensionPixelOffset(R.dimen.navbar_height);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        mainContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);


        // Each flag counts as enabled only when it equals 1; any other value hides the matching
        // cell or section.
        final int showCredits = Settings.getGbsettingsSectionsShowcredits(mSectionId);
        final int showContact = Settings.getGbsettingsSectionsShowcontact(mSectionId);
        final int showRecommend = Settings.getGbsettingsSectionsShowrecommend(mSectionId);
        final int showDisconnect = Settings.getGbsettingsSectionsShowdisconnect(mSectionId);

        int listBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolorWithdefaultcolor(mSectionId, Color.WHITE);
        // Opacity from the section settings is merged into the background color, which falls back
        // to white, and the result is passed to every container and cell.
        listBackgroundColor = UiUtils.addOpacity(listBackgroundColor, Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));

        final boolean isRTL = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        // Title font
        final Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
        final int titleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
        final int titleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);

        mTitleColor = titleColor;

        // Subtitle font
        final Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
        final int subtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
        final int subtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);

        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);

        // The info container is created only if at least one of its three cells will be shown, so
        // no empty titled block appears.
        if (showCredits == 1 || showContact == 1 || showRecommend == 1) {// At
            // least,
            // one
            // is
            // true

            final SettingsListClassicCellContainer infosContainer = new SettingsListClassicCellContainer(getActivity());
            infosContainer.initContainer(listBackgroundColor, Languages.getGeneralInfo(), titleColor, titleSize, titleTypeface, isRTL);
            mainContainer.addView(infosContainer);

            // Creating the different cells

            if (showCredits == 1) {
                // hasNext is true only when a later cell in this container is enabled, so dividers
                // sit only between visible cells; with credits and recommend on and contact off,
                // credits gets one divider and recommend none.
                createAndAddCell(infosContainer, 0, Languages.getCredits(), openCreditsActivity, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, (showContact == 1 || showRecommend == 1) ? true : false, null);
            }
            if (showContact == 1) {
                createAndAddCell(infosContainer, 0, Languages.getContactSupport(), contactSupportListener, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, (showRecommend == 1) ? true : false, null);
            }
            if (showRecommend == 1) {
                createAndAddCell(infosContainer, 0, Languages.getRecommendApp(), recommendAppListener, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, false, null);
            }

            mainContainer.addView(createSeparatorSubPart());

        }

        if (showDisconnect == 1 && !GBApplication.isSandboxApp()) {

            final SettingsListClassicCellContainer externServicesContainer = new SettingsListClassicCellContainer(getActivity());
            externServicesContainer.initContainer(listBackgroundColor, Languages.getConnectionExternServices(), titleColor, titleSize, titleTypeface, isRTL);
            mainContainer.addView(externServicesContainer);

            // Creating the different cells
            if (FacebookSharer.hasValidCredentialsAndAuthEnabled()) {
                // The Facebook cell gets a divider only when the Twitter cell will follow it.
                mFbCheckBox = createAndAddCell(externServicesContainer, 2, SettingsListClassicCell.FACEBOOK_STRING, null, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, TwitterSharer.hasValidCredentialsAndAuthEnabled(), mFbCheckBox);
            }
            if (TwitterSharer.hasValidCredentialsAndAuthEnabled()) {
                mTwCheckBox = createAndAddCell(externServicesContainer, 2, SettingsListClassicCell.TWITTER_STRING, null, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, false, mTwCheckBox);
            }

            mainContainer.addView(createSeparatorSubPart());

        }

        // The push container is skipped in the sandbox app, leaving mPushCheckBox null.
        if (!GBApplication.isSandboxApp()) {
            final SettingsListClassicCellContainer pushContainer = new SettingsListClassicCellContainer(getActivity());
            pushContainer.initContainer(listBackgroundColor, Languages.getPush(), titleColor, titleSize, titleTypeface, isRTL);
            mainContainer.addView(pushContainer);

            // A type 1 cell with a null listener gets the cell's own push button handler instead
            // of a click listener.
            mPushCheckBox = createAndAddCell(pushContainer, 1, Languages.getAllowPush(), null, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, false, mPushCheckBox);

            mainContainer.addView(createSeparatorSubPart());
        }

        // checks if the maps or the annuaire is present : the distances are
        // presents
        if (Settings.isModulePresent(SettingsConstants.ModuleType.MAPS_DISTANT) || Settings.isModulePresent(SettingsConstants.ModuleType.USERLIST)) {
            final SettingsListClassicCellContainer distanceContainer = new SettingsListClassicCellContainer(getActivity());
            distanceContainer.initContainer(listBackgroundColor, Languages.getDistances(), titleColor, titleSize, titleTypeface, isRTL);
            mainContainer.addView(distanceContainer);

            // hasNext is true here only to put a divider between the kilometers and miles cells.
            mKmCheckBox = createAndAddCell(distanceContainer, 1, Languages.getInKilometers(), kmCellOnClickListener, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, true, mKmCheckBox);
            mMilesCheckBox = createAndAddCell(distanceContainer, 1, Languages.getInMiles(), milesCellOnClickListener, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, false, mMilesCheckBox);

            mainContainer.addView(createSeparatorSubPart());
        }

        // The cache container is added in every case.
        final SettingsListClassicCellContainer cacheActionsContainer = new SettingsListClassicCellContainer(getActivity());
        cacheActionsContainer.initContainer(listBackgroundColor, Languages.getCache(), titleColor, titleSize, titleTypeface, isRTL);
        mainContainer.addView(cacheActionsContainer);

        // Creating the different cells
        createAndAddCell(cacheActionsContainer, 0, Languages.getCleanCache(), clearCacheListener, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, true, null);
        createAndAddCell(cacheActionsContainer, 0, Languages.getForceUpdate(), forceAppsUpdateListener, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL, false, null);

        return v;
    }

    /**
     * @param parent
     *            Element in which the {@link SettingsListClassicCell} will be added.
     * @param cellType
     *            0 : label only, 1 : simple checkbox, 2 : extern service checkbox.
     * @param text
     *            The {@link SettingsListClassicCell} TextView text
     * @param listener
     *            The listener to attach to the {@link SettingsListClassicCell}
     * @param subtitleColor
     *            The subtitle text color
     * @param subtitleTypeface
     *            The subtitle text's {@link Typeface}
     * @param subtitleSize
     *            The subtitle text's size
     * @param listBackgroundColor
     *            The child's background color.
     * @param isRTL
     *            Does the text is RTL ?
     * @param hasNext
     *            Does the cell has a next one in the container ?
     * @param checkBox
     *            Not used
     * @return the cell's CheckBox, or null for a label only cell
     */
    private CheckBox createAndAddCell(final LinearLayout parent, final int cellType, final String text, final View.OnClickListener listener, final int subtitleColor, final Typeface subtitleTypeface, final int subtitleSize, final int listBackgroundColor, final Boolean isRTL, final Boolean hasNext, CheckBox checkBox) {
        // Type 0 is the only branch that attaches the caller's listener to a label cell and the
        // only one that uses isRTL; types other than 0, 1 and 2 add nothing and return null.
        if (cellType == 0) {
            final SettingsListClassicCell newCell = new SettingsListClassicCell(getActivity(), getActivity());
            newCell.initUIWithoutCheckBox(text, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor, isRTL);
            newCell.setOnClickListener(listener);
            parent.addView(newCell);

            if (hasNext) {
                parent.addView(createSeparatorButtons());
            }

            return null;
        }
        else if (cellType == 2) {
            final SettingsListClassicCell newCell = new SettingsListClassicCell(getActivity(), getActivity());
            // In this branch the listener argument is not attached; the cell sets up its own click
            // handling.
            newCell.initUIForExternServicesAndSetOnClickListener(text, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);

            final CheckBox serviceCheckBox = newCell.getServiceCheckBox();

            parent.addView(newCell);

            if (hasNext) {
                parent.addView(createSeparatorButtons());
            }

            // The cell is already in the parent, so styling its checkbox afterward still applies
            // on screen.
            return setCheckBox(serviceCheckBox, subtitleColor);

        }
        else if (cellType == 1) {
            final SettingsListClassicCell newCell = new SettingsListClassicCell(getActivity(), getActivity());
            newCell.initUIForSimpleCheckBoxes(text, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);

            final CheckBox serviceCheckBox = newCell.getServiceCheckBox();

            // A null listener means the push cell, which uses the cell's built-in handler.
            if (listener == null) {
                newCell.setOnPressPushButtonListener();
            }
            else {
                newCell.setOnClickListener(listener);
                // Setting the same listener on the cell and its checkbox makes a tap on either one
                // run it, so the listener has to set the final checked state itself.
                serviceCheckBox.setOnClickListener(listener);
            }
            parent.addView(newCell);

            if (hasNext) {
                parent.addView(createSeparatorButtons());
            }

            return setCheckBox(serviceCheckBox, subtitleColor);

        }
        return null;
    }

    @SuppressLint("NewApi")
    private CheckBox setCheckBox(final CheckBox mCheckBox, final int subtitleColor) {
        final StateListDrawable checkBoxStates = new StateListDrawable();

        final int scaledSize = Math.round(getResources().getDimension(R.dimen.settings_list_classic_buttons_height) * .75f);

        Bitmap futurUncheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_box_outline_blank_white_24dp);
        // The scaling uses filter set to false, so icons are resized without smoothing.
        futurUncheckedBitmap = Bitmap.createScaledBitmap(futurUncheckedBitmap, scaledSize, scaledSize, false);

        Bitmap futurCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_box_white_24dp);
        futurCheckedBitmap = Bitmap.createScaledBitmap(futurCheckedBitmap, scaledSize, scaledSize, false);

        // StateListDrawable uses the first state that matches, so the unchecked icon, tinted with
        // the subtitle color, is listed first; the empty state set then matches every other state,
        // which means checked, and uses the title color.
        checkBoxStates.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), UiUtils.createColoredBitmap(futurUncheckedBitmap, subtitleColor)));
        checkBoxStates.addState(new int[]{}, new BitmapDrawable(getResources(), UiUtils.createColoredBitmap(futurCheckedBitmap, mTitleColor)));

        mCheckBox.setButtonDrawable(checkBoxStates);

        // setOutlineProvider exists only from API 21, hence the version check; the background is
        // then cleared so only the custom icon shows.
        if (Utils.hasLollipop_API21()) {
            mCheckBox.setOutlineProvider(null);
        }
        mCheckBox.setBackgroundDrawable(null);

        return mCheckBox;
    }

    /**
     * Creates a very simple line which separate or make more visible some buttons in
     * a
     * {@link SettingsListClassicCellContainer} cell
     *
     * @return The created View.
     */
    private View createSeparatorButtons() {
        final View separator = new View(getActivity());

        // Full width and exactly one pixel high.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        separator.setLayoutParams(params);

        separator.setBackgroundColor(mDividerColor);

        return separator;
    }

    /**
     * Creates an INVISIBLE padding between each sub part of Settings. So each sub part is
     * not stuck
     *
     * @return The created View.
     */
    private View createSeparatorSubPart() {
        final View separator = new View(getActivity());

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.settings_list_classic_subpart_padding));
        separator.setLayoutParams(params);
        // INVISIBLE rather than GONE, so the view still takes its height as a gap between
        // sections.
        separator.setVisibility(View.INVISIBLE);

        return separator;
    }

    /**
     * Opens a support mail whose body holds a link line, app version, device name, OS release and
     * a prompt for issue details.
     */
    private OnClickListener contactSupportListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // If the package lookup fails, the body still reports "unknown" as the version.
            String appVersion = "unknown";
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appVersion = packageInfo.versionName; // get Version name
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appUrlinStore = "";
            // In case if the "Hide Contact Url" is false
            if (!Settings.getGbsettingsSectionsHidecontacturl(mSectionId)) {
                appUrlinStore = Settings.getMobileUrl();
                if (appUrlinStore == null || appUrlinStore.length() == 0) {
                    appUrlinStore = GBApplication.getAppBaseUrl();
                }
                else if (Settings.getGbsettingsSectionsReplacecontacturlbyappname(mSectionId)) {
                    // In case if the "Replace Contact Url by the App name" is
                    // true
                    appUrlinStore = GBApplication.getAppName();
                }
            }

            // With a link U, version V, device D and release R, the body reads "U", then "label :
            // V", "label : D", "label : R", a blank line and the details prompt followed by " : ".
            final String body = String.format("%s\n" + "%s : %s\n" + "%s : %s\n" + "%s : %s\n" + "\n%s : \n", appUrlinStore, Languages.getAppVersion(), appVersion, Languages.getModel(), getDeviceName(), Languages.getAndroidVersion(), Build.VERSION.RELEASE, Languages.getWriteDetailsOfIssue());

            // The subject is "Support " followed by the app name, sent to the section's contact
            // address.
            IntentUtils.sendMail(getActivity(), "Support " + GBApplication.getAppName(), body, Settings.getGbsettingsSectionsContactEmail(mSectionId));

        }
    };

    /**
     * Shares a download link made from a base address plus a path that is Android-only when the
     * share setting asks for it.
     */
    private OnClickListener recommendAppListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {

            String shortStoreUrl;

            if (Settings.getGbsettingsSharedownloadandroidonly()) {
                shortStoreUrl = "/apiv3/download/android";
            }
            else {
                shortStoreUrl = "/apiv3/download";
            }

            String appUrlinStore = Settings.getMobileUrl();

            if (appUrlinStore == null || appUrlinStore.length() == 0) {
                appUrlinStore = GBApplication.getAppBaseUrl() + shortStoreUrl;
            }
            else {
                // A mobile URL M that does not contain the base URL followed by "/" becomes M plus
                // the path; one that does contain it is replaced by the base URL plus the path,
                // the same as when M is empty.
                if (!appUrlinStore.contains(GBApplication.getAppBaseUrl() + "/")) {
                    appUrlinStore += shortStoreUrl;
                }
                else {
                    appUrlinStore = GBApplication.getAppBaseUrl() + shortStoreUrl;
                }
            }

            IntentUtils.share(getActivity(), GBApplication.getAppName(), appUrlinStore, "", mSectionId);
        }
    };

    private OnClickListener openCreditsActivity = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            SettingsDetailClassicActivity.startActivity(getActivity(), mSectionId);
        }
    };

    private OnClickListener clearCacheListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Cached items are cleared except favorites, then the offline map tiles are removed,
            // and only then is the toast shown.
            DataManager.instance().clearItemsCacheWithoutFavorites();
            deleteDownloadedTiles();
            Toast.makeText(getActivity(), Languages.getCacheFilesHaveBeenRemoved(), Toast.LENGTH_SHORT).show();
        }
    };

    private OnClickListener forceAppsUpdateListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only stores -1 as the settings timestamp; this method starts no update itself.
            DataManager.instance().setSettingsTimestamp(-1);
            Toast.makeText(getActivity(), Languages.getYourAppWillUpdate(), Toast.LENGTH_SHORT).show();
        }
    };

    private OnClickListener milesCellOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes to the same preferences file and key that onResume reads; commit writes
            // synchronously before the boxes are changed.
            final SharedPreferences prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            final Editor editor = prefs.edit();
            editor.putBoolean("favorite_distance_unit_is_miles", true);
            editor.commit();

            // Both boxes are set explicitly because a tap on the already checked miles box toggles
            // it off first; setting true here puts it back.
            mMilesCheckBox.setChecked(true);
            mKmCheckBox.setChecked(false);
        }
    };

    private OnClickListener kmCellOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final SharedPreferences prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            final Editor editor = prefs.edit();
            editor.putBoolean("favorite_distance_unit_is_miles", false);
            editor.commit();

            // Mirrors the miles listener: the preference is stored as false and kilometers becomes
            // the only checked box.
            mKmCheckBox.setChecked(true);
            mMilesCheckBox.setChecked(false);
        }
    };

    /**
     * @return The manufacturer and model name of the device, or only the model
     * name if it already starts with the manufacturer.
     */
    private String getDeviceName() {
        // For manufacturer "acme" and model "acme z1" the result is "Acme z1"; for model "Z1" it
        // is "Acme Z1".
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * @return The String in parameter but with the first letter set in upper
     * case.
     */
    private String capitalize(final String s) {
        // Null or empty input returns an empty string rather than throwing.
        if (s == null || s.length() == 0) {
            return "";
        }
        final char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Delete the cached tiles created when downloading the map for offline use
     */
    private void deleteDownloadedTiles() {
        // The database is removed only if it exists for that map id; the boolean result is logged,
        // not shown to the user.
        final GBMapOfflineDownloader offlineMapDownloader = GBMapOfflineDownloader.getOfflineMapDownloader(getActivity());
        if (offlineMapDownloader.isMapIdAlreadyAnOfflineMapDatabase(CommonConstants.MAPBOX_ID)) {
            final boolean result = offlineMapDownloader.removeOfflineMapDatabaseWithID(CommonConstants.MAPBOX_ID);
            GBLog.i(TAG, "Cached Tiles deleted result = " + result);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Social and push states are refreshed only outside the sandbox app, matching the sections
        // onCreateView builds.
        if (!GBApplication.isSandboxApp()) {
            if (Settings.getGbsettingsSectionsShowdisconnect(mSectionId) != 0) {
                final SharedPreferences socialPrefs = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);

                // The credential check is repeated, so a box built earlier is left unchanged if
                // its sharer no longer passes that check; unset preferences read as unchecked.
                if (mFbCheckBox != null && FacebookSharer.hasValidCredentialsAndAuthEnabled()) {
                    mFbCheckBox.setChecked(socialPrefs.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false));
                }
                if (mTwCheckBox != null && TwitterSharer.hasValidCredentialsAndAuthEnabled()) {
                    mTwCheckBox.setChecked(socialPrefs.getBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false));
                }
            }

            SharedPreferences prefs = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String currentDeviceToken = prefs.getString("deviceToken", "");

            if (mPushCheckBox != null) {
                // Push counts as enabled exactly when a non-empty device token is stored.
                mPushCheckBox.setChecked(!currentDeviceToken.contentEquals(""));
            }

        }

        // Both unit boxes exist or neither does, since onCreateView creates them together.
        if (mMilesCheckBox != null && mKmCheckBox != null) {
            final SharedPreferences prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);

            // When the user has never chosen a unit, the default comes from
            // Utils.useMilesByDefault.
            final boolean useMiles = prefs.getBoolean("favorite_distance_unit_is_miles", Utils.useMilesByDefault());

            if (useMiles) {
                mMilesCheckBox.setChecked(true);
                mKmCheckBox.setChecked(false);
            }
            else {
                mKmCheckBox.setChecked(true);
                mMilesCheckBox.setChecked(false);
            }
        }
    }

}
