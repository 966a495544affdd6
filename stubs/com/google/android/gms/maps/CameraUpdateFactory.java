// Stand-in for Google Maps' CameraUpdateFactory (the maps SDK is not served here): makes the camera moves the
// map applies (see CameraUpdate).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition from, int widthPx, int heightPx, float density) {
				return new CameraPosition(latLng, CameraUpdate.clampZoom(zoom));
			}
		});
	}

	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition from, int widthPx, int heightPx, float density) {
				double world = CameraUpdate.worldSize(from.zoom, density);
				double x = CameraUpdate.x(from.target.longitude) + xPixel / world;
				double y = CameraUpdate.y(from.target.latitude) + yPixel / world;
				return new CameraPosition(CameraUpdate.latLng(x, y), from.zoom);
			}
		});
	}

	/** Centres the bounds and takes the largest zoom at which they fit in the map less the padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition from, int widthPx, int heightPx, float density) {
				double west = CameraUpdate.x(bounds.southwest.longitude);
				double east = CameraUpdate.x(bounds.northeast.longitude);
				if (east < west)
					east += 1.0; // the bounds cross the 180th meridian
				double north = CameraUpdate.y(bounds.northeast.latitude);
				double south = CameraUpdate.y(bounds.southwest.latitude);

				// Any map size yields a zoom here; with the real SDK, moving the camera with this
				// update before the map is laid out throws.
				double width = Math.max(1, widthPx - 2 * padding);
				double height = Math.max(1, heightPx - 2 * padding);
				double tile = CameraUpdate.TILE_SIZE_DP * density;
				double zoomX = east > west ? log2(width / ((east - west) * tile)) : CameraUpdate.MAX_ZOOM;
				double zoomY = south > north ? log2(height / ((south - north) * tile)) : CameraUpdate.MAX_ZOOM;

				LatLng center = CameraUpdate.latLng((west + east) / 2, (north + south) / 2);
				return new CameraPosition(center, CameraUpdate.clampZoom((float) Math.min(zoomX, zoomY)));
			}
		});
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
