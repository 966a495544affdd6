// Stand-in for Google Maps' CameraUpdate (the maps SDK is not served here): a camera move, worked out on the
// Web Mercator projection against the map's size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;
	/** A map tile is 256 dp wide: the whole world at zoom 0. */
	static final float TILE_SIZE_DP = 256f;

	interface Move {
		CameraPosition apply(CameraPosition from, int widthPx, int heightPx, float density);
	}

	private final Move mMove;

	CameraUpdate(Move move) {
		mMove = move;
	}

	CameraPosition apply(CameraPosition from, int widthPx, int heightPx, float density) {
		return mMove.apply(from, widthPx, heightPx, density);
	}

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** Size of the whole world in pixels at this zoom. */
	static double worldSize(float zoom, float density) {
		return TILE_SIZE_DP * density * Math.pow(2, zoom);
	}

	/** Longitude to a fraction of the world's width, 0 at -180. */
	static double x(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude to a fraction of the world's height, 0 at the top. */
	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static LatLng latLng(double x, double y) {
		y = Math.max(0.0, Math.min(1.0, y));
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(latitude, x * 360.0 - 180.0);
	}
}
