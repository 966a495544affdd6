package com.obvizo.v2;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.Request;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Test support, on for every test (robolectric.properties): the Facebook SDK opens every Graph API request of its own
 * (the "me" request of the sign-in, its app events and app settings) in Request.createConnection, on its fixed host
 * (https://graph.facebook.com), which no url the app gives it can change. Here that one entry is pointed at the backend
 * stand-in the way the app points its own requests (GBApplication.getBackendUrl), and refuses any url that would
 * leave this machine. It opens the connection as the SDK does, but for the chunked streaming mode, with which the
 * JVM's HttpURLConnection (that the SDK runs on here) fails a GET, where Android's sends it.
 */
@Implements(Request.class)
public class ShadowFacebookRequest {

	@Implementation
	protected static HttpURLConnection createConnection(URL url) throws IOException {
		URL local = new URL(GBApplication.getBackendUrl(url.toString()));
		if (!"127.0.0.1".equals(local.getHost())) {
			throw new IOException("No network in tests: " + url);
		}
		// Unlike the SDK, this never calls setChunkedStreamingMode, because the JVM's
		// HttpURLConnection fails a GET in that mode.
		HttpURLConnection connection = (HttpURLConnection) local.openConnection();
		// Request.getUserAgent is read through the reflector, so the header is the one the SDK
		// itself sends.
		connection.setRequestProperty("User-Agent", reflector(RequestReflector.class).getUserAgent());
		connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return connection;
	}

	@ForType(Request.class)
	interface RequestReflector {
		@Static
		String getUserAgent();
	}
}
