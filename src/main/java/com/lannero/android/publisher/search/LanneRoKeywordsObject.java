package com.lannero.android.publisher.search;

import java.util.List;

/**
 * A keyword of the mob search dictionary and the campaigns it leads to.
 */
public class LanneRoKeywordsObject {
	
	private String word;
	private List<String> campaign_id;
	
	public LanneRoKeywordsObject(String word, List<String> campaign_id){
		this.word = word;
		this.campaign_id = campaign_id;
	}
	
	public String getWord(){
		return word;
	}
	
	public List<String> getCampaign_id(){
		return campaign_id;
	}
}
