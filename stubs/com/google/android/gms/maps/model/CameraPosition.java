// Stand-in for Google Maps' CameraPosition (the maps SDK is not served here): where the map looks, and how close.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CameraPosition))
			return false;
		CameraPosition other = (CameraPosition) o;
		return target.equals(other.target) && Float.floatToIntBits(zoom) == Float.floatToIntBits(other.zoom);
	}

	@Override
	public int hashCode() {
		return 31 * target.hashCode() + Float.floatToIntBits(zoom);
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}
}
