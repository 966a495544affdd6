/*
 * Shows one grid row of up to four square photo thumbnails and turns a tap into the photo's index
 * in the full list. The base cell provides a cell_content container, and the constructors inflate
 * the row layout into it. initUI collects the four image views in column order and attaches click
 * handlers. refresh stores the row position and fills the columns from the photos given for that
 * row. A click combines that stored position with the tapped column's id and reports the result to
 * the PhotoClickListener.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoListClassicCell extends CommonCell2 {
	/**
	 * Receives the absolute index across every photo, not the column within the row.
	 */
	public interface PhotoClickListener {
		public void onClickPhoto(int index);
	}

	/**
	 * The row last given to refresh. It is read at click time, so a reused view reports its
	 * current row.
	 */
	private int currentPosition;
	private ArrayList<ImageView> icons;
	private PhotoClickListener listener;

	public PhotoListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The layout goes into the base cell's content container, not into this view directly.
		ViewGroup content = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.photo_listclassic_cell, content, true);
	}

	public PhotoListClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewGroup content = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.photo_listclassic_cell, content, true);
	}

	public PhotoListClassicCell(Context context) {
		super(context);

		ViewGroup content = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.photo_listclassic_cell, content, true);
	}

	public void initUI(Context c, PhotoClickListener pListener, int bkgColor, int lineColor) {
		super.initUI(c, lineColor, SettingsConstants.SeparatorType.PLAIN, 0);
		listener = pListener;

		// The list order decides which photo goes in which column: photos.get(i) is shown in
		// icons.get(i).
		icons = new ArrayList<ImageView>();
		icons.add((ImageView) findViewById(R.id.photo_icon1));
		icons.add((ImageView) findViewById(R.id.photo_icon2));
		icons.add((ImageView) findViewById(R.id.photo_icon3));
		icons.add((ImageView) findViewById(R.id.photo_icon4));

		setIconsListener();
		
        setBackgroundColor(bkgColor);
	}

	private void setIconsListener() {
		for (final ImageView iv : icons) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row shows four photos, so the row index maps to the first photo of the row
					int realPosition = currentPosition * 4;
					// The column comes from the view id. For example, row 2 with the third icon
					// gives 2 * 4 + 2 = 10.
					switch (v.getId()) {
					case R.id.photo_icon1:
						break;
					case R.id.photo_icon2:
						realPosition += 1;
						break;
					case R.id.photo_icon3:
						realPosition += 2;
						break;
					case R.id.photo_icon4:
						realPosition += 3;
						break;
					}
					
					// The listener passed to initUI must not be null when a tap happens.
					listener.onClickPhoto(realPosition);
				}
			});
		}
	}

	/**
	 * photos should hold this row's items. Only the first four are used, and any column without a
	 * photo is made INVISIBLE so the grid keeps its spacing. Each item is cast to GBPhoto.
	 */
	public void refresh(List<GBItem> photos, Bitmap defaultIcon, int position) {
		currentPosition = position;
		
		for (int i = 0; i < icons.size(); i++) {
			if (i >= photos.size()) {
				icons.get(i).setVisibility(View.INVISIBLE);
				continue;
			}
			icons.get(i).setVisibility(View.VISIBLE);
			GBPhoto photo = (GBPhoto) photos.get(i);
			
			// Loads the square variant of each photo, with defaultIcon as the placeholder.
			DataManager.instance().loadItemImage(photo.getPhotoImageSquare().getUrl(), 
					icons.get(i), defaultIcon, false, true, false);
		}
	}
}
