package com.obvizo.v2.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An item of a section, as the backend sends it: one JSON object per item.
 *
 * Members common to every kind (all optional but "id" and "type"):
 *   "id"                 String, unique in its section
 *   "type"               String, gives the kind (see createItem): "article", "video", "photo", "sound",
 *                        "soundcloud", "event", "maps", "tweet", "status", "link", "comment", "user", "live"
 *   "title"              String
 *   "summary"            String, plain text
 *   "content"            String, HTML; an inline picture is <img id="IMAGE_ID" src="IMAGE_URL"/>
 *   "date"               String, ISO 8601 "yyyy-MM-dd'T'HH:mm:ssZ", e.g. "2016-03-01T12:30:00+0100"
 *                        ("Z", "+01:00" and no zone are read too, "yyyy-MM-dd" as well)
 *   "author"             String
 *   "url"                String, the web page of the item (shared, opened by "open in browser")
 *   "thumbnail"          String, image url; "smallThumbnail", "largeThumbnail", "originalThumbnail"
 *                        are other sizes of it, each falls back on "thumbnail" when missing
 *   "images"             Array of {"id": String, "url": String}, the pictures of the content
 *   "isFeatured"         String, id (in "images") of the picture shown as the banner of the detail
 *   "commentsEnabled"    Boolean
 *   "commentsCount"      Number
 *   "commentsUrl"        String, url of the comments list (answers items of type "comment")
 *   "commentsPostUrl"    String, url where a comment is posted
 *   "disqusUrl"          String, url of the Disqus thread, when comments are on Disqus
 *   "contentTemplate"    String, e.g. "GBArticleContentTemplateTypeBanner", overrides the section's detail template
 *   "latitude", "longitude"  Numbers or Strings (place of an event or of a map point)
 *   "distance"           Number, km from the user, set by the backend when the request gave a location
 *   "views"              Number of views
 * Each kind reads more members: see its class.
 *
 * A list page is {"items": [...], "next_page": url or null, "infos": {...}}; "infos" describes the
 * page of a social section (Facebook, Twitter, SoundCloud), see createPageInfos.
 *
 * An item is Parcelable: it travels as its JSON text (toJSON()) and is made again by createItem.
 */
public abstract class GBItem implements Parcelable {

	private static final String TAG = GBItem.class.getSimpleName();

	/**
	 * Built on first use by getInputDateFormats and then shared by every item.
	 */
	private static CommonConstants.CommonFormater[] sInputDateFormats;

	/**
	 * Matches an upper-case name in brackets, e.g. "[DATE]". "[X]" matches too, but getTagValue
	 * has no value for it, so it is left as it is.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile("\\[([A-Z_]+)\\]");

	protected final JSONObject mJson;

	protected String mId;
	private Uri mAppURI;
	protected String mType;
	protected String mTitle;
	protected String mSummary;
	protected String mContent;
	protected String mDate;
	protected String mAuthor;
	protected String mUrl;
	protected String mThumbnail;
	protected String mSmallThumbnail;
	protected String mLargeThumbnail;
	protected String mOriginalThumbnail;
	protected List<GBItemPhoto> mImages;
	protected String mIsFeatured;
	protected boolean mCommentsEnabled;
	protected int mNbComments;
	protected String mCommentsUrl;
	protected String mCommentsPostUrl;
	protected String mDisqusUrl;
	protected String mContentTemplate;
	protected String mLatitude;
	protected String mLongitude;
	protected double mDistance;
	protected int mNbViews;

	protected GBItem(JSONObject json) {
		// A null json becomes an empty object, so every read below works, toJSON never returns
		// null and the parcel holds "{}".
		mJson = json == null ? new JSONObject() : json;

		mId = optString(mJson, "id", "");
		mType = optString(mJson, "type", "");
		mTitle = optString(mJson, "title", "");
		mSummary = optString(mJson, "summary", "");
		mContent = optString(mJson, "content", "");
		mDate = optString(mJson, "date", "");
		mAuthor = optString(mJson, "author", "");
		mUrl = optString(mJson, "url", "");
		mThumbnail = optString(mJson, "thumbnail", "");
		// Order matters: "thumbnail" must be read first. The original size falls back on the large
		// one, and so on "thumbnail" when both are missing.
		mSmallThumbnail = optString(mJson, "smallThumbnail", mThumbnail);
		mLargeThumbnail = optString(mJson, "largeThumbnail", mThumbnail);
		mOriginalThumbnail = optString(mJson, "originalThumbnail", mLargeThumbnail);
		mIsFeatured = optString(mJson, "isFeatured", "");
		mCommentsEnabled = mJson.optBoolean("commentsEnabled", false);
		mNbComments = mJson.optInt("commentsCount", 0);
		mCommentsUrl = optString(mJson, "commentsUrl", "");
		mCommentsPostUrl = optString(mJson, "commentsPostUrl", "");
		mDisqusUrl = optString(mJson, "disqusUrl", "");
		// Null rather than empty, so getContentTemplate can tell that the section's template
		// applies.
		mContentTemplate = optString(mJson, "contentTemplate", null);
		// Kept as text because the backend sends numbers or strings; "0" when missing.
		mLatitude = optString(mJson, "latitude", "0");
		mLongitude = optString(mJson, "longitude", "0");
		// -1 marks an unknown distance; getDistanceString tests for a negative value.
		mDistance = mJson.optDouble("distance", -1);
		mNbViews = mJson.optInt("views", 0);

		mImages = new ArrayList<GBItemPhoto>();
		JSONArray images = mJson.optJSONArray("images");
		if (images != null) {
			for (int i = 0; i < images.length(); i++) {
				// Entries that are not objects are skipped.
				JSONObject image = images.optJSONObject(i);
				if (image != null) {
					mImages.add(new GBItemPhoto(image));
				}
			}
		}
	}

	/**
	 * @return the item of the kind that the JSON "type" names, or null for an unknown type
	 */
	public static GBItem createItem(JSONObject json) {
		// json must not be null: optString reads it directly. createItems checks for null before
		// calling.
		String type = optString(json, "type", "");
		// A "facebooknativead" is read as an article.
		if ("article".equals(type) || "facebooknativead".equals(type)) {
			return new GBArticle(json);
		} else if ("video".equals(type)) {
			return new GBVideo(json);
		} else if ("photo".equals(type)) {
			return new GBPhoto(json);
		} else if ("sound".equals(type)) {
			return new GBSound(json);
		} else if ("soundcloud".equals(type)) {
			return new GBSoundCloud(json);
		} else if ("event".equals(type)) {
			return new GBEvent(json);
		} else if ("maps".equals(type)) {
			return new GBMaps(json);
		} else if ("tweet".equals(type)) {
			return new GBTwitter(json);
		} else if ("status".equals(type)) {
			return new GBStatus(json);
		} else if ("link".equals(type)) {
			return new GBLink(json);
		} else if ("comment".equals(type)) {
			return new GBComment(json);
		} else if ("user".equals(type)) {
			return new GBUser(json);
		} else if ("live".equals(type)) {
			return new GBLivePlus(json);
		}
		GBLog.w(TAG, "Unknown item type " + type);
		return null;
	}

	/**
	 * @return the items of a JSON array, unknown types left out
	 */
	public static ArrayList<GBItem> createItems(JSONArray array) {
		ArrayList<GBItem> items = new ArrayList<GBItem>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				// Null entries and unknown types are dropped, so the list can be shorter than the
				// array and indexes need not match.
				GBItem item = json == null ? null : createItem(json);
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * Page infos of a social section, by their "type": "facebook" (GBFacebookPageinfo),
	 * "twitter" (GBTwitterPageInfos) or "soundcloud" (GBSoundCloudPageinfo).
	 * @return the infos, or null when json is null or of an unknown type
	 */
	public static Object createPageInfos(JSONObject json) {
		if (json == null) {
			return null;
		}
		String type = optString(json, "type", "");
		if ("facebook".equals(type)) {
			return new GBFacebookPageinfo(json);
		} else if ("twitter".equals(type)) {
			return new GBTwitterPageInfos(json);
		} else if ("soundcloud".equals(type)) {
			return new GBSoundCloudPageinfo(json);
		}
		GBLog.w(TAG, "Unknown page infos type " + type);
		return null;
	}

	/**
	 * @return the string member name of json, fallback when it is missing or null
	 */
	protected static String optString(JSONObject json, String name, String fallback) {
		// isNull is true for a missing member and for JSON null. Without it a JSON null would come
		// back as the text "null".
		return json.isNull(name) ? fallback : json.optString(name, fallback);
	}

	/**
	 * @return the JSON object the item was made from
	 */
	public JSONObject toJSON() {
		// The stored object itself, also written to the parcel.
		return mJson;
	}

	public String getId() {
		return mId;
	}

	public String getType() {
		return mType;
	}

	/**
	 * @return the kind of section this item belongs to
	 */
	public abstract SettingsConstants.ModuleType getItemType();

	public String getTitle() {
		return mTitle;
	}

	public String getSummary() {
		return mSummary;
	}

	public String getContent() {
		return mContent;
	}

	public String getDate() {
		return mDate;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public String getSmallThumbnail() {
		return mSmallThumbnail;
	}

	public String getLargeThumbnail() {
		return mLargeThumbnail;
	}

	public String getOriginalThumbnail() {
		return mOriginalThumbnail;
	}

	public List<GBItemPhoto> getImages() {
		return mImages;
	}

	public String getIsfeatured() {
		return mIsFeatured;
	}

	public boolean isCommentsEnabled() {
		return mCommentsEnabled;
	}

	public int getNbComments() {
		return mNbComments;
	}

	public String getCommentsUrl() {
		return mCommentsUrl;
	}

	public String getCommentsPostUrl() {
		return mCommentsPostUrl;
	}

	public String getDisqusUrl() {
		return mDisqusUrl;
	}

	/**
	 * @return the content template of the item, null when the section's one applies
	 */
	public String getContentTemplate() {
		return mContentTemplate;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	/**
	 * @return the distance to the user in kilometers or miles (as the user chose), empty when unknown
	 */
	public String getDistanceString() {
		if (mDistance < 0) {
			return "";
		}
		if (Utils.useMilesFromPreferences()) {
			// One decimal, with the separator of the default locale: 12.34 km gives "12.3 km", or
			// "12,3 km" in French.
			return String.format(Locale.getDefault(), "%.1f mi", Utils.convertKmIntoMiles((float) mDistance));
		}
		return String.format(Locale.getDefault(), "%.1f km", mDistance);
	}

	/**
	 * Makes the App Indexing uri of the item the app's own deep link: android-app://package/scheme/sectionId/itemId
	 */
	public void setAppURI(String sectionId) {
		// The resource may hold the scheme with "://". Only the name is kept, as the first path
		// segment.
		String scheme = GBApplication.getAppResources().getString(R.string.deep_link_custom_scheme).replace("://", "");
		mAppURI = Uri.parse("android-app://" + GBApplication.getAppContext().getPackageName() + "/" + scheme + "/" + sectionId + "/" + mId);
	}

	/**
	 * @return the App Indexing uri of the item (android-app://package/scheme/host/path), from setAppURI or else its url
	 */
	public Uri getAppURI() {
		if (mAppURI != null) {
			return mAppURI;
		}
		Uri web = Uri.parse(mUrl);
		String path = web.getPath() == null ? "" : web.getPath();
		return Uri.parse("android-app://" + GBApplication.getAppContext().getPackageName() + "/" + web.getScheme() + "/" + web.getHost() + path);
	}

	/**
	 * @return the summary cut after at most maxLength characters, on a word boundary, with an ellipsis
	 */
	public String getSummaryWithCesure(int maxLength) {
		String summary = mSummary.trim();
		// A maxLength of 0 or less means no limit. The ellipsis can make the result up to 3
		// characters longer than maxLength.
		if (maxLength <= 0 || summary.length() <= maxLength) {
			return summary;
		}
		String cut = summary.substring(0, maxLength);
		int lastSpace = cut.lastIndexOf(' ');
		// With no space after the first character, the cut stays at maxLength, inside the word.
		// Example: "one two three" with 9 gives "one two...".
		if (lastSpace > 0) {
			cut = cut.substring(0, lastSpace);
		}
		return cut.trim() + "...";
	}

	/**
	 * @return the infos line of the item in a list (author, date...), from the pattern of its kind
	 */
	public String formatSubtitle(String sectionId) {
		String subtitle = replaceTagsInString(getSubtitlePattern());
		// Any <br>, <BR/> or <br /> in the pattern becomes a line break.
		subtitle = subtitle.replaceAll("(?i)<br\\s*/?>", "\n");
		return subtitle.trim();
	}

	/**
	 * @return the pattern of formatSubtitle, with tags as in replaceTagsInString
	 */
	protected String getSubtitlePattern() {
		return Languages.getPostedOn();
	}

	/**
	 * Replaces the tags ([TITLE], [AUTHOR], [DATE], [HOUR], [SUMMARY], [CONTENT], [URL], [VIEWS]...) of a template
	 * with the values of the item. A tag the item has no value for is left as it is.
	 */
	public String replaceTagsInString(String template) {
		if (template == null) {
			return "";
		}
		Matcher m = TAG_PATTERN.matcher(template);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String value = getTagValue(m.group(1));
			// quoteReplacement keeps a "$" or "\" in a title from being read as a group reference.
			// An unknown tag is put back unchanged.
			m.appendReplacement(result, Matcher.quoteReplacement(value == null ? m.group(0) : value));
		}
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * @return the value of a template tag (its name without brackets), or null when the item has none
	 */
	protected String getTagValue(String tag) {
		if ("TITLE".equals(tag)) {
			return mTitle;
		} else if ("AUTHOR".equals(tag)) {
			return mAuthor;
		} else if ("DATE".equals(tag)) {
			// Empty, not null, when the date cannot be read, so the tag is removed instead of
			// shown.
			return getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2, mDate);
		} else if ("HOUR".equals(tag) || "HEURE".equals(tag)) {
			return getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATEHOUR, mDate);
		} else if ("SUMMARY".equals(tag)) {
			return mSummary;
		} else if ("CONTENT".equals(tag)) {
			return mContent;
		} else if ("URL".equals(tag)) {
			return mUrl;
		} else if ("VIEWS".equals(tag)) {
			// The plural is used only above 1, so 0 views takes the singular text.
			return (mNbViews > 1 ? Languages.getVideoViewsCount() : Languages.getVideoViewCount()).replace("[X]", String.valueOf(mNbViews));
		}
		return null;
	}

	/**
	 * @return the date of a date string of the backend, the epoch (1970) when it cannot be read
	 */
	public Date getDateObject(String date) {
		Date result = parseDate(date);
		// Never null.
		return result == null ? new Date(0) : result;
	}

	/**
	 * @return the date of a date string of the backend, null when it cannot be read
	 */
	protected Date parseDate(String date) {
		if (date == null || date.length() == 0) {
			return null;
		}
		String normalized = date.trim();
		// The "Z" pattern letter reads "+0100" but not "Z" or "+01:00". So "Z" becomes "+0000".
		if (normalized.endsWith("Z")) {
			normalized = normalized.substring(0, normalized.length() - 1) + "+0000";
		} else if (normalized.matches(".*T.*[+-]\\d\\d:\\d\\d$")) {
			normalized = normalized.substring(0, normalized.length() - 3) + normalized.substring(normalized.length() - 2);
		}
		Date result = Utils.parseDate(normalized, getInputDateFormats());
		if (result == null) {
			GBLog.w(TAG, "Date impossible to read: " + date);
		}
		return result;
	}

	/**
	 * Synchronized, so the array is built once even when called from several threads.
	 */
	private static synchronized CommonConstants.CommonFormater[] getInputDateFormats() {
		if (sInputDateFormats == null) {
			// From the most complete form to the date alone.
			sInputDateFormats = new CommonConstants.CommonFormater[] {
					new CommonConstants.CommonFormater("yyyy-MM-dd'T'HH:mm:ssZ"),
					new CommonConstants.CommonFormater("yyyy-MM-dd'T'HH:mm:ss"),
					new CommonConstants.CommonFormater("yyyy-MM-dd HH:mm:ss"),
					new CommonConstants.CommonFormater("yyyy-MM-dd")
			};
		}
		return sInputDateFormats;
	}

	/**
	 * @return the date string formatted by formatter, empty when it cannot be read
	 */
	public String getFormattedDate(CommonConstants.CommonFormater formatter, String date) {
		Date d = parseDate(date);
		return d == null ? "" : formatter.getDateFormat().format(d);
	}

	/**
	 * @return "Posted on [DATE]" for the item's date
	 */
	public String getPostedOnString() {
		return Languages.getPostedOn().replace("[DATE]", getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2, mDate));
	}

	/**
	 * @return how long ago the item was posted ("5 minutes ago", "Yesterday"...)
	 */
	public String getAgoString() {
		Date date = parseDate(mDate);
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Negative when the date is in the future.
		long seconds = (now.getTimeInMillis() - then.getTimeInMillis()) / 1000;

		// Future dates: the same calendar day gives "today", the next one "tomorrow", later ones
		// the full date.
		if (seconds < 0) {
			int days = daysBetween(now, then);
			if (days == 0) {
				return Languages.getAgoToday();
			} else if (days == 1) {
				return Languages.getAgoTomorrow();
			}
			return getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2, mDate);
		}
		// Thresholds: 90 s gives one minute, 150 s "2 minutes", 5000 s one hour, 10000 s "2
		// hours".
		if (seconds < 5) {
			return Languages.getAgoNow();
		} else if (seconds < 60) {
			return Languages.getAgoSeconds().replace("[X]", String.valueOf(seconds));
		} else if (seconds < 120) {
			return Languages.getAgoOneMinute();
		} else if (seconds < 3600) {
			return Languages.getAgoMinutes().replace("[X]", String.valueOf(seconds / 60));
		} else if (seconds < 7200) {
			return Languages.getAgoOneHour();
		} else if (seconds < 86400) {
			return Languages.getAgoHours().replace("[X]", String.valueOf(seconds / 3600));
		}
		// Past 24 hours, calendar days are counted, so 30 hours ago can be 1 or 2 days.
		int days = daysBetween(then, now);
		if (days <= 1) {
			return Languages.getAgoYesterday();
		} else if (days < 30) {
			return Languages.getAgoDays().replace("[X]", String.valueOf(days));
		} else if (days < 60) {
			return Languages.getAgoOneMonth();
		} else if (days < 365) {
			return Languages.getAgoMonths().replace("[X]", String.valueOf(days / 30));
		} else if (days < 730) {
			return Languages.getAgoOneYear();
		}
		return Languages.getAgoYears().replace("[X]", String.valueOf(days / 365));
	}

	/**
	 * @return the number of calendar days from "from" to "to"
	 */
	protected static int daysBetween(Calendar from, Calendar to) {
		Calendar a = startOfDay(from.getTime());
		Calendar b = startOfDay(to.getTime());
		// Rounding absorbs days of 23 or 25 hours at daylight saving changes. Dividing without it
		// would turn a 23-hour day into 0 days.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000d);
	}

	protected static Calendar startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact class must match, so items of two kinds with the same id are never equal.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		GBItem other = (GBItem) o;
		// mId and mType are never null, since the constructor falls back on "". hashCode uses the
		// same two fields.
		return mId.equals(other.mId) && mType.equals(other.mType);
	}

	@Override
	public int hashCode() {
		return 31 * mId.hashCode() + mType.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + mId + ", " + mTitle + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON text travels. Fields are read again on the other side, and an app uri set
		// by setAppURI is lost.
		dest.writeString(toJSON().toString());
	}

	/** Found through every subclass: makes the item again from its JSON text, of the kind its type names. */
	public static final Parcelable.Creator<GBItem> CREATOR = new Parcelable.Creator<GBItem>() {
		@Override
		public GBItem createFromParcel(Parcel source) {
			try {
				// Null when the text is not JSON or its type is unknown.
				return createItem(new JSONObject(source.readString()));
			} catch (JSONException e) {
				GBLog.e(TAG, "Item impossible to read from parcel", e);
				return null;
			}
		}

		@Override
		public GBItem[] newArray(int size) {
			return new GBItem[size];
		}
	};
}
