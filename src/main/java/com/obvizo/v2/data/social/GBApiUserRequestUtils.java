/*
 * Builds the string-to-string parameter maps for each user-account request: create, login,
 * Facebook and Twitter login, profile update, forgot password, logout, delete, photo, login
 * change, password change and account fetch. Every builder except the photo one starts from
 * getUserApiCommonParams, which reads the app id from Settings and the device id and push token
 * from a SharedPreferences file. It then adds keys for its own request. The richer requests also
 * build a JSON object with Jackson's ObjectNode and store it as one serialized string under
 * "attribs". The geolocation helpers read the last location from GBGeolocManager to add
 * coordinates and, for login and update, a geocoded "city,country" string. Nothing is sent here;
 * callers receive the finished map.
 */
package com.obvizo.v2.data.social;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GBApiUserRequestUtils {
    /**
     * Log tag passed to GBLog for the geocoding, Facebook parsing and photo encoding errors below.
     */
    private static final String TAG = GBApiUserRequestUtils.class.getSimpleName();

    /**
     * Returns a new map holding appId, udid and pushToken. Callers copy it in with putAll before
     * adding their own keys, so on any key clash the request-specific value put later replaces the
     * common one. The preferences file name is GBApplication.getSandboxDirPrefix() followed by
     * CommonConstants.STAT_SHARED_PREFERENCES.
     */
    private static Map<String, String> getUserApiCommonParams() {

        final SharedPreferences statsSharedPreferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, 0);
        // The empty-string defaults mean udid and pushToken are always present in the map, never
        // null, even before either value has been stored.
        final String udid = statsSharedPreferences.getString("UDID", "");
        final String deviceToken = statsSharedPreferences.getString("deviceToken", "");

        final Map<String, String> commonParams = new HashMap<String, String>();

        commonParams.put("appId", Settings.getWebzineid());
        commonParams.put("udid", udid);
        commonParams.put("pushToken", deviceToken);

        return commonParams;
    }


    /**
     * Copies each entry into a flat Jackson object with string values, so an empty map yields {}.
     * Because the source is a HashMap, the key order in the serialized JSON is not fixed.
     */
    private static ObjectNode generateAttribsJsonWithList(final Map<String, String> attribs) {
        ObjectNode o = JsonNodeFactory.instance.objectNode();

        for (Map.Entry<String, String> entry : attribs.entrySet()) {
            o.put(entry.getKey(), entry.getValue());
        }

        return o;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************           Create User         ******************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForCreate(final String login, final String password, final String displayName) {

        // Sign-up parameters: type "intern", the login and password joined by a colon (login
        // "user1" and password "pass1" give "user1:pass1"), and attribs holding displayName, the
        // default locale as lg (for example "fr_FR") and, when known, geoloc.
        Map<String, String> params = new HashMap<String, String>();

        // Generate json attribs
        Map<String, String> attribs = new HashMap<String, String>();

        // displayName
        attribs.put("displayName", displayName);
        // language
        attribs.put("lg", Locale.getDefault().toString());

        // geoloc
        String geoloc = getGeolocalizationString();
        // getGeolocalizationString returns null when no last location exists. Geoloc is added only
        // when Utils.isStringValid accepts the value; otherwise attribs holds just displayName and
        // lg.
        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }

        // Common params go in first, then type, credentials and attribs. The attribs JSON is
        // turned into a string so it travels as a single value in the string map.
        params.putAll(getUserApiCommonParams());
        params.put("type", "intern");
        params.put("credentials", login + ":" + password);
        params.put("attribs", generateAttribsJsonWithList(attribs).toString());

        return params;
    }


    /************************************************************************/
    /************************************************************************/
    /***********************          Login         *************************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForLogin(final String login, final String password) {
        // Same shape as the create request but without displayName. It adds a geocoded location on
        // top of the raw coordinates.
        Map<String, String> params = new HashMap<String, String>();

        // Generate json attribs
        Map<String, String> attribs = new HashMap<String, String>();

        // The default locale in Java's toString form, such as "en_US" or just "en" when no country
        // is set.
        attribs.put("lg", Locale.getDefault().toString());

        // geoloc
        String geoloc = getGeolocalizationString();
        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }

        // location
        String location = getLocationString();
        // getLocationString is null when there is no last location, when the reverse lookup
        // throws, or when no address comes back. In each of those cases the location key is left
        // out.
        if (Utils.isStringValid(location)) {
            attribs.put("location", location);
        }

        params.putAll(getUserApiCommonParams());
        params.put("type", "intern");
        params.put("credentials", login + ":" + password);
        params.put("attribs", generateAttribsJsonWithList(attribs).toString());

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************         Geolocation        *********************/
    /************************************************************************/
    /************************************************************************/

    /**
     * Get the latitude-longitude string to be used in the request parameters
     *
     * @return the string 'latitude,longitude"
     */
    private static String getGeolocalizationString() {
        // Stays null when GBGeolocManager has no last location; every caller treats null as "omit
        // geoloc".
        String geoloc = null;

        Location currentLocation = GBGeolocManager.getInstance().getLastLocation();
        if (currentLocation != null) {
            // Uses the last stored fix as it is, without a fresh request. For latitude 48.85 and
            // longitude 2.35 the result is "48.85,2.35", formatted with Java's default
            // double-to-string conversion.
            geoloc = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
        }

        return geoloc;
    }

    /**
     * Get the locality-country string to be used in the parameters of Login & Update user
     *
     * @return the string 'city,country" with the corresponding information
     */
    private static String getLocationString() {
        // Stays null unless both a last location exists and the geocoder returns a usable first
        // address.
        String location = null;

        Location currentLocation = GBGeolocManager.getInstance().getLastLocation();
        if (currentLocation != null) {
            Geocoder gc = new Geocoder(GBApplication.getAppContext());
            try {
                // Asks the platform Geocoder for at most one address at the same last location
                // that getGeolocalizationString uses.
                List<Address> addrList = gc.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                // The size check covers an empty result, and the first element is null-checked
                // before it is used.
                if (addrList.size() > 0 && addrList.get(0) != null) {
                    Address currentAddress = addrList.get(0);
                    // Joins the locality and the country name with a comma; an address in Lyon,
                    // France gives "Lyon,France".
                    location = currentAddress.getLocality() + "," + currentAddress.getCountryName();
                }
            } catch (Exception e) {
                // Any exception from the lookup or from reading the list is only logged. Location
                // stays null, so callers simply omit the field.
                GBLog.e(TAG, "Error while using geocoding", e);
            }
        }

        return location;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************          Facebook        ***********************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForFacebookLogin(final JSONObject fbUserJson) {
        // Every profile field defaults to an empty string and nbConnections to 0. The facebook
        // attribs below therefore always carry every key, even when the profile JSON lacks it.
        String id = "";
        String name = "";
        String gender = "";
        String location = "";
        String birthday = "";
        String language = "";
        String profileUrl = "";
        String pictureBigUrl = "";
        String email = "";
        int nbConnections = 0;

        try {
            // Name is read without an isNull check. A missing name throws JSONException, which
            // skips every read after it and leaves those fields at their defaults.
            name = fbUserJson.getString("name");

            // Each optional field is read only when isNull is false. isNull is true both for a
            // missing key and for an explicit JSON null.
            if (!fbUserJson.isNull("id")) {
                id = fbUserJson.getString("id");
            }
            if (!fbUserJson.isNull("locale")) {
                language = fbUserJson.getString("locale");
            }
            if (!fbUserJson.isNull("gender")) {
                gender = fbUserJson.getString("gender");
            }
            if (!fbUserJson.isNull("link")) {
                profileUrl = fbUserJson.getString("link");
            }
            if (!fbUserJson.isNull("birthday")) {
                birthday = fbUserJson.getString("birthday");
            }
            if (!fbUserJson.isNull("email")) {
                email = fbUserJson.getString("email");
            }
            if (!fbUserJson.isNull("location")) {
                // Location is an object, and only its name string is kept: {"name":"Lyon, France"}
                // gives "Lyon, France".
                JSONObject location_json = fbUserJson.getJSONObject("location");
                location = location_json.getString("name");
            }
            // The friend count is read from friends.summary.total_count. If friends or summary is
            // absent, nbConnections stays 0.
            if (!fbUserJson.isNull("friends")) {
                JSONObject friendsJson = fbUserJson.getJSONObject("friends");

                if (!friendsJson.isNull("summary")) {
                    friendsJson = friendsJson.getJSONObject("summary");
                    nbConnections = friendsJson.getInt("total_count");
                }
            }
            if (!fbUserJson.isNull("picture")) {
                // Follows picture.data.url. The same URL is reused below for all three picture
                // sizes.
                pictureBigUrl = fbUserJson.getJSONObject("picture").getJSONObject("data").getString("url");
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the request is still built from whatever fields
            // were read before it.
            GBLog.e(TAG, "problem on filing user infos", e);
        }

        /* Main params */
        Map<String, String> params = new HashMap<String, String>();
        // Facebook logins carry no password. The credentials are "facebook_" plus the id and a
        // trailing colon, so id "123" gives "facebook_123:".
        params.putAll(getUserApiCommonParams());
        params.put("type", "facebook");
        params.put("credentials", "facebook_" + id + ":");

        /*  Attribs  */
        ObjectNode attribs = JsonNodeFactory.instance.objectNode();

        // geolocation
        String geoloc = getGeolocalizationString();
        // Attribs is built directly as an ObjectNode here because it nests objects, unlike the
        // flat map used by create and login.
        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }

        // facebook
        Map<String, String> attribsFacebook = new HashMap<String, String>();
        attribsFacebook.put("identifier", id);
        attribsFacebook.put("name", name);
        attribsFacebook.put("profilePictureUrl", pictureBigUrl);
        attribsFacebook.put("profilePictureUrlBig", pictureBigUrl);
        attribsFacebook.put("profilePictureUrlOriginal", pictureBigUrl);

        attribsFacebook.put("gender", gender);
        attribsFacebook.put("birthdate", birthday);
        attribsFacebook.put("language", language);
        attribsFacebook.put("localization", location);
        // The count is sent as a string; 250 friends becomes "250".
        attribsFacebook.put("nbConnections", String.valueOf(nbConnections));
        attribsFacebook.put("mail", email);

        // generateAttribsJsonWithList copies the entries into a new node. Clearing the map and
        // reusing it for socialAccountsUrl therefore leaves the facebook object unchanged.
        attribs.set("facebook", generateAttribsJsonWithList(attribsFacebook));
        attribsFacebook.clear();

        // social accounts url
        attribsFacebook.put("facebook", profileUrl);

        // socialAccountsUrl maps a service name to a profile link; here it holds only the facebook
        // key.
        attribs.set("socialAccountsUrl", generateAttribsJsonWithList(attribsFacebook));

        params.put("attribs", attribs.toString());

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************          Twitter         ***********************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForTwitterLogin(final TwitterSharer.TwitterPerson twitterPerson) {
        /* Main params */
        Map<String, String> params = new HashMap<String, String>();
        // The common params come first so that type and credentials are added on top of them.
        params.putAll(getUserApiCommonParams());
        params.put("type", "twitter");
        // Same credential form as Facebook: "twitter_" plus the id and a trailing colon, with no
        // password part.
        params.put("credentials", "twitter_" + twitterPerson.getId() + ":");

        /* attribs */
        ObjectNode attribs = JsonNodeFactory.instance.objectNode();

        // geolocation
        String geoloc = getGeolocalizationString();
        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }

        // twitter
        Map<String, String> attribsTwitter = new HashMap<String, String>();
        // Unlike the Facebook builder, each Twitter field is added only when Utils.isStringValid
        // accepts it, so absent values are left out rather than sent empty.
        if (Utils.isStringValid(twitterPerson.getId())) {
            attribsTwitter.put("identifier", twitterPerson.getId());
        }
        if (Utils.isStringValid(twitterPerson.getScreenName())) {
            attribsTwitter.put("username", twitterPerson.getScreenName());
        }
        if (Utils.isStringValid(twitterPerson.getName())) {
            attribsTwitter.put("name", twitterPerson.getName());
        }
        if (Utils.isStringValid(twitterPerson.getProfileImageURL())) {
            attribsTwitter.put("profilePictureUrl", twitterPerson.getProfileImageURL());
        }
        if (Utils.isStringValid(twitterPerson.getBiggerProfileImageURL())) {
            attribsTwitter.put("profilePictureUrlBig", twitterPerson.getBiggerProfileImageURL());
        }
        if (Utils.isStringValid(twitterPerson.getOriginalProfileImageURL())) {
            attribsTwitter.put("profilePictureUrlOriginal", twitterPerson.getOriginalProfileImageURL());
        }
        if (Utils.isStringValid(twitterPerson.getLocation())) {
            attribsTwitter.put("localization", twitterPerson.getLocation());
        }
        // TwitterPerson already returns the follower count as a string, and it is forwarded as
        // nbConnections without conversion.
        if (Utils.isStringValid(twitterPerson.getFollowersCount())) {
            attribsTwitter.put("nbConnections", twitterPerson.getFollowersCount());
        }

        attribs.set("twitter", generateAttribsJsonWithList(attribsTwitter));
        // The twitter node already holds copies of the entries, so clearing and reusing the map is
        // harmless.
        attribsTwitter.clear();

        // social accounts service url
        if (Utils.isStringValid(twitterPerson.getScreenName())) {
            // The profile link is the Twitter site address followed by the screen name. Without a
            // screen name, socialAccountsUrl is sent as an empty object.
            attribsTwitter.put("twitter", "http://twitter.com/" + twitterPerson.getScreenName());
        }

        attribs.set("socialAccountsUrl", generateAttribsJsonWithList(attribsTwitter));

        params.put("attribs", attribs.toString());

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************        Update user       ***********************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForUpdateuser(final String userId, final String displayName,
                                                                 final String description, final String location, final JsonNode internalAttribs,
                                                                 final JsonNode socialAccounts, boolean alwaysAddLocation) {

        // Update request. A null displayName or description is left out, while an empty string is
        // sent as it is. The intern and socialAccounts nodes are attached without being checked.
        Map<String, String> params = new HashMap<String, String>();


        params.putAll(getUserApiCommonParams());
        // Identifies which account to update, in addition to the device and app ids from the
        // common params.
        params.put("userId", userId);

        // Generate json attribs
        ObjectNode attribs = JsonNodeFactory.instance.objectNode();
        if (displayName != null) {
            attribs.put("displayName", displayName);
        }
        if (description != null) {
            attribs.put("description", description);
        }

        // language
        attribs.put("lg", Locale.getDefault().toString());

        // geoloc
        String geoloc = getGeolocalizationString();
        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }

        // location
        String loc = location;
        // If the calling view does not set the location of the user and asks for it, we calculate it by our own
        if (loc == null && alwaysAddLocation) {
            // A non-null location from the caller is always used. Only a null location combined
            // with alwaysAddLocation triggers the geocoder lookup, so passing any non-null value
            // skips the lookup.
            loc = getLocationString();
        }
        // Try to put the loc value into the params
        if (Utils.isStringValid(loc)) {
            // The location is added only when Utils.isStringValid accepts it, whether it came from
            // the caller or from the geocoder.
            attribs.put("location", loc);
        }

        // intern attributes
        attribs.set("intern", internalAttribs);

        // social accounts
        attribs.set("socialAccountsUrl", socialAccounts);

        // The intern and socialAccountsUrl nodes are attached as given, then the whole object is
        // serialized into one string value.
        params.put("attribs", attribs.toString());

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************      Forgot password       *********************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForForgotpassword(String login) {
        // Needs only the common params plus the login whose password is to be reset; no userId is
        // sent.
        Map<String, String> params = new HashMap<String, String>();

        params.putAll(getUserApiCommonParams());
        params.put("login", login);

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************          Logout user       *********************/
    /************************************************************************/
    /************************************************************************/


    public static Map<String, String> getHttpParamsForLogout(String userId) {
        // Logout sends the common params and the userId, so the device's udid and pushToken go
        // along with it.
        Map<String, String> params = new HashMap<String, String>();

        params.putAll(getUserApiCommonParams());
        params.put("userId", userId);

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************           Delete user       ********************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForDelete(final String userId) {
        // Delete has the same shape as logout and getuser: the common params plus the userId.
        Map<String, String> params = new HashMap<String, String>();

        params.putAll(getUserApiCommonParams());
        params.put("userId", userId);

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /**********************           Update photo        ******************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForUpdatephoto(final String userId, final String picturePath) {
        // Carries only userId and appId instead of the common params, so udid and pushToken are
        // not sent with the photo.
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("appId", Settings.getWebzineid());

        try {
            // decodeFile returns null for a missing or undecodable file. The exception this causes
            // at compress is caught below, and the map is then returned without a data entry.
            Bitmap bm = BitmapFactory.decodeFile(picturePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the image as JPEG at quality 100 whatever the source format. The bytes
            // are then Base64-encoded with the DEFAULT flags, which wrap the output into lines.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            params.put("data", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            GBLog.e(TAG, "Error while creating image for update photo", e);
        }

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************         Update login       *********************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForUpdatelogin(final String userId, final String login) {
        // The new login is sent together with the userId and the common params.
        Map<String, String> params = new HashMap<String, String>();

        params.putAll(getUserApiCommonParams());
        params.put("userId", userId);
        params.put("login", login);

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /**********************       Update password      **********************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForUpdatepassword(final String userId, final String oldPassword, final String newPassword, boolean hasPassword) {
        Map<String, String> params = new HashMap<String, String>();

        params.putAll(getUserApiCommonParams());
        params.put("userId", userId);
        // oldPassword is added only when hasPassword is true; otherwise the request carries
        // newPassword alone.
        if (hasPassword) {
            params.put("oldPassword", oldPassword);
        }
        params.put("newPassword", newPassword);

        return params;
    }

    /************************************************************************/
    /************************************************************************/
    /***********************         Get user account       ****************/
    /************************************************************************/
    /************************************************************************/

    public static Map<String, String> getHttpParamsForGetuser(final String userId) {
        // Fetch request: the common params plus the userId of the account to read.
        Map<String, String> params = new HashMap<String, String>();

        params.putAll(getUserApiCommonParams());
        params.put("userId", userId);

        return params;
    }
}
