/*
 * Shows a section's photos as a grid of four photos per list row, below a header row and, when
 * search is on, a search row. Photos come from the fragment's item list and are sliced four at a
 * time by row. Taps on a photo are passed to the fragment, which must be a PhotoListGrid for the
 * cast in onClickPhoto to succeed.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.photos.PhotoListGrid;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonCell2;
import com.obvizo.v2.views.cells.PhotoListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PhotoListGridAdapter extends SearchMulticatListAdapter implements PhotoListClassicCell.PhotoClickListener
{
    private int mBorderColor;
    private int mCellBackgroundColor;
    private Bitmap mDefaultIcon;
    
    public PhotoListGridAdapter(SearchMulticatListFragment context, String sectionId, int searchlayoutid)
    {
    	super(context, sectionId);
    	
        // The cell background combines the list colour with the list opacity setting; the default
        // thumbnail bitmap is loaded once and passed to every row refresh.
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        final float bgOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, bgOpacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
    }
    
    @Override
	public int getCount()
    {
    	// One row per four items, rounded up, plus the header row and the optional search row.
    	// Example: 10 photos give ceil(2.5) = 3 photo rows, so 4 rows, or 5 with search.
    	if (mSearchMulticatListFragment.mSearchEnabled)
    		return ((int) Math.ceil(mSearchMulticatListFragment.getmItemsList().size()/4f)) + 2;
    	else
    		return ((int) Math.ceil(mSearchMulticatListFragment.getmItemsList().size()/4f)) + 1;
    }

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
    public int getItemViewType(int position)
	{
        return super.getItemViewType(position);
	}
	
	@Override
    public int getViewTypeCount() 
	{
        return super.getViewTypeCount();
    }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Type 0 is the header built by createAndParamFirstCell; type 1 with search on reuses the
		// fragment's own search layout as the row.
		if (getItemViewType(position) == 0)
    	{
    		if ((convertView == null))
            {
            	convertView = createAndParamFirstCell();
            }
    	}
    	else if (mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == 1)
    	{
    		if ((convertView == null))
    		{
    			convertView = mSearchMulticatListFragment.mSearchLL;
    		}
    	}
    	else
    	{
	    	if ((convertView == null))
	        {
	            //initialisation de la nouvelle cellule
	            PhotoListClassicCell cell = new PhotoListClassicCell(mContext);
	            cell.initUI(mContext, this, mCellBackgroundColor, mBorderColor);
	            convertView = cell;
	        }
	    	
	    	int cellulePhotosPosition;
	    	// Photo rows are numbered from zero after the header rows, so the shift is 2 with
	    	// search and 1 without.
	    	if (mSearchMulticatListFragment.mSearchEnabled)
	    		cellulePhotosPosition = position - 2;
	    	else
	    		cellulePhotosPosition = position - 1;
	    	
	    	   	
	    	// Only the first photo row gets top padding and a top border, and only the last list
	    	// position gets a bottom border; both are set on every bind because a recycled cell
	    	// may have held another row.
	    	int commonPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.photo_listclassic_spacing);
	    	((PhotoListClassicCell) convertView).setCustomPadding(
	        		commonPadding,
	        		(cellulePhotosPosition == 0) ? commonPadding : 0,
	        		commonPadding,
	        		commonPadding);
	        
	    	GBLog.d(null, "! POSITION = " + cellulePhotosPosition);
    		((CommonCell2)convertView).showBorders(true, (cellulePhotosPosition == 0) ? true : false, true, (position == getCount() -1) ? true : false);
	        
	    	// Slice of four items for this row, clipped to the list end. Example: with 10 photos,
	    	// row 2 gives from 8 and to 12, clipped to 10, so only two photos.
	    	int from = cellulePhotosPosition * 4;
	    	int to = from + 4;
	    	if (mSearchMulticatListFragment.getmItemsList().size() <= to) to = mSearchMulticatListFragment.getmItemsList().size();
	    	
	    	((PhotoListClassicCell) convertView).refresh(
	        		mSearchMulticatListFragment.getmItemsList().subList(from, to),
	        		mDefaultIcon, cellulePhotosPosition);
    	}
    	
        return convertView;
	}
	
	public Object getItem(int position)
	{
		return null;
	}

	/**
	 * The position comes from the cell; the fragment cast means this adapter only works when built
	 * for a PhotoListGrid.
	 */
	public void onClickPhoto(int position)
	{
		((PhotoListGrid) mSearchMulticatListFragment).clickPhoto(position);
	}
}
