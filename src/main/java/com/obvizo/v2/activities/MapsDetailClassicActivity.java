/*
 * Shows a swipeable pager of map detail pages for one section, one page per GBMaps item. onCreate
 * reads the section id, start index and items from the intent, either as a parcelable list or as
 * string ids resolved through the DataManager cache. It then builds the navbar, toolbar and
 * background and wires the pager. newFragment and nbFragments supply the pages. Each page change
 * updates mSelectedIndex, the toolbar's comment button and stats. Toolbar clicks share the pager's
 * current item or open its comments. When the navbar effect is HIDE, onScroll slides the navbar
 * and ad view up with the content.
 */
package com.obvizo.v2.activities;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.map.MapsDetailFragment;
import com.obvizo.v2.fragments.map.MapsDetailGridFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.AbstractToolbar.CommonToolbarListener;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.MapsDetailClassicToolbar;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public class MapsDetailClassicActivity extends DetailSwipeActivity implements CommonToolbarListener {

    private static final String TAG = MapsDetailClassicActivity.class.getSimpleName();

    /**
     * Section-level template, resolved in onCreate; an item without its own template falls back to
     * it.
     */
    protected ContentTemplateType mContentTemplateType = ContentTemplateType.UNKNOWN;

    /* MAPS Details objects */
    private List<GBMaps> mMaps;
    /**
     * Starts at the intent's selectedItem and follows the pager through setCurrentSelection.
     */
    private int mSelectedIndex;
    
    private ViewGroup mAdView;
    
    /**
     * Passed to every fragment built in newFragment.
     */
    private boolean mHasAdView;

    private MapsDetailClassicToolbar mTb;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* -- data management -- */
        Bundle localBundle = getIntent().getExtras();
        mSectionId = localBundle.getString("sectionIndex");
        mSelectedIndex = localBundle.getInt("selectedItem");
        localBundle.getInt("subsectionIndex");

        // get list of items from the bundle
        mMaps = getIntent().getParcelableArrayListExtra("items_parcel");
        // Without a parcelable list, the string ids under "items" are looked up in the cache, and
        // the double cast treats the returned items as GBMaps.
        if (mMaps == null) {
            ArrayList<String> items = localBundle.getStringArrayList("items");
            mMaps = (List<GBMaps>) (List<?>) DataManager.instance().getItemsFromCacheForDetails(items);
        }

        /* --- UI ----- */
        getLayoutInflater().inflate(R.layout.maps_detail_activity, mRootContainer, true);
        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);

        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(backButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // create the toolbar
        mTb = new MapsDetailClassicToolbar(this);
        mTb.initUI(this, mSectionId, this);

        // create toolbar in navbar
        mNavbar.addToolbar(mTb,
                Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId),
                Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));

        //background management
        final ImageView backgroundView = (ImageView) findViewById(R.id.main_background);
        final Drawable background = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        backgroundView.setImageDrawable(background);

        // Set up the pager
        mPager = (ViewPager) findViewById(R.id.viewpager);
        final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (needToReturnPageNumber) {
                    // With pageNumberReturn set, the result code is the page index, except page 0,
                    // which is reported as -555; for example, page 3 gives 3.
                    MapsDetailClassicActivity.this.setResult((position == 0 ? -555 : position));
                }
                setCurrentSelection(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // An UNKNOWN section template falls back to CLASSIC through getContentTypeByDefault.
        mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId);
        if (mContentTemplateType == ContentTemplateType.UNKNOWN) {
        	mContentTemplateType = getContentTypeByDefault();
        }
        // mContentTemplateType is set before the adapter because newFragment reads it when pages
        // are built.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        
        // An empty list is skipped because mMaps.get would throw in setCurrentSelection; the
        // direct call makes the toolbar and stats match the starting page.
        if (!mMaps.isEmpty()) {
            setCurrentSelection(mSelectedIndex);
        }

        mAdView = (ViewGroup) findViewById(R.id.ad_view);
    }

    private void setCurrentSelection(int position) {
        mSelectedIndex = position;
        // update comment button information
        GBMaps map = mMaps.get(mPager.getCurrentItem());
        mTb.showCommentButton(map.isCommentsEnabled(), false, map.getNbComments());
        // Stats management
        StatsManager.getInstance().trackPageView("MapDetail");
        StatsManager.getInstance().checkListAndAddItemForStats(map, map.getThumbnail(), mSectionId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected Fragment newFragment(int position) {
        Fragment articleFragment = null;
        // An out-of-range position returns null.
        if (position < mMaps.size() && position > -1) {
        	ContentTemplateType articleContentType;
        	// An item's own template takes precedence over the section's; for example,
        	// "GBMapsContentTemplateTypeHTML" gives HTML and a MapsDetailGridFragment.
        	if (mMaps.get(position).getContentTemplate() != null) { 
        		articleContentType = getArticleContentTemplateType(mMaps.get(position).getContentTemplate());
        	} else {
        		articleContentType = mContentTemplateType;
        	}
            
            switch (articleContentType) {
                case HTML:
                    articleFragment = new MapsDetailGridFragment(mSectionId, mMaps.get(position), mHasAdView);
                    break;
                // Every non-HTML type, including CLASSIC, gets a MapsDetailFragment and a warning
                // log.
                default:
                	GBLog.w(TAG, "Cannot instanciate contentTemplate fragment for section" + mSectionId);
                	articleFragment = new MapsDetailFragment(mSectionId, mMaps.get(position), mHasAdView);
                    break;
            }
        }
        return articleFragment;
    }

    @Override
    protected int nbFragments() {
        // Page count equals item count.
        return mMaps.size();
    }
    
    public void onScroll(float oldScrollY, float newScrollY) {
        // Only the HIDE effect moves the navbar; the bar height comes from toolbar_height for the
        // toolbar-up template and from navbar_height otherwise.
        if (mNavbar.mNavbarEffect == NavbarEffect.HIDE) {
            Resources resources = getResources();
            float navbarHeight;
            
            SettingsConstants.TemplateType type;
            type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
    		
            if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
            	navbarHeight = resources.getDimension(R.dimen.toolbar_height);
            } else {
            	navbarHeight = resources.getDimension(R.dimen.navbar_height);
            }
            
            float defaultNavBarPosition = navbarHeight;
            // Scale is 1 at scroll 0 and 0 after a full bar height; with height 100 and scroll 50
            // it is 0.5, and past 100 it turns negative.
            float newScaleY = 1f - (Math.abs(newScrollY) / defaultNavBarPosition);
            float oldScaleY = 1f - (Math.abs(oldScrollY) / defaultNavBarPosition);
            
            int width = resources.getDisplayMetrics().widthPixels;
            
            // Container and background image shift up by the scroll amount but keep their height.
            mNavbar.getContainer().layout(0, (int) (-newScrollY), width, (int) (-newScrollY + navbarHeight));
            mNavbar.getBackgroundImage().layout(0, (int) (-newScrollY), width, (int) (-newScrollY + navbarHeight));
            
            mNavbar.checkNavBarLayout((int) (-newScrollY + navbarHeight));
            
            mNavbar.setAspectScaleAnim(oldScaleY, newScaleY);

            if (mAdView != null && mAdView.isShown()) {
                // The ad view follows the navbar's bottom edge, clamped at 0; with height 100 and
                // scroll 130, top is -30 and becomes 0.
                int top = (int) (defaultNavBarPosition - newScrollY);
                top = top < 0 ? 0 : top;
                mAdView.layout(0, top, width, resources.getDimensionPixelSize(R.dimen.toolbar_height) + top);
            }
        }
    }

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem i) {
		// With no items, a click does nothing.
		if (mMaps == null || mMaps.size() == 0) {
            return;
        }
		
		// Actions apply to the page currently shown in the pager, not to mSelectedIndex.
		final GBMaps currentPlace = mMaps.get(mPager.getCurrentItem());
		
		switch (i.getType()) {
		case SHARE:
            IntentUtils.share(this, currentPlace.getTitle(), currentPlace.getUrl(), currentPlace.getId(), mSectionId);
            break;
        case COMMENT:
            CommentListActivity.startActivity(this, mSectionId, currentPlace.getCommentsUrl(), currentPlace.getCommentsPostUrl(), currentPlace.getId(), currentPlace.getTitle());
            break;
            
        default:
            break;
		}
	}
	
	private ContentTemplateType getContentTypeByDefault(){
		ContentTemplateType res= ContentTemplateType.CLASSIC;
		
		return res;
	}
	
	/**
	 * Only the exact string maps to HTML; null or any other value gives CLASSIC, because equals on
	 * the literal returns false for null.
	 */
	private static ContentTemplateType getArticleContentTemplateType(String string) {
        ContentTemplateType res = null;
        try {
            if ("GBMapsContentTemplateTypeHTML".equals(string)) {
                res = ContentTemplateType.HTML;
            } else {
            	res = ContentTemplateType.CLASSIC;
            }
        } catch (Exception e) {
            GBLog.v(TAG, "ContentTemplate type impossible to get " + string);
            res = ContentTemplateType.CLASSIC;
        }

        return res;
    }

}
