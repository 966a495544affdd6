/*
 * Builds a horizontally scrolling row of tappable subsection labels for one section, styled from
 * per-section settings, and keeps one label shown as selected. Each constructor inflates the
 * circle_band layout. After that, initUI must be called to find the container, create one
 * CircleBandItem per subsection with 1-pixel separators between them, and stretch the items when
 * their total width is less than the screen. Taps go through CircleClickListener, which marks the
 * tapped item selected and reports its index to the supplied listener. selectSubsection does the
 * same selection from code without notifying the listener. Both paths share mItems, which stays
 * null until initUI runs.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public class CircleBand extends HorizontalScrollView {

    private static final String TAG = CircleBand.class.getSimpleName();

    private LinearLayout container;
    /**
     * Holds the items in subsection index order, so an index from the listener or from
     * selectSubsection maps directly to a position here; separators go only into the container,
     * not into this list.
     */
    private List<CircleBandItem> mItems;
    private Drawable drawableBackgroundOn;
    private Drawable drawableBackgroundOff;

    public CircleBand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.circle_band, this, true);
    }

    public CircleBand(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.circle_band, this, true);
    }

    public CircleBand(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.circle_band, this, true);
    }


    @SuppressLint("NewApi")
    public void initUI(Context context, String sectionId, RootActivity.SubsectionChangeListener listener) {

        // Relies on a constructor having already inflated circle_band into this view.
        container = (LinearLayout) findViewById(R.id.circle_band_container);

        setFadingEdgeLength(0);

        // The band draws on a hardware layer from API 11, while each item below is switched to a
        // software layer.
        if (Utils.hasHoneycomb_API11()) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        //Circle band border color
        int borderColor = Settings.getGbsettingsSectionsCategoriesCircleBordercolor(sectionId);

        //Circle band background on and off
        int backgroundColorOff = Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(sectionId);
        String backgroundImageOff = Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(sectionId);
        // The off drawable becomes the container's background; unselected items draw a transparent
        // background, so this shows through behind them.
        drawableBackgroundOff = DataManager.getDefaultDrawable(backgroundImageOff, backgroundColorOff);
        if (Utils.hasJellyBean_API16()) {
            container.setBackground(drawableBackgroundOff);
        } else {
            container.setBackgroundDrawable(drawableBackgroundOff);
        }

        int backgroundColorOn = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(sectionId);
        // A selected colour of 0 is treated as unset and falls back to the normal colour, so the
        // selected state may then differ only by title colour or image.
        backgroundColorOn = (backgroundColorOn == 0) ? backgroundColorOff : backgroundColorOn;
        String backgroundImageOn = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundimageImageurl(sectionId);
        drawableBackgroundOn = DataManager.getDefaultDrawable(backgroundImageOn, backgroundColorOn);


        //Items
        int titleColorOn = Settings.getGbsettingsSectionsCategoriesCircleTitleselectedcolor(sectionId);
        int titleColorOff = Settings.getGbsettingsSectionsCategoriesCircleTitlefontColor(sectionId);
        int titleSize = Settings.getGbsettingsSectionsCategoriesCircleTitlefontSize(sectionId);
        Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsCategoriesCircleTitlefontUrl(sectionId));

        int nbCategories = Settings.getGbsettingsSectionsSubsectionsCount(sectionId);
        mItems = new ArrayList<CircleBandItem>(nbCategories);
        int widthItemsSum = 0;
        for (int i = 0 ; i < nbCategories ; i++) {

            String title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i);

            CircleBandItem item = new CircleBandItem(context);
            item.initUI(title, drawableBackgroundOn, drawableBackgroundOff, titleColorOn, titleColorOff, titleSize, titleTypeface );
            // The width comes from the layout params that CircleBandItem.initUI sets: the measured
            // title plus padding, or the minimum width if larger.
            widthItemsSum += item.getLayoutParams().width;

            item.setOnClickListener(new CircleClickListener(i, listener));

            if (Utils.hasHoneycomb_API11()) {
                item.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }

            container.addView(item);
            mItems.add(item);

            //Separator
            if (i < nbCategories - 1) {
                // Only gaps between items get a separator, so n items add n-1 pixels, and these
                // are counted in the running width.
                widthItemsSum += 1;
                View border = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                border.setLayoutParams(params);
                border.setBackgroundColor(borderColor);
                container.addView(border);
            }
        }

        int screenWidth = GBApplication.getAppResources().getDisplayMetrics().widthPixels;
        // When the band is narrower than the screen, the shortfall is shared equally, and the last
        // item takes the remainder of the integer division so items plus separators fill the width
        // exactly. Example: screen 1080, three 200-pixel items plus 2 separators give 602; delta
        // 478, adding 159, target 1078; the items become 359, 359 and 1078 - 718 = 360, and 1078 +
        // 2 = 1080.
        if (widthItemsSum < screenWidth) {
            int delta = screenWidth - widthItemsSum;
            int adding = delta /mItems.size();
            // From here on, widthItemsSum means the pixels left for the items alone after the
            // separators are subtracted.
            widthItemsSum = screenWidth - (mItems.size()-1)*1;
            int widthItems = 0;
            for (int i = 0 ; i < mItems.size() ; i++) {
                CircleBandItem item = mItems.get(i);
                int width = item.getLayoutParams().width + adding;
                if (i == nbCategories - 1) {
                    width = widthItemsSum - widthItems;
                }
                widthItems +=width;
                item.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }


    /**
     * Clears every selected item, then selects the one at index; unlike a tap, this does not call
     * the listener.
     */
    public void selectSubsection(int index) {
        try {
            for (CircleBandItem item : mItems) {
                if (item.isSelected()) {
                    item.setSelected(false);
                }
            }
            mItems.get(index).setSelected(true);
        } catch (Exception e) {
            GBLog.w(TAG, "Impossible to select category " + index);
        }
    }


    /**
     * Each listener carries the index of the item it is attached to, fixed when initUI creates it.
     */
    private class CircleClickListener implements View.OnClickListener {

        int mSubsectionIndex;
        RootActivity.SubsectionChangeListener mListener;

        public CircleClickListener(int subsectionIndex, RootActivity.SubsectionChangeListener listener) {
            mSubsectionIndex = subsectionIndex;
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Selection is set by identity with the clicked view, so exactly one item ends up
            // selected before the index is passed on.
            for (CircleBandItem item : mItems) {
                item.setSelected(item == v);
            }

            mListener.notifyChangeSubsection(mSubsectionIndex);
        }
    }

}
