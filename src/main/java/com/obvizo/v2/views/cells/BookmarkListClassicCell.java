/*
 * Shows one bookmarked item (article, photo, video or sound) in a list row. The row has a
 * thumbnail, a type badge, an optional posting date and an edit-mode delete button, and it tracks
 * download progress for videos and sounds. initUI runs once after construction to pick the left or
 * right thumbnail views, size them, style the text and wire the delete tap. refresh then runs for
 * each bound bookmark. Download progress is polled on a Timer thread every 800 ms, with view
 * changes posted back through the Activity, and mRefreshGeneration ties each poll chain to one
 * refresh call so that rebinding the cell stops polling for the earlier item.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.v2.adapters.BookmarkListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.Timer;
import java.util.TimerTask;

public class BookmarkListClassicCell extends CommonCell2
{

    protected TextView mTitle;
    protected TextView mSubtitle;
    public ImageView mIcon;
    public ImageView mIconLogo;
    public ViewGroup mIconContainer;
    public ImageView mIconDownloadLogo;

    /**
     * Visible only in edit mode; its tap reports the currently bound item through the listener.
     */
    private ImageView mDeleteIcon;
    private View mOverlay;
    private TextView mPercentTextview;
    private ProgressBar mProgressBar;
    private ViewGroup mProgressContainer;
    private TextView mDownloadText;

    protected boolean mShowInfos;

    protected int mCesureOffset;

    /**
     * Runs the progress polls scheduled by refreshProgressBarWithDownloadReference.
     */
    private Timer mTimer = new Timer("progress");
    /**
     * refresh increments it on the calling side and timer tasks read it on the Timer thread, hence
     * volatile. A task whose captured value no longer matches stops polling.
     */
    private volatile int mRefreshGeneration = 0;

    private boolean mIsEditMode = false;
    /**
     * The bookmark last passed to refresh. The delete listener reads it at tap time, so a tap
     * before the first refresh reports null.
     */
    private GBItem mItem;
    private Activity mCurrentActivity;

    public void initUI(Activity currentActivity, boolean showInfos, boolean showThumb, Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int generalBackgroundColor,
            SettingsConstants.ThumbFormat format, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor, SettingsConstants.SeparatorType separatorType, int mSeparatorColor, boolean isRtl, 
            final BookmarkListClassicAdapter.BookmarkRemoveItemListener listener)
    {
        super.initUI(currentActivity, borderColor, separatorType, mSeparatorColor);
        addCommonPadding();

        mCurrentActivity = currentActivity;
        mTitle = (TextView) findViewById(R.id.bookmark_title);
        mSubtitle = (TextView) findViewById(R.id.bookmark_infos);
        // thumbPosition picks which of the two sets of thumbnail views is used; any value other
        // than LEFT selects the right-hand set.
        mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? (ImageView) findViewById(R.id.bookmark_icon_left_image) : (ImageView) findViewById(R.id.bookmark_icon_right_image);
        mIconContainer = (thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? (ViewGroup) findViewById(R.id.bookmark_icon_left_container) : (ViewGroup) findViewById(R.id.bookmark_icon_right_container);
        mIconLogo = (thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? (ImageView) findViewById(R.id.bookmark_icon_left_logo) : (ImageView) findViewById(R.id.bookmark_icon_right_logo);
        mOverlay = findViewById(R.id.bookmark_overlay);
        mIconDownloadLogo = (thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? (ImageView) findViewById(R.id.bookmark_icon_left_logo_download) : (ImageView) findViewById(R.id.bookmark_icon_right_logo_download);

        mProgressContainer = (ViewGroup) findViewById(R.id.download_progress_container);
        mPercentTextview = (TextView) findViewById(R.id.download_progress_percent);
        mDownloadText = (TextView) findViewById(R.id.download_progress_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        
        mDeleteIcon = (ImageView) findViewById(R.id.bookmark_delete_button);
        // The listener is captured once here, while mItem is read on each tap, so one click
        // handler serves every item the cell is rebound to.
        mDeleteIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onDeleteTap(mItem, BookmarkListClassicCell.this);
                
            }
        });
        
        mShowInfos = showInfos;
        mCesureOffset = cesureOffset;
        setBackgroundColor(generalBackgroundColor);

        // When showThumb is false, the container's visibility and size stay as the layout defines
        // them.
        ViewGroup.LayoutParams params = mIconContainer.getLayoutParams();
        if (showThumb)
        {
            mIconContainer.setVisibility(View.VISIBLE);
            // Only SQUARE and WIDE change the size; any other format keeps the layout's
            // dimensions.
            switch (format)
            {
                case SQUARE:
                    params.width = getResources().getDimensionPixelSize(R.dimen.bookmark_classic_icon_square_w);
                    params.height = getResources().getDimensionPixelSize(R.dimen.bookmark_classic_icon_square_h);
                    break;
                case WIDE:
                    params.width = getResources().getDimensionPixelSize(R.dimen.bookmark_classic_icon_rectangle_w);
                    params.height = getResources().getDimensionPixelSize(R.dimen.bookmark_classic_icon_rectangle_h);
                    break;
            }
            mIconContainer.setLayoutParams(params);
        }

        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);
        
        if (isRtl){
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }
        
        mDownloadText.setText(Languages.getDownloadInProgress());
    }

    public void refresh(GBItem bookmark, Bitmap icon, boolean isEditMode)
    {
        mIsEditMode = isEditMode;
        mItem = bookmark;
        mTitle.setText(bookmark.getTitle());

        String thumbnail = null;
        // Edit mode shows the dimming overlay and the delete button. INVISIBLE rather than GONE
        // keeps the row layout the same in both modes.
        mOverlay.setVisibility(mIsEditMode ? View.VISIBLE : View.INVISIBLE);
        mDeleteIcon.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
        // Bumping the generation makes any pending progress poll for the previously bound item
        // stop at its next tick.
        mRefreshGeneration++;
        // Download indicators and the type badge are cleared first, so nothing from the previous
        // item carries over. The branches below set them again where they apply.
        mProgressContainer.setVisibility(View.INVISIBLE);
        mIconDownloadLogo.setVisibility(View.INVISIBLE);
        mIconLogo.setImageDrawable(null);
        // Articles get no badge. Photos, videos and sounds each set their own badge, and only
        // videos and sounds get download state. A bookmark of any other type leaves thumbnail null
        // for loadItemImage.
        if (bookmark instanceof GBArticle)
        {
            GBArticle article = (GBArticle) bookmark;
            thumbnail = article.getThumbnail();
        }
        else if (bookmark instanceof GBPhoto)
        {
            GBPhoto photo = (GBPhoto) bookmark;
            thumbnail = photo.getPhotoImage().getUrl();
            mIconLogo.setImageResource(R.drawable.fav_photo);

        }
        else if (bookmark instanceof GBVideo)
        {
            GBVideo video = (GBVideo) bookmark;
            thumbnail = video.getThumbnail();
            mIconLogo.setImageResource(R.drawable.fav_video);
            manageDownloadUIWithItem(bookmark);

        }
        else if (bookmark instanceof GBSound)
        {
            GBSound sound = (GBSound) bookmark;
            thumbnail = sound.getSmallThumbnail();
            mIconLogo.setImageResource(R.drawable.fav_sound);
            manageDownloadUIWithItem(bookmark);
        }

        if (mShowInfos)
        {
            mSubtitle.setText(bookmark.getPostedOnString());
            mSubtitle.setVisibility(View.VISIBLE);
        }
        else
        {
            mSubtitle.setVisibility(View.GONE);
        }

        DataManager.instance().loadItemImage(thumbnail, mIcon, icon);
    }
    
  
    private void manageDownloadUIWithItem(GBItem item)
    {
        // Download UI is driven only on API 9 and later; on older devices the indicators stay as
        // refresh reset them.
        if (Utils.hasGingerbread_API9()){
            // Change progress Container visibility if the item is currently in
            // download queue
            final long downloadReference = GBDownloadManager.instance().getReferenceOfItemIfInQueue(item);
            // -1 means the item is not in the download queue.
            if (downloadReference != -1)
            { 
                mProgressContainer.setVisibility(View.VISIBLE);
                // The overlay is shown during a download even outside edit mode.
                mOverlay.setVisibility(View.VISIBLE);

                refreshProgressBarWithDownloadReference(downloadReference);
            }
            else
            {
                mProgressContainer.setVisibility(View.INVISIBLE);
                mOverlay.setVisibility(mIsEditMode ? View.VISIBLE : View.INVISIBLE);
            }

            // Display the download indication if the item is downloaded or is
            // currently downloading
            if (GBDownloadManager.instance().isItemDownloadedOrDownloading(item))
            {
                mIconDownloadLogo.setVisibility(View.VISIBLE);
            }
            else
            {
                mIconDownloadLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The first call comes from refresh on the calling thread; later calls come from timer tasks
     * on the Timer thread, which is why view updates go through runOnUiThread. A reading of 100
     * ends polling and hides progress and overlay. A reading of -2 ends polling and restores the
     * edit-mode overlay. A reading of -1 ends polling without touching the views. Any other value
     * updates the bar and schedules another check.
     */
    private void refreshProgressBarWithDownloadReference(final long reference)
    {
        final int progress =  GBDownloadManager.instance().getDownloadProgress(reference);

        if (progress == 100)
        {
            mCurrentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressContainer.setVisibility(View.INVISIBLE);
                    mOverlay.setVisibility(View.INVISIBLE);
                }
            });
            // purge only removes cancelled tasks from the timer queue; polling ends here because
            // no new task is scheduled.
            mTimer.purge();
        }
        else if (progress == -2){
            mCurrentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressContainer.setVisibility(View.INVISIBLE);
                    mOverlay.setVisibility(mIsEditMode ? View.VISIBLE : View.INVISIBLE);

                }
            });
            mTimer.purge();
        }
        else if (progress != -1)
        {
            mProgressBar.setProgress(progress);       
            mCurrentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mPercentTextview.setText(progress +"%");
                }
            });

            // Captures the generation so the next tick can tell whether the cell has since been
            // refreshed, possibly with a different item.
            final int generation = mRefreshGeneration;
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    mTimer.purge();
                    // If refresh ran in the meantime the chain stops here; the new refresh starts
                    // its own chain when its item is queued.
                    if (generation == mRefreshGeneration)
                        refreshProgressBarWithDownloadReference(reference);
                }
            }, 800);
        }
    }

    public BookmarkListClassicCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // mContent is the inherited content container. The row layout is attached to it at
        // construction, before initUI looks up its views.
        LayoutInflater.from(context).inflate(R.layout.bookmark_list_classic_cell, mContent, true);
    }

    public BookmarkListClassicCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bookmark_list_classic_cell, mContent, true);
    }

    public BookmarkListClassicCell(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bookmark_list_classic_cell, mContent, true);
    }
}
