package com.obvizo.v2.events;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.mapbox.mapboxsdk.util.NetworkUtils;
import com.obvizo.v2.GBApplication;
import com.squareup.okhttp.Cache;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * Test support: the Mapbox SDK opens every request of its own (the TileJSON of a map, tiles, marker icons) in
 * NetworkUtils.getHttpURLConnection, on urls it builds from its fixed host (https://a.tiles.mapbox.com/v4/), which no
 * url the app gives it can change. Here that one entry is pointed at the backend stand-in the way the app points
 * its own requests (GBApplication.getBackendUrl), and refuses any url that would leave this machine.
 */
@Implements(NetworkUtils.class)
public class ShadowMapboxNetworkUtils {

	@Implementation
	protected static HttpURLConnection getHttpURLConnection(URL url, Cache cache, SSLSocketFactory sslSocketFactory) throws IOException {
		URL local = new URL(GBApplication.getBackendUrl(url.toString()));
		if (!"127.0.0.1".equals(local.getHost())) {
			throw new IOException("No network in tests: " + url);
		}
		// Calls the real method through the reflector; calling getHttpURLConnection on
		// NetworkUtils here would come back to this shadow.
		return reflector(NetworkUtilsReflector.class).getHttpURLConnection(local, cache, sslSocketFactory);
	}

	@ForType(NetworkUtils.class)
	interface NetworkUtilsReflector {
		/**
		 * Direct reaches NetworkUtils' own static code past the shadow.
		 */
		@Static
		@Direct
		HttpURLConnection getHttpURLConnection(URL url, Cache cache, SSLSocketFactory sslSocketFactory);
	}
}
