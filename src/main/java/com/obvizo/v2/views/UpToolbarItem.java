/*
 * Builds one badged toolbar button with a stateful background and icon. initUI and initUIOther run
 * the same steps and differ only in the inherited helpers that make the "on" and "off" icon
 * bitmaps. The Type value picks the background shape and the right-hand gap. A resource template
 * is filled with a texture or a color whose opacity comes from the section settings, then given
 * pressed, disabled and normal variants. The icon selector shows the "on" icon when selected, a
 * disabled version of the "off" icon when disabled, and otherwise depends on the item type. A
 * click notifies the given listener with this item, and the view sizes itself with fixed
 * LinearLayout parameters.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class UpToolbarItem extends CommonToolbarItem
{
	public UpToolbarItem(Context context)
	{
		super(context);
        // Constructors only inflate the layout; the button and badge are looked up in initUI or
        // initUIOther.
        LayoutInflater.from(context).inflate(R.layout.toolbar_up_badged_button, this, true);
	}

	public UpToolbarItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.toolbar_up_badged_button, this, true);
	}

    public UpToolbarItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.toolbar_up_badged_button, this, true);
    }

    /**
     * Names which corners of the button background are rounded, which selects both the drawable
     * and the right margin in the init methods.
     */
    public static enum Type
    {
    	ROUNDED,
    	ROUNDED_LEFT,
    	ROUNDED_RIGHT,
    	ROUNDED_NONE
    }

	public void initUI(Context context, String pSectionId, Bitmap backgroundTexture, int backgroundColor, 
	        Bitmap icon, Type type, final AbstractToolbar.CommonToolbarListener listener, CommonToolbarItem.ItemType itemType)
	{
		
		mImageButton = (ImageButton)findViewById(R.id.toolbar_item);
		mNumBadge    = (NumericBadge) findViewById(R.id.badge);
		// mImageButton and mNumBadge are inherited fields, set here from the inflated layout
		// before any styling.
		mNumBadge.initButtonUI(NumericBadge.NumToolbarType.BADGE, -1);

        Resources res = GBApplication.getAppResources();

		// Zero padding with CENTER_INSIDE lets the icon scale down to fit within the button bounds
		// without cropping.
		mImageButton.setPadding(0, 0, 0, 0);
		mImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// getDimensionPixelOffset truncates to whole pixels for the view size, while the margins
		// below use getDimensionPixelSize, which rounds.
		int width = res.getDimensionPixelOffset(R.dimen.navbar_button_toolbar_width);
		int height = res.getDimensionPixelOffset(R.dimen.navbar_button_height);


		setType(itemType);

		int backgroundResourceId, rightMargin;
		// For example, ROUNDED_LEFT uses the left-rounded shape with the small gap, while ROUNDED
		// and ROUNDED_RIGHT use the medium gap; ROUNDED_NONE shares the default branch.
		switch (type)
        {
	        case ROUNDED:
	        	
	        	backgroundResourceId = R.drawable.navbarbuttonrounded_small;
	        	rightMargin = res.getDimensionPixelSize(R.dimen.navbar_button_space_medium);
	        	break;
	        	
	        case ROUNDED_LEFT:
	        	
	        	backgroundResourceId = R.drawable.navbarbuttonroundedleft;
	        	rightMargin = res.getDimensionPixelSize(R.dimen.navbar_button_space_small);
	        	break;
	        	
	        case ROUNDED_RIGHT:
	        	
	        	backgroundResourceId = R.drawable.navbarbuttonroundedright;
	        	rightMargin = res.getDimensionPixelSize(R.dimen.navbar_button_space_medium);
	        	break;
	        	
	        case ROUNDED_NONE:
	        default:            	
	        	
	        	backgroundResourceId = R.drawable.navbarbuttonroundednone;
	        	rightMargin = res.getDimensionPixelSize(R.dimen.navbar_button_space_small);
	        	break;
        }

		// The configured section opacity is combined with the given color before it fills the
		// template.
		int addedBackgroundColor = UiUtils.addOpacity(
				backgroundColor, 
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(pSectionId));
		
		// The decoded template supplies the shape, which createTexturedOrColoredBitmap fills with
		// the texture or the color.
		Bitmap drawableTemplate = BitmapFactory.decodeResource(res, backgroundResourceId);

		Bitmap background = UiUtils.createTexturedOrColoredBitmap(drawableTemplate, backgroundTexture, 
		        addedBackgroundColor);

		BitmapDrawable backgroundNormalDrawable = new BitmapDrawable(getResources(), background);
		BitmapDrawable backgroundPressedDrawable = new BitmapDrawable(getResources(), UiUtils.createPressedBitmap(
		        background));		
		
		// A StateListDrawable uses the first entry whose states match, so the empty, match-all
		// entry must stay last or it would hide the pressed and disabled variants.
		StateListDrawable backgroundSelector = new StateListDrawable();
        backgroundSelector.addState(new int[] {android.R.attr.state_pressed}, backgroundPressedDrawable);
        backgroundSelector.addState(new int[] {-android.R.attr.state_enabled}, new 
                BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(background)));
        backgroundSelector.addState(new int[] { }, backgroundNormalDrawable);
        
		mImageButton.setBackgroundDrawable(backgroundSelector);



        // The "on" icon is used both for the selected state and, for most item types, as the
        // default.
        Drawable iconOnSelectorLInkedToSelfState = createToolbarIconOn(icon, pSectionId);
        BitmapDrawable iconOffDrawable = createToolbarIconOff(icon, pSectionId);

        StateListDrawable iconSelector = new StateListDrawable();
        iconSelector.addState(new int[] {android.R.attr.state_selected}, iconOnSelectorLInkedToSelfState);
        iconSelector.addState(new int[] {-android.R.attr.state_enabled}, new
                BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(iconOffDrawable.getBitmap())));
        // FAVORITE items show a dimmed "off" icon when not selected; every other type shows the
        // "on" icon by default.
        switch (itemType)
        {
            case FAVORITE      :
                iconSelector.addState(new int[] { }, new BitmapDrawable(getResources(),
                        UiUtils.adjustOpacity(iconOffDrawable.getBitmap(), 125)));
                break;

            default            :
                iconSelector.addState(new int[] { }, iconOnSelectorLInkedToSelfState);
                break;
        }


        mImageButton.setImageDrawable(iconSelector);
		
		// With a null listener no click handler is set, so taps do nothing beyond the pressed
		// look.
		if (listener != null)
		{ 
			mImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.notifyToolbarButtonClicked(UpToolbarItem.this);
				}
			});
		}		

		// The fixed width and height plus the right margin assume the parent is a LinearLayout.
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(width, height);
		mlp.setMargins(0, 0, rightMargin, 0);
		setLayoutParams(mlp);		
	}
	
	/**
	 * Same steps as initUI; only the icon bitmaps come from createOtherToolbarIconOn and
	 * createOtherToolbarIconOff.
	 */
	public void initUIOther(Context context, String pSectionId, Bitmap backgroundTexture, int backgroundColor, 
	        Bitmap icon, Type type, final AbstractToolbar.CommonToolbarListener listener, CommonToolbarItem.ItemType itemType)
	{
		
		mImageButton = (ImageButton)findViewById(R.id.toolbar_item);
		mNumBadge	 = (NumericBadge) findViewById(R.id.badge);
		mNumBadge.initButtonUI(NumericBadge.NumToolbarType.BADGE, -1);

        Resources res = GBApplication.getAppResources();

		mImageButton.setPadding(0, 0, 0, 0);
		mImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		int width = res.getDimensionPixelOffset(R.dimen.navbar_button_toolbar_width);
		int height = res.getDimensionPixelOffset(R.dimen.navbar_button_height);

		setType(itemType);

		int backgroundResourceId, rightMargin;
		switch (type)
        {
	        case ROUNDED:
	        	
	        	backgroundResourceId = R.drawable.navbarbuttonrounded_small;
	        	rightMargin = res.getDimensionPixelSize(R.dimen.navbar_button_space_medium);
	        	break;
	        	
	        case ROUNDED_LEFT:
	        	
	        	backgroundResourceId = R.drawable.navbarbuttonroundedleft;
	        	rightMargin = res.getDimensionPixelSize(R.dimen.navbar_button_space_small);
	        	break;
	        	
	        case ROUNDED_RIGHT:
	        	
	        	backgroundResourceId = R.drawable.navbarbuttonroundedright;
	        	rightMargin = res.getDimensionPixelSize(R.dimen.navbar_button_space_medium);
	        	break;
	        	
	        case ROUNDED_NONE:
	        default:
	        	
	        	backgroundResourceId = R.drawable.navbarbuttonroundednone;
	        	rightMargin = res.getDimensionPixelSize(R.dimen.navbar_button_space_small);
	        	break;
        }

		int addedBackgroundColor = UiUtils.addOpacity(
				backgroundColor, 
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(pSectionId));
		
		Bitmap drawableTemplate = BitmapFactory.decodeResource(res, backgroundResourceId);

		Bitmap background = UiUtils.createTexturedOrColoredBitmap(drawableTemplate, backgroundTexture, 
		        addedBackgroundColor);

		BitmapDrawable backgroundNormalDrawable = new BitmapDrawable(getResources(), background);
		BitmapDrawable backgroundPressedDrawable = new BitmapDrawable(getResources(), UiUtils.createPressedBitmap(
		        background));
		
		StateListDrawable backgroundSelector = new StateListDrawable();
        backgroundSelector.addState(new int[] {android.R.attr.state_pressed}, backgroundPressedDrawable);
        backgroundSelector.addState(new int[] {-android.R.attr.state_enabled}, new 
                BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(background)));
        backgroundSelector.addState(new int[] { }, backgroundNormalDrawable);

		mImageButton.setBackgroundDrawable(backgroundSelector);



        // These two calls are the only difference from initUI; the selector order and the FAVORITE
        // dimming below are the same.
        Drawable iconOnSelectorLInkedToSelfState = createOtherToolbarIconOn(icon, pSectionId);
        BitmapDrawable iconOffDrawable = createOtherToolbarIconOff(icon, pSectionId);

        StateListDrawable iconSelector = new StateListDrawable();
        iconSelector.addState(new int[] {android.R.attr.state_selected}, iconOnSelectorLInkedToSelfState);
        iconSelector.addState(new int[] {-android.R.attr.state_enabled}, new
                BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(iconOffDrawable.getBitmap())));
        switch (itemType)
        {
            case FAVORITE      :
                iconSelector.addState(new int[] { }, new BitmapDrawable(getResources(),
                        UiUtils.adjustOpacity(iconOffDrawable.getBitmap(), 125)));
                break;

            default            :
                iconSelector.addState(new int[] { }, iconOnSelectorLInkedToSelfState);
                break;
        }



        mImageButton.setImageDrawable(iconSelector);
		
		if (listener != null)
		{ 
			mImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.notifyToolbarButtonClicked(UpToolbarItem.this);
				}
			});
		}		

		// The margin only separates this button from the next one on its right.
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(width, height);
		mlp.setMargins(0, 0, rightMargin, 0);
		setLayoutParams(mlp);		
	}
}
