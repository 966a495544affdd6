/*
 * Shows search results as a list with a map beside it, both inside a horizontal container that
 * slides by one screen width to show one or the other. onCreateView hides the unused navbar parts,
 * builds the list and the map child fragment, then asks DataManager for items. The results come
 * back through itemsRetrieved or itemsNotRetrieved. itemsRetrieved appends to the inherited items
 * list, which feeds both the list adapter and the map points. A navbar button runs the slide
 * animation, and onScroll keeps the band under the navbar and, with the hide effect, the navbar
 * itself in step with the list's first cell.
 */
package com.obvizo.v2.fragments.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.ResultSearchListAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchNavbarListFragment;
import com.obvizo.v2.fragments.map.MapListFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own list's scrolling so the navbar area can follow the first cell.
 */
public class ResultSearchListWithMap extends SearchNavbarListFragment implements AbsListView.OnScrollListener {
	
    private static final String TAG = ResultSearchListWithMap.class.getSimpleName();
    /**Hauteur de la navbar en pixels.*/
	private int navBarHeight;
	
	/**Flag indiquant que la NavBar disparait.*/
	private boolean navBarDisparition;
	/**Liste qui contiendra les résultats.*/
	private ListView searchList;
	
	/**
	 * Last scale passed to the navbar's aspect animation, reused as the start value of the next
	 * one; it is 0 until the first scroll with the hide effect.
	 */
	private float previousUnderNavBarScaleY;
	private TextView noResult;
	/**Container contenant les fragments maps et liste.*/
	private LinearLayout mFragmentContainer;
	/**Largeur de l'écran.*/
	private int screenWidth;
    private MapListFragment mMapClassicFragment;
    
    /**
     * Public empty constructor, which Android needs to re-create a fragment; it sets no section or
     * subsection.
     */
    public ResultSearchListWithMap() {
        
    }
    
	public ResultSearchListWithMap(String pSectionId, int pSubsectionIndex) {
	    super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = super.onCreateView(inflater, container, savedInstanceState);
	    // The layout is attached to the content view, so views looked up on v include the list,
	    // map container and no-result text.
	    inflater.inflate(R.layout.result_search_list_with_map, getContentView(), true);
	    
        mCircleBand.setVisibility(View.GONE);
        mCategorieDropdown.setVisibility(View.GONE);
        mCategorieIconCircleBand.setVisibility(View.GONE);
        mNavbar.showCircleBandArrow(false);
        mCategoryPagerIndicator.setVisibility(View.GONE);
	    
	    //recuperation de la largeur de l'ecran
		Resources res = getResources();
		screenWidth = res.getDisplayMetrics().widthPixels;
		navBarHeight = res.getDimensionPixelOffset(R.dimen.navbar_height);
		// Only the HIDE effect lets onScroll move the navbar; with any other effect only the band
		// under it changes.
		navBarDisparition = mNavBarEffect == SettingsConstants.NavbarEffect.HIDE;
		
		noResult = (TextView) v.findViewById(R.id.search_noresult);
        noResult.setText(Languages.getSearchNoresult());
        noResult.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		
        mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
        
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        
        //Icône de changement liste / maps
        mNavbar.addRightButton(CommonNavbarButton.createTwoStatesButton(getActivity(), mSectionId, R.drawable.maps_list_icon, R.drawable.maps_point_icon), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                toggleMapAndList();
                // The slide starts before the button flips its selected state, which switches it
                // between its list and map icons.
                v.setSelected(!v.isSelected());
            }
        });
			
		searchList = (ListView) v.findViewById(R.id.search_list);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchList.getLayoutParams();
		
		// Side margins go on the layout params, but top and bottom are padding with clipping
		// turned off, so rows scroll through the padded area instead of being cut at it.
		lp.setMargins(marginLeft, 0, marginRight, 0);
		searchList.setPadding(0, marginTop, 0, marginBottom);
		searchList.setClipToPadding(false);
		
		searchList.setAdapter(new ResultSearchListAdapter(this, mSectionId));


		searchList.setOnScrollListener(this);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = null;

                SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
                SettingsConstants.ModuleType module = Settings.getGbsettingsSectionsType(mSectionId);

                // The clicked row is shifted down by one before it is used as an index into the
                // items, so row 1 selects item 0 and row 0 gives -1.
                int selectedIndexItem = position - 1;
                switch (module) {
                    case ARTICLE:
                        if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
                            i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
                        } else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
                            i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
                        } else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
                            i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
                        } else  {
                            i = new Intent(getActivity(), ArticleDetailClassicActivity.class);
                        }
                        break;
                    case VIDEO:
                        if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBARUP) {
                            i = new Intent(getActivity(), VideoDetailToolbarUpActivity.class);
                        } else if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBAR_ANDROID) {
                            i = new Intent(getActivity(), VideoDetailToolbarAndroidActivity.class);
                        } else if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBAR_SWIPE) {
                            i = new Intent(getActivity(), VideoDetailToolbarSwipeActivity.class);
                        } else  {
                            i = new Intent(getActivity(), VideoDetailClassicActivity.class);
                        }
                        
                        break;
                    case SOUND:
                        // Sound sections also accept the article swipe and article Android
                        // templates; any other template falls back to the toolbar-up sound screen.
                        if (type == SettingsConstants.TemplateType.SOUND_DETAIL_TOOLBAR_SWIPE || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
                            i = new Intent(getActivity(), SoundPodcastDetailToolbarSwipeActivity.class);
                        } else if (type == SettingsConstants.TemplateType.SOUND_DETAIL_TOOLBAR_ANDROID || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
                            i = new Intent(getActivity(), SoundPodcastDetailToolbarAndroidActivity.class);
                        } else {
                            i = new Intent(getActivity(), SoundPodcastDetailToolbarUpActivity.class);
                        }
                        break;
                    case PHOTO:
                        i = new Intent(getActivity(), PhotoDetailActivity.class);
                        break;
                    case MAPS_DISTANT:
                        i = new Intent(getActivity(), MapsDetailClassicActivity.class);
                        break;
                    default:
                        break;
                }
                
                // Article and remote map details receive only the item ids plus the subsection
                // index, while the other module types receive the item objects themselves as
                // parcelables.
                if(module == SettingsConstants.ModuleType.ARTICLE || module == SettingsConstants.ModuleType.MAPS_DISTANT) {
                    int nbItems = getmItemsList().size();
                    ArrayList<String> ids = new ArrayList<String>(nbItems);
                    for(int j=0 ; j<nbItems ; ++j) {
                        ids.add(getmItemsList().get(j).getId());
                    }
                    
                    i.putStringArrayListExtra("items", ids);
                    i.putExtra("subsectionIndex", mSubsectionIndex);
                } else {
                    i.putParcelableArrayListExtra("items", getmItemsList());
                }
                
                // Specify the selected item
                i.putExtra("selectedItem", selectedIndexItem);
                i.putExtra("sectionIndex", mSectionId);
                Activity activity = getActivity();
                GBLog.w(TAG, activity.getClass().getName());
                activity.startActivity(i);
            }
        });
		
        FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);
        // The map container gets exactly the screen width, so a scroll of screenWidth on the
        // parent shows the map in place of the list.
        mapContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        
        // After the view is re-created, the child fragment manager may still hold the map
        // fragment, so a new one is added only when none is found; its tag is unique to this
        // fragment instance.
        mMapClassicFragment = (MapListFragment) getChildFragmentManager().findFragmentById(mapContainer.getId());
        if (mMapClassicFragment == null) {
            mMapClassicFragment = new MapListFragment(mSectionId);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(mapContainer.getId(), mMapClassicFragment, "map" + this.hashCode());
            ft.commit();
        }
        
		// Get items
		DataManager.instance().getItems(this, mSearchUrl, mSectionId, mSubsectionIndex, mSortingName, false, false, false, true);
		
		// Items arrive later through itemsRetrieved or itemsNotRetrieved.
		return v;
	}

    @Override
    public void itemsNotRetrieved() {
        noResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        // A non-empty result is appended rather than replacing earlier items, then both the list
        // and the map are refreshed from the whole list; an empty result only reveals the
        // no-result text.
        if (container.items.size() > 0) {
            getmItemsList().addAll(container.items);
            ((BaseAdapter) searchList.getAdapter()).notifyDataSetChanged();
            mMapClassicFragment.refreshMapPoints((List) getmItemsList(), -1);
        } else {
            noResult.setVisibility(View.VISIBLE);
        }        
    }
	
	/**
	 * Glisse de la liste à la map et vice versa
	 */	
	private void toggleMapAndList() {
	    Animation ani;
	    // Any non-zero scroll, including a slide still in progress, animates back to 0 (the list);
	    // only a scroll of exactly 0 slides to screenWidth (the map). For example, a tap at
	    // scrollX 400 returns to 0.
	    if (mFragmentContainer.getScrollX() != 0) {
	        ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);
	    } else {
	        ani = new ScrollAnim(0, screenWidth);
	    }
        // The slide takes 300 ms, fast at first and slowing toward the target.
        ani.setDuration(300);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setStartOffset(0);
        mFragmentContainer.startAnimation(ani);
	}

	public void setSearchUrl(String lUrl) {
		mSearchUrl = lUrl;
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing moves until items exist, since the navbar follows the first cell of a filled
        // list.
        if(!getmItemsList().isEmpty()) {
            int refBottom = mFirstCell.getBottom();
    
            // Once the first cell is off screen, the band under the navbar is collapsed to zero
            // size. With the hide effect, the navbar is also laid out fully above the top edge.
            if(!(mFirstCell.isShown())){
                mUnderNavbar.layout(0, 0, 0, 0);
                mUnderNavbar.setVisibility(View.INVISIBLE);
                
                if(navBarDisparition){
                    mNavbar.layout(0, -navBarHeight, 0, 0);
                    mNavbar.setVisibility(View.INVISIBLE);
                    GBLog.d(TAG, "mNavbar CACHEE / "+mNavbar.getBottom());
                }
            }else {
                // The band's bottom follows the first cell's bottom, clamped to 0..navBarHeight;
                // with a height of 120, a bottom of 150 gives 120 and -10 gives 0.
                int underNavBarBottom = refBottom;
                
                if((underNavBarBottom) > navBarHeight){
                    underNavBarBottom = navBarHeight;
                }
    
                if(underNavBarBottom < 0){
                    underNavBarBottom = 0;
                }
    
                mUnderNavbar.layout(0,
                        0, 
                        screenWidth,
                        underNavBarBottom);
    
                if(navBarDisparition){
                    // The scale is the cell bottom over the navbar height, with the absolute value
                    // taken so a negative bottom still gives a positive ratio, capped at 1; a
                    // bottom of 60 with a height of 120 gives 0.5.
                    float scaleY = Math.abs((float)refBottom) / (float)navBarHeight;
                    int navBarBottom = refBottom;
    
                    if(navBarBottom < 0){
                        navBarBottom = 0;
                    }
    
                    if(navBarBottom > navBarHeight){
                        navBarBottom = navBarHeight;
                    }
                    
                    GBLog.d(TAG, "navBarBottom = "+navBarBottom);
    
                    if(scaleY > 1){
                        scaleY = 1;
                    }
    
                    // Container and background are moved together so their bottom edge sits at
                    // navBarBottom. At navBarHeight they are fully shown, and at 0 they sit just
                    // above the screen; a bottom of 60 with a height of 120 places them from -60
                    // to 60.
                    mNavbar.getContainer().layout(
                            0,
                            navBarBottom-navBarHeight, 
                            screenWidth,
                            navBarBottom);
    
                    mNavbar.getBackgroundImage().layout(
                            0,
                            navBarBottom-navBarHeight, 
                            screenWidth,
                            navBarBottom);
                    mNavbar.checkNavBarLayout(navBarBottom);
                    mNavbar.setAspectScaleAnim(previousUnderNavBarScaleY, scaleY);
    
                    // The scale is kept so the next scroll animates from where this one ended.
                    previousUnderNavBarScaleY = scaleY;
                }
                mUnderNavbar.setVisibility(View.VISIBLE);
                mNavbar.setVisibility(View.VISIBLE);
                GBLog.d(TAG, "mNavbar VISIBLE / "+mNavbar.getBottom());
            }
        }
    }
	
	/**
	 * Animation that applies no transform itself and instead scrolls the container on each frame,
	 * so the list and map really move rather than only being drawn shifted.
	 */
	private class ScrollAnim extends Animation {
	    
	    private int mInitialX;
	    private int mTargetedX;
	    
	    public ScrollAnim(int pInitialX, int pTargetedX) {
	        mInitialX = pInitialX;
	        mTargetedX = pTargetedX;
	    }
	    
	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        // The scroll is placed linearly between the start and target by the interpolated time;
	        // from 0 to 1080 at 0.5 it gives 540.
	        int newScrollX = (int)(mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
	        mFragmentContainer.scrollTo(newScrollX, 0);
	    }
	    
	}
	
}
