/*
 * Shows the user's bookmarked items in a list, with an empty-state panel when there are none and a
 * navbar edit button that switches the adapter into edit mode. Tapping a row opens a detail
 * activity. The activity is picked from the item type and from the detail template of the section
 * the item was bookmarked under. Deleting a row fades it out, reloads the favorites, and slides
 * the remaining rows from their old positions to their new ones. onCreateView must run before
 * onResume and the delete callbacks, since they use favoritesList, mAdapter and emptyContainer,
 * which onCreateView sets.
 */
package com.obvizo.v2.fragments.bookmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.BookmarkListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives delete taps from the adapter and banner results from the ads manager; mAdView and
 * mNavbar come from the base fragment.
 */
public class BookmarkListClassic extends SimpleNavbarFragment implements BookmarkListClassicAdapter.BookmarkRemoveItemListener, AdsManagerListener {

	private static final String TAG = BookmarkListClassic.class.getSimpleName();
	private AdsBannerManager bannerManager;
	private BookmarkListClassicAdapter mAdapter;
	private ListView favoritesList;
	private RelativeLayout emptyContainer;
	
	/**
	 * Maps each bookmarked item to the section id whose detail template opens it. It is reloaded
	 * from DataManager after every change because this fragment never edits it directly.
	 */
	private Map<GBItem, String> mFavoritesMap;
	/**
	 * Row tops keyed by adapter item id, captured just before a deletion relayout and cleared in
	 * the following pre-draw pass.
	 */
	HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
	
	/**
	 * Navbar button background with the section's button opacity already merged in; computed in
	 * onCreateView and reused each time refreshLayoutComponents rebuilds the edit button.
	 */
	private int mButtonBackgroundColor = 0;
	
	public BookmarkListClassic() {
		super();
		mFavoritesMap = DataManager.instance().getFavorites();
	}

	public BookmarkListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
		mFavoritesMap = DataManager.instance().getFavorites();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
				
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Attaches the fragment layout to the base class content view at once, so the findViewById
		// calls on v below can reach its children.
		inflater.inflate(R.layout.bookmark_list_classic_fragment, getContentView(), true);
		
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		// Adds the navbar height to the configured top margin so content starts below the navbar.
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + getResources().getDimensionPixelOffset(R.dimen.navbar_height);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);		
		
		mButtonBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
		float buttonOpacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
		mButtonBackgroundColor = UiUtils.addOpacity(mButtonBackgroundColor, buttonOpacity);		
				
		emptyContainer = (RelativeLayout) v.findViewById(R.id.bookmarks_empty);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		emptyContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), opacity));
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp1.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		// The empty panel takes all four configured margins as outer margins.
		emptyContainer.setLayoutParams(lp1);
		
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		
		v.findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
		
		TextView tv = (TextView) v.findViewById(R.id.bookmark_nocontent_text);
		tv.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));
		tv.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
		tv.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
		tv.setText(Settings.getGbsettingsSectionsEmptytext(mSectionId));
				
		favoritesList = (ListView) v.findViewById(R.id.boorkmarks_list);
		UiUtils.reinitListView(favoritesList);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list keeps only the horizontal margins outside; the vertical ones become inner
		// padding on the next lines.
		lp2.setMargins(marginLeft, 0, marginRight, 0);
		favoritesList.setLayoutParams(lp2);
		favoritesList.setPadding(0, marginTop, 0, marginBottom);
		// Reloads the map so the adapter and the click handler start from current favorites rather
		// than those read in the constructor.
		mFavoritesMap = DataManager.instance().getFavorites();
		mAdapter = new BookmarkListClassicAdapter(this, getActivity(), mSectionId, this);
		favoritesList.setAdapter(mAdapter);
		favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// getFavoritesList builds a fresh list from the map's key set on each click, so
				// position is resolved against the map's current iteration order.
				GBItem currentItem = getFavoritesList().get(position);

				String sectionIdToUse = mFavoritesMap.get(currentItem);

				GBLog.d(TAG, "Item " + currentItem.getId() + " sera ouvert avec la section " + sectionIdToUse);

				// Uses the template of the section stored for this item, not the section of this
				// fragment.
				SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionIdToUse);

				Class<?> detailClass = null;

				// Video and sound items also accept the matching article toolbar templates.
				// Anything unmatched falls back to the classic activity for articles and videos,
				// and to the toolbar-up activity for sound. Example: a SOUND item with
				// ARTICLE_DETAIL_TOOLBARUP fails both the swipe and android checks and opens
				// SoundPodcastDetailToolbarUpActivity. Other item types leave detailClass null,
				// and nothing opens.
				switch (currentItem.getItemType()) {
				case ARTICLE:
					if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {					
						detailClass = ArticleDetailToolbarUpActivity.class;					
					} else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)  {
						detailClass = ArticleDetailToolbarAndroidActivity.class;
					} else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)  {
						detailClass = ArticleDetailToolbarSwipeActivity.class;
					} else {
						detailClass = ArticleDetailClassicActivity.class;
					}
					break;
				case VIDEO:
					if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBARUP || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {					
						detailClass = VideoDetailToolbarUpActivity.class;					
					} else if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBAR_ANDROID || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)  {
						detailClass = VideoDetailToolbarAndroidActivity.class;
					} else if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBAR_SWIPE || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)  {
						detailClass = VideoDetailToolbarSwipeActivity.class;
					} else {
						detailClass = VideoDetailClassicActivity.class;
					}
					break;
				case PHOTO:
					detailClass = PhotoDetailActivity.class;
					break;
				case SOUND:
					if (type == SettingsConstants.TemplateType.SOUND_DETAIL_TOOLBAR_SWIPE || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {					
						detailClass = SoundPodcastDetailToolbarSwipeActivity.class;					
					} else if (type == SettingsConstants.TemplateType.SOUND_DETAIL_TOOLBAR_ANDROID || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)  {
						detailClass = SoundPodcastDetailToolbarAndroidActivity.class;
					} else {
						detailClass = SoundPodcastDetailToolbarUpActivity.class;
					}
					break;
				default:
					break;
				}

				if (detailClass != null) {
					Activity currentActivity = getActivity();
					Intent i = new Intent(currentActivity, detailClass);

					// The detail screen receives a one-item list under two keys; selectedItem 0
					// points at that single item.
					ArrayList<GBItem> itemsList = new ArrayList<GBItem>();
					itemsList.add(currentItem);

					i.putParcelableArrayListExtra("items", itemsList);
					i.putParcelableArrayListExtra("items_parcel", itemsList);
					i.putExtra("selectedItem", 0);
					// Despite the key name, the value is the section id string, not an index.
					i.putExtra("sectionIndex", sectionIdToUse);

					Activity itemActivity = getActivity();
					GBLog.w(TAG, itemActivity.getClass().getName());

					itemActivity.startActivity(i);
				}
			}
		});
				
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads favorites on each resume so bookmarks changed elsewhere show up, then rebuilds
		// the navbar and redraws the rows.
		mFavoritesMap = DataManager.instance().getFavorites();
		refreshLayoutComponents();
		((BookmarkListClassicAdapter) favoritesList.getAdapter()).notifyDataSetChanged();
		
		// The banner manager is created once per fragment instance; later resumes only refresh its
		// banner.
		if (bannerManager == null) {
			bannerManager = new AdsBannerManager(getActivity(), this, false);
		} else {
			bannerManager.refreshBanner(getActivity());
		}
		
	}
	
	/**
	 * Shows either the list or the empty panel. It then rebuilds the right navbar buttons from
	 * scratch, so repeated calls never stack duplicate edit buttons. The edit button exists only
	 * while at least one favorite remains.
	 */
	private void refreshLayoutComponents() {
		favoritesList.setVisibility(mFavoritesMap.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		emptyContainer.setVisibility(mFavoritesMap.isEmpty() ? View.VISIBLE : View.INVISIBLE);		
		
		mNavbar.removeRightButtons();
		if (mFavoritesMap.size() > 0) {
			
			CommonNavbarButton editButton = new CommonNavbarButton(getActivity());
			editButton.initUI(getActivity(), retrieveEditButtonText(), Settings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId), null, mButtonBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT, false, false);
			mNavbar.addRightButton(editButton	, new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						// After toggling, the navbar is rebuilt so the button label switches
						// between Finish and Edit, as read by retrieveEditButtonText.
						mAdapter.toggleEditMode();
						mAdapter.notifyDataSetChanged();
						refreshLayoutComponents();
					}
				});
		}
	}
	
	private String retrieveEditButtonText() {
		return mAdapter.isEditMode() ? Languages.getFinish() : Languages.getEdit();
	}
	
	/**
	 * Returns a new list on every call; changing it does not affect the map.
	 */
	public List<GBItem> getFavoritesList() {
		return new ArrayList<GBItem>(mFavoritesMap.keySet());
	}

	@Override
	public void onAdExists(View v) {
		mAdView.removeAllViews();
		mAdView.addView(v);
		mAdView.setVisibility(View.VISIBLE);		
	}
	@Override
	public void onAdExists(NativeAd ad) { /*not implemented */ }
	
	@Override
	public void onAdFailed() {
		mAdView.setVisibility(View.GONE);
	}

	/**
	 * Items that are downloaded or still downloading (checked only on API 9 and up) get a choice
	 * dialog; all others are unbookmarked and animated out at once. The dismiss listener reloads
	 * the map and navbar however the dialog closes, including on cancel.
	 */
	@Override
	public void onDeleteTap(final GBItem itemToUnbookmark, final View viewToDelete) {
		
		if (Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(itemToUnbookmark)) {
			AlertDialog alert	 = buildAlertDialogToRemovePodcast(getActivity(), itemToUnbookmark, viewToDelete).create();
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
				@Override
				public void onDismiss(DialogInterface dialog) {
					mFavoritesMap = DataManager.instance().getFavorites();
					mAdapter.notifyDataSetChanged();
					refreshLayoutComponents();
				}
			});
			alert.show();
		} else {
			
			DataManager.instance().deleteFavorite(itemToUnbookmark);
			animateAlphaDeletion(viewToDelete);
			
		}
		
	}
	
	@SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToRemovePodcast(Context c, final GBItem itemToUnbookmark, final View viewToDelete) {
		AlertDialog.Builder adb;
		// The themed builder constructor needs API 11, hence the version check and the lint
		// suppression.
		if(Utils.hasHoneycomb_API11()) {
			adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
		} else {
			adb = new AlertDialog.Builder(c);
		}
		adb.setCancelable(true);
		adb.setMessage(Languages.getRemoveFileOrFavorite());
		// The negative button removes both the bookmark and the downloaded file, then runs the
		// deletion animation. The positive button removes only the file, keeps the bookmark, and
		// leaves the row in place.
		adb.setNegativeButton(Languages.getFavorites(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataManager.instance().deleteFavorite(itemToUnbookmark);
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(itemToUnbookmark);
				animateAlphaDeletion(viewToDelete);
				dialog.dismiss();				
			}
			
		});
		
		adb.setPositiveButton(Languages.getFileInCache(),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(itemToUnbookmark);
				dialog.dismiss();				
			}
		});
		return adb;
	}

	private void animateAlphaDeletion(final View v) {
		
		// Disables the list so no tap lands on a row mid-animation; the first slide animation, or
		// onPreDraw if no row moves, re-enables it.
		favoritesList.setEnabled(false);
		
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(150);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Only after the 150 ms fade does the data reload happen, so the row stays visible
				// while it fades.
				animateOtherViews(favoritesList, v);			}
		});
				
		v.startAnimation(anim);
	}
	
	private void animateOtherViews(final ListView listview, final View viewToRemove) {
		// Records the top of every visible row except the deleted one, keyed by stable item id,
		// before the adapter changes.
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		for (int i = 0; i < listview.getChildCount(); ++i) {
			View child = listview.getChildAt(i);
			int position = firstVisiblePosition + i;
			long itemId = mAdapter.getItemId(position);
			
			if(child != viewToRemove) {
				mItemIdTopMap.put(itemId, child.getTop());
			}
		}
		
		// Retrieve observer and set listener
		final ViewTreeObserver observer = listview.getViewTreeObserver();
		// The pre-draw pass runs after the data change below has laid out the rows but before they
		// are drawn, so each row can be drawn offset back to its old spot and animated home.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {

				//Remove listener
				observer.removeOnPreDrawListener(this);

				// Only the first animation re-enables the list when it ends
				boolean firstAnimation = true;
				int firstVisiblePosition = listview.getFirstVisiblePosition();
				
				for (int i = 0; i < listview.getChildCount(); ++i) {
					final View child = listview.getChildAt(i);
					int position = firstVisiblePosition + i;
					long itemId = mAdapter.getItemId(position);
					Integer startTop = mItemIdTopMap.get(itemId);
					int top = child.getTop();						

					// A row with no recorded top just scrolled into view. It is assumed to enter
					// from one row height below, or from above when it is the first child.
					// Example: height 100 and divider 1 for child 3 now at top 300 give startTop
					// 401.
					if(startTop == null) {
						int childHeight = child.getHeight() + listview.getDividerHeight();						
						startTop = top + (i > 0 ? childHeight : -childHeight);						
					}

					// delta is the offset back to the old position. Example: a row recorded at 200
					// that now sits at 100 gets delta 100, so it starts 100 px lower and slides up
					// to 0.
					int delta = startTop - top;
					if(delta != 0) {
						
						// Only the first moving row gets the re-enable action. All slides last 150
						// ms, so the list unlocks when they finish together.
						Runnable endAction = (firstAnimation) ? 
								new Runnable() {
									
									@Override
									public void run() {
										favoritesList.setEnabled(true);
									}
								}
							: null;							
						firstAnimation = false;
						moveView(child, 0, 0, delta, 0, endAction);
					}
				}

				// No row moved, so no animation will re-enable the list; it is done here instead.
				if (firstAnimation) {
					favoritesList.setEnabled(true);
				}

				// Clears the recorded tops so they cannot leak into the next deletion.
				mItemIdTopMap.clear();
				return true;
			}
		});
		
		// The listener is registered before this reload, so the relayout it triggers is the one
		// the pre-draw pass measures.
		mFavoritesMap = DataManager.instance().getFavorites();
		mAdapter.notifyDataSetChanged();		
		refreshLayoutComponents();
	}
	
	@SuppressLint("NewApi")
	private void moveView(View view, float startX, float endX, float startY, float endY, Runnable endAction) {
		// A final copy is needed because the anonymous listener cannot capture endAction, which is
		// reassigned below.
		final Runnable finalEndAction = endAction;
		if (Utils.hasHoneycomb_API11()) {
			view.animate().setDuration(150);
			if (startX != endX) {				
				ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startX, endX);
				anim.setDuration(150);
				anim.start();					
				setAnimatorEndAction(anim, endAction);
				endAction = null;
			}
			if (startY != endY) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, endY);
				anim.setDuration(150);
				anim.start();	
				setAnimatorEndAction(anim, endAction);
			}
		} else {
			TranslateAnimation translator = new TranslateAnimation(startX, endX, startY, endY);
			translator.setDuration(150);
			view.startAnimation(translator);
			
			if (endAction != null) {
				view.getAnimation().setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						finalEndAction.run();
					}
				});
			}						
		}		
	}

	@SuppressLint("NewApi")
	private void setAnimatorEndAction(Animator animator, final Runnable endAction) {
		if(endAction != null) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					endAction.run();
				}
			});
		}
	}	
}
