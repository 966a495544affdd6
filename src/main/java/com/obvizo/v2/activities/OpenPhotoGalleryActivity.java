/*
 * Shows a full-screen gallery of images whose strings arrive in the launching intent, starting at
 * a chosen index, and closes it by a button or by a vertical drag. onCreate reads the list and
 * start index, builds the pager with the inner adapter, and plays an entry animation unless the
 * "fragClass" extra is "unknown". That animation moves and scales the pager from where the image
 * sat in the caller's layout, using offsets from getTranslateVector and getScaleRatio, which read
 * more intent extras. The adapter also handles touches on every page image: in portrait, an
 * unzoomed image follows the finger, fades, and on release springs back, flings away, or finishes
 * the activity.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.about.AboutListClassic;
import com.obvizo.v2.fragments.about.AboutListImage;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.fragments.events.EventDetailFragment;
import com.obvizo.v2.fragments.map.MapsDetailFragment;
import com.obvizo.v2.fragments.sound.SoundPodcastDetailFragment;
import com.obvizo.v2.fragments.video.VideoDetailBannerFragment;
import com.obvizo.v2.fragments.video.VideoDetailClassicFragment;
import com.obvizo.v2.utils.ColorUtils;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.TouchImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class OpenPhotoGalleryActivity extends Activity implements ViewPager.OnPageChangeListener{

    public static final String TAG = OpenPhotoGalleryActivity.class.getSimpleName();
	/**
	 * Simple names of the fragment classes that can open the gallery; they are matched against the
	 * "fragClass" extra to choose the entry geometry.
	 */
	private static final String ARTICLE_DETAIL_BANNER_FRAGMENT = ArticleDetailBannerFragment.class.getSimpleName();
	private static final String ARTICLE_DETAIL_CLASSIC_FRAGMENT = ArticleDetailClassicFragment.class.getSimpleName();
	private static final String EVENT_DETAIL_FRAGMENT = EventDetailFragment.class.getSimpleName();
	private static final String SOUND_PODCAST_NEW_DETAIL_FRAGMENT = SoundPodcastDetailFragment.class.getSimpleName();
	private static final String VIDEO_DETAIL_BANNER_FRAGMENT = VideoDetailBannerFragment.class.getSimpleName();
	private static final String VIDEO_DETAIL_CLASSIC_FRAGMENT = VideoDetailClassicFragment.class.getSimpleName();
	private static final String MAPS_DETAIL_FRAGMENT = MapsDetailFragment.class.getSimpleName();
	private static final String ABOUT_LIST_CLASSIC = AboutListClassic.class.getSimpleName();
	private static final String ABOUT_LIST_IMAGE = AboutListImage.class.getSimpleName();
	
    private PagerAdapter mAdapter;
    private ImageButton mCloseButton;
    private ArrayList<String> mImages;

    private ViewPager mPager;
    /**
     * Page currently shown; taken from saved state or the "clickedIndex" extra, then kept current
     * by onPageSelected so onSaveInstanceState can store it.
     */
    private int mSelectedIndex;
    /**
     * Tag of the launching fragment; getTranslateVector and getScaleRatio compare against it, so
     * it must be read before either is called.
     */
    private String mFragClass = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Turns off the default window transition, so only the custom entry animation or the fade
    	// below is visible.
    	overridePendingTransition(0,0);
    	// Saved state takes priority over the intent, so after recreation the user stays on the
    	// page they swiped to, not the one first clicked.
    	if (savedInstanceState != null) {
    		mSelectedIndex = savedInstanceState.getInt("index");
    	} else
			mSelectedIndex = getIntent().getExtras().getInt("clickedIndex");
    	
    	setContentView(R.layout.article_image_detail_gallery_activity);
        
    	mImages = getIntent().getStringArrayListExtra("itemList");
        mPager = (ViewPager) findViewById(R.id.article_image_detail_gallery_activity_pager);
        // mPager must already be assigned here, because the adapter copies it into its own pager
        // field when it is constructed.
        mAdapter = new ArticleImageDetailGalleryPagerAdapter(this, mImages);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        // Called after setAdapter, because before that the pager has no pages to select.
        mPager.setCurrentItem(mSelectedIndex);

        // Read before the animation block, because getTranslateVector and getScaleRatio branch on
        // this value.
        mFragClass = getIntent().getStringExtra("fragClass");
        
        mCloseButton = (ImageButton)findViewById(R.id.article_image_detail_gallery_activity_button);

        StateListDrawable stateListDrawable = new StateListDrawable();
		// The first matching state wins. Unpressed shows the plain cross, and the empty state set
		// catches the pressed case, so it must stay last.
		stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.cross));
		// The pressed image is the cross bitmap tinted with white darkened by half.
		stateListDrawable.addState(new int[] {}, new BitmapDrawable(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cross), ColorUtils.darken(Color.WHITE, 0.5f))));
		mCloseButton.setImageDrawable(stateListDrawable);
        mCloseButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				finish();
				// Applied after finish so the closing uses fade_out instead of the default exit
				// transition.
				overridePendingTransition(0, R.anim.fade_out);
			}
    	});
        
        if(!getIntent().getStringExtra("fragClass").equals("unknown")){
	        // Vertical pixel offset between the image's old centre and the screen centre; the
	        // pager starts there and slides to 0.
	        int translationVector = getTranslateVector();
	        float scaleRatio = getScaleRatio();
	        // With false, each child keeps its own interpolator. The set's 500 ms duration applies
	        // to both the translate and the scale about the pager's centre.
	        AnimationSet animSet = new AnimationSet(false);
	        TranslateAnimation animT = new TranslateAnimation(0, 0, translationVector, 0);
	        ScaleAnimation animS = new ScaleAnimation(scaleRatio , 1 , scaleRatio , 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
	        animSet.addAnimation(animT);
	        animSet.addAnimation(animS);
	        // The background fades in over 1000 ms, twice as long as the pager moves, so the image
	        // lands before the backdrop is fully opaque.
	        AlphaAnimation animA = new AlphaAnimation(0, 1);
	        animA.setDuration(1000);

	        animSet.setDuration(500);
	        if(mFragClass.equals(SOUND_PODCAST_NEW_DETAIL_FRAGMENT) && getIntent().getBooleanExtra("isHeader", false)){
	        	animSet.setDuration(500);
	        	animA.setDuration(1000);
	        }
	        
	        findViewById(R.id.article_image_detail_gallery_activity_background).startAnimation(animA);
	        mPager.startAnimation(animSet);
        } else {
        	// With no source geometry the gallery just fades in.
        	overridePendingTransition(R.anim.fade_in, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("index", mSelectedIndex);
    }
    
    /**
     * Returns how far, in pixels, the image's centre in the caller sat below the screen centre
     * (negative means above). Missing int extras default to 1. Most branches scale imageHeight and
     * offsetTop by display density and correct for the caller's web view position and the
     * configured top margin.
     */
    public int getTranslateVector(){
    	String sectionID = getIntent().getStringExtra("sectionID");
    	int imageHeight = getIntent().getIntExtra("imageHeight", 1);
    	int webViewTop = getIntent().getIntExtra("webViewTop", 1);
    	int whichRowAmIIn = getIntent().getIntExtra("offsetTop", 1);
    	// Default, kept for unmatched tags and for header images of the banner, maps and
    	// image-list callers. Example: imageHeight 400 on a 1920 px tall screen gives 200 - 960 =
    	// -760, so the pager starts 760 px up.
    	int translationVector = imageHeight/2 - UiUtils.getScreenDimensions(this).y/2;

		if(mFragClass.equals(ARTICLE_DETAIL_BANNER_FRAGMENT)){
			// Density turns the caller's unscaled image height and row offset into screen pixels;
			// a zero density is treated as 1 so the result does not collapse.
			float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
			if(!getIntent().getBooleanExtra("isHeader", false)){
	    		// Example: density 2, imageHeight 150, offsetTop 300, webViewTop 100, top margin
	    		// 50, screen 1920: 150 + 600 - (100 - 50) - 960 = -260.
	    		translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen - (webViewTop-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);
	    	}
		}else if(mFragClass.equals(ARTICLE_DETAIL_CLASSIC_FRAGMENT)){
			float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
			translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen - (webViewTop-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);
	    	
		}else if(mFragClass.equals(EVENT_DETAIL_FRAGMENT)){
	    	int scroll = getIntent().getIntExtra("scroll", 1);
			float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
			// Scrolling callers add webViewTop and subtract the scroll position less the top
			// margin, rather than subtracting webViewTop as the branches above do.
			translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen + webViewTop - (scroll-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);
	    	
		}else if(mFragClass.equals(SOUND_PODCAST_NEW_DETAIL_FRAGMENT)){
			int scroll = getIntent().getIntExtra("scroll", 1);
			float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
			translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen + webViewTop - (scroll-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);

			if(getIntent().getBooleanExtra("isHeader", false)){
			}
			
		}else if(mFragClass.equals(VIDEO_DETAIL_BANNER_FRAGMENT)){
			float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
			translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen - (webViewTop-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);
	    	
		}else if(mFragClass.equals(VIDEO_DETAIL_CLASSIC_FRAGMENT)){
			float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
			translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen - (webViewTop-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);
		}else if(mFragClass.equals(MAPS_DETAIL_FRAGMENT)){
			int scroll = getIntent().getIntExtra("scroll", 1);
			float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
			// Header images keep the default centre-based offset.
			if(!getIntent().getBooleanExtra("isHeader", false)){
				translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen + webViewTop - (scroll-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);
			}

	    }else if(mFragClass.equals(ABOUT_LIST_CLASSIC)){
	    	float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
			translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen - (webViewTop-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);
	    	
		}else if(mFragClass.equals(ABOUT_LIST_IMAGE)){
			int scroll = getIntent().getIntExtra("scroll", 1);
			float ratioHtmlToScreen = getResources().getDisplayMetrics().density;

			if (ratioHtmlToScreen == 0){ratioHtmlToScreen = 1;}
	    	if(!getIntent().getBooleanExtra("isHeader", false)){
				translationVector = Math.round(imageHeight*ratioHtmlToScreen/2 + whichRowAmIIn*ratioHtmlToScreen + webViewTop - (scroll-Settings.getGbsettingsMarginTop(true)) - UiUtils.getScreenDimensions(this).y/2);
	    	}
		}
	    

		return translationVector;

    }
    /**
     * Returns the starting scale: 1 minus the horizontal space around the image as a fraction of
     * screen width. Example: image margins of 16 each at density 2 (32 + 32 px), section paddings
     * 20 + 20, width 1080 gives 1 - 104/1080 ≈ 0.904.
     */
    public float getScaleRatio(){
    	String sectionID = getIntent().getStringExtra("sectionID");
    	float ratioHtmlToScreen = getResources().getDisplayMetrics().density;
    	int generalPaddingLeft = Settings.getGbsettingsSectionsMarginLeft(sectionID, true);
    	int generalPaddingRight = Settings.getGbsettingsSectionsMarginRight(sectionID, true);
    	// These callers ignore section padding and count only the image margins.
    	if(mFragClass.equals(SOUND_PODCAST_NEW_DETAIL_FRAGMENT) || mFragClass.equals(MAPS_DETAIL_FRAGMENT) || mFragClass.equals(ABOUT_LIST_IMAGE)){
    		generalPaddingLeft = 0;
    		generalPaddingRight = 0;
    	}
    	// Image margins are scaled by density, while the event caller's web view paddings below
    	// are added as given.
    	int webViewMarginLeft = Math.round(getIntent().getIntExtra("imageMarginLeft", 0)*ratioHtmlToScreen);
    	int webViewMarginRight =  Math.round(getIntent().getIntExtra("imageMarginRight", 0) *ratioHtmlToScreen);
    	if(mFragClass.equals(EVENT_DETAIL_FRAGMENT)){
    		webViewMarginLeft += getIntent().getIntExtra("webViewPaddingLeft", 0);
    		webViewMarginRight += getIntent().getIntExtra("webViewPaddingRight", 0);
    	}
    	int totalWidth = UiUtils.getScreenDimensions(this).x;
        
        float scaleRatio = 1f;
        // Banner, maps and image-list header images keep scale 1, so they only translate.
        if(mFragClass.equals(ARTICLE_DETAIL_BANNER_FRAGMENT)){
        	if(!getIntent().getBooleanExtra("isHeader", false)){
        		scaleRatio -= ((float)webViewMarginLeft+webViewMarginRight+generalPaddingLeft+generalPaddingRight)/totalWidth;
        	}
        }else if(mFragClass.equals(SOUND_PODCAST_NEW_DETAIL_FRAGMENT) && getIntent().getBooleanExtra("isHeader", false)){//SOUND
        	// Sound header images always start at a fixed 60% size, whatever the margins.
        	scaleRatio = 0.6f;
        }else if(mFragClass.equals(MAPS_DETAIL_FRAGMENT)){
        	if(!getIntent().getBooleanExtra("isHeader", false)){
        		scaleRatio -= ((float)webViewMarginLeft+webViewMarginRight+generalPaddingLeft+generalPaddingRight)/totalWidth;
        	}
        }else if(mFragClass.equals(ABOUT_LIST_IMAGE)){
	    	if(!getIntent().getBooleanExtra("isHeader", false)){
	        	scaleRatio -= ((float)webViewMarginLeft+webViewMarginRight+generalPaddingLeft+generalPaddingRight)/totalWidth;
	        }
		}else{
        	scaleRatio -= ((float)webViewMarginLeft+webViewMarginRight+generalPaddingLeft+generalPaddingRight)/totalWidth;
        }
        
        return scaleRatio;
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Recorded so a recreated activity reopens on this page.
		mSelectedIndex = position;
	}

	/**
	 * Builds one page per image string and acts as the touch listener for every page image.
	 * Gesture state lives in single fields shared by all pages, and one drag at a time uses it.
	 */
	public class ArticleImageDetailGalleryPagerAdapter extends PagerAdapter implements View.OnTouchListener{
	
	    private Activity mActivity;
	    private ArrayList<String> mImagesList;
	    private LayoutInflater inflater;
	    /**
	     * Finger's raw Y minus the view's top margin at touch-down; subtracting it during moves
	     * keeps the image fixed under the finger.
	     */
	    private int _yDelta;
	    /**
	     * Copied from mPager when the adapter is constructed.
	     */
	    private ViewPager pager = mPager;
	    private VelocityTracker mVelocityTracker = null;
	    /**
	     * Running mean of vertical velocity in pixels per second over the move events of one drag;
	     * _nbMesures counts those events. Both are reset on release.
	     */
	    private int _averageVelocity;
	    private int _nbMesures;
	    /**
	     * Current image opacity during a drag, from 1 at rest downward as the image moves away.
	     */
	    private float _alpha;
	
	    public ArticleImageDetailGalleryPagerAdapter(Activity activity, ArrayList<String> imageList) {
	        mActivity = activity;
	        mImagesList  = imageList;
	    }
	
	    @Override
	    public int getCount() {
	        return this.mImagesList.size();
	    }
	
	    @Override
	    public boolean isViewFromObject(View v, Object obj) {
	        // instantiateItem returns the inflated cell itself as the page key, so identity
	        // comparison matches it. The cast requires the cell root to be a RelativeLayout.
	        return v == ((RelativeLayout) obj);
	    }
	
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        TouchImageView imgDisplay;
	
	        inflater = (LayoutInflater) mActivity
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated without attaching; the view is added to the pager explicitly just below.
	        View viewLayout = inflater.inflate(R.layout.article_image_detail_gallery_pager_cell,
	                container, false);
	
	        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.article_image_detail_gallery_pager_cell_image);
	        imgDisplay.setListener(new TouchImageView.ImageTouchListener() {
				
				@Override
				public void setOnLongPress() {
				}
				
				@Override
				public void setOnClick() {
					
				}
			});
	        // This adapter, not the image, decides on drag-to-close, through onTouch.
	        imgDisplay.setOnTouchListener(this);

			// The image string and target view are handed to DataManager to fill the image.
			DataManager.instance().loadItemImage(mImagesList.get(position), imgDisplay, null);
	        
			((ViewPager) container).addView(viewLayout);
	        // The layout is returned as the key that isViewFromObject and destroyItem receive.
	        return viewLayout;
	    }
	
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager) container).removeView((RelativeLayout) object);
	    }
	
	    /**
	     * Glissement vertical de l'image non zoomée pour fermer la galerie
	     */
	    @SuppressLint("NewApi")
		@Override
	    public boolean onTouch(View view, MotionEvent event) {

	    	// Only portrait, and only when the TouchImageView is unzoomed (zoom 1), starts the
	    	// drag-to-close, so zoomed panning is not taken over. The method returns true in every
	    	// case.
	    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        
	    		if(view instanceof TouchImageView && ((TouchImageView)view).getCurrentZoom() == 1f){
	    			// Raw screen Y is used because the view itself moves, which would shift
	    			// view-relative coordinates.
	    			final int Y = (int) event.getRawY();
	    	        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	    	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    	            case MotionEvent.ACTION_DOWN:
	    	            	if(mVelocityTracker == null) {
	    		                // Retrieve a new VelocityTracker object to watch the velocity of a motion.
	    		                mVelocityTracker = VelocityTracker.obtain();
	    		            } else {
	    		                // Reset the velocity tracker back to its initial state.
	    		                mVelocityTracker.clear();
	    		            }
	    	            	// Add a user's movement to the tracker.
	    		            mVelocityTracker.addMovement(event);
	    		            // The drag starts fully opaque.
	    		            _yDelta = Y - lParams.topMargin;
	    	            	_alpha = 1;
	    	                break;
	    	            case MotionEvent.ACTION_UP:
	    	                GBLog.e(TAG,"VELOCITY : "+ mVelocityTracker.getYVelocity() +" Height : "+ getResources().getDisplayMetrics().heightPixels);
	    	                // Springs back when release speed is under 0.2 screen heights per
	    	                // second, or the last velocity opposes the drag's average, and the
	    	                // image has moved less than 30% of the pager height. Velocity is the
	    	                // value computed at the last move. Example: 300 px/s on a 1920 px
	    	                // screen is 0.156, and a top of 400 in an 1800 px pager is 0.22, so it
	    	                // springs back.
	    	                if( (Math.abs(mVelocityTracker.getYVelocity()/ getResources().getDisplayMetrics().heightPixels ) < 0.2f 
	    	                		|| (mVelocityTracker.getYVelocity() > 0 && _averageVelocity < 0) || (mVelocityTracker.getYVelocity() < 0 && _averageVelocity > 0))
	    	                		&& Math.abs((float)view.getTop()/mPager.getHeight()) < 0.3f){
	        	            	// Before API 11 there is no View.setAlpha. A zero-length alpha
	        	            	// animation with fillAfter holds the opacity instead.
	        	            	if(!Utils.hasHoneycomb_API11()){
	                    			AlphaAnimation animA3 = new AlphaAnimation(1, 1);										
	                    			animA3.setDuration(0);
	                    			animA3.setFillAfter(true);
	                    			view.startAnimation(animA3);
	                    			
	                    		} else {
	                    			view.setAlpha(1);
	                    		}
	    	                  	AnimationSet animSet = new AnimationSet(false);										
	        						// The slide back starts from half the top margin and ends at
	        						// 0. The layout params are reset to fill the parent and
	        						// applied afterwards, so the view snaps home while this
	        						// animation covers the jump.
	        						TranslateAnimation animT = new TranslateAnimation(
	        						    TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
	        						    TranslateAnimation.ABSOLUTE, lParams.topMargin/2, TranslateAnimation.ABSOLUTE, 0);
	        							animT.setDuration(500);
	        							animSet.addAnimation(animT);
	        							
	        							AlphaAnimation animA2 = new AlphaAnimation(_alpha, 1);																			
	        							animA2.setDuration(500);
	        							animSet.addAnimation(animA2);					
	        							view.startAnimation(animSet);
	        							
	        							lParams = new RelativeLayout.LayoutParams(
	   		    	                             RelativeLayout.LayoutParams.FILL_PARENT,
	   		    	                             RelativeLayout.LayoutParams.FILL_PARENT);
	    	                } else{
	    	                	// A release that does not spring back flings the image out with an
	    	                	// animation when it has moved under 35% of the pager height, and
	    	                	// closes at once from farther out.
	    	                	if(Math.abs((float)view.getTop()/mPager.getHeight()) < 0.35f){
	    	                		doFling(view);
	    	                	} else {
	    	                		finish();
	    	                		overridePendingTransition(0, R.anim.fade_out);
	    	                	}
	    	                }
	    	                view.setLayoutParams(lParams);
	    	                // Cleared so the next drag's average starts fresh.
	    	                _nbMesures=0;
	    	                _averageVelocity=0;
	    	                break;
	    	            case MotionEvent.ACTION_POINTER_DOWN:
	    	                break;
	    	            case MotionEvent.ACTION_POINTER_UP:
	    	                break;
	    	            case MotionEvent.ACTION_MOVE:
	    	            	// Add a user's movement to the tracker.
	    		            mVelocityTracker.addMovement(event);
	    		            // A unit of 1000 makes getYVelocity report pixels per second.
	    		            mVelocityTracker.computeCurrentVelocity(1000);
	    		            _nbMesures++;
	    		            // Incremental mean using integer division: an average of 100 over 1
	    		            // sample and a new 400 gives (100*1 + 400)/2 = 250.
	    		            _averageVelocity = (int) (_averageVelocity*(_nbMesures-1) + mVelocityTracker.getYVelocity())/_nbMesures;
	    	            	// Opacity falls linearly with distance. Example: top 450 in an 1800 px
	    	            	// pager gives 1 - 0.25 = 0.75.
	    	            	_alpha = 1 - Math.abs((float)view.getTop()/pager.getHeight());
	    	            	if(!Utils.hasHoneycomb_API11()){
	                			AlphaAnimation animA3 = new AlphaAnimation(_alpha, _alpha);										
	                			animA3.setDuration(0);
	                			animA3.setFillAfter(true);
	                			view.startAnimation(animA3);
	                			
	                		} else {
	                			view.setAlpha(_alpha);
	                		}
	    	            	// Moving the top margin, not translating, keeps the view's real
	    	            	// position, which getTop reads on the next event.
	    	            	lParams.topMargin = Y - _yDelta;
	    	                view.setLayoutParams(lParams);
	    	                break;
	    	        }
	    		}
	        }
	
	        return true;
	    }
	    
		/**
		 * Slides the released image off in the drag direction while fading it, then finishes the
		 * activity when the animation ends.
		 */
		public void doFling(View view){
			 RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
			 // Direction is the sign of the last velocity, or, when that is zero, the sign of the
			 // current offset.
			 float direction = mVelocityTracker.getYVelocity() != 0 ? Math.signum(mVelocityTracker.getYVelocity()) : Math.signum(lParams.topMargin);
			 AnimationSet animSet = new AnimationSet(false);										
			 // Moves from half the top margin to 1/2.3 of the pager height in the fling direction.
			 TranslateAnimation animT = new TranslateAnimation(
			  		TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
			  		TranslateAnimation.ABSOLUTE, 
			  			lParams.topMargin/2, 
			  			TranslateAnimation.ABSOLUTE, 
			  			direction*pager.getHeight()/2.3f);
			  	
			  	
			  	// A zero average takes the direction (±1), so the sign and divisor below come from
			  	// the direction.
			  	_averageVelocity = _averageVelocity == 0?Math.round(direction):_averageVelocity;
			  	// Remaining distance to half the pager height over the average velocity. Example:
			  	// pager 1800, topMargin 400, average 100: (900 - 200)/100 = 7, giving 70 ms below.
			  	int dura = Math.round(( _averageVelocity /Math.abs(_averageVelocity)* pager.getHeight()/2f - lParams.topMargin/2)/ _averageVelocity);
			  	// Decelerating with factor 2 makes the fling start fast and ease out.
			  	animSet.setInterpolator(new DecelerateInterpolator(2f));
			  	animT.setDuration(Math.round(dura*10));
			  	
			  	animSet.addAnimation(animT);
			  	// Fades from the drag's current opacity down to 0.4, not to fully transparent.
			  	AlphaAnimation animA2 = new AlphaAnimation(_alpha, 0.4f);																			
			  	animA2.setDuration(Math.round(dura*10));
			  	animSet.addAnimation(animA2);
			  	final View v = view; 
			  	animSet.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Hidden first because a view animation without fillAfter would redraw the
						// image at its layout position when it ends, before the activity is gone.
						v.setVisibility(View.INVISIBLE);
		    			mActivity.finish();
		    			overridePendingTransition(0, R.anim.fade_out);
					}
				});		              								
			              		
			  	view.startAnimation(animSet);
			
		}
	}
}
