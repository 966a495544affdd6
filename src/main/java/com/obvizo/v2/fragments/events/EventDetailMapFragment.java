package com.obvizo.v2.fragments.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.v2.models.GBEvent;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The detail of an event with its map as a banner: the event detail, its map moved to the top, over the
 * whole width.
 */
public class EventDetailMapFragment extends EventDetailFragment {

	public EventDetailMapFragment() {
		super();
	}

	public EventDetailMapFragment(String sectionId, GBEvent event, boolean hasAdView) {
		super(sectionId, event, hasAdView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The map container is shown when the event has coordinates
		View mapContainer = v.findViewById(R.id.map_container);
		// The map is moved only when the parent view shows it, so a place without coordinates
		// keeps the plain detail layout.
		if (mapContainer.getVisibility() == View.VISIBLE) {
			LinearLayout root = (LinearLayout) v.findViewById(R.id.event_detail_root);
			// The map title is hidden because the map becomes a banner rather than a titled
			// section.
			v.findViewById(R.id.event_map_title).setVisibility(View.GONE);

			// A view can have only one parent, so adding it again without removing it first
			// throws.
			root.removeView(mapContainer);
			int bannerHeight = getResources().getDimensionPixelSize(R.dimen.article_content_detail_banner_image_header_height);
			// Index 0 puts the map first in the root, at full width and banner height.
			root.addView(mapContainer, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
		}

		return v;
	}

	@Override
	public void onScroll(int oldY, int newY) {
		// The navbar of EventDetailMapActivity stays in place when the detail scrolls
	}
}
