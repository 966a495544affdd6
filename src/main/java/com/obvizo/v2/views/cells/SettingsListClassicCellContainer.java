/*
 * A vertical LinearLayout that starts with an inflated section title, styled by initContainer with
 * background, text, font, size and color. Both constructors inflate the same layout and look up
 * the title, so initContainer works whichever constructor built the view.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SettingsListClassicCellContainer extends LinearLayout{

	private TextView mTitleTextView;
	// ================================================================================================
	//                                                                              CONSTRUCTOR
	// ================================================================================================

	public SettingsListClassicCellContainer(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.settings_list_classic_subpart, this, true);
		mTitleTextView = (TextView) findViewById(R.id.settings_list_classic_infos_title_textview);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
    public SettingsListClassicCellContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.settings_list_classic_subpart, this, true);
        mTitleTextView = (TextView) findViewById(R.id.settings_list_classic_infos_title_textview);
        this.setOrientation(LinearLayout.VERTICAL);
    }
    
    public void initContainer(int listBackgroundColor,
    		String string,
    		int stringColor,
    		int stringSize,
    		Typeface stringTypeFace,
    		Boolean isRTL){
    	
    	// The container takes the list color while the title is made transparent, so that color
    	// shows behind the title.
    	this.setBackgroundColor(listBackgroundColor);
    	// isRTL is a Boolean, so a null value throws NullPointerException on unboxing; false keeps
    	// the layout's gravity.
    	if(isRTL){
    		mTitleTextView.setGravity(Gravity.RIGHT);
    	}
    	mTitleTextView.setText(string);
    	mTitleTextView.setTextColor(stringColor);
    	mTitleTextView.setTextSize(stringSize);
    	mTitleTextView.setTypeface(stringTypeFace);
		mTitleTextView.setBackgroundColor(Color.TRANSPARENT);
		// Long titles are cut to one line ending in an ellipsis.
		mTitleTextView.setSingleLine();
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
    	
    }
}
