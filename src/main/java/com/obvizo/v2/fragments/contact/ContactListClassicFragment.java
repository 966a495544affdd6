/*
 * Builds a list-style contact screen for one section: an optional rounded logo, a title and a
 * subtitle, then one row per configured link with divider lines. onCreateView lets the parent
 * create its view, inflates the contact layout into the parent's content view, and styles
 * everything from Settings keyed by mSectionId. Each row comes from createButton, which fills a
 * ContactClassicCell from the "typelist" template values. The loop then gives each row its
 * dividers in the section separator color.
 */
package com.obvizo.v2.fragments.contact;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.ImageUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ContactBaseCell;
import com.obvizo.v2.views.cells.ContactClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ContactListClassicFragment extends SimpleNavbarFragment {

	/**
	 * Title and subtitle styling, assigned only in onCreateView.
	 */
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;

	// Constructor
	public ContactListClassicFragment() {
	}

	public ContactListClassicFragment(String pSectionId) {
		super(pSectionId, -1);
	}

	// Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Because attachToRoot is true, the returned view is getContentView() rather than the
		// inflated contact layout, and the padding below is set on that container.
		View layout = inflater.inflate(R.layout.contact_fragment,
				getContentView(), true);

		// Handle the section margins
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId,
				true);
		// The navbar height is added to the configured top margin to keep the content clear of the
		// bar; for example, a 0 px margin and a 56 px bar give 56 px.
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId,
				true)
				+ getResources().getDimensionPixelOffset(R.dimen.navbar_height);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId,
				true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(
				mSectionId, true);
		layout.setPadding(marginLeft, marginTop, marginRight, marginBottom);

		// Generic layout elements

		mTitleTypeface = DataManager.instance().getTypeface(
				Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
		mTitleSize = Settings
				.getGbsettingsSectionsTitlefontSize(mSectionId);
		mTitleColor = Settings
				.getGbsettingsSectionsTitlefontColor(mSectionId);

		mSubtitleTypeface = DataManager.instance().getTypeface(
				Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
		mSubtitleSize = Settings
				.getGbsettingsSectionsSubtitlefontSize(mSectionId);
		mSubtitleColor = Settings
				.getGbsettingsSectionsSubtitlefontColor(mSectionId);

		int listBackgroundColor = Settings
				.getGbsettingsSectionsListbackgroundcolor(mSectionId);
		float opacity = Settings
				.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		listBackgroundColor = UiUtils.addOpacity(listBackgroundColor, opacity);

		// These views are found through the root v returned by the parent.
		ScrollView contactScrollView = (ScrollView) v
				.findViewById(R.id.contact_scroll_container);
		contactScrollView.setBackgroundColor(listBackgroundColor);

		int borderColor = Settings
				.getGbsettingsSectionsBordercolor(mSectionId);
		v.findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);

		// Read once here and passed to each row in the loop below.
		int dividerColor = Settings
				.getGbsettingsSectionsSeparatorcolor(mSectionId);

		// Get the icon bitmap
		Bitmap logo = DataManager
				.instance()
				.getSettingsBitmap(
						Settings.getGbsettingsSectionsLogoImageurl(mSectionId));
		// Falls back to the app icon when the section has no logo, so that logo.getWidth() below
		// reads a real bitmap.
		if (logo == null)
			logo = GBApplication.getAppIcon();

		float cornerRadiusFactor = Settings
				.getGbsettingsSectionLogoCornerRadius(mSectionId);
		// The corner radius is a fraction of the logo width, truncated to whole pixels: a width of
		// 120 with a factor of 0.5 gives 60, and a width of 15 with 0.1 gives 1.
		int cornerRadius = (int) (logo.getWidth() * cornerRadiusFactor);
		logo = ImageUtils.getRoundedCornerBitmap(logo, cornerRadius);
		ImageView logoView = (ImageView) layout.findViewById(R.id.contact_icon);
		// The rounded logo is always computed; when the logo is turned off, GONE removes the view
		// and its space.
		if (Settings.getGbsettingsSectionShowLogo(mSectionId))
			logoView.setImageBitmap(logo);
		else
			// hide the icon if we don't want it
			logoView.setVisibility(View.GONE);

		// Title text
		String title = Settings.getGbsettingsSectionsContenttitle(mSectionId);
		TextView titleView = (TextView) layout.findViewById(R.id.contact_title);
		titleView.setTextSize(mTitleSize);
		titleView.setTypeface(mTitleTypeface);
		titleView.setTextColor(mTitleColor);
		titleView.setText(title);

		// Subtitle text
		String subtitle = Settings.getGbsettingsSectionsContentsubtitle(mSectionId);
		TextView subTitleView = (TextView) layout.findViewById(R.id.contact_subtitle);
		subTitleView.setTextSize(mSubtitleSize);
		subTitleView.setTypeface(mSubtitleTypeface);
		subTitleView.setTextColor(mSubtitleColor);
		subTitleView.setText(subtitle);

		// Buttons
		LinearLayout buttonLayout = (LinearLayout) layout
				.findViewById(R.id.contact_buttons_container);
		// The link count is fetched from Settings again on each iteration and again inside the
		// body; with zero links the container stays empty.
		for (int buttonIndex = 0; buttonIndex < Settings
				.getGbsettingsSectionsLinksCount(mSectionId); ++buttonIndex) {
			ContactClassicCell.DividerPosition dividerPosition;
			// Every row but the last gets TOP and the last gets BOTH, so only the final row is
			// given a bottom divider; with three links, rows 0 and 1 get TOP and row 2 gets BOTH.
			if (buttonIndex == Settings
					.getGbsettingsSectionsLinksCount(mSectionId) - 1)
				dividerPosition = ContactClassicCell.DividerPosition.BOTH;
			else
				dividerPosition = ContactClassicCell.DividerPosition.TOP;

			ContactBaseCell button = createButton(mSectionId, buttonIndex);
			// Dividers are set after createButton has finished all of the row's other styling.
			button.setDividers(dividerPosition, dividerColor);
			buttonLayout.addView(button);
		}

		return v;
	}

	/**
	 * Builds one list row for the link at buttonIndex from the "typelist" template values and the
	 * link's own icon, title and target. Only the background color reads sectionId; the other
	 * lookups use mSectionId, which is what the single caller passes.
	 */
	protected ContactBaseCell createButton(String sectionId, int buttonIndex) {
		ContactClassicCell button = new ContactClassicCell(getActivity());

		// Background color
		int backgroundColor = Settings
				.getGbsettingsSectionsTemplatetokenButtonsCellbackgroundcolor(
						sectionId, "typelist",
						buttonIndex);
		// The same color is passed as both fill and border color, and unlike the button style no
		// corner radius is set on list rows.
		button.setBackgroundColor(backgroundColor, backgroundColor,
				R.dimen.contacts_button_border_width);

		// Title settings
		Typeface typeface = DataManager
				.instance()
				.getTypeface(
						Settings.getGbsettingsSectionsTemplatetokenButtonsTextfontUrl(
								mSectionId,
								"typelist", buttonIndex));
		button.setTypeface(typeface);

		// Generate a tinted/textured icon
		Bitmap baseIcon = DataManager.instance()
				.getSettingsBitmap(
						Settings.getGbsettingsSectionsLinksIconImageurl(
								mSectionId, buttonIndex));
		String textureName = Settings
				.getGbsettingsSectionsTemplatetokenButtonsIconTextureurl(
						mSectionId, "typelist",
						buttonIndex);
		int iconColor = Settings
				.getGbsettingsSectionsTemplatetokenButtonsIconcolor(mSectionId,
						"typelist", buttonIndex);
		Bitmap iconTexture = null;
		// Without a texture name the texture stays null, and the base icon and icon color alone go
		// to createTexturedOrColoredBitmap.
		if (textureName != null)
			iconTexture = DataManager.instance().getSettingsBitmap(textureName);

		BitmapDrawable icon = new BitmapDrawable(
				GBApplication.getAppResources(),
				UiUtils.createTexturedOrColoredBitmap(baseIcon, iconTexture,
						iconColor));
		button.setIcon(icon);

		int textColor = Settings
				.getGbsettingsSectionsTemplatetokenButtonsTextfontColor(
						mSectionId, "typelist",
						buttonIndex);
		button.setTextColor(textColor);
		int textSize = Settings
				.getGbsettingsSectionsTemplatetokenButtonsTextfontSize(
						mSectionId, "typelist",
						buttonIndex);
		// A size of zero counts as unset and becomes 16.
		if (textSize == 0)
			textSize = 16;
		button.setTextSize(textSize);

		String buttonTitle = Settings.getGbsettingsSectionsLinksTitle(
				mSectionId, buttonIndex);
		button.setTitle(buttonTitle);

		// The final modifier lets the anonymous listener capture the link; the activity is fetched
		// when the row is tapped, not when it is built.
		final String buttonLink = Settings.getGbsettingsSectionsLinksLink(
				mSectionId, buttonIndex);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GBLinksManager.instance().manageContactLink(getActivity(),
						buttonLink);
			}
		});

		return button;
	}
}
