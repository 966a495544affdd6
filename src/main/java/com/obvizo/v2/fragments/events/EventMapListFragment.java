/*
 * A map fragment that draws one marker per event that has coordinates, frames the camera around
 * them, swaps each marker's icon once its pin image arrives, and opens an event detail screen when
 * an info window is tapped. refreshEventPoints clears the map, rebuilds the markers keyed by event
 * id and requests each pin image; imageRetrieved then finds the keeper by id and sets a scaled,
 * tinted icon. The map is fetched in onResume, so a refresh before that only logs. Info windows
 * use a custom content layout showing the title and the address.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapMarkerKeeper;
import com.obvizo.v2.utils.UiUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventMapListFragment extends SupportMapFragment implements IDataManager.ImageListener, GoogleMap.InfoWindowAdapter {

	private static String TAG = EventMapListFragment.class.getSimpleName();
	
	private GoogleMap mMap;
	/**
	 * Bounds start inverted (min 160, max -160) so the first point sets both ends; they are reset
	 * before each redraw.
	 */
	private float latMin = 160;
	private float lgMin = 160;
	private float latMax = -160;
	private float lgMax = -160;
	private String mSectionId = "";
	private int mSubsectionIndex = -1;
	private float screenDensity = 1f;
	/**
	 * Keyed by event id in insertion order; a later event with an id already present gets no
	 * marker.
	 */
	private Map<String, GBMapMarkerKeeper> mCurrentMarkers = new LinkedHashMap<String, GBMapMarkerKeeper>();	

	public EventMapListFragment() {
		super();
	}

	public EventMapListFragment(String sectionId) {
		super();
		mSectionId = sectionId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View v = super.onCreateView(inflater, container, savedInstanceState);

		return v;
	}
	
	@Override
	public void onResume() {


		screenDensity = getResources().getDisplayMetrics().density;

		// A density below 1 truncates to 0 and is replaced by 1; for example, 0.75 becomes 1f,
		// while 1.5 is kept.
		screenDensity = (int) screenDensity == 0 ? 1f : screenDensity;

		mMap = getMap();

		if (mMap != null) {

			mMap.setMyLocationEnabled(true);

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {

					
					if (mCurrentMarkers != null) {
						// Markers are stored by place id, so look up the keeper holding this marker
						GBMapMarkerKeeper gbMapMarkerWrapper = null;
						// Keys are event ids, not markers, so the tapped marker is found by a
						// linear scan over the keepers.
						for (GBMapMarkerKeeper keeper : mCurrentMarkers.values()) {
							if (marker.equals(keeper.getMarker())) {
								gbMapMarkerWrapper = keeper;
								break;
							}
						}

						if (gbMapMarkerWrapper != null) {
							Intent intent;

							SettingsConstants.TemplateType type = Settings
									.getGbsettingsSectionDetailTemplate(mSectionId);

							// The banner template opens the map detail activity; classic and every
							// other template open the plain detail activity.
							if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC) {
								intent = new Intent(getActivity(),
										EventDetailActivity.class);
							} else if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER) {
								intent = new Intent(getActivity(),
										EventDetailMapActivity.class);
							} else {
								intent = new Intent(getActivity(),
										EventDetailActivity.class);
							}

							// Only the tapped event is sent, in a one-element list, while
							// selectedItem carries the index the keeper was built with.
							ArrayList<GBEvent> eventClicked = new ArrayList<GBEvent>(1);
							eventClicked.add((GBEvent) gbMapMarkerWrapper.getItem());

							intent.putParcelableArrayListExtra("items", eventClicked);

							intent.putExtra("subsectionIndex", mSubsectionIndex);
							intent.putExtra("selectedItem", gbMapMarkerWrapper.getItemPositionInList());
							intent.putExtra("sectionIndex", mSectionId);

							Activity activity = getActivity();
							GBLog.w(TAG, activity.getClass().getName());
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
						}
					}
				}
			});
			
		} else 
			GBLog.w(TAG, "Map is null");

		super.onResume();
	
	}
	
	private void setMaxAndMinLatAndLg(float lat, float lg) {

		// Widens the running bounds to include this point; each call can only grow them.
		latMax = Math.max(lat, latMax);
		latMin = Math.min(lat, latMin);

		lgMax = Math.max(lg, lgMax);
		lgMin = Math.min(lg, lgMin);

	}
	
	public void refreshEventPoints(List<GBEvent> eventsList, int subsectionIndex) {


		if (mMap != null) {
			
			mSubsectionIndex = subsectionIndex;

			// Map and keepers are cleared before the empty check, so a null or empty list leaves
			// an empty map.
			mMap.clear();
			mCurrentMarkers.clear();

			latMin = 160;
			lgMin = 160;

			latMax = -160;
			lgMax = -160;
			
			if (eventsList == null || eventsList.size() == 0) {
				GBLog.w(TAG, "No places to draw");
				return;
			}
				

			final int nbPoints = eventsList.size();

			mMap.setInfoWindowAdapter(this);
			
			for (int i = 0; i < nbPoints; i++) {

				GBEvent place = eventsList.get(i);

				float longitude = Float.valueOf(place.getLongitude());
				float latitude = Float.valueOf(place.getLatitude());

				// Some items might not have coordinates,
				// in which case no marker is added for them
				if (latitude == 0 && longitude == 0)
					continue;

				LatLng POI = new LatLng(latitude, longitude);

				// For duplicate ids the first event keeps the marker and later ones are skipped.
				if (mCurrentMarkers.get(place.getId()) == null) {
					
					Marker marker = mMap.addMarker(new MarkerOptions()
								.position(POI).title(place.getTitle())
								.snippet(place.getAddress()));

					GBMapMarkerKeeper markerKeeper = new GBMapMarkerKeeper(marker, place.getId(), i, place.getPinIconUrl(), place.getPinIconColor(), place);

					mCurrentMarkers.put(place.getId(), markerKeeper);

					setMaxAndMinLatAndLg(latitude, longitude);
					
					// This fragment is the listener, so imageRetrieved later replaces the default
					// pin with this image.
					DataManager.instance().getItemPhoto(place.getId(), place.getPinIconUrl(), this, -1, -1);
				}
			}

			// Reached when every event sat at 0,0 or shared an id already drawn.
			if (mCurrentMarkers.isEmpty()) {
				GBLog.w(TAG, "No places to draw");
				return;
			}

			// Southwest corner from the minimums, northeast from the maximums.
			final LatLngBounds latLngBounds = new LatLngBounds(new LatLng(latMin, lgMin), new LatLng(latMax, lgMax));

			GBLog.d(TAG, "mins: " + String.valueOf(latMin) + " " + String.valueOf(lgMin) + " maxs: " + String.valueOf(latMax) + " " + String.valueOf(lgMax));

			// The framing move waits for the first camera change, which scrollBy(1, 1) below
			// triggers; the listener then removes itself, so later camera moves are not reframed.
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {


					// With one event the camera centres on it at zoom 17, since latMax and lgMax
					// then hold its coordinates; otherwise it fits the bounds with 70 px padding.
					if (nbPoints > 1) {
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70));
					} else {
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latMax, lgMax), 17f));
					}

					mMap.setOnCameraChangeListener(null);

				}
			});

			mMap.moveCamera(CameraUpdateFactory.scrollBy(1, 1));

		} else 
			GBLog.w(TAG, "Map is null");
	}

	
	@Override
	public View getInfoContents(Marker marker) {


		// A new view is inflated on each call; getInfoWindow returns null, so the map draws its
		// default frame around these contents.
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
		return null;
	}

	@Override
	public void imageRetrieved(String photoId, String absoluteUrl) {


		GBLog.i(TAG, "image retrieved: " + absoluteUrl + "    id = " + photoId);

		updateMarker(photoId, absoluteUrl);
	}

	/**
	 * The keeper is found by a linear scan on place id, and the first match wins; a file that
	 * cannot be decoded ends in the catch, which only logs and leaves the current icon.
	 */
	private void updateMarker(String markerId, String iconAbsoluteUrl) {


		if (mMap != null && !mCurrentMarkers.isEmpty()) {

			Iterator<GBMapMarkerKeeper> it = mCurrentMarkers.values()
					.iterator();

			GBMapMarkerKeeper wrapperMarkerToUpdate = null;

			boolean markerFound = false;

			while (it.hasNext() && !markerFound) {

				wrapperMarkerToUpdate = it.next();

				if (markerId.contentEquals(wrapperMarkerToUpdate.getPlaceId())) 
					markerFound = true;
			}

			if (markerFound) {

				try {
					
					Bitmap bitmap = BitmapFactory.decodeFile(iconAbsoluteUrl);
					
					wrapperMarkerToUpdate.getMarker().setIcon(BitmapDescriptorFactory.fromBitmap(UiUtils.createColoredBitmap(createScaledPin(bitmap), wrapperMarkerToUpdate.getPinIconColor())));
					// Centres the icon on the point rather than using the default bottom-centre
					// anchor.
					wrapperMarkerToUpdate.getMarker().setAnchor(0.5f, 0.5f);

				} catch (Exception e) { 
					GBLog.e(TAG, e.getMessage(), e); 
				}
			}
		}
	}

	private Bitmap createScaledPin(Bitmap bitmap) {

		// Example: a 90 px image at density 3 becomes 90 * 3 / 4.5 = 60 px.
		int newWidth = (int) (bitmap.getWidth() * screenDensity / 4.5f);
		int newHeight = (int) (bitmap.getHeight() * screenDensity / 4.5f);

		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

}
