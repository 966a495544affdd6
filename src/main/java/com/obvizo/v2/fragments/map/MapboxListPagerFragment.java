/*
 * Shows one section as a horizontally scrolled container that holds a pager of lists and a map as
 * wide as the screen, and switches between them by animating the container's horizontal scroll.
 * Each pager page reports its points through mMapsListListener. The points are stored per
 * subsection and pushed to the map when that page is the current one. A page change redraws
 * markers and the region's GeoJSON. Tiles come from a downloaded offline database if one exists,
 * otherwise from a bundled mbtiles asset or the online layer. When several regions exist, user
 * scrolls of the map switch to the subsection whose region contains the map center.
 */
package com.obvizo.v2.fragments.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cocoahero.android.geojson.GeoJSONObject;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.adapters.MapsListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapOfflineDownloader;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.MapboxGBView;
import com.mapbox.mapboxsdk.events.DelayedMapListener;
import com.mapbox.mapboxsdk.events.MapListener;
import com.mapbox.mapboxsdk.events.RotateEvent;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.CoordinateRegion;
import com.mapbox.mapboxsdk.geometry.CoordinateSpan;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.offline.OfflineMapDatabase;
import com.mapbox.mapboxsdk.overlay.OfflineMapTileProvider;
import com.mapbox.mapboxsdk.overlay.TilesOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MapboxTileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;
import com.mapbox.mapboxsdk.util.NetworkUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the offline downloader's listener so download progress and completion reach this
 * fragment, and as a MapListener so map scroll events can change the subsection.
 */
public class MapboxListPagerFragment extends SimpleNavbarPagerFragment implements GBMapOfflineDownloader.GBMapOfflineMapDownloaderListener, MapListener {

    private static final String TAG = MapboxListPagerFragment.class.getSimpleName();

    private LinearLayout mFragmentContainer;

    private MapboxGBView mMapboxView;

    /**
     * Point lists keyed by subsection index, filled by mMapsListListener; a list reported with
     * index -1 is stored under key 0.
     */
    private SparseArray<List<GBMaps>> mMapsListItemsBySubsection;

    /**
     * Screen width in pixels; it is both the map container's width and the scroll offset that
     * reveals the map, so scrollX 0 shows the list and scrollX mDeviceWidth shows the map.
     */
    private int mDeviceWidth;

    private ProgressDialog mProgressDialog;

    /**
     * One GeoJSON object per region, in region index order, built by LoadGeojsonAsyncTask; null
     * until that task runs.
     */
    private List<GeoJSONObject> mGeoJsonList;

    /**
     * When false, the next refreshMarkersOnMap skips recentering on the region, then sets this
     * back to true, so each suppression covers one refresh only.
     */
    private boolean mCenterToRegion;

    /**
     * Set by the three-argument constructor; after recreation through the no-argument constructor
     * it is read back from the saved bundle in onCreateView.
     */
    private SettingsConstants.TemplateType mTemplateType;
    private static final String KEY_TEMPLATE_TYPE = "templateType";


    /**
     * Used when the fragment is recreated; it leaves the template unset so onCreateView restores
     * it from saved state.
     */
    public MapboxListPagerFragment(){
        mMapsListItemsBySubsection = new SparseArray<List<GBMaps>>();
        mCenterToRegion = true;
    }

    public MapboxListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template){
        super(pSectionId, pSubsectionIndex);
        mMapsListItemsBySubsection = new SparseArray<List<GBMaps>>();
        mCenterToRegion = true;
        mTemplateType = template;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GBLog.i(TAG, "onCreateView");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Restore only when the field is still null, which means the fragment came back through
        // the no-argument constructor.
        if (mTemplateType == null && savedInstanceState != null) {
            mTemplateType = (SettingsConstants.TemplateType) savedInstanceState.getSerializable(KEY_TEMPLATE_TYPE);
        }

        // The layout is attached to the superclass content view, which is why the scroll container
        // and pager are then looked up from v.
        inflater.inflate(R.layout.maps_list_pager_fragment, getContentView(), true );
        mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);

        FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);

        mDeviceWidth = getResources().getDisplayMetrics().widthPixels;

        //initialize mViewPager
        mPager = (ViewPager)v.findViewById(R.id.multicat_pager);
        // The adapter receives mMapsListListener so that each page can report its point list back
        // to this fragment.
        FragmentStatePagerAdapter adapter = new MapsListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType, mMapsListListener);
        mPager.setAdapter(adapter);


        /*
         * Initialize Map
         */
        mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        mMapboxView = new MapboxGBView(getActivity(), mSectionId);
        mMapboxView.setAccessToken(CommonConstants.MAPBOX_ACCESSTOKEN);
        mMapboxView.setDiskCacheEnabled(true);

        // load cached tile layer and overlay if the offline database exists already
        // if no database : load preloaded tiles
        GBMapOfflineDownloader offlineMapDownloader = GBMapOfflineDownloader.getOfflineMapDownloader(getActivity());

        // An offline database that already exists for the map id takes priority over bundled or
        // online tiles.
        if(offlineMapDownloader.isMapIdAlreadyAnOfflineMapDatabase(CommonConstants.MAPBOX_ID)){
            loadDownloadedTiles();
        }else{
            loadPreloadedTiles();
        }

        mapContainer.addView(mMapboxView);

        // With list display enabled, a two-state navbar button switches views; otherwise the
        // container is moved to the map at once and no button is added.
        if(Settings.getGbsettingsSectionsDisplaylist(mSectionId)){
            boolean displayListFirst = Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);
            CommonNavbarButton rightButton = CommonNavbarButton.createTwoStatesButton(getActivity(), mSectionId, R.drawable.maps_list_icon, R.drawable.maps_point_icon);

            // The container starts at scrollX 0, the list. When the map should come first, it is
            // scrolled there and the button is marked selected, so a selected button means the map
            // is showing.
            if(!displayListFirst) {
                //show map first, hide List
                scrollToMapWithoutAnim();
                rightButton.setSelected(true);
            }

            mNavbar.addRightButton(rightButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // We will scroll to see the map or the list
                    toggleMapAndList();
                    // The button's selected state is flipped together with each toggle so it keeps
                    // matching the visible view.
                    v.setSelected(!v.isSelected());
                }
            });
        }else{
            scrollToMapWithoutAnim();
        }

        // Must run after mPager has been assigned above, because the override installs a page
        // listener on it.
        initPagerBehaviour();

        // load the GeoJSON of each region
        if(Settings.getGbsettingsSectionsRegionsCount(mSectionId) > 0) {
            new LoadGeojsonAsyncTask().execute();

            // add MapListener if more than one region
            if(Settings.getGbsettingsSectionsRegionsCount(mSectionId) > 1 ) {
                // The listener is added only when there is more than one region, because switching
                // subsections on scroll only makes sense then.
                mMapboxView.addListener(new DelayedMapListener(this));
            }
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment can rebuild the pager adapter with the same template.
        outState.putSerializable(KEY_TEMPLATE_TYPE, mTemplateType);
    }

    @Override
    protected void initPagerBehaviour(){
        super.initPagerBehaviour();

        // Selecting a page updates the selection and redraws that subsection's stored markers and
        // region overlay.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pPosition) {
                setSelection(pPosition);
                refreshMarkersOnMap(pPosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private MapsListPagerAdapter.MapsListListener mMapsListListener = new MapsListPagerAdapter.MapsListListener() {


        @Override
        public void refreshMapPlaces(ArrayList<GBMaps> pointsList, int subsectionIndex) {
            // -1 stands for a single list with no subsections, which is stored and shown as index
            // 0; for example refreshMapPlaces(list, -1) stores under key 0 and displays the first
            // GeoJSON.
            int i = (subsectionIndex == -1) ? 0 : subsectionIndex;
            mMapsListItemsBySubsection.put(i, pointsList);
            // Lists for pages other than the visible one are only stored; refreshMarkersOnMap
            // draws them later when that page is selected.
            if(subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex){
                if(mMapboxView != null) {
                    GBLog.v(TAG, "refreshing here 22222");
                    mMapboxView.refreshMapPoints(mMapsListItemsBySubsection.get(i), subsectionIndex);

                    if (mGeoJsonList != null && mGeoJsonList.size() > 0) {
                        mMapboxView.displayGeoJson(subsectionIndex == -1 ? mGeoJsonList.get(0) : mGeoJsonList.get(subsectionIndex));
                    }
                }
            }
        }
    };

    /*
     * ANIMATION
     */
    private void toggleMapAndList() {
        Animation ani;

        // Any non-zero scrollX is treated as the map being visible, so the animation runs back to
        // the list; otherwise it runs from 0 to mDeviceWidth.
        if (mFragmentContainer.getScrollX() != 0) {
            //Shows the list
            ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);
            // The category display is only handled with multiple subsections; it is shown after
            // the scroll back to the list ends, and hidden before the scroll to the map starts.
            if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showOrHideCategorie(true);
                    }
                });
            }

        } else {
            //Shows the map
            ani = new ScrollAnim(0, mDeviceWidth);
            if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1)
                showOrHideCategorie(false);
        }

        // 300 ms with deceleration, starting immediately.
        ani.setDuration(300);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setStartOffset(0);
        mFragmentContainer.startAnimation(ani);

    }

    private void showOrHideCategorie(boolean toVisible) {
    }

    private void scrollToMapWithoutAnim() {

        // Jumps the container straight to the map offset without animation.
        mFragmentContainer.scrollTo(mDeviceWidth, 0);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHideCategorie(false);
            }
        }, 1200);

    }

    /**
     * View animations do not change scroll position, so this animation calls scrollTo on each
     * frame itself. With 0 to 1080, interpolatedTime 0.5 gives scrollTo(540, 0).
     */
    private class ScrollAnim extends Animation {
        private int mInitialX;
        private int mTargetedX;

        public ScrollAnim(int initialX, int targetedX) {
            mInitialX = initialX;
            mTargetedX = targetedX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newScrollX = (int) (mInitialX + (mTargetedX - mInitialX)
                    * interpolatedTime);
            mFragmentContainer.scrollTo(newScrollX, 0);
        }
    }

    /**
     * MapListener
     */
    @Override
    public void onScroll(ScrollEvent scrollEvent) {
        // Only user gestures are checked, so centering done in code, as in centerMapOnRegion, does
        // not cause a subsection switch.
        if(scrollEvent.getUserAction()) {
            // if new region is displayed, notify subsection index that will change
            LatLng center = scrollEvent.getSource().getCenter();
            // Bounds of the current subsection's region, stored as "lat,lng" strings; a missing
            // value parses to (0,0).
            LatLng swRegionBound = retrieveLatLngFromString(Settings.getGbsettingsSectionsRegionsBoundssouthwest(mSectionId, mSubsectionIndex));
            LatLng neRegionBound = retrieveLatLngFromString(Settings.getGbsettingsSectionsRegionsBoundsnortheast(mSectionId, mSubsectionIndex));

            if(!isInRegionBounds(center, swRegionBound, neRegionBound)){
                // Returns the first region whose bounds contain the center, or -1 if none does, in
                // which case nothing changes.
                int newSubIndex = retrieveIndexOfNewRegion(center);
                if(newSubIndex != -1){
                    // Clearing the flag makes the following marker refresh skip recentering, so
                    // the user's viewport is kept when the map has been dragged into another
                    // region.
                    mCenterToRegion = false;
                    notifyChangeSubsection(newSubIndex);
                }
            }
        }
    }

    @Override
    public void onZoom(ZoomEvent zoomEvent) {}

    @Override
    public void onRotate(RotateEvent rotateEvent) {}

    /**
     * SparseArray.get returns null for an index that has not reported a list yet, and that null is
     * passed to the map view as is.
     */
    private void refreshMarkersOnMap(int subsectionIndex) {
        GBLog.v(TAG, "refreshing here");
        if(mMapboxView != null) {
            mMapboxView.refreshMapPoints(mMapsListItemsBySubsection.get(subsectionIndex), subsectionIndex);
        }

        if (mGeoJsonList != null && mGeoJsonList.size() > 0) {
            mMapboxView.displayGeoJson(subsectionIndex == -1 ? mGeoJsonList.get(0) : mGeoJsonList.get(subsectionIndex));

            // Recenters on the region unless a user scroll has suppressed it.
            if(mCenterToRegion)
                centerMapOnRegion(subsectionIndex);
        }

        // Reset after every refresh so that later page changes recenter again.
        mCenterToRegion = true;
    }

    /*
     *  MAPBOX OFFLINE TILES
     */
    private void showDownloadDialog() {
        // The dialog cannot be dismissed by tapping outside it, so one of the two buttons must be
        // chosen.
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setTitle("Téléchargement");
        ab.setMessage("Voulez-vous télécharger la carte afin de la rendre disponible hors connexion ? (Le téléchargement prend environ une dizaine de minutes)");
        ab.setCancelable(false);
        ab.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog must exist before the download starts, because
                // startTilesDownload shows it and the progress callbacks update it.
                initProgressDialog();
                startTilesDownload();
            }
        });
        ab.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ab.show();
    }

    private void initProgressDialog(){
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
    }

    private void startTilesDownload(){
        if (getActivity() != null) {
            final GBMapOfflineDownloader offlineMapDownloader = GBMapOfflineDownloader.getOfflineMapDownloader(getActivity());
            offlineMapDownloader.addOfflineMapDownloaderListener(this);

            // Get bounding box of the tile provider
            BoundingBox boundingBox = mMapboxView.getTileProvider().getBoundingBox();
            CoordinateSpan span = new CoordinateSpan(boundingBox.getLatitudeSpan(), boundingBox.getLongitudeSpan());
            CoordinateRegion coordinateRegion = new CoordinateRegion(boundingBox.getCenter(), span);

            offlineMapDownloader.beginDownloadingMapID(CommonConstants.MAPBOX_ID,
                                                        coordinateRegion,
                                                        10,
                                                        12,
                                                        true,
                                                        true,
                                                        mMapboxView.getPathsBoxes(),
                                                        13,
                                                        15);

            // Shown after the download has been requested; progressUpdate then fills in its max
            // and progress.
            mProgressDialog.show();
        }
    }

    @Override
    public void stateChanged(GBMapOfflineDownloader.MBXGBMapOfflineDownloaderState newState) {
        GBLog.i(TAG, "stateChanged to " + newState);
    }

    @Override
    public void initialCountOfFiles(Integer numberOfFiles) {
        GBLog.i(TAG, "stateChanged with number of files = " + numberOfFiles);
    }

    @Override
    public void progressUpdate(final Integer numberOfFilesWritten, final Integer numberOfFilesExpected) {
        GBLog.i(TAG, "progressUpdate: files written = " + numberOfFilesWritten + " files expected = " + numberOfFilesExpected);

        // Progress may be reported from a background thread, so the dialog update is posted to the
        // UI thread; it is skipped once the fragment is detached and getActivity returns null.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // update progress dialog
                    mProgressDialog.setMax(numberOfFilesExpected);
                    mProgressDialog.setProgress(numberOfFilesWritten);
                }
            });
        }
    }

    @Override
    public void httpStatusError(Throwable error) {
        GBLog.i(TAG, "httpStatusError:" + error);
    }

    @Override
    public void completionOfOfflineDatabaseMap(OfflineMapDatabase offlineMapDatabase) {
        GBLog.i(TAG, "completionOfOfflineDatabaseMap");
        //(re)load offline map data
        mProgressDialog.dismiss();
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloads the tiles on the UI thread so the newly written database is added as
                    // an overlay.
                    loadDownloadedTiles();
                }
            });
        }
    }

    @Override
    public void completionOfDownloadWithErrors() {
        mProgressDialog.dismiss();
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Something wrong happened during download. Please trly later", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    public void loadDownloadedTiles(){
        GBLog.d(TAG, "loadDownloadedTiles");

        // load tile layer
        mMapboxView.setTileSource(new MapboxTileLayer(CommonConstants.MAPBOX_ID));

        // load overlay layer from cache
        final GBMapOfflineDownloader offlineMapDownloader = GBMapOfflineDownloader.getOfflineMapDownloader(getActivity());
        ArrayList<OfflineMapDatabase> offlineMapDatabases = offlineMapDownloader.getMutableOfflineMapDatabases();
        if(offlineMapDatabases != null && offlineMapDatabases.size() > 0) {
            // Only the first stored offline database is used.
            OfflineMapDatabase db = offlineMapDatabases.get(0);
            OfflineMapTileProvider tp = new OfflineMapTileProvider(getActivity(), db);
            TilesOverlay to = new TilesOverlay(tp);
            to.setDrawLoadingTile(false);
            to.setOverlayIndex(1);
            mMapboxView.getOverlays().add(to);

            try {
                // Region center and size come from the database metadata. Any missing or
                // non-numeric value lands in the catch block, which leaves the overlay added but
                // does not set the zoom range, center or scroll limits.
                float regionLatitude = Float.parseFloat(db.sqliteMetadataForName("region_latitude"));
                float regionLongitude = Float.parseFloat(db.sqliteMetadataForName("region_longitude"));

                // Get bounds from metadata
                float halfRegionLatDelta = Float.parseFloat(db.sqliteMetadataForName("region_latitude_delta"))/2;
                float halfRegionLongDelta = Float.parseFloat(db.sqliteMetadataForName("region_longitude_delta"))/2;

                // Set zoom and center always
                mMapboxView.setMinZoomLevel(10.0f);
                mMapboxView.setMaxZoomLevel(15.0f);

                // The user's location, if known, is preferred over the stored region center.
                if(mMapboxView.getUserLocation() != null) {
                    GBLog.v(TAG, "getUserLocation and set it as center");
                    mMapboxView.setCenter(mMapboxView.getUserLocation());
                } else {
                    mMapboxView.setCenter(new LatLng(regionLatitude, regionLongitude));
                }

                // The arguments are given in the order north, east, south, west, so scrolling
                // stays within the downloaded region.
                mMapboxView.setScrollableAreaLimit(new BoundingBox(regionLatitude + halfRegionLatDelta,
                        regionLongitude + halfRegionLongDelta,
                        regionLatitude - halfRegionLatDelta,
                        regionLongitude - halfRegionLongDelta));

                mMapboxView.setZoom(12f);


            }catch (Exception e){
                GBLog.e(TAG, e.getMessage(), e);
            }

            GBLog.d(TAG, "cached tiles are loaded and displayed");
        }else {
            GBLog.e(TAG, "Error while loading cached tiles");
        }

    }

    private void loadPreloadedTiles(){
        GBLog.d(TAG, "loading preloaded title");

        boolean isMapInassets = false;

        // check if the mbtiles file exists in assets
        try {
            // Lists the names at the root of the app's assets; an IOException leaves the flag
            // false, so the online layer is used instead.
            String[] list = getResources().getAssets().list("");
            if (list != null)
                for (String s : list) {
                    if (s.contentEquals("map.mbtiles")) {
                        // mbtiles loaded as a tile layer
                        isMapInassets = true;
                        break;
                    }
                }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(isMapInassets) {
            // The bundled mbtiles file becomes the base layer, and its bounds and zoom range limit
            // the map.
            TileLayer mbTileLayer = new MBTilesLayer(getActivity(), "map.mbtiles");
            mMapboxView.setTileSource(mbTileLayer);

            BoundingBox box = mbTileLayer.getBoundingBox();
            mMapboxView.setScrollableAreaLimit(box);
            mMapboxView.setMinZoomLevel(mMapboxView.getTileProvider().getMinimumZoomLevel());
            mMapboxView.setMaxZoomLevel(mMapboxView.getTileProvider().getMaximumZoomLevel());

            if(mMapboxView.getUserLocation() != null) {
                GBLog.v(TAG, "getUserLocation and set it as center");
                mMapboxView.setCenter(mMapboxView.getUserLocation());
            } else {
                mMapboxView.setCenter(box.getCenter());
            }

            mMapboxView.setZoom(12f);

            // When a network is available, the online layer is added on top of the bundled tiles.
            if(NetworkUtils.isNetworkAvailable(getActivity()))
                mMapboxView.addTileSource(new MapboxTileLayer(CommonConstants.MAPBOX_ID));
        }
        else{
            // tiles are not in assets: use the online tile layer
            mMapboxView.setTileSource(new MapboxTileLayer(CommonConstants.MAPBOX_ID));

        }
    }

    /**
     * The download is offered only when the activity is attached, a network is available and no
     * offline database exists for the map id.
     */
    private void askForDownloadIfNecessary() {
        if(getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity()) &&
                !GBMapOfflineDownloader.getOfflineMapDownloader(getActivity()).isMapIdAlreadyAnOfflineMapDatabase(CommonConstants.MAPBOX_ID)) {
            showDownloadDialog();
        }
    }


    /**
     * Loads every region's GeoJSON off the UI thread behind a spinner that cannot be dismissed. It
     * then draws the first region and may offer the offline download.
     */
    private class LoadGeojsonAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog mLoadingGeojsonDialog;

        @Override
        protected void onPreExecute() {
            mLoadingGeojsonDialog = new ProgressDialog(getActivity());
            mLoadingGeojsonDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingGeojsonDialog.setIndeterminate(true);
            mLoadingGeojsonDialog.setCancelable(false);
            mLoadingGeojsonDialog.setMessage("Chargement des sentiers...");
            mLoadingGeojsonDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                mGeoJsonList = new ArrayList<GeoJSONObject>();
                int geoJsonCount = Settings.getGbsettingsSectionsRegionsCount(mSectionId);
                if (geoJsonCount > 0) {

                    // Fetches one GeoJSON per region, in order, so list index i matches region i
                    // and subsection i. An exception ends the loop and leaves any objects already
                    // fetched in the list.
                    for (int i = 0; i < geoJsonCount; i++) {
                        mGeoJsonList.add(DataManager.instance().getGeojson(Settings.getGbsettingsSectionsRegionsGeojsonurl(mSectionId, i)));
                    }
                }

            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Passes all paths to the map view and displays index 0.
            if (mGeoJsonList != null && mGeoJsonList.size() > 0) {
                mMapboxView.initializePathsAndDisplayGeoJsonAtIndex(mGeoJsonList, 0);
            }

            mLoadingGeojsonDialog.dismiss();
            // Asked only after the paths are initialized, since startTilesDownload passes
            // mMapboxView.getPathsBoxes() to the downloader.
            askForDownloadIfNecessary();
        }
    }

    /**
     * Both comparisons are strict, so a center lying exactly on an edge counts as outside.
     */
    private boolean isInRegionBounds(LatLng centerMap, LatLng swRegionBounds, LatLng neRegionBounds){
        return hasOneLatitudeInRegion(centerMap, swRegionBounds, neRegionBounds) && hasOneLongitudeInRegion(centerMap, swRegionBounds, neRegionBounds);
    }

    private boolean hasOneLatitudeInRegion(LatLng centerMap, LatLng swRegionBounds, LatLng neRegionBounds){
        // With south 45.0 and north 45.5, a center latitude of 45.2 passes, while 45.0 or 45.5
        // fails.
        return centerMap.getLatitude() > swRegionBounds.getLatitude() && centerMap.getLatitude() < neRegionBounds.getLatitude();
    }

    private boolean hasOneLongitudeInRegion(LatLng centerMap, LatLng swRegionBounds, LatLng neRegionBounds){
        return centerMap.getLongitude() > swRegionBounds.getLongitude() && centerMap.getLongitude() < neRegionBounds.getLongitude();
    }

    /**
     * The loop stops at the first match, so when regions overlap the one with the lower index
     * wins.
     */
    private int retrieveIndexOfNewRegion(LatLng centerMap){
        int regionsCount = Settings.getGbsettingsSectionsRegionsCount(mSectionId);
        int subsectionIndex = -1;
        for(int i = 0; i < regionsCount && subsectionIndex == -1; i ++){
            LatLng swRegionBounds = retrieveLatLngFromString(Settings.getGbsettingsSectionsRegionsBoundssouthwest(mSectionId, i));
            LatLng neRegionBounds = retrieveLatLngFromString(Settings.getGbsettingsSectionsRegionsBoundsnortheast(mSectionId, i));

            if(isInRegionBounds(centerMap, swRegionBounds, neRegionBounds)){
                subsectionIndex = i;
            }
        }

        return subsectionIndex;
    }

    private void centerMapOnRegion(int regionIndex){
        if(mMapboxView != null) {
            LatLng newCenter = retrieveLatLngFromString(Settings.getGbsettingsSectionsRegionsCenter(mSectionId, regionIndex));

            // A zero latitude or zero longitude, which is also what a missing setting parses to,
            // is treated as unset and leaves the map where it is.
            if (newCenter.getLatitude() != 0 && newCenter.getLongitude() != 0) {
                mMapboxView.setCenter(newCenter);
                mMapboxView.setZoom(12f);
            }
        }
    }

    /**
     * Parses "lat,lng", for example "45.76,4.83" gives LatLng(45.76, 4.83). An invalid string or a
     * part count other than two yields (0,0), and a part that is not a number throws
     * NumberFormatException.
     */
    private LatLng retrieveLatLngFromString(String latLngString){
        LatLng latLng = new LatLng(0, 0);
        if(Utils.isStringValid(latLngString)) {
            String[] latLngStrings = latLngString.split(",");
            if (latLngStrings.length == 2 && latLngStrings.length == 2) {
                latLng = new LatLng(Double.parseDouble(latLngStrings[0]), Double.parseDouble(latLngStrings[1]));
            }
        }

        return latLng;
    }

}
