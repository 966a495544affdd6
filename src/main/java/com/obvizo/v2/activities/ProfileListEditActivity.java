/*
 * Shows and edits the signed-in user's profile for one configured section. onCreate styles every
 * view from per-section Settings keyed by the "sectionIndex" extra, then refreshUI fills the
 * avatar, the social account buttons and the profile field views from the GBAppApiUser singleton.
 * Save reads the values back out of those same container children, packs custom fields and social
 * URLs into Jackson ObjectNodes and passes them, with any picked photo path, to GBApiUserManager;
 * success closes the screen. A photo picked with request code 789 is kept in mPhotoPath and
 * previewed as a downsampled thumbnail plus a blurred banner until it is saved.
 */
package com.obvizo.v2.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.Blur;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBProfileUtils;
import com.obvizo.v2.utils.ImageUtils;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.LoginUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.RoundedImageView;
import com.obvizo.v2.views.profile.GBProfileFieldBasic;
import com.obvizo.v2.views.profile.GBProfileFieldCommon;
import com.obvizo.v2.views.profile.GBSocialAccountButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Implements SocialButtonListener so each GBSocialAccountButton built in refreshSocialInfos can
 * report clicks back through onSocialButtonClick.
 */
public class ProfileListEditActivity extends FragmentActivity implements GBSocialAccountButton.SocialButtonListener
{
	private static final String TAG = ProfileListEditActivity.class.getSimpleName();
	
	/**
	 * Read once from the launching intent and passed to every Settings lookup; it is null when the
	 * activity is started without the "sectionIndex" extra.
	 */
	private String mSectionId = null;
	/**
	 * Set only in onActivityResult after a photo is picked; it stays null otherwise and is passed
	 * to the update request as it is.
	 */
	private String mPhotoPath = null;
	
	private RoundedImageView mProfilePicture;
	private ImageView mProfilePictureBackground;
	private View mProfilePictureBackgroundOverlay;
	private TextView mName;
	/**
	 * saveUser walks this container's children to collect field values, so it must hold only the
	 * field views added by fillInfosField.
	 */
	private LinearLayout mInfosContainer;
	/**
	 * saveUser casts every child of this container to GBSocialAccountButton, so no other view type
	 * may be added here.
	 */
	private LinearLayout mSocialContainer;
	
	//--------------------------------------------------------
    // LIFECYCLE
    //--------------------------------------------------------
	
	public static void startActivity(Activity frag, String sectionId)
    {
        // The extra key must match the one read in onCreate; although the key says index, it
        // carries the section id string.
        Intent i = new Intent(frag, ProfileListEditActivity.class);
        i.putExtra("sectionIndex", sectionId);
        frag.startActivity(i);
        // The entry slides up from the bottom; finish plays the matching slide-down exit.
        frag.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
    }
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.profile_edit_classic);
		
		//SectionId
		mSectionId = getIntent().getStringExtra("sectionIndex");
		
		//Background
		ImageView background = (ImageView)findViewById(R.id.main_background);
		// Uses the section's background image URL, with the section background color as the
		// fallback drawable's color.
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);
		
		//Navbar
		CommonNavbar nb = (CommonNavbar)findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);
		nb.getTitle().setText(Languages.getProfile().toUpperCase());
		
		//Navbar buttons
		String cancelTitle = Languages.getCancel();
		String backUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
		int buttonNavbarBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
		// The configured opacity is folded into the color, so the same translucent color serves
		// both navbar buttons.
		buttonNavbarBackgroundColor = UiUtils.addOpacity(buttonNavbarBackgroundColor, opacity);
		CommonNavbarButton buttonCancel = new CommonNavbarButton(this);
		buttonCancel.initUI(this, cancelTitle, Settings.getGbsettingsNavbarButtoniconcolor(),  DataManager.instance().getSettingsBitmap(backUrl), buttonNavbarBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, -2, true, false);
		nb.addLeftButton(buttonCancel, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ProfileListEditActivity.this.finish();
			}
		});
		
		String saveTitle = Languages.getSave();
		DataManager.getDefaultDrawable(backUrl, buttonNavbarBackgroundColor);
		CommonNavbarButton saveButton = new CommonNavbarButton(this);
		saveButton.initUI(this, saveTitle, Settings.getGbsettingsNavbarButtoniconcolor(),  DataManager.instance().getSettingsBitmap(backUrl), buttonNavbarBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, -2, false, true);
		nb.addRightButton(saveButton, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Saving does not close the screen by itself; it closes only when the update
				// request reports success.
				saveUser();
			}
		});
		
		//ScrollView background
		findViewById(R.id.profile_scrollview).setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		
		//Profile infos
		mProfilePicture = (RoundedImageView)findViewById(R.id.profile_picture);
		mProfilePicture.setImageRadius(1.0f);
		mName = (TextView)findViewById(R.id.profile_name);
		mName.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		mName.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
		mName.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));
		
		mProfilePictureBackground = (ImageView)findViewById(R.id.profile_background);
		mProfilePictureBackgroundOverlay = findViewById(R.id.background_overlay);
		mProfilePictureBackgroundOverlay.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId), 0.3f));
		final RelativeLayout profileTopContainer = (RelativeLayout)findViewById(R.id.profile_top_container);
		// Runs after layout, when getMeasuredHeight is non-zero, so the banner image and its
		// overlay get exactly the height of the top container.
		profileTopContainer.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				mProfilePictureBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileTopContainer.getMeasuredHeight()));
				mProfilePictureBackgroundOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileTopContainer.getMeasuredHeight()));
			}
		});
		
		//Change profile picture button
		Button changePhoto = (Button)findViewById(R.id.profile_picture_change_button);
		// When avatars are disabled, the top container is padded by the navbar height and the
		// button is made INVISIBLE rather than GONE, so it still takes up its layout space.
		if (Settings.getGbsettingsSectionsAllowavatar(mSectionId))
		{
			changePhoto.setText(Languages.getChangeYourPhoto());
			changePhoto.setTextColor(Settings.getGbsettingsSectionsEditbuttontextcolor(mSectionId));
			
			// setBackground exists only from API 16; older devices fall back to the deprecated
			// setBackgroundDrawable with the same drawable.
			if (Utils.hasJellyBean_API16())
				changePhoto.setBackground(LoginUtils.createButtonBackgroundWithPressedState(this, Settings.getGbsettingsSectionsEditbuttonbackgroundcolor(mSectionId), true));
			else				
				changePhoto.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(this, Settings.getGbsettingsSectionsEditbuttonbackgroundcolor(mSectionId), true));
			
			changePhoto.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// This request code must match the case handled in onActivityResult, or the
					// picked photo is ignored.
					IntentUtils.startGetPhotoChooser(ProfileListEditActivity.this, 789);
				}
			});
		}
		else
		{
			//Change content padding
			profileTopContainer.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_height), 0, 0);
			
			//Hide button
			changePhoto.setVisibility(View.INVISIBLE);
		}
			
		//Social and infos container
		mSocialContainer = (LinearLayout)findViewById(R.id.social_accounts_container);
		mInfosContainer = (LinearLayout)findViewById(R.id.profile_infos_container);
		TextView infosEndtitle = (TextView)findViewById(R.id.profile_infos_endtitle);
		infosEndtitle.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		infosEndtitle.setTextSize(Settings.getGbsettingsSectionsEntitledfontSize(mSectionId));
		infosEndtitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsEntitledfontUrl(mSectionId)));
		infosEndtitle.setText(Languages.getProfileInfos());
		
		// Keeps the soft keyboard closed on entry even though editable fields are present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Called last, because the refresh methods rely on the view fields bound above.
		refreshUI();
	}
	
	private void refreshUI()
	{
		GBLog.d(TAG, "refreshing UI");
		
		// Each call rebuilds its own area; the containers are cleared first, so repeated calls do
		// not duplicate views.
		refreshProfile();
		refreshSocialInfos();
		refreshProfileInfos();
	}
	
	private void refreshProfile()
	{
		if (Settings.getGbsettingsSectionsAllowavatar(mSectionId))
		{
			mProfilePicture.setVisibility(View.VISIBLE);
			
			// With a valid URL the avatar loads asynchronously over a placeholder, and the
			// blurred-style banner is filled only if the section uses the profile photo as a
			// banner.
			if (Utils.isStringValid(GBAppApiUser.instance().getProfilePictureUrl()))
			{				
				DataManager.instance().loadItemImage(GBAppApiUser.instance().getProfilePictureUrl(), mProfilePicture, DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));
				
				//Background profile picture
				if (Settings.getGbsettingsSectionsProfilephotoasbanner(mSectionId))
				{
					mProfilePictureBackground.setVisibility(View.VISIBLE);
					
					DataManager.instance().loadItemImage(GBAppApiUser.instance().getProfilePictureUrl(), mProfilePictureBackground, null, true, true, true);
					mProfilePictureBackgroundOverlay.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				mProfilePicture.setImageBitmap(DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));
				
				//Background profile picture
				mProfilePictureBackground.setImageBitmap(null);
				mProfilePictureBackgroundOverlay.setVisibility(View.GONE);
			}
		}
		else
		{
			mProfilePicture.setVisibility(View.GONE);
			mProfilePictureBackground.setVisibility(View.GONE);
			mProfilePictureBackgroundOverlay.setVisibility(View.GONE);
		}
	}
	
	private void refreshSocialInfos()
	{
		// One button per configured social service; a count of zero leaves the container empty and
		// invisible.
		int nbSocialAccounts =  Settings.getGbsettingsSectionsSocialCount(mSectionId);
		int buttonsMargin = getResources().getDimensionPixelOffset(R.dimen.common_padding);
		mSocialContainer.removeAllViews();
		for (int i = 0; i < nbSocialAccounts; i++)
		{
			String socialService = Settings.getGbsettingsSectionsSocialType(mSectionId, i);
			GBSocialAccountButton accountButton = new GBSocialAccountButton(this);
			// The account URL comes from the user's saved accounts for this service, so a service
			// the user has not linked gets whatever value the user object returns for it.
			accountButton.initUI(Settings.getGbsettingsSectionsSocialIconImageurl(mSectionId, i), Settings.getGbsettingsSectionsSocialOncolor(mSectionId, i), Color.GRAY,
					GBAppApiUser.instance().getAccountUrlWithSocialService(socialService), true, socialService, this);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = buttonsMargin;
			params.rightMargin = buttonsMargin;
			accountButton.setLayoutParams(params);
			
			mSocialContainer.addView(accountButton);
		}
		
		// INVISIBLE keeps the row's height, so the layout below does not move when no services are
		// configured.
		if (mSocialContainer.getChildCount() > 0)
			mSocialContainer.setVisibility(View.VISIBLE);
		else
			mSocialContainer.setVisibility(View.INVISIBLE);
	}
	
	private void refreshProfileInfos()
	{
		mInfosContainer.removeAllViews();
		
		int fieldCount = Settings.getGbsettingsSectionsFieldsCount(mSectionId);
		for (int i = 0; i < fieldCount; i++)
    	{
    		// The settings decide each field's type and view class; the same index order is the
    		// order in which fields appear and are later read by saveUser.
    		GBProfileFieldCommon field = GBProfileUtils.createEditProfileField(this, mSectionId, i);
    		
    		//Update name
    		if (field instanceof GBProfileFieldBasic && field.getFieldType() == SettingsConstants.ProfileFieldType.NAME)
    			mName.setText(GBAppApiUser.instance().getDisplayName());

   			// Fills and adds the field in one step, so every created field ends up in
   			// mInfosContainer.
   			fillInfosField(field);
    	}
	}
	
	private void fillInfosField(GBProfileFieldCommon fieldCommon)
	{
		// The three built-in types map to user properties; any other type is a custom field looked
		// up by its field id.
		String infoValue = null;
		switch (fieldCommon.getFieldType())
		{
		case NAME:
			infoValue = GBAppApiUser.instance().getDisplayName();
			break;

		case LOCATION:
			infoValue = GBAppApiUser.instance().getLocation();
			break;

		case DESCRIPTION:
			infoValue = GBAppApiUser.instance().getDescription();
			break;

		default:
			infoValue = GBAppApiUser.instance().getInternAttribWithId(fieldCommon.getFieldId());
			break;
		}
		
		// A null value leaves the field in its empty state, but it is still added below.
		if (infoValue != null)
			fieldCommon.initFieldWithData(infoValue, true);
		
		mInfosContainer.addView(fieldCommon);
	}
	
	@Override
    public void onResume() 
    {
    	super.onResume();

    	if (FacebookSharer.hasValidCredentials())
    		AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
    }
	
	@Override
    public void finish() 
	{
        super.finish();
        overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
    }
	
	//--------------------------------------------------------
    // BUTTON LISTENERS
    //--------------------------------------------------------
	
	@Override
	public void onSocialButtonClick(String url)
	{
		Intent intent = new Intent(this, CustomBrowserActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
	}
	
	//--------------------------------------------------------
    // SAVE USER
    //--------------------------------------------------------
	
	private void saveUser()
	{
		// Each stays null when no field of that type is configured and is passed to the request as
		// null.
		String displayName = null;
		String description = null;
		String location = null;
		ObjectNode infosFields = JsonNodeFactory.instance.objectNode();
		int nbFields = mInfosContainer.getChildCount();
		for (int i = 0; i < nbFields; i++)
		{
			View child = mInfosContainer.getChildAt(i);
			// Non-field children are skipped instead of failing the cast.
			if (child instanceof GBProfileFieldCommon)
			{
				GBProfileFieldCommon field = (GBProfileFieldCommon)child;
				switch (field.getFieldType()) 
				{
				case NAME:
					displayName = field.getFieldDataAsSimpleString();
					break;

				case LOCATION:
					location = field.getFieldDataAsSimpleString();
					break;
					
				case DESCRIPTION:
					description = field.getFieldDataAsSimpleString();
					break;

				// Only custom fields are validated; the first invalid one shakes and returns, so
				// no request is sent and nothing collected so far is kept.
				default:
					//Check if field data is valid
					if (!field.isFieldReadyToBeSent())
					{
						field.animateFieldError();
						return;
					}
					
					// Keyed by field id, so two fields with the same id keep only the later value.
					infosFields.put(field.getFieldId(), field.getFieldDataAsJson());
					break;
				}
			}
		}
		
		ObjectNode socialAccounts = JsonNodeFactory.instance.objectNode();
		int nbSocialAccounts =  mSocialContainer.getChildCount();
		for (int i = 0; i < nbSocialAccounts; i++)
		{
			GBSocialAccountButton accountButton = (GBSocialAccountButton)mSocialContainer.getChildAt(i);
			String accountUrl = accountButton.getAccountUrl();
			// Empty or invalid URLs are left out, so an unlinked service is simply absent from the
			// JSON object.
			if (Utils.isStringValid(accountUrl))
				socialAccounts.put(accountButton.getSocialService(), accountUrl);
		}
		
		// On success the screen closes; on failure a toast appears and the screen stays open with
		// its edits, so Save can be pressed again.
		GBApiUserManager.instance().doUpdateUserAndUpdatePhoto(this, displayName, description, location, infosFields, socialAccounts, mPhotoPath, new GBApiUserManager.GBApiUserListener() 
		{
			@Override
			public void onRequestSuccess() 
			{
				ProfileListEditActivity.this.finish();
			}
			
			@Override
			public void onRequestFailed() 
			{
				// Uses the application context rather than this activity for the toast.
				Toast.makeText(GBApplication.getAppContext(), Languages.getErrorTitle(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//--------------------------------------------------------
    // PHOTO
    //--------------------------------------------------------
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        GBLog.d(TAG, "on activity result");
        
        // Only code 789 is handled here; every result still reaches super below.
        switch (requestCode)
        {
        case 789:
            GBLog.i(TAG, "photo requested");
            // Any non-OK result, including the user cancelling the chooser, shows the error toast.
            if (resultCode == Activity.RESULT_OK)
            {
                // An OK result without data is ignored without any message.
                if (data != null) 
                {
                    // This is the path to the selected image
                    Uri uri = data.getData();
                    GBLog.i(TAG, "Uri = " + uri.toString());
                    try
                    {
	                    // Exceptions from resolving the path or building the preview are only
	                    // logged; mPhotoPath keeps its earlier value if getPath throws.
	                    mPhotoPath = ImageUtils.getPath(this, uri);
	                    GBLog.i(TAG, "File Selected: " + mPhotoPath);
	                    showNewThumbnail();
                    }
                    catch (Exception e)
                    {
                    	GBLog.e(TAG, "IMPOSSIBLE TO RETRIEVE PHOTO");
                    }
                }
            }
            else
            	Toast.makeText(this, Languages.getErrorTitle(), Toast.LENGTH_SHORT).show();
            break;
        }
        // Called for every request code so results meant for fragments are still delivered.
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	private void showNewThumbnail()
	{
		if (Utils.isStringValid(mPhotoPath))
        {
            int width = mProfilePicture.getWidth();
            int height = mProfilePicture.getHeight();
            
            // Before the avatar is laid out its size is zero and the preview is skipped, but
            // mPhotoPath is already set, so the photo is still uploaded on save.
            if (width != 0 && height != 0)
            {
	            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
	            // A bounds-only decode fills outWidth and outHeight without allocating the pixels.
	            factoryOptions.inJustDecodeBounds = true;
	            BitmapFactory.decodeFile(mPhotoPath, factoryOptions);
	            
	            // Determine how much to scale down the image
	            int imageWidth = factoryOptions.outWidth;
	            int imageHeigth = factoryOptions.outHeight;
	            // For a 2000x1500 image in a 200x200 view this gives min(10, 7) = 7, and the
	            // decoder rounds that down to a power of two, 4; an image smaller than the view
	            // gives 0, which is treated as 1.
	            int scaleFactor = Math.min(imageWidth / width, imageHeigth / height);
	            
	            factoryOptions.inJustDecodeBounds = false;
	            factoryOptions.inSampleSize = scaleFactor;
	            Bitmap profileImage = BitmapFactory.decodeFile(mPhotoPath, factoryOptions);
	            
	            mProfilePicture.setImageBitmap(profileImage);
	            mProfilePictureBackground.setVisibility(View.VISIBLE);
	            // The banner shows a blurred copy of the same decoded bitmap with radius 20, with
	            // the overlay shown above it.
	            mProfilePictureBackground.setImageBitmap(Blur.fastblur(this, profileImage, 20));
	            mProfilePictureBackgroundOverlay.setVisibility(View.VISIBLE);
            }
        }
    }
}
