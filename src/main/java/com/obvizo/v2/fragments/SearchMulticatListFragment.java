package com.obvizo.v2.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.search.ResultSearchList;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * A page of a multi-category list which shows, when the section enables it, a search cell
 * at the top of its list (under the first cell). Launching a search opens the results list.
 */
public abstract class SearchMulticatListFragment extends SimpleMulticatListFragment implements TextView.OnEditorActionListener {

	private static final String TAG = SearchMulticatListFragment.class.getSimpleName();

	public LinearLayout mSearchLL;
	public boolean mSearchEnabled;
	private EditText mSearchEditText;
	private View mSearchViewMargin;

	private String mSearchUrlPattern;

	public SearchMulticatListFragment() {
		super();
	}

	public SearchMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Every page of the pager holds its own top cell: a view can only be in one list
		mFirstCell = new ImageView(getActivity());

		// Read on each view creation. Only when it is true are mSearchLL, mSearchEditText,
		// mSearchViewMargin and the URL pattern set.
		mSearchEnabled = Settings.getGbsettingsSectionsSearchenabled(mSectionId);

		if (mSearchEnabled) {
			mSearchUrlPattern = Settings.getGbsettingsSectionsSearchurl(mSectionId);

			mSearchLL = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.search_cell, null);

			// background
			RelativeLayout searchRL = (RelativeLayout) mSearchLL.findViewById(R.id.search_rl);
			searchRL.setBackgroundDrawable(DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsSearchbarBackgroundimageImageUrl(mSectionId),
					Settings.getGbsettingsSectionsSearchbarBackgroundcolor(mSectionId)));

			mSearchEditText = (EditText) searchRL.findViewById(R.id.searchEdit);

			int margin = getResources().getDimensionPixelOffset(R.dimen.common_padding);
			RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) mSearchEditText.getLayoutParams();
			editParams.setMargins(margin, 0, margin, 0);

			if (Settings.getGbsettingsSectionsIsrtl(mSectionId)) {
				mSearchEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
			String searchbarHint = Settings.getGbsettingsSectionsSearchbarPlaceholder(mSectionId);
			mSearchEditText.setHint(searchbarHint != null ? searchbarHint : Languages.getSearchPlaceholder());
			// Only the keyboard's search action is acted on, in onEditorAction.
			mSearchEditText.setOnEditorActionListener(this);

			// The search cell carries the list's top margin
			mSearchViewMargin = mSearchLL.findViewById(R.id.search_view_margin);
			mSearchViewMargin.getLayoutParams().height = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		}

		return v;
	}

	/**
	 * For the templates which have no top margin (slideshows), the search cell has none either
	 */
	protected void removeSearchViewMargin() {
		// The margin view exists only when search is enabled, so this must run after onCreateView.
		if (mSearchEnabled) {
			mSearchViewMargin.getLayoutParams().height = 0;
			mSearchViewMargin.requestLayout();
		}
	}

	/**
	 * Height of the bars above the list (navbar, categories, sorting tabs): the place where the
	 * cell following the first cell shows when the list is at its top
	 */
	protected int getCategoryOffset() {
		Resources res = getResources();
		int offset = res.getDimensionPixelSize(R.dimen.navbar_height);

		if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
			offset += res.getDimensionPixelSize(R.dimen.circleband_height);
		} else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.PAGER) {
			offset += res.getDimensionPixelSize(R.dimen.category_pager_height);
		} else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
			offset += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
		}

		// A single sorting target shows no tabs, so the tab height is added only for two or more.
		// For example, navbar 150 + pager 120 + tabs 100 gives 370 px.
		if (Settings.getGbsettingsSectionsSortingTargetsEnabled(mSectionId).size() > 1) {
			offset += res.getDimensionPixelSize(R.dimen.sorting_tab_height);
		}

		return offset;
	}

	protected String getSearchUrlPattern() {
		return mSearchUrlPattern;
	}

	/**
	 * Opens the results of the search of the given keywords
	 */
	public void search(String keywords) {
		// mSearchUrlPattern is set only when search is enabled. The keywords are percent-encoded
		// before they go into the pattern: "red wine" becomes "red%20wine".
		String url = getSearchUrlPattern().replace("[KEYWORDS]", Uri.encode(keywords));
		GBLog.d(TAG, "search " + url);

		ResultSearchList rsList = new ResultSearchList(mSectionId, mSubsectionIndex);
		rsList.mSearchUrl = url;
		rsList.showMenuButton(false);
		rsList.showBackButton(true);

		((RootActivity) getActivity()).pushFragment(mSectionId, rsList, R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other actions return false so the key's default handling goes on.
		if (actionId != EditorInfo.IME_ACTION_SEARCH) {
			return false;
		}

		// Blank input only hides the keyboard. The text is kept and no search starts, but the
		// action is still consumed.
		String keywords = v.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		if (keywords.length() > 0) {
			// Cleared before the results open, so the field is empty on coming back.
			v.setText("");
			search(keywords);
		}
		return true;
	}
}
