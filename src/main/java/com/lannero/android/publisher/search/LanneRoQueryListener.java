/*
 * A callback pair: one delivers the campaign, the prefix dictionary nodes and the raw keyword
 * dictionary; the other signals a load failure.
 */
package com.lannero.android.publisher.search;

import com.lannero.android.publisher.utils.LanneRoAdCampaign;

import java.util.List;

public interface LanneRoQueryListener {
	void onKeywordDictionaryListReady(LanneRoAdCampaign mobsearchCampaign, List<LanneRoTRIELetterObject> triePrefixDictionary, String keywordDictionary);
	void onKeywordDictionaryLoadError();
}
