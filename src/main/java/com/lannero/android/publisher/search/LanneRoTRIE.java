/*
 * Holds a prefix tree of keywords together with an ad campaign, with one node per letter and the
 * full keyword stored on the node where it ends. setKeyword inserts each keyword under the root
 * list. findWordsWithPrefix and findExactWords walk letters down from that list using the two
 * lookup helpers, which create missing child lists as they go. Matching is case-sensitive and
 * compares single-character strings.
 */
package com.lannero.android.publisher.search;

import com.lannero.android.publisher.utils.LanneRoAdCampaign;

import java.util.ArrayList;
import java.util.List;

public class LanneRoTRIE {
	
	/**
	 * Root level: one node for each distinct first letter.
	 */
	private List<LanneRoTRIELetterObject> children;
	
	public List<String> keyword;
	private LanneRoAdCampaign mCampaign;
	
	public LanneRoTRIE(){}
	
	public LanneRoAdCampaign getCampaign(){
		return mCampaign;
	}
	
	public void setCampaign(LanneRoAdCampaign campaign){
		mCampaign = campaign;
	}
	
	public List<LanneRoTRIELetterObject> getTRIE(){
		return children;
	}
	
	public void setTRIE(List<LanneRoTRIELetterObject> trie){
		children = trie;
	}
	
	/**
	 * Keywords are added to any existing tree, not to a fresh one; a null list throws.
	 */
	public void setKeyword(List<String> keyword){
		this.keyword = keyword;
		for (String word: keyword) {
        	insertWord(word);
        }
    }
	
    private void insertWord(String word) {
		// For an empty word the loop is skipped and the word lands on this detached node, so
		// nothing is stored.
		LanneRoTRIELetterObject currentTRIELetterObject = new LanneRoTRIELetterObject();
		
		if (children == null)
			children = new ArrayList<LanneRoTRIELetterObject>();
		
		for (int i = 0; i < word.length(); i++) {
			String letter = word.substring(i, i+1);
			
			if (i == 0){
				currentTRIELetterObject = TRIELetterObjectWithLetter(letter);
				if (currentTRIELetterObject == null) {
					currentTRIELetterObject = new LanneRoTRIELetterObject();
					currentTRIELetterObject.letter = letter;
					children.add(currentTRIELetterObject);
				}
			}else{
				LanneRoTRIELetterObject parentTRIELetterObject = currentTRIELetterObject;
				// This lookup creates the parent's child list when it is null, so the add below
				// never hits a null list.
				currentTRIELetterObject = parentTRIELetterObject.getTRIELetterObjectWithLetter(letter);
				if (currentTRIELetterObject == null) {
					currentTRIELetterObject = new LanneRoTRIELetterObject();
					currentTRIELetterObject.letter = letter;
					parentTRIELetterObject.children.add(currentTRIELetterObject);
				}
			}
		}
		currentTRIELetterObject.word = word;
	
	}
	
	/**
	 * Collects the words below the node, excluding its own, depth first: each child's word comes
	 * before its descendants' words, in insertion order. With cat, car and cart under node "c",
	 * the result is cat, car, cart.
	 */
	private List<String> wordWithTRIELetter(LanneRoTRIELetterObject currentTRIELetterObject){
		List<String> result = new ArrayList<String>();
		if (currentTRIELetterObject.children != null) {
			for (LanneRoTRIELetterObject TRIELetterObject : currentTRIELetterObject.children) {
				if (TRIELetterObject.word != null) {
					result.add(TRIELetterObject.word);
					result.addAll(wordWithTRIELetter(TRIELetterObject));
				}else{
					result.addAll(wordWithTRIELetter(TRIELetterObject));
				}
			}
			return result;
		}else{
			return result;
		}
	}
	
    public List<String> findWordsWithPrefix(String prefix) {
		List<String> result = new ArrayList<String>();
		// Replaced by the root lookup on the first letter; once a lookup misses, the node stays
		// null and later letters are skipped.
		LanneRoTRIELetterObject currentTRIELetterObject = new LanneRoTRIELetterObject();
		for (int i = 0; i < prefix.length(); i++) {
			String letter = prefix.substring(i, i+1);
			if (i == 0){
				currentTRIELetterObject = TRIELetterObjectWithLetter(letter);
			}else{
				LanneRoTRIELetterObject parentTRIELetterObject = currentTRIELetterObject;
				if (parentTRIELetterObject != null) {
					currentTRIELetterObject = parentTRIELetterObject.getTRIELetterObjectWithLetter(letter);
				}
			}
			// Only the last letter collects. If that node ends a keyword, only that keyword is
			// returned, so with car and cart the prefix "car" gives [car] while "ca" gives [car,
			// cart]. An empty prefix gives an empty list.
			if (currentTRIELetterObject != null && i == prefix.length() - 1) {
				if (currentTRIELetterObject.word != null) {
					result.add(currentTRIELetterObject.word);
				}else{
					result.addAll(wordWithTRIELetter(currentTRIELetterObject));
				}
			}
		}
		
		return result;
    }
    
    public String findExactWords(String word) {
    	// An empty word leaves this fresh node in place; its word is null, so the result is null.
    	LanneRoTRIELetterObject currentTRIELetterObject = new LanneRoTRIELetterObject();
		for (int i = 0; i < word.length(); i++) {
			String letter = word.substring(i, i+1);
			if (i == 0){
				currentTRIELetterObject = TRIELetterObjectWithLetter(letter);
			}else{
				LanneRoTRIELetterObject parentTRIELetterObject = currentTRIELetterObject;
				if (parentTRIELetterObject != null) {
					currentTRIELetterObject = parentTRIELetterObject.getTRIELetterObjectWithLetter(letter);
				}
			}
		}
		
		if (currentTRIELetterObject != null) {
			if (currentTRIELetterObject.word != null) {
				if (currentTRIELetterObject.word.contentEquals(word)) {
					return word;
				}else{
					return null;
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
		
	}
    
	
	/**
	 * Linear scan of the root list that returns the first match; a null list is first replaced
	 * with an empty one.
	 */
	private LanneRoTRIELetterObject TRIELetterObjectWithLetter(String letter){
		if (children != null) {
			for (LanneRoTRIELetterObject TRIELetterObject : children) {
				if (TRIELetterObject.letter.contentEquals(letter)) {
					return TRIELetterObject;
				}
			}
		}else{
			children = new ArrayList<LanneRoTRIELetterObject>();
		}
		return null;
	}
}
