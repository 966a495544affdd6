// Stand-in for Google Maps' SupportMapFragment (the maps SDK and its renderer are not served here): a real
// support Fragment whose view is an empty frame, holding the GoogleMap stand-in once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	public SupportMapFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		mMap = new GoogleMap(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMap = null;
	}

	/** The map, or null while the fragment has no view. */
	public final GoogleMap getMap() {
		return mMap;
	}
}
