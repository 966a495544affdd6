// Stand-in for Google Maps' Marker (the maps SDK is not served here): a pin the map keeps, with its info window.
package com.google.android.gms.maps.model;

public final class Marker {

	/** The map a marker belongs to: it shows the marker's info window. */
	public interface Owner {
		void showInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final String mId;
	private final Owner mOwner;
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private BitmapDescriptor mIcon;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1f;

	public Marker(String id, MarkerOptions options, Owner owner) {
		if (options.getPosition() == null)
			throw new IllegalArgumentException("no position in the marker options");
		mId = id;
		mOwner = owner;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	/** The icon set on this marker, or null for the default pin. */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
	}

	public void showInfoWindow() {
		mOwner.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return mOwner.isInfoWindowShown(this);
	}

	@Override
	public String toString() {
		return "Marker{" + mId + " " + mPosition + " title=" + mTitle + " anchor=" + mAnchorU + "," + mAnchorV + "}";
	}
}
