/*
 * Computes a case-insensitive Levenshtein edit distance between two strings.
 */
package com.lannero.android.publisher.search;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class LanneRoMobSearchUtils {
	
	public static int getLevenshteinDistance(String string1, String string2) {
		string1 = string1.toLowerCase();
		string2 = string2.toLowerCase();
		
	    // Single-row table: costs[j] holds the distance from the current prefix of string1 to the
	    // first j characters of string2.
	    int[] costs = new int[string2.length() + 1];
	    for (int i = 0; i < costs.length; i++) {
	        costs[i] = i;
	    }
	  
	    for (int i = 1; i <= string1.length(); i++) {
	        costs[0] = i;
	        
	        // nw carries the diagonal cell, the previous row's value at j-1; adding one on a
	        // mismatch gives the substitution cost.
	        int nw = i - 1;
	        
	        for (int j = 1; j <= string2.length(); j++) {
	            int temp = 1 + Math.min(costs[j], costs[j - 1]);
	            if (string1.charAt(i - 1) != string2.charAt(j - 1)) {
					nw++;
				}
	            int cj = Math.min(temp, nw);
	            
	            nw = costs[j];
	            costs[j] = cj;
	            
	        }
	    }
	    
	    // For "Cat" and "cut" one character differs after lowercasing, so the result is 1; an
	    // empty string1 returns the length of string2.
	    return costs[string2.length()];
	}
}
