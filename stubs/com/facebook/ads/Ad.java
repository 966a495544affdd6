// Stand-in for Facebook Audience Network's Ad (the ads SDK is not served here): what every ad is.
package com.facebook.ads;

public interface Ad {
	void loadAd();

	void destroy();
}
