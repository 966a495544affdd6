package com.obvizo.v2.data.ads;

import android.app.Activity;
import android.content.Context;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.ads.adtech.AdtechHandler;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Which ad goes where, as the ads part of the settings says (gbsettings.ads):
 *   "splash":       {"network": "ADTECH" | "LANNERO", "placement": "...", "frequency": N}
 *                   the ad of the interstitial screen, shown at one opening of the app out of N (1 when missing)
 *   "banner":       {"network": ..., "placement": "..."}   the banner under the lists
 *   "detailbanner": {"network": ..., "placement": "..."}   the banner of the detail screens
 *   "native":       {"placement": "..."}                   the Facebook native ad among the articles
 * ADTECH is the ad server (an image or html ad for the placement), LANNERO the LanneRo network (its MobWall
 * for the splash, its MobSearch ad for a banner, the placement being the pool id). No network: no ad.
 */
public class AdsStrategy {

	private static final String TAG = AdsStrategy.class.getSimpleName();

	public enum AdNetwork {
		ADTECH, LANNERO, NONE;

		static AdNetwork fromString(String value) {
			if (value != null) {
				try {
					return valueOf(value.trim().toUpperCase(Locale.US));
				} catch (IllegalArgumentException e) {
					GBLog.w(TAG, "Unknown ad network " + value);
				}
			}
			return NONE;
		}
	}

	private static AdsStrategy sInstance;

	private JSONObject mParsedSettings;

	private AdNetwork mSplashNetwork;
	private String mSplashPlacement;
	private int mSplashFrequency;
	private AdNetwork mBannerNetwork;
	private String mBannerPlacement;
	private AdNetwork mDetailBannerNetwork;
	private String mDetailBannerPlacement;
	private String mNativePlacement;

	private AdsStrategy() {
	}

	/**
	 * @return the strategy of the settings loaded (read again when the settings changed)
	 */
	public static synchronized AdsStrategy getInstance() {
		if (sInstance == null)
			sInstance = new AdsStrategy();
		if (sInstance.mParsedSettings != Settings.getSettings())
			sInstance.parseSettings();
		return sInstance;
	}

	private void parseSettings() {
		mParsedSettings = Settings.getSettings();

		mSplashNetwork = placementNetwork(Settings.getGbsettingsAdsSplashNetwork(), Settings.getGbsettingsAdsSplashPlacement());
		mSplashPlacement = Settings.getGbsettingsAdsSplashPlacement();
		mSplashFrequency = Math.max(1, Settings.getGbsettingsAdsSplashFrequency());

		mBannerNetwork = placementNetwork(Settings.getGbsettingsAdsBannerNetwork(), Settings.getGbsettingsAdsBannerPlacement());
		mBannerPlacement = Settings.getGbsettingsAdsBannerPlacement();

		mDetailBannerNetwork = placementNetwork(Settings.getGbsettingsAdsDetailbannerNetwork(), Settings.getGbsettingsAdsDetailbannerPlacement());
		mDetailBannerPlacement = Settings.getGbsettingsAdsDetailbannerPlacement();

		mNativePlacement = Settings.getGbsettingsAdsNativePlacement();

		GBLog.i(TAG, "Ads: splash " + mSplashNetwork + " 1/" + mSplashFrequency + ", banner " + mBannerNetwork + ", detail banner "
				+ mDetailBannerNetwork + ", native " + (Utils.isStringValid(mNativePlacement) ? mNativePlacement : "none"));
	}

	/** A network without a placement serves nothing */
	private static AdNetwork placementNetwork(String network, String placement) {
		return Utils.isStringValid(placement) ? AdNetwork.fromString(network) : AdNetwork.NONE;
	}

	public AdNetwork getSplashNetwork() {
		return mSplashNetwork;
	}

	/**
	 * @return the splash ad shows at one opening of the app out of this number
	 */
	public int getSplashFrequency() {
		return mSplashFrequency;
	}

	/**
	 * @return the handler of the splash ad, null when the settings give none
	 */
	public AbstractAdHandler getSplashHandler(Activity activity) {
		return createHandler(activity, mSplashNetwork, mSplashPlacement, true);
	}

	/**
	 * @param isDetail the banner of a detail screen, else of a list
	 * @return the handler of the banner, null when the settings give none
	 */
	public AbstractAdHandler getBannerHandler(Activity activity, boolean isDetail) {
		if (isDetail)
			return createHandler(activity, mDetailBannerNetwork, mDetailBannerPlacement, false);
		return createHandler(activity, mBannerNetwork, mBannerPlacement, false);
	}

	/**
	 * @return the placement of the Facebook native ads, null when there are none
	 */
	public String getNativeAdsPlacementId() {
		return Utils.isStringValid(mNativePlacement) ? mNativePlacement : null;
	}

	private static AbstractAdHandler createHandler(Context context, AdNetwork network, String placement, boolean isSplash) {
		switch (network) {
		case ADTECH:
			return new AdtechHandler(context, placement, isSplash);
		case LANNERO:
			return new LanneRoHandler(context, placement, isSplash);
		default:
			return null;
		}
	}
}
