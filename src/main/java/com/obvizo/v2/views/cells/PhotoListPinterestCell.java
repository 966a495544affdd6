/*
 * Shows a single photo as one tile of a photo list, using the photo's dedicated image variant. The
 * constructors inflate the tile into the base cell's cell_content container. initUI sets the
 * separator, padding, image view and background, and it must run before refresh. refresh stores
 * the position and starts loading the image.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PhotoListPinterestCell extends CommonCell2 {
	private final static String TAG = PhotoListPinterestCell.class.getSimpleName();
	/**
	 * Public fields, set in initUI and refresh.
	 */
	public ImageView img;
	public int currentPosition;

	public PhotoListPinterestCell(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);

		ViewGroup content = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		inflater.inflate(R.layout.photo_list_pinterest_cell, content, true);
	}

	public PhotoListPinterestCell(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		ViewGroup content = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		inflater.inflate(R.layout.photo_list_pinterest_cell, content, true);
	}
	
	public PhotoListPinterestCell(Context ctx) {
		super(ctx);

		ViewGroup content = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		inflater.inflate(R.layout.photo_list_pinterest_cell, content, true);
	}

	public void initUI(Context c, int bkgColor, int lineColor, int cellSpace) {
		// The base cell gets the line color with a plain separator, and then its common padding is
		// applied.
		super.initUI(c, lineColor, SettingsConstants.SeparatorType.PLAIN, 0);
		addCommonPadding();
		img = (ImageView) findViewById(R.id.pinterest_img);
		setBackgroundColor(bkgColor);
	}

	/**
	 * The position is stored before the image load starts, with defaultIcon as the placeholder.
	 */
	public void refresh(GBPhoto item, Bitmap defaultIcon, int position) {
		GBLog.e(TAG, position+" "+item.getPhotoImagePinterest().getUrl());
		currentPosition = position;
	    DataManager.instance().loadItemImage(item.getPhotoImagePinterest().getUrl(), 
	    		img, defaultIcon, false, true, false);
    }
}
