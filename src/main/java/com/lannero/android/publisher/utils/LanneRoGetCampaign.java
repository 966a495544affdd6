/*
 * Downloads the mob search campaign as JSON on a background thread, parses it into ads, a keyword
 * dictionary and the matching URL, and wraps them in a LanneRoTRIE that is given the dictionary
 * words. On the UI thread, onPostExecute hands the campaign, the trie and the matching URL to the
 * listener, or reports a load error when any step failed. The caller sets the public url and
 * mLanneRoQueryListener fields before execute().
 */
package com.lannero.android.publisher.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lannero.android.publisher.search.LanneRoKeywordsObject;
import com.lannero.android.publisher.search.LanneRoQueryListener;
import com.lannero.android.publisher.search.LanneRoTRIE;
import com.obvizo.v2.GBApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Gets the mob search campaign from the ad network (format in LanneRoAdCampaign),
 * builds the TRIE of its keywords and hands both to the query listener.
 */
public class LanneRoGetCampaign extends AsyncTask<Void, Void, LanneRoTRIE> {
	
	private static final String TAG = "LanneRoGetCampaign";
	private static final int TIMEOUT = 15000;
	
	public Context context;
	public String url;
	public LanneRoQueryListener mLanneRoQueryListener;
	
	@Override
	protected LanneRoTRIE doInBackground(Void... params) {
		try {
			// GBApplication.getBackendUrl rewrites the url onto the gb.backend override when that
			// property is set and leaves it unchanged otherwise; a null url passes through and
			// then fails in new URL, ending as a load error.
			String answer = download(GBApplication.getBackendUrl(url));
			LanneRoAdCampaign campaign = parseCampaign(new JSONObject(answer));
			
			// Words keep dictionary order, and a word repeated in the JSON appears twice, because
			// parseCampaign does not merge entries.
			List<String> words = new ArrayList<String>();
			for (LanneRoKeywordsObject keyword : campaign.getDictionary()) {
				words.add(keyword.getWord());
			}
			LanneRoTRIE trie = new LanneRoTRIE();
			trie.setCampaign(campaign);
			trie.setKeyword(words);
			return trie;
		} catch (Exception e) {
			// Any failure here (network, a non-200 code, invalid JSON) returns null, which
			// onPostExecute turns into onKeywordDictionaryLoadError.
			Log.w(TAG, "Can't get the campaigns from " + url + ": " + e);
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(LanneRoTRIE trie) {
		super.onPostExecute(trie);
		// Without a listener the result is dropped.
		if (mLanneRoQueryListener == null) {
			return;
		}
		if (trie != null) {
			LanneRoAdCampaign campaign = trie.getCampaign();
			// The matching URL is null when the answer has no config or no matching_url.
			mLanneRoQueryListener.onKeywordDictionaryListReady(campaign, trie.getTRIE(), campaign.getMatchingURL());
		}else{
			mLanneRoQueryListener.onKeywordDictionaryLoadError();
		}
	}
	
	/**
	 * Both the connect and the read timeout are 15 s, and any status other than 200 throws.
	 */
	private String download(String pURL) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(pURL).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Accept", "application/json");
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
	
	/**
	 * Every section is optional: a missing config gives a null matchingURL, and missing arrays
	 * give empty lists.
	 */
	private LanneRoAdCampaign parseCampaign(JSONObject json) {
		String matchingURL = null;
		JSONObject config = json.optJSONObject("config");
		if (config != null) {
			matchingURL = config.optString("matching_url", null);
		}
		
		List<LanneRoAdObject> ads = new ArrayList<LanneRoAdObject>();
		JSONArray campaigns = json.optJSONArray("campaigns");
		if (campaigns != null) {
			for (int i = 0; i < campaigns.length(); i++) {
				JSONObject ad = campaigns.optJSONObject(i);
				// Entries that are not objects or have no campaign_id are skipped; a missing
				// ranking becomes 0 and a missing mobsearch_ad_url becomes null.
				if (ad != null && ad.has("campaign_id")) {
					ads.add(new LanneRoAdObject(ad.optString("campaign_id"), ad.optInt("ranking"), ad.optString("mobsearch_ad_url", null)));
				}
			}
		}
		
		List<LanneRoKeywordsObject> dictionary = new ArrayList<LanneRoKeywordsObject>();
		JSONArray keywords = json.optJSONArray("keywords");
		if (keywords != null) {
			for (int i = 0; i < keywords.length(); i++) {
				JSONObject keyword = keywords.optJSONObject(i);
				if (keyword == null) {
					continue;
				}
				// " Shoes " becomes "shoes"; words that are empty after trimming are dropped.
				String word = keyword.optString("word").trim().toLowerCase();
				if (word.length() == 0) {
					continue;
				}
				// The LinkedHashSet drops duplicate ids but keeps first-seen order, so
				// ["12","15","12"] gives ["12","15"]; a keyword left with no ids is skipped.
				LinkedHashSet<String> campaignIds = new LinkedHashSet<String>();
				JSONArray ids = keyword.optJSONArray("campaign_id");
				if (ids != null) {
					for (int j = 0; j < ids.length(); j++) {
						campaignIds.add(ids.optString(j));
					}
				}
				if (campaignIds.isEmpty()) {
					continue;
				}
				dictionary.add(new LanneRoKeywordsObject(word, new ArrayList<String>(campaignIds)));
			}
		}
		
		return new LanneRoAdCampaign(ads, dictionary, matchingURL);
	}
}
