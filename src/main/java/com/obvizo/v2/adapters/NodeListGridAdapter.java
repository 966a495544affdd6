/*
 * Builds the rows of a two-column grid menu for one section. The constructor reads the section's
 * template settings and, for each target section, fills parallel arrays of colors, opacities and
 * image URLs indexed by target position. List position 0 is a spacer view taken from the fragment
 * so that content starts below the navbar, and each later position pairs two targets, left and
 * right, in one NodeListGridCell. The color-mode flag chosen at construction decides which arrays
 * are filled and which cell refresh method getView calls, so the two must stay in step.
 */
package com.obvizo.v2.adapters;

import static com.obvizo.v2.data.Settings.*;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;

import com.obvizo.v2.adapters.NodeListUneGridAdapter.NodeGridUneListener;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.cells.NodeListGridCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Adapter to display a grid node-list
 */
public class NodeListGridAdapter extends BaseAdapter
{
    /**
     * Target section ids in display order; every per-target array below has the same length and is
     * indexed by the same position.
     */
    private String[] mTargets;
    /**
     * In color mode this holds each target's section icon URL; otherwise it holds the template's
     * cell background image URL, which reaches the cell in the same argument slot.
     */
    private String[] mIconsList;
    private Integer[] mTitleColorList;
    private Integer[] mCellBackgroundColorList;
    private Float[] mCellBackgroundOpacityList;

    // 2 texture icons settings
    private String[] mIconTextureList;
    /**
     * Filled only in color mode, together with mIconTextureList; outside color mode both stay null
     * and getView never reads them.
     */
    private Integer[] mIconColorList;
    private boolean mIsColorMode = false;


    // util members
    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mBorderColor;
    private boolean mShowIcon;
    private boolean mShowTitle;

    /**
     * Supplies mFirstCell, the view shown at list position 0.
     */
    private SimpleNavbarFragment mFragment;
    private VerticalAlign mVerticalAlign;
    private HorizontalAlign mHorizontalAlign;
    private boolean mIsRtl;

    private NodeGridUneListener mClickListener;

    /**
     * Menu adapter in scrolling grid list
     *
     * @param listener
     * @param sectionId section id for current node-list
     * @param fragment
     */
    public NodeListGridAdapter(final NodeGridUneListener listener, final String sectionId, final SimpleNavbarFragment fragment, boolean isColorMode)
    {
        super();
        // Every template-level and per-target lookup below is keyed by the section id plus this
        // template token.
        final String templateToken = getGbsettingsSectionsTemplateString(sectionId);
        mFragment = fragment;
        mIsColorMode = isColorMode;

        mClickListener = listener;
        mTitleTypeface = DataManager.instance().getTypeface(getGbsettingsSectionsTemplatetokenTitlefontUrl(sectionId, templateToken));
        mTitleSize = getGbsettingsSectionsTemplatetokenTitlefontSize(sectionId, templateToken);
        mShowIcon = getGbsettingsSectionsTemplatetokenShowicon(sectionId, templateToken, true);

        // A cell never hides both icon and title: when the icon is off, the title is forced on
        // whatever the setting says.
        mShowTitle = mShowIcon ? getGbsettingsSectionsTemplatetokenShowtitle(sectionId, templateToken) : true;

        mVerticalAlign = getGbsettingsSectionsTemplatetokenTitleverticalalign(sectionId, templateToken);
        mHorizontalAlign = getGbsettingsSectionsTemplatetokenTitlehorizontalalign(sectionId, templateToken);
        // Fallback border color when the template sets none: 0 in color mode, a light grey
        // otherwise.
        mBorderColor = getGbsettingsSectionsTemplatetokenBordercolor(sectionId, templateToken, isColorMode ? 0 : Color.parseColor("#dbdbdb"));

        mIsRtl = getGbsettingsSectionsIsrtl(sectionId);

        mTargets = getGbsettingsSectionsTargets(sectionId);

        // Arrays are sized to the target count, so an empty target list gives empty arrays and
        // getCount reports only the spacer row.
        int nbSection = mTargets.length;
        mTitleColorList = new Integer[nbSection];
        mCellBackgroundColorList = new Integer[nbSection];
        mIconsList = new String[nbSection];

        // Color mode reads the section's own icon plus an icon color and texture per target; the
        // other branch reads only a background image, colors and opacity.
        if (isColorMode){
            mIconColorList = new Integer[nbSection];
            mIconTextureList = new String[nbSection];
            mCellBackgroundOpacityList = new Float[nbSection];

            for (int i=0; i<nbSection; i++){
             	// section icon
                mIconsList[i] = getGbsettingsSectionsIconImageImageUrl(mTargets[i]);

                // section title and background color
                mTitleColorList[i] = getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, templateToken, mTargets[i]);
                mCellBackgroundColorList[i] = getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundcolor(sectionId, templateToken, mTargets[i]);

                // 2 icons color settings
                mIconColorList[i] = getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(sectionId, templateToken,  mTargets[i]);
                mIconTextureList[i] = getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(sectionId, templateToken,  mTargets[i]);
                mCellBackgroundOpacityList[i] = getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundopacity(sectionId, templateToken, mTargets[i]);
            }
        }else{

            mCellBackgroundOpacityList = new Float[nbSection];

            for (int i=0; i<nbSection; i++){
             	// section background image
                mIconsList[i] = getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(sectionId, templateToken,  mTargets[i]);

                // section title and background color
                mTitleColorList[i] = getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, templateToken, mTargets[i]);
                mCellBackgroundColorList[i] = getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundcolor(sectionId, templateToken, mTargets[i]);

                // Opacity
                mCellBackgroundOpacityList[i] = getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundopacity(sectionId, templateToken, mTargets[i]);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, final View convertView, final ViewGroup parent)
    {
        View view;

        // Type 0 is the spacer at position 0 and type 1 every grid row; keeping them as distinct
        // types stops a recycled grid cell from being handed to the spacer slot or the reverse.
        switch (getItemViewType(position))
        {
        case 0:
            view = convertView;
            // The spacer is not inflated here but taken from the fragment and given the navbar
            // height, so it reserves room for the navbar above the first grid row.
            if (view == null)
            {
            	// first cell keeps room for the navbar
                view = mFragment.mFirstCell;

                final Resources res = parent.getContext().getResources();
                final int height = res.getDimensionPixelSize(R.dimen.navbar_height);

                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));

            }
            break;
        default:
            view = convertView;
            // Shifts past the spacer so that grid row 0 is list position 1.
            position--;

            // l and r are the positions of the two cells shown in this row
            final int l = 2 * position;
            // For example list position 3 becomes row 2, giving l = 4 and r = 5; with 5 targets r
            // is out of range and the right slot stays empty.
            final int r = l + 1;

            if (view == null)
            {
                view = new NodeListGridCell(parent.getContext());
                final NodeListGridCell cell = (NodeListGridCell) view;
                // Static styling is applied only when a cell is created; recycled cells keep it
                // and receive only the per-row data through refresh or refreshColorMode.
                cell.initUI(mIsColorMode, mClickListener, mTitleTypeface, mTitleSize, mVerticalAlign, mHorizontalAlign, mBorderColor, mShowIcon, mShowTitle, parent.getResources().getDimensionPixelOffset(R.dimen.node_list_grid_space_between_cells), mIsRtl);
            }

            final String ean13l = mTargets[l];
            String ean13r = null;

            // Only the last row can lack a right target, which happens when the target count is
            // odd.
            if (r < mTargets.length)
            {
                ean13r = mTargets[r];
            }

            // Defaults passed for an empty right slot: null strings, zero colors and full opacity.
            String titleRight = null;
            int titleColorRight = 0;
            int bgColorRight = 0;
            float bgOpacityRight = 1f;
            String iconRight = null;
            String iconTextureRight = null;
            int iconColorRight = 0;

            // Color mode must go through refreshColorMode, because only that branch reads the
            // texture and icon color arrays.
            if (mIsColorMode){
                if (ean13r != null){
                    titleRight = getGbsettingsSectionsTitle(ean13r);
                    titleColorRight = mTitleColorList[r];
                    bgColorRight = mCellBackgroundColorList[r];
                    iconRight = mIconsList[r];
                    iconTextureRight = mIconTextureList[r];
                    iconColorRight = mIconColorList[r];
                    bgOpacityRight = mCellBackgroundOpacityList[r];
                }

                ((NodeListGridCell) view).refreshColorMode(ean13l, ean13r, getGbsettingsSectionsTitle(ean13l), titleRight, mTitleColorList[l], titleColorRight, mCellBackgroundColorList[l],
                        bgColorRight, mCellBackgroundOpacityList[l], bgOpacityRight, mIconsList[l], iconRight, mIconTextureList[l], iconTextureRight, mIconColorList[l],
                        iconColorRight);
            }else{
                if (ean13r != null){
                    titleRight = getGbsettingsSectionsTitle(ean13r);
                    titleColorRight = mTitleColorList[r];
                    bgColorRight = mCellBackgroundColorList[r];
                    iconRight = mIconsList[r];
                    bgOpacityRight = mCellBackgroundOpacityList[r];
                }
                ((NodeListGridCell) view).refresh(ean13l, ean13r, getGbsettingsSectionsTitle(ean13l), titleRight, mTitleColorList[l], titleColorRight, mCellBackgroundColorList[l],
                        bgColorRight, mCellBackgroundOpacityList[l], bgOpacityRight, mIconsList[l], iconRight);
            }

            break;
        }
        return view;
    }

    @Override
    public int getItemViewType(final int position)
    {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the two values returned by getItemViewType.
        return 2;
    }

    @Override
    public int getCount()
    {
        // One spacer row plus half the target count rounded up: 4 targets give 2 + 1 = 3 rows, and
        // 5 targets give round(2.5) = 3, plus 1 = 4 rows.
        return mTargets != null ? Math.round(mTargets.length / 2.0f) + 1 : 1;
    }

    @Override
    public Object getItem(final int position)
    {
        // No item object is exposed; cell data comes from the arrays filled in the constructor.
        return null;
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

}
