package com.lannero.android.publisher.utils;

/**
 * An ad of the mob search: the campaign it promotes, its ranking (1 is the top) and the page that shows it.
 */
public class LanneRoAdObject {
	
	private String campaignId;
	private int ranking;
	private String mobsearchAdURL;
	
	public LanneRoAdObject(String campaignId, int ranking, String mobsearchAdURL){
		this.campaignId = campaignId;
		this.ranking = ranking;
		this.mobsearchAdURL = mobsearchAdURL;
	}
	
	public String getCampaignId(){
		return campaignId;
	}
	
	public int getRanking(){
		return ranking;
	}
	
	public String getMobsearchAdURL(){
		return mobsearchAdURL;
	}
}
