/*
 * Keeps one process-wide map from each ISO country's display name to its two-letter code, built on
 * first use in whatever default locale is set at that moment. Callers read a sorted list of names
 * and then look up the code of the name they chose.
 */
package com.obvizo.v2.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocalizedCountries {

	private static LocalizedCountries mInstance = null;
	// Localized country name -> ISO country code
	private Map<String, String> mCountriesNameAndCodeMap;
	
	private LocalizedCountries(){
		Locale defaultLoc = Locale.getDefault();

        String[] isoCountryCodes = Locale.getISOCountries();
        // If two codes share a display name, the later one overwrites the earlier, so the map can
        // hold fewer entries than there are ISO codes.
        mCountriesNameAndCodeMap = new HashMap<String, String>(isoCountryCodes.length);

        for (String isoCountryCode : isoCountryCodes) {
            Locale locale = new Locale("", isoCountryCode);
            String countryName = locale.getDisplayCountry(defaultLoc);
            mCountriesNameAndCodeMap.put(countryName, isoCountryCode);
        }
	}
	
	/**
	 * Synchronized so concurrent first calls build a single instance, and the names never follow a
	 * later locale change.
	 */
	synchronized public static LocalizedCountries getInstance(){
		if(mInstance == null)
			mInstance = new LocalizedCountries();
		return mInstance;
	}
	
	public List<String> getCountryNamesSorted(){
		List<String> mSortedCountries = new ArrayList<String>(mCountriesNameAndCodeMap.size());
        Set<String> countries = mCountriesNameAndCodeMap.keySet();
        for (String country : countries) {
        	mSortedCountries.add(country);
        }
        // Sorts by plain String order, which is case-sensitive and ignores locale collation, and
        // each call returns a fresh list the caller may modify.
        Collections.sort(mSortedCountries);
        return mSortedCountries;
	}
	
	public String getCodeByCountryName(String countryName){
		// Returns null for any name this map did not produce, such as one taken from another
		// locale.
		return mCountriesNameAndCodeMap.get(countryName);
	}
}
