/*
 * Shows one tweet in full: the author's photo, name and account, the text with clickable links,
 * the date, and reply and retweet buttons. The section id and the tweet travel in the fragment's
 * arguments bundle. onCreate reads them back into fields before onCreateView builds the view from
 * them, so the view code depends on that order. Fonts, colours and sizes come from the section's
 * detail settings, and right-to-left sections right-align the text. The buttons hand Twitter URLs
 * built from the tweet id to IntentUtils.doActionView.
 */
package com.obvizo.v2.fragments.twitter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * One page of TweetDetailActivity: a tweet with its author, its whole text (links open),
 * its date, and the buttons to answer it or retweet it on Twitter.
 */
public class TweetDetailFragment extends Fragment {

	private static final String TAG = TweetDetailFragment.class.getSimpleName();

	/**
	 * Both fields are filled by recoverBundle from the arguments, and onCreateView reads them.
	 */
	private String mSectionId;
	private GBTwitter mTweet;

	/**
	 * A null bundle leaves the fields as they are. The keys must match the ones the two-argument
	 * constructor writes.
	 */
	private void recoverBundle(Bundle b) {
		if (b != null) {
			mSectionId = b.getString("sectionId");
			mTweet = b.getParcelable("tweet");
		}
	}

	/**
	 * The platform uses this form to re-create the fragment, and onCreate reads the arguments
	 * again, so the fields are filled there in either case.
	 */
	public TweetDetailFragment() {
		super();
		recoverBundle(getArguments());
	}

	/**
	 * The values are stored as arguments rather than only as fields, so they are kept when the
	 * platform re-creates the fragment.
	 */
	public TweetDetailFragment(String sectionId, GBTwitter tweet) {
		super();
		Bundle b = new Bundle();
		b.putString("sectionId", sectionId);
		b.putParcelable("tweet", tweet);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the fields before onCreateView needs them.
		recoverBundle(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.tweet_detail_fragment, container, false);

		v.findViewById(R.id.tweet_container).setBackgroundColor(UiUtils.addOpacity(
				Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));

		boolean isRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId));
		int titleColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		int titleSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		int subtitleColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		int subtitleSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);

		// Author
		RoundedImageView photo = (RoundedImageView) v.findViewById(R.id.tweet_author_photo);
		photo.setImageRadius(1.0f);
		// Loads the author's large thumbnail into the round view, also passing the section's
		// default thumbnail bitmap.
		DataManager.instance().loadItemImage(mTweet.getLargeThumbnail(), photo,
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId)));

		TextView author = (TextView) v.findViewById(R.id.tweet_author);
		author.setText(mTweet.getAuthor());
		author.setTypeface(titleTypeface);
		author.setTextColor(titleColor);
		author.setTextSize(titleSize);

		TextView account = (TextView) v.findViewById(R.id.tweet_author_account);
		account.setText(mTweet.getAuthorAccount());
		account.setTypeface(subtitleTypeface);
		account.setTextColor(subtitleColor);
		account.setTextSize(subtitleSize);

		// Text: html when the feed gives some, else its links are found in the plain text
		TextView content = (TextView) v.findViewById(R.id.tweet_content);
		String text = mTweet.getContent();
		// Text containing '<' is parsed as HTML, and LinkMovementMethod makes its anchors
		// clickable. Plain text instead has its web URLs found and made clickable by Linkify.
		if (text.contains("<")) {
			content.setText(Html.fromHtml(text));
			content.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			content.setText(text);
			Linkify.addLinks(content, Linkify.WEB_URLS);
		}
		content.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));
		content.setTextColor(Settings.getGbsettingsSectionDetailTextfontColor(mSectionId));
		content.setTextSize(Settings.getGbsettingsSectionDetailTextfontSize(mSectionId));
		// The link colour applies to links from either branch, and the same colour is used for the
		// action buttons.
		content.setLinkTextColor(linkColor);

		TextView date = (TextView) v.findViewById(R.id.tweet_date);
		date.setText(mTweet.getPostedOnString());
		date.setTypeface(subtitleTypeface);
		date.setTextColor(subtitleColor);
		date.setTextSize(subtitleSize);

		// Gravity changes only for right-to-left sections; otherwise the layout's own gravity
		// stays.
		if (isRtl) {
			author.setGravity(Gravity.RIGHT);
			account.setGravity(Gravity.RIGHT);
			content.setGravity(Gravity.RIGHT);
			date.setGravity(Gravity.RIGHT);
		}

		// Answer and retweet on Twitter (its app or its site)
		TextView reply = (TextView) v.findViewById(R.id.tweet_reply);
		TextView retweet = (TextView) v.findViewById(R.id.tweet_retweet);
		// The reply and retweet URLs are built from the tweet id, so both buttons are hidden when
		// there is no valid id.
		if (Utils.isStringValid(mTweet.getId())) {
			// The labels come from the language keys, with English fallbacks.
			initActionButton(reply, Languages.getLanguageByKey("GB_TXT_REPLY", "Reply"), linkColor, subtitleTypeface,
					TwitterSharer.getReplyUrlForActionView(mTweet.getId()));
			initActionButton(retweet, Languages.getLanguageByKey("GB_TXT_RETWEET", "Retweet"), linkColor, subtitleTypeface,
					TwitterSharer.getRetweetUrlForActionView(mTweet.getId()));
		} else {
			reply.setVisibility(View.GONE);
			retweet.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * url is final so the anonymous listener can capture it, and the click uses the clicked view's
	 * context.
	 */
	private void initActionButton(TextView button, String title, int color, Typeface typeface, final String url) {
		button.setText(title);
		button.setTextColor(color);
		button.setTypeface(typeface);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.doActionView(v.getContext(), url);
			}
		});
	}
}
