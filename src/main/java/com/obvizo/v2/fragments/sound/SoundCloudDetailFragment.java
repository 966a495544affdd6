/*
 * Shows one SoundCloud track's page from a section id and a GBSoundCloud passed as fragment
 * arguments. The two-argument constructor stores them in the bundle, onCreate copies them into
 * fields through recoverBundle, and onCreateView styles each view from the section's detail
 * settings. Colors and fonts are shared as follows: the subtitle style serves the author line and
 * both counters, and the title and text styles have their own settings. onCreateView dereferences
 * mSound, so the fragment needs its arguments before its view is built.
 */
package com.obvizo.v2.fragments.sound;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * One page of the SoundCloud detail: the track's artwork, title, author and date, plays and likes, and description.
 * The player is the activity's.
 */
public class SoundCloudDetailFragment extends Fragment {

	private static final String TAG = SoundCloudDetailFragment.class.getSimpleName();

	private String mSectionId;
	private GBSoundCloud mSound;

	public SoundCloudDetailFragment() {
		// In a new fragment the arguments are still null here, and recoverBundle ignores null; the
		// real read happens in onCreate.
		recoverBundle(getArguments());
	}

	/**
	 * Kept in the arguments, not only in fields, so a fragment the system rebuilds with the
	 * no-argument constructor finds them again in onCreate.
	 */
	public SoundCloudDetailFragment(String sectionId, GBSoundCloud sound) {
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("sound", sound);
		setArguments(args);
	}

	private void recoverBundle(Bundle bundle) {
		if (bundle != null) {
			mSectionId = bundle.getString("section_id");
			mSound = bundle.getParcelable("sound");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recoverBundle(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GBLog.i(TAG, "onCreateView " + mSound.getTitle());
		View v = inflater.inflate(R.layout.sound_cloud_detail_fragment, container, false);

		int titleColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		int subtitleColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		int subtitleSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));

		// Artwork
		ImageView thumb = (ImageView) v.findViewById(R.id.sound_thumb);
		// The section's default thumb bitmap is passed along with the cover url.
		DataManager.instance().loadItemImage(mSound.getCover300(), thumb,
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId)));
		// When cover borders are enabled, the artwork's background is the player tint at 0.25
		// opacity.
		if (Settings.getGbsettingsSectionDetailCoverbordersenabled(mSectionId)) {
			thumb.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId), 0.25f));
		}

		// Title
		TextView title = (TextView) v.findViewById(R.id.sound_title);
		title.setTextColor(titleColor);
		title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
		title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		title.setText(mSound.getTitle());

		// Author and date
		TextView date = (TextView) v.findViewById(R.id.sound_date);
		date.setTextColor(subtitleColor);
		date.setTextSize(subtitleSize);
		date.setTypeface(subtitleTypeface);
		String ago = mSound.getAgoString();
		// Joins the valid parts: an author "A" and ago "2 days" give "A - 2 days", an author alone
		// gives just the author, and no author gives the ago string as it is.
		date.setText(Utils.isStringValid(mSound.getAuthor())
				? (Utils.isStringValid(ago) ? mSound.getAuthor() + " - " + ago : mSound.getAuthor())
				: ago);

		// Plays and likes
		ImageView playIcon = (ImageView) v.findViewById(R.id.soundcloud_play_icon);
		// Both icons are recolored to the subtitle color so they match the counters beside them.
		playIcon.setImageBitmap(UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_playdetail), subtitleColor));
		ImageView likeIcon = (ImageView) v.findViewById(R.id.soundcloud_like_icon);
		likeIcon.setImageBitmap(UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_favbutton), subtitleColor));

		TextView playCount = (TextView) v.findViewById(R.id.soundcloud_play_count);
		playCount.setTextColor(subtitleColor);
		playCount.setTextSize(subtitleSize);
		playCount.setTypeface(subtitleTypeface);
		// The counts are shown as plain integers, with no grouping.
		playCount.setText(Integer.toString(mSound.getPlaybackCount()));

		TextView likeCount = (TextView) v.findViewById(R.id.soundcloud_like_count);
		likeCount.setTextColor(subtitleColor);
		likeCount.setTextSize(subtitleSize);
		likeCount.setTypeface(subtitleTypeface);
		likeCount.setText(Integer.toString(mSound.getNbFavoritings()));

		// Description
		TextView description = (TextView) v.findViewById(R.id.sound_description);
		// The full content is preferred over the summary; when neither is valid, the description
		// is hidden.
		String content = Utils.isStringValid(mSound.getContent()) ? mSound.getContent() : mSound.getSummary();
		if (Utils.isStringValid(content)) {
			description.setTextColor(Settings.getGbsettingsSectionDetailTextfontColor(mSectionId));
			description.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));
			int textSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
			// A size of 0 counts as unset and falls back to 15.
			description.setTextSize(textSize == 0 ? 15 : textSize);
			// The description is HTML and is rendered through Html.fromHtml.
			description.setText(Html.fromHtml(content));
			// RTL sections align the description to the right.
			if (Settings.getGbsettingsSectionsIsrtl(mSectionId)) {
				description.setGravity(Gravity.RIGHT);
			}
		} else {
			description.setVisibility(View.GONE);
		}

		return v;
	}
}
