/*
 * Shows a list row that offers one content-submission action (photo, video or article) defined for
 * a service at an index within a section. initUI styles the texts, builds the icon from a settings
 * bitmap with a texture or tint, and chooses a per-type title and description that are handed to
 * Settings lookups. setUpTheRightOnClickListener makes a tap open SubmitDetailClassicActivity with
 * the type, index and section stored by initUI.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SubmitDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SubmitListClassicCell extends CommonCell2 {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

	private TextView mTitle;
	private ImageView mIcon;
	private TextView mInstructions;
	private String mServiceType;
	private int mServiceIndex;
	private String mSectionId;;

	public SubmitListClassicCell(Context context) {
		super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.submit_list_cell, vg, true);
	}
	
	/**
	 * The section and index select this service in the settings; they drive the icon, title and
	 * description lookups and are kept for the click intent. borderColor goes to the parent as the
	 * separator color.
	 */
	public void initUI(Context c, Typeface titleFont, int titleTextSize, int titleTextColor, Typeface instructionFont, int instructionTextSize, int instructionTextColor,  int backgroundColor, int cellBorderColor, String serviceType, SettingsConstants.SeparatorType borderType, int borderColor, String section, int index,
	                   Bitmap iconTexture, int iconTint, boolean isRtl){
        super.initUI(c, cellBorderColor, borderType, borderColor);

		mTitle = (TextView) findViewById(R.id.submit_action_title);
		mInstructions = (TextView) findViewById(R.id.submit_action_instruction);
		mIcon = (ImageView) findViewById(R.id.submit_icon);
		
		this.setBackgroundColor(backgroundColor);
		mTitle.setTextColor(titleTextColor);
		mTitle.setTypeface(titleFont);
		mTitle.setTextSize(titleTextSize);
		mInstructions.setTextColor(instructionTextColor);
		mInstructions.setTypeface(instructionFont);
		mInstructions.setTextSize(instructionTextSize);
		mSectionId = section;
		mServiceIndex = index;

		if (isRtl){
		    mTitle.setGravity(Gravity.RIGHT);
		    mInstructions.setGravity(Gravity.RIGHT);
            ((LinearLayout) findViewById(R.id.submit_text_container)).setGravity(Gravity.RIGHT);
		}
		
		// The icon URL comes from the settings for this section and index. A null bitmap hides the
		// icon, and otherwise it is combined with iconTexture or iconTint through UiUtils.
		Bitmap baseIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsServicesIconImageurl(section, index));
		
		if (baseIcon != null) {
			mIcon.setImageDrawable(new BitmapDrawable(GBApplication.getAppResources(), UiUtils.createTexturedOrColoredBitmap(baseIcon, iconTexture, iconTint)));
		}
		else {
			mIcon.setVisibility(View.GONE);
		}
		
		mServiceType = serviceType;
		
		// Empty defaults mean an unrecognised type still passes "" to the Settings lookups after
		// the warning is logged.
		String newDescription = "";
		String newTitle = "";
		
		// contentEquals matches exactly and is case-sensitive, so "Photo" falls through to the
		// warning; a null serviceType throws NullPointerException.
		if (serviceType.contentEquals("photo")){
			newTitle = Languages.getSubmitPhoto();
			newDescription = Languages.getUsePhotoInstructions();
		}
		else if (serviceType.contentEquals("video")){
			newTitle = Languages.getSubmitVideo();
			newDescription = Languages.getUseVideoInstructions();
		}
		else if (serviceType.contentEquals("article")){
			newTitle = Languages.getSubmitText();
			newDescription = Languages.getWriteTextInApp();
		}
		else{
			GBLog.w(TAG, "can't catch the submission type");
		}
		
		// The per-type text chosen above is passed as the third argument; for "video", title gets
		// Languages.getSubmitVideo() and the description gets getUseVideoInstructions().
		mTitle.setText(Settings.getGbsettingsSectionsServicesTitle(section, index, newTitle));
		mInstructions.setText(Settings.getGbsettingsSectionsServicesDescription(section, index, newDescription));
	}
	
	public String getServiceType() {
		return mServiceType;
	}
	
	public void setUpTheRightOnClickListener() {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read when the row is tapped, not when the listener is set, so
				// initUI must have run before any tap. The extra keys have to match the names the
				// detail activity reads.
				Intent intent = new Intent(getContext(), SubmitDetailClassicActivity.class);
				intent.putExtra("submitServiceType", mServiceType);
				intent.putExtra("serviceIndex", mServiceIndex);
				intent.putExtra("sectionId", mSectionId);
			    getContext().startActivity(intent);
			}
		});
	}
}
