/*
 * A single round toolbar button for a photo cell. Each constructor inflates the item layout.
 * initUI then finds the ImageButton, builds oval backgrounds in onColor and offColor and a state
 * list of icons derived from the given bitmap, sizes and pads the button from dimension resources,
 * and sends clicks to the listener along with this item. The favorite type differs from the
 * others: it takes the on background and full icon only when selected, while other types show the
 * on background in their default state too.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PhotoInstagramToolbarItem extends CommonToolbarItem
{
    public PhotoInstagramToolbarItem(final Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.photo_instagram_toolbar_item, this, true);
    }

    public PhotoInstagramToolbarItem(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.photo_instagram_toolbar_item, this, true);
    }

    public PhotoInstagramToolbarItem(final Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.photo_instagram_toolbar_item, this, true);
    }

    @SuppressLint("NewApi")
    public  void initUI(Context context, String sectionId, Bitmap icon, final AbstractToolbar.CommonToolbarListener listener, final CommonToolbarItem.ItemType type, int onColor, int offColor)
    {
        // The type is stored first because toolbars later find items by getType.
        setType(type);

        //Find the image button
        mImageButton = (ImageButton)findViewById(R.id.toolbar_item);

        //Retrieving the icon size
        Resources res = getResources();
        // btnSize is used for both the layout size and the shape bounds, so the oval fills the
        // button exactly.
        int btnSize = res.getDimensionPixelOffset(R.dimen.photo_cell_instagram_toolbaritem_height);
        int buttonsHalfMargin = res.getDimensionPixelOffset(R.dimen.photo_cell_instagram_toolbaritem_half_margin);
        int iconPadding = res.getDimensionPixelOffset(R.dimen.photo_cell_instagram_toolbaritem_icon_padding);

        //The icon selected and the normal one
        BitmapDrawable iconSelected = new BitmapDrawable(getResources(), UiUtils.createPressedBitmap(createToolbarIconOn(icon, sectionId).getBitmap()));
        BitmapDrawable iconNormal = createToolbarIconOff(icon, sectionId);

        //Defining the background drawables
        ShapeDrawable shape  = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicHeight(btnSize);
        shape.setIntrinsicWidth(btnSize);
        shape.setBounds(new Rect(0, 0, btnSize, btnSize));
        shape.getPaint().setColor(onColor);
        ShapeDrawable shapeOff  = new ShapeDrawable(new OvalShape());
        shapeOff.setIntrinsicHeight(btnSize);
        shapeOff.setIntrinsicWidth(btnSize);
        shapeOff.setBounds(new Rect(0, 0, btnSize, btnSize));
        shapeOff.getPaint().setColor(offColor);

        //Defining the shape background
        StateListDrawable backgroundStates = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so the disabled entry goes first
        // and the empty state array, which matches anything, must come last.
        backgroundStates.addState(new int[]{-android.R.attr.state_enabled}, shapeOff);
        switch (type)
        {
            case FAVORITE:
                //Favorite case
                backgroundStates.addState(new int[]{android.R.attr.state_selected}, shape);
                backgroundStates.addState(new int[]{}, shapeOff);
                break;

            default:
                //Other cases
                backgroundStates.addState(new int[]{android.R.attr.state_selected}, shape);
                backgroundStates.addState(new int[]{}, shape);
                break;
        }

        // setBackground needs API 16; older devices get the same drawable through
        // setBackgroundDrawable.
        if (Utils.hasJellyBean_API16())
            mImageButton.setBackground(backgroundStates);
        else
            mImageButton.setBackgroundDrawable(backgroundStates);

        //Defining the icon states for the button
        StateListDrawable states = new StateListDrawable();
        // Pressed is listed first so touch feedback takes priority over the disabled, selected and
        // default looks.
        states.addState(new int[]{android.R.attr.state_pressed}, iconSelected);
        states.addState(new int[]{-android.R.attr.state_enabled}, new BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(iconNormal.getBitmap())));
        switch (type)
        {
            case FAVORITE:
                //Favorite case
                states.addState(new int[]{android.R.attr.state_selected}, iconNormal);
                // An unselected favorite shows the normal icon run through adjustOpacity with 125,
                // while a selected one shows the plain normal icon.
                states.addState(new int[]{}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
                break;

            default:
                //Other cases
                states.addState(new int[]{android.R.attr.state_selected}, iconSelected);
                states.addState(new int[]{}, iconNormal);
                break;
        }
        mImageButton.setImageDrawable(states);

        //Defining the parameters of the button
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnSize, btnSize);
        params.leftMargin = buttonsHalfMargin;
        params.rightMargin = buttonsHalfMargin;
        mImageButton.setLayoutParams(params);
        // Padding keeps the icon inside the circle, and CENTER_INSIDE only shrinks an oversized
        // icon, never enlarges it.
        mImageButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        mImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        //Setting the listener
        if(listener != null)
            mImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.notifyToolbarButtonClicked(PhotoInstagramToolbarItem.this);
                }
            });
    }
}
