/*
 * Shows a swipeable pager of sound or podcast items from one section, and adds a floating mini
 * player, favorites with optional downloads, font sizing, sharing and comments. The intent
 * supplies the sound list, the section and the start page, and each page gets a
 * SoundPodcastDetailFragment built from that shared list. Toolbar and mini-player callbacks act on
 * the sound at the current pager page. A broadcast receiver is registered in onResume and
 * unregistered in onPause, and it refreshes the player UI of the visible page and its neighbours.
 * Scroll callbacks move the navbar and decide when the mini player fades in or out.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.fragments.sound.SoundPodcastDetailFragment;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.SoundCloudPlayer;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.obvizo.v2.views.SoundPodcastPlayer;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SoundPodcastDetailActivity extends DetailSwipeActivity implements AbstractToolbar.CommonToolbarListener, SoundCloudPlayer.SoundCloudPlayerListener, SoundPodcastPlayer.PodcastPlayerListener {
	
	private static final String TAG = SoundPodcastDetailActivity.class.getSimpleName();
	
	/**
	 * Floating player shown once the in-page podcast player scrolls out of view; onScroll and the
	 * fade helpers control its visibility.
	 */
	protected SoundPodcastMiniPlayer mMiniPlayer;
	/**
	 * The font button most recently pressed, so that pressing the opposite button can re-enable it
	 * if the clamp disabled it.
	 */
	protected CommonToolbarItem mLastFontItem;
	protected List<GBSound> mSounds;
	/**
	 * One text size shared by every page; it is kept between 12 and 25 and changes in steps of 3.
	 */
	protected int mSoundTextSize;
	protected String mSectionId;
	protected int mSelectedIndex;
	protected View mPodcastUnderNavbar;
	/**
	 * Set to true just before the mini player moves the pager to another page; this class never
	 * reads it.
	 */
	protected boolean shouldAutoplay;
	/**
	 * Page index that the mini player, the dialogs and the receiver act on; this class reads it
	 * but never assigns it.
	 */
	protected int currentPosition;
	/**
	 * Computed once in onCreate, and checked before a newly added favorite offers a download.
	 */
	private boolean mIsDownloadEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reads the extras "sectionIndex", "selectedItem" and "items", so the launching intent
		// must carry them; a missing bundle would throw here.
		Bundle bundle = getIntent().getExtras();
		
		mSectionId = bundle.getString("sectionIndex");
		mSelectedIndex = bundle.getInt("selectedItem");

		mSounds = getIntent().getParcelableArrayListExtra("items");
		
		mSoundTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
		// A stored size of 0 means no size is set for the section, so the text starts at 15.
		mSoundTextSize = (mSoundTextSize == 0 ? 15 : mSoundTextSize);
		
		// Downloads need all three: the bookmark module, downloads not turned off for this
		// section, and API level 9 or higher.
		mIsDownloadEnabled = (Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK)) && 
		        (!Settings.getGbsettingsSectionsDownloaddisabled(mSectionId)) && 
		        Utils.hasGingerbread_API9();
	}
	
	@Override
	protected Fragment newFragment(int position) {	
		// Each page gets the whole list plus its own item, with flags for whether it is the first
		// or the last page. For example, with 3 sounds, page 0 is first and page 2 is last.
		return new SoundPodcastDetailFragment(mSectionId, mSounds, mSounds.get(position),
				                              mSoundTextSize, position==0, position==nbFragments()-1);
	}
	
	@Override
	protected int nbFragments() {
		return mSounds.size();
	}

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem item) {
		// Every action uses the sound on the visible pager page.
		GBSound currentSound = mSounds.get(mPager.getCurrentItem());
		switch (item.getType()) {
		case FONT_MINUS:
			
			// Re-enables the button pressed last time, in case it had been disabled at a limit. If
			// the same button is pressed again, it is enabled here and the clamp below may disable
			// it again.
			if (mLastFontItem != null) {
				mLastFontItem.setEnabled(true);
			}
			mLastFontItem = item;

			// Starting from 15, one press gives 12, which meets the floor, so this button is
			// disabled until FONT_PLUS re-enables it.
			mSoundTextSize -= 3;
			if (mSoundTextSize <= 12) {
				mSoundTextSize = 12;
				item.setEnabled(false);
			} else {
				item.setEnabled(true);
			}

			StatsManager.getInstance().trackEvent("Article font", "Decreased", currentSound.getTitle());
			setFontSizeInFragments();

			GBLog.d(TAG, "New font size is " + mSoundTextSize);
			
			break;

		case FONT_PLUS:

			if (mLastFontItem != null) {
				mLastFontItem.setEnabled(true);
			}
			mLastFontItem = item;

			// Starting from 15, presses give 18, 21 and 24, and the next gives 27, which is
			// clamped to 25 and disables this button.
			mSoundTextSize += 3;
			if (mSoundTextSize >= 25) {
				mSoundTextSize = 25;
				item.setEnabled(false);
			} else {
				item.setEnabled(true);
			}

			StatsManager.getInstance().trackEvent("Article font", "Increased", currentSound.getTitle());
			setFontSizeInFragments();
			
			GBLog.d(TAG, "New font size is " + mSoundTextSize);
			
			break;

		case FAVORITE:
			
			// A selected item means the sound is already a favorite. If the file is downloaded or
			// still downloading, the dialog lets the user remove the file alone or both; otherwise
			// the favorite is deleted right away.
			if (item.isSelected()) {
				if (Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentSound)) {
	                buildAlertDialogToRemovePodcast(this, item).show();
				} else {
					DataManager.instance().deleteFavorite(currentSound);	
				}
			} else {
				DataManager.instance().addFavorite(currentSound, mSectionId);
				
				StatsManager.getInstance().trackItemFavorite(currentSound, mSectionId, currentSound.getThumbnail());
				
				// A download is offered only when downloads are enabled and the sound has a
				// non-empty download URL.
				if (mIsDownloadEnabled && currentSound.getDownloadUrl() != null && currentSound.getDownloadUrl().length() > 0) {
	                buildAlertDialogToDownloadPodcast(this).show();
				}
			}
			// Syncs the button with the stored state. While the remove dialog is open, nothing is
			// deleted yet, so the button stays selected until a dialog button updates it.
			item.setSelected( DataManager.instance().isFavorite(currentSound) );

			break;

		case SHARE:
		    IntentUtils.share(this, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId(), mSectionId);
			break;

		case COMMENT:

		    String disqusShortname = Settings.getGbsettingsSectionsDisqusshortname(mSectionId);

			// With Disqus on, the thread is keyed by the sound's Disqus URL, or by its page URL
			// when that is not valid; otherwise the built-in comment list is used.
			if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) 
			    DisqusCommentsActivity.startActivity(this, mSectionId, 
			            disqusShortname, 
			            Utils.isStringValid(currentSound.getDisqusUrl()) ? currentSound.getDisqusUrl() : currentSound.getUrl(),
			            currentSound.getTitle());
			else 
			    CommentListActivity.startActivity(this, mSectionId, currentSound.getCommentsUrl(), currentSound.getCommentsPostUrl(), currentSound.getId(), currentSound.getTitle());

			break;
			
        case PURCHASE:
            
            IntentUtils.doActionView(this, currentSound.getPurchaseUrl());
            
            break;
            
		default:
			break;
		}
	}
	
	private void setFontSizeInFragments() {
		// Walks every cached page, including offscreen ones, so they all show the new size.
		// Entries whose fragment has been collected are skipped. The cast means each live fragment
		// must be an ArticleDetailClassicFragment.
		for (int j=0 ; j<mFragList.size() ; j++) {
			int key = mFragList.keyAt(j);
			WeakReference<Fragment> wrf =  mFragList.get(key);
			if (wrf != null && wrf.get() != null) {
				((ArticleDetailClassicFragment) wrf.get()).updateFontSize(mSoundTextSize);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Results with request code 101 go to the fragment of the visible page only; the cache is
	    // looked up by pager index.
	    if (requestCode == 101) {

            WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
            if (wrf != null && wrf.get() != null) {
                wrf.get().onActivityResult(requestCode, resultCode, data);
            }
            
        } else {
                    
            super.onActivityResult(requestCode, resultCode, data);
            
        }

    }
	
	// MiniPlayer Callback
	
    @Override
    public void clickOnPrevious() {
        // Does nothing on the first page. Otherwise it asks for autoplay, moves back one page and
        // refreshes the player UI of the page at currentPosition.
        if (currentPosition > 0) {
        	shouldAutoplay = true;
        	mPager.setCurrentItem(currentPosition - 1 , true);
            ((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
        }
    }

    @Override
    public void clickOnNext() {
        // Sets autoplay, moves the pager one page forward and refreshes the player UI of the page
        // at currentPosition.
        if (currentPosition <= mSounds.size() - 1) {
        	shouldAutoplay = true;
        	mPager.setCurrentItem(currentPosition + 1 , true);
            ((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
        }
    }
    
	/**
	 * Same favorite logic as the FAVORITE toolbar case, but driven by a clicked view instead of a
	 * toolbar item.
	 */
	public void clickOnFavorite(View view) {
		
	    GBSound currentSound = mSounds.get(mPager.getCurrentItem());
	    
		if (view.isSelected()) {
            if (Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentSound)) {
                buildAlertDialogToRemovePodcast(this, view).show();
            } else {
                DataManager.instance().deleteFavorite(currentSound);
            }
		} else {
			DataManager.instance().addFavorite(currentSound, mSectionId);
			
			StatsManager.getInstance().trackItemFavorite(currentSound, mSectionId, currentSound.getThumbnail());
			
			if (mIsDownloadEnabled && currentSound.getDownloadUrl() != null && currentSound.getDownloadUrl().length() > 0) {
                buildAlertDialogToDownloadPodcast(this).show();
			}
		}
			
        view.setSelected( DataManager.instance().isFavorite(currentSound) );
	}
	
	// Allow to change the UI when we swipe and the offset of the other fragment is different
	
	public void simulateScroll() {
		
		// Replays onScroll with the visible fragment's stored scroll values, so that the navbar
		// and mini player match the new page's offset after a swipe. The player bottom is made
		// relative to the screen by subtracting the current scroll.
		int scrollYOld = ((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).getScrollYCurrentOld();
		int scrollYNew = ((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).getScrollYCurrentNew();
		int podcastPlayerBottom = ((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).getPodcastPlayerBottom() - scrollYNew;
		
		onScroll(scrollYOld, scrollYNew, podcastPlayerBottom);
	}
	
	// Animation gestion when podcastPlayer is scrolling
	
	public void onScroll(float oldY, float newY, int podcastPlayerBottom) {
		
	    // The bar height depends on the section template: toolbar height for the toolbar-up
	    // template, navbar height for all others.
	    Resources res = getResources();
	    
	    float nbHeight;
	    if (Settings.getGbsettingsSectionDetailTemplate(mSectionId) == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
	        nbHeight = res.getDimension(R.dimen.toolbar_height);
        } else {
            nbHeight = res.getDimension(R.dimen.navbar_height);
        }
        int screenWidth = res.getDisplayMetrics().widthPixels;

		// With the HIDE effect, the navbar slides up with the content. For example, with a height
		// of 50 px and newY 20, it is laid out from -20 to 30, and its scale goes to 1 - 20/50 =
		// 0.6.
		if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {

			float newScaleY = 1 - Math.abs(newY) / nbHeight;
			float oldScaleY = 1 - Math.abs(oldY) / nbHeight;

			CommonNavbar navBar = mNavbar;

            int top = (int) -newY;
            int bottom = (int) (-newY + nbHeight);
			
			GBLog.d(TAG, "top= " + top + " bottom=" + bottom);
			
			navBar.getContainer().layout(0, top, screenWidth, bottom);
			navBar.getBackgroundImage().layout(0, top, screenWidth, bottom);
			
			navBar.checkNavBarLayout(bottom);
			navBar.setAspectScaleAnim(oldScaleY, newScaleY);
		}
				
		// The threshold for showing the mini player depends on the effect. For HIDE it appears
		// once the podcast player's bottom is above the mini-player height, since the navbar is
		// gone. For other effects the threshold also includes the bar height, so the mini player
		// appears before the player slides under the navbar.
		float miniplayerHeight = res.getDimension(R.dimen.sound_miniplayer_height);;

		if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE && podcastPlayerBottom < miniplayerHeight) {

			// The fade is forced only when the mini player was hidden before this call. Since the
			// line below makes it visible first, the helper would otherwise see it as shown and
			// skip the fade.
			boolean needsAnim = !mMiniPlayer.isShown();
			mMiniPlayer.setVisibility(View.VISIBLE);
			
			// Clears the margins so the mini player sits flush in its layout while the navbar is
			// hidden.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMiniPlayer.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			mMiniPlayer.setLayoutParams(params);
			
			GBLog.d(TAG, "layout miniplayer at : l=0 t=" + Math.max((int) (-newY + nbHeight) , 0) + 
			             " r= " + screenWidth + " b= " + Math.max((int) (-newY + nbHeight + miniplayerHeight), 
			             (int)miniplayerHeight));
		
			manageVisibilityAndAnimationOfMiniplayer(needsAnim);
						
		} else if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.TRANSPARENT && podcastPlayerBottom < nbHeight+miniplayerHeight) {
			
			manageVisibilityAndAnimationOfMiniplayer(false);
			
		} else if (mNavbar.mNavbarEffect != SettingsConstants.NavbarEffect.HIDE && mNavbar.mNavbarEffect != SettingsConstants.NavbarEffect.TRANSPARENT && podcastPlayerBottom < nbHeight+miniplayerHeight) {
			
		    manageVisibilityAndAnimationOfMiniplayer(false);
		    
		} else {
		    
			// The player is back in view, so the mini player fades out, but only if it is showing,
			// which avoids repeating the fade on every scroll.
			if (mMiniPlayer.isShown())	
				manageInvisibilityAndAnimationOfMiniplayer(false);
			
		}
	}

	private void manageVisibilityAndAnimationOfMiniplayer(boolean forceAnim) {

		// Fades in over 400 ms only when the mini player is hidden or a fade is forced, so
		// repeated scroll events don't restart the animation.
		if (!mMiniPlayer.isShown() || forceAnim) {
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
			fadeIn.setDuration(400);
			
			mMiniPlayer.setVisibility(View.VISIBLE);
			mMiniPlayer.refreshUI();
			mMiniPlayer.startAnimation(fadeIn);
			
			// With a transparent navbar, a backing view under the navbar fades in too, and the
			// navbar is brought to the front so that it stays above both.
			if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.TRANSPARENT) {
				mPodcastUnderNavbar.setVisibility(View.VISIBLE);
				mPodcastUnderNavbar.startAnimation(fadeIn);
				mNavbar.bringToFront();
			}
		}
	}

	private void manageInvisibilityAndAnimationOfMiniplayer(boolean forceAnim) {

		// Fades out over 300 ms and hides the views with INVISIBLE, so they keep their layout
		// space.
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f );
		fadeOut.setDuration(300);
		
		if (mMiniPlayer.isShown() || forceAnim) {
			mMiniPlayer.setVisibility(View.INVISIBLE);
			mMiniPlayer.startAnimation(fadeOut);
		}
		
		if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.TRANSPARENT && mPodcastUnderNavbar.isShown()) {
			mPodcastUnderNavbar.setVisibility(View.INVISIBLE);
			mPodcastUnderNavbar.startAnimation(fadeOut);
		}

	}
	
    /**
     * The themed Builder constructor needs API 11. The runtime version check guards it, which is
     * why the lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    private AlertDialog.Builder buildAlertDialogToRemovePodcast(Context context, final View view) {
        
        AlertDialog.Builder adb;
        if (Utils.hasHoneycomb_API11()) {
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        } else {
            adb = new AlertDialog.Builder(context);
        }

        // Captures the sound at currentPosition when the dialog is built, so the buttons act on
        // that sound even if the page changes later.
        final GBSound currentSound = mSounds.get(currentPosition);
        
        adb.setMessage(Languages.getRemoveFileOrFavorite());
        // The negative button removes the favorite and deletes the downloaded file, then updates
        // the view's selection. The positive button deletes only the file and keeps the favorite.
        adb.setNegativeButton(Languages.getFavorites(), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DataManager.instance().deleteFavorite(currentSound);
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
                view.setSelected( DataManager.instance().isFavorite(currentSound) );
            }
        });
        
        adb.setPositiveButton(Languages.getFileInCache(), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
            }
        });
        
        return adb;
        
    }
    
    @SuppressLint("NewApi")
    private AlertDialog.Builder buildAlertDialogToDownloadPodcast(final Context context) {
        
        AlertDialog.Builder adb;
        if (Utils.hasHoneycomb_API11()) {
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        } else {
            adb = new AlertDialog.Builder(context);
        }

        final GBSound currentSound = mSounds.get(currentPosition);
        
        adb.setMessage(Languages.getDoYouWantToDownloadFile());
        
        adb.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                dialog.dismiss();
                // beginDownload returns false when it refuses to start, and the user is then told
                // that another download is in progress.
                if (!GBDownloadManager.instance().beginDownload(currentSound, SoundPodcastDetailActivity.this.mSectionId)) {
                	Toast.makeText(context, "A content is already downloading, please try later", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        
        adb.setNegativeButton(Languages.getNo(), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        return adb;
    }
    
	/**
	 * The mini player's stop and start only refresh the player UI of the page at currentPosition;
	 * playback itself is not handled here.
	 */
	@Override
	public void clickOnStop() {
        ((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
	}

	@Override
	public void clickOnStart() {
        ((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the registration in onResume on the same application context, so the receiver
		// is registered only while the activity is in the foreground.
		getApplicationContext().unregisterReceiver(mMusicChangeReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		getApplicationContext().registerReceiver(mMusicChangeReceiver,new IntentFilter("com.obvizo.v2.utils.media.soundmanager.action"));
	}
	
	private BroadcastReceiver mMusicChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    // The event name is carried in the "action" extra rather than the intent action. A
		    // null name is ignored, and an unknown one matches no case.
		    String action = (String) intent.getExtras().get("action");
		    
		    if (action != null) {
                GBLog.e("Activity received : ", action);
			    
	            switch (action) {
    	            case "ready":
    	            	// The mini player is checked against the pager index plus one. When it
    	            	// matches, the visible fragment is updated first, and then the player UI
    	            	// is refreshed on the visible page and on each neighbour that exists.
    	            	if (mMiniPlayer.isCurrentItem(mPager.getCurrentItem() + 1) && mPagerAdapter != null && mPagerAdapter.getItem(currentPosition)!= null){
    	            			((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).updateFromActivity(currentPosition, true);
    	            	}
    	            	((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
    	            	if (mPagerAdapter != null && currentPosition+1 < mPagerAdapter.getCount() && mPagerAdapter.getItem(currentPosition + 1) != null)
    	    	        	((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition + 1)).refreshPlayerUI();
    	            	if (mPagerAdapter != null && currentPosition-1 >=0 && mPagerAdapter.getItem(currentPosition - 1) != null)
    	                    ((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition - 1)).refreshPlayerUI();
    	            	break;
    	            	
    	            case "auto_next":
    	            	// Only when the mini player matches the visible page does this refresh it
    	            	// and advance one page. The count check keeps the pager on the last page
    	            	// when there is no next one.
    	            	if (mMiniPlayer.isCurrentItem(mPager.getCurrentItem() + 1)){
        	            	((SoundPodcastDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
        	            	if (currentPosition + 1 < mPagerAdapter.getCount())
        	            		mPager.setCurrentItem(currentPosition + 1);
        	            }
        	            break;
	            }
		    }
		}
	};
}
