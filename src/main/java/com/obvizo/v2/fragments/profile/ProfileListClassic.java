/*
 * Shows the signed-in user's profile for one section, with every colour, font and toggle read from
 * Settings under mSectionId. onCreateView inflates and styles the static views, then calls
 * refreshUI only if GBApiUserManager reports a login. refreshUI runs again on each onResume, so
 * changes made in the edit or settings activities appear on return. It adds the navbar settings
 * button, fills the picture and optional banner from GBAppApiUser, and rebuilds the social-button
 * and info-field containers after clearing them. Social button taps come back through
 * onSocialButtonClick, which opens the account URL in CustomBrowserActivity.
 */
package com.obvizo.v2.fragments.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.PictureDetailWithAnimationActivity;
import com.obvizo.v2.activities.ProfileListEditActivity;
import com.obvizo.v2.activities.ProfileListSettingsClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBProfileUtils;
import com.obvizo.v2.utils.LoginUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.RoundedImageView;
import com.obvizo.v2.views.profile.GBProfileFieldBasic;
import com.obvizo.v2.views.profile.GBProfileFieldCommon;
import com.obvizo.v2.views.profile.GBSocialAccountButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Implements the social button listener so each button built in refreshSocialInfos reports its URL
 * back to this fragment.
 */
public class ProfileListClassic extends SimpleNavbarFragment implements GBSocialAccountButton.SocialButtonListener {

    private static final String TAG = ProfileListClassic.class.getSimpleName();

    private ImageView         mProfilePictureBackground;
    private RoundedImageView  mProfilePicture;
    private TextView          mName;
    private TextView          mDescription;
    private View              mProfilePictureBackgroundOverlay;
    private LinearLayout      mSocialContainer;
    private LinearLayout      mInfosContainer;

    /**
     * No-argument constructor for fragment recreation; it passes getArguments() to recoverBundle
     * from the parent class.
     */
    public ProfileListClassic() {
        super();
        recoverBundle(getArguments());
    }

    /**
     * The section id given here keys every Settings lookup in this class.
     */
    public ProfileListClassic(String sectionId) {
        super(sectionId, -1);
    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot set to true, inflate returns the content view rather than the inflated
        // layout, so sectionView is that container and lookups by id still find the new children.
        View sectionView = inflater.inflate(R.layout.profile_classic, getContentView(), true);
        mUnderNavbar.setVisibility(View.GONE);

        mProfilePicture = (RoundedImageView) rootView.findViewById(R.id.profile_picture);
        mProfilePicture.setImageRadius(1.f);

        mName = (TextView) sectionView.findViewById(R.id.profile_name);
        mName.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
        mName.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
        mName.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));

        mDescription = (TextView) sectionView.findViewById(R.id.profile_description);
        mDescription.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
        mDescription.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
        mDescription.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));

        mProfilePictureBackground = (ImageView) rootView.findViewById(R.id.profile_background);
        mProfilePictureBackgroundOverlay = rootView.findViewById(R.id.background_overlay);
        // The overlay gets the section background colour at 30% opacity, so it tints the banner
        // image beneath it in the section's colour.
        mProfilePictureBackgroundOverlay.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId), 0.3f));

        rootView.findViewById(R.id.profile_scrollview).setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

        // The banner and its overlay take the header's height once it has been measured
        final RelativeLayout profileTopContainer = (RelativeLayout) rootView.findViewById(R.id.profile_top_container);
        // The post defers the work until after layout; reading getMeasuredHeight earlier would
        // give 0 and collapse the banner.
        profileTopContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                mProfilePictureBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileTopContainer.getMeasuredHeight()));
                mProfilePictureBackgroundOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileTopContainer.getMeasuredHeight()));
            }
        });

        Button editProfile = (Button) sectionView.findViewById(R.id.profile_picture_change_button);
        editProfile.setText(Languages.getEditYourProfile());
        editProfile.setTextColor(Settings.getGbsettingsSectionsEditbuttontextcolor(mSectionId));
        // setBackground exists only from API 16; older devices fall back to setBackgroundDrawable,
        // which is why the method carries @TargetApi and the deprecation suppression.
        if (Utils.hasJellyBean_API16())
            editProfile.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Settings.getGbsettingsSectionsEditbuttonbackgroundcolor(mSectionId), true));
        else
            editProfile.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Settings.getGbsettingsSectionsEditbuttonbackgroundcolor(mSectionId), true));
        editProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProfileListEditActivity.startActivity(getActivity(), mSectionId);
            }
        });

        mSocialContainer = (LinearLayout) sectionView.findViewById(R.id.social_accounts_container);
        mInfosContainer = (LinearLayout) sectionView.findViewById(R.id.profile_infos_container);
        mInfosContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)));

        // onResume also calls refreshUI after this method in the fragment lifecycle, so on first
        // display the content is filled twice.
        if (GBApiUserManager.instance().isLoggedIn())
            refreshUI();

        return rootView;
    }

    private void refreshUI() {
        GBLog.d(TAG, "refreshing profile");

        // When logged out, only the navbar's right buttons are removed; the views keep whatever
        // content they already had.
        if (GBApiUserManager.instance().isLoggedIn()) {
            addSettingsButton();
            refreshProfile();
            refreshSocialInfos();
            refreshProfileInfos();
        }
        else {
            mNavbar.removeRightButtons();
        }
    }

    @SuppressWarnings("deprecation")
    private void refreshProfile() {
        // If the avatar is turned off in Settings, the picture, banner and overlay are all hidden.
        // Otherwise the picture is shown, and the banner depends on whether a picture URL exists.
        if (Settings.getGbsettingsSectionsAllowavatar(mSectionId)) {
            mProfilePicture.setVisibility(View.VISIBLE);

            // The same URL feeds the round picture, the optional banner and the zoom screen opened
            // on tap.
            if (Utils.isStringValid(GBAppApiUser.instance().getProfilePictureUrl())) {
                DataManager.instance().loadItemImage(GBAppApiUser.instance().getProfilePictureUrl(),
                        mProfilePicture, DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));

                if (Settings.getGbsettingsSectionsProfilephotoasbanner(mSectionId)) {
                    mProfilePictureBackground.setVisibility(View.VISIBLE);
                    DataManager.instance().loadItemImage(GBAppApiUser.instance().getProfilePictureUrl(), mProfilePictureBackground, null, true, true, true);
                    mProfilePictureBackgroundOverlay.setVisibility(View.VISIBLE);
                }

                mProfilePicture.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tapped view's screen position and size let the detail activity
                        // animate from it. getLocationOnScreen fills index 0 with x and index 1
                        // with y, and the start call passes y before x.
                        int[] screenLocation = new int[2];
                        v.getLocationOnScreen(screenLocation);

                        PictureDetailWithAnimationActivity.startActivity(getActivity(), mSectionId, screenLocation[1], screenLocation[0], v.getWidth(), v.getHeight(), GBAppApiUser.instance().getProfilePictureUrl());
                    }
                });
            }
            else {
                // With no picture URL, the placeholder is shown and the banner image and overlay
                // are cleared. The banner's visibility is left as it was.
                mProfilePicture.setImageBitmap(DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));
                mProfilePictureBackground.setImageBitmap(null);
                mProfilePictureBackgroundOverlay.setVisibility(View.GONE);
            }
        }
        else {
            mProfilePicture.setVisibility(View.GONE);
            mProfilePictureBackground.setVisibility(View.GONE);
            mProfilePictureBackgroundOverlay.setVisibility(View.GONE);
        }
    }

    private void refreshSocialInfos() {
        // Each configured service index is kept only if the user has a valid account URL for that
        // service. For example, with three services configured and one account linked, one button
        // is added and the container becomes visible.
        int nbSocialAccounts    = Settings.getGbsettingsSectionsSocialCount(mSectionId);
        int buttonsMargin       = getResources().getDimensionPixelOffset(R.dimen.userprofile_socialbutton_margins);
        // Clearing first stops buttons from piling up, since this runs on every resume.
        mSocialContainer.removeAllViews();

        for (int i = 0; i < nbSocialAccounts; ++i) {
            String socialService = Settings.getGbsettingsSectionsSocialType(mSectionId, i);
            String accountUrl    = GBAppApiUser.instance().getAccountUrlWithSocialService(socialService);

            if (Utils.isStringValid(accountUrl)){
                GBSocialAccountButton accountButton = new GBSocialAccountButton(getActivity());
                // The on colour comes from Settings and Color.GRAY is the second colour. Passing
                // this routes taps to onSocialButtonClick.
                accountButton.initUI(Settings.getGbsettingsSectionsSocialIconImageurl(mSectionId, i), Settings.getGbsettingsSectionsSocialOncolor(mSectionId, i),
                        Color.GRAY, accountUrl, false, socialService, this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = buttonsMargin;
                params.rightMargin = buttonsMargin;
                accountButton.setLayoutParams(params);


                mSocialContainer.addView(accountButton);
            }
        }
        if (mSocialContainer.getChildCount() > 0) {
            mSocialContainer.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE, so the empty row still takes up its space in the layout.
            mSocialContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the info list from the configured fields in Settings order. Basic NAME and
     * DESCRIPTION fields fill the header texts instead of adding rows, and every other field goes
     * through fillInfosField.
     */
    private void refreshProfileInfos() {
        // Cleared first for the same reason as the social container: this runs on every resume.
        mInfosContainer.removeAllViews();
        int fieldCount = Settings.getGbsettingsSectionsFieldsCount(mSectionId);

        for (int i = 0; i < fieldCount; ++i) {
            GBProfileFieldCommon field = GBProfileUtils.createProfileField(getActivity(), mSectionId, i);

            // Only basic fields get the header treatment. A non-basic field of type NAME or
            // DESCRIPTION is added as a list row by fillInfosField.
            if (field instanceof GBProfileFieldBasic) {
                if (field.getFieldType() == SettingsConstants.ProfileFieldType.DESCRIPTION) {
                    mDescription.setText(GBAppApiUser.instance().getDescription());
                }
                else if (field.getFieldType() == SettingsConstants.ProfileFieldType.NAME) {
                    mName.setText(GBAppApiUser.instance().getDisplayName());
                }
                else {
                    fillInfosField(field);
                }
            }
            else {
                fillInfosField(field);
            }
        }
        if (mInfosContainer.getChildCount() > 0) {
            mInfosContainer.setVisibility(View.VISIBLE);
        }
        else {
            mInfosContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the user value for the field type; any type not named in the switch is looked up by
     * field id among the user's intern attributes. The field is added only when that value is a
     * valid string, so a blank value produces no row.
     */
    private void fillInfosField(GBProfileFieldCommon fieldCommon) {
        String infoValue;
        switch (fieldCommon.getFieldType()) {
            case NAME:
                infoValue = GBAppApiUser.instance().getDisplayName();
                break;
            case LOCATION:
                infoValue = GBAppApiUser.instance().getLocation();
                break;
            case DESCRIPTION:
                infoValue = GBAppApiUser.instance().getDescription();
                break;
            default :
                infoValue = GBAppApiUser.instance().getInternAttribWithId(fieldCommon.getFieldId());
                break;
        }

        if(Utils.isStringValid(infoValue)) {
            fieldCommon.initFieldWithData(infoValue, false);
            mInfosContainer.addView(fieldCommon);
        }
    }

    /**
     * Existing right buttons are removed first so repeated refreshes leave exactly one settings
     * button.
     */
    public void addSettingsButton() {
        mNavbar.removeRightButtons();
        mNavbar.addRightButton(CommonNavbarButton.createSettingsButton(getActivity(), mSectionId), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProfileListSettingsClassicActivity.startActivity(getActivity(), mSectionId);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the login state and user data each time the fragment returns to the foreground.
        refreshUI();
    }

    @Override
    public void onSocialButtonClick(String url) {
        // getActivity() is null once the fragment is detached, so a late tap does nothing.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CustomBrowserActivity.class);
            // The URL is passed to the browser activity under the extra key "url".
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
            // The browser slides in from the bottom; 0 means no exit animation for the current
            // screen.
            getActivity().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
        }
    }
}
