/*
 * Every fromString passes its own enum class and fallback to the one generic parse, so the
 * spelling rules for all the settings enums live in a single place and only the fallback differs
 * from enum to enum. MinimalArticlesParams is a plain holder of three colour values.
 */
package com.obvizo.v2.data;

import java.util.Locale;

/**
 * Types of the values read from the settings.
 * An enum value is written in the settings file as the constant's name, in any case
 * ("SWIPE", "swipe", "tabbar-classic"); each enum reads it with fromString, which gives
 * the enum's neutral constant (UNKNOWN, NONE, or the first one for alignments and positions)
 * for an absent or unknown string.
 */
public class SettingsConstants {

	/**
	 * Trims, upper-cases in Locale.US so that a device locale with other case rules cannot change
	 * the letters, and turns hyphens and spaces into underscores before Enum.valueOf. For example,
	 * " tabbar-classic " becomes TABBAR_CLASSIC and "large typo" becomes LARGE_TYPO. Null and
	 * blank strings give the fallback, and so does any unmatched name, because the
	 * IllegalArgumentException from valueOf is caught.
	 */
	private static <E extends Enum<E>> E parse(Class<E> type, String value, E fallback) {
		if (value == null || value.trim().length() == 0)
			return fallback;
		try {
			return Enum.valueOf(type, value.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_'));
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	public enum RootType {
		/**
		 * A value written as "unknown" reads as UNKNOWN, the same as a missing or misspelled one.
		 */
		SWIPE, TABBAR, TABBAR_CLASSIC, SLATE, TYPO, LARGE_TYPO, GRID, FROM_SCRATCH, LITTLE_SWIPE, UNKNOWN;

		public static RootType fromString(String value) {
			return parse(RootType.class, value, UNKNOWN);
		}
	}

	public enum ModuleType {
		/**
		 * GBLinksManager counts a section id as a section only when its type reads as anything
		 * other than UNKNOWN.
		 */
		ABOUT, ARTICLE, PHOTO, VIDEO, TWITTER, FACEBOOK, MAP, MAPS_DISTANT, CONTACT, SUBMIT, SETTINGS, SHOP, SOUND,
		/**
		 * For CLICKTO, GBLinksManager.openSection opens the section's own link instead of a
		 * section screen.
		 */
		EVENT, BOOKMARK, CUSTOM, PLUGIN, PROFILE, LIVE, NODE, FORM, QRCODE, USERLIST, CLICKTO, UNKNOWN;

		public static ModuleType fromString(String value) {
			return parse(ModuleType.class, value, UNKNOWN);
		}
	}

	public enum TemplateType {
		// lists
		ABOUT_LIST_CLASSIC, ABOUT_LIST_BANNER, ABOUT_LIST_BANNER_TITLE,
		/**
		 * List and detail templates share one enum, so a detail name given where a list is
		 * expected still parses; only UNKNOWN marks a string that matches no constant.
		 */
		ARTICLE_LIST_CLASSIC, ARTICLE_LIST_CLASSIC_UNE, ARTICLE_LIST_GRID_CLASSIC, ARTICLE_LIST_VISUELS, ARTICLE_LIST_SLIDESHOW,
		ARTICLE_LIST_UNEGRID, ARTICLE_LIST_CHECKERBOARD, ARTICLE_LIST_MINIMAL_PHOTOS, ARTICLE_LIST_MINIMAL_COLOR,
		VIDEO_LIST_CLASSIC, VIDEO_LIST_CLASSIC_UNE, VIDEO_LIST_GRID_CLASSIC, VIDEO_LIST_VISUELS, VIDEO_LIST_SLIDESHOW,
		VIDEO_LIST_UNEGRID, VIDEO_LIST_MINIMAL_PHOTOS, VIDEO_LIST_MINIMAL_COLOR,
		PHOTO_LIST_GRID, PHOTO_LIST_INSTAGRAM, PHOTO_LIST_PINTEREST,
		TWITTER_LIST_CLASSIC, TWITTER_LIST_BANNER, TWITTER_LIST_PROFILE,
		FACEBOOK_LIST_COVER,
		MAP_LIST_CLASSIC, MAP_LIST_GRID,
		CONTACT_LIST_CLASSIC, CONTACT_LIST_BUTTON,
		SUBMIT_LIST_CLASSIC, SETTINGS_LIST_CLASSIC, SHOP_LIST_CLASSIC, SOUND_LIST_CLASSIC,
		AGENDA_LIST_EXPANDABLE, AGENDA_LIST_MAP_EXPANDABLE,
		BOOKMARK_LIST_CLASSIC, PROFILE_CLASSIC, LIVE_LIST_CLASSIC, LIVE_LIST_PLUS, USER_LIST_GRID,
		NODE_LIST_VISUELS, NODE_LIST_VISUELS_COLOR, NODE_LIST_UNE_GRID, NODE_LIST_UNE_GRID_COLOR, NODE_LIST_GRID,
		NODE_LIST_GRID_COLOR, NODE_LIST_CLASSIC, NODE_LIST_CLASSIC_COLOR, NODE_LIST_SLIDESHOW, NODE_LIST_SCRATCH,
		// details
		ARTICLE_DETAIL_TOOLBARUP, ARTICLE_DETAIL_TOOLBAR_SWIPE, ARTICLE_DETAIL_TOOLBAR_ANDROID,
		VIDEO_DETAIL_TOOLBARUP, VIDEO_DETAIL_TOOLBAR_SWIPE, VIDEO_DETAIL_TOOLBAR_ANDROID,
		SOUND_DETAIL_TOOLBAR_SWIPE, SOUND_DETAIL_TOOLBAR_ANDROID,
		AGENDA_DETAIL_CLASSIC, AGENDA_DETAIL_BANNER, TWITTER_DETAIL_CLASSIC,
		UNKNOWN;

		public static TemplateType fromString(String value) {
			return parse(TemplateType.class, value, UNKNOWN);
		}
	}

	public enum CategoryTemplate {
		/**
		 * This enum has no UNKNOWN constant, so a missing or unmatched string gives NONE.
		 */
		NONE, PAGER, DROPDOWN, CIRCLEBAND, ICON_CIRCLEBAND, ARROW, EXPANDABLE;

		public static CategoryTemplate fromString(String value) {
			return parse(CategoryTemplate.class, value, NONE);
		}
	}

	/** How the navbar titles a section with categories. */
	public enum CategoriesNavbarTitle {
		LOGO_CATEGORIES, CATEGORIES_ONLY, UNKNOWN;

		public static CategoriesNavbarTitle fromString(String value) {
			return parse(CategoriesNavbarTitle.class, value, UNKNOWN);
		}
	}

	public enum ContentTemplateType {
		CLASSIC, BANNER, BANNER_INFOS, BANNER_NO_NAVBAR, HTML, UNKNOWN;

		public static ContentTemplateType fromString(String value) {
			return parse(ContentTemplateType.class, value, UNKNOWN);
		}
	}

	public enum EffectImage {
		NONE, BLUR, GRADIENT;

		public static EffectImage fromString(String value) {
			return parse(EffectImage.class, value, NONE);
		}
	}

	public enum HorizontalAlign {
		/**
		 * An unmatched string such as "middle" gives LEFT, the first constant, and not CENTER.
		 */
		LEFT, CENTER, RIGHT;

		public static HorizontalAlign fromString(String value) {
			return parse(HorizontalAlign.class, value, LEFT);
		}
	}

	public enum VerticalAlign {
		/**
		 * The fallback here is BOTTOM, the first constant, so a missing value aligns to the
		 * bottom.
		 */
		BOTTOM, CENTER, TOP;

		public static VerticalAlign fromString(String value) {
			return parse(VerticalAlign.class, value, BOTTOM);
		}
	}

	public enum LoginTemplate {
		LONG, SHORT, SOCIAL, UNKNOWN;

		public static LoginTemplate fromString(String value) {
			return parse(LoginTemplate.class, value, UNKNOWN);
		}
	}

	public enum NavbarEffect {
		/**
		 * A missing or unmatched effect reads as NONE.
		 */
		NONE, HIDE, TRANSPARENT;

		public static NavbarEffect fromString(String value) {
			return parse(NavbarEffect.class, value, NONE);
		}
	}

	public enum NavbarType {
		APPLE, LINEAR, RADIAL, UNKNOWN;

		public static NavbarType fromString(String value) {
			return parse(NavbarType.class, value, UNKNOWN);
		}
	}

	public enum SeparatorType {
		NONE, PLAIN;

		public static SeparatorType fromString(String value) {
			return parse(SeparatorType.class, value, NONE);
		}
	}

	public enum Service {
		/**
		 * A misspelled service name gives UNKNOWN, which a caller must handle as no service.
		 */
		LIVERADIO, LIVEPLUS, LIVEVIDEO, SOUNDCLOUD, UNKNOWN;

		public static Service fromString(String value) {
			return parse(Service.class, value, UNKNOWN);
		}
	}

	public enum ToolbarButtonType {
		FONTSIZE, SHARE, COMMENT, FAVORITE, UNKNOWN;

		public static ToolbarButtonType fromString(String value) {
			return parse(ToolbarButtonType.class, value, UNKNOWN);
		}
	}

	public enum ExpandableMode {
		OPENING_ONE_OPENS_ALL, OPENING_ONE_CLOSE_OTHERS, UNKNOWN;

		public static ExpandableMode fromString(String value) {
			return parse(ExpandableMode.class, value, UNKNOWN);
		}
	}

	public enum StartExpandableMode {
		NONE_OPENED, ALL_OPENED, UNKNOWN;

		public static StartExpandableMode fromString(String value) {
			return parse(StartExpandableMode.class, value, UNKNOWN);
		}
	}

	public enum FormsFieldType {
		/**
		 * "single line", "single-line" and "SINGLE_LINE" all give SINGLE_LINE; DROPDOWN here is a
		 * different constant from the DROPDOWN of ProfileFieldType and CategoryTemplate.
		 */
		SINGLE_LINE, MAIL, NAME, PHONE, WEBSITE, NUMBER, PARAGRAPH, SECTIONBREAK, RADIO, CHECKBOXES, DROPDOWN, DATE, TIME,
		PRICE, ADDRESS, FILES, UNKNOWN;

		public static FormsFieldType fromString(String value) {
			return parse(FormsFieldType.class, value, UNKNOWN);
		}
	}

	public enum ProfileFieldType {
		/**
		 * A form field type such as "website" is not a profile type and reads as UNKNOWN here.
		 */
		NAME, DESCRIPTION, LOCATION, TEXT, PARAGRAPH, NUMBER, PHONE, MAIL, DROPDOWN, UNKNOWN;

		public static ProfileFieldType fromString(String value) {
			return parse(ProfileFieldType.class, value, UNKNOWN);
		}
	}

	public enum ScheduleFrequency {
		SINGLE, DAILY, WEEKLY, MONTHLY, UNKNOWN;

		public static ScheduleFrequency fromString(String value) {
			return parse(ScheduleFrequency.class, value, UNKNOWN);
		}
	}

	public enum ThumbFormat {
		SQUARE, WIDE, UNKNOWN;

		public static ThumbFormat fromString(String value) {
			return parse(ThumbFormat.class, value, UNKNOWN);
		}
	}

	public enum ThumbPosition {
		/**
		 * The fallback LEFT is also the first constant, as for the alignments.
		 */
		LEFT, RIGHT;

		public static ThumbPosition fromString(String value) {
			return parse(ThumbPosition.class, value, LEFT);
		}
	}

	public enum VideoItem {
		NONE, CAMERA, DURATION;

		public static VideoItem fromString(String value) {
			return parse(VideoItem.class, value, NONE);
		}
	}

	/** Colours of one cell of a minimal list in colour mode. */
	public static class MinimalArticlesParams {
		/**
		 * The fields are public and mutable, and the constructor stores any int without checks.
		 */
		public int mTitleColor;
		public int mSubtitleColor;
		public int mBackgroundColor;

		public MinimalArticlesParams(int titleColor, int subtitleColor, int backgroundColor) {
			mTitleColor = titleColor;
			mSubtitleColor = subtitleColor;
			mBackgroundColor = backgroundColor;
		}
	}
}
