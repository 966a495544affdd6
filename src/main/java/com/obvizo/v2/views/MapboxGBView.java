package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.GeometryCollection;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.MultiLineString;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Polygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mapbox map of a maps section: a marker for each place (a tap on its tooltip opens the place) and the paths
 * of the section's regions, drawn from their GeoJSON (lines and polygon outlines, styled by their "stroke" and
 * "stroke-width" properties). It keeps the boxes around the paths, whose tiles the offline download takes closer.
 */
public class MapboxGBView extends MapView {

	private static final String TAG = MapboxGBView.class.getSimpleName();

	private static final String DEFAULT_STROKE_COLOR = "#555555";
	private static final float DEFAULT_STROKE_WIDTH = 2f;

	private String mSectionId;
	private int mSubsectionIndex = -1;
	private ArrayList<GBMaps> mPlaces = new ArrayList<GBMaps>();
	private List<Marker> mMarkers = new ArrayList<Marker>();

	private Map<GeoJSONObject, List<PathOverlay>> mPaths = new IdentityHashMap<GeoJSONObject, List<PathOverlay>>();
	private List<PathOverlay> mDisplayedPaths = new ArrayList<PathOverlay>();
	private ArrayList<BoundingBox> mPathsBoxes = new ArrayList<BoundingBox>();

	public MapboxGBView(Context context, String sectionId) {
		super(context);
		mSectionId = sectionId;
		setUserLocationEnabled(true);
	}

	/**
	 * Shows the places on the map, in place of the ones shown
	 * @param places the places, null for none
	 * @param subsectionIndex the subsection they belong to, -1 when none
	 */
	public void refreshMapPoints(List<GBMaps> places, int subsectionIndex) {
		// the SDK's removeMarkers fails before any marker was added
		if (!mMarkers.isEmpty()) {
			removeMarkers(mMarkers);
		}
		mMarkers = new ArrayList<Marker>();
		mPlaces = places == null ? new ArrayList<GBMaps>() : new ArrayList<GBMaps>(places);
		mSubsectionIndex = subsectionIndex;

		for (int i = 0; i < mPlaces.size(); i++) {
			GBMaps place = mPlaces.get(i);
			double latitude;
			double longitude;
			try {
				latitude = Double.parseDouble(place.getLatitude());
				longitude = Double.parseDouble(place.getLongitude());
			} catch (NumberFormatException e) {
				GBLog.w(TAG, "Bad coordinates for place " + place.getId());
				continue;
			}
			// Places without coordinates have no marker
			if (latitude == 0 && longitude == 0) {
				continue;
			}
			mMarkers.add(new PlaceMarker(place.getTitle(), place.getAddress(), new LatLng(latitude, longitude), i));
		}

		addMarkers(mMarkers);
		invalidate();
	}

	/**
	 * Shows the paths of a region's GeoJSON, in place of the ones shown
	 * @param geoJson the GeoJSON of the region, null to show no paths
	 */
	public void displayGeoJson(GeoJSONObject geoJson) {
		for (PathOverlay path : mDisplayedPaths) {
			removeOverlay(path);
		}
		mDisplayedPaths = new ArrayList<PathOverlay>();

		if (geoJson != null) {
			List<PathOverlay> paths = mPaths.get(geoJson);
			if (paths == null) {
				paths = createPaths(geoJson);
				mPaths.put(geoJson, paths);
			}
			for (PathOverlay path : paths) {
				addOverlay(path);
			}
			mDisplayedPaths = paths;
		}
		invalidate();
	}

	/**
	 * Builds the paths of every region (the GeoJSON that could not be got are null) and shows the ones at index
	 */
	public void initializePathsAndDisplayGeoJsonAtIndex(List<GeoJSONObject> geoJsons, int index) {
		mPaths.clear();
		mPathsBoxes.clear();
		for (GeoJSONObject geoJson : geoJsons) {
			if (geoJson != null) {
				mPaths.put(geoJson, createPaths(geoJson));
			}
		}
		displayGeoJson(index >= 0 && index < geoJsons.size() ? geoJsons.get(index) : null);
	}

	/**
	 * @return the boxes around each path of the regions
	 */
	public ArrayList<BoundingBox> getPathsBoxes() {
		return mPathsBoxes;
	}

	private List<PathOverlay> createPaths(GeoJSONObject geoJson) {
		List<PathOverlay> paths = new ArrayList<PathOverlay>();
		if (geoJson instanceof FeatureCollection) {
			for (Feature feature : ((FeatureCollection) geoJson).getFeatures()) {
				addGeometryPaths(paths, feature.getGeometry(), feature.getProperties());
			}
		} else if (geoJson instanceof Feature) {
			addGeometryPaths(paths, ((Feature) geoJson).getGeometry(), ((Feature) geoJson).getProperties());
		} else if (geoJson instanceof Geometry) {
			addGeometryPaths(paths, (Geometry) geoJson, null);
		}
		return paths;
	}

	private void addGeometryPaths(List<PathOverlay> paths, Geometry geometry, JSONObject properties) {
		if (geometry instanceof LineString) {
			addPath(paths, ((LineString) geometry).getPositions(), properties);
		} else if (geometry instanceof MultiLineString) {
			for (LineString line : ((MultiLineString) geometry).getLineStrings()) {
				addPath(paths, line.getPositions(), properties);
			}
		} else if (geometry instanceof Polygon) {
			for (Ring ring : ((Polygon) geometry).getRings()) {
				addPath(paths, ring.getPositions(), properties);
			}
		} else if (geometry instanceof MultiPolygon) {
			for (Polygon polygon : ((MultiPolygon) geometry).getPolygons()) {
				addGeometryPaths(paths, polygon, properties);
			}
		} else if (geometry instanceof GeometryCollection) {
			for (Geometry g : ((GeometryCollection) geometry).getGeometries()) {
				addGeometryPaths(paths, g, properties);
			}
		}
	}

	private void addPath(List<PathOverlay> paths, List<Position> positions, JSONObject properties) {
		if (positions == null || positions.isEmpty()) {
			return;
		}

		int color;
		try {
			color = Color.parseColor(properties != null ? properties.optString("stroke", DEFAULT_STROKE_COLOR) : DEFAULT_STROKE_COLOR);
		} catch (IllegalArgumentException e) {
			color = Color.parseColor(DEFAULT_STROKE_COLOR);
		}
		float width = properties != null ? (float) properties.optDouble("stroke-width", DEFAULT_STROKE_WIDTH) : DEFAULT_STROKE_WIDTH;

		PathOverlay path = new PathOverlay(color, width * getResources().getDisplayMetrics().density);
		List<LatLng> points = new ArrayList<LatLng>(positions.size());
		for (Position position : positions) {
			points.add(new LatLng(position.getLatitude(), position.getLongitude()));
		}
		path.addPoints(points);
		paths.add(path);
		mPathsBoxes.add(BoundingBox.fromLatLngs(points));
	}

	private void openPlace(int position) {
		Context context = getContext();
		Intent intent = new Intent(context, MapsDetailClassicActivity.class);
		intent.putParcelableArrayListExtra("items_parcel", mPlaces);
		intent.putExtra("subsectionIndex", mSubsectionIndex);
		intent.putExtra("selectedItem", position);
		intent.putExtra("sectionIndex", mSectionId);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}

	/**
	 * The marker of a place: a tap on its tooltip opens the place
	 */
	private class PlaceMarker extends Marker {

		private final int mPosition;

		public PlaceMarker(String title, String description, LatLng latLng, int position) {
			super(MapboxGBView.this, title, description, latLng);
			mPosition = position;
		}

		@Override
		protected InfoWindow createTooltip(MapView mv) {
			InfoWindow tooltip = super.createTooltip(mv);
			tooltip.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						closeToolTip();
						openPlace(mPosition);
					}
					return true;
				}
			});
			return tooltip;
		}
	}
}
