/*
 * Shows the selected category title with a down arrow and, on touch, opens a modal ListPopupWindow
 * anchored to itself that lists the section's category titles. The constructors only build the
 * title and arrow views. initUI reads height, background, colors, font and titles from settings,
 * creates the popup over mTitles and wires the click handlers. selectSubsection updates
 * mSelectedIndex and the shown title, and the popup paints the row at mSelectedIndex in the
 * selected color. Picking a different row selects it and notifies the SubsectionChangeListener,
 * while picking the current row only closes the popup.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar under the navbar showing the current category of the section;
 * a touch opens the list of the categories, choosing one switches to it.
 */
public class CategorieDropdown extends LinearLayout {

	private static final String TAG = CategorieDropdown.class.getSimpleName();

	private TextView mCurrentTitle;
	private TextView mArrow;
	private ListPopupWindow mPopup;
	private List<String> mTitles = new ArrayList<String>();
	private RootActivity.SubsectionChangeListener mListener;
	/**
	 * -1 means nothing is selected yet: no popup row gets the selected color, and the title stays
	 * empty until selectSubsection receives a valid index.
	 */
	private int mSelectedIndex = -1;
	private boolean mInitialized = false;

	private int mTitleColor;
	private int mTitleSelectedColor;
	/**
	 * These four styling values are kept in fields because the popup adapter reads them each time
	 * it builds a row.
	 */
	private int mTitleSize;
	private Typeface mTitleTypeface;

	public CategorieDropdown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createViews(context);
	}

	public CategorieDropdown(Context context, AttributeSet attrs) {
		super(context, attrs);
		createViews(context);
	}

	public CategorieDropdown(Context context) {
		super(context);
		createViews(context);
	}

	private void createViews(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mCurrentTitle = new TextView(context);
		mCurrentTitle.setSingleLine(true);
		mCurrentTitle.setGravity(Gravity.CENTER);
		addView(mCurrentTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mArrow = new TextView(context);
		// The arrow is a separate text view, so it takes the title color and size but keeps the
		// default typeface; only mCurrentTitle gets mTitleTypeface.
		mArrow.setText(" \u25BE");
		addView(mArrow, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void initUI(Context context, String sectionId, RootActivity.SubsectionChangeListener listener) {
		mListener = listener;

		int height = getResources().getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
		ViewGroup.LayoutParams params = getLayoutParams();
		// When the view already has layout params, its height is forced to the dimension. Without
		// params, for example before it is added to a parent, only a minimum height can be set.
		if (params != null) {
			params.height = height;
			setLayoutParams(params);
		} else {
			setMinimumHeight(height);
		}

		final Drawable background = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(sectionId),
				Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(sectionId));
		setBackgroundDrawable(background);

		mTitleColor = Settings.getGbsettingsSectionsCategoriesCircleTitlefontColor(sectionId);
		mTitleSelectedColor = Settings.getGbsettingsSectionsCategoriesCircleTitleselectedcolor(sectionId);
		mTitleSize = Settings.getGbsettingsSectionsCategoriesCircleTitlefontSize(sectionId);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsCategoriesCircleTitlefontUrl(sectionId));

		mCurrentTitle.setTextColor(mTitleColor);
		mCurrentTitle.setTextSize(mTitleSize);
		mCurrentTitle.setTypeface(mTitleTypeface);
		mArrow.setTextColor(mTitleColor);
		mArrow.setTextSize(mTitleSize);

		// Clearing first stops a repeated initUI from appending the titles twice. The ArrayAdapter
		// built below is given this same list object.
		mTitles.clear();
		// With zero categories mTitles stays empty, and the click handler then never shows the
		// popup.
		int nbCategories = Settings.getGbsettingsSectionsSubsectionsCount(sectionId);
		for (int i = 0; i < nbCategories; i++) {
			mTitles.add(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i));
		}

		// Each initUI call builds a new popup. The click handlers read the mPopup field, so they
		// always act on the latest one.
		mPopup = new ListPopupWindow(context);
		mPopup.setAnchorView(this);
		mPopup.setModal(true);
		mPopup.setBackgroundDrawable(DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(sectionId),
				Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(sectionId)));
		mPopup.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mTitles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// Rows are recycled through convertView, so the color is set on every call and for
				// every row. Otherwise a reused row could keep the selected color after the
				// selection changes.
				tv.setTextColor(position == mSelectedIndex ? mTitleSelectedColor : mTitleColor);
				tv.setTextSize(mTitleSize);
				tv.setTypeface(mTitleTypeface);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		});
		mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes on any choice, including the category already shown.
				mPopup.dismiss();
				// Re-choosing the shown category notifies nobody. selectSubsection runs before the
				// listener, so the title has already changed when the listener is told.
				if (position != mSelectedIndex) {
					selectSubsection(position);
					mListener.notifyChangeSubsection(position);
				}
			}
		});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopup.isShowing()) {
					mPopup.dismiss();
				} else if (!mTitles.isEmpty()) {
					mPopup.show();
				}
			}
		});

		mInitialized = true;
	}

	public void selectSubsection(int index) {
		// With three titles, for example, -1 or 3 is logged and ignored, leaving the previous
		// selection and title untouched.
		if (index < 0 || index >= mTitles.size()) {
			GBLog.w(TAG, "Impossible to select category " + index);
			return;
		}
		mSelectedIndex = index;
		mCurrentTitle.setText(mTitles.get(index));
	}

	public boolean hasBeenInitialized() {
		return mInitialized;
	}
}
