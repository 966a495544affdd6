/*
 * Builds the submit section's screen entirely in code from section settings: a vertical scroll
 * holding one cell per configured service whose type is article, photo or video. The fonts,
 * colours, borders and separators are read once, and every cell receives the same values. Each
 * cell sets up its own click handling. No data is loaded from the network; the list comes only
 * from the settings.
 */
package com.obvizo.v2.fragments.submit;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.SubmitListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The submit section: one cell a service (send a text, a photo or a video), each opening SubmitDetailClassicActivity.
 */
public class SubmitListClassic extends SimpleNavbarFragment {

	private static final String TAG = SubmitListClassic.class.getSimpleName();

	/**
	 * Fragments need a public no-argument constructor so the platform can re-create them.
	 */
	public SubmitListClassic() {
	}

	public SubmitListClassic(String pSectionId) {
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		ScrollView scrollView = new ScrollView(getActivity());
		LinearLayout servicesContainer = new LinearLayout(getActivity());
		servicesContainer.setOrientation(LinearLayout.VERTICAL);
		// The top padding adds the navbar height to the section margin, so the first cell starts
		// below the navbar.
		servicesContainer.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true),
				Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + getResources().getDimensionPixelOffset(R.dimen.navbar_height),
				Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
				Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));
		// A ScrollView holds a single child. The container wraps its content height, so it scrolls
		// once the cells are taller than the screen.
		scrollView.addView(servicesContainer, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
		getContentView().addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
		int titleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
		int titleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
		Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
		int subtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
		int subtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
		// The list background combines the section's colour with its separate opacity setting.
		int backgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		SettingsConstants.SeparatorType separatorType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		boolean isRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		// The loop index i counts every configured service, including the skipped ones, and is
		// handed to each cell with the section id.
		int servicesCount = Settings.getGbsettingsSectionsServicesCount(mSectionId);
		for (int i = 0; i < servicesCount; i++) {
			String serviceType = Settings.getGbsettingsSectionsServicesType(mSectionId, i);
			// Any other type is logged and gets no cell.
			if (!serviceType.contentEquals("article") && !serviceType.contentEquals("photo") && !serviceType.contentEquals("video")) {
				GBLog.w(TAG, "Unknown submit service " + serviceType);
				continue;
			}

			SubmitListClassicCell cell = new SubmitListClassicCell(getActivity());
			cell.initUI(getActivity(), titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor,
					backgroundColor, borderColor, serviceType, separatorType, separatorColor, mSectionId, i,
					null, titleColor, isRtl);
			// The top border goes to the first cell actually added, not to i == 0. With services
			// audio, photo, video, audio is skipped and photo gets the top border. Video, at i ==
			// 2 == servicesCount - 1, gets the bottom border and no divider.
			cell.showBorders(true, servicesContainer.getChildCount() == 0, true, i == servicesCount - 1);
			cell.showDivider(i != servicesCount - 1);
			// Called after initUI, so the listener is chosen from the service type the cell has
			// already been given.
			cell.setUpTheRightOnClickListener();
			servicesContainer.addView(cell);
		}

		return v;
	}
}
