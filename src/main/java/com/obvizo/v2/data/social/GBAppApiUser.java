/*
 * Holds the current user's profile in one shared object. It is filled either from the backend's
 * user JSON by refreshUserFromJson or from another instance by restoreFromCache. Both paths call
 * resetUser first, so most fields the source lacks end up null, or -1 for the connection count,
 * instead of keeping earlier values. Parsing reads the top-level fields, then the nested attribs
 * object (display name, description, location, social account links and intern field values), then
 * a per-section authorization map. Most setters are private, so outside code reads state through
 * getters and changes it only through the two loaders, resetUser and setProfilePictureUrl.
 */
package com.obvizo.v2.data.social;

import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GBAppApiUser implements Serializable {
    private static final String TAG = GBAppApiUser.class.getSimpleName();

    /**
     * Created lazily by instance(). Because the field is static, it is not part of the serialized
     * state.
     */
    private static GBAppApiUser mInstance = null;

    private GBAppApiUser() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GBAppApiUser instance() {
        if (mInstance == null) {
            mInstance = new GBAppApiUser();
        }
        return mInstance;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************     User information      **********************/
    /************************************************************************/
    /************************************************************************/

    /**
     * Represents the id of the user in the ObviZo backend.
     */
    private String mGBUserId = null;
    /**
     * Tells whether the user has set a password or not.
     */
    private boolean mHasPassword = false;

    /**
     * Login of the user, as returned by the backend.
     */
    private String mLogin = null;

    /**
     * Password of the current user.
     */
    private String mPassword = null;
    /**
     * The profile url of the current user.
     */
    private String mProfileUrl = null;
    /**
     * Register the username of the current user.
     */
    private String mUsername = null;
    /**
     * Register the real name of the current user.
     */
    private String mName = null;
    /**
     * Register the URL of the profile picture of the current user.
     */
    private String mPhotoUrl = null;
    /**
     * Register the URL of the profile cover of the current user.
     */
    private String mProfileCoverUrl = null;
    /**
     * Register the urls for the profiles of the user through different services: facebook, twitter etc.
     */
    private Map<String, String> mAccountsMap = null;
    /**
     * Internal attributes values, by field id.
     */
    private Map<String, String> mInternAttribs = null;
    /**
     * Contains the authorizations returned by the backend, by section id.
     */
    private Map<String, String> mAuthorizations = null;


    // Extra information
    private String mGender = null;
    private String mBirthdate = null;
    private String mLanguage = null;

    /**
     * Location as returned by the backend.
     */
    private String mLocalization = null;
    private String mEmail = null;
    /**
     * -1 stands for an unknown count; resetUser sets it back to -1.
     */
    private int mNbConnections = -1;


    /************************************************************************/
    /***********************          Extra info         *******************/
    /************************************************************************/

    /**
     * Display name of the user.
     */
    private String mDisplayName = null;

    /**
     * Short description of the user.
     */
    private String mDescription = null;

    /**
     * Location of the user, read from the attributes.
     */
    private String mLocation = null;

    /************************************************************************/
    /***********************            Methods          ********************/
    /************************************************************************/

    /**
     * Reset all the field in user.
     */
    public void resetUser() {
        // Clears every field except mHasPassword. That flag keeps its value until
        // refreshUserFromJson sees hasPasswd or restoreFromCache copies it.
        mGBUserId = null;
        mLogin = null;
        mPassword = null;
        mProfileUrl = null;
        mUsername = null;
        mName = null;
        mPhotoUrl = null;
        mProfileCoverUrl = null;
        mAccountsMap = null;
        mGender = null;
        mBirthdate = null;
        mLanguage = null;
        mLocalization = null;
        mEmail = null;
        mNbConnections = -1;
        mDisplayName = null;
        mDescription = null;
        mLocation = null;
        mInternAttribs = null;
        mAuthorizations = null;
    }

    /**
     * Each top-level key is read only if present, so a key missing from the JSON leaves its field
     * at the reset value. Username, name, cover, gender, birthdate and connection count are not
     * read here at all.
     */
    public void refreshUserFromJson(final JSONObject jsonUser) {

        // First, reset the user to ensure there is no corrupted values
        resetUser();

        // Base information
        if (jsonUser.has("userId")) {
            // optString turns the value into a string, so a numeric userId such as 42 is stored as
            // "42". isValid depends only on this field.
            mGBUserId = jsonUser.optString("userId", null);
        }
        if (jsonUser.has("hasPasswd")) {
            mHasPassword = jsonUser.optBoolean("hasPasswd", false);
        }
        if (jsonUser.has("login")) {
            mLogin = jsonUser.optString("login", null);
        }
        if (jsonUser.has("lg")) {
            mLanguage = jsonUser.optString("lg", null);
        }
        if (jsonUser.has("urlProfil")) {
            mProfileUrl = jsonUser.optString("urlProfil", null);
        }
        if (jsonUser.has("urlPhoto")) {
            mPhotoUrl = jsonUser.optString("urlPhoto", null);
        }
        if (jsonUser.has("email")) {
            mEmail = jsonUser.optString("email", null);
        }
        if (jsonUser.has("location")) {
            // The top-level location goes to mLocalization, while attribs.location below goes to
            // mLocation. The two are kept separately.
            mLocalization = jsonUser.optString("location", null);
        }


        // Attributes
        try {
            if (jsonUser.has("attribs")) {
                // getJSONObject throws if attribs is not an object. That skips the display name,
                // description, location and both nested maps, and the user keeps only the
                // top-level fields.
                JSONObject attribsJson = jsonUser.getJSONObject("attribs");

                // Inside attribs, missing text fields become empty strings rather than null,
                // unlike the top-level fields.
                mDisplayName = attribsJson.optString("displayName", "");
                mDescription = attribsJson.optString("description", "");
                mLocation = attribsJson.optString("location", "");

                // Accounts url
                retrieveSocialAccounts(attribsJson);

                // Intern attributes
                retrieveInternAttribs(attribsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Authorization
        if (jsonUser.has("authorization")) {
            try {
                // The map is assigned before the loop runs. A failure partway through therefore
                // leaves mAuthorizations holding the sections read so far.
                JSONObject authJson = jsonUser.getJSONObject("authorization");

                // Retrieve the authorization of each section
                mAuthorizations = new HashMap<String, String>();

                // Each key is a section id, and its value is stored as a string for
                // hasAuthorizationForSection to compare against.
                Iterator<String> iterator = authJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    mAuthorizations.put(key, authJson.getString(key));
                }
            } catch (JSONException e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Rebuilds mAccountsMap from attribs.socialAccountsUrl, mapping each service name to a profile
     * link. Without that key the map stays null and getAccountUrlWithSocialService returns null
     * for every service.
     */
    private void retrieveSocialAccounts(final JSONObject attribsJson) {
        try {
            if (attribsJson.has("socialAccountsUrl")) {
                JSONObject socialAccJson = attribsJson.getJSONObject("socialAccountsUrl");

                // Retrieve the extra account links
                mAccountsMap = new HashMap<String, String>();

                Iterator<String> iterator = socialAccJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    mAccountsMap.put(key, socialAccJson.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each intern entry is itself an object, and only its value member is kept, by field id. For
     * {"f1":{"value":"x"},"f2":{}} the map holds only f1 mapped to "x".
     */
    private void retrieveInternAttribs(final JSONObject attribsJson) {
        try {
            if (attribsJson.has("intern")) {
                JSONObject internAttrJson = attribsJson.getJSONObject("intern");

                mInternAttribs = new HashMap<String, String>();

                for (Iterator<String> iterator = internAttrJson.keys(); iterator.hasNext(); ) {
                    String fieldId = iterator.next();
                    // An entry that is not an object throws here and ends the loop. Fields read
                    // before it stay in the map.
                    JSONObject jsonFieldObj = internAttrJson.getJSONObject(fieldId);
                    if (jsonFieldObj.has("value")) {
                        mInternAttribs.put(fieldId, jsonFieldObj.optString("value", ""));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a reset, copies every field from cachedUser through the setters. The maps are assigned
     * by reference, so this user and cachedUser then share the same map objects.
     */
    public void restoreFromCache(GBAppApiUser cachedUser) {
        resetUser();

        setGBUserId(cachedUser.getGBUserId());
        setLogin(cachedUser.getLogin());
        setPassword(cachedUser.getPassword());
        setProfileUrl(cachedUser.getProfileUrl());
        setUsername(cachedUser.getUsername());
        setName(cachedUser.getName());
        setHasPassword(cachedUser.hasPassword());
        setProfilePictureUrl(cachedUser.getProfilePictureUrl());
        setProfileCoverUrl(cachedUser.getProfileCoverUrl());
        setAccountsMap(cachedUser.getAccountsMap());
        setGender(cachedUser.getGender());
        setBirthdate(cachedUser.getBirthdate());
        setLanguage(cachedUser.getLanguage());
        setLocalization(cachedUser.getLocalization());
        setEmail(cachedUser.getEmail());
        setNbConnections(cachedUser.getNbConnections());
        setDisplayName(cachedUser.getDisplayName());
        setDescription(cachedUser.getDescription());
        setLocation(cachedUser.getLocation());
        setInternAttribs(cachedUser.getInternAttribs());
        setAuthorizations(cachedUser.getAuthorizations());
    }

    /**
     * Only the presence of the backend user id is checked; every other field may still be null.
     */
    public boolean isValid() {
        return (mGBUserId != null);
    }

    public String getPassword() {
        return mPassword;
    }

    private void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getProfileUrl() {
        return mProfileUrl;
    }

    private void setProfileUrl(String mProfileUrl) {
        this.mProfileUrl = mProfileUrl;
    }

    public String getUsername() {
        return mUsername;
    }

    private void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getName() {
        return mName;
    }

    private void setName(String mName) {
        this.mName = mName;
    }

    public String getProfilePictureUrl() {
        return mPhotoUrl;
    }

    public void setProfilePictureUrl(String mProfilePictureUrl) {
        this.mPhotoUrl = mProfilePictureUrl;
    }

    public String getProfileCoverUrl() {
        return mProfileCoverUrl;
    }

    private void setProfileCoverUrl(String mProfileCoverUrl) {
        this.mProfileCoverUrl = mProfileCoverUrl;
    }

    private Map<String, String> getAccountsMap() {
        return mAccountsMap;
    }

    /**
     * Returns null for a null service name, when no accounts were loaded, or when the service has
     * no entry. Keys are service names such as "facebook" or "twitter", matching the
     * socialAccountsUrl keys the request builders send.
     */
    public String getAccountUrlWithSocialService(final String serviceName) {
        String result = null;

        if (serviceName != null && mAccountsMap != null) {
            result = mAccountsMap.get(serviceName);
        }

        return result;
    }

    private void setAccountsMap(Map<String, String> mAccountsMap) {
        this.mAccountsMap = mAccountsMap;
    }

    public String getGender() {
        return mGender;
    }

    private void setGender(String mGender) {
        this.mGender = mGender;
    }

    public String getBirthdate() {
        return mBirthdate;
    }

    private void setBirthdate(String mBirthdate) {
        this.mBirthdate = mBirthdate;
    }

    public String getLanguage() {
        return mLanguage;
    }

    private void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public String getLocalization() {
        return mLocalization;
    }

    private void setLocalization(String mLocalization) {
        this.mLocalization = mLocalization;
    }

    public String getEmail() {
        return mEmail;
    }

    private void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public int getNbConnections() {
        return mNbConnections;
    }

    private void setNbConnections(int mNbConnections) {
        this.mNbConnections = mNbConnections;
    }

    public String getLogin() {
        return mLogin;
    }

    private void setLogin(String mLogin) {
        this.mLogin = mLogin;
    }

    public String getGBUserId() {
        return mGBUserId;
    }

    private void setGBUserId(String mGBUserId) {
        this.mGBUserId = mGBUserId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    private void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public String getDescription() {
        return mDescription;
    }

    private void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public Map<String, String> getInternAttribs() {
        return mInternAttribs;
    }

    private void setInternAttribs(Map<String, String> mInternAttribs) {
        this.mInternAttribs = mInternAttribs;
    }

    /**
     * Returns null when no intern attributes were loaded or when the field id has no value entry.
     */
    public String getInternAttribWithId(final String id) {
        String attrib = null;

        if (mInternAttribs != null) {
            attrib = mInternAttribs.get(id);
        }

        return attrib;
    }

    public String getLocation() {
        return mLocation;
    }

    private void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public boolean hasPassword() {
        return mHasPassword;
    }

    private void setHasPassword(boolean hasPassword) {
        mHasPassword = hasPassword;
    }

    private Map<String, String> getAuthorizations() {
        return mAuthorizations;
    }

    private void setAuthorizations(final Map<String, String> authorizations) {
        this.mAuthorizations = authorizations;
    }

    /**
     * Return whether the section identified by the given id is authorized for this user.
     * Return true by default since a missing authorization means it's not set and thus allowed.
     *
     * @param tin Id of the section we want to get the authorization for.
     * @return true if allowed or not set. False if not allowed
     */
    public boolean hasAuthorizationForSection(final String tin) {
        boolean result = true;

        if (mAuthorizations != null) {
            String rawValue = mAuthorizations.get(tin);

            // contentEquals compares the whole string, so only exactly "0" denies access. "1",
            // "00", " 0", a section with no entry, or no authorization map at all all leave the
            // result true.
            if (Utils.isStringValid(rawValue) && rawValue.contentEquals("0")) {
                result = false;
            }
        }

        return result;
    }
}
