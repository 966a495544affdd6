/*
 * A toolbar button made of an inflated image button and a numeric badge, whose icon changes with
 * the selected, disabled and default states. Each constructor inflates classic_toolbar_item.
 * initUI must then run once to bind the inherited button and badge fields, build the state icon
 * set from one bitmap, and send clicks to the toolbar listener.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * This class represents a toolbar item of the article / media detail view.
 */
public class ClassicToolbarItem extends CommonToolbarItem {

    public ClassicToolbarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.classic_toolbar_item, this, true);
    }

    public ClassicToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.classic_toolbar_item, this, true);
    }

    public ClassicToolbarItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.classic_toolbar_item, this, true);
    }

    public void initUI(String id, Context context, Bitmap bitmap, AbstractToolbar.CommonToolbarListener listener, ItemType type) {

        setType(type);

        // These lookups depend on the layout inflated in the constructor, and they fill fields
        // declared in CommonToolbarItem.
        mImageButton = (ImageButton) findViewById(R.id.toolbar_item);

        mNumBadge = (NumericBadge) findViewById(R.id.badge);
        mNumBadge.initButtonUI(NumericBadge.NumToolbarType.BADGE, Color.WHITE);

        int padding = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_icon_padding);
        mImageButton.setPadding(0, padding, 0, padding);
        mImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Resource id 0 removes the button's default background, so only the state icon is drawn.
        mImageButton.setBackgroundResource(0);

        BitmapDrawable iconSelected = createToolbarIconOn(bitmap, id);
        BitmapDrawable iconNormal = createToolbarIconOff(bitmap, id);

        StateListDrawable states = new StateListDrawable();
        // States are matched in the order they are added, so the selected icon wins even when the
        // button is disabled, and the empty state set added last covers every remaining case.
        states.addState(new int[] {android.R.attr.state_selected}, iconSelected);
        //When button disabled
        states.addState(new int[]{-android.R.attr.state_enabled}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
        //Default state: dimmed normal icon for "Mark as Favorite", selected icon otherwise
        switch(type) {
            case FAVORITE:
                states.addState(new int[0], new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
                break;
            default:
                states.addState(new int[0], iconSelected);
                break;
        }
        mImageButton.setImageDrawable(states);

        // Weight 1 lets sibling items with the same weight share the parent row's space equally.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // With a null listener no click handler is set, so taps only change the button's own
        // pressed state.
        if (listener != null) {
            mImageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the item itself rather than the button, so the listener can tell
                    // items apart, for example by the type set above.
                    listener.notifyToolbarButtonClicked(ClassicToolbarItem.this);
                }
            });
        }
    }
}
