package com.obvizo.v2.models;

import android.graphics.Color;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An event of an agenda: JSON type "event", with the members of GBItem ("date" is the start) and:
 *   "endDate"       String, end, same format as "date" (falls back on "date")
 *   "allDay"        Boolean, the event has no hours
 *   "address"       String
 *   "phoneNumber"   String
 *   "email"         String
 *   "website"       String, url of the event's site
 *   "shopUrl"       String, url where tickets are sold
 *   "pinIconUrl"    String, url of the marker icon on the map
 *   "pinIconColor"  String, "#RRGGBB", color of the marker
 * "latitude" and "longitude" place it on the map ("0" when missing).
 */
public class GBEvent extends GBItem implements Comparable<GBEvent> {

	private static final String TAG = GBEvent.class.getSimpleName();

	private String mEndDate;
	private boolean mAllDay;
	private String mAddress;
	private String mPhoneNumber;
	private String mEmail;
	private String mEventUrl;
	private String mShopUrl;
	private String mPinIconUrl;
	private int mPinIconColor;

	public GBEvent(JSONObject json) {
		super(json);
		mEndDate = optString(mJson, "endDate", mDate);
		if (mEndDate.length() == 0) {
			mEndDate = mDate;
		}
		mAllDay = mJson.optBoolean("allDay", false);
		mAddress = optString(mJson, "address", "");
		mPhoneNumber = optString(mJson, "phoneNumber", "");
		mEmail = optString(mJson, "email", "");
		mEventUrl = optString(mJson, "website", "");
		mShopUrl = optString(mJson, "shopUrl", "");
		mPinIconUrl = optString(mJson, "pinIconUrl", "");
		String color = optString(mJson, "pinIconColor", "");
		if (color.length() > 0) {
			try {
				mPinIconColor = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				GBLog.w(TAG, "Bad pin color " + color);
			}
		}
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.EVENT;
	}

	public String getEndDate() {
		return mEndDate;
	}

	/**
	 * @return the date the events are ordered by: the start
	 */
	public String getSortDate() {
		return mDate;
	}

	/**
	 * @return the day the event is listed under: its start, or today when it began earlier and goes on
	 */
	public String getGroupDate() {
		Date start = parseDate(mDate);
		Date end = parseDate(mEndDate);
		Calendar today = startOfDay(new Date());
		if (start != null && end != null && start.before(today.getTime()) && !end.before(today.getTime())) {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(today.getTime());
		}
		return mDate;
	}

	/**
	 * @return the day the event is listed under, written out: events of one day have the same
	 */
	public String getWhenString() {
		return getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT1, getGroupDate());
	}

	public boolean isAllDay() {
		return mAllDay;
	}

	/**
	 * @return when the event takes place, written out: day and hours, or the days it spans
	 */
	public String getDates() {
		Date start = parseDate(mDate);
		Date end = parseDate(mEndDate);
		if (start == null) {
			return "";
		}
		if (end == null) {
			end = start;
		}
		CommonConstants.CommonFormater day = CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT1;
		CommonConstants.CommonFormater hour = CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATEHOUR;
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(start);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(end);
		boolean sameDay = daysBetween(startCal, endCal) == 0;

		String pattern;
		if (sameDay && (mAllDay || start.equals(end))) {
			pattern = Languages.getLanguageByKey("DATE_PERIOD_5", "[DATE] [HEURE]");
		} else if (sameDay) {
			pattern = Languages.getEventDatePattern();
		} else {
			pattern = Languages.getLanguageByKey("DATE_PERIOD_1", "From [DATE] [HEURE]") + " "
					+ Languages.getLanguageByKey("DATE_PERIOD_2", "to [DATE] [HEURE]");
		}

		String startDay = day.getDateFormat().format(start);
		String endDay = day.getDateFormat().format(end);
		String startHour = mAllDay ? "" : hour.getDateFormat().format(start);
		String endHour = mAllDay ? "" : hour.getDateFormat().format(end);
		String result = pattern.replaceFirst("\\[DATE\\]", quote(startDay)).replaceFirst("\\[HEURE\\]", quote(startHour));
		result = result.replaceFirst("\\[DATE\\]", quote(endDay)).replaceFirst("\\[HEURE\\]", quote(endHour));
		return result.replaceAll(" +", " ").trim();
	}

	private static String quote(String replacement) {
		return java.util.regex.Matcher.quoteReplacement(replacement);
	}

	/**
	 * @return the infos line of the event in a list: its address and start hour
	 */
	public String getSubtitle() {
		String hour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATEHOUR, mDate);
		if (!Utils.isStringValid(mAddress)) {
			return mAllDay ? "" : hour;
		}
		String pattern = mAllDay ? Languages.getEventSubtitlePatternAdressOnly() : Languages.getEventSubtitlePattern();
		return pattern.replace("[ADDRESS]", mAddress).replace("[HOUR]", hour);
	}

	public String getAddress() {
		return mAddress;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	/**
	 * @return the tel: url of the phone number
	 */
	public String getPhoneNumberUrl() {
		return "tel:" + mPhoneNumber.replaceAll("[^0-9+*#]", "");
	}

	public String getEmail() {
		return mEmail;
	}

	/**
	 * @return the url of the event's web site
	 */
	public String getEventUrl() {
		return mEventUrl;
	}

	public String getShopUrl() {
		return mShopUrl;
	}

	public String getPinIconUrl() {
		return mPinIconUrl;
	}

	/**
	 * @return the color of the map marker, 0 when none was given
	 */
	public int getPinIconColor() {
		return mPinIconColor;
	}

	@Override
	protected String getTagValue(String tag) {
		if ("ADDRESS".equals(tag)) {
			return mAddress;
		}
		return super.getTagValue(tag);
	}

	/**
	 * Orders by start, then by end; events without a readable date come last.
	 */
	@Override
	public int compareTo(GBEvent other) {
		Date a = parseDate(getSortDate());
		Date b = other.parseDate(other.getSortDate());
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		int result = a.compareTo(b);
		if (result == 0) {
			Date endA = parseDate(mEndDate);
			Date endB = other.parseDate(other.mEndDate);
			if (endA != null && endB != null) {
				result = endA.compareTo(endB);
			}
		}
		return result;
	}
}
