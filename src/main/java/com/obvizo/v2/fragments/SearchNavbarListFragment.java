/*
 * Adds an optional search bar on top of a navbar list section: when the section's settings enable
 * search, onCreateView inflates the bar, styles it from settings and wires a completion list of
 * past keywords. A global layout listener on the content view compares the visible window frame
 * with the screen height to detect the soft keyboard. When the keyboard appears, the root view
 * slides up by the navbar and circle band height and the completion list is placed under the edit
 * field; when it goes, the slide is reversed. Submitting from the keyboard and tapping a past
 * keyword both go through search, which fills the section's URL pattern and pushes a result list
 * fragment.
 */
package com.obvizo.v2.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.SearchCompletionListAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.search.ResultSearchList;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchNavbarListFragment extends SimpleNavbarListFragment implements Animation.AnimationListener, TextView.OnEditorActionListener {
	
	private static final String TAG = SearchNavbarListFragment.class.getSimpleName();

    /**
     * Inflated search bar layout; onCreateView assigns it only when search is enabled for the
     * section.
     */
    public LinearLayout mSearchLL;
    public boolean mSearchEnabled;
    private EditText mSearchEditText;
    
    /**
     * True while the keyboard counts as open and the root view is slid up; it keeps the listener
     * from restarting the slide on every layout pass.
     */
    private boolean isAnimatedUp;
    private int delta;
    /**
     * Keywords already searched from the edit field, newest first and without duplicates; the
     * completion adapter shows this list, and tapping a row searches the keyword at that position.
     */
    private List<String> mSearchCompletionItems;
    private ListView mSearchCompletionList;
    
    /**
     * Search URL from settings with a [KEYWORDS] placeholder that search replaces with the encoded
     * keywords.
     */
    private String mSearchUrlPattern;
    protected String mSearchUrl;

    
    private int marginLeft;
    private int marginRight;
    
    /**
     * Keyboard height, measured the first time the height gap exceeds 100 px; it stays 0 until
     * then.
     */
    private int keyBoardHeight;
    private int heightStatusBar;
    
    protected int marginTop;
    private int circleBandHeight;

    public SearchNavbarListFragment() {
    	super();
    }
    
    public SearchNavbarListFragment(String sectionId, int pSubsectionIndex) {
    	super(sectionId, pSubsectionIndex);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = super.onCreateView(inflater, container, savedInstanceState);
    	mSearchEnabled = Settings.getGbsettingsSectionsSearchenabled(mSectionId);
    	
    	if (mSearchEnabled) {
	    	mSearchUrlPattern = Settings.getGbsettingsSectionsSearchurl(mSectionId);
	    	
	    	marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
	    	marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
	    	marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
	    	
	    	LayoutInflater li = LayoutInflater.from(getActivity());
	    	mSearchLL = (LinearLayout) li.inflate(R.layout.search_cell, null);
	    	
	    	//background
	    	RelativeLayout searchRL = (RelativeLayout) mSearchLL.findViewById(R.id.search_rl);
	    	Drawable connectBackground = DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsSearchbarBackgroundimageImageUrl(mSectionId));

	    	// If the settings drawable holds no bitmap, the section's plain search bar colour is
	    	// used instead.
	    	if ((((BitmapDrawable) connectBackground).getBitmap()) == null){
	    		connectBackground = new ColorDrawable(Settings.getGbsettingsSectionsSearchbarBackgroundcolor(mSectionId));
	    	}
	    	
	    	searchRL.setBackgroundDrawable(connectBackground);
	    	
	    	mSearchEditText = (EditText) searchRL.findViewById(R.id.searchEdit);

	    	int margin = getResources().getDimensionPixelOffset(R.dimen.common_padding);
	    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchEditText.getLayoutParams();
	    	layoutParams.setMargins(margin, 0, margin, 0);
	    	
	    	String searchbarHint = Settings.getGbsettingsSectionsSearchbarPlaceholder(mSectionId);
	    	if (Settings.getGbsettingsSectionsIsrtl(mSectionId)) {
	    		mSearchEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	    	}
	    	mSearchEditText.setHint(searchbarHint != null ? searchbarHint : Languages.getSearchPlaceholder());
	    	mSearchEditText.setOnEditorActionListener(this);
	    	
	    	View viewBg = mSearchLL.findViewById(R.id.search_view_margin);
	    	// The spacer view above the bar takes the section's top margin as its height, so the
	    	// bar sits below that margin.
	    	viewBg.getLayoutParams().height = marginTop;
	    	
	    	mSearchCompletionItems = new ArrayList<String>();
	    	mSearchCompletionList = (ListView) v.findViewById(R.id.search_completion_list);
	    	
			// The completion list background falls back from the search list colour to the section
			// list colour, then the global background, then a light grey, with 0 treated as unset
			// at each level.
			int background = Settings.getGbsettingsSectionsSearchbarSearchlistbackgroundcolor(mSectionId);
			if (background == 0){
				background = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
				if (background == 0){
					background = Settings.getGbsettingsBackgroundcolor();
					if (background == 0){
						background = Color.parseColor("#f7f7f7");
					}
				}
			}

			mSearchCompletionList.setBackgroundColor(background);
			
			mSearchCompletionList.setAdapter(new SearchCompletionListAdapter(mSearchCompletionItems, getActivity(), mSectionId));
			mSearchCompletionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	    			// Hiding the keyboard lets the layout listener see it close and slide the root
	    			// view back while search pushes the result fragment.
	    			mSearchEditText.setText("");
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					String keywords = mSearchCompletionItems.get(position);
					
					search(keywords);
				}
			});
			
			// Registered only when search is enabled; onDestroyView removes this same listener
			// object.
			getContentView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
    	}
		
		return v;		
	}
    
    @Override
    public void onDestroyView() {
    	getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		
    	super.onDestroyView();
    }	

    /**
     * Runs on each layout pass of the content view and infers the keyboard from the gap between
     * screen height and the visible window frame. Example: a 1920 px screen, a 1100 px visible
     * frame and a 75 px status bar give 1920 - 1100 - 75 = 745, which is above 100, so the
     * keyboard counts as open.
     */
    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {
			// The circle band adds to the slide distance only while it is shown.
			circleBandHeight = mCircleBand.isShown() ? getResources().getDimensionPixelSize(R.dimen.circleband_height) : 0;
			
			Rect r = new Rect();
			getContentView().getWindowVisibleDisplayFrame(r);
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			int heightDifference = screenHeight - (r.bottom - r.top);
			
			// The status bar is subtracted only while the keyboard height is still unknown; once
			// that height is above 100, later passes compare the raw gap.
			if (keyBoardHeight <= 100) {
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					heightStatusBar = getResources().getDimensionPixelSize(resourceId);
					heightDifference -= heightStatusBar;
				}
					
				if (heightDifference > 100) {
					keyBoardHeight = heightDifference;
				}
			}
			
			// Gaps of 100 px or less count as no keyboard.
			if (heightDifference > 100) {
				if (!isAnimatedUp) {
					isAnimatedUp = true;
					mSearchCompletionList.setVisibility(View.VISIBLE);

					int margin = keyBoardHeight;
					if (Utils.hasHoneycomb_API11()) {
						int navBarHeight = getResources().getDimensionPixelOffset(R.dimen.navbar_height);
						int offset = margin - (navBarHeight + circleBandHeight);

						// Slides the whole root view up by the navbar plus circle band height over
						// 200 ms; ObjectAnimator needs API 11, so older devices skip the slide.
						ObjectAnimator rootAnimation = ObjectAnimator.ofFloat(mRootView, "translationY", 0, - navBarHeight - circleBandHeight);
						rootAnimation.setDuration(200);
						rootAnimation.start();
					}
					
					// r is reused for the edit field's on-screen rectangle; its bottom minus a
					// small dimen becomes the list's top margin. Example: bottom 300 and a dimen
					// of 8 give a top margin of 292.
					mSearchEditText.getGlobalVisibleRect(r);
					
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchCompletionList.getLayoutParams();
					int correctif = getResources().getDimensionPixelOffset(R.dimen.search_completion_list_margin);
					
					GBLog.d(TAG, "R = "+r);
					layoutParams.setMargins(marginLeft, (r.bottom - correctif), marginRight, 0);
					mSearchCompletionList.setLayoutParams(layoutParams);
					((BaseAdapter)mSearchCompletionList.getAdapter()).notifyDataSetChanged();
					
					// Focus goes back to the field after the list is placed.
					mSearchEditText.requestFocus();
				}
			} else {
				// Closing hides the list, clears typed text and reverses the slide from the same
				// offset back to 0.
				if (isAnimatedUp) {
					isAnimatedUp = false;
					mSearchCompletionList.setVisibility(View.GONE);
					mSearchEditText.setText("");
					
					if (Utils.hasHoneycomb_API11()) {
						int navBarHeight = getResources().getDimensionPixelOffset(R.dimen.navbar_height);

						ObjectAnimator rootAnimation = ObjectAnimator.ofFloat(mRootView, "translationY", - navBarHeight - circleBandHeight, 0);
						rootAnimation.setDuration(200);
						rootAnimation.start();
					}
				}
			}
		}
	};
    
    /**
     * Uri.encode percent-escapes the keywords, so "a b" becomes "a%20b", and String.replace
     * substitutes every [KEYWORDS] occurrence in the pattern.
     */
    public void search(String keywords) {
    	keywords = Uri.encode(keywords);
		String url = mSearchUrlPattern;
		url = url.replace("[KEYWORDS]", keywords);
		
    	// The result fragment receives the URL through its mSearchUrl field and shows a back
    	// button instead of the menu button.
    	ResultSearchList rsList = new ResultSearchList(mSectionId, mSubsectionIndex);
    	rsList.mSearchUrl = url;
    	rsList.showMenuButton(false);
    	rsList.showBackButton(true);
    	
		((RootActivity)getActivity()).pushFragment(mSectionId, rsList, R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
    }

	/**
	 * When a view Animation ends, it is cleared and the root view's layout bounds are moved
	 * vertically by delta.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		mRootView.clearAnimation();
		
		GBLog.d(null, mRootView.getLeft()+"/"+(mRootView.getTop()+delta)+"/"+mRootView.getRight()+"/"+(mRootView.getBottom()+delta));
		
		mRootView.layout(mRootView.getLeft(), mRootView.getTop()+delta, mRootView.getRight(), mRootView.getBottom()+delta);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * Only the search IME action is handled. A non-empty query goes to the front of the completion
	 * list, the field is cleared and search runs; empty input still hides the keyboard. Returning
	 * true consumes the action, while other actions return false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		String keywords = v.getText().toString();
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// ajout du mot clef dans le cache
			if (keywords.length() > 0) {
				// A repeated keyword keeps its old position instead of moving to the front.
				if (!mSearchCompletionItems.contains(keywords))
					mSearchCompletionItems.add(0, keywords);
				
				v.setText("");
				
				
				search(keywords);
			}
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			handled = true;
		}
		
		return handled;
	}
}
