// Stand-in for AT Internet's ATParams (the tagging SDK is not served here): the parameters of one hit;
// xt_sendTag hands them to ATTag, which records them.
package com.atinternet.tag;

import java.util.LinkedHashMap;
import java.util.Map;

public class ATParams {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public ATParams() {
	}

	public void setPage(String page) {
		mParams.put("p", page);
	}

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	public void xt_sendTag() {
		ATTag.send(new LinkedHashMap<String, String>(mParams));
	}
}
