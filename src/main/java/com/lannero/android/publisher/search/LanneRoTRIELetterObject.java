/*
 * A trie node holding a one-character letter, the keyword that ends here or null, and a child list
 * that the lookup creates lazily.
 */
package com.lannero.android.publisher.search;

import java.util.ArrayList;
import java.util.List;

public class LanneRoTRIELetterObject {
	public String letter, word;
	public List<LanneRoTRIELetterObject> children;

	/**
	 * Returns the first child whose letter matches, or null; a null child list is first replaced
	 * with an empty one.
	 */
	public LanneRoTRIELetterObject getTRIELetterObjectWithLetter(String letter) {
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
