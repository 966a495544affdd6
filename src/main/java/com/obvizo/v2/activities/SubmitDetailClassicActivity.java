/*
 * Builds a section's classic submission form: a navbar with back and send buttons, a themed
 * background and padding, an author field, a message field and a media preview. Every color, hint
 * and margin comes from section settings keyed by mSectionId and mServiceIndex, which are
 * inherited from AbstractSubmitDetailActivity. Pressing send runs
 * prepareAndCheckFieldsForSubmission and calls doSubmission only when it returns true. That check
 * fills mPostAuthor and mPostContent. The image preview override decodes the captured or chosen
 * picture at a reduced size to fit the preview view.
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SubmitDetailClassicActivity extends AbstractSubmitDetailActivity {

    private EditText emailEditText;
    private EditText messageEditText;
    
    private RelativeLayout mEmailEdittextBackground;

    private ImageView mediaImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so any view lookup made during the
        // parent's onCreate resolves against this layout.
        setContentView(R.layout.submit_classic_detail_activity);
        super.onCreate(savedInstanceState);
        
        CommonNavbar nb = (CommonNavbar) findViewById(R.id.navbar);
        // initUI receives -1 as its second argument here.
        nb.initUI(mSectionId, -1);

        boolean isRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        
        // button back
        CommonNavbarButton returnButton = CommonNavbarButton.createBackButton(this, mSectionId);
        nb.addLeftButton(returnButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitDetailClassicActivity.this.finish();
            }
        });

        // button Send
        String buttonBackgroundUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
        int buttonBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
        float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
        // The configured opacity is merged into the send button's background color before it is
        // handed to the button.
        buttonBackgroundColor = UiUtils.addOpacity(buttonBackgroundColor, opacity);
        
        CommonNavbarButton sendButton = new CommonNavbarButton(this);
        sendButton.initUI(this, Settings.getGbsettingsSectionsPostbuttontitle(mSectionId), Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(buttonBackgroundUrl), buttonBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, LinearLayout.LayoutParams.WRAP_CONTENT, false, true);
        nb.addRightButton(sendButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission only proceeds when validation passes; on failure, the check itself
                // animates the faulty field.
                if (prepareAndCheckFieldsForSubmission())
                    doSubmission();
            }
        });
        
        // background
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

        background.setImageDrawable(backgroundDrawable);
        
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        
        LinearLayout submitLayoutContainer2 = (LinearLayout) findViewById(R.id.submit_detail_classic_container_2);
        submitLayoutContainer2.setPadding(marginLeft, marginTop, marginRight, marginBottom);
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        // The container's padding comes from the section margins, and its list background color
        // has the list opacity applied to it.
        submitLayoutContainer2.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), backgroundOpacity));
        
        // email
        emailEditText = (EditText) findViewById(R.id.submit_detail_classic_email_edittext);
        emailEditText.setHint(Settings.getGbsettingsSectionsServicesAuthorplaceholder(mSectionId, mServiceIndex));
        mEmailEdittextBackground = (RelativeLayout) findViewById(R.id.submit_detail_classic_edittext_background);
        
        // message
        messageEditText = (EditText) findViewById(R.id.submit_detail_classic_text_edittext);
        messageEditText.setHint(Settings.getGbsettingsSectionsServicesYourtextplaceholder(mSectionId, mServiceIndex));
        
        // handle rtl
        if (isRtl) {
            emailEditText.setGravity(Gravity.RIGHT);
            messageEditText.setGravity(Gravity.RIGHT);
        }
        
        // media 
        mediaImageView = (ImageView) findViewById(R.id.submit_detail_classic_media);
        
        RelativeLayout mediaContainer = (RelativeLayout) findViewById(R.id.submit_detail_classic_media_container);
        RelativeLayout messageContainer = (RelativeLayout) findViewById(R.id.submit_detail_classic_text_edittext_container);
        
        // For "article" submissions the media block is hidden. The message container gets height 0
        // with weight 9, so it expands into the space the media block gave up, keeping only the
        // top margin.
        if (mSubmitType.contentEquals("article")) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,9);
            lp.setMargins(0, marginTop, 0, 0);
            
            mediaContainer.setVisibility(View.GONE);
            
            messageContainer.setLayoutParams(lp);
            
            // The add-description placeholder only makes sense with media, so for articles it is
            // replaced with the plain enter-text prompt.
            if (messageEditText.getHint().toString().contains(Languages.getAddDescription())) { 
                messageEditText.setHint(Languages.getEnterText());
            }
        }
        
        // Sections that require authentication start with the send button disabled.
        if (Settings.getGbsettingsSectionsAuth(mSectionId)) {
            sendButton.setEnabled(false);
        }
        
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    protected boolean prepareAndCheckFieldsForSubmission() {
        boolean prepare = true;
        
        mPostAuthor = emailEditText.getText().toString();

        if (!Utils.isStringValid(mPostAuthor)
                || (Settings.getGbsettingsSectionsEmailregex(mSectionId) && !Utils.isRegexValid(mPostAuthor,"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$"))) {
            prepare = false;
            // Flashes the author field's background, with #DADADA as the color argument, to signal
            // the error.
            animateFieldError(mEmailEdittextBackground,  Color.parseColor("#DADADA"));
        } else {
            mPostContent = messageEditText.getText().toString();
        }

        return prepare;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void takeBitmapAndSetItInImageView() {
        if (mSelectedImage == null) {
            int width = mediaImageView.getWidth();
            int height = mediaImageView.getHeight();

            // Get the dimensions of the View
            if (width != 0 && height != 0) {
                // Get the dimensions of the bitmap
                BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
                factoryOptions.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
                // without allocating pixels, so the image's size is known before the real decode.
                BitmapFactory.decodeFile(mOutputFileUri.getPath(), factoryOptions);
    
                int imageWidth = factoryOptions.outWidth;
                int imageHeigth = factoryOptions.outHeight;
    
                // Determine how much to scale down the image
                int scaleFactor = Math.min(imageWidth / width, imageHeigth / height);
    
                // Decode the image into preferred size
                factoryOptions.inJustDecodeBounds = false;
                factoryOptions.inSampleSize = scaleFactor;
                factoryOptions.inPurgeable = true;
                // The bounds come from mOutputFileUri's path, and mFilePath falls back to that
                // same path only when it is still null.
                if (mFilePath == null)
                    mFilePath = mOutputFileUri.getPath();
    
                mSelectedImage = BitmapFactory.decodeFile(mFilePath, factoryOptions);
                // Associate the Bitmap to the ImageView
                mediaImageView.setImageBitmap(mSelectedImage);
            }
        }
        else 
        {
            mediaImageView.setImageBitmap(mSelectedImage);
        }
    }
    

}
