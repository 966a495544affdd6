/*
 * Manages the app's account session against a remote user API: password, Twitter and Facebook
 * login, account creation, profile, login and password updates, deletion, logout, refreshing the
 * stored user and password-reset requests. A lazily built singleton holds the logged-in and
 * skipped flags that the screen-gating checks read. The user data itself lives in the GBAppApiUser
 * singleton and is mirrored to a disk cache under one key, so a session survives restarts. Each
 * interactive action runs in an AsyncTask: onPreExecute shows a progress dialog, the background
 * step posts to the API and returns null for success or a localized error text, and onPostExecute
 * updates the flags, toasts any error and calls the listener. Successful replies carry a user
 * object, which refreshUserWithJson writes to GBAppApiUser and then to the cache.
 */
package com.obvizo.v2.data.social;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.DiskCache;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only session flags and the cache handle; profile data and section rights come from
 * GBAppApiUser, and section paths come from NavigationAndDetailsFactory.
 */
public class GBApiUserManager {

    private static final String TAG = GBApiUserManager.class.getSimpleName();
    /**
     * Built on the first call to instance() and never replaced, so the flags below are shared by
     * the whole process.
     */
    private static GBApiUserManager mInstance = null;
    /**
     * Rooted at the sandbox prefix plus "social"; the save, remove and restore methods all use the
     * single key "userInfos.serial", so only one user is ever stored.
     */
    private DiskCache mSocialCache = null;
    /**
     * Set true by a cache restore or by a successful login or create, and cleared by logout and
     * delete; isLoggedIn also requires a valid user id, so this flag alone does not prove a
     * session.
     */
    private boolean mIsLoggedIn = false;
    /**
     * True when the user chose to continue without an account; both state setters clear it, so it
     * lasts only until the next login, logout or delete.
     */
    private boolean mHasSkipped = false;
    /**
     * Written by doGetUserAndGetError and read straight after by doGetuserSynchronously, to tell
     * an outage apart from a real rejection; it keeps only the outcome of the last call.
     */
    private boolean mGetUserFailedTransiently = false;

    /**
     * Runs once, inside the synchronized instance(), so the cache restore has finished before any
     * caller gets the manager.
     */
    private GBApiUserManager() {
        mSocialCache = new DiskCache(GBApplication.getSandboxDirPrefix() + "social");
        // Restores a saved session, so isLoggedIn can be true right after an app restart without
        // any network call.
        restoreGBUserFromCache();
    }

    /**
     * Get a signletton for the manager
     *
     * @return The GBApiUserManager instance
     */
    public static synchronized GBApiUserManager instance() {
        // The method is synchronized, so two threads arriving first cannot build two managers that
        // each restore the cache.
        if (mInstance == null)
            mInstance = new GBApiUserManager();
        return mInstance;
    }

    /**
     * Check if the user is logged in
     *
     * @return boolean determining if the user is logged in
     */
    public boolean isLoggedIn() {
        // Both parts must hold: the flag and a user id that Utils.isStringValid accepts. A flag
        // left true with no id gives false, and so does a valid id after doLogout has cleared the
        // flag.
        return mIsLoggedIn && Utils.isStringValid(GBAppApiUser.instance().getGBUserId());
    }

    /**
     * Check if we should show login screen for a given section
     *
     * @param _id Id of the section
     * @return boolean determining if the login screen should be shown
     */
    public boolean showLoginViewForSection(String _id) {
        // Profile sections need a real login, so skipping does not count there; other sections
        // also accept a skip. Example: skipped but not logged in gives false for a normal section
        // and true for a PROFILE one, while a logged-in user gets false for both.
        final boolean showLoginScreen = Settings.getGbsettingsSectionsType(_id) == SettingsConstants.ModuleType.PROFILE
                ? !isLoggedIn()
                : !(isLoggedIn() || mHasSkipped);

        return showLoginScreen;
    }

    /**
     * Check if we should show login screen for the root
     *
     * @return boolean determining if the login screen should be shown
     */
    public boolean showRootLoginView() {
        // Uses the same rule as non-profile sections: the root login view is hidden once the user
        // is logged in or has skipped.
        return !(isLoggedIn() || mHasSkipped);
    }

    /**
     * Check if we should show unauthorized view for a given section
     *
     * @param _id Id of the section
     * @return boolean determining if the unauthorized view should be shown
     */
    public boolean showUnauthorizedScreen(String _id) {
        // Only a logged-in user who has not skipped can get true here, and only when some section
        // on the path to _id is denied; skipped or logged-out users always get false.
        return isLoggedIn() && !mHasSkipped && !hasRightsWithsPath(_id);
    }

    /**
     * Clears both flags. Callers pair it with removeUserFromCache, and the logout and delete
     * success paths also pair it with GBAppApiUser.resetUser.
     */
    private void putInLogoutState() {
        mHasSkipped = false;
        mIsLoggedIn = false;
    }

    /**
     * Called only from the onPostExecute of the three logins and of create, on the UI thread,
     * after refreshUserWithJson has already stored the new user.
     */
    private void putInLoggedInState() {
        mHasSkipped = false;
        mIsLoggedIn = true;
    }

    /**
     * Any failure while reading or casting the cached object is logged and swallowed, which leaves
     * the manager logged out.
     */
    private void restoreGBUserFromCache() {
        try {
            // The cast assumes saveUserInCache wrote a GBAppApiUser under this key; anything else
            // throws and is caught below.
            GBAppApiUser gbUser = (GBAppApiUser) mSocialCache
                    .getObject("userInfos.serial");
            // A null entry, which is what removeUserFromCache writes, or a user that fails isValid
            // is skipped, so the flag stays false.
            if (gbUser != null && gbUser.isValid()) {
                GBAppApiUser.instance().restoreFromCache(gbUser);
                // Only the flag is set here; isLoggedIn still checks the restored user id as well.
                mIsLoggedIn = true;
            }
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Serializes the shared GBAppApiUser singleton under the one cache key; it runs after every
     * refresh from server JSON, on whichever thread did the refresh.
     */
    private void saveUserInCache() {
        mSocialCache.saveObject(GBAppApiUser.instance(),
                "userInfos.serial");
    }

    /**
     * Overwrites the entry with null instead of deleting it; restoreGBUserFromCache reads that
     * null as "no session".
     */
    private void removeUserFromCache() {
        mSocialCache.saveObject(null,
                "userInfos.serial");
    }

    /**
     * Asks GBAppApiUser about one section id only; walking the path is done by hasRightsWithsPath.
     */
    private boolean hasRights(String _id) {
        return GBAppApiUser.instance().hasAuthorizationForSection(_id);
    }

    /**
     * Starts from allowed, so every section passes when user groups are disabled.
     */
    private boolean hasRightsWithsPath(String _id) {
        boolean hasRight = true;

        // Rights only apply when user groups are enabled
        if (!Settings.getGbsettingsUsergroupsdisabled()) {
            // Check if we have path
            String path = NavigationAndDetailsFactory.instance().getPathToSection(_id);
            // When the section has a navigation path, every section on that path must be allowed,
            // so a denied parent hides its children. Without a path, only the section itself is
            // checked.
            if (Utils.isStringValid(path)) {
                // Check rights on path
                String[] sections = path.split("/");
                // Stops at the first denied id. Example: path "a/b/c" with b denied checks a, then
                // b, and returns false without looking at c.
                for (String sectionId : sections) {
                    hasRight = hasRights(sectionId);
                    if (!hasRight)
                        break;
                }
            } else {
                // Check right on section
                hasRight = hasRights(_id);
            }
        }
        return hasRight;
    }

    /**
     * Logs in with a login and password. The dialog is built here and shown in onPreExecute, so
     * this must be called on the UI thread with a context that can host a dialog. The listener
     * gets one callback per started request.
     */
    public void doInternLogin(final Context c, final String login, final String password,
                              final GBApiUserListener apiUserListener) {
        final ProgressDialog progressDialog = new ProgressDialog(c);
        progressDialog.setMessage(Languages.getPullToRefreshLoading());
        // Not cancelable, so the user waits for the request; onPostExecute is the only place that
        // dismisses it.
        progressDialog.setCancelable(false);
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... login) {
                try {
                    // Runs off the UI thread. login[0] and login[1] are the login and password
                    // passed to execute below; this varargs name hides the outer login parameter.
                    HttpResult response = GBNetworkManager.instance().post(
                            "https://api.appbuilder.example/userapi/user/login",
                            GBApiUserRequestUtils.getHttpParamsForLogin(login[0], login[1]));

                    // Both branches parse the body, because the server reports failures there too;
                    // even a 2XX reply fails unless stat is "ok".
                    if (response.is2XX()) {
                        JSONObject ret = null;
                        try {
                            ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                        } catch (Exception e) {
                            // An unreadable or non-JSON body is replaced by an object whose stat
                            // is "ko" and which has no error member, so the result falls through
                            // to the generic error title.
                            ret = new JSONObject("{\"stat\" : \"ko\"}");
                        }
                        try {
                            GBLog.d(TAG, ret.toString());
                            String stat = ret.getString("stat");
                            if ("ok".contentEquals(stat)) {
                                JSONObject json = ret.getJSONObject("user");
                                // Updates GBAppApiUser and the disk cache here, on the background
                                // thread; the logged-in flag is set only later, in onPostExecute.
                                refreshUserWithJson(json);
                                // onPostExecute treats null as success.
                                return null;
                            } else {
                                // Example: a reply {stat: "ko", error: {jsonCode: "X",
                                // defaultMessage: "Bad"}} yields Languages.getLanguageByKey("X",
                                // "Bad").
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            }
                        } catch (Exception e) {
                            // Reached when stat or user is missing, or when refreshUserWithJson
                            // throws; the user sees the generic error title.
                            GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                            return getErrorString();
                        }
                    } else {
                        // For a non-2XX reply the body is still read, so the server's own error
                        // code can be shown.
                        GBLog.w(TAG, "Impossible to do login");
                        try {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            GBLog.d(TAG, ret.toString());
                            return createLocalizedErrorMessage(getErrorJson(ret));
                        } catch (Exception e) {
                            GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                            return getErrorString();
                        }
                    }
                } catch (Exception e) {
                    // Network failures and other unexpected exceptions end as the generic error
                    // text instead of reaching the UI thread as an exception.
                    GBLog.e(TAG, "Error while doInternCreate ", e);
                    return getErrorString();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                // Any result that Utils.isStringValid rejects, null included, counts as success.
                if (!Utils.isStringValid(result)) {
                    // The flags are set before the listener runs, so the listener already sees
                    // isLoggedIn true, provided the stored user id is valid.
                    putInLoggedInState();
                    apiUserListener.onRequestSuccess();
                } else {
                    // On failure the error is toasted, then the failure callback runs; the session
                    // flags are left unchanged.
                    showMessage(result);
                    apiUserListener.onRequestFailed();
                }
            }
        }.execute(login, password);
    }

    /**
     * Same flow as doInternLogin, except the credentials come from TwitterSharer and go to the
     * social login URL.
     */
    public void doTwitterLogin(final Context c,
                               final GBApiUserListener apiUserListener) {

        final ProgressDialog progressDialog = new ProgressDialog(c);
        progressDialog.setMessage(Languages.getPullToRefreshLoading());
        progressDialog.setCancelable(false);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                // Runs on the background thread; a null person ends with the generic error, and no
                // request is sent.
                TwitterSharer.TwitterPerson person = TwitterSharer.getInstance().retrieveTwitterPersonForGBUserApi();
                if (person == null) {
                    return getErrorString();
                } else {
                    try {
                        // From here the handling matches the password login: stat "ok" stores the
                        // returned user, and anything else becomes a localized error.
                        HttpResult response = GBNetworkManager.instance().post(
                                "https://api.appbuilder.example/userapi/user/socialLogin",
                                GBApiUserRequestUtils.getHttpParamsForTwitterLogin(person));

                        if (response.is2XX()) {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            try {
                                GBLog.d(TAG, ret.toString());
                                String stat = ret.getString("stat");
                                if ("ok".contentEquals(stat)) {
                                    JSONObject json = ret.getJSONObject("user");
                                    refreshUserWithJson(json);
                                    return null;
                                } else {
                                    return createLocalizedErrorMessage(getErrorJson(ret));
                                }
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                return getErrorString();
                            }
                        } else {
                            GBLog.w(TAG, "Impossible to do create");
                            try {
                                JSONObject ret = null;
                                try {
                                    ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                } catch (Exception e) {
                                    ret = new JSONObject("{\"stat\" : \"ko\"}");
                                }
                                GBLog.d(TAG, ret.toString());
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                return getErrorString();
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "Error while doInternCreate ", e);
                        return getErrorString();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                if (!Utils.isStringValid(result)) {
                    // A Twitter login marks the session logged in, just like a password login.
                    putInLoggedInState();
                    apiUserListener.onRequestSuccess();
                } else {
                    showMessage(result);
                    apiUserListener.onRequestFailed();
                }
            }
        }.execute();
    }

    /**
     * Facebook login in two network steps on one background thread: it reads the profile through
     * the Facebook SDK, then sends that profile to the social login URL.
     */
    public void doFacebookLogin(final Context c,
                                final GBApiUserListener apiUserListener) {
        final ProgressDialog progressDialog = new ProgressDialog(c);
        progressDialog.setMessage(Languages.getPullToRefreshLoading());
        progressDialog.setCancelable(false);
        new AsyncTask<Void, Void, String>() {

            // Written by the Graph request callback and read afterwards in doInBackground; it
            // belongs to this one task instance, so separate logins do not share it.
            JSONObject mFacebookJson;

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                // A null session ends with the generic error before any request is made.
                Session facebookSession = FacebookSharer.getInstance().retrieveFacebookUserForGBUserApi();
                if (facebookSession == null) {
                    return getErrorString();
                } else {
                    Bundle params = new Bundle();
                    // The Graph /me call asks for exactly these profile fields;
                    // getHttpParamsForFacebookLogin gets whatever of them the reply contains.
                    params.putString(
                            "fields",
                            "picture.type(large),id,name,link,gender,locale,location,birthday,email,friends");
                    Request req = new Request(facebookSession, "/me", params,
                            HttpMethod.GET, new Request.Callback() {
                        public void onCompleted(Response response) {
                            // A failed Graph call gives no graph object, so mFacebookJson stays
                            // null and the check below stops the login.
                            GraphObject graphObject = response.getGraphObject();
                            if (graphObject != null) {
                                JSONObject res = graphObject.getInnerJSONObject();
                                mFacebookJson = res;
                            }
                        }
                    });
                    // Blocks this background thread until the batch ends; the null check below
                    // relies on the callback having stored the profile by the time this returns.
                    Request.executeBatchAndWait(req);
                    // Without a profile, no social login request is attempted.
                    if (mFacebookJson == null) {
                        return getErrorString();
                    } else {
                        try {
                            // The profile JSON goes to the request helper as is; the reply is
                            // handled as for the other logins.
                            HttpResult response = GBNetworkManager.instance().post(
                                    "https://api.appbuilder.example/userapi/user/socialLogin",
                                    GBApiUserRequestUtils.getHttpParamsForFacebookLogin(mFacebookJson));

                            if (response.is2XX()) {
                                JSONObject ret = null;
                                try {
                                    ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                } catch (Exception e) {
                                    ret = new JSONObject("{\"stat\" : \"ko\"}");
                                }
                                try {
                                    GBLog.d(TAG, ret.toString());
                                    String stat = ret.getString("stat");
                                    if ("ok".contentEquals(stat)) {
                                        JSONObject json = ret.getJSONObject("user");
                                        refreshUserWithJson(json);
                                        return null;
                                    } else {
                                        return createLocalizedErrorMessage(getErrorJson(ret));
                                    }
                                } catch (Exception e) {
                                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                    return getErrorString();
                                }
                            } else {
                                GBLog.w(TAG, "Impossible to do create");
                                try {
                                    JSONObject ret = null;
                                    try {
                                        ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                    } catch (Exception e) {
                                        ret = new JSONObject("{\"stat\" : \"ko\"}");
                                    }
                                    GBLog.d(TAG, ret.toString());
                                    return createLocalizedErrorMessage(getErrorJson(ret));
                                } catch (Exception e) {
                                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                    return getErrorString();
                                }
                            }
                        } catch (Exception e) {
                            GBLog.e(TAG, "Error while doInternCreate ", e);
                            return getErrorString();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                if (!Utils.isStringValid(result)) {
                    putInLoggedInState();
                    apiUserListener.onRequestSuccess();
                } else {
                    showMessage(result);
                    apiUserListener.onRequestFailed();
                }
            }
        }.execute();
    }

    /**
     * Creates an account and, on success, leaves the user logged straight into it.
     */
    public void doInternCreate(final Context c, final String username, final String email,
                               final String password, final GBApiUserListener apiUserListener) {
        final ProgressDialog progressDialog = new ProgressDialog(c);
        progressDialog.setMessage(Languages.getPullToRefreshLoading());
        progressDialog.setCancelable(false);
        // The varargs order set by execute below is email, password, username, and not the order
        // of this method's parameters.
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // params[0], params[1] and params[2] are email, password and username, passed
                    // to getHttpParamsForCreate in that same order.
                    HttpResult response = GBNetworkManager.instance().post(
                            "https://api.appbuilder.example/userapi/user/create",
                            GBApiUserRequestUtils.getHttpParamsForCreate(
                                    params[0], params[1], params[2]));

                    if (response.is2XX()) {
                        JSONObject ret = null;
                        try {
                            ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                        } catch (Exception e) {
                            ret = new JSONObject("{\"stat\" : \"ko\"}");
                        }
                        try {
                            GBLog.d(TAG, ret.toString());
                            String stat = ret.getString("stat");
                            // The create reply carries the new user, which is stored just as after
                            // a login.
                            if ("ok".contentEquals(stat)) {
                                JSONObject json = ret.getJSONObject("user");
                                refreshUserWithJson(json);
                                return null;
                            } else {
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            }
                        } catch (Exception e) {
                            GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                            return getErrorString();
                        }
                    } else {
                        GBLog.w(TAG, "Impossible to do create");
                        try {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            GBLog.d(TAG, ret.toString());
                            return createLocalizedErrorMessage(getErrorJson(ret));
                        } catch (Exception e) {
                            GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                            return getErrorString();
                        }
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "Error while doInternCreate ", e);
                    return getErrorString();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                if (!Utils.isStringValid(result)) {
                    // A successful create sets the logged-in flag on the UI thread.
                    putInLoggedInState();
                    apiUserListener.onRequestSuccess();
                } else {
                    showMessage(result);
                    apiUserListener.onRequestFailed();
                }

            }
        }.execute(email, password, username);
    }

    /**
     * Updates profile fields and then, if a photo is given, uploads it. When not logged in, the
     * method does nothing and the listener is never called.
     */
    public void doUpdateUserAndUpdatePhoto(final Context c,
                                           final String displayName, final String description,
                                           final String location, final JsonNode infosFields,
                                           final JsonNode socialAccounts, final String photo,
                                           final GBApiUserListener apiUserListener) {

        // The guard is checked once on the calling thread; the user id is read later, inside
        // doInBackground.
        if (isLoggedIn()) {
            final ProgressDialog progressDialog = new ProgressDialog(c);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {

                        // params holds displayName, description, location and photo in execute
                        // order; the last argument tells the request helper whether the current
                        // user has no stored location.
                        HttpResult response = GBNetworkManager.instance().post(
                                "https://api.appbuilder.example/userapi/user/updateUser",
                                GBApiUserRequestUtils.getHttpParamsForUpdateuser(
                                        GBAppApiUser.instance().getGBUserId(), params[0], params[1],
                                        params[2], infosFields, socialAccounts, GBAppApiUser
                                                .instance().getLocation() == null));

                        if (response.is2XX()) {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            try {
                                GBLog.d(TAG, ret.toString());
                                String stat = ret.getString("stat");
                                if ("ok".contentEquals(stat)) {
                                    JSONObject json = ret.getJSONObject("user");
                                    // The profile is refreshed and cached before the photo step,
                                    // so a later photo failure still leaves the profile update
                                    // applied, even though the listener then gets onRequestFailed.
                                    refreshUserWithJson(json);

                                    // No photo to update
                                    if (!Utils.isStringValid(params[3]))
                                        return null;

                                    // This second request is sent only when the profile update
                                    // succeeded and params[3] is a valid string, and it uses the
                                    // post overload with one more argument than the others.
                                    response = GBNetworkManager.instance().post(
                                            "https://api.appbuilder.example/userapi/user/updatePhoto",
                                            GBApiUserRequestUtils.getHttpParamsForUpdatephoto(
                                                    GBAppApiUser.instance().getGBUserId(),
                                                    params[3]), 20000);

                                    if (response.is2XX()) {
                                        JSONObject ret2 = null;
                                        try {
                                            ret2 = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                        } catch (Exception e) {
                                            ret2 = new JSONObject("{\"stat\" : \"ko\"}");
                                        }
                                        try {
                                            GBLog.d(TAG, ret2.toString());
                                            String stat2 = ret2
                                                    .getString("stat");
                                            if ("ok"
                                                    .contentEquals(stat2)) {
                                                // The URL is optional in the reply; without it, the
                                                // profile picture URL is whatever
                                                // refreshUserWithJson set.
                                                if (ret2.has("url")) {
                                                    GBAppApiUser
                                                            .instance()
                                                            .setProfilePictureUrl(
                                                                    ret2.getString("url"));
                                                }
                                                return null;
                                            } else {
                                                return createLocalizedErrorMessage(getErrorJson(ret2));
                                            }
                                        } catch (Exception e) {
                                            GBLog.e(TAG, "error while parsing json while updating photo", e);
                                            return getErrorString();
                                        }

                                    } else {
                                        GBLog.w(TAG, "Impossible to do update photo");
                                        try {
                                            JSONObject ret2 = null;
                                            try {
                                                ret2 = new JSONObject(
                                                        Utils.getTextFromStream(response
                                                                .getDownloadStream()));
                                            } catch (Exception e) {
                                                ret2 = new JSONObject("{\"stat\" : \"ko\"}");
                                            }
                                            GBLog.d(TAG, ret2.toString());
                                            return createLocalizedErrorMessage(getErrorJson(ret2));
                                        } catch (Exception e) {
                                            GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                            return getErrorString();
                                        }
                                    }
                                } else {
                                    // The profile update was refused, so the photo is never sent.
                                    return createLocalizedErrorMessage(getErrorJson(ret));
                                }
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doUpdateUser", e);
                                return getErrorString();
                            }
                        } else {
                            GBLog.w(TAG, "Impossible to do create");
                            try {
                                JSONObject ret = null;
                                try {
                                    ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                } catch (Exception e) {
                                    ret = new JSONObject("{\"stat\" : \"ko\"}");
                                }

                                GBLog.d(TAG, ret.toString());
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                return getErrorString();
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "Error while doInternCreate ", e);
                        return getErrorString();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    progressDialog.dismiss();
                    if (!Utils.isStringValid(result)) {
                        // Update calls leave both session flags unchanged, whatever the result.
                        apiUserListener.onRequestSuccess();
                    } else {
                        showMessage(result);
                        apiUserListener.onRequestFailed();
                    }
                }
            }.execute(displayName, description, location, photo);
        }
    }

    /**
     * Changes the current user's login; when not logged in, nothing is sent and the listener is
     * not called.
     */
    public void doUpdateLogin(final Context c, final String login,
                              final GBApiUserListener apiUserListener) {

        if (isLoggedIn()) {
            final ProgressDialog progressDialog = new ProgressDialog(c);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {

                        // Sends the current user id with the new login; on success the user is
                        // refreshed from the returned user object and re-cached.
                        HttpResult response = GBNetworkManager.instance().post(
                                "https://api.appbuilder.example/userapi/user/updateLogin",
                                GBApiUserRequestUtils.getHttpParamsForUpdatelogin(
                                        GBAppApiUser.instance().getGBUserId(), params[0]));

                        if (response.is2XX()) {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            try {
                                GBLog.d(TAG, ret.toString());
                                String stat = ret.getString("stat");
                                if ("ok".contentEquals(stat)) {
                                    JSONObject json = ret.getJSONObject("user");
                                    refreshUserWithJson(json);
                                    return null;
                                } else {
                                    return createLocalizedErrorMessage(getErrorJson(ret));
                                }
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doLogout", e);
                                return getErrorString();
                            }
                        } else {
                            GBLog.w(TAG, "Impossible to do logout");
                            try {
                                JSONObject ret = null;
                                try {
                                    ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                } catch (Exception e) {
                                    ret = new JSONObject("{\"stat\" : \"ko\"}");
                                }
                                GBLog.d(TAG, ret.toString());
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                return getErrorString();
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "Error while doLogout ", e);
                        return getErrorString();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    progressDialog.dismiss();
                    if (!Utils.isStringValid(result)) {
                        apiUserListener.onRequestSuccess();
                    } else {
                        showMessage(result);
                        apiUserListener.onRequestFailed();
                    }
                }
            }.execute(login);
        }
    }

    /**
     * Changes the password; when not logged in, nothing is sent and the listener is not called.
     */
    public void doUpdatePassword(final Context c, final String oldPassword,
                                 final String newPassword, final GBApiUserListener apiUserListener) {

        if (isLoggedIn()) {
            final ProgressDialog progressDialog = new ProgressDialog(c);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {

                        // params[0] and params[1] are the old and new passwords; the request also
                        // carries GBAppApiUser.hasPassword() for the current user.
                        HttpResult response = GBNetworkManager.instance().post(
                                "https://api.appbuilder.example/userapi/user/updatePassword",
                                GBApiUserRequestUtils.getHttpParamsForUpdatepassword(
                                        GBAppApiUser.instance().getGBUserId(), params[0], params[1],
                                        GBAppApiUser.instance().hasPassword()));

                        if (response.is2XX()) {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            try {
                                GBLog.d(TAG, ret.toString());
                                String stat = ret.getString("stat");
                                if ("ok".contentEquals(stat)) {
                                    JSONObject json = ret.getJSONObject("user");
                                    refreshUserWithJson(json);
                                    return null;
                                } else {
                                    return createLocalizedErrorMessage(getErrorJson(ret));
                                }
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doLogout", e);
                                return getErrorString();
                            }
                        } else {
                            GBLog.w(TAG, "Impossible to do logout");
                            try {
                                JSONObject ret = null;
                                try {
                                    ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                } catch (Exception e) {
                                    ret = new JSONObject("{\"stat\" : \"ko\"}");
                                }
                                GBLog.d(TAG, ret.toString());
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                return getErrorString();
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "Error while doLogout ", e);
                        return getErrorString();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    progressDialog.dismiss();
                    if (!Utils.isStringValid(result)) {
                        apiUserListener.onRequestSuccess();
                    } else {
                        showMessage(result);
                        apiUserListener.onRequestFailed();
                    }
                }
            }.execute(oldPassword, newPassword);
        }
    }

    /**
     * Logs out. The local session ends right after the task starts, on the calling thread, so the
     * user counts as logged out whatever the server replies.
     */
    public void doLogout(final Context c, final GBApiUserListener apiUserListener) {

        if (isLoggedIn()) {
            final ProgressDialog progressDialog = new ProgressDialog(c);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {

                        // params[0] is the user id read when execute was called, before the lines
                        // after execute clear the local state.
                        HttpResult response = GBNetworkManager.instance().post(
                                "https://api.appbuilder.example/userapi/user/logout",
                                GBApiUserRequestUtils.getHttpParamsForLogout(params[0]));

                        if (response.is2XX()) {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            try {
                                GBLog.d(TAG, ret.toString());
                                String stat = ret.getString("stat");
                                if ("ok".contentEquals(stat)) {
                                    // Only on server success is the in-memory user reset; the flag
                                    // and cache clearing here repeats what also runs right after
                                    // execute.
                                    GBAppApiUser.instance().resetUser();
                                    putInLogoutState();
                                    removeUserFromCache();
                                    return null;
                                } else {
                                    return createLocalizedErrorMessage(getErrorJson(ret));
                                }
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doLogout", e);
                                return getErrorString();
                            }
                        } else {
                            GBLog.w(TAG, "Impossible to do logout");
                            try {
                                JSONObject ret = null;
                                try {
                                    ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                } catch (Exception e) {
                                    ret = new JSONObject("{\"stat\" : \"ko\"}");
                                }
                                GBLog.d(TAG, ret.toString());
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                return getErrorString();
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "Error while doLogout ", e);
                        return getErrorString();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    progressDialog.dismiss();
                    // On failure the error is toasted, but the local session stays ended;
                    // GBAppApiUser keeps its data, since resetUser runs only on server success.
                    if (!Utils.isStringValid(result)) {
                        apiUserListener.onRequestSuccess();
                    } else {
                        showMessage(result);
                        apiUserListener.onRequestFailed();
                    }
                }
            }.execute(GBAppApiUser.instance().getGBUserId());

            // Runs immediately after the task starts, without waiting for the server reply.
            putInLogoutState();
            removeUserFromCache();
        }
    }

    /**
     * Blocking refresh of the stored user, run on the caller's thread, so it must not be called
     * where a network wait is not allowed; nothing is sent unless GBAppApiUser is valid.
     */
    public void doGetuserSynchronously() {
        if (GBAppApiUser.instance().isValid()) {
            String error = doGetUserAndGetError();

            // Only a definite rejection drops the user; an outage keeps the cached session.
            // Example: a 503 keeps it, while a 401 or a 2XX with stat "ko" clears it.
            if (Utils.isStringValid(error) && !mGetUserFailedTransiently) {
                // mIsLoggedIn is not touched here; isLoggedIn then depends on the user id that
                // resetUser leaves.
                GBAppApiUser.instance().resetUser();
                removeUserFromCache();
            }
        }
    }

    /**
     * Returns null on success or an error text, and sets mGetUserFailedTransiently as a second
     * result for the caller to read.
     */
    private String doGetUserAndGetError() {
        // Reset first, so a value from an earlier call cannot carry over into this one.
        mGetUserFailedTransiently = false;
        try {
            HttpResult response = GBNetworkManager.instance().post(
                    "https://api.appbuilder.example/userapi/user/getUser",
                    GBApiUserRequestUtils.getHttpParamsForGetuser(
                            GBAppApiUser.instance().getGBUserId()));

            if (response.is2XX()) {
                JSONObject ret = null;
                try {
                    ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                } catch (Exception e) {
                    ret = new JSONObject("{\"stat\" : \"ko\"}");
                }
                try {
                    GBLog.d(TAG, ret.toString());
                    String stat = ret.getString("stat");
                    if ("ok".contentEquals(stat)) {
                        JSONObject json = ret.getJSONObject("user");
                        refreshUserWithJson(json);
                        return null;
                    } else {
                        return createLocalizedErrorMessage(getErrorJson(ret));
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doLogout", e);
                    return getErrorString();
                }
            } else {
                GBLog.w(TAG, "Impossible to getUser");
                // A code of -1 or any code of 500 or more counts as transient; other non-2XX
                // codes, such as 4XX, count as rejections.
                mGetUserFailedTransiently = response.getHTTPCode() == -1 || response.getHTTPCode() >= 500;
                try {
                    JSONObject ret = null;
                    try {
                        ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                    } catch (Exception e) {
                        ret = new JSONObject("{\"stat\" : \"ko\"}");
                    }
                    GBLog.d(TAG, ret.toString());
                    return createLocalizedErrorMessage(getErrorJson(ret));
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    return getErrorString();
                }
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Error while doLogout ", e);
            // Any exception, such as a network failure, is treated as transient, so the cached
            // user is kept.
            mGetUserFailedTransiently = true;
            return getErrorString();
        }
    }

    /**
     * Deletes the account on the server; when not logged in, nothing is sent and the listener is
     * not called.
     */
    public void doDelete(final Context c, final GBApiUserListener apiUserListener) {

        if (isLoggedIn()) {
            final ProgressDialog progressDialog = new ProgressDialog(c);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(String... id) {
                    try {

                        HttpResult response = GBNetworkManager.instance().post(
                                "https://api.appbuilder.example/userapi/user/deleteUser",
                                GBApiUserRequestUtils.getHttpParamsForDelete(id[0]));

                        if (response.is2XX()) {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            try {
                                GBLog.d(TAG, ret.toString());
                                String stat = ret.getString("stat");
                                if ("ok".contentEquals(stat)) {
                                    // The in-memory user is reset on the background thread, but
                                    // the cache entry is removed only later, in onPostExecute.
                                    GBAppApiUser.instance().resetUser();
                                    putInLogoutState();
                                    return null;
                                } else {
                                    return createLocalizedErrorMessage(getErrorJson(ret));
                                }
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doDelete", e);
                                return getErrorString();
                            }
                        } else {
                            GBLog.w(TAG, "Impossible to do delete");
                            try {
                                JSONObject ret = null;
                                try {
                                    ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                                } catch (Exception e) {
                                    ret = new JSONObject("{\"stat\" : \"ko\"}");
                                }
                                GBLog.d(TAG, ret.toString());
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            } catch (Exception e) {
                                GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                                return getErrorString();
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "Error while doDelete ", e);
                        return getErrorString();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    progressDialog.dismiss();
                    if (!Utils.isStringValid(result)) {
                        // Clears the flags again on the UI thread and drops the cached user, so a
                        // restart cannot restore the deleted account.
                        putInLogoutState();
                        removeUserFromCache();
                        apiUserListener.onRequestSuccess();
                    } else {
                        // On failure the account and the local session both stay as they were.
                        showMessage(result);
                        apiUserListener.onRequestFailed();
                    }
                }
            }.execute(GBAppApiUser.instance().getGBUserId());
        }
    }

    /**
     * Asks the server to send a reset for the given login; it takes no listener and reports only
     * through a toast.
     */
    public void doForgotPassword(final Context c, final String login) {
        final ProgressDialog progressDialog = new ProgressDialog(c);
        progressDialog.setMessage(Languages.getPullToRefreshLoading());
        progressDialog.setCancelable(false);
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... id) {
                try {

                    // id[0] is the login passed to execute; no user comes back, and stat "ok"
                    // alone means success.
                    HttpResult response = GBNetworkManager.instance().post(
                            "https://api.appbuilder.example/userapi/user/forgot",
                            GBApiUserRequestUtils.getHttpParamsForForgotpassword(id[0]));

                    if (response.is2XX()) {
                        JSONObject ret = null;
                        try {
                            ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                        } catch (Exception e) {
                            ret = new JSONObject("{\"stat\" : \"ko\"}");
                        }
                        try {
                            GBLog.d(TAG, ret.toString());
                            String stat = ret.getString("stat");
                            if ("ok".contentEquals(stat)) {
                                // Nothing local changes on success; the session flags and cache
                                // are untouched.
                                return null;
                            } else {
                                return createLocalizedErrorMessage(getErrorJson(ret));
                            }
                        } catch (Exception e) {
                            GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                            return getErrorString();
                        }
                    } else {
                        GBLog.w(TAG, "Impossible to do forgot");
                        try {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
                            } catch (Exception e) {
                                ret = new JSONObject("{\"stat\" : \"ko\"}");
                            }
                            GBLog.d(TAG, ret.toString());
                            return createLocalizedErrorMessage(getErrorJson(ret));
                        } catch (Exception e) {
                            GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                            return getErrorString();
                        }
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "Error while doInternCreate ", e);
                    return getErrorString();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();

                if (!Utils.isStringValid(result)) { // success
                    // Success shows a fixed localized notice instead of any text from the server.
                    showMessage(Languages.getEmailWithPasswordWillBeSent());
                } else {
                    showMessage(result);
                }
            }
        }.execute(login);
    }

    /**
     * Public so other code can apply a server user object the same way: update the GBAppApiUser
     * singleton first, then persist it; within this class it is called from background threads.
     */
    public void refreshUserWithJson(JSONObject json) {
        GBAppApiUser.instance().refreshUserFromJson(json);
        saveUserInCache();
    }

    /**
     * An empty or missing default message is replaced by the generic error title before the
     * lookup, so the lookup is never given an empty fallback.
     */
    private String getLocalizedMessage(String errorCode, String defaultErrorMessage) {
        defaultErrorMessage = Utils.isStringValid(defaultErrorMessage)
                ? defaultErrorMessage : getErrorString();
        // The server's error code is used as the Languages key, with the default message as the
        // fallback.
        return Languages.getLanguageByKey(errorCode, defaultErrorMessage);
    }

    /**
     * Turns the error member of a reply into user-facing text; a null error, meaning the reply had
     * no usable error member, gives the generic title.
     */
    private String createLocalizedErrorMessage(JSONObject error) {
        String errorMessage;
        if (error != null) {
            // hiddenMessage is only logged and never shown to the user.
            String hiddenMessage = error.optString("hiddenMessage", "no hidden mmessage");
            GBLog.e(TAG, "hidden message: " + hiddenMessage);
            // For a missing key optString returns an empty string, which getLocalizedMessage turns
            // into the error title for the default.
            errorMessage = getLocalizedMessage(
                    error.optString("jsonCode"),
                    error.optString("defaultMessage")
            );
        } else {
            errorMessage = getErrorString();
        }
        return errorMessage;
    }

    /**
     * The generic error text used for every failure that has no server error object.
     */
    private String getErrorString() {
        return Languages.getErrorTitle();
    }

    /**
     * Returns null when the reply has no error member or when that member is not a JSON object;
     * callers pass the null on to createLocalizedErrorMessage.
     */
    private JSONObject getErrorJson(JSONObject json) {
        JSONObject res = null;
        try {
            if (json.has("error"))
                res = json.getJSONObject("error");
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return res;
    }

    /**
     * Uses the application context, so the toast does not depend on the screen that started the
     * request; every caller runs on the UI thread.
     */
    private void showMessage(String str) {
        Toast.makeText(GBApplication.getAppContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a prompt for an email that the back button cannot dismiss; OK passes the raw text,
     * even an empty one, to doForgotPassword with the same context.
     */
    public void showAndManageForgotPasswordDialog(final Context c) {
        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        alert.setMessage(Languages.getPleaseEnterEmail());
        alert.setCancelable(false);

        // A single-line field; its text gets no format check before it is sent.
        final EditText input = new EditText(c);
        input.setMaxLines(1);
        alert.setView(input);

        alert.setPositiveButton(Languages.getOk(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Goes through instance(); the dialog closes itself when either button is pressed.
                GBApiUserManager.instance().doForgotPassword(c,
                        input.getText().toString());
            }
        });

        alert.setNegativeButton(Languages.getCancel(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.create().show();
    }

    /**
     * Any later login, create, logout or successful delete sets this back to false through the
     * state setters.
     */
    public void setHasSkipped(boolean hasSkipped) {
        this.mHasSkipped = hasSkipped;
    }

    /**
     * Called from onPostExecute on the UI thread, once per started request. Forgot-password takes
     * no listener, and the guarded update, logout and delete methods never call back when the user
     * is not logged in.
     */
    public interface GBApiUserListener {
        void onRequestSuccess();

        void onRequestFailed();
    }
}
