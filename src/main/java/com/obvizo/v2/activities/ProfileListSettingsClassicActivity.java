/*
 * Shows an account settings screen whose background, navbar buttons and fonts are looked up by the
 * section id passed at launch. From it the user can edit the login, change the password in a
 * dialog, log out or delete the account. Each of these actions goes through GBApiUserManager and
 * closes the screen only from its success callback, so a failed request leaves the screen open.
 * Save compares the edited text with GBAppApiUser's current login and sends a request only when
 * the two differ. The lifecycle hooks keep a shared GBApplication counter and StatsManager
 * tracking in step with visibility, and finish slides the screen out downward to mirror how it
 * came in.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ProfileListSettingsClassicActivity extends Activity {

    /**
     * Puts the section id in the "sectionId" extra, which onCreate reads. The transition override
     * runs after startActivity so the new screen slides up from the bottom while the caller stays
     * in place.
     */
    public static void startActivity(Activity from, String sectionId) {
        Intent i = new Intent(from, ProfileListSettingsClassicActivity.class);
        i.putExtra("sectionId", sectionId);
        from.startActivity(i);
        from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
    }

    /**
     * Holds the editable login field, whatever its name. The save listener reads it only when
     * clicked, which can only happen after onCreate has assigned it further down.
     */
    private EditText mLoginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_settings_activity);

        // This id is the key for every Settings lookup below. It is only set when the screen is
        // launched through startActivity above.
        String sectionId = getIntent().getStringExtra("sectionId");

        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(sectionId), Settings.getGbsettingsSectionsBackgroundcolor(sectionId));
        background.setImageDrawable(backgroundDrawable);

        //INIT NAVBAR
        CommonNavbar nb = (CommonNavbar) findViewById(R.id.navbar);
        nb.initUI(sectionId, -1);
        nb.getTitle().setText(Languages.getSettings().toUpperCase());
        
        String cancelButtonTitle = Languages.getCancel();
        String bgUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(sectionId);
        int bgColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(sectionId);
        float alpha = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(sectionId);
        // The section's button opacity is folded into the color once, and that same color is
        // passed to both navbar buttons.
        bgColor = UiUtils.addOpacity(bgColor, alpha);
        DataManager.getDefaultDrawable(bgUrl, bgColor);
        CommonNavbarButton buttonCancel = new CommonNavbarButton(this);
        // Cancel only finishes the screen. Nothing typed into the login field is kept.
        buttonCancel.initUI(this, cancelButtonTitle, Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(bgUrl), bgColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, sectionId , -2, true, false);
        nb.addLeftButton(buttonCancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        String saveButtonTitle = Languages.getSave();
        DataManager.getDefaultDrawable(bgUrl, bgColor);
        CommonNavbarButton saveButton = new CommonNavbarButton(this);
        saveButton.initUI(this, saveButtonTitle, Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(bgUrl), bgColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, sectionId , -2, false, true);
        nb.addRightButton(saveButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A blank login does nothing and the screen stays open. Text equal to the current
                // login closes the screen with no request. Any other text is sent to
                // doUpdateLogin, and the screen closes only if that succeeds.
                if(Utils.isStringValid(mLoginButton.getText().toString())){
                    if(mLoginButton.getText().toString().contentEquals(GBAppApiUser.instance().getLogin())) {
                        finish();
                    }else{
                        GBApiUserManager.instance().doUpdateLogin(v.getContext(), mLoginButton.getText().toString(), new GBApiUserManager.GBApiUserListener() {

                            @Override
                            public void onRequestSuccess() {
                                finish();
                            }

                            // On failure the screen stays open with the edited text still in the
                            // field, so the user can try again.
                            @Override
                            public void onRequestFailed() {

                            }
                        });
                    }
                }

            }
        });

        mLoginButton = (EditText) findViewById(R.id.settings_email_button);
        final TextView passwordButton = (TextView) findViewById(R.id.settings_password_button);
        TextView logoutButton = (TextView) findViewById(R.id.settings_logout_button);
        TextView deleteButton = (TextView) findViewById(R.id.settings_delete_button);

        passwordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is built with the clicked view's context, which is also used for its
                // toasts and for the password request.
                showAndManageChangePasswordDialog(v.getContext());

            }
        });

        findViewById(R.id.profile_settings_container).setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionId));

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Confirming starts doLogout and dismisses this dialog at once, without waiting
                // for the result. The settings screen finishes only if the request succeeds.
                AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext());
                adb.setMessage(Languages.getLogout());
                adb.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        GBApiUserManager.instance().doLogout(ProfileListSettingsClassicActivity.this, new GBApiUserManager.GBApiUserListener() {

                            @Override
                            public void onRequestSuccess() {
                                finish();
                            }

                            @Override
                            public void onRequestFailed() {

                            }
                        });
                        dialog.dismiss();
                    }
                });

                adb.setNegativeButton(Languages.getNo(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                adb.show();

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This works the same way as logout: Yes sends doDelete and dismisses right away,
                // and the screen closes only on success. No is the only other way out.
                AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext());
                adb.setMessage(Languages.getAccountWillBeDeleted());
                adb.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        GBApiUserManager.instance().doDelete(ProfileListSettingsClassicActivity.this, new GBApiUserManager.GBApiUserListener() {

                            @Override
                            public void onRequestSuccess() {
                                finish();
                            }

                            @Override
                            public void onRequestFailed() {

                            }
                        });
                        dialog.dismiss();
                    }
                });

                adb.setNegativeButton(Languages.getNo(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                adb.show();

            }
        });

        // Labels use the section's title color at a fixed size of 13. Values use black at the
        // section's info font size, and the delete entry is shown in red.
        int titleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
        int titleSize = 13;
        int textColor = Color.BLACK;
        int textSize = Settings.getGbsettingsSectionsInfosfontSize(sectionId);

        TextView emailLabel = (TextView) findViewById(R.id.settings_email_label);
        emailLabel.setTextColor(titleColor);
        emailLabel.setTextSize(titleSize);
        emailLabel.setText(Languages.getEmail());

        TextView passwordLabel = (TextView) findViewById(R.id.settings_password_label);
        passwordLabel.setTextColor(titleColor);
        passwordLabel.setTextSize(titleSize);
        passwordLabel.setText(Languages.getPassword());

        mLoginButton.setTextColor(textColor);
        mLoginButton.setTextSize(textSize);
        // This prefilled value is the current login that the save handler compares against to
        // decide whether a request is needed.
        mLoginButton.setText(GBAppApiUser.instance().getLogin());

        passwordButton.setTextColor(textColor);
        passwordButton.setTextSize(textSize);
        passwordButton.setText(Languages.getModify());

        logoutButton.setTextColor(textColor);
        logoutButton.setTextSize(textSize);
        logoutButton.setText(Languages.getLogout());

        deleteButton.setTextColor(Color.RED);
        deleteButton.setTextSize(textSize);
        deleteButton.setText(Languages.getDeleteAccount());
    }

    @Override
    public void finish() {
        // Every call to finish goes through this override, including the ones in request
        // callbacks. So every close slides out top to bottom, the reverse of the entry animation.
        super.finish();
        overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
    }

    @Override
    public void onStart() {
        // Increments the shared counter of started screens. App-wide tracking is started only if
        // it is not already running, so moving between screens does not restart it.
        GBApplication.incrementCounter();

        if(!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();

        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // The decrement must pair with the increment in onStart. When the counter reports 0, no
        // screen of the app is started, and tracking stops.
        GBApplication.decrementCounter();

        if(GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();

        StatsManager.getInstance().stopTrackingExternStats(this);

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view on each resume, so returning from another screen counts again.
        StatsManager.getInstance().trackPageView("UserProfileSettings");

        // Facebook app events are activated only when valid sharing credentials exist.
        if(FacebookSharer.hasValidCredentials())
            AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
    }

    public void showAndManageChangePasswordDialog(final Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(Languages.getPassword());
        // The dialog cannot be cancelled, so back or an outside touch will not close it. Only
        // Cancel or a request that passes the checks below closes it.
        builder.setCancelable(false);
        // The layout is inflated with no parent because the dialog provides its own container
        // through setView.
        LinearLayout forgotDialogLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.forgot_password_dialog, null);        

        final EditText oldPasswordEditText = (EditText) forgotDialogLayout.findViewById(R.id.old_password_edit);
        oldPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final EditText newPasswordEditText = (EditText) forgotDialogLayout.findViewById(R.id.new_password_edit);
        newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final EditText confirmNewPasswordEditText = (EditText) forgotDialogLayout.findViewById(R.id.confirm_new_password_edit);
        confirmNewPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // This is read once, when the dialog is built. For an account with no password, the old
        // password row is hidden and oldPw stays null when it is passed to doUpdatePassword.
        final boolean hasPassword = GBAppApiUser.instance().hasPassword();

        if(!hasPassword) {
            oldPasswordEditText.setVisibility(View.GONE);
            forgotDialogLayout.findViewById(R.id.old_password_text).setVisibility(View.GONE);
        }else{
            ((TextView)forgotDialogLayout.findViewById(R.id.old_password_text)).setText(Languages.getOldPassword());
        }
        ((TextView)forgotDialogLayout.findViewById(R.id.new_password_text)).setText(Languages.getNewPassword());
        ((TextView)forgotDialogLayout.findViewById(R.id.confirm_new_password_text)).setText(Languages.getConfirm());

        builder.setView(forgotDialogLayout);
        // This listener is left empty on purpose. A button listener set through the builder closes
        // the dialog on every click, so onShow below puts its own handler on the button instead.
        builder.setPositiveButton(Languages.getModify(), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                //DUMMY
            }
        }); 
        builder.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();   
            }
        });

        final AlertDialog passDialog = builder.create();
        passDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the real button only once the dialog is showing, which is why
                // the handler is attached here. Because this handler replaces the default one, the
                // dialog stays open when a check fails.
                Button b = passDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //INTERCEPT ACTION

                        String oldPw = null;
                        if(hasPassword)
                            oldPw = oldPasswordEditText.getText().toString();
                        String newPw = newPasswordEditText.getText().toString();
                        String confNewPw = confirmNewPasswordEditText.getText().toString();

                        // The checks run in order and only the first failure shows a toast. For
                        // example, with a password set and an empty old field, the first message
                        // appears. If new is "abc" and confirm is "abd", the third appears. Only
                        // when all pass is a request sent.
                        if(hasPassword && !Utils.isStringValid(oldPw)) {
                            Toast.makeText(c, "Please enter your current password", Toast.LENGTH_SHORT).show();
                        }else if(!Utils.isStringValid(newPw) || !Utils.isStringValid(confNewPw)) {
                            Toast.makeText(c, "Please enter and confirm your new password", Toast.LENGTH_SHORT).show();
                        }else if(!newPw.contentEquals(confNewPw)){
                            Toast.makeText(c, "The new and confirmation password are not the same", Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the whole settings screen finishes, not only the dialog.
                            GBApiUserManager.instance().doUpdatePassword(c, oldPw, newPw, new GBApiUserManager.GBApiUserListener() {

                                @Override
                                public void onRequestSuccess() {
                                    finish();
                                }

                                @Override
                                public void onRequestFailed() {

                                }
                            });
                            // The dialog is dismissed as soon as the request is sent. If the
                            // request fails, the user is back on the settings screen and must open
                            // the dialog again.
                            passDialog.dismiss();
                        }
                    }
                });
            }
        });  

        passDialog.show();
    }
}
