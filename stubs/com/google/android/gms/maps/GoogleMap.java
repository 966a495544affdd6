// Stand-in for Google Maps' GoogleMap (the maps SDK and its renderer are not served here): keeps the markers
// added and the camera position, shows a marker's info window in the map's view, and calls the listeners when
// the real map would (camera changes are reported after the move, from the main looper).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final FrameLayout mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mNextMarkerId = 0;
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
	private boolean mMyLocationEnabled = false;

	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	private Marker mInfoWindowMarker;
	private View mInfoWindowView;

	private final Marker.Owner mMarkerOwner = new Marker.Owner() {
		@Override
		public void showInfoWindow(Marker marker) {
			GoogleMap.this.showInfoWindow(marker);
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return marker == mInfoWindowMarker;
		}
	};

	GoogleMap(FrameLayout view) {
		mView = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (mNextMarkerId++), options, mMarkerOwner);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers on the map, in the order they were added (not in the real SDK: lets a run see the map). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
	}

	public void clear() {
		hideInfoWindow();
		mMarkers.clear();
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
		int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
		int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
		mCameraPosition = update.apply(mCameraPosition, width, height, metrics.density);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null)
					mOnCameraChangeListener.onCameraChange(mCameraPosition);
			}
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only stores the flag in this stub. The real SDK shows the my-location layer and throws
		// SecurityException when no location permission is granted.
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	private void showInfoWindow(final Marker marker) {
		if (!mMarkers.contains(marker))
			return;
		hideInfoWindow();

		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				View contents = mInfoWindowAdapter.getInfoContents(marker);
				if (contents != null)
					window = frame(contents);
			}
		}
		if (window == null) {
			// Default window: the title, and the snippet under it; none without a title
			if (marker.getTitle() == null)
				return;
			LinearLayout contents = new LinearLayout(mView.getContext());
			contents.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(mView.getContext());
			title.setText(marker.getTitle());
			contents.addView(title);
			if (marker.getSnippet() != null) {
				TextView snippet = new TextView(mView.getContext());
				snippet.setText(marker.getSnippet());
				contents.addView(snippet);
			}
			window = frame(contents);
		}

		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null)
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		// This stub centres the info window in the map's view as a live view, unlike the real SDK,
		// which draws it above the marker's position as a rendered image.
		mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mInfoWindowMarker = marker;
		mInfoWindowView = window;
	}

	private void hideInfoWindow() {
		if (mInfoWindowView != null)
			mView.removeView(mInfoWindowView);
		mInfoWindowView = null;
		mInfoWindowMarker = null;
	}

	private View frame(View contents) {
		FrameLayout frame = new FrameLayout(mView.getContext());
		frame.setBackgroundColor(0xFFFFFFFF);
		int padding = (int) (8 * mView.getResources().getDisplayMetrics().density);
		frame.setPadding(padding, padding, padding, padding);
		if (contents.getParent() != null)
			((ViewGroup) contents.getParent()).removeView(contents);
		frame.addView(contents);
		return frame;
	}
}
