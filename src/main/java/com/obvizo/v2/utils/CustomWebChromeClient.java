package com.obvizo.v2.utils;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * The WebChromeClient of the app's web views: the messages that their pages write to the javascript console go to the log.
 */
public class CustomWebChromeClient extends WebChromeClient {

	private static final String TAG = CustomWebChromeClient.class.getSimpleName();

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		String msg = consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
		if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			GBLog.w(TAG, msg);
		} else {
			GBLog.d(TAG, msg);
		}
		return true;
	}
}
