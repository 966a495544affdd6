/*
 * Builds the header of a Twitter profile list. It shows a cover picture with a blurred copy over
 * it, the profile picture, the name and description, counts of tweets, followers and following,
 * and a follow button. initUI looks up every view, styles it and starts the image loads. The owner
 * then drives the other methods as the list scrolls: the blur's alpha, the opacity of the info
 * block and its parallax offset. The follow button's look is held in its selected flag, and two
 * state lists choose the icon and background from it; setOpacity keeps that flag while it changes
 * the opacity.
 */
package com.obvizo.v2.views.cells;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class TwitterListPhotoCoverCell extends RelativeLayout
{
	private static final String TAG = TwitterListPhotoCoverCell.class.getSimpleName();

	private RoundedImageView profileImage;
	private ImageView backgroundCover, backgroundCoverBlur;
	private TextView  username, description, followButton;
	private LinearLayout personalInfoContainer;
	private RelativeLayout mFollowInfoTextBanner, mMainContainer;
	private Drawable onIcon, offIcon;
	private String screenNameTarget;
	private boolean isFollowInSetting = false;
	private boolean isFirstTime = true;
	private int iconBounds;
	/**
	 * This is the last opacity given to setOpacity. initUI applies it, so a value set before
	 * initUI runs still takes effect.
	 */
	private float currentOpacity = 1f;
	
	/**
	 * These are the colours for the two looks of the follow button: "on" is the selected
	 * (following) state and "off" is the unselected one.
	 */
	private int mOnBackgroundColor;
	private int mOffBorderColor;
	private int mOnTextColor;
	private int mOffTextColor;
	
	public TwitterListPhotoCoverCell(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.twiiter_list_photo_cover_cell, this, true);
	}

	public TwitterListPhotoCoverCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.twiiter_list_photo_cover_cell, this, true);
	}

	public TwitterListPhotoCoverCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.twiiter_list_photo_cover_cell, this, true);
	}
	
	@SuppressLint("NewApi")
	public void initUI(final Context c, 
			 final String backPic,
			 final String profilePic,
			 final String usernameStr,
			 final int usernameColor,
			 final Typeface usernameFont,
			 final int usernameSize,
			 final String usernameDescription,
			 final int usernameDescriptionColor,
			 final Typeface usernameDescriptionFont,
			 final int usernameDescriptionSize,
			 final String tweetsNb,
			 final String FollowersNb,
			 final String FollowingNb,
			 final int nbAndStrColor,
			 final Typeface nbAndStrFont,
			 final int nbAndStrSize,
			 final int followBorderColor,
			 final int followBackgroundcolor,
			 final int followTextColor,
			 final int followingBackgroundColor,
			 final int followingTextColor,
			 final float cornerRadius,
			 final int cellBackgroundColor,
			 final String scrName,
			 final String userId)
	{
		screenNameTarget = scrName;
		backgroundCover = (ImageView)findViewById(R.id.twitter_list_photo_cover_cell_cover_pic);
		backgroundCoverBlur = (ImageView)findViewById(R.id.twitter_list_photo_cover_cell_cover_pic_blur);
		profileImage = (RoundedImageView) findViewById(R.id.twitter_list_photo_cover_cell_profile_pic);
		username = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_user_name);
		description = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_user_description);
		TextView tweetsNbText = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_tweets_nb);
		TextView tweetsText = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_tweets_str);
		TextView followersNbText = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_followers_nb);
		TextView followersText = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_followers_str);
		TextView followingNbText = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_following_nb);
		TextView followingText = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_following_str);
		personalInfoContainer = (LinearLayout)findViewById(R.id.twitter_list_photo_cover_cell_perso_info_container);
		mMainContainer = (RelativeLayout)findViewById(R.id.twitter_list_photo_cover_cell_main_container);
		// Children are clipped to the main container, so anything drawn outside its bounds is cut
		// off, such as the info block shifted by the parallax methods.
		mMainContainer.setClipChildren(true);
		
		profileImage.setImageRadius(cornerRadius);
		
		// The follow colours are copied into fields first, because the icons and state lists built
		// below read them from there.
		mOffBorderColor = followBorderColor;
		mOffTextColor = followTextColor;
		mOnBackgroundColor = followingBackgroundColor;
		mOnTextColor = followingTextColor;
		followButton = (TextView)findViewById(R.id.twitter_list_photo_cover_cell_follow_button);
		followButton.setTypeface(usernameFont);
		
		//Prepare on/off stateListDrawable icon
		iconBounds = getResources().getDimensionPixelSize(R.dimen.twitter_photo_follow_button_h)-getResources().getDimensionPixelSize(R.dimen.common_padding)*2;
		// Both icons are recoloured copies of bundled bitmaps. The follow icon takes the off text
		// colour and the check icon takes the on text colour.
		offIcon = new BitmapDrawable(getResources(), 
									UiUtils.createTexturedOrColoredBitmap
										(DataManager.instance().getBitmapFromResources(R.drawable.twitter_follow_retina), null, mOffTextColor));
		onIcon = new BitmapDrawable(getResources(), 
								   UiUtils.createTexturedOrColoredBitmap
								   (DataManager.instance().getBitmapFromResources(R.drawable.twitter_check_following_icon), null, mOnTextColor));
		StateListDrawable stateListDrawable = new StateListDrawable();
		// The unselected state shows the follow icon and the selected state shows the check icon,
		// so calling setSelected on the button swaps the icon without replacing any drawable.
		stateListDrawable.addState(new int[] { -android.R.attr.state_selected }, offIcon);
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, onIcon);
		// setCompoundDrawables uses the bounds exactly as set, so they must be set first.
		// iconBounds is the follow button height minus the common padding on both sides; for
		// example, 40 px and 8 px give a 24 px square icon.
		stateListDrawable.setBounds(0, 0, iconBounds,iconBounds);
		
		followButton.setCompoundDrawables(stateListDrawable, null, null, null);
		
		StateListDrawable backgroundStateListDrawable = new StateListDrawable();
		Drawable d = getResources().getDrawable(R.drawable.follow_border);
		// MULTIPLY tints the border drawable with the off text colour for the unselected state.
		// The selected state instead fills the button with the on background colour.
		d.setColorFilter(mOffTextColor,PorterDuff.Mode.MULTIPLY);
		backgroundStateListDrawable.addState(new int[] { -android.R.attr.state_selected }, d);
		backgroundStateListDrawable.addState(new int[] { android.R.attr.state_selected }, 
											 new ColorDrawable(mOnBackgroundColor));
		
		// setBackground exists only from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (Utils.hasJellyBean_API16())
			followButton.setBackground(backgroundStateListDrawable);
		else
			followButton.setBackgroundDrawable(backgroundStateListDrawable);
			
		//default text
		followButton.setTextSize(20);
		// A tap passes the follow URL, built from userId and scrName, to IntentUtils.doActionView.
		// The click handler does not change the button's selected state.
		followButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clickedView) 
			{
				IntentUtils.doActionView(clickedView.getContext(), TwitterSharer.getFollowUrlForActionView(userId, scrName));
			}
		});
		
		// Setting user infos
		username.setText(usernameStr);
		username.setTextSize(usernameSize);
		username.setTextColor(usernameColor);
		username.setTypeface(usernameFont);
		
		description.setText(usernameDescription);
		description.setTextSize(usernameDescriptionSize);
		description.setTextColor(usernameDescriptionColor);
		description.setTypeface(usernameDescriptionFont);
		
		tweetsNbText.setText(tweetsNb);
		// Each count is shown 8 sp larger than its caption. For example, an nbAndStrSize of 12
		// gives 20 for the number and 12 for the word.
		tweetsNbText.setTextSize(nbAndStrSize+8);
		tweetsNbText.setTextColor(nbAndStrColor);
		tweetsNbText.setTypeface(nbAndStrFont);
		
		// Caption words come from Languages, while the counts are the strings passed in and are
		// shown as given.
		tweetsText.setText(Languages.getTweetsString());
		tweetsText.setTextColor(nbAndStrColor);
		tweetsText.setTextSize(nbAndStrSize);
		tweetsText.setTypeface(nbAndStrFont);

		followersNbText.setText(FollowersNb);
		followersNbText.setTextSize(nbAndStrSize+8);
		followersNbText.setTextColor(nbAndStrColor);
		followersNbText.setTypeface(nbAndStrFont);

		followersText.setText(Languages.getFollowers());
		followersText.setTextColor(nbAndStrColor);
		followersText.setTypeface(nbAndStrFont);
		followersText.setTextSize(nbAndStrSize);
		
		followingNbText.setText(FollowingNb);
		followingNbText.setTextColor(nbAndStrColor);
		followingNbText.setTextSize(nbAndStrSize+8);
		followingNbText.setTypeface(nbAndStrFont);
		followingText.setText(Languages.getFollowing());
		followingText.setTextColor(nbAndStrColor);
		followingText.setTypeface(nbAndStrFont);
		followingText.setTextSize(nbAndStrSize);
		
		// This colour shows behind the cover picture wherever the image does not cover it.
		backgroundCover.setBackgroundColor(cellBackgroundColor);
			
		//loading the pictures
		DataManager.instance().loadItemImage(backPic, backgroundCover, null);
		DataManager.instance().loadItemImage(profilePic, profileImage, null);
		// The blurred layer loads the same cover URL with extra options passed to DataManager.
		// None of the three image loads passes a fallback bitmap.
		DataManager.instance().loadItemImage(backPic, backgroundCoverBlur, null , false,true,true);

		//init the opacity of the blur image
		setAlphaBlurImage(0f);

		//set initial state
		followButton.setText(Languages.getFollow().toUpperCase());
		followButton.setTextColor(mOffTextColor);
		// The button starts unselected, so it shows the follow icon and the tinted border. The
		// info block takes the opacity stored by any earlier setOpacity call.
		setFollowButtonLayout(false, currentOpacity);

		// set minimum width to the screen width
		backgroundCover.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
		// Both cover layers are at least as wide as the display in pixels, so they span its full
		// width.
		backgroundCoverBlur.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
	}
	
	/**
	 * Sets the blurred cover's alpha through ViewHelper: 0 hides it and 1 covers the sharp image
	 * completely. Before initUI has run, the check below makes the call do nothing.
	 */
	public void setAlphaBlurImage(float opicity)
	{
		if (backgroundCover != null)
			ViewHelper.setAlpha(backgroundCoverBlur, opicity);
	}
		
	
	@SuppressLint("NewApi")
	private void setFollowButtonLayout(boolean followState, float opicity)
	{
		followButton.setSelected(followState);

		if (Utils.hasHoneycomb_API11())
		{
			personalInfoContainer.setAlpha(opicity);
		}
		else
		{
			ViewHelper.setAlpha(personalInfoContainer, opicity);
		}
	}

	/**
	 * Always stores the opacity, even before initUI. Once the views exist, it reapplies the
	 * opacity and keeps whatever selected state the button has.
	 */
	public void setOpacity(float opicity) 
	{ 	
		currentOpacity = opicity;
		if ((followButton != null))
		{
			// isFirstTime becomes false the first time this runs with a profile drawable of
			// positive width and height. It returns to true whenever the button has not been built
			// yet.
			if (isFirstTime && profileImage.getDrawable().getIntrinsicHeight() > 0 && profileImage.getDrawable().getIntrinsicWidth() > 0)
				isFirstTime = false;
			
			setFollowButtonLayout(followButton.isSelected(), opicity);
		}
		else
		{
			isFirstTime = true;
		}
	}
	
	/**
	 * Shifts the info block up by half the scroll distance through its top margin, which makes it
	 * lag behind the scroll. For example, a scrolly of 101.6 casts to -101 and halves to -50 under
	 * integer division. Before initUI, the null check makes this do nothing.
	 */
	public void setParallax(float scrolly)
	{
		if (personalInfoContainer != null)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) personalInfoContainer.getLayoutParams();
        	params.topMargin = ((int)-scrolly)/2;
	        personalInfoContainer.setLayoutParams(params);
	        personalInfoContainer.requestLayout();
        }
	}
	
	@SuppressLint("NewApi")
	public void setParallaxWithAnimation(float scrolly)
	{
		// Animates the top margin over 200 ms, starting from the block's current top and ending at
		// half of scrolly, with a positive sign. For example, a top of 0 and a scrolly of 200 end
		// at a margin of 100. initUI must have run, because personalInfoContainer is read without
		// a check.
		final int initialY = personalInfoContainer.getTop();
		final int targetY = ((int)scrolly)/2;
		ValueAnimator va = ValueAnimator.ofInt(initialY, targetY);
		va.setDuration(200);
		
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Each frame writes the animated value into the existing layout params object and
				// then requests layout, so no setLayoutParams call is needed.
				Integer value = (Integer) animation.getAnimatedValue();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) personalInfoContainer.getLayoutParams();
				params.topMargin = value;
		        personalInfoContainer.requestLayout();
			}
		});
		va.start();
	}
	
	public View getPersonalInfoContainer() 	{ return personalInfoContainer; }
	
	public View getFollowInfoTextBanner() 	{ return mFollowInfoTextBanner; }

	/**
	 * The cover, blurred cover and main container returned by these getters are null until initUI
	 * has looked them up.
	 */
	public View getBackgroundCover() { return backgroundCover; }
	
	public View getBackgroundCoverBlur() { return backgroundCoverBlur; }
	
	public View getMainContainer() { return mMainContainer; }

}
