/*
 * Round icon button for one social account on a profile. initUI sets the icon, a two-color oval
 * background and the mode. Its selected state shows whether an account URL is set. In view mode a
 * tap passes the URL to the listener, and a button with no URL hides itself. In edit mode a tap
 * clears an existing URL or opens a dialog that asks for one, and getAccountUrl returns the
 * current value.
 */
package com.obvizo.v2.views.profile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class GBSocialAccountButton extends FrameLayout
{
    
    private String mSocialService;
    
    /**
     * Current account URL; it is changed by initUI, by a clear in edit mode and by the dialog's OK
     * button.
     */
    private String mAccountUrl;
    
    private ImageView mAccountIcon;
    
    private ImageView mAddOrDeleteAccountIcon;
    
    private boolean mIsEditMode;
    
    /**
     * May be null; the view-mode click checks it before calling.
     */
    private SocialButtonListener mListener;
    
    // ==========================================================================
    // == Inflaters
    
    public GBSocialAccountButton (Context context)
    {
        super (context);
        inflateViews ();
    }
    
    public GBSocialAccountButton (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        inflateViews ();
    }
    
    public GBSocialAccountButton (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        inflateViews ();
    }
    
    private void inflateViews ()
    {
        // inflate attaches the layout to this view, so both icons are looked up from the returned
        // root.
        View v = inflate (getContext (), R.layout.profile_social_account_button, this);
        
        mAccountIcon = (ImageView) v.findViewById (R.id.social_icon);
        mAddOrDeleteAccountIcon = (ImageView) v.findViewById (R.id.social_add_or_remove_icon);
    }
    
    // ==========================================================================
    // == Data Initialization
    
    @TargetApi (16)
    public void initUI (String settingsIconUrl, int colorOnBackground, int colorOffBackground, String socialAccountUrl, boolean isEditMode,
            String socialService, SocialButtonListener socialButtonListener)
    {
        // Set the listener
        mListener = socialButtonListener;
        
        // Setup the UI
        mAccountIcon.setImageBitmap (DataManager.instance ().getSettingsBitmap (settingsIconUrl));
        // setBackground exists from API 16; older devices use the deprecated setBackgroundDrawable
        // with the same drawable.
        if (Utils.hasJellyBean_API16 ())
            mAccountIcon.setBackground (createBackgroundButton (colorOnBackground, colorOffBackground));
        else
            mAccountIcon.setBackgroundDrawable (createBackgroundButton (colorOnBackground, colorOffBackground));
        
        // Setup this social button
        mIsEditMode = isEditMode;
        mSocialService = socialService;
        
        // mIsEditMode must be set before these two calls: the click listener and the
        // hide-when-empty rule both read it.
        setRightClickListener ();
        setAccountAndManageUI (socialAccountUrl);
        
        // The add/remove icon is only ever made visible here; outside edit mode it keeps its
        // visibility from the layout.
        if (isEditMode)
            mAddOrDeleteAccountIcon.setVisibility (View.VISIBLE);
    }
    
    private void setAccountAndManageUI (String socialAccountUrl)
    {
        // Manage the inner account url
        mAccountUrl = socialAccountUrl;
        
        // A valid URL selects both icons, which shows the on color; anything else shows the off
        // color.
        if (Utils.isStringValid (socialAccountUrl))
            updateUIWithOnColor ();
        else
            updateUIWithOffColor ();
    }
    
    // ==========================================================================
    // == UI Manager
    
    private void updateUIWithOnColor ()
    {
        mAccountIcon.setSelected (true);
        mAddOrDeleteAccountIcon.setSelected (true);
    }
    
    private void updateUIWithOffColor ()
    {
        mAccountIcon.setSelected (false);
        mAddOrDeleteAccountIcon.setSelected (false);
        
        // In view mode a button with no account is removed from layout (GONE), not just dimmed.
        if (!mIsEditMode)
            this.setVisibility (View.GONE);
    }
    
    private void setRightClickListener ()
    {
        // The listener is picked once, from the mode at this moment; changing mode needs another
        // initUI call.
        this.setOnClickListener ((mIsEditMode) ? mEditModeOnClickListener : mViewModeOnClickListener);
    }
    
    // ==========================================================================
    // == Drawables Generation
    
    private static StateListDrawable createBackgroundButton (int colorOnBackground, int colorOffBackground)
    {
        // Create the selector drawable
        StateListDrawable sld = new StateListDrawable ();
        
        // Manage the On Color
        GradientDrawable myGradientDrawable = new GradientDrawable ();
        myGradientDrawable.setShape (GradientDrawable.OVAL);
        myGradientDrawable.setColor (colorOnBackground);
        
        // Add the state drawable
        sld.addState (new int[] { android.R.attr.state_selected }, myGradientDrawable);
        
        // Manage the Off Color
        GradientDrawable myGradientDrawable1 = new GradientDrawable ();
        myGradientDrawable1.setShape (GradientDrawable.OVAL);
        myGradientDrawable1.setColor (colorOffBackground);
        
        // Add the state drawable
        sld.addState (new int[] {}, myGradientDrawable1);
        
        return sld;
    }
    
    // ==========================================================================
    // == On Click Listeners
    
    private OnClickListener mViewModeOnClickListener = new OnClickListener () {
        
        @Override
        public void onClick (View v)
        {
            // A tap in view mode does nothing without a valid URL.
            if (Utils.isStringValid (mAccountUrl) && mListener != null)
                mListener.onSocialButtonClick (mAccountUrl);
        }
        
    };
    
    private OnClickListener mEditModeOnClickListener = new OnClickListener () {
        
        @Override
        public void onClick (View v)
        {
            // Edit mode toggles: a tap on a filled account clears it (null gives the off color), a
            // tap on an empty one asks for the URL.
            if (Utils.isStringValid (mAccountUrl))
                setAccountAndManageUI (null);
            else
                showFillAccountUrlAlertDialog ();
        }
    };
    
    private void showFillAccountUrlAlertDialog ()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder (getContext ());
        // The message is a localized prompt built from the service name.
        builder.setMessage (Languages.getProfileAccountWithType (mSocialService));
        // With cancel off, back or an outside touch does not dismiss the dialog; only OK or Cancel
        // closes it.
        builder.setCancelable (false);
        
        // Set an EditText view to get user input
        final EditText input = new EditText (getContext ());
        input.setMaxLines (1);
        builder.setView (input);
        
        builder.setPositiveButton (Languages.getOk (), new DialogInterface.OnClickListener () {
            
            @Override
            public void onClick (DialogInterface dialog, int whichButton)
            {
                // When user clicked "OK", check if he filled the field
                setAccountAndManageUI (input.getText ().toString ());
            }
            
        });
        
        builder.setNegativeButton (Languages.getCancel (), new DialogInterface.OnClickListener () {
            
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                // Cancel keeps the current URL unchanged.
                dialog.dismiss ();
                
            }
            
        });
        
        AlertDialog alert = builder.create ();
        alert.show ();
    }
    
    // ==========================================================================
    // == Listener
    
    public static interface SocialButtonListener
    {
        public void onSocialButtonClick (String profileUrl);
    }
    
    // ==========================================================================
    // == Getters
    
    public String getSocialService ()
    {
        return mSocialService;
    }
    
    public String getAccountUrl ()
    {
        return mAccountUrl;
    }
    
}
