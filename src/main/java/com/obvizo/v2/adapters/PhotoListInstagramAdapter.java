/*
 * Shows a section's photos one per list row, in a cell whose title and date fonts, sizes and
 * colours come from the section settings, below a header row and an optional search row. Items are
 * read from the PhotoListInstagram fragment's list on each call. At most one row shows a toolbar:
 * the adapter stores that row's list position, each refresh compares its own position with it, and
 * checkToolbarIsNotAlreadyShown can force the visible rows to be bound again.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.photos.PhotoListInstagram;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.PhotoListInstagramCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PhotoListInstagramAdapter extends SearchMulticatListAdapter
{
    private int mCellBackgroundColor;
    private int mBorderColor;
    private int mTitleSize;
    private int mTitleColor;
    private String mTitleFontUrl;
    private int mDateSize;
    private int mDateColor;
    private String mDateFontUrl;
    
    private Bitmap mDefaultIcon;

    // position of the toolbar
    private int mToolbarShownAtIndex = -1;
    // section setting, if this is right to left
    private boolean mIsRtl = false;
    /**
     * Pixel gap read once from a dimension resource and handed to every new cell.
     */
    private int mSpace = 0;
    
    private final PhotoListInstagram photoListInstagram;
    private Context c;
    private String mSectionId;

    
    public PhotoListInstagramAdapter(PhotoListInstagram photoListInstagram, Context c, String sectionId)
    {
    	super(photoListInstagram, sectionId);
        this.photoListInstagram = photoListInstagram;
        this.c = c;
        
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        final float bgOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // The stored background colour already carries the section's list opacity.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, bgOpacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
        mTitleFontUrl = Settings.getGbsettingsSectionsTitlefontUrl(sectionId);
        
        mDateSize = Settings.getGbsettingsSectionsDatefontSize(sectionId);
        mDateColor = Settings.getGbsettingsSectionsDatefontColor(sectionId);
        mDateFontUrl = Settings.getGbsettingsSectionsDatefontUrl(sectionId);
        
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
        mSpace = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.photo_cell_instagram_list_cell_space);
        
        mSectionId = sectionId;
    }
    
    @Override
    public int getCount()
    {
    	// One row per item plus the header row and, with search on, the search row; 3 items give 4
    	// rows, or 5 with search.
    	int nb = photoListInstagram.getmListItems().size();
    	
    	if (mSearchMulticatListFragment.mSearchEnabled)
    		return nb + 2;
    	else
    		return nb +1;
    }

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
	{
		
		// As in the grid adapter, the header is made once by createAndParamFirstCell and the
		// search row reuses the fragment's own search layout.
		if (getItemViewType(position) == TYPE_FIRST_CELL)
    	{
	    	if ((convertView == null))
	        {
	            //initialisation de la nouvelle cellule
	            convertView = createAndParamFirstCell();
	        }
    	}
    	else if (mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == TYPE_SEARCH_CELL)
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
                PhotoListInstagramCell cell = new PhotoListInstagramCell(c);
                cell.initUI(c, mCellBackgroundColor, mBorderColor, mTitleColor, mTitleSize, mTitleFontUrl, mDateColor, mDateSize, mDateFontUrl, mSectionId, mIsRtl, this, mSpace);
                convertView = cell;
            }
    		
    		// The item index is the list position minus the header rows, 2 with search and 1
    		// without; position 3 with search is item 1.
    		int itemPosition;
        	if (mSearchMulticatListFragment.mSearchEnabled)
        		itemPosition = position - 2;
        	else
        		itemPosition = position - 1;
        	
            ((CommonSpacedCell)convertView).showBorders(true, true, true, true);
            
            // The first item has no top space and every later item has one, set on each bind since
            // recycled cells may come from either case. The toolbar flag passed to refresh
            // compares the list position, not the item index, with the stored toolbar position.
            if(itemPosition == 0)
            {
                ((CommonSpacedCell)convertView).showTopSpace(false);
            }
            else
            {
                ((CommonSpacedCell)convertView).showTopSpace(true);
            }
            
            ((PhotoListInstagramCell) convertView).refresh(
            		photoListInstagram.getmListItems().get(itemPosition), mDefaultIcon, photoListInstagram.getActivity(), position, 
            		mToolbarShownAtIndex == position);
    	}

        return convertView;
	}

	public Object getItem(int position)
	{
		return null;
	}

	/**
	 * Takes a list position, since getView compares it with positions; -1 means no row shows the
	 * toolbar. The change appears only when rows are bound again.
	 */
	public void setToolbarShownIndex(int index)
	{
		mToolbarShownAtIndex = index;
	}
	
	/**
	 * Does nothing while no toolbar position is set; otherwise, when the stored position passes
	 * the check against the first and last visible positions, notifyDataSetChanged makes the list
	 * bind its rows again so each one re-evaluates the toolbar flag.
	 */
	public void checkToolbarIsNotAlreadyShown()
    {
		int firstVisiblePos = photoListInstagram.getInstagramListView().getFirstVisiblePosition();
    	int lastVisiblePos = photoListInstagram.getInstagramListView().getLastVisiblePosition();
    	if ((mToolbarShownAtIndex != -1) && ((mToolbarShownAtIndex < lastVisiblePos) || (mToolbarShownAtIndex > firstVisiblePos)))
    	{
    		notifyDataSetChanged();
    	}
    }
}
