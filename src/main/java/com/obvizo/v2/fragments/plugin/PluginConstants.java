/*
 * Three enums describe a media type, a media source and an authentication service. Each has a
 * parser that turns a string into a value. Comparisons are exact and case-sensitive. Any
 * unrecognised string falls back to a default value. A null string throws NullPointerException,
 * because equals is called on it.
 */
package com.obvizo.v2.fragments.plugin;

public class PluginConstants {

	public enum GBGetMediaType {
		GBGetMediaTypePhoto,
		GBGetMediaTypeVideo
	}

	public enum GBGetMediaSource {
		GBGetMediaSourceAll,
		GBGetMediaSourceCamera,
		GBGetMediaSourceLibrary
	}

	public enum GBAuthenticateService {
		GBAuthenticateServiceAll,
		GBAuthenticateServiceFacebook,
		GBAuthenticateServiceTwitter
	}
	//===========================================================
	// Static Methods
	//===========================================================

	public static GBGetMediaType GBGetMediaTypeWithString(String string) {
		// Only "video" gives Video. "photo" and every other string, such as "Photo" or "", give
		// Photo.
		return string.equals("photo") ? GBGetMediaType.GBGetMediaTypePhoto :
			string.equals("video") ? GBGetMediaType.GBGetMediaTypeVideo : GBGetMediaType.GBGetMediaTypePhoto;
	}

	public static GBGetMediaSource GBGetMediaSourceWithString(String string) {
		// Unknown strings map to All, the same as "all".
		return string.equals("all") ? GBGetMediaSource.GBGetMediaSourceAll :
			string.equals("camera") ? GBGetMediaSource.GBGetMediaSourceCamera :
				string.equals("library") ? GBGetMediaSource.GBGetMediaSourceLibrary : GBGetMediaSource.GBGetMediaSourceAll;
	}

	public static GBAuthenticateService GBAuthenticateServiceWithString(String string) {
		// Same fallback rule: only "facebook" and "twitter" pick a service, and anything else
		// means All.
		return (string.equals("all")) ? GBAuthenticateService.GBAuthenticateServiceAll:
			(string.equals("facebook")) ? GBAuthenticateService.GBAuthenticateServiceFacebook:
				(string.equals("twitter")) ?  GBAuthenticateService.GBAuthenticateServiceTwitter : GBAuthenticateService.GBAuthenticateServiceAll;
	}
}
