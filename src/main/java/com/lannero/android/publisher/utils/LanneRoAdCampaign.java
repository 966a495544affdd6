package com.lannero.android.publisher.utils;

import com.lannero.android.publisher.search.LanneRoKeywordsObject;

import java.util.List;

/*
 * The mob search campaign, as the ad network answers the mob search request
 * (GET https://api.adnetwork.example/?pool=...&disp_mobsearch=1&output=json&output_nb=10&disp_campaign=1&disp_config=1&disp_keywords=1&...):
 * {
 *   "config": {"matching_url": "https://..."},
 *   "campaigns": [{"campaign_id": "12", "ranking": 1, "mobsearch_ad_url": "https://..."}, ...],
 *   "keywords": [{"word": "shoes", "campaign_id": ["12", "15"]}, ...]
 * }
 * config.matching_url: page shown briefly above the ad when the search matches another campaign.
 * campaigns: at most output_nb ads; ranking 1 is the top ad; mobsearch_ad_url is the page of the ad.
 * keywords: the dictionary, each word (lower case) with the campaigns it leads to.
 */
public class LanneRoAdCampaign {
	
	private List<LanneRoAdObject> ads;
	private List<LanneRoKeywordsObject> dictionary;
	private String matchingURL;
	
	public LanneRoAdCampaign(List<LanneRoAdObject> ads, List<LanneRoKeywordsObject> dictionary, String matchingURL){
		this.ads = ads;
		this.dictionary = dictionary;
		this.matchingURL = matchingURL;
	}
	
	public List<LanneRoAdObject> getAds(){
		return ads;
	}
	
	public List<LanneRoKeywordsObject> getDictionary(){
		return dictionary;
	}
	
	public String getMatchingURL(){
		return matchingURL;
	}
}
