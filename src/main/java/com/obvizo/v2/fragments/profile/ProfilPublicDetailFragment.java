/*
 * Displays a user's public profile: avatar with an optional banner, name, description, social
 * account buttons and the configured profile fields, all styled from the section's detail
 * settings. The section id, subsection index and user travel in the arguments bundle set by the
 * three-argument constructor. onCreate reads them back, so they survive re-creation through the
 * empty constructor. onCreateView inflates and styles the views, then refreshUI fills them, and
 * onResume fills them again. Social buttons report clicks to onSocialButtonClick, which opens the
 * URL in CustomBrowserActivity.
 */
package com.obvizo.v2.fragments.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.PictureDetailWithAnimationActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBProfileUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.obvizo.v2.views.profile.GBPublicProfileFieldBasic;
import com.obvizo.v2.views.profile.GBPublicProfileFieldCommon;
import com.obvizo.v2.views.profile.GBSocialAccountButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Public profile with a user's information
 */
public class ProfilPublicDetailFragment extends Fragment implements GBSocialAccountButton.SocialButtonListener {

    // ========================================== Variables
    // ===========================================

    private static final String TAG = ProfilPublicDetailFragment.class.getSimpleName();

    /**
     * Read from the "user" argument. Every refresh method dereferences it without a null check, so
     * the argument must be set before the views are built.
     */
    protected GBUser mUser;

    protected ImageView mProfilePictureBackground;
    protected View mProfilePictureBackgroundOverlay;
    protected RoundedImageView mProfilePicture;
    protected TextView mName;
    protected TextView mDescription;
    protected LinearLayout mInfosContainer;
    private LinearLayout mSocialContainer;

    private String mSectionId;
    private int mSubsectionIndex;

    //===========================================================
    // Android LifeCycle
    //===========================================================

    private void recoverBundle(Bundle b) {
        // A null bundle leaves all fields unchanged. A missing subsection index reads as -1.
        if (b != null) {
            mSectionId = b.getString("sectionId");
            mSubsectionIndex = b.getInt("subsection_index", -1);
            mUser = b.getParcelable("user");
        }
    }

    public ProfilPublicDetailFragment() {
        super();
        recoverBundle(getArguments());
    }

    public ProfilPublicDetailFragment(String pSectionId, GBUser user, int subsectionIndex) {
        super();
        Bundle b = new Bundle();
        b.putString("sectionId", pSectionId);
        b.putInt("subsection_index", subsectionIndex);
        b.putParcelable("user", user);
        // The values go into the arguments bundle rather than plain fields, because the framework
        // re-creates fragments through the empty constructor and restores only the arguments.
        this.setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, after the framework has restored them, so a re-created instance
        // gets its section, index and user back.
        recoverBundle(getArguments());
    }

    @TargetApi(16)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        super.onCreateView(inflater, parent, bundle);

        View v = inflater.inflate(R.layout.profil_public, parent, false);

        mProfilePicture = (RoundedImageView) v.findViewById(R.id.profile_picture);
        mProfilePicture.setImageRadius(1.0f);

        mName = (TextView) v.findViewById(R.id.profile_name);
        mName.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
        mName.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
        mName.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

        mDescription = (TextView) v.findViewById(R.id.profile_description);
        mDescription.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
        mDescription.setTextSize(Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId));
        mDescription.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));

        mProfilePictureBackground = (ImageView) v.findViewById(R.id.profile_background);
        mProfilePictureBackgroundOverlay = v.findViewById(R.id.background_overlay);
        // The overlay uses the section background colour at 30% opacity, laid over the banner
        // image.
        mProfilePictureBackgroundOverlay.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailBackgroundcolor(mSectionId), 0.3f));

        v.findViewById(R.id.profile_scrollview).setBackgroundColor(Settings.getGbsettingsSectionDetailBackgroundcolor(mSectionId));

        final RelativeLayout profileTopContainer = (RelativeLayout) v.findViewById(R.id.profile_top_container);

        // Posted so it runs after the pending layout pass, when the top container has a measured
        // height. Banner and overlay are then sized to cover exactly that height at full width.
        profileTopContainer.post(new Runnable() {
            @Override
            public void run() {

                mProfilePictureBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileTopContainer.getMeasuredHeight()));
                mProfilePictureBackgroundOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileTopContainer.getMeasuredHeight()));

            }
        });

        mSocialContainer = (LinearLayout) v.findViewById(R.id.social_accounts_container);

        mInfosContainer = (LinearLayout) v.findViewById(R.id.profile_infos_container);
        mInfosContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));

        // First fill of the views. onResume calls refreshUI again later.
        refreshUI();

        return v;
    }

    private void refreshUI() {
        GBLog.d(TAG, "refreshing profile");
        refreshProfile();
        refreshSocialInfos();
        refreshProfileInfos();
    }

    private void refreshProfile() {
        // When avatars are disabled in the section settings, this method changes nothing.
        if (Settings.getGbsettingsSectionsDetailAllowavatar(mSectionId)) {
            mProfilePicture.setVisibility(View.VISIBLE);
            // With a valid photo URL, the same URL loads into the avatar, with a placeholder
            // bitmap, and into the banner when the banner setting is on.
            if (Utils.isStringValid(mUser.getUrlPhoto())) { // si le profil a une photo
                // on l'affiche
                DataManager.instance().loadItemImage(mUser.getUrlPhoto(),
                        mProfilePicture,
                        DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));
                if (Settings.getGbsettingsSectionDetailProfilephotoasbanner(mSectionId)) { //et eventuellement en son background
                    mProfilePictureBackground.setVisibility(View.VISIBLE);
                    DataManager.instance().loadItemImage(mUser.getUrlPhoto(),
                            mProfilePictureBackground,
                            null, true, true, true);

                    mProfilePictureBackgroundOverlay.setVisibility(View.VISIBLE);
                }
                // The click opens the full picture, animating from the avatar's on-screen box.
                // screenLocation[0] is x and screenLocation[1] is y, and they are passed in y, x
                // order.
                mProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] screenLocation = new int[2];
                        v.getLocationOnScreen(screenLocation);
                        PictureDetailWithAnimationActivity.startActivity(getActivity(),
                                mSectionId,
                                screenLocation[1],
                                screenLocation[0],
                                v.getWidth(), v.getHeight(), mUser.getUrlPhoto());
                    }
                });

            } else { // sinon
                // on met un placeholder (pour le background, on retire toute image)
                mProfilePicture.setImageBitmap(DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));
                // With no photo, the banner image is removed and the overlay hidden. No click
                // listener is attached in this branch.
                mProfilePictureBackground.setImageBitmap(null);
                mProfilePictureBackgroundOverlay.setVisibility(View.GONE);
            }
        }
    }

    private void refreshSocialInfos() {
        // For each of the user's services with a valid URL, the loop scans the profile section's
        // social settings for a matching type. Each match adds a button with that entry's icon and
        // on-colour, and gray as the second colour. A type listed twice in the settings gives two
        // buttons.
        int nbSocialAccounts = mUser.getSocialAccountCount();

        int buttonsMargin = getResources().getDimensionPixelOffset(R.dimen.userprofile_socialbutton_margins);

        // Cleared first because this runs from both onCreateView and onResume. Without the clear,
        // buttons would pile up on every resume.
        mSocialContainer.removeAllViews();
        for (int i = 0; i < nbSocialAccounts; i++) {
            String socialService = mUser.getSocialService(i);
            String accountUrl = mUser.getSocialServiceURL(socialService);
            if (Utils.isStringValid(accountUrl)) {
                // Social settings are looked up under the profile section id, not this fragment's
                // mSectionId.
                for (int j = 0; j < Settings.getGbsettingsSectionsSocialCount(Settings.getProfileSectionId()); j++) {
                    if (Settings.getGbsettingsSectionsSocialType(Settings.getProfileSectionId(), j).equals(socialService) ) {
                        GBSocialAccountButton accountButton = new GBSocialAccountButton(getActivity());
                        accountButton.initUI(Settings.getGbsettingsSectionsSocialIconImageurl(Settings.getProfileSectionId(), j),
                                Settings.getGbsettingsSectionsSocialOncolor(Settings.getProfileSectionId(), j),
                                Color.GRAY,
                                accountUrl, false, socialService, this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = buttonsMargin;
                        params.rightMargin = buttonsMargin;
                        accountButton.setLayoutParams(params);
                        mSocialContainer.addView(accountButton);
                    }
                }
            }
        }
        // INVISIBLE rather than GONE, so an empty container still takes up its space.
        if (mSocialContainer.getChildCount() > 0) {
            mSocialContainer.setVisibility(View.VISIBLE);
        }else{
            mSocialContainer.setVisibility(View.INVISIBLE);
        }
    }

    protected void refreshProfileInfos() {
        // Cleared for the same reason as the social container: refreshUI runs again on each
        // resume.
        mInfosContainer.removeAllViews(); // clean the container
        // A null or empty description hides the text view. The text is set in both cases.
        if (mUser.getDescription()==null || mUser.getDescription().isEmpty()) { // re-init description if empty
            mDescription.setVisibility(View.GONE);
        } else {
            mDescription.setVisibility(View.VISIBLE);
        }
        mDescription.setText(mUser.getDescription());

        // The field count comes from the profile section, while each field is created with
        // mSectionId and its index.
        int fieldCount = Settings.getGbsettingsSectionsFieldsCount(Settings.getProfileSectionId());
        for (int i=0; i<fieldCount; i++) { //parse fields

            //creation of the right field with the right content
            GBPublicProfileFieldCommon field = GBProfileUtils.createPublicProfileField(getActivity(), mSectionId, i);
            // DESCRIPTION basic fields are skipped, since the description is already shown above.
            // A NAME basic field writes the display name into the top title. Every other field
            // becomes a row through fillInfosField. If no NAME field is configured, the title
            // keeps the layout's text.
            if (field instanceof GBPublicProfileFieldBasic) {
                if (field.getFieldType()==SettingsConstants.ProfileFieldType.DESCRIPTION) { //already managed above
                    //NOTHING
                } else if (field.getFieldType()==SettingsConstants.ProfileFieldType.NAME) { //name is associated with top textview
                    mName.setText(mUser.getDisplayName());
                } else { //other basic fields are regular fields
                    fillInfosField(field);
                }
            } else {
                fillInfosField(field);
            }
        }

        if (mInfosContainer.getChildCount() > 0) {
            mInfosContainer.setVisibility(View.VISIBLE);
        }else{
            mInfosContainer.setVisibility(View.INVISIBLE);
        }
    }

    protected void fillInfosField(GBPublicProfileFieldCommon fieldCommon) {
        // NAME, LOCATION and DESCRIPTION read dedicated user properties. Any other type looks up
        // an intern attribute by the field's id. A value that fails Utils.isStringValid adds no
        // row at all.
        String infoValue = null;
        switch (fieldCommon.getFieldType()) {
            case NAME:
                infoValue = mUser.getDisplayName();
                break;
            case LOCATION:
                infoValue = mUser.getLocation();
                break;
            case DESCRIPTION:
                infoValue = mUser.getDescription();
                break;
            default: //regular intern_field
                infoValue = mUser.getInternAttribWithId(fieldCommon.getFieldId());
                break;
        }

        if (Utils.isStringValid(infoValue)) {
            fieldCommon.initFieldWithData(infoValue);
            fieldCommon.setTextClickable(mSectionId);
            mInfosContainer.addView(fieldCommon);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds all profile views on every resume. The clears inside the refresh methods stop
        // rows and buttons from stacking up.
        refreshUI();
    }

    @Override
    public void onSocialButtonClick(String url) {
        // A fragment detached from its activity ignores the click.
        if (getActivity() != null) {
            Intent intent = new Intent (getActivity(), CustomBrowserActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
            // The browser slides in from the bottom, with no exit animation for the current
            // screen.
            getActivity().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
        }
    }
}
