/*
 * Runs the search screen of a users section: keywords typed in a searchbar open a results
 * fragment. onCreateView replaces the navbar buttons with a single back button and focuses the
 * edit field. onEditorAction reacts only to the search action, hides the keyboard and calls search
 * for non-blank text. search picks grid or list results from the section template and pushes them
 * onto the back stack, so back returns to this screen.
 */
package com.obvizo.v2.fragments.users;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleSearchbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Search screen of a users section (in UsersSearchActivity): the keywords typed in the searchbar
 * open the users found, in a list or a grid as the section shows its users.
 */
public class UsersSearchFragment extends SimpleSearchbarFragment implements TextView.OnEditorActionListener {

	private static final String TAG = UsersSearchFragment.class.getSimpleName();

	/**
	 * This is the searchbar's edit field, set in onCreateView.
	 */
	private TextView mSearchEdit;

	/**
	 * Fragments need a public no-argument constructor so the platform can re-create them.
	 */
	public UsersSearchFragment() {
		super();
	}

	/**
	 * Private, so callers build the fragment with a section through newInstance.
	 */
	private UsersSearchFragment(String sectionId) {
		super(sectionId);
	}

	public static UsersSearchFragment newInstance(String sectionId) {
		return new UsersSearchFragment(sectionId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The search has its own activity: back closes it
		showBackButton(false);
		// All three standard buttons are hidden and one back button is added. It calls
		// onBackPressed, which pops a shown result first and otherwise closes the activity.
		showMenuButton(false);
		showHomeButton(false);
		mSearchbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		mSearchEdit = mSearchbar.getEdit();
		String hint = Settings.getGbsettingsSectionsSearchbarPlaceholder(mSectionId);
		// A section placeholder that is not valid falls back to the shared search placeholder.
		mSearchEdit.setHint(Utils.isStringValid(hint) ? hint : Languages.getSearchPlaceholder());
		if (Settings.getGbsettingsSectionsIsrtl(mSectionId)) {
			mSearchEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		mSearchEdit.setOnEditorActionListener(this);
		mSearchEdit.requestFocus();

		return v;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other editor actions return false, so their default handling goes on.
		if (actionId != EditorInfo.IME_ACTION_SEARCH) {
			return false;
		}

		String keywords = v.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden even for blank input, and true is returned either way. For
		// example, "   " trims to "" and runs no search.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		if (keywords.length() > 0) {
			search(keywords);
		}
		return true;
	}

	/**
	 * Shows the users found for the keywords, over this screen (back comes back to it)
	 */
	public void search(String keywords) {
		GBLog.d(TAG, "search users " + keywords);

		Fragment result;
		// Only USER_LIST_GRID gives a grid; any other template shows the classic list.
		if (Settings.getGbsettingsSectionsTemplate(mSectionId) == SettingsConstants.TemplateType.USER_LIST_GRID) {
			result = UsersListGridResultFragment.newInstance(mSectionId, keywords);
		} else {
			result = UsersListClassicResultFragment.newInstance(mSectionId, keywords);
		}

		// The new screen slides in right to left, and on pop it slides back left to right.
		// addToBackStack keeps this screen so back restores it.
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right)
				.replace(R.id.container, result)
				.addToBackStack(null)
				.commit();
	}
}
