/*
 * Shows places as markers on a Google map and opens a place's detail when its info window is
 * tapped. Places arrive through refreshMapPoints and are copied into mPlaces. Drawing needs the
 * GoogleMap, which onResume fetches, so whichever comes with a map present, refreshMapPoints or
 * onResume, runs drawPlaces. drawPlaces rebuilds the markers and keeps them in mCurrentMarkers by
 * place id, together with each place's index in mPlaces. It grows a bounding box and then places
 * the camera. A click is matched back to its place by scanning mCurrentMarkers, and the place's
 * index is sent to MapsDetailClassicActivity.
 */
package com.obvizo.v2.fragments.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapMarkerKeeper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of the places of a maps section (or of a search in it): one marker a place, the camera
 * fitting them all. A tap on the info window of a marker opens the detail of its place.
 */
public class MapListFragment extends SupportMapFragment implements GoogleMap.InfoWindowAdapter {

	private static final String TAG = MapListFragment.class.getSimpleName();

	private GoogleMap mMap;
	private String mSectionId = "";
	private int mSubsectionIndex = -1;
	/**
	 * Starting values outside any real coordinate, so the first place replaces both ends: a first
	 * latitude of 48.8 gives latMin = latMax = 48.8.
	 */
	private float latMin = 160;
	private float lgMin = 160;
	private float latMax = -160;
	private float lgMax = -160;

	/** The places shown, kept to be drawn when the map comes and to open their details */
	private ArrayList<GBMaps> mPlaces = new ArrayList<GBMaps>();
	/**
	 * Keyed by place id, in insertion order; a later place with an id already present gets no
	 * marker.
	 */
	private Map<String, GBMapMarkerKeeper> mCurrentMarkers = new LinkedHashMap<String, GBMapMarkerKeeper>();

	public MapListFragment() {
		super();
	}

	public MapListFragment(String sectionId) {
		super();
		mSectionId = sectionId;
	}

	@Override
	public void onResume() {
		super.onResume();

		// getMap can be null; then only a later onResume, or a refreshMapPoints once mMap is set,
		// draws the places.
		mMap = getMap();
		if (mMap != null) {
			// Each resume sets the listeners again and redraws from mPlaces.
			mMap.setMyLocationEnabled(true);
			mMap.setInfoWindowAdapter(this);
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// A linear scan over the kept markers; the index stored in the keeper is the
					// place's position in mPlaces.
					for (GBMapMarkerKeeper keeper : mCurrentMarkers.values()) {
						if (marker.equals(keeper.getMarker())) {
							openPlace(keeper.getItemPositionInList());
							break;
						}
					}
				}
			});
			drawPlaces();
		} else {
			GBLog.w(TAG, "Map is null");
		}
	}

	/**
	 * Shows the places on the map
	 * @param places the places to show, null for none
	 * @param subsectionIndex the subsection they belong to, -1 when none
	 */
	public void refreshMapPoints(List<GBMaps> places, int subsectionIndex) {
		mSubsectionIndex = subsectionIndex;
		// The list is copied, so later changes to the caller's list do not change what is drawn or
		// sent to the detail; null becomes an empty list, which clears the map.
		mPlaces = places == null ? new ArrayList<GBMaps>() : new ArrayList<GBMaps>(places);

		if (mMap != null) {
			drawPlaces();
		} else {
			GBLog.d(TAG, "Map not ready, places drawn when it is");
		}
	}

	private void drawPlaces() {
		// The map and the marker table are cleared together, so a redraw never leaves old markers
		// or stale keepers.
		mMap.clear();
		mCurrentMarkers.clear();

		// The bounds are reset on each draw, so the camera fits only the current places.
		latMin = 160;
		lgMin = 160;
		latMax = -160;
		lgMax = -160;

		final int nbPlaces = mPlaces.size();
		for (int i = 0; i < nbPlaces; i++) {
			GBMaps place = mPlaces.get(i);

			float latitude;
			float longitude;
			// A place whose coordinates cannot be parsed is logged and skipped, and the rest are
			// still drawn.
			try {
				latitude = Float.valueOf(place.getLatitude());
				longitude = Float.valueOf(place.getLongitude());
			} catch (NumberFormatException e) {
				GBLog.w(TAG, "Bad coordinates for place " + place.getId());
				continue;
			}

			// Places without coordinates have no marker
			if (latitude == 0 && longitude == 0)
				continue;

			// Only the first place with a given id gets a marker and widens the bounds; i counts
			// skipped places too, so it still matches the position in mPlaces.
			if (mCurrentMarkers.get(place.getId()) == null) {
				Marker marker = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(latitude, longitude)).title(place.getTitle())
						.snippet(place.getAddress()));
				mCurrentMarkers.put(place.getId(), new GBMapMarkerKeeper(marker, place.getId(), i, null, 0, place));

				latMax = Math.max(latitude, latMax);
				latMin = Math.min(latitude, latMin);
				lgMax = Math.max(longitude, lgMax);
				lgMin = Math.min(longitude, lgMin);
			}
		}

		// With no marker, the camera is left where it is.
		if (mCurrentMarkers.isEmpty()) {
			GBLog.w(TAG, "No places to draw");
			return;
		}

		final int nbMarkers = mCurrentMarkers.size();
		// The southwest corner is the minima and the northeast corner the maxima.
		final LatLngBounds latLngBounds = new LatLngBounds(new LatLng(latMin, lgMin), new LatLng(latMax, lgMax));

		// The camera is placed once the map has its size
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				if (nbMarkers > 1) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70));
				} else {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latMax, lgMax), 17f));
				}
				mMap.setOnCameraChangeListener(null);
			}
		});
		mMap.moveCamera(CameraUpdateFactory.scrollBy(1, 1));
	}

	/**
	 * Does nothing once the fragment is detached. Sends the whole place list with the tapped
	 * index, so the detail can page through every place; the section id goes under the
	 * "sectionIndex" key.
	 */
	private void openPlace(int position) {
		Activity activity = getActivity();
		if (activity == null)
			return;

		Intent intent = new Intent(activity, MapsDetailClassicActivity.class);
		intent.putParcelableArrayListExtra("items_parcel", mPlaces);
		intent.putExtra("subsectionIndex", mSubsectionIndex);
		intent.putExtra("selectedItem", position);
		intent.putExtra("sectionIndex", mSectionId);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A fresh view is inflated on each call, filled from the marker's title and snippet; the
		// icon is grayed.
		View v = getActivity().getLayoutInflater().inflate(R.layout.maps_infos_window, null);

		TextView title = (TextView) v.findViewById(R.id.maps_info_title);
		TextView subtitle = (TextView) v.findViewById(R.id.maps_info_subtitle);
		ImageView icon = (ImageView) v.findViewById(R.id.maps_info_icon);

		title.setText(marker.getTitle());
		subtitle.setText(marker.getSnippet());
		icon.setColorFilter(Color.GRAY);

		return v;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame, with getInfoContents supplying its
		// inside.
		return null;
	}
}
