// Stand-in for Facebook Audience Network's AdError (the ads SDK is not served here): why no ad came.
package com.facebook.ads;

public class AdError {

	public static final int NETWORK_ERROR_CODE = 1000;

	public static final AdError NETWORK_ERROR = new AdError(NETWORK_ERROR_CODE, "Network Error");

	private final int mErrorCode;
	private final String mErrorMessage;

	public AdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		return mErrorCode + " " + mErrorMessage;
	}
}
