/*
 * Feeds a RecyclerView laid out as a staggered grid from state owned by the PhotoListPinterest
 * fragment: its search flag, deactivation flag, header, search and gone-fishing views, and its
 * item list. These are read on every call, so counts and row kinds follow the fragment's current
 * state. The fragment's own views are placed across both columns, while photo cells are built here
 * with the section colours read once in the constructor. A tap on a photo goes back to the
 * fragment's clickPhoto with the index stored in the cell.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.PhotoListPinterestCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Photos of a section in two staggered columns: a header as high as the navbar (and categories) first, the search bar
 * when the section has one, then the photos at their own height; the "gone fishing" cell alone when the app is off.
 */
public class PhotoListPinterestAdapter extends RecyclerView.Adapter<PhotoListPinterestAdapter.PinterestViewHolder> {

    /**
     * Row kinds from getItemViewType: the header is always position 0, the search bar is position
     * 1 only when search is enabled, and the remaining positions are either the single
     * gone-fishing row or photos.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SEARCH = 1;
    private static final int TYPE_GONE_FISHING = 2;
    private static final int TYPE_PHOTO = 3;

    private final PhotoListPinterest mFragment;
    private final int mHeaderHeight;
    private int mCellBackgroundColor;
    private int mBorderColor;
    private int mCellSpace;
    private Bitmap mDefaultIcon;

    /**
     * Colours, spacing and the default thumbnail are read once here, so later setting changes need
     * a new adapter.
     */
    public PhotoListPinterestAdapter(PhotoListPinterest fragment, String sectionId, int headerHeight) {
        mFragment = fragment;
        mHeaderHeight = headerHeight;

        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // The list background colour is combined with the section's list opacity before any cell
        // is built.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mCellSpace = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.photo_listclassic_spacing);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
    }

    /**
     * @return the number of cells above the photos
     */
    private int getHeadersCount() {
        return mFragment.mSearchEnabled ? 2 : 1;
    }

    private boolean isGoneFishing() {
        // Both conditions are needed; a deactivated app without a gone-fishing view still lists
        // photos.
        return mFragment.appWasDeactivate && mFragment.mGoneFishingCell != null;
    }

    @Override
    public int getItemCount() {
        if (isGoneFishing()) {
            // In this state the item list is ignored; with search enabled this gives 3 rows:
            // header, search and gone fishing.
            return getHeadersCount() + 1;
        }
        // For example, 10 photos without search give 11 rows, and 10 photos with search give 12.
        return getHeadersCount() + mFragment.getmItemsList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so position 1 is a search row only when search is enabled and
        // is otherwise a photo or the gone-fishing row.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (mFragment.mSearchEnabled && position == 1) {
            return TYPE_SEARCH;
        } else if (isGoneFishing()) {
            return TYPE_GONE_FISHING;
        }
        return TYPE_PHOTO;
    }

    @Override
    public PinterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        StaggeredGridLayoutManager.LayoutParams params;
        switch (viewType) {
            case TYPE_HEADER:
                // The fragment's header view instance is reused, and setFullSpan makes it cross
                // both columns at the height given to the constructor.
                v = mFragment.mHeaderView;
                params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight);
                params.setFullSpan(true);
                break;
            case TYPE_SEARCH:
                v = mFragment.mSearchLL;
                params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                break;
            case TYPE_GONE_FISHING:
                v = mFragment.mGoneFishingCell;
                params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                break;
            default:
                // Photo cells get borders on all four sides and no divider, and they are not full
                // span, so each one fills a single column.
                PhotoListPinterestCell cell = new PhotoListPinterestCell(parent.getContext());
                cell.initUI(parent.getContext(), mCellBackgroundColor, mBorderColor, mCellSpace);
                cell.showBorders(true, true, true, true);
                cell.showDivider(false);
                v = cell;
                params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
        }
        // a header view kept by the fragment may still hang on a previous list
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        v.setLayoutParams(params);
        return new PinterestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PinterestViewHolder holder, int position) {
        // Only photo cells need binding; the fragment's views arrive already filled.
        if (holder.itemView instanceof PhotoListPinterestCell) {
            // The header rows are subtracted; with search enabled, position 2 maps to photo 0.
            final int photoPosition = position - getHeadersCount();
            GBPhoto photo = (GBPhoto) mFragment.getmItemsList().get(photoPosition);
            ((PhotoListPinterestCell) holder.itemView).refresh(photo, mDefaultIcon, photoPosition);
            // The listener reads the index stored in the clicked cell at click time rather than
            // capturing photoPosition.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.clickPhoto(((PhotoListPinterestCell) v).currentPosition);
                }
            });
        }
    }

    /**
     * Holds only the item view; all binding is done in onBindViewHolder.
     */
    public static class PinterestViewHolder extends RecyclerView.ViewHolder {
        public PinterestViewHolder(View itemView) {
            super(itemView);
        }
    }
}
