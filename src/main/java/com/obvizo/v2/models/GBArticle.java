package com.obvizo.v2.models;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article: JSON type "article", with the members of GBItem.
 * A Facebook native ad shown among the articles is an article of type "facebooknativead" that holds the ad.
 */
public class GBArticle extends GBItem {

	public static final String TYPE_FACEBOOK_NATIVE_AD = "facebooknativead";

	private NativeAd mNativeAd;
	private String mCta = "";

	public GBArticle(JSONObject json) {
		super(json);
	}

	/**
	 * @return an article showing the ad: its title, its text as summary, its call to action and its cover image
	 */
	public static GBArticle createArticleFromFacebookNativeAd(NativeAd ad) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", TYPE_FACEBOOK_NATIVE_AD);
			json.put("type", TYPE_FACEBOOK_NATIVE_AD);
			json.put("title", ad.getAdTitle());
			json.put("summary", ad.getAdBody());
			if (ad.getAdCoverImage() != null) {
				json.put("thumbnail", ad.getAdCoverImage().getUrl());
			}
		} catch (JSONException e) {
			// the keys are not null: put cannot fail
		}
		GBArticle article = new GBArticle(json);
		article.mNativeAd = ad;
		article.mCta = ad.getAdCallToAction() == null ? "" : ad.getAdCallToAction();
		return article;
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.ARTICLE;
	}

	/**
	 * @return the Facebook native ad this article shows, null for a true article
	 */
	public NativeAd getNativeAd() {
		return mNativeAd;
	}

	/**
	 * @return the call to action of the ad (empty for a true article)
	 */
	public String getCta() {
		return mCta;
	}

	@Override
	protected String getSubtitlePattern() {
		return Languages.getArticleSubtitle();
	}
}
