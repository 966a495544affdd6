/*
 * Shows search-driven ad promotions in two stacked WebViews while the user types a query. Each
 * constructor fetches the advertising ID in the background, then requests the campaign, keyword
 * trie and matching-strip URL, and builds the views. A query is lowercased and cut into space- and
 * comma-separated fragments. Each fragment is matched against the trie and keyword dictionary by
 * exact word, prefix or edit distance, and the matched campaign ids pick an ad whose URL the main
 * WebView loads. Shared fields remember recently chosen campaign ids, so ranked picks skip the
 * previous campaign, and a change of campaign on the last fragment shows the matching strip for
 * 1.5 seconds.
 */
package com.lannero.android.publisher.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannero.android.publisher.http.LanneRoHttpRequest;
import com.lannero.android.publisher.search.LanneRoKeywordsObject;
import com.lannero.android.publisher.search.LanneRoMobSearchUtils;
import com.lannero.android.publisher.search.LanneRoQueryListener;
import com.lannero.android.publisher.search.LanneRoTRIE;
import com.lannero.android.publisher.search.LanneRoTRIELetterObject;
import com.lannero.android.publisher.utils.LanneRoAdCampaign;
import com.lannero.android.publisher.utils.LanneRoAdObject;
import com.lannero.android.publisher.utils.LanneRoGetGAID;
import com.lannero.android.publisher.utils.LanneRoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public final class LanneRoMobSearch extends FrameLayout implements LanneRoAdView{

	// Main ad view; it fills the space below the matching strip.
	private WebView mWebView;
	// Matching strip, a quarter of the screen width tall. It is hidden except while
	// displayAppMatching has it shown.
	private WebView mWebViewMatchingApp;
	private Context mContext;
	private LanneRoAdListener mLanneRoAdListener = null;
	private Handler mHandler;
	private String mMobId = null;
	// Trie nodes from the keyword response. A new LanneRoTRIE is loaded with them for each
	// fragment of three or more letters.
	private List<LanneRoTRIELetterObject> mTrie;
	// Stays null until the keyword dictionary arrives, and processQuery does nothing while it is
	// null.
	private LanneRoAdCampaign mCampaign = null;
	// Campaign id that ranked picks must skip. It is cleared at the first fragment of every query
	// and set from tempLastCampaignIDDisplayed when a new word starts.
	private String lastCampaignIDDisplayed = null;
	// Space and comma indices of the previously processed fragment. searchQuery compares them with
	// the current indices to decide newWord.
	private int lastNumberOfSpaceSplit =0;
	private int lastNumberOfCommaSplit =0;
	// Campaign id most recently chosen by a ranked or direct match.
	private String tempLastCampaignIDDisplayed = null;
	private boolean newWord = false;
	// Campaign id chosen at the last fragment of the previous query. A different choice at the
	// last fragment reveals the matching strip.
	private String lastTempID =null;
	// Totals and current indices of the fragment being processed. They let the match methods tell
	// when the last fragment of the query is reached.
	private int totalNoOfWordDivBySpace = 0;
	private int totalNoOfWordDivByComma = 0;
	private int currentNoOfWordDivBySpace = 0;
	private int currentNoOfWordDivByComma = 0;
	private String mGaid;
	private String mMatchingURL;
	
	// Leaves the pool id null. After the advertising ID arrives, the callback starts the keyword
	// request first and builds the views second.
	public LanneRoMobSearch(Context context) {
		super(context);
		mContext = context;
		mHandler = new Handler();
		LanneRoGetGAID getGAID = new LanneRoGetGAID();
		getGAID.context = context;
		getGAID.setListener(new LanneRoGetGAID.LanneRoAsyncTaskListener() {

			@Override
			public void onPostExecuteConcluded(String String) {
				mGaid=String;
				getResult();
				init(mContext);
			}
		});
		getGAID.execute();
    }
	
	// Same as the single-argument constructor, but the given pool id is sent with the keyword
	// request.
	public LanneRoMobSearch(Context context, String poolId) {
		super(context);
		mMobId = poolId;
		mContext = context;
		mHandler = new Handler();
		LanneRoGetGAID getGAID = new LanneRoGetGAID();
		getGAID.context = context;
		getGAID.setListener(new LanneRoGetGAID.LanneRoAsyncTaskListener() {

			@Override
			public void onPostExecuteConcluded(String String) {
				mGaid=String;
				getResult();
				init(mContext);
				
			}
		});
		getGAID.execute();
    }
	
	// Processes every fragment of the query in order, for example "red shoes,blue" gives fragments
	// (0,0) "red", (1,0) "shoes" and (1,1) "blue", with the last one at (1,1). An empty query
	// still splits into one empty fragment at (0,0), which shows the top promotion.
	public void searchQuery(String queDry){
		String[] spaceSplits = queDry.toLowerCase().split(" ");
		
		if(spaceSplits.length>0){
    		
			totalNoOfWordDivBySpace = spaceSplits.length ;
    		
    		for(int i=0;i<spaceSplits.length;i++){
    			currentNoOfWordDivBySpace = i;
    			String[] commaSplits = spaceSplits[i].split(",");
    			if(commaSplits.length>0){
    				
    				totalNoOfWordDivByComma = commaSplits.length;
    				for(int j=0;j<commaSplits.length;j++){
    					currentNoOfWordDivByComma = j;
    					
    					// The first fragment of every query starts with no campaign excluded.
    					if(i==0 && j==0){ //first word cases
        					lastCampaignIDDisplayed = null;
        					tempLastCampaignIDDisplayed =null;
        				}
    					
    					//to reset last temp id for new words
    					if(lastNumberOfSpaceSplit!=i){
    						newWord = true;
    						if(j!=0){
    							newWord = false;
    						}
    					}
    					if(lastNumberOfSpaceSplit==i && lastNumberOfCommaSplit!=j){
    						newWord = true;
    					}
    					
    					String word = commaSplits[j];
    					processQuery(word,i,j);
    					lastNumberOfCommaSplit=j;
    				}
    				lastNumberOfSpaceSplit=i;
    			}
    		}
    	}
	}
	
	// Fragments of zero to two letters only matter at (0,0), where they show the top promotion.
	// Longer fragments try, in turn, an exact trie word, trie prefixes, and then edit distance 1
	// or 2.
	private void processQuery(String word,int space,int comma){
		
		List<String> campaignIDs = new ArrayList<String>();
		
		if(mCampaign!=null && word!=null){
			
			if(word.length() == 0 || word.length() == 1 || word.length() == 2 ){
				if(space==0&& comma==0){
					showTopPromotion();
				}
			}else if(word.length()>=3){
				
				// check exact
				LanneRoTRIE trieSearch = new LanneRoTRIE();
				trieSearch.setTRIE(mTrie);
				String matchingWord = trieSearch.findExactWords(word);
				List<LanneRoKeywordsObject> dictionary;
				
				// if there is a exact word, match right away
				if(matchingWord !=null){
					dictionary =mCampaign.getDictionary();
					List<String> caidList = new ArrayList<String>();
					for(LanneRoKeywordsObject wordObj: dictionary){
						if(wordObj.getWord().contentEquals(matchingWord)){
							List<String> caid =wordObj.getCampaign_id();
							if(caid.size()==1){
								String mCaid = caid.get(0);
								matchAndShowPromotion(mCaid);
								
							}else{
								getTopRankingPromotion(caid);
							}
						}
 					}
				}else{
					//  find similar words
					List<String> prefixWordsList = trieSearch.findWordsWithPrefix(word);
					
					//if there are similar words
					dictionary =mCampaign.getDictionary();
					List<String> caidList = new ArrayList<String>();
					
					if(prefixWordsList.size()>0){// if similar words found
						// Unions the campaign ids of all prefix matches, so an id shared by
						// several words is ranked only once.
						HashSet hs = new HashSet();
						for(String matchingPrefixWordFromTrie : prefixWordsList){
							List<String> caid = new ArrayList<String>();
							for(LanneRoKeywordsObject wordInDictionary: dictionary){
								if(wordInDictionary.getWord().contentEquals(matchingPrefixWordFromTrie)){
									caid =wordInDictionary.getCampaign_id();
									hs.addAll(caid);
								}
		 					}
						}
						caidList.addAll(hs);
						
						if(caidList.size()==1){
							String mCaid = caidList.get(0);
							matchAndShowPromotion(mCaid);
						}else{
							getTopRankingPromotion(caidList);
						}
					}else{// if no similar words
						
						// do threshold match, only for words greater than 3 letters
						if(word.length()>=4){
							List<String> listwithThresholdOne = new ArrayList<String>();
							HashSet hsthreshold = new HashSet();
							int wordCounter = 0;
							for(LanneRoKeywordsObject wordInDictionary: dictionary){
								int score = LanneRoMobSearchUtils.getLevenshteinDistance(word, wordInDictionary.getWord());
								if(score ==1){
									hsthreshold.addAll(wordInDictionary.getCampaign_id());
									wordCounter++;
								}
							}
							
							// if no word is within distance 1, fall back to distance 2
							if(wordCounter<=0){
								for(LanneRoKeywordsObject wordInDictionary: dictionary){
									int score = LanneRoMobSearchUtils.getLevenshteinDistance(word, wordInDictionary.getWord());
									if(score ==2){
										hsthreshold.addAll(wordInDictionary.getCampaign_id());
									}
								}
								listwithThresholdOne.addAll(hsthreshold);
							}else{
								listwithThresholdOne.addAll(hsthreshold);
							}
							
							//if only one campaign matches, display promo right away
							if(listwithThresholdOne.size()==1){
								String mCaid = listwithThresholdOne.get(0);
								matchAndShowPromotion(mCaid);
							}else if(listwithThresholdOne.size()>1){
								getTopRankingPromotion(listwithThresholdOne);
							}
						}
					}
				}
			}
		}
	}
	
	// Picks the ad with the smallest ranking number among the given campaigns, skipping
	// lastCampaignIDDisplayed. For example, with A ranked 3 and B ranked 1, B wins, but if B was
	// last displayed, A wins. A ranking of 0 means no pick has been made yet.
	private void getTopRankingPromotion(List<String> caids){
		List<LanneRoAdObject> promotions =  mCampaign.getAds();
		String URL = null;
		int ranking = 0;
		String id = null;
		if(newWord){
			lastCampaignIDDisplayed = tempLastCampaignIDDisplayed;
		}
		
		for(String cid : caids){
			for(LanneRoAdObject obj: promotions){
				if(obj.getCampaignId().contentEquals(cid)){
					if(ranking!=0){
						int currentRanking = obj.getRanking();
						if(currentRanking < ranking){
							if(!cid.equalsIgnoreCase(lastCampaignIDDisplayed)){
								URL = obj.getMobsearchAdURL();
								id = cid;
								ranking = obj.getRanking();
								tempLastCampaignIDDisplayed = id;
							}
						}
					}else{
						if(!cid.equalsIgnoreCase(lastCampaignIDDisplayed)){
							URL = obj.getMobsearchAdURL();
							id = cid;
							ranking = obj.getRanking();
							tempLastCampaignIDDisplayed = id;
						}
					}
				}
			}
		}
		// Only at the last fragment: if the pick differs from the previous query's pick, the
		// matching strip is shown, and the pick is remembered for the next query.
		if((currentNoOfWordDivBySpace == (totalNoOfWordDivBySpace-1)) && (currentNoOfWordDivByComma==(totalNoOfWordDivByComma-1))){
			if(lastTempID!=null && tempLastCampaignIDDisplayed !=null){
				if(!tempLastCampaignIDDisplayed.equalsIgnoreCase(lastTempID)){
					displayAppMatching();
				}
				
			}
			lastTempID = tempLastCampaignIDDisplayed;
		}
		
		display(URL);
	}
	
	// Shows the given campaign without ranking or exclusion. The URL comes from the last ad in the
	// list with that campaign id.
	private void matchAndShowPromotion(String caid){
		if(newWord){
			lastCampaignIDDisplayed = tempLastCampaignIDDisplayed;
		}
		tempLastCampaignIDDisplayed = caid;
		
		List<LanneRoAdObject> promotions =  mCampaign.getAds();
		String URL = null;
		for(LanneRoAdObject obj: promotions){
			if(obj.getCampaignId().contentEquals(caid)){
				URL = obj.getMobsearchAdURL();
			}
		}
		if((currentNoOfWordDivBySpace == (totalNoOfWordDivBySpace-1)) && (currentNoOfWordDivByComma==(totalNoOfWordDivByComma-1))){
			if(lastTempID!=null && tempLastCampaignIDDisplayed !=null){
				if(!tempLastCampaignIDDisplayed.equalsIgnoreCase(lastTempID)){
					displayAppMatching();
				}
				
			}
			lastTempID = caid;
		}
		
		display(URL);
	}
	
	// Picks the lowest ranking number over all ads, excluding lastCampaignIDDisplayed when it is
	// set. This serves empty and short first fragments.
	private void showTopPromotion() {
		List<LanneRoAdObject> promotions =  mCampaign.getAds();
		String URL = null;
		int ranking = 0;
		String id = null;
		if(lastCampaignIDDisplayed==null){
			for(LanneRoAdObject obj: promotions){
				if(ranking!=0){
					if(obj.getRanking()<ranking){
						URL = obj.getMobsearchAdURL();
						id = obj.getCampaignId();
						ranking = obj.getRanking();
						
					}
				}else{
					URL = obj.getMobsearchAdURL();
					id = obj.getCampaignId();
					ranking = obj.getRanking();	
					
				}
			}
		}else{
			for(LanneRoAdObject obj: promotions){
				if(ranking!=0){
					int currentRanking = obj.getRanking();
					if(currentRanking<ranking && !obj.getCampaignId().contentEquals(lastCampaignIDDisplayed)){
						URL = obj.getMobsearchAdURL();
						id = obj.getCampaignId();
						ranking = obj.getRanking();
						
					}
				}else{
					if(!obj.getCampaignId().contentEquals(lastCampaignIDDisplayed)){
						URL = obj.getMobsearchAdURL();
						id = obj.getCampaignId();
						ranking = obj.getRanking();
					}
				}
			}
		}
		// At the last fragment, when a campaign was previously displayed, the condition below
		// reveals the matching strip. The chosen id then becomes the reference for the next query.
		if((currentNoOfWordDivBySpace == (totalNoOfWordDivBySpace-1)) && (currentNoOfWordDivByComma==(totalNoOfWordDivByComma-1))){
			if(lastCampaignIDDisplayed!=null && (!id.equals(null) || !tempLastCampaignIDDisplayed.contentEquals(id)
					|| !lastCampaignIDDisplayed.equals(tempLastCampaignIDDisplayed))){
				displayAppMatching();
			}
			lastTempID = id;
		}
		
		display(URL);
		
		
	}
	
	// Every display call posts this reset, so a strip shown just before display goes back to the
	// main view after 1.5 seconds.
	private void pauseAfterAppMatching(){
		
		
				int milliseconds = 1500;
				mHandler.postDelayed(new Runnable() {            
					  @Override
					  public void run() {
						mWebViewMatchingApp.setVisibility(View.GONE);
						mWebView.setVisibility(View.VISIBLE);
					  }
					}, milliseconds);

	}
	
	private void displayAppMatching(){
		
		mWebView.setVisibility(View.GONE);
		mWebViewMatchingApp.setVisibility(View.VISIBLE);
		
	}
	
	// Stacks the hidden matching strip above the main WebView. For example, a 1080-pixel-wide
	// screen gives a 270-pixel strip. onReady reaches only a listener set before the advertising
	// ID lookup finishes.
	private void init(Context c){
    	setClickable(true);
		
		int width = LanneRoUtils.getScreenWidth(c);
		
		LinearLayout mainLayout = new LinearLayout(c);

		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(lparams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		
		LayoutParams wParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mWebView = new WebView(c);
		mWebView.setLayoutParams(wParam);
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setOnTouchListener(null);
	
		LayoutParams wParamMatching = new LayoutParams(LayoutParams.MATCH_PARENT,width/4);
		mWebViewMatchingApp = new WebView(c);
		mWebViewMatchingApp.setLayoutParams(wParamMatching);
		mWebViewMatchingApp.clearCache(true);
		mWebViewMatchingApp.getSettings().setJavaScriptEnabled(true);
		mWebViewMatchingApp.setOnTouchListener(null);
		mWebViewMatchingApp.setVerticalScrollBarEnabled(false);
		mWebViewMatchingApp.setHorizontalScrollBarEnabled(false);
		mWebViewMatchingApp.setVisibility(View.GONE);
	
		
		mainLayout.addView(mWebViewMatchingApp);
		mainLayout.addView(mWebView);
		
    	this.addView(mainLayout);
    	if(mLanneRoAdListener!= null){
    		mLanneRoAdListener.onReady();
		}
    	
    }
	
	public String getPoolId() {
		return mMobId;
	}
	
	// The new id is used only if set before getResult runs after the advertising ID lookup.
	public void setPoolId(String poolId){
		this.mMobId=poolId;
	}
		
		// When the dictionary arrives, it stores the campaign and trie, loads the matching strip,
		// and runs an empty query so the top promotion appears at once. Load errors are ignored.
		public void getResult() {
			LanneRoHttpRequest queryRequest = new LanneRoHttpRequest();
	    	queryRequest.getMobSearchUrl(mContext,mMobId,this);
	    	queryRequest.setLanneRoQueryListener(new LanneRoQueryListener() {
				
				@Override
				public void onKeywordDictionaryListReady(LanneRoAdCampaign campaign, List<LanneRoTRIELetterObject> trie, String matchingURL) {
					mCampaign=campaign;
					mTrie=trie;
					mMatchingURL = matchingURL;
					mWebViewMatchingApp.loadUrl(mMatchingURL);
					queryTextChange("");
				}
				
				@Override
				public void onKeywordDictionaryLoadError() {
				}
			});
		}
		
		// Public entry for each change of the search text. Nothing is shown until the dictionary
		// has loaded.
		public void queryTextChange(String newText){
			searchQuery(newText);
		}
		
		// Replaces both WebView clients on every call, then loads the URL. onPageStarted and
		// onReceivedError are forwarded to the ad listener when one is set.
		private void display(String url){
			  pauseAfterAppMatching();
			  mWebView.setWebChromeClient(new WebChromeClient());
			  mWebView.setWebViewClient(new WebViewClient() {
	    		
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					if(mLanneRoAdListener != null){
						mLanneRoAdListener.onStartDownloadAds();
					}
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					if(mLanneRoAdListener != null){
						mLanneRoAdListener.onLoadAdFailed(description);
					}
				}
				
				
				// Opens every link outside the view. FLAG_ACTIVITY_NEW_TASK allows starting the
				// activity from a context that is not an Activity, and returning true keeps the
				// WebView on the ad. A missing handler is ignored rather than crashing.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						view.getContext().startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
	    	});
			mWebView.loadUrl(url);
		}

		// Adds fixed flags asking for JSON output with campaign, config and keyword data. The
		// advertising ID is already set here because the request starts only after the lookup
		// completes.
		@Override
		public void appendSpecificQueryParameters(Uri.Builder url) {
			url.appendQueryParameter("disp_mobsearch", "1");
			url.appendQueryParameter("gaid", mGaid);
			url.appendQueryParameter("output", "json");
			url.appendQueryParameter("output_nb", "10");
			url.appendQueryParameter("disp_campaign", "1");
			url.appendQueryParameter("disp_config", "1");
			url.appendQueryParameter("disp_keywords", "1");
		}
		
		public void setLanneRoAdListener(LanneRoAdListener listener) {
			mLanneRoAdListener = listener;
		}
		
		@Override
		public LanneRoAdListener getAdListener() {
			return mLanneRoAdListener;
		}
}
