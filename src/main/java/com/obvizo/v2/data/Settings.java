/*
 * Holds the app's settings as one parsed JSON tree and answers every getter by walking a fixed key
 * path through it. The tree comes from loadSettings or setSettings, or is read lazily from the
 * bundled asset the first time any lookup runs while an application context exists. Each public
 * getter passes its path to find, then hands the node found to one converter (string, color,
 * integer, decimal, bool, strings, integers). The converter turns it into a Java value or falls
 * back to the getter's default, so a missing or mistyped value never throws out of a getter. A few
 * methods instead scan the sections map: the profile section id, module presence, and a
 * restriction check that follows targets down from the root menu.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants.CategoriesNavbarTitle;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.ExpandableMode;
import com.obvizo.v2.data.SettingsConstants.FormsFieldType;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.LoginTemplate;
import com.obvizo.v2.data.SettingsConstants.MinimalArticlesParams;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.NavbarType;
import com.obvizo.v2.data.SettingsConstants.ProfileFieldType;
import com.obvizo.v2.data.SettingsConstants.RootType;
import com.obvizo.v2.data.SettingsConstants.ScheduleFrequency;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.StartExpandableMode;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;
import com.obvizo.v2.data.SettingsConstants.ToolbarButtonType;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.data.SettingsConstants.VideoItem;
import com.obvizo.v2.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The application's settings: one JSON file (assets/settings.json, or a newer one given to {@link #loadSettings(String)}).
 *
 * Where a getter reads: the words of its name after "get" are the keys of the path, lower-cased. A capital letter
 * after a small letter or a digit starts a word (getGBSettingsSectionsUrl: GBSettings, Sections, Url).
 * getGbsettingsLoginBackgroundcolor() reads json.gbsettings.login.backgroundcolor.
 * The arguments go into the path: the section id after "sections" (or "section"), the template token in place
 * of "Templatetoken", an index (into a JSON array) or an id (into an object) after the list it picks from:
 * getGbsettingsSectionsMarginTop(id, px) reads gbsettings.sections[id].margin.top,
 * getGbsettingsSectionsSubsectionsTitle(id, i) reads gbsettings.sections[id].subsections[i].title,
 * getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(id, token, target) reads
 * gbsettings.sections[id][token].sectionparams[target].iconcolor (the token is the section's template string),
 * getGbsettingsSectionDetailTemplate(id) reads gbsettings.section[id].detail.template ("section" and "sections"
 * are two keys, as the names say).
 * On an array, "count" is its length and "enabled" says it is not empty (getGbsettingsSectionsSubsectionsCount).
 * Words that say how to read rather than where: a trailing String (or ServiceName) gives the raw text of an enum
 * value, Class builds an object from the node, IfAny and Withdefaultcolor change nothing in the path, WithPath also
 * checks the parent sections, Profile in ProfileFields picks the enum type. Two names are irregular:
 * getGbsettingsuseOriginalImageIfPossible reads gbsettings.useoriginalimageifpossible and
 * getGbsettingsRootLargeypoIsrtl reads gbsettings.root.largetypo.isrtl.
 * getProfileSectionId and isModulePresent are worked out from the sections' types.
 *
 * Values: colours "#RRGGBB" or "#AARRGGBB" (or a number), enums by the constant's name (see SettingsConstants),
 * margins in dp (the boolean asks for pixels). An absent value gives the caller's default, else 0, false, ""
 * or the enum's neutral constant.
 */
public class Settings {

	private static final String TAG = Settings.class.getSimpleName();

	/**
	 * File name handed to the asset manager in loadFromAssets, opened from the root of the assets
	 * folder.
	 */
	public static final String ASSET_NAME = "settings.json";

	/**
	 * The whole parsed tree, replaced as one reference by setSettings and never edited in place
	 * here. It is volatile so a getter on one thread sees a tree that another thread swapped in.
	 * Null means nothing is loaded, in which case lookups walk an empty object and every getter
	 * returns its default.
	 */
	private static volatile JSONObject sSettings;
	/**
	 * Set the first time getSettings tries the asset, so that automatic read happens at most once,
	 * even when it fails. A direct call to loadFromAssets is not limited by this flag.
	 */
	private static boolean sAssetTried;

	//===========================================================
	// Loading
	//===========================================================

	/** Replaces the settings with the given JSON text. */
	public static void loadSettings(String json) throws JSONException {
		// The text is parsed before anything is replaced. Text that does not parse throws
		// JSONException out of this method and leaves the current tree in place, loaded or not.
		setSettings(new JSONObject(json));
	}

	public static void setSettings(JSONObject settings) {
		// The caller's object itself becomes the live tree, so later changes made to that object
		// show in every getter. Passing null makes isLoaded false again, and getSettings then
		// hands out empty objects unless the asset was never tried.
		sSettings = settings;
		GBLog.i(TAG, "Settings loaded");
	}

	public static boolean isLoaded() {
		// True as soon as any tree was set, even one with no gbsettings key at all, for which
		// every getter still returns defaults.
		return sSettings != null;
	}

	/** Loads the settings shipped in the assets; false if they cannot be read. */
	public static synchronized boolean loadFromAssets() {
		try {
			// Needs an application context. With none, the call fails, the catch below logs it and
			// the method returns false; getSettings checks for a context before calling, other
			// callers do not.
			InputStream in = GBApplication.getAppContext().getAssets().open(ASSET_NAME);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Reads in 8 KB chunks into memory. The bytes are decoded as UTF-8 only after the
				// last chunk, so a multi-byte character split across two reads is still decoded
				// whole.
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
				// Goes through loadSettings, so a successful read replaces whatever tree was
				// loaded before. A parse failure throws past the finally, which still closes the
				// stream, into the catch that returns false.
				loadSettings(out.toString("UTF-8"));
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			// Every failure (missing asset, read error, text that is not JSON) ends here. It is
			// reported only through this log line and the false result, and the previous tree
			// stays.
			GBLog.e(TAG, "Cannot read the settings from the assets", e);
			return false;
		}
	}

	/** The loaded settings, read from the assets if nothing was loaded yet. */
	public static JSONObject getSettings() {
		// The asset is read only when nothing is loaded, it was not tried before and a context
		// exists. Without a context the flag stays unset, so a later call made once a context
		// exists still gets its one attempt.
		if (sSettings == null && !sAssetTried && GBApplication.getAppContext() != null) {
			// Flag set before the read, so a failing read is not repeated on every later lookup.
			sAssetTried = true;
			loadFromAssets();
		}
		// With nothing loaded, a fresh empty object is returned on each call rather than null.
		// Lookups on it find nothing, and callers that walk it never need a null check.
		return sSettings != null ? sSettings : new JSONObject();
	}

	//===========================================================
	// Lookup
	//===========================================================

	private static Object find(Object... path) {
		// Every lookup starts from getSettings, so it triggers the lazy asset read and always sees
		// the tree most recently set.
		Object node = getSettings();
		for (Object key : path) {
			if (node instanceof JSONObject) {
				// On an object every key is turned into text. An int index therefore picks the key
				// "3", and a null section id picks the key "null", which is normally absent and
				// leads to the default.
				node = ((JSONObject) node).opt(String.valueOf(key));
			} else if (node instanceof JSONArray) {
				// On an array an Integer key is a position, and a position out of range gives
				// null. The words "count" and "enabled" give the length and whether it is
				// non-empty. Any other text, such as a field id or the string "3", ends the lookup
				// with null.
				JSONArray array = (JSONArray) node;
				if (key instanceof Integer)
					node = array.opt((Integer) key);
				else if ("count".equals(key))
					node = array.length();
				else if ("enabled".equals(key))
					node = array.length() > 0;
				else
					return null;
			} else {
				// A key below a leaf finds nothing. A leaf is a string, a number, a boolean, or
				// the Integer and Boolean that "count" and "enabled" produce. Example:
				// sections[id].subsections.enabled.x gives null.
				return null;
			}
			// JSON null is handled like an absent key, so a value written as null in the file also
			// yields the getter's default.
			if (node == null || node == JSONObject.NULL)
				return null;
		}
		return node;
	}

	private static String string(String defaultValue, Object... path) {
		Object value = find(path);
		// Only scalars are read as text: the number 12 gives "12" and true gives "true". An object
		// or array sitting under the key gives the default instead.
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			String text = value.toString();
			// An empty string counts as absent. A getter whose default is null returns null both
			// for a missing key and for "", and a getter whose default is "" cannot tell the two
			// apart.
			if (text.length() > 0)
				return text;
		}
		return defaultValue;
	}

	private static int color(int defaultValue, Object... path) {
		Object value = find(path);
		// A JSON number is taken as the packed ARGB int as it stands, with no alpha added. The
		// number 4294901760 narrows to -65536, opaque red, while 16711680 (0xFF0000) stays fully
		// transparent.
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof String) {
			// Surrounding spaces and one leading "#" are dropped, so " #ff0000 " and "FF0000" read
			// alike. Hex letters may be of either case.
			String text = ((String) value).trim();
			if (text.startsWith("#"))
				text = text.substring(1);
			try {
				// Six digits are RGB and get a full alpha: "#FF0000" becomes 0xFFFF0000, which is
				// -65536 as an int.
				if (text.length() == 6)
					return (int) (0xFF000000L | Long.parseLong(text, 16));
				// Eight digits carry their own alpha first (AARRGGBB). They are parsed as a long
				// because values from 0x80000000 up would overflow an int parse, then narrowed:
				// "#80FF0000" gives -2130771968.
				if (text.length() == 8)
					return (int) Long.parseLong(text, 16);
			} catch (NumberFormatException e) {
				// Only text of six or eight characters that is not hex reaches this log. Any other
				// length, such as the short form "#F00" or a colour name, falls through silently
				// to the default.
				GBLog.w(TAG, "Not a colour: " + value);
			}
		}
		return defaultValue;
	}

	private static int integer(int defaultValue, Object... path) {
		Object value = find(path);
		// A JSON number is cut toward zero by intValue, so 14.7 gives 14 and -2.5 gives -2.
		if (value instanceof Number)
			return ((Number) value).intValue();
		// Booleans become 1 or 0, which lets the int getters for show flags accept true and false
		// as well as numbers.
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		if (value instanceof String) {
			try {
				// Text goes through a double and is rounded, so "14.7" gives 15 while the number
				// 14.7 gives 14, and "1e2" gives 100. A result past the int range is cut by the
				// narrowing cast: "1e10" gives 1410065408.
				return (int) Math.round(Double.parseDouble(((String) value).trim()));
			} catch (NumberFormatException e) {
				GBLog.w(TAG, "Not a number: " + value);
			}
		}
		return defaultValue;
	}

	private static float decimal(float defaultValue, Object... path) {
		Object value = find(path);
		// Numbers are kept as written with no range check, so an opacity stored as 80 stays 80.0
		// and is not turned into 0.8.
		if (value instanceof Number)
			return ((Number) value).floatValue();
		// Text is trimmed and parsed as a float. Unlike integer, a boolean is not converted here
		// and gives the default.
		if (value instanceof String) {
			try {
				return Float.parseFloat(((String) value).trim());
			} catch (NumberFormatException e) {
				GBLog.w(TAG, "Not a number: " + value);
			}
		}
		return defaultValue;
	}

	private static boolean bool(boolean defaultValue, Object... path) {
		Object value = find(path);
		// Only a Boolean, a number or text is read; an object or array under the key gives the
		// default.
		if (value instanceof Boolean)
			return (Boolean) value;
		// Numbers are cut to an int before the test, so 0.5 is false, 2 is true and -1 is true.
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		if (value instanceof String) {
			String text = ((String) value).trim();
			// Present text never falls back to the default. Only "true" or "yes" (any case, after
			// trimming) and "1" are true. Anything else, including "" and "on", is false even when
			// the caller passed true as default.
			return "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text) || "1".equals(text);
		}
		return defaultValue;
	}

	private static String[] strings(Object... path) {
		Object value = find(path);
		// Each element becomes text and the order is kept: null elements become "", numbers their
		// digits, and a nested object or array its JSON text.
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			String[] result = new String[array.length()];
			for (int i = 0; i < array.length(); i++)
				result[i] = array.isNull(i) ? "" : array.opt(i).toString();
			return result;
		}
		// A lone string counts as a one-element list, so a key holding "home" reads like ["home"].
		if (value instanceof String)
			return new String[] { (String) value };
		// Never null: a missing key, a number or an object gives an empty array, which callers can
		// loop over with no check.
		return new String[0];
	}

	private static List<Integer> integers(Object... path) {
		// A new list on every call, so a caller may add to it or clear it without touching the
		// tree.
		List<Integer> result = new ArrayList<Integer>();
		Object value = find(path);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++)
				result.add(array.optInt(i));
		}
		// Anything but an array under the key, even a single number, gives an empty list.
		return result;
	}

	private static MinimalArticlesParams minimalArticlesParams(Object... path) {
		// Three copies of the path, each one slot longer, take the three colour keys, and the
		// caller's path is left unchanged. For sections[id].minimal.articleparams[2] the reads are
		// titlecolor, subtitlecolor and backgroundcolor under element 2.
		Object[] title = Arrays.copyOf(path, path.length + 1);
		Object[] subtitle = Arrays.copyOf(path, path.length + 1);
		Object[] background = Arrays.copyOf(path, path.length + 1);
		title[path.length] = "titlecolor";
		subtitle[path.length] = "subtitlecolor";
		background[path.length] = "backgroundcolor";
		// Each colour walks the tree from the root on its own, and each defaults to 0, so an index
		// past the end gives a params object with three zeros rather than null.
		return new MinimalArticlesParams(color(0, title), color(0, subtitle), color(0, background));
	}

	private static int pixels(int dp, boolean inPixels) {
		// The value is returned unchanged when pixels are not asked for, or when no resources are
		// available yet to give a density.
		if (!inPixels || GBApplication.getAppResources() == null)
			return dp;
		// Rounded to the nearest pixel: 10 dp at density 1.5 gives 15, 8 dp at density 2.625 gives
		// 21. A negative margin stays negative after scaling.
		return Math.round(dp * GBApplication.getAppResources().getDisplayMetrics().density);
	}

	//===========================================================
	// Worked out from the sections
	//===========================================================

	/** Id of the first section of type PROFILE, "" if there is none. */
	public static String getProfileSectionId() {
		// Sections are expected as an object keyed by section id. When sections is an array or
		// missing, no id is found and "" comes back.
		Object sections = find("gbsettings", "sections");
		if (sections instanceof JSONObject) {
			Iterator<String> ids = ((JSONObject) sections).keys();
			// Ids are tried in the order JSONObject.keys() yields them and the first PROFILE match
			// wins. Each test reads that id's type through the usual path lookup, so a section
			// with no type is never matched as PROFILE unless the enum maps "" there.
			while (ids.hasNext()) {
				String id = ids.next();
				if (getGbsettingsSectionsType(id) == ModuleType.PROFILE)
					return id;
			}
		}
		// Empty rather than null, so callers compare with "" or test the length to see whether a
		// profile section exists.
		return "";
	}

	/** Whether one of the sections is of the given type. */
	public static boolean isModulePresent(ModuleType type) {
		// Same walk as getProfileSectionId, stopping at the first section whose type equals the
		// one asked. An array of sections, or none at all, gives false.
		Object sections = find("gbsettings", "sections");
		if (sections instanceof JSONObject) {
			Iterator<String> ids = ((JSONObject) sections).keys();
			while (ids.hasNext()) {
				if (getGbsettingsSectionsType(ids.next()) == type)
					return true;
			}
		}
		return false;
	}

	/** Whether the section, or one of the sections leading to it from the root menu, is restricted. */
	public static boolean getGbsettingsSectionsIsrestrictedWithPath(String sectionId) {
		// path collects the chain of ids from a root target down to the section. It is empty when
		// findPath returns false, because findPath takes back on each failed branch what it added.
		List<String> path = new ArrayList<String>();
		// When the section cannot be reached from the root targets, only its own flag is checked.
		// Example: root targets ["a","b"] and a.targets ["c"]; for "c" the path is [a, c], so a
		// restricted "a" makes "c" restricted too.
		if (!findPath(getGbsettingsRootTargets(), sectionId, path))
			path.add(sectionId);
		for (String id : path) {
			// Any restricted id on the path is enough. Only the first path found depth-first is
			// checked, so a second route to the same section through other parents is not looked
			// at.
			if (bool(false, "gbsettings", "sections", id, "isrestricted"))
				return true;
		}
		return false;
	}

	/** Fills path with the sections from one of targets down to sectionId (through the sections' targets). */
	private static boolean findPath(String[] targets, String sectionId, List<String> path) {
		// Depth-first over the targets in their stored order, with path used as the stack of the
		// current route from the root.
		for (String target : targets) {
			// A target already on the current route is skipped, which stops a loop such as a to b
			// to a. The same section may still be visited again through a different branch.
			if (path.contains(target))
				continue;
			path.add(target);
			// The target itself may be the section sought; otherwise its own targets are searched
			// with the route extended by it.
			if (target.equals(sectionId) || findPath(getGbsettingsSectionsTargets(target), sectionId, path))
				return true;
			// Backtrack: the target is taken off before the next sibling is tried, so on failure
			// path is left as it was on entry.
			path.remove(path.size() - 1);
		}
		return false;
	}

	//===========================================================
	// Getters
	//===========================================================

	/** base.url, else the app's base url. */
	public static String getBaseUrl() {
		// An empty base.url counts as absent, since string treats "" as missing.
		String url = string("", "base", "url");
		// GBLinksManager builds its item requests on this value and compares link hosts with it,
		// so a base.url in the settings changes both the requests made and which links count as
		// the app's own site.
		return url.length() > 0 ? url : GBApplication.getAppBaseUrl();
	}

	public static boolean getGbsettingsuseOriginalImageIfPossible() {
		return bool(false, "gbsettings", "useoriginalimageifpossible");
	}

	public static boolean getGbsettingsRootLargeypoIsrtl() {
		return bool(false, "gbsettings", "root", "largetypo", "isrtl");
	}

	/** The section's template, else a video section's the language's video template, else the app's article
	 * template, else an article section's the language's article template, else "[CONTENT]". */
	public static String getGbsettingsSectionDetailHtmltemplate(String sectionId) {
		// The type picks the fallback. VIDEO goes to the language's video template and passes no
		// app template, so gbsettings.articlehtmltemplate never applies to a video section.
		ModuleType type = getGbsettingsSectionsType(sectionId);
		if (type == ModuleType.VIDEO)
			return getGbsettingsSectionDetailHtmltemplate(sectionId, Languages.getVideoTemplateHTML(), null);
		// Example: type ARTICLE, no detail.htmltemplate, and a non-empty
		// gbsettings.articlehtmltemplate; that app template is returned, not the language's
		// article template.
		return getGbsettingsSectionDetailHtmltemplate(sectionId, type == ModuleType.ARTICLE ? Languages.getArticleTemplateHTML() : "[CONTENT]", getGbsettingsArticlehtmltemplate());
	}

	/** The section's template, else articleTemplate if given, else defaultTemplate. */
	public static String getGbsettingsSectionDetailHtmltemplate(String sectionId, String defaultTemplate, String articleTemplate) {
		// An empty or null articleTemplate counts as none, so the fallback becomes
		// defaultTemplate. A non-empty template of the section's own beats both.
		String fallback = (articleTemplate != null && articleTemplate.length() > 0) ? articleTemplate : defaultTemplate;
		// A section template written as "" also counts as absent and gives the fallback. Note the
		// path uses the key "section", not "sections".
		return string(fallback, "gbsettings", "section", sectionId, "detail", "htmltemplate");
	}

	/** The field's placeholder, marked with " *" when the field is required. */
	public static String getGbsettingsSectionsFieldsPlaceholder(String sectionId, String fieldId, boolean isRequired) {
		String placeholder = string("", "gbsettings", "sections", sectionId, "fields", fieldId, "placeholder");
		// The mark is added only when there is placeholder text: "Email" becomes "Email *", while
		// a required field with no placeholder stays "".
		return (isRequired && placeholder.length() > 0) ? placeholder + " *" : placeholder;
	}

	public static String getDisabledimageImageurl() {
		// Read from the top level of the tree, beside gbsettings rather than under it.
		return string("", "disabledimage", "imageurl");
	}

	public static boolean getGBSettingsSectionsEnableiframemanagement(String sectionId) {
		// As with every bool getter, a JSON 1 or the text "yes" also turns this on, and an absent
		// key gives false.
		return bool(false, "gbsettings", "sections", sectionId, "enableiframemanagement");
	}

	public static String getGbsettingsAdsBannerNetwork() {
		return string("", "gbsettings", "ads", "banner", "network");
	}

	public static String getGbsettingsAdsBannerPlacement() {
		return string("", "gbsettings", "ads", "banner", "placement");
	}

	public static String getGbsettingsAdsDetailbannerNetwork() {
		return string("", "gbsettings", "ads", "detailbanner", "network");
	}

	public static String getGbsettingsAdsDetailbannerPlacement() {
		return string("", "gbsettings", "ads", "detailbanner", "placement");
	}

	public static String getGbsettingsAdsNativePlacement() {
		return string("", "gbsettings", "ads", "native", "placement");
	}

	public static int getGbsettingsAdsSplashFrequency() {
		// Absent gives 0. As with every integer getter, "3", 3.0 and 3 all read as 3, and true
		// reads as 1.
		return integer(0, "gbsettings", "ads", "splash", "frequency");
	}

	public static String getGbsettingsAdsSplashNetwork() {
		return string("", "gbsettings", "ads", "splash", "network");
	}

	public static String getGbsettingsAdsSplashPlacement() {
		return string("", "gbsettings", "ads", "splash", "placement");
	}

	public static String getGbsettingsArticlehtmltemplate() {
		// Also the app-wide override that getGbsettingsSectionDetailHtmltemplate applies to
		// non-video sections; "" means no override.
		return string("", "gbsettings", "articlehtmltemplate");
	}

	public static String getGbsettingsAttaginfositeid() {
		// Null default: an absent or empty value comes back as null, not "", so callers test for
		// null to see whether the key is set.
		return string(null, "gbsettings", "attaginfositeid");
	}

	public static String getGbsettingsAttaginfosubdomain() {
		// Null for both a missing and an empty value, like the site id above.
		return string(null, "gbsettings", "attaginfosubdomain");
	}

	public static boolean getGbsettingsAuthentificationComments() {
		return bool(false, "gbsettings", "authentification", "comments");
	}

	public static int getGbsettingsBackgroundcolor() {
		// Absent or unreadable gives 0, which as ARGB is fully transparent black, the same int as
		// an explicit "#00000000".
		return color(0, "gbsettings", "backgroundcolor");
	}

	public static boolean getGbsettingsCompilationSharingAuthdisabled() {
		return bool(false, "gbsettings", "compilation", "sharing", "authdisabled");
	}

	public static String getGbsettingsCountlyapihost() {
		return string("", "gbsettings", "countlyapihost");
	}

	public static String getGbsettingsCountlyappkey() {
		return string("", "gbsettings", "countlyappkey");
	}

	public static String getGbsettingsDatelocalisationFormathour() {
		return string("", "gbsettings", "datelocalisation", "formathour");
	}

	public static String getGbsettingsDatelocalisationFormattxt1() {
		return string("", "gbsettings", "datelocalisation", "formattxt1");
	}

	public static String getGbsettingsDatelocalisationFormattxt2() {
		return string("", "gbsettings", "datelocalisation", "formattxt2");
	}

	public static String getGbsettingsDatelocalisationFormattxt3() {
		return string("", "gbsettings", "datelocalisation", "formattxt3");
	}

	public static String getGbsettingsDatelocalisationFormattxt4() {
		return string("", "gbsettings", "datelocalisation", "formattxt4");
	}

	public static String getGbsettingsDatelocalisationFormattxt5() {
		return string("", "gbsettings", "datelocalisation", "formattxt5");
	}

	public static String getGbsettingsDatelocalisationFormattxt6() {
		return string("", "gbsettings", "datelocalisation", "formattxt6");
	}

	public static String getGbsettingsDatelocalisationFormattxt7() {
		return string("", "gbsettings", "datelocalisation", "formattxt7");
	}

	public static String getGbsettingsDatelocalisationFormattxt8() {
		return string("", "gbsettings", "datelocalisation", "formattxt8");
	}

	public static String getGbsettingsDatelocalisationLocale() {
		return string("", "gbsettings", "datelocalisation", "locale");
	}

	public static String getGbsettingsFlurry() {
		// Null when absent or empty, as for the other keys read here with a null default.
		return string(null, "gbsettings", "flurry");
	}

	public static String getGbsettingsGoogleanalytics() {
		return string(null, "gbsettings", "googleanalytics");
	}

	public static String getGbsettingsGoogleconversionid() {
		return string(null, "gbsettings", "googleconversionid");
	}

	public static String getGbsettingsGoogleconversionpagesviewsandroid() {
		// Null when absent or empty; a number stored here comes back as its digits.
		return string(null, "gbsettings", "googleconversionpagesviewsandroid");
	}

	public static boolean getGbsettingsIsrestricted() {
		return bool(false, "gbsettings", "isrestricted");
	}

	public static boolean getGbsettingsIsrtl() {
		return bool(false, "gbsettings", "isrtl");
	}

	public static int getGbsettingsLoadmoreTextcolor() {
		return color(0, "gbsettings", "loadmore", "textcolor");
	}

	public static int getGbsettingsLoginBackgroundcolor() {
		return color(0, "gbsettings", "login", "backgroundcolor");
	}

	public static String getGbsettingsLoginBaseline() {
		return string("", "gbsettings", "login", "baseline");
	}

	public static int getGbsettingsLoginBaselinefontColor() {
		return color(0, "gbsettings", "login", "baselinefont", "color");
	}

	public static int getGbsettingsLoginBaselinefontSize() {
		// Font sizes are ints: the text "16.5" rounds to 17, but the number 16.5 is cut to 16.
		return integer(0, "gbsettings", "login", "baselinefont", "size");
	}

	public static String getGbsettingsLoginBaselinefontUrl() {
		return string("", "gbsettings", "login", "baselinefont", "url");
	}

	public static String getGbsettingsLoginEffectbackgroundimageImageurl() {
		return string("", "gbsettings", "login", "effectbackgroundimage", "imageurl");
	}

	public static boolean getGbsettingsLoginFacebookenabled() {
		return bool(false, "gbsettings", "login", "facebookenabled");
	}

	public static int getGbsettingsLoginFieldtextfontSize() {
		return integer(0, "gbsettings", "login", "fieldtextfont", "size");
	}

	public static String getGbsettingsLoginFieldtextfontUrl() {
		return string("", "gbsettings", "login", "fieldtextfont", "url");
	}

	public static boolean getGbsettingsLoginHookuserprofile() {
		return bool(false, "gbsettings", "login", "hookuserprofile");
	}

	public static int getGbsettingsLoginLoginButtontextfontColor() {
		return color(0, "gbsettings", "login", "login", "buttontextfont", "color");
	}

	public static int getGbsettingsLoginLoginButtontextfontSize() {
		return integer(0, "gbsettings", "login", "login", "buttontextfont", "size");
	}

	public static String getGbsettingsLoginLoginButtontextfontUrl() {
		return string("", "gbsettings", "login", "login", "buttontextfont", "url");
	}

	public static int getGbsettingsLoginLoginbuttonbackgroundcolor() {
		return color(0, "gbsettings", "login", "loginbuttonbackgroundcolor");
	}

	public static float getGbsettingsLoginLoginbuttonbackgroundopacity() {
		// Opacity comes back as written with no clamping: 1.5 stays 1.5, and an absent value gives
		// 0f.
		return decimal(0f, "gbsettings", "login", "loginbuttonbackgroundopacity");
	}

	public static String getGbsettingsLoginLoginbuttontext() {
		return string("", "gbsettings", "login", "loginbuttontext");
	}

	public static String getGbsettingsLoginLogoImageurl() {
		return string("", "gbsettings", "login", "logo", "imageurl");
	}

	public static int getGbsettingsLoginSigninButtontextfontColor() {
		return color(0, "gbsettings", "login", "signin", "buttontextfont", "color");
	}

	public static int getGbsettingsLoginSigninButtontextfontSize() {
		return integer(0, "gbsettings", "login", "signin", "buttontextfont", "size");
	}

	public static String getGbsettingsLoginSigninButtontextfontUrl() {
		return string("", "gbsettings", "login", "signin", "buttontextfont", "url");
	}

	public static int getGbsettingsLoginSigninbuttonbackgroundcolor() {
		return color(0, "gbsettings", "login", "signinbuttonbackgroundcolor");
	}

	public static float getGbsettingsLoginSigninbuttonbackgroundopacity() {
		return decimal(0f, "gbsettings", "login", "signinbuttonbackgroundopacity");
	}

	public static String getGbsettingsLoginSigninbuttontext() {
		return string("", "gbsettings", "login", "signinbuttontext");
	}

	public static boolean getGbsettingsLoginSignupenabled() {
		return bool(false, "gbsettings", "login", "signupenabled");
	}

	public static int getGbsettingsLoginSkipButtontextfontColor() {
		return color(0, "gbsettings", "login", "skip", "buttontextfont", "color");
	}

	public static int getGbsettingsLoginSkipButtontextfontSize() {
		return integer(0, "gbsettings", "login", "skip", "buttontextfont", "size");
	}

	public static String getGbsettingsLoginSkipButtontextfontUrl() {
		return string("", "gbsettings", "login", "skip", "buttontextfont", "url");
	}

	public static int getGbsettingsLoginSkipbuttonbackgroundcolor() {
		return color(0, "gbsettings", "login", "skipbuttonbackgroundcolor");
	}

	public static boolean getGbsettingsLoginSkipenabled() {
		return bool(false, "gbsettings", "login", "skipenabled");
	}

	public static LoginTemplate getGbsettingsLoginTemplate() {
		// The raw text, or "" when absent, is passed to LoginTemplate.fromString, which alone
		// decides the constant; a number stored here reaches it as its digits.
		return LoginTemplate.fromString(string("", "gbsettings", "login", "template"));
	}

	public static String getGbsettingsLoginTerms() {
		return string("", "gbsettings", "login", "terms");
	}

	public static int getGbsettingsLoginTextfontColor() {
		return color(0, "gbsettings", "login", "textfont", "color");
	}

	public static String getGbsettingsLoginTextfontFonttype() {
		return string("", "gbsettings", "login", "textfont", "fonttype");
	}

	public static int getGbsettingsLoginTextfontSize() {
		return integer(0, "gbsettings", "login", "textfont", "size");
	}

	public static String getGbsettingsLoginTextfontUrl() {
		return string("", "gbsettings", "login", "textfont", "url");
	}

	public static String getGbsettingsLoginTitle() {
		return string("", "gbsettings", "login", "title");
	}

	public static int getGbsettingsLoginTitlefontColor() {
		return color(0, "gbsettings", "login", "titlefont", "color");
	}

	public static int getGbsettingsLoginTitlefontSize() {
		return integer(0, "gbsettings", "login", "titlefont", "size");
	}

	public static String getGbsettingsLoginTitlefontUrl() {
		return string("", "gbsettings", "login", "titlefont", "url");
	}

	public static boolean getGbsettingsLoginTwitterenabled() {
		return bool(false, "gbsettings", "login", "twitterenabled");
	}

	public static String getGbsettingsLoginUnauthorizedsubtitle() {
		return string("", "gbsettings", "login", "unauthorizedsubtitle");
	}

	public static String getGbsettingsLoginUnauthorizedtitle() {
		return string("", "gbsettings", "login", "unauthorizedtitle");
	}

	public static int getGbsettingsMarginBottom(boolean inPixels) {
		// The stored margin is in dp. With inPixels true it is scaled by the display density (12
		// dp at density 3 gives 36); otherwise it is returned as stored.
		return pixels(integer(0, "gbsettings", "margin", "bottom"), inPixels);
	}

	public static int getGbsettingsMarginLeft(boolean inPixels) {
		return pixels(integer(0, "gbsettings", "margin", "left"), inPixels);
	}

	public static int getGbsettingsMarginRight(boolean inPixels) {
		return pixels(integer(0, "gbsettings", "margin", "right"), inPixels);
	}

	public static int getGbsettingsMarginTop(boolean inPixels) {
		return pixels(integer(0, "gbsettings", "margin", "top"), inPixels);
	}

	public static int getGbsettingsNavbarButtoniconcolor() {
		return color(0, "gbsettings", "navbar", "buttoniconcolor");
	}

	public static int getGbsettingsNavbarPulltorefresh() {
		return color(0, "gbsettings", "navbar", "pulltorefresh");
	}

	public static int getGbsettingsNavbarTitlefontColor() {
		return color(0, "gbsettings", "navbar", "titlefont", "color");
	}

	public static String getGbsettingsNocontentimageImageurl(String sectionId) {
		return string("", "gbsettings", "nocontentimage", "imageurl");
	}

	public static String getGbsettingsRadiumoneappid() {
		return string("", "gbsettings", "radiumoneappid");
	}

	public static String getGbsettingsRatingpopupEmail() {
		return string("", "gbsettings", "ratingpopup", "email");
	}

	public static boolean getGbsettingsRatingpopupEnabled() {
		return bool(false, "gbsettings", "ratingpopup", "enabled");
	}

	public static int getGbsettingsRatingpopupLaunchingrate() {
		return integer(0, "gbsettings", "ratingpopup", "launchingrate");
	}

	public static String getGbsettingsRatingpopupPopupliketitle() {
		return string("", "gbsettings", "ratingpopup", "popupliketitle");
	}

	public static String getGbsettingsRatingpopupPopupratetitle() {
		return string("", "gbsettings", "ratingpopup", "popupratetitle");
	}

	public static int getGbsettingsRootGridMyaccountlinkcolor() {
		return color(0, "gbsettings", "root", "grid", "myaccountlinkcolor");
	}

	public static int getGbsettingsRootGridNbicons() {
		return integer(0, "gbsettings", "root", "grid", "nbicons");
	}

	public static int getGbsettingsRootGridOffcolor() {
		return color(0, "gbsettings", "root", "grid", "offcolor");
	}

	public static int getGbsettingsRootGridOncolor() {
		return color(0, "gbsettings", "root", "grid", "oncolor");
	}

	public static int getGbsettingsRootGridPagebackgroundcolor() {
		return color(0, "gbsettings", "root", "grid", "pagebackgroundcolor");
	}

	public static String getGbsettingsRootGridPagebackgroundimageImageUrl() {
		return string("", "gbsettings", "root", "grid", "pagebackgroundimage", "image", "url");
	}

	public static int getGbsettingsRootGridSectionparamsIconcolor(String sectionId) {
		// sectionparams is keyed by section id here, so it must be an object: if it is an array, a
		// string key on it finds nothing and the colour is 0.
		return color(0, "gbsettings", "root", "grid", "sectionparams", sectionId, "iconcolor");
	}

	public static String getGbsettingsRootGridSectionparamsIcontextureImageurl(String sectionId) {
		// Keyed by section id like the icon colour above; an array under sectionparams gives "".
		return string("", "gbsettings", "root", "grid", "sectionparams", sectionId, "icontexture", "imageurl");
	}

	public static int getGbsettingsRootGridTextfontSize() {
		return integer(0, "gbsettings", "root", "grid", "textfont", "size");
	}

	public static String getGbsettingsRootGridTitle() {
		return string("", "gbsettings", "root", "grid", "title");
	}

	public static int getGbsettingsRootGridTitlefontColor() {
		return color(0, "gbsettings", "root", "grid", "titlefont", "color");
	}

	public static int getGbsettingsRootGridTitlefontSize() {
		return integer(0, "gbsettings", "root", "grid", "titlefont", "size");
	}

	public static String getGbsettingsRootGridTitlefontUrl() {
		return string("", "gbsettings", "root", "grid", "titlefont", "url");
	}

	public static String getGbsettingsRootGridTitleimageImageurl() {
		return string("", "gbsettings", "root", "grid", "titleimage", "imageurl");
	}

	public static int getGbsettingsRootHeaderBackgroundcolor() {
		return color(0, "gbsettings", "root", "header", "backgroundcolor");
	}

	public static String getGbsettingsRootHeaderBackgroundimageImageurl() {
		// Null, not "", when there is no background image or its url is empty, so callers can test
		// for absence directly.
		return string(null, "gbsettings", "root", "header", "backgroundimage", "imageurl");
	}

	public static String getGbsettingsRootHeaderTitle() {
		return string("", "gbsettings", "root", "header", "title");
	}

	public static int getGbsettingsRootHeaderTitlefontColor() {
		return color(0, "gbsettings", "root", "header", "titlefont", "color");
	}

	public static int getGbsettingsRootHeaderTitlefontShadowColor() {
		return color(0, "gbsettings", "root", "header", "titlefont", "shadow", "color");
	}

	public static float getGbsettingsRootHeaderTitlefontShadowOrientationleft() {
		return decimal(0f, "gbsettings", "root", "header", "titlefont", "shadow", "orientationleft");
	}

	public static float getGbsettingsRootHeaderTitlefontShadowOrientationtop() {
		return decimal(0f, "gbsettings", "root", "header", "titlefont", "shadow", "orientationtop");
	}

	public static float getGbsettingsRootHeaderTitlefontShadowSize() {
		return decimal(0f, "gbsettings", "root", "header", "titlefont", "shadow", "size");
	}

	public static int getGbsettingsRootHeaderTitlefontSize() {
		return integer(0, "gbsettings", "root", "header", "titlefont", "size");
	}

	public static String getGbsettingsRootHeaderTitlefontUrl() {
		return string("", "gbsettings", "root", "header", "titlefont", "url");
	}

	public static String getGbsettingsRootHeaderTitleimageImageurl() {
		// Null default like the header background image, so a missing title image is told apart by
		// a null check.
		return string(null, "gbsettings", "root", "header", "titleimage", "imageurl");
	}

	public static int getGbsettingsRootHomemenunbitems() {
		// -1 when absent, which keeps "not set" apart from an explicit 0 items.
		return integer(-1, "gbsettings", "root", "homemenunbitems");
	}

	public static int getGbsettingsRootLargetypoSectionparamsColor(int index) {
		// Indexed by position: sectionparams is read as an array, and an object keyed "0", "1" and
		// so on works too, since the index becomes a key there. A position past the end gives 0.
		return color(0, "gbsettings", "root", "largetypo", "sectionparams", index, "color");
	}

	public static int getGbsettingsRootLargetypoSectionparamsCount() {
		// Length of the sectionparams array. It is 0 when absent, and also when sectionparams is
		// an object without its own "count" key, since "count" is then looked up as an ordinary
		// key.
		return integer(0, "gbsettings", "root", "largetypo", "sectionparams", "count");
	}

	public static int getGbsettingsRootLargetypoTextfontColor() {
		return color(0, "gbsettings", "root", "largetypo", "textfont", "color");
	}

	public static String getGbsettingsRootLargetypoTextfontUrl() {
		return string("", "gbsettings", "root", "largetypo", "textfont", "url");
	}

	public static int getGbsettingsRootLittlemenuBackgroundcolor() {
		return color(0, "gbsettings", "root", "littlemenu", "backgroundcolor");
	}

	public static String getGbsettingsRootLittlemenuBackgroundimageImageUrl() {
		// Null default: an absent or empty url comes back as null.
		return string(null, "gbsettings", "root", "littlemenu", "backgroundimage", "image", "url");
	}

	public static int getGbsettingsRootLittlemenuCellheight() {
		// -1 when absent, so an unset cell height is told apart from an explicit 0.
		return integer(-1, "gbsettings", "root", "littlemenu", "cellheight");
	}

	public static boolean getGbsettingsRootLittlemenuNoshadow() {
		return bool(false, "gbsettings", "root", "littlemenu", "noshadow");
	}

	public static boolean getGbsettingsRootLittlemenuNolabels() {
		return bool(false, "gbsettings", "root", "littlemenu", "nolabels");
	}

	public static int getGbsettingsRootLittlemenuSeparatorcolor() {
		return color(0, "gbsettings", "root", "littlemenu", "separatorcolor");
	}

	public static SeparatorType getGbsettingsRootLittlemenuSeparatortype() {
		return SeparatorType.fromString(string("", "gbsettings", "root", "littlemenu", "separatortype"));
	}

	public static int getGbsettingsRootLittlemenuWidth() {
		// -1 when absent, like the cell height.
		return integer(-1, "gbsettings", "root", "littlemenu", "width");
	}

	public static int getGbsettingsRootMenuBackgroundcolor() {
		return color(0, "gbsettings", "root", "menu", "backgroundcolor");
	}

	public static String getGbsettingsRootMenuBackgroundimageImageUrl() {
		return string(null, "gbsettings", "root", "menu", "backgroundimage", "image", "url");
	}

	public static int getGbsettingsRootMenuCellheight() {
		// -1 when absent, so callers can see that no height was set.
		return integer(-1, "gbsettings", "root", "menu", "cellheight");
	}

	public static boolean getGbsettingsRootMenuIscentered() {
		return bool(false, "gbsettings", "root", "menu", "iscentered");
	}

	public static boolean getGbsettingsRootMenuNoheader() {
		return bool(false, "gbsettings", "root", "menu", "noheader");
	}

	public static boolean getGbsettingsRootMenuNoicon() {
		return bool(false, "gbsettings", "root", "menu", "noicon");
	}

	public static boolean getGbsettingsRootMenuNoshadow() {
		return bool(false, "gbsettings", "root", "menu", "noshadow");
	}

	public static int getGbsettingsRootMenuSeparatorcolor() {
		return color(0, "gbsettings", "root", "menu", "separatorcolor");
	}

	public static SeparatorType getGbsettingsRootMenuSeparatortype() {
		return SeparatorType.fromString(string("", "gbsettings", "root", "menu", "separatortype"));
	}

	public static int getGbsettingsRootMenuWidth() {
		// -1 when absent, like the menu cell height.
		return integer(-1, "gbsettings", "root", "menu", "width");
	}

	public static int getGbsettingsRootOtherBackgroundColorIfAny() {
		return color(0, "gbsettings", "root", "other", "background", "color");
	}

	public static String getGbsettingsRootOtherBackgroundimageImageurlIfAny() {
		return string("", "gbsettings", "root", "other", "backgroundimage", "imageurl");
	}

	public static String getGbsettingsRootOtherIconmenuNormalTextureImageurl() {
		return string("", "gbsettings", "root", "other", "iconmenu", "normal", "texture", "imageurl");
	}

	public static int getGbsettingsRootOtherIconmenuNormalcolor() {
		return color(0, "gbsettings", "root", "other", "iconmenu", "normalcolor");
	}

	public static boolean getGbsettingsRootOtherNavbarAlignleftlogo() {
		return bool(false, "gbsettings", "root", "other", "navbar", "alignleftlogo");
	}

	public static int getGbsettingsRootOtherNavbarBackgroundcolor() {
		return color(0, "gbsettings", "root", "other", "navbar", "backgroundcolor");
	}

	public static NavbarEffect getGbsettingsRootOtherNavbarEffect() {
		// The text is passed to NavbarEffect.fromString as read; a number stored here reaches it
		// as its digits, such as "2".
		return NavbarEffect.fromString(string("", "gbsettings", "root", "other", "navbar", "effect"));
	}

	public static String getGbsettingsRootOtherNavbarEffectbackgroundimageImageUrl() {
		return string("", "gbsettings", "root", "other", "navbar", "effectbackgroundimage", "image", "url");
	}

	public static String getGbsettingsRootOtherNavbarTitle() {
		return string("", "gbsettings", "root", "other", "navbar", "title");
	}

	public static int getGbsettingsRootOtherNavbarTitlefontColor() {
		return color(0, "gbsettings", "root", "other", "navbar", "titlefont", "color");
	}

	public static int getGbsettingsRootOtherNavbarTitlefontShadowColor() {
		return color(0, "gbsettings", "root", "other", "navbar", "titlefont", "shadow", "color");
	}

	public static float getGbsettingsRootOtherNavbarTitlefontShadowOrientationleft() {
		// Shadow offsets are floats and may be negative: "-1.5" reads as -1.5f, and an absent
		// offset gives 0f.
		return decimal(0f, "gbsettings", "root", "other", "navbar", "titlefont", "shadow", "orientationleft");
	}

	public static float getGbsettingsRootOtherNavbarTitlefontShadowOrientationtop() {
		return decimal(0f, "gbsettings", "root", "other", "navbar", "titlefont", "shadow", "orientationtop");
	}

	public static float getGbsettingsRootOtherNavbarTitlefontShadowSize() {
		return decimal(0f, "gbsettings", "root", "other", "navbar", "titlefont", "shadow", "size");
	}

	public static int getGbsettingsRootOtherNavbarTitlefontSize() {
		return integer(0, "gbsettings", "root", "other", "navbar", "titlefont", "size");
	}

	public static String getGbsettingsRootOtherNavbarTitlefontUrl() {
		return string("", "gbsettings", "root", "other", "navbar", "titlefont", "url");
	}

	public static String getGbsettingsRootOtherNavbarTitleimageImageUrl() {
		return string("", "gbsettings", "root", "other", "navbar", "titleimage", "image", "url");
	}

	public static NavbarType getGbsettingsRootOtherNavbarType() {
		// The raw text, "" when absent, goes to NavbarType.fromString.
		return NavbarType.fromString(string("", "gbsettings", "root", "other", "navbar", "type"));
	}

	public static int getGbsettingsRootOtherSeparatorcolor() {
		return color(0, "gbsettings", "root", "other", "separatorcolor");
	}

	public static SeparatorType getGbsettingsRootOtherSeparatortype() {
		return SeparatorType.fromString(string("", "gbsettings", "root", "other", "separatortype"));
	}

	public static int getGbsettingsRootOtherTextfontColor() {
		return color(0, "gbsettings", "root", "other", "textfont", "color");
	}

	public static int getGbsettingsRootOtherTextfontSize() {
		return integer(0, "gbsettings", "root", "other", "textfont", "size");
	}

	public static String getGbsettingsRootOtherTextfontUrl() {
		return string("", "gbsettings", "root", "other", "textfont", "url");
	}

	public static String getGbsettingsRootScratchControllerurl() {
		return string("", "gbsettings", "root", "scratch", "controllerurl");
	}

	public static int getGbsettingsRootSlateMenubackgroundcolor() {
		return color(0, "gbsettings", "root", "slate", "menubackgroundcolor");
	}

	public static String getGbsettingsRootSlateMenubackgroundimageImageUrl() {
		return string("", "gbsettings", "root", "slate", "menubackgroundimage", "image", "url");
	}

	public static int getGbsettingsRootSlateMyaccountlinkcolor() {
		return color(0, "gbsettings", "root", "slate", "myaccountlinkcolor");
	}

	public static int getGbsettingsRootSlateOffcolor() {
		return color(0, "gbsettings", "root", "slate", "offcolor");
	}

	public static int getGbsettingsRootSlateOncolor() {
		return color(0, "gbsettings", "root", "slate", "oncolor");
	}

	public static int getGbsettingsRootSlatePagebackgroundcolor() {
		return color(0, "gbsettings", "root", "slate", "pagebackgroundcolor");
	}

	public static String getGbsettingsRootSlatePagebackgroundimageImageUrl() {
		return string("", "gbsettings", "root", "slate", "pagebackgroundimage", "image", "url");
	}

	public static int getGbsettingsRootSlateTextfontSize() {
		return integer(0, "gbsettings", "root", "slate", "textfont", "size");
	}

	public static String getGbsettingsRootSlateTitle() {
		return string("", "gbsettings", "root", "slate", "title");
	}

	public static int getGbsettingsRootSlateTitlefontColor() {
		return color(0, "gbsettings", "root", "slate", "titlefont", "color");
	}

	public static int getGbsettingsRootSlateTitlefontSize() {
		return integer(0, "gbsettings", "root", "slate", "titlefont", "size");
	}

	public static String getGbsettingsRootSlateTitlefontUrl() {
		return string("", "gbsettings", "root", "slate", "titlefont", "url");
	}

	public static String getGbsettingsRootSlateTitleimageImageurl() {
		return string("", "gbsettings", "root", "slate", "titleimage", "imageurl");
	}

	public static float getGbsettingsRootSwipeWidthPercentage() {
		// The percentage as written: 80 stays 80.0f, and no conversion to a fraction is done here.
		return decimal(0f, "gbsettings", "root", "swipe", "width", "percentage");
	}

	public static String[] getGbsettingsRootTargets() {
		// The starting points of findPath. A single string here counts as one target, and a
		// missing key gives an empty array.
		return strings("gbsettings", "root", "targets");
	}

	public static RootType getGbsettingsRootType() {
		// The raw text, "" when absent, goes to RootType.fromString.
		return RootType.fromString(string("", "gbsettings", "root", "type"));
	}

	public static boolean getGbsettingsRootTypoIsrtl() {
		return bool(false, "gbsettings", "root", "typo", "isrtl");
	}

	public static int getGbsettingsRootTypoPagebackgroundcolor() {
		return color(0, "gbsettings", "root", "typo", "pagebackgroundcolor");
	}

	public static String getGbsettingsRootTypoPagebackgroundimageImageurl() {
		return string("", "gbsettings", "root", "typo", "pagebackgroundimage", "imageurl");
	}

	public static int getGbsettingsRootTypoSectionparamsColor(int index) {
		// Indexed by position like the large typo colours; a position past the end gives 0.
		return color(0, "gbsettings", "root", "typo", "sectionparams", index, "color");
	}

	public static int getGbsettingsRootTypoTextfontColor() {
		return color(0, "gbsettings", "root", "typo", "textfont", "color");
	}

	public static int getGbsettingsRootTypoTextfontSize() {
		return integer(0, "gbsettings", "root", "typo", "textfont", "size");
	}

	public static String getGbsettingsRootTypoTextfontUrl() {
		return string("", "gbsettings", "root", "typo", "textfont", "url");
	}

	public static int getGbsettingsSectionDetailBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "backgroundcolor");
	}

	public static int getGbsettingsSectionDetailButtonbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "buttonbackgroundcolor");
	}

	public static String getGbsettingsSectionDetailButtonbackgroundtextureImageurl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "buttonbackgroundtexture", "imageurl");
	}

	public static int getGbsettingsSectionDetailButtontextcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "buttontextcolor");
	}

	public static int getGbsettingsSectionDetailCommentauthorcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "commentauthorcolor");
	}

	public static int getGbsettingsSectionDetailCommentdatecolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "commentdatecolor");
	}

	public static int getGbsettingsSectionDetailCommentlistbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "commentlistbackgroundcolor");
	}

	public static float getGbsettingsSectionDetailCommentlistbackgroundopacity(String sectionId) {
		// Opacity as written, 0f when absent; text such as "0.6" is parsed too.
		return decimal(0f, "gbsettings", "section", sectionId, "detail", "commentlistbackgroundopacity");
	}

	public static int getGbsettingsSectionDetailCommentpostbarbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "commentpostbarbackgroundcolor");
	}

	public static float getGbsettingsSectionDetailCommentpostbarbackgroundopacity(String sectionId) {
		return decimal(0f, "gbsettings", "section", sectionId, "detail", "commentpostbarbackgroundopacity");
	}

	public static int getGbsettingsSectionDetailCommentpostbariconcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "commentpostbariconcolor");
	}

	public static String getGbsettingsSectionDetailCommentsdate(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "commentsdate");
	}

	public static int getGbsettingsSectionDetailCommenttextbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "commenttextbackgroundcolor");
	}

	public static int getGbsettingsSectionDetailCommenttextcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "commenttextcolor");
	}

	public static ContentTemplateType getGbsettingsSectionDetailContenttemplate(String sectionId) {
		// The raw text, "" when absent, goes to ContentTemplateType.fromString.
		return ContentTemplateType.fromString(string("", "gbsettings", "section", sectionId, "detail", "contenttemplate"));
	}

	public static boolean getGbsettingsSectionDetailCoverbordersenabled(String sectionId) {
		return bool(false, "gbsettings", "section", sectionId, "detail", "coverbordersenabled");
	}

	public static String getGbsettingsSectionDetailCustomcss(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "customcss");
	}

	public static int getGbsettingsSectionDetailEntitledfontColor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "entitledfont", "color");
	}

	public static int getGbsettingsSectionDetailEntitledfontSize(String sectionId) {
		return integer(0, "gbsettings", "section", sectionId, "detail", "entitledfont", "size");
	}

	public static String getGbsettingsSectionDetailEntitledfontUrl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "entitledfont", "url");
	}

	public static int getGbsettingsSectionDetailEqualizerColor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "equalizer", "color");
	}

	public static boolean getGbsettingsSectionDetailEqualizerEnabled(String sectionId) {
		// A JSON 1 or "yes" also turns the equalizer on.
		return bool(false, "gbsettings", "section", sectionId, "detail", "equalizer", "enabled");
	}

	public static float getGbsettingsSectionDetailEqualizerOpacity(String sectionId) {
		return decimal(0f, "gbsettings", "section", sectionId, "detail", "equalizer", "opacity");
	}

	public static boolean getGbsettingsSectionDetailHidegradient(String sectionId) {
		return bool(false, "gbsettings", "section", sectionId, "detail", "hidegradient");
	}

	public static boolean getGbsettingsSectionDetailHidephotos(String sectionId) {
		return bool(false, "gbsettings", "section", sectionId, "detail", "hidephotos");
	}

	public static String getGbsettingsSectionDetailInfoscontenttype(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "infoscontenttype");
	}

	public static int getGbsettingsSectionDetailInfosfontColor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "infosfont", "color");
	}

	public static int getGbsettingsSectionDetailInfosfontSize(String sectionId) {
		return integer(0, "gbsettings", "section", sectionId, "detail", "infosfont", "size");
	}

	public static String getGbsettingsSectionDetailInfosfontUrl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "infosfont", "url");
	}

	public static int getGbsettingsSectionDetailLinkcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "linkcolor");
	}

	public static int getGbsettingsSectionDetailListbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "listbackgroundcolor");
	}

	public static float getGbsettingsSectionDetailListbackgroundopacity(String sectionId) {
		return decimal(0f, "gbsettings", "section", sectionId, "detail", "listbackgroundopacity");
	}

	public static int getGbsettingsSectionDetailMiniplayerbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "miniplayerbackgroundcolor");
	}

	public static int getGbsettingsSectionDetailPlayertintcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "playertintcolor");
	}

	public static boolean getGbsettingsSectionDetailProfilephotoasbanner(String sectionId) {
		return bool(false, "gbsettings", "section", sectionId, "detail", "profilephotoasbanner");
	}

	public static boolean getGbsettingsSectionDetailShareenabled(String sectionId) {
		return bool(false, "gbsettings", "section", sectionId, "detail", "shareenabled");
	}

	public static boolean getGbsettingsSectionDetailShownavbartitle(String sectionId) {
		return bool(false, "gbsettings", "section", sectionId, "detail", "shownavbartitle");
	}

	public static String getGbsettingsSectionDetailSubtitlefontAlign(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "subtitlefont", "align");
	}

	public static int getGbsettingsSectionDetailSubtitlefontColor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "subtitlefont", "color");
	}

	public static String getGbsettingsSectionDetailSubtitlefontFonttype(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "subtitlefont", "fonttype");
	}

	public static int getGbsettingsSectionDetailSubtitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "section", sectionId, "detail", "subtitlefont", "size");
	}

	public static String getGbsettingsSectionDetailSubtitlefontUrl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "subtitlefont", "url");
	}

	public static TemplateType getGbsettingsSectionDetailTemplate(String sectionId) {
		// The raw text, "" when absent, goes to TemplateType.fromString; this reads the singular
		// "section" key, unlike getGbsettingsSectionsTemplate.
		return TemplateType.fromString(string("", "gbsettings", "section", sectionId, "detail", "template"));
	}

	public static int getGbsettingsSectionDetailTextBackgroundColor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "text", "background", "color");
	}

	public static float getGbsettingsSectionDetailTextBackgroundOpacity(String sectionId) {
		return decimal(0f, "gbsettings", "section", sectionId, "detail", "text", "background", "opacity");
	}

	public static String getGbsettingsSectionDetailTextfontAlign(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "textfont", "align");
	}

	public static int getGbsettingsSectionDetailTextfontColor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "textfont", "color");
	}

	public static String getGbsettingsSectionDetailTextfontFonttype(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "textfont", "fonttype");
	}

	public static int getGbsettingsSectionDetailTextfontSize(String sectionId) {
		return integer(0, "gbsettings", "section", sectionId, "detail", "textfont", "size");
	}

	public static String getGbsettingsSectionDetailTextfontUrl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "textfont", "url");
	}

	public static String getGbsettingsSectionDetailTitlefontAlign(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "titlefont", "align");
	}

	public static int getGbsettingsSectionDetailTitlefontColor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "titlefont", "color");
	}

	public static String getGbsettingsSectionDetailTitlefontFonttype(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "titlefont", "fonttype");
	}

	public static int getGbsettingsSectionDetailTitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "section", sectionId, "detail", "titlefont", "size");
	}

	public static String getGbsettingsSectionDetailTitlefontUrl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "titlefont", "url");
	}

	public static int getGbsettingsSectionDetailToolbarBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "toolbar", "backgroundcolor");
	}

	public static String getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "toolbar", "backgroundimage", "image", "url");
	}

	public static String getGbsettingsSectionDetailToolbarButtonIconImageImageurl(String sectionId, int index) {
		// index picks an element of the button list; a position past its end, or a button without
		// an icon, gives "".
		return string("", "gbsettings", "section", sectionId, "detail", "toolbar", "button", index, "icon", "image", "imageurl");
	}

	public static String getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(String sectionId, int index) {
		return string("", "gbsettings", "section", sectionId, "detail", "toolbar", "button", index, "iconminus", "image", "imageurl");
	}

	public static String getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(String sectionId, int index) {
		return string("", "gbsettings", "section", sectionId, "detail", "toolbar", "button", index, "iconplus", "image", "imageurl");
	}

	public static ToolbarButtonType getGbsettingsSectionDetailToolbarButtonType(String sectionId, int index) {
		// The type of the button at index. A position past the end passes "" to
		// ToolbarButtonType.fromString.
		return ToolbarButtonType.fromString(string("", "gbsettings", "section", sectionId, "detail", "toolbar", "button", index, "type"));
	}

	public static List<Integer> getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(String sectionId) {
		// Only an object under buttons can reach the list. If buttons is an array, "enabled" there
		// yields a boolean, "indexes" below it finds nothing, and the result is an empty list.
		return integers("gbsettings", "section", sectionId, "detail", "toolbar", "buttons", "enabled", "indexes");
	}

	public static int getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "toolbar", "icons", "normalbackgroundcolor");
	}

	public static String getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "toolbar", "icons", "normalbackgroundimage", "imageurl");
	}

	public static int getGbsettingsSectionDetailToolbarIconsNormalcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "toolbar", "icons", "normalcolor");
	}

	public static String getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "toolbar", "icons", "normaltexture", "imageurl");
	}

	public static int getGbsettingsSectionDetailToolbarIconsSelectedcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "toolbar", "icons", "selectedcolor");
	}

	public static String getGbsettingsSectionDetailToolbarIconsSelectedtextureImageurl(String sectionId) {
		return string("", "gbsettings", "section", sectionId, "detail", "toolbar", "icons", "selectedtexture", "imageurl");
	}

	public static float getGbsettingsSectionDetailToolbarOpacity(String sectionId) {
		// Toolbar opacity as written, 0f when absent.
		return decimal(0f, "gbsettings", "section", sectionId, "detail", "toolbar", "opacity");
	}

	public static int getGbsettingsSectionDetailToolbarPagerBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "toolbar", "pager", "backgroundcolor");
	}

	public static int getGbsettingsSectionDetailToolbarPagerOffcolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "toolbar", "pager", "offcolor");
	}

	public static int getGbsettingsSectionDetailToolbarPagerOncolor(String sectionId) {
		return color(0, "gbsettings", "section", sectionId, "detail", "toolbar", "pager", "oncolor");
	}

	public static float getGbsettingsSectionLogoCornerRadius(String sectionId) {
		return decimal(0f, "gbsettings", "section", sectionId, "logo", "corner", "radius");
	}

	public static boolean getGbsettingsSectionShowLogo(String sectionId) {
		return bool(false, "gbsettings", "section", sectionId, "show", "logo");
	}

	public static boolean getGbsettingsSectionsAcceptcookies(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "acceptcookies");
	}

	public static int getGbsettingsSectionsAdvancedsearchBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "advancedsearch", "backgroundcolor");
	}

	public static float getGbsettingsSectionsAdvancedsearchBackgroundopacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "advancedsearch", "backgroundopacity");
	}

	public static String[] getGbsettingsSectionsAdvancedsearchFilters(String sectionId) {
		// Filters come back in stored order; a single filter written as a string gives one
		// element, and none gives an empty array.
		return strings("gbsettings", "sections", sectionId, "advancedsearch", "filters");
	}

	public static int getGbsettingsSectionsAdvancedsearchTitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "advancedsearch", "titlefont", "color");
	}

	public static String getGbsettingsSectionsAdvancedsearchTitlefontFonttype(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "advancedsearch", "titlefont", "fonttype");
	}

	public static int getGbsettingsSectionsAdvancedsearchTitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "advancedsearch", "titlefont", "size");
	}

	public static boolean getGbsettingsSectionsAllowavatar(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "allowavatar");
	}

	public static String getGbsettingsSectionsArticleContent(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "article", "content");
	}

	public static int getGbsettingsSectionsArticleImagesCount(String sectionId) {
		// Length of the images array, 0 when absent or when images is an object without its own
		// count.
		return integer(0, "gbsettings", "sections", sectionId, "article", "images", "count");
	}

	public static String getGbsettingsSectionsArticleImagesId(String sectionId, int index) {
		// Id of the image at index, read as text; a numeric id comes back as its digits.
		return string("", "gbsettings", "sections", sectionId, "article", "images", index, "id");
	}

	public static String getGbsettingsSectionsArticleImagesImageurl(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "article", "images", index, "imageurl");
	}

	public static String getGbsettingsSectionsArticleTitle(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "article", "title");
	}

	public static boolean getGbsettingsSectionsAuth(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "auth");
	}

	public static int getGbsettingsSectionsBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "backgroundcolor");
	}

	public static String getGbsettingsSectionsBackgroundimageImageurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "backgroundimage", "imageurl");
	}

	public static int getGbsettingsSectionsBannerBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "banner", "backgroundcolor");
	}

	public static float getGbsettingsSectionsBannerBackgroundopacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "banner", "backgroundopacity");
	}

	public static int getGbsettingsSectionsBannerTextfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "banner", "textfont", "color");
	}

	public static int getGbsettingsSectionsBannerTextfontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "banner", "textfont", "size");
	}

	public static String getGbsettingsSectionsBannerTextfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "banner", "textfont", "url");
	}

	public static int getGbsettingsSectionsBannerbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "bannerbackgroundcolor");
	}

	public static int getGbsettingsSectionsBannerinfosfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "bannerinfosfont", "color");
	}

	public static int getGbsettingsSectionsBannerinfosfontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "bannerinfosfont", "size");
	}

	public static String getGbsettingsSectionsBannerinfosfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "bannerinfosfont", "url");
	}

	public static int getGbsettingsSectionsBannersubtitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "bannersubtitlefont", "color");
	}

	public static int getGbsettingsSectionsBannersubtitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "bannersubtitlefont", "size");
	}

	public static String getGbsettingsSectionsBannersubtitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "bannersubtitlefont", "url");
	}

	public static int getGbsettingsSectionsBannertitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "bannertitlefont", "color");
	}

	public static int getGbsettingsSectionsBannertitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "bannertitlefont", "size");
	}

	public static String getGbsettingsSectionsBannertitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "bannertitlefont", "url");
	}

	public static int getGbsettingsSectionsBordercolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "bordercolor");
	}

	public static int getGbsettingsSectionsButtonbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "buttonbackgroundcolor");
	}

	public static int getGbsettingsSectionsButtoncolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "buttoncolor");
	}

	public static int getGbsettingsSectionsCategoriesCircleBordercolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "categories", "circle", "bordercolor");
	}

	public static int getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "categories", "circle", "normalbackgroundcolor");
	}

	public static String getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "categories", "circle", "normalbackgroundimage", "imageurl");
	}

	public static int getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "categories", "circle", "selectedbackgroundcolor");
	}

	public static String getGbsettingsSectionsCategoriesCircleSelectedbackgroundimageImageurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "categories", "circle", "selectedbackgroundimage", "imageurl");
	}

	public static int getGbsettingsSectionsCategoriesCircleTitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "categories", "circle", "titlefont", "color");
	}

	public static int getGbsettingsSectionsCategoriesCircleTitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "categories", "circle", "titlefont", "size");
	}

	public static String getGbsettingsSectionsCategoriesCircleTitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "categories", "circle", "titlefont", "url");
	}

	public static int getGbsettingsSectionsCategoriesCircleTitleselectedcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "categories", "circle", "titleselectedcolor");
	}

	public static CategoriesNavbarTitle getGbsettingsSectionsCategoriesNavbartitle(String sectionId) {
		return CategoriesNavbarTitle.fromString(string("", "gbsettings", "sections", sectionId, "categories", "navbartitle"));
	}

	public static CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
		return CategoryTemplate.fromString(string("", "gbsettings", "sections", sectionId, "categories", "template"));
	}

	public static int getGbsettingsSectionsCellselectedcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "cellselectedcolor");
	}

	public static int getGbsettingsSectionsCesuresummary(String sectionId) {
		// Read as an int, so a JSON true gives 1 and false gives 0, and text such as "120" is
		// parsed.
		return integer(0, "gbsettings", "sections", sectionId, "cesuresummary");
	}

	public static String getGbsettingsSectionsConfirmationmessage(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "confirmationmessage");
	}

	public static String getGbsettingsSectionsContactEmail(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "contact", "email");
	}

	public static String getGbsettingsSectionsContentUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "content", "url");
	}

	public static String getGbsettingsSectionsContentsubtitle(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "contentsubtitle");
	}

	public static String getGbsettingsSectionsContenttitle(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "contenttitle");
	}

	public static String getGbsettingsSectionsControllerurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "controllerurl");
	}

	public static float getGbsettingsSectionsCornerRadius(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "corner", "radius");
	}

	public static String getGbsettingsSectionsCreditscontent(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "creditscontent");
	}

	public static int getGbsettingsSectionsCreditshtml(String sectionId) {
		// Read as an int, so a JSON boolean gives 1 or 0 here as well.
		return integer(0, "gbsettings", "sections", sectionId, "creditshtml");
	}

	public static String getGbsettingsSectionsCustomcss(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "customcss");
	}

	public static int getGbsettingsSectionsDatefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "datefont", "color");
	}

	public static int getGbsettingsSectionsDatefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "datefont", "size");
	}

	public static String getGbsettingsSectionsDatefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "datefont", "url");
	}

	public static String getGbsettingsSectionsDefaulttemplate(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "defaulttemplate");
	}

	public static String getGbsettingsSectionsDefaultthumbImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "defaultthumb", "image", "url");
	}

	public static boolean getGbsettingsSectionsDetailAllowavatar(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "detail", "allowavatar");
	}

	public static boolean getGbsettingsSectionsDisableappindexing(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "disableappindexing");
	}

	public static boolean getGbsettingsSectionsDisablewebviewzoom(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "disablewebviewzoom");
	}

	public static boolean getGbsettingsSectionsDisplaylist(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "displaylist");
	}

	public static boolean getGbsettingsSectionsDisplaylistfirst(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "displaylistfirst");
	}

	public static boolean getGbsettingsSectionsDisqusenabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "disqusenabled");
	}

	public static String getGbsettingsSectionsDisqusshortname(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "disqusshortname");
	}

	public static boolean getGbsettingsSectionsDownloaddisabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "downloaddisabled");
	}

	public static int getGbsettingsSectionsEditbuttonbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "editbuttonbackgroundcolor");
	}

	public static int getGbsettingsSectionsEditbuttontextcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "editbuttontextcolor");
	}

	public static boolean getGbsettingsSectionsEmailregex(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "emailregex");
	}

	public static String getGbsettingsSectionsEmptytext(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "emptytext");
	}

	public static boolean getGbsettingsSectionsEnablewebviewlocalstorage(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "enablewebviewlocalstorage");
	}

	public static String getGbsettingsSectionsEndingmessage(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "endingmessage");
	}

	public static int getGbsettingsSectionsEntitledfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "entitledfont", "color");
	}

	public static int getGbsettingsSectionsEntitledfontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "entitledfont", "size");
	}

	public static String getGbsettingsSectionsEntitledfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "entitledfont", "url");
	}

	public static int getGbsettingsSectionsEqualizerColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "equalizer", "color");
	}

	public static boolean getGbsettingsSectionsEqualizerEnabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "equalizer", "enabled");
	}

	public static float getGbsettingsSectionsEqualizerOpacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "equalizer", "opacity");
	}

	public static int getGbsettingsSectionsEqualizercolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "equalizercolor");
	}

	public static boolean getGbsettingsSectionsEqualizerenabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "equalizerenabled");
	}

	public static float getGbsettingsSectionsEqualizeropacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "equalizeropacity");
	}

	public static String getGbsettingsSectionsErrormessage(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "errormessage");
	}

	public static ExpandableMode getGbsettingsSectionsExpandablemode(String sectionId) {
		// The raw text, "" when absent, goes to ExpandableMode.fromString.
		return ExpandableMode.fromString(string("", "gbsettings", "sections", sectionId, "expandablemode"));
	}

	public static int getGbsettingsSectionsFieldbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "fieldbackgroundcolor");
	}

	public static int getGbsettingsSectionsFieldbordercolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "fieldbordercolor");
	}

	public static boolean getGbsettingsSectionsFieldrounded(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "fieldrounded");
	}

	public static int getGbsettingsSectionsFieldtextcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "fieldtextcolor");
	}

	public static boolean getGbsettingsSectionsFieldsAutocompletiongeoloc(String sectionId, String fieldId) {
		// The field-id overloads need fields to be an object keyed by id; on an array the id finds
		// nothing and the getter returns its default.
		return bool(false, "gbsettings", "sections", sectionId, "fields", fieldId, "autocompletiongeoloc");
	}

	public static String[] getGbsettingsSectionsFieldsChoices(String sectionId, int index) {
		// The index overload reads fields as an array by position. It also works when fields is an
		// object with numeric keys, since the index becomes the key "2".
		return strings("gbsettings", "sections", sectionId, "fields", index, "choices");
	}

	public static String[] getGbsettingsSectionsFieldsChoices(String sectionId, String fieldId) {
		// Works only when fields is an object: on an array the id is a string key that finds
		// nothing, so the result is an empty array.
		return strings("gbsettings", "sections", sectionId, "fields", fieldId, "choices");
	}

	public static String getGbsettingsSectionsFieldsCurrency(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "currency");
	}

	public static int getGbsettingsSectionsFieldsCount(String sectionId) {
		// Length of the fields array; 0 when fields is an object without its own count key.
		return integer(0, "gbsettings", "sections", sectionId, "fields", "count");
	}

	public static String getGbsettingsSectionsFieldsDefaultcountry(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "defaultcountry");
	}

	public static FormsFieldType getGbsettingsSectionsFieldsFieldtype(String sectionId, String fieldId) {
		// The raw text, "" when absent, goes to FormsFieldType.fromString.
		return FormsFieldType.fromString(string("", "gbsettings", "sections", sectionId, "fields", fieldId, "fieldtype"));
	}

	public static String getGbsettingsSectionsFieldsFiletype(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "filetype");
	}

	public static int getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(String sectionId, String fieldId) {
		return color(0, "gbsettings", "sections", sectionId, "fields", fieldId, "geolocbuttonbackgroundcolor");
	}

	public static int getGbsettingsSectionsFieldsGeolocbuttoncolor(String sectionId, String fieldId) {
		return color(0, "gbsettings", "sections", sectionId, "fields", fieldId, "geolocbuttoncolor");
	}

	public static String getGbsettingsSectionsFieldsId(String sectionId, int index) {
		// The id found here can feed the field-id getters only when fields is an object keyed by
		// that id; on an array those getters all give defaults.
		return string("", "gbsettings", "sections", sectionId, "fields", index, "id");
	}

	public static String getGbsettingsSectionsFieldsInstructions(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "instructions");
	}

	public static String getGbsettingsSectionsFieldsName(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "fields", index, "name");
	}

	public static String getGbsettingsSectionsFieldsName(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "name");
	}

	public static String getGbsettingsSectionsFieldsPlaceholderaddress(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "placeholderaddress");
	}

	public static String getGbsettingsSectionsFieldsPlaceholderaddress2(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "placeholderaddress2");
	}

	public static String getGbsettingsSectionsFieldsPlaceholdercity(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "placeholdercity");
	}

	public static String getGbsettingsSectionsFieldsPlaceholderstate(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "placeholderstate");
	}

	public static String getGbsettingsSectionsFieldsPlaceholderzipcode(String sectionId, String fieldId) {
		return string("", "gbsettings", "sections", sectionId, "fields", fieldId, "placeholderzipcode");
	}

	public static boolean getGbsettingsSectionsFieldsRequired(String sectionId, int index) {
		// By position; a position past the end of fields gives false.
		return bool(false, "gbsettings", "sections", sectionId, "fields", index, "required");
	}

	public static boolean getGbsettingsSectionsFieldsRequired(String sectionId, String fieldId) {
		return bool(false, "gbsettings", "sections", sectionId, "fields", fieldId, "required");
	}

	public static String[] getGbsettingsSectionsFieldsorder(String sectionId) {
		// The field ids in their stored order; a missing key gives an empty array.
		return strings("gbsettings", "sections", sectionId, "fieldsorder");
	}

	public static int getGbsettingsSectionsFollowbuttoncoloroff(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "followbuttoncoloroff");
	}

	public static int getGbsettingsSectionsFollowbuttoncoloron(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "followbuttoncoloron");
	}

	public static int getGbsettingsSectionsFollowbuttonfillcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "followbuttonfillcolor");
	}

	public static int getGbsettingsSectionsGridTextfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "grid", "textfont", "color");
	}

	public static String getGbsettingsSectionsGridTextfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "grid", "textfont", "url");
	}

	public static boolean getGbsettingsSectionsHidecontacturl(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "hidecontacturl");
	}

	public static boolean getGbsettingsSectionsHistoryenabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "historyenabled");
	}

	public static String getGbsettingsSectionsIconImageImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "icon", "image", "image", "url");
	}

	public static String getGbsettingsSectionsIconpersoImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "iconperso", "image", "url");
	}

	public static boolean getGbsettingsSectionsImageundernavbar(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "imageundernavbar");
	}

	public static String getGbsettingsSectionsInfosContent(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "infos", "content");
	}

	public static int getGbsettingsSectionsInfosImagesCount(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "infos", "images", "count");
	}

	public static String getGbsettingsSectionsInfosImagesId(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "infos", "images", index, "id");
	}

	public static String getGbsettingsSectionsInfosImagesImageurl(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "infos", "images", index, "imageurl");
	}

	public static String getGbsettingsSectionsInfosTitle(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "infos", "title");
	}

	public static int getGbsettingsSectionsInfosfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "infosfont", "color");
	}

	public static int getGbsettingsSectionsInfosfontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "infosfont", "size");
	}

	public static String getGbsettingsSectionsInfosfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "infosfont", "url");
	}

	public static int getGbsettingsSectionsInfostimelinefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "infostimelinefont", "color");
	}

	public static String getGbsettingsSectionsInfostimelinefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "infostimelinefont", "url");
	}

	public static int getGbsettingsSectionsInfostimelineoncolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "infostimelineoncolor");
	}

	public static int getGbsettingsSectionsIsplayingiconbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "isplayingiconbackgroundcolor");
	}

	public static int getGbsettingsSectionsIsplayingiconcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "isplayingiconcolor");
	}

	public static boolean getGbsettingsSectionsIsrtl(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "isrtl");
	}

	public static int getGbsettingsSectionsLinkcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "linkcolor");
	}

	public static int getGbsettingsSectionsLinksCount(String sectionId) {
		// Length of the links array, 0 when absent.
		return integer(0, "gbsettings", "sections", sectionId, "links", "count");
	}

	public static String getGbsettingsSectionsLinksIconImageurl(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "links", index, "icon", "imageurl");
	}

	public static String getGbsettingsSectionsLinksLink(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "links", index, "link");
	}

	public static String getGbsettingsSectionsLinksTitle(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "links", index, "title");
	}

	public static int getGbsettingsSectionsListbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "listbackgroundcolor");
	}

	public static int getGbsettingsSectionsListbackgroundcolorWithdefaultcolor(String sectionId, int defaultColor) {
		// Same key as getGbsettingsSectionsListbackgroundcolor, but the caller's colour replaces 0
		// when the key is absent or unreadable; an explicit "#00000000" still yields 0.
		return color(defaultColor, "gbsettings", "sections", sectionId, "listbackgroundcolor");
	}

	public static float getGbsettingsSectionsListbackgroundopacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "listbackgroundopacity");
	}

	public static String getGbsettingsSectionsLivedefaultthumbImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "livedefaultthumb", "image", "url");
	}

	public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "livenobufferwhenstopped");
	}

	public static String getGbsettingsSectionsLiveoffBackgroundimageImageurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "liveoff", "backgroundimage", "imageurl");
	}

	public static String getGbsettingsSectionsLiveoffdescription(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "liveoffdescription");
	}

	public static boolean getGbsettingsSectionsLiveoffhtml(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "liveoffhtml");
	}

	public static String getGbsettingsSectionsLivetitle(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "livetitle");
	}

	public static String getGbsettingsSectionsLoadingplaceholderImageurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "loadingplaceholder", "imageurl");
	}

	public static String getGbsettingsSectionsLogoImageurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "logo", "imageurl");
	}

	public static boolean getGbsettingsSectionsMapboxenabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "mapboxenabled");
	}

	public static int getGbsettingsSectionsMarginBottom(String sectionId, boolean inPixels) {
		// Section margins follow the same rule as the app margins: dp as stored, scaled by density
		// only when inPixels is true.
		return pixels(integer(0, "gbsettings", "sections", sectionId, "margin", "bottom"), inPixels);
	}

	public static int getGbsettingsSectionsMarginLeft(String sectionId, boolean inPixels) {
		return pixels(integer(0, "gbsettings", "sections", sectionId, "margin", "left"), inPixels);
	}

	public static int getGbsettingsSectionsMarginRight(String sectionId, boolean inPixels) {
		return pixels(integer(0, "gbsettings", "sections", sectionId, "margin", "right"), inPixels);
	}

	public static int getGbsettingsSectionsMarginTop(String sectionId, boolean inPixels) {
		return pixels(integer(0, "gbsettings", "sections", sectionId, "margin", "top"), inPixels);
	}

	public static String getGbsettingsSectionsMenuBackgroundimageImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "menu", "backgroundimage", "image", "url");
	}

	public static int getGbsettingsSectionsMenuIconcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "menu", "iconcolor");
	}

	public static int getGbsettingsSectionsMenuSelectedbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "menu", "selectedbackgroundcolor");
	}

	public static String getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "menu", "selectedbackgroundimage", "image", "url");
	}

	public static int getGbsettingsSectionsMenuSelectediconcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "menu", "selectediconcolor");
	}

	public static int getGbsettingsSectionsMenuSelectedtextcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "menu", "selectedtextcolor");
	}

	public static int getGbsettingsSectionsMenuTextfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "menu", "textfont", "color");
	}

	public static int getGbsettingsSectionsMenuTextfontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "menu", "textfont", "size");
	}

	public static String getGbsettingsSectionsMenuTextfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "menu", "textfont", "url");
	}

	public static MinimalArticlesParams getGbsettingsSectionsMinimalArticleparamsClass(String sectionId, int index) {
		// Builds the three colours of the articleparams element at index; a position past the end
		// gives three zeros, never null.
		return minimalArticlesParams("gbsettings", "sections", sectionId, "minimal", "articleparams", index);
	}

	public static int getGbsettingsSectionsMinimalArticleparamsCount(String sectionId) {
		// Length of the articleparams array, 0 when absent.
		return integer(0, "gbsettings", "sections", sectionId, "minimal", "articleparams", "count");
	}

	public static int getGbsettingsSectionsMinimalPagerBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "minimal", "pager", "backgroundcolor");
	}

	public static int getGbsettingsSectionsMinimalPagerOffcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "minimal", "pager", "offcolor");
	}

	public static float getGbsettingsSectionsMinimalPagerOffopacity(String sectionId) {
		// Opacity as written, 0f when absent.
		return decimal(0f, "gbsettings", "sections", sectionId, "minimal", "pager", "offopacity");
	}

	public static int getGbsettingsSectionsMinimalPagerOncolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "minimal", "pager", "oncolor");
	}

	public static float getGbsettingsSectionsMinimalPagerOnopacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "minimal", "pager", "onopacity");
	}

	public static boolean getGbsettingsSectionsMinimalShowinfos(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "minimal", "showinfos");
	}

	public static boolean getGbsettingsSectionsMinimalShowpager(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "minimal", "showpager");
	}

	public static boolean getGbsettingsSectionsMinimalShowuppercase(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "minimal", "showuppercase");
	}

	public static int getGbsettingsSectionsMinimalSubtitlebackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "minimal", "subtitlebackgroundcolor");
	}

	public static int getGbsettingsSectionsMinimalSubtitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "minimal", "subtitlefont", "color");
	}

	public static int getGbsettingsSectionsMinimalSubtitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "minimal", "subtitlefont", "size");
	}

	public static String getGbsettingsSectionsMinimalSubtitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "minimal", "subtitlefont", "url");
	}

	public static float getGbsettingsSectionsMinimalSubtitleopacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "minimal", "subtitleopacity");
	}

	public static int getGbsettingsSectionsMinimalTitlebackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "minimal", "titlebackgroundcolor");
	}

	public static int getGbsettingsSectionsMinimalTitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "minimal", "titlefont", "color");
	}

	public static int getGbsettingsSectionsMinimalTitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "minimal", "titlefont", "size");
	}

	public static String getGbsettingsSectionsMinimalTitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "minimal", "titlefont", "url");
	}

	public static float getGbsettingsSectionsMinimalTitleopacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "minimal", "titleopacity");
	}

	public static boolean getGbsettingsSectionsNavbarAlignleftlogo(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "navbar", "alignleftlogo");
	}

	public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "navbar", "backgroundcolor");
	}

	public static int getGbsettingsSectionsNavbarButtonbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "navbar", "buttonbackgroundcolor");
	}

	public static float getGbsettingsSectionsNavbarButtonbackgroundopacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "navbar", "buttonbackgroundopacity");
	}

	public static String getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "navbar", "buttonbackgroundtexture", "image", "url");
	}

	public static int getGbsettingsSectionsNavbarButtoniconcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "navbar", "buttoniconcolor");
	}

	public static String getGbsettingsSectionsNavbarButtonicontextureImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "navbar", "buttonicontexture", "image", "url");
	}

	public static NavbarEffect getGbsettingsSectionsNavbarEffect(String sectionId) {
		return NavbarEffect.fromString(string("", "gbsettings", "sections", sectionId, "navbar", "effect"));
	}

	public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "navbar", "effectbackgroundimage", "image", "url");
	}

	public static float getGbsettingsSectionsNavbarOpacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "navbar", "opacity");
	}

	public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "navbar", "title");
	}

	public static int getGbsettingsSectionsNavbarTitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "navbar", "titlefont", "color");
	}

	public static int getGbsettingsSectionsNavbarTitlefontShadowColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "navbar", "titlefont", "shadow", "color");
	}

	public static float getGbsettingsSectionsNavbarTitlefontShadowOrientationleft(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "navbar", "titlefont", "shadow", "orientationleft");
	}

	public static float getGbsettingsSectionsNavbarTitlefontShadowOrientationtop(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "navbar", "titlefont", "shadow", "orientationtop");
	}

	public static float getGbsettingsSectionsNavbarTitlefontShadowSize(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "navbar", "titlefont", "shadow", "size");
	}

	public static int getGbsettingsSectionsNavbarTitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "navbar", "titlefont", "size");
	}

	public static String getGbsettingsSectionsNavbarTitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "navbar", "titlefont", "url");
	}

	public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "navbar", "titleimage", "image", "url");
	}

	public static NavbarType getGbsettingsSectionsNavbarType(String sectionId) {
		return NavbarType.fromString(string("", "gbsettings", "sections", sectionId, "navbar", "type"));
	}

	public static int getGbsettingsSectionsNbitems(String sectionId) {
		// Absent gives 0; text such as "10" is parsed and a fractional text value is rounded.
		return integer(0, "gbsettings", "sections", sectionId, "nbitems");
	}

	public static boolean getGbsettingsSectionsOpenexternal(String sectionId) {
		// GBLinksManager.goToCustomOrExternalWeb reads this. Links from a contact button pass a
		// null id, which looks up the section key "null" and so normally gives false.
		return bool(false, "gbsettings", "sections", sectionId, "openexternal");
	}

	public static int getGbsettingsSectionsOverlayColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "overlay", "color");
	}

	public static float getGbsettingsSectionsOverlayOpacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "overlay", "opacity");
	}

	public static int getGbsettingsSectionsPagercolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "pagercolor");
	}

	public static int getGbsettingsSectionsPageroffcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "pageroffcolor");
	}

	public static float getGbsettingsSectionsPageropacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "pageropacity");
	}

	public static int getGbsettingsSectionsPlayertintcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "playertintcolor");
	}

	public static boolean getGbsettingsSectionsPopupdisabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "popupdisabled");
	}

	public static String getGbsettingsSectionsPopuptext(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "popuptext");
	}

	public static String getGbsettingsSectionsPostbuttontitle(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "postbuttontitle");
	}

	public static ProfileFieldType getGbsettingsSectionsProfileFieldsFieldtype(String sectionId, int index) {
		// Same path as getGbsettingsSectionsFieldsFieldtype with an index, but the text goes to
		// ProfileFieldType.fromString instead.
		return ProfileFieldType.fromString(string("", "gbsettings", "sections", sectionId, "fields", index, "fieldtype"));
	}

	public static String getGbsettingsSectionsProfileFieldsFieldtypeString(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "fields", index, "fieldtype");
	}

	public static boolean getGbsettingsSectionsProfilephotoasbanner(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "profilephotoasbanner");
	}

	public static float getGbsettingsSectionsProfilepicradius(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "profilepicradius");
	}

	public static int getGbsettingsSectionsProfilesubtitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "profilesubtitlefont", "color");
	}

	public static int getGbsettingsSectionsProfilesubtitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "profilesubtitlefont", "size");
	}

	public static String getGbsettingsSectionsProfilesubtitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "profilesubtitlefont", "url");
	}

	public static int getGbsettingsSectionsProfiletitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "profiletitlefont", "color");
	}

	public static int getGbsettingsSectionsProfiletitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "profiletitlefont", "size");
	}

	public static String getGbsettingsSectionsProfiletitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "profiletitlefont", "url");
	}

	public static String getGbsettingsSectionsRegionsBoundsnortheast(String sectionId, int index) {
		// Bounds and centre come back as raw text; a value stored as a JSON array or object gives
		// "".
		return string("", "gbsettings", "sections", sectionId, "regions", index, "boundsnortheast");
	}

	public static String getGbsettingsSectionsRegionsBoundssouthwest(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "regions", index, "boundssouthwest");
	}

	public static String getGbsettingsSectionsRegionsCenter(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "regions", index, "center");
	}

	public static int getGbsettingsSectionsRegionsCount(String sectionId) {
		// Length of the regions array, 0 when absent.
		return integer(0, "gbsettings", "sections", sectionId, "regions", "count");
	}

	public static String getGbsettingsSectionsRegionsGeojsonurl(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "regions", index, "geojsonurl");
	}

	public static boolean getGbsettingsSectionsRepeatevents(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "repeatevents");
	}

	public static boolean getGbsettingsSectionsReplacecontacturlbyappname(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "replacecontacturlbyappname");
	}

	public static boolean getGbsettingsSectionsRoundedavatar(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "roundedavatar");
	}

	public static boolean getGbsettingsSectionsSaveimageenabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "saveimageenabled");
	}

	public static boolean getGbsettingsSectionsScalespagetofit(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "scalespagetofit");
	}

	public static String getGbsettingsSectionsSchedulingBeginningDate(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "scheduling", "beginning", "date");
	}

	public static String getGbsettingsSectionsSchedulingBeginningHour(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "scheduling", "beginning", "hour");
	}

	public static int getGbsettingsSectionsSchedulingDaymonth(String sectionId) {
		// Day of the month as an int, 0 when absent.
		return integer(0, "gbsettings", "sections", sectionId, "scheduling", "daymonth");
	}

	public static String[] getGbsettingsSectionsSchedulingDayweek(String sectionId) {
		// Week days as text in stored order; one day written as a string gives a one-element
		// array.
		return strings("gbsettings", "sections", sectionId, "scheduling", "dayweek");
	}

	public static boolean getGbsettingsSectionsSchedulingEnabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "scheduling", "enabled");
	}

	public static String getGbsettingsSectionsSchedulingEndDate(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "scheduling", "end", "date");
	}

	public static String getGbsettingsSectionsSchedulingEndHour(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "scheduling", "end", "hour");
	}

	public static ScheduleFrequency getGbsettingsSectionsSchedulingFrequency(String sectionId) {
		// The raw text, "" when absent, goes to ScheduleFrequency.fromString.
		return ScheduleFrequency.fromString(string("", "gbsettings", "sections", sectionId, "scheduling", "frequency"));
	}

	public static int getGbsettingsSectionsSearchbarBackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "searchbar", "backgroundcolor");
	}

	public static String getGbsettingsSectionsSearchbarBackgroundimageImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "searchbar", "backgroundimage", "image", "url");
	}

	public static String getGbsettingsSectionsSearchbarPlaceholder(String sectionId) {
		// Null default: an absent or empty placeholder comes back as null.
		return string(null, "gbsettings", "sections", sectionId, "searchbar", "placeholder");
	}

	public static int getGbsettingsSectionsSearchbarSearchlistbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "searchbar", "searchlistbackgroundcolor");
	}

	public static boolean getGbsettingsSectionsSearchenabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "searchenabled");
	}

	public static String getGbsettingsSectionsSearchurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "searchurl");
	}

	public static String getGbsettingsSectionsSectionurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "sectionurl");
	}

	public static int getGbsettingsSectionsSeparatorcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "separatorcolor");
	}

	public static SeparatorType getGbsettingsSectionsSeparatortype(String sectionId) {
		return SeparatorType.fromString(string("", "gbsettings", "sections", sectionId, "separatortype"));
	}

	public static Service getGbsettingsSectionsService(String sectionId) {
		// Same key as getGbsettingsSectionsServiceName, converted through Service.fromString.
		return Service.fromString(string("", "gbsettings", "sections", sectionId, "service"));
	}

	public static String getGbsettingsSectionsServiceName(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "service");
	}

	public static String getGbsettingsSectionsServicesAuthorplaceholder(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "services", index, "authorplaceholder");
	}

	public static int getGbsettingsSectionsServicesCount(String sectionId) {
		// Length of the services array, 0 when absent.
		return integer(0, "gbsettings", "sections", sectionId, "services", "count");
	}

	public static String getGbsettingsSectionsServicesDescription(String sectionId, int index, String defaultValue) {
		// The caller's default is returned when the description is absent or empty.
		return string(defaultValue, "gbsettings", "sections", sectionId, "services", index, "description");
	}

	public static String getGbsettingsSectionsServicesIconImageurl(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "services", index, "icon", "imageurl");
	}

	public static String getGbsettingsSectionsServicesTitle(String sectionId, int index, String defaultValue) {
		// The caller's default is returned when the title is absent or empty, and null may be
		// passed as that default.
		return string(defaultValue, "gbsettings", "sections", sectionId, "services", index, "title");
	}

	public static String getGbsettingsSectionsServicesType(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "services", index, "type");
	}

	public static String getGbsettingsSectionsServicesYourtextplaceholder(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "services", index, "yourtextplaceholder");
	}

	public static int getGbsettingsSectionsShowcontact(String sectionId) {
		// Read as an int, so a JSON true gives 1 and false gives 0.
		return integer(0, "gbsettings", "sections", sectionId, "showcontact");
	}

	public static int getGbsettingsSectionsShowcredits(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "showcredits");
	}

	public static int getGbsettingsSectionsShowdisconnect(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "showdisconnect");
	}

	public static boolean getGbsettingsSectionsShowinfos(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "showinfos");
	}

	public static boolean getGbsettingsSectionsShowprofilepic(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "showprofilepic");
	}

	public static int getGbsettingsSectionsShowrecommend(String sectionId) {
		// Read as an int like the other show options, so booleans give 1 or 0.
		return integer(0, "gbsettings", "sections", sectionId, "showrecommend");
	}

	public static boolean getGbsettingsSectionsShowshare(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "showshare");
	}

	public static boolean getGbsettingsSectionsShowsummary(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "showsummary");
	}

	public static boolean getGbsettingsSectionsShowthumb(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "showthumb");
	}

	public static boolean getGbsettingsSectionsShowtitleindesc(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "showtitleindesc");
	}

	public static int getGbsettingsSectionsSlateTextfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "slate", "textfont", "color");
	}

	public static String getGbsettingsSectionsSlateTextfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "slate", "textfont", "url");
	}

	public static int getGbsettingsSectionsSocialCount(String sectionId) {
		// Length of the social array, 0 when absent.
		return integer(0, "gbsettings", "sections", sectionId, "social", "count");
	}

	public static String getGbsettingsSectionsSocialIconImageurl(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "social", index, "icon", "imageurl");
	}

	public static int getGbsettingsSectionsSocialOncolor(String sectionId, int index) {
		// Colour of the social entry at index; a position past the end gives 0.
		return color(0, "gbsettings", "sections", sectionId, "social", index, "oncolor");
	}

	public static String getGbsettingsSectionsSocialType(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "social", index, "type");
	}

	public static List<String> getGbsettingsSectionsSortingTargetsEnabled(String sectionId) {
		// Arrays.asList gives a fixed-size list backed by the array: set works, add and remove
		// throw. If targets is an array rather than an object, "enabled" yields a boolean and the
		// list is empty.
		return Arrays.asList(strings("gbsettings", "sections", sectionId, "sorting", "targets", "enabled"));
	}

	public static StartExpandableMode getGbsettingsSectionsStartexpandablemode(String sectionId) {
		return StartExpandableMode.fromString(string("", "gbsettings", "sections", sectionId, "startexpandablemode"));
	}

	/** The section's stream, null where it has none (as LiveClassic.play checks it). */
	public static String getGbsettingsSectionsStreamurlandroid(String sectionId) {
		// Null default, so both an absent and an empty stream url come back as null.
		return string(null, "gbsettings", "sections", sectionId, "streamurlandroid");
	}

	public static int getGbsettingsSectionsSubmitbuttonbackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "submitbuttonbackgroundcolor");
	}

	public static int getGbsettingsSectionsSubmitbuttonbordercolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "submitbuttonbordercolor");
	}

	public static boolean getGbsettingsSectionsSubmitbuttonrounded(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "submitbuttonrounded");
	}

	public static String getGbsettingsSectionsSubmitbuttontext(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "submitbuttontext");
	}

	public static int getGbsettingsSectionsSubmitbuttontextfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "submitbuttontextfont", "color");
	}

	public static int getGbsettingsSectionsSubmitbuttontextfontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "submitbuttontextfont", "size");
	}

	public static String getGbsettingsSectionsSubmitbuttontextfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "submitbuttontextfont", "url");
	}

	public static String getGbsettingsSectionsSubsectionsContentUrl(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "subsections", index, "content", "url");
	}

	/**
	 * Length of the subsections array, 0 when absent.
	 */
	public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "subsections", "count");
	}

	public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
		// True when subsections is a non-empty array; when subsections is an object, its own
		// "enabled" key is read instead.
		return bool(false, "gbsettings", "sections", sectionId, "subsections", "enabled");
	}

	public static String getGbsettingsSectionsSubsectionsIds(String sectionId, int index) {
		// Ids are read as text: a JSON array of ids gives "", and a number gives its digits.
		return string("", "gbsettings", "sections", sectionId, "subsections", index, "ids");
	}

	public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
		return string("", "gbsettings", "sections", sectionId, "subsections", index, "title");
	}

	public static int getGbsettingsSectionsSubtitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "subtitlefont", "color");
	}

	public static String getGbsettingsSectionsSubtitlefontFonttype(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "subtitlefont", "fonttype");
	}

	public static int getGbsettingsSectionsSubtitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "subtitlefont", "size");
	}

	public static String getGbsettingsSectionsSubtitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "subtitlefont", "url");
	}

	public static String[] getGbsettingsSectionsTargets(String sectionId) {
		// The child sections that findPath walks down from the root; a single string counts as one
		// target.
		return strings("gbsettings", "sections", sectionId, "targets");
	}

	public static TemplateType getGbsettingsSectionsTemplate(String sectionId) {
		return TemplateType.fromString(string("", "gbsettings", "sections", sectionId, "template"));
	}

	public static String getGbsettingsSectionsTemplateString(String sectionId) {
		// The raw template text, which is the token that the Templatetoken getters put into their
		// paths.
		return string("", "gbsettings", "sections", sectionId, "template");
	}

	public static int getGbsettingsSectionsTemplatetokenBackgroundcolor(String sectionId, String templateToken) {
		// The token becomes a key under the section: with token "list" the path is
		// sections[id].list.backgroundcolor, and a null token reads the key "null".
		return color(0, "gbsettings", "sections", sectionId, templateToken, "backgroundcolor");
	}

	public static int getGbsettingsSectionsTemplatetokenBandbackgroundcolor(String sectionId, String templateToken) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "bandbackgroundcolor");
	}

	public static float getGbsettingsSectionsTemplatetokenBandbackgroundopacity(String sectionId, String templateToken) {
		return decimal(0f, "gbsettings", "sections", sectionId, templateToken, "bandbackgroundopacity");
	}

	public static int getGbsettingsSectionsTemplatetokenBordercolor(String sectionId, String templateToken, int defaultColor) {
		// The caller's colour is used when the key is absent or unreadable, e.g. "#12345" with
		// five digits.
		return color(defaultColor, "gbsettings", "sections", sectionId, templateToken, "bordercolor");
	}

	public static int getGbsettingsSectionsTemplatetokenButtonsBordercolor(String sectionId, String templateToken, int index) {
		// index picks an element of the template's button list; a position past the end gives 0.
		return color(0, "gbsettings", "sections", sectionId, templateToken, "buttons", index, "bordercolor");
	}

	public static int getGbsettingsSectionsTemplatetokenButtonsCellbackgroundcolor(String sectionId, String templateToken, int index) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "buttons", index, "cellbackgroundcolor");
	}

	public static String getGbsettingsSectionsTemplatetokenButtonsIconTextureurl(String sectionId, String templateToken, int index) {
		return string("", "gbsettings", "sections", sectionId, templateToken, "buttons", index, "icon", "textureurl");
	}

	public static int getGbsettingsSectionsTemplatetokenButtonsIconcolor(String sectionId, String templateToken, int index) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "buttons", index, "iconcolor");
	}

	public static int getGbsettingsSectionsTemplatetokenButtonsTextfontColor(String sectionId, String templateToken, int index) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "buttons", index, "textfont", "color");
	}

	public static int getGbsettingsSectionsTemplatetokenButtonsTextfontSize(String sectionId, String templateToken, int index) {
		return integer(0, "gbsettings", "sections", sectionId, templateToken, "buttons", index, "textfont", "size");
	}

	public static String getGbsettingsSectionsTemplatetokenButtonsTextfontUrl(String sectionId, String templateToken, int index) {
		return string("", "gbsettings", "sections", sectionId, templateToken, "buttons", index, "textfont", "url");
	}

	public static float getGbsettingsSectionsTemplatetokenCornerradius(String sectionId, String templateToken) {
		return decimal(0f, "gbsettings", "sections", sectionId, templateToken, "cornerradius");
	}

	public static boolean getGbsettingsSectionsTemplatetokenDisplaysubtitleonfirst(String sectionId, String templateToken) {
		return bool(false, "gbsettings", "sections", sectionId, templateToken, "displaysubtitleonfirst");
	}

	public static EffectImage getGbsettingsSectionsTemplatetokenEffectImage(String sectionId, String templateToken) {
		return EffectImage.fromString(string("", "gbsettings", "sections", sectionId, templateToken, "effect", "image"));
	}

	public static String getGbsettingsSectionsTemplatetokenEffectbackgroundimageImageurl(String sectionId, String templateToken) {
		return string("", "gbsettings", "sections", sectionId, templateToken, "effectbackgroundimage", "imageurl");
	}

	public static int getGbsettingsSectionsTemplatetokenListbackgroundcolor(String sectionId, String templateToken) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "listbackgroundcolor");
	}

	public static float getGbsettingsSectionsTemplatetokenListbackgroundopacity(String sectionId, String templateToken) {
		return decimal(0f, "gbsettings", "sections", sectionId, templateToken, "listbackgroundopacity");
	}

	public static int getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundcolor(String sectionId, String templateToken, String targetId) {
		// targetId is a key, so sectionparams must be an object here; on an array it finds nothing
		// and the colour is 0.
		return color(0, "gbsettings", "sections", sectionId, templateToken, "sectionparams", targetId, "cellbackgroundcolor");
	}

	public static String getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(String sectionId, String templateToken, String targetId) {
		return string("", "gbsettings", "sections", sectionId, templateToken, "sectionparams", targetId, "cellbackgroundimage", "image", "url");
	}

	public static float getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundopacity(String sectionId, String templateToken, String targetId) {
		return decimal(0f, "gbsettings", "sections", sectionId, templateToken, "sectionparams", targetId, "cellbackgroundopacity");
	}

	public static int getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(String sectionId, String templateToken, String targetId) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "sectionparams", targetId, "iconcolor");
	}

	public static String getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(String sectionId, String templateToken, String targetId) {
		return string("", "gbsettings", "sections", sectionId, templateToken, "sectionparams", targetId, "icontexture", "imageurl");
	}

	public static int getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(String sectionId, String templateToken, String targetId) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "sectionparams", targetId, "titlecolor");
	}

	public static int getGbsettingsSectionsTemplatetokenSeparatorcolor(String sectionId, String templateToken, int defaultColor) {
		// The caller's colour is used when the separator colour is absent or unreadable.
		return color(defaultColor, "gbsettings", "sections", sectionId, templateToken, "separatorcolor");
	}

	public static boolean getGbsettingsSectionsTemplatetokenShowicon(String sectionId, String templateToken, boolean defaultValue) {
		// Absent gives the caller's default, but a present value that is not true-like, even "",
		// gives false.
		return bool(defaultValue, "gbsettings", "sections", sectionId, templateToken, "showicon");
	}

	public static boolean getGbsettingsSectionsTemplatetokenShowtitle(String sectionId, String templateToken) {
		return bool(false, "gbsettings", "sections", sectionId, templateToken, "showtitle");
	}

	public static String getGbsettingsSectionsTemplatetokenSubtitle(String sectionId, String templateToken) {
		return string("", "gbsettings", "sections", sectionId, templateToken, "subtitle");
	}

	public static int getGbsettingsSectionsTemplatetokenSubtitlefontColor(String sectionId, String templateToken) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "subtitlefont", "color");
	}

	public static int getGbsettingsSectionsTemplatetokenSubtitlefontSize(String sectionId, String templateToken) {
		return integer(0, "gbsettings", "sections", sectionId, templateToken, "subtitlefont", "size");
	}

	public static String getGbsettingsSectionsTemplatetokenSubtitlefontUrl(String sectionId, String templateToken) {
		return string("", "gbsettings", "sections", sectionId, templateToken, "subtitlefont", "url");
	}

	public static int getGbsettingsSectionsTemplatetokenTitlefontColor(String sectionId, String templateToken) {
		return color(0, "gbsettings", "sections", sectionId, templateToken, "titlefont", "color");
	}

	public static int getGbsettingsSectionsTemplatetokenTitlefontSize(String sectionId, String templateToken) {
		return integer(0, "gbsettings", "sections", sectionId, templateToken, "titlefont", "size");
	}

	public static String getGbsettingsSectionsTemplatetokenTitlefontUrl(String sectionId, String templateToken) {
		return string("", "gbsettings", "sections", sectionId, templateToken, "titlefont", "url");
	}

	public static HorizontalAlign getGbsettingsSectionsTemplatetokenTitlehorizontalalign(String sectionId, String templateToken) {
		// The raw text, "" when absent, goes to HorizontalAlign.fromString.
		return HorizontalAlign.fromString(string("", "gbsettings", "sections", sectionId, templateToken, "titlehorizontalalign"));
	}

	public static VerticalAlign getGbsettingsSectionsTemplatetokenTitleverticalalign(String sectionId, String templateToken) {
		// The raw text, "" when absent, goes to VerticalAlign.fromString.
		return VerticalAlign.fromString(string("", "gbsettings", "sections", sectionId, templateToken, "titleverticalalign"));
	}

	public static int getGbsettingsSectionsTextfontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "textfont", "color");
	}

	public static String getGbsettingsSectionsTextfontFonttype(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "textfont", "fonttype");
	}

	public static int getGbsettingsSectionsTextfontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "textfont", "size");
	}

	public static String getGbsettingsSectionsTextfontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "textfont", "url");
	}

	public static boolean getGbsettingsSectionsThumbenabled(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "thumbenabled");
	}

	public static ThumbFormat getGbsettingsSectionsThumbformat(String sectionId) {
		// The raw text, "" when absent, goes to ThumbFormat.fromString.
		return ThumbFormat.fromString(string("", "gbsettings", "sections", sectionId, "thumbformat"));
	}

	public static ThumbPosition getGbsettingsSectionsThumbposition(String sectionId) {
		return ThumbPosition.fromString(string("", "gbsettings", "sections", sectionId, "thumbposition"));
	}

	public static int getGbsettingsSectionsTimelinebackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "timelinebackgroundcolor");
	}

	public static String getGbsettingsSectionsTimelinebackgroundimageImageurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "timelinebackgroundimage", "imageurl");
	}

	public static int getGbsettingsSectionsTimelinefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "timelinefont", "color");
	}

	public static String getGbsettingsSectionsTimelinefontFonturl(String sectionId) {
		// Read from "fonturl", not the "url" that the other font blocks use.
		return string("", "gbsettings", "sections", sectionId, "timelinefont", "fonturl");
	}

	public static int getGbsettingsSectionsTimelinefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "timelinefont", "size");
	}

	public static int getGbsettingsSectionsTimelineoncolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "timelineoncolor");
	}

	public static String getGbsettingsSectionsTitle(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "title");
	}

	public static int getGbsettingsSectionsTitlefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "titlefont", "color");
	}

	public static String getGbsettingsSectionsTitlefontFonttype(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "titlefont", "fonttype");
	}

	public static int getGbsettingsSectionsTitlefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "titlefont", "size");
	}

	public static String getGbsettingsSectionsTitlefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "titlefont", "url");
	}

	public static String getGbsettingsSectionsTitlefontUrlfont(String sectionId) {
		// Reads "urlfont", a different key from the "url" that getGbsettingsSectionsTitlefontUrl
		// reads.
		return string("", "gbsettings", "sections", sectionId, "titlefont", "urlfont");
	}

	public static String getGbsettingsSectionsTwittericonImageImageUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "twittericon", "image", "image", "url");
	}

	public static int getGbsettingsSectionsTwittericonNormalcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "twittericon", "normalcolor");
	}

	public static String getGbsettingsSectionsTwittericonNormaltextureImageurl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "twittericon", "normaltexture", "imageurl");
	}

	public static ModuleType getGbsettingsSectionsType(String sectionId) {
		// GBLinksManager counts a link's first path part as a section only when this gives
		// something other than ModuleType.UNKNOWN, and sends CLICKTO sections to
		// manageClickToCallLink. getProfileSectionId and isModulePresent also rely on it.
		return ModuleType.fromString(string("", "gbsettings", "sections", sectionId, "type"));
	}

	public static int getGbsettingsSectionsUnebackgroundcolor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "unebackgroundcolor");
	}

	public static int getGbsettingsSectionsUnefontColor(String sectionId) {
		return color(0, "gbsettings", "sections", sectionId, "unefont", "color");
	}

	public static int getGbsettingsSectionsUnefontSize(String sectionId) {
		return integer(0, "gbsettings", "sections", sectionId, "unefont", "size");
	}

	public static String getGbsettingsSectionsUnefontUrl(String sectionId) {
		return string("", "gbsettings", "sections", sectionId, "unefont", "url");
	}

	public static float getGbsettingsSectionsUneopacity(String sectionId) {
		return decimal(0f, "gbsettings", "sections", sectionId, "uneopacity");
	}

	public static String getGbsettingsSectionsUrl(String sectionId) {
		// The link of a click-to section, opened by GBLinksManager.manageClickToCallLink; an
		// absent url reaches that code as "".
		return string("", "gbsettings", "sections", sectionId, "url");
	}

	public static boolean getGbsettingsSectionsUsebackbuttonmenu(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "usebackbuttonmenu");
	}

	public static boolean getGbsettingsSectionsUsefirstarrayasbanner(String sectionId) {
		return bool(false, "gbsettings", "sections", sectionId, "usefirstarrayasbanner");
	}

	public static VideoItem getGbsettingsSectionsVideoitem(String sectionId) {
		return VideoItem.fromString(string("", "gbsettings", "sections", sectionId, "videoitem"));
	}

	public static boolean getGbsettingsSharedownloadandroidonly() {
		return bool(false, "gbsettings", "sharedownloadandroidonly");
	}

	public static boolean getGbsettingsUsergroupsdisabled() {
		return bool(false, "gbsettings", "usergroupsdisabled");
	}

	public static String getLang() {
		// Top-level key, outside gbsettings.
		return string("", "lang");
	}

	public static String getMobileUrl() {
		// Top-level key, outside gbsettings; "" when absent.
		return string("", "mobile", "url");
	}

	public static String getWebzineid() {
		// Top-level key; a numeric id comes back as its digits.
		return string("", "webzineid");
	}
}
