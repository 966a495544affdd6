/*
 * Builds the header of a Twitter user list: background colour, rounded profile picture, user name,
 * counts of tweets, followers and following with their labels, and a follow button. All of this
 * happens in one call to initUI after the constructor inflates the layout. The follow button's
 * icon and background are StateListDrawables keyed on the selected state, so calling setSelected
 * switches between a follow look and a following look without rebuilding any drawables. A click
 * opens the follow URL for the given user through an action-view intent.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.RoundedImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class TwitterListBannerCoverCell extends RelativeLayout {
	
	private static final String TAG = TwitterListBannerCoverCell.class.getSimpleName();
	
	private TextView followButton;
	/**
	 * mOffTextColor tints the follow icon and the button text. mOnTextColor tints only the
	 * following icon, and mOnBackgroundColor fills the selected background.
	 */
	private int mOffTextColor, mOnBackgroundColor, mOnTextColor;



	public TwitterListBannerCoverCell(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.twitter_list_banner_cover_cell, this, true);
	}

	public TwitterListBannerCoverCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.twitter_list_banner_cover_cell, this, true);
	}

	public TwitterListBannerCoverCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.twitter_list_banner_cover_cell, this, true);
	}

	public void initUI(
			Context c,
			int backgroundColor,
			String profilePic,
			float profilePicRadius,
			String userName,
			int userNameColor,
			Typeface usernameTypeFace,
			int usernameSize,
			String nbTweets,
			String nbFollowers,
			String nbFollowing,
			int infosTextColor,
			Typeface infosTextTypeFace,
			int infosTextSize,
			int followBorderColor,
			int followBackgroundcolor,
			int followTextColor,
			int followingBackgroundColor,
			int followingTextColor,
			
			final String screenName,
			final String userId
			)
	{		
		// Get views.
		RoundedImageView profileImage = (RoundedImageView) findViewById(R.id.profile_pic);
		TextView username = (TextView) findViewById(R.id.user_name);
		final TextView tweetsNb = (TextView) findViewById(R.id.tweets_nb);
		TextView tweetsString = (TextView) findViewById(R.id.tweets_str);
		TextView followersNb = (TextView) findViewById(R.id.followers_nb);
		TextView followersString = (TextView) findViewById(R.id.followers_str);
		TextView followingNb = (TextView) findViewById(R.id.following_nb);
		TextView followingString = (TextView) findViewById(R.id.following_str);
		
		setBackgroundColor(backgroundColor);
		
		mOffTextColor = followTextColor;
		
		mOnBackgroundColor = followingBackgroundColor;
		mOnTextColor = followingTextColor;
		
		followButton = (TextView) findViewById(R.id.follow_button);
		followButton.setTypeface(usernameTypeFace);
		
		// Icon side length is the button height dimension minus common_padding on each side. For
		// example, 40 px - 2 × 8 px = 24 px, so the square icon fits inside the button.
		int width = getResources().getDimensionPixelSize(R.dimen.twitter_photo_follow_button_h) - getResources().getDimensionPixelSize(R.dimen.common_padding) * 2; // use h in dimens
		
		// Each icon is loaded from resources and recoloured with the matching text colour before
		// it is wrapped as a drawable.
		Drawable cellOff = new BitmapDrawable(getResources(), UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.twitter_follow_retina), null, mOffTextColor));
		Drawable cellOn = new BitmapDrawable(getResources(), UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.twitter_check_following_icon), null, mOnTextColor));
		
		StateListDrawable imagesList = new StateListDrawable();
		// The first entry matches whenever state_selected is absent and the second whenever it is
		// present, so exactly one of the two applies.
		imagesList.addState(new int[]{-android.R.attr.state_selected}, cellOff);
		imagesList.addState(new int[]{android.R.attr.state_selected}, cellOn);
		// setCompoundDrawables does not size drawables itself, so the bounds must be set first for
		// the icon to appear at this size.
		imagesList.setBounds(0, 0, width, width);
		followButton.setCompoundDrawables(imagesList, null, null, null);
		
		
		
		
		StateListDrawable colorsList = new StateListDrawable();
		
		Drawable followDrawable = getResources().getDrawable(R.drawable.follow_border);
		// When unselected the button shows the follow_border drawable; when selected it is filled
		// with the following background colour.
		colorsList.addState(new int[]{-android.R.attr.state_selected}, followDrawable);
		colorsList.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(mOnBackgroundColor));
		followButton.setBackgroundDrawable(colorsList);
		
		followButton.setTextSize(16); // fixed font size
		// screenName and userId are final so the listener can capture them. Each tap builds the
		// follow URL and passes it to an action-view intent.
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				IntentUtils.doActionView(v.getContext(), TwitterSharer.getFollowUrlForActionView(userId, screenName));
			}
		});
		
		// Set string informations.
		username.setText(userName);
		username.setTextSize(usernameSize);
		username.setTextColor(userNameColor);
		username.setTypeface(usernameTypeFace);
		
		tweetsNb.setText(nbTweets);
		// Counts use infosTextSize + 5, so with a size of 12 the numbers are 17 and sit above
		// labels of size 12.
		tweetsNb.setTextSize(infosTextSize + 5);
		tweetsNb.setTextColor(infosTextColor);
		tweetsNb.setTypeface(infosTextTypeFace);
		
		tweetsString.setText(Languages.getTweetsString());
		tweetsString.setTextSize(infosTextSize);
		tweetsString.setTextColor(infosTextColor);
		tweetsString.setTypeface(infosTextTypeFace);
		
		followersNb.setText(nbFollowers);
		followersNb.setTextSize(infosTextSize + 5);
		followersNb.setTextColor(infosTextColor);
		followersNb.setTypeface(infosTextTypeFace);
		
		followersString.setText(Languages.getFollowers());
		followersString.setTextSize(infosTextSize);
		followersString.setTextColor(infosTextColor);
		followersString.setTypeface(infosTextTypeFace);
		
		followingNb.setText(nbFollowing);
		followingNb.setTextColor(infosTextColor);
		followingNb.setTextSize(infosTextSize + 5);
		followingNb.setTypeface(infosTextTypeFace);
		
		followingString.setText(Languages.getFollowing());
		followingString.setTextSize(infosTextSize);
		followingString.setTextColor(infosTextColor);
		followingString.setTypeface(infosTextTypeFace);
		
		// Set radius and image.
		profileImage.setImageRadius(profilePicRadius);
		DataManager.instance().loadItemImage(profilePic, profileImage, null);
		
		// The same padding is applied to the left, top and right sides; the bottom stays 0.
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.twitter_banner_padding_cover);
		setPadding(paddingLeft, paddingLeft, paddingLeft, 0);
		
		// The label is upper-cased, and the button starts unselected, showing the follow icon and
		// the border.
		followButton.setText(Languages.getFollow().toUpperCase());
		
		followButton.setTextColor(mOffTextColor);
		followButton.setSelected(false);
	}
}
