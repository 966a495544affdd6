/*
 * Shows one photo as a feed entry with its title, a relative date and a toolbar with share,
 * comment and favorite actions that the user toggles by tapping the image. The layout is inflated
 * into the base cell's mContent. The adapter records which position has its toolbar open. A tap
 * sets that position, or −1 on close, and refresh restores the matching state without animation
 * when the view is reused. The toolbar calls back into notifyToolbarButtonClicked, which works on
 * the photo, activity and section stored by the latest refresh and initUI.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoListInstagramToolbar;
import com.obvizo.v2.views.SquareImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PhotoListInstagramCell extends CommonSpacedCell implements AbstractToolbar.CommonToolbarListener {

    private SquareImageView mIcon;
    private TextView mTitle, mDate, mDescription;
    private PhotoListInstagramToolbar mToolbar;
    private GBPhoto mCurrentPhoto;
    /**
     * Taken from the last refresh and used to start the share and comment actions.
     */
    private Activity mActivity;
    private String mSectionId;

    /**
     * The adapter position from the last refresh. It is reported to the adapter when the toolbar
     * opens.
     */
    private int myPosition = 0;
    private PhotoListInstagramAdapter mAdapter;

    public PhotoListInstagramCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.photo_list_instagram_cell, mContent, true);
    }

    public PhotoListInstagramCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.photo_list_instagram_cell, mContent, true);
    }

    public PhotoListInstagramCell(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.photo_list_instagram_cell, mContent, true);
    }

    public void initUI(Context c, int backgroundColor, int separatorColor, int txtColor,
                       int txtSize, String txtFont, int dateColor, int dateSize, String dateFont, String sectionId, boolean isRightAligned, PhotoListInstagramAdapter adapter, int spacing) {
        super.initUI(c, separatorColor, SettingsConstants.SeparatorType.PLAIN, 0, backgroundColor, spacing);

        mIcon = (SquareImageView) findViewById(R.id.photo_icon);
        mTitle = (TextView) findViewById(R.id.photo_title);
        mTitle.setTextColor(txtColor);
        mTitle.setTextSize(txtSize);
        mTitle.setTypeface(DataManager.instance().getTypeface(txtFont));
        mDate = (TextView) findViewById(R.id.photo_date);
        mDate.setTextColor(dateColor);
        mDate.setTextSize(dateSize);
        mDate.setTypeface(DataManager.instance().getTypeface(dateFont));
        mDescription = (TextView) findViewById(R.id.photo_descritpion);
        // One dimension value is used as padding on all four sides.
        int padding = this.getResources().getDimensionPixelOffset(R.dimen.photo_cell_instagram_padding_left);
        setCustomPadding(padding, padding, padding, padding);

        mToolbar = (PhotoListInstagramToolbar) findViewById(R.id.photo_toolbar);
        // This cell registers itself as the toolbar's listener, so toolbar buttons reach
        // notifyToolbarButtonClicked.
        mToolbar.initUI(c, sectionId, this);
        // Starts hidden. refresh then sets the real state for each row.
        mToolbar.setVisibility(View.INVISIBLE);
        this.mAdapter = adapter;
        mIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown also checks the parent views, not just the toolbar's own visibility.
                if (mToolbar.isShown()){
                    hideToolbar(true);
                    mAdapter.setToolbarShownIndex(-1);
                }
                else{
                    showToolbar(true);
                    // The adapter is notified before the new index is stored, so it still holds
                    // the previously open position at that moment.
                    mAdapter.checkToolbarIsNotAlreadyShown();
                    mAdapter.setToolbarShownIndex(myPosition);
                }

            }
        });

        if (isRightAligned) {
            mTitle.setGravity(Gravity.RIGHT);
            mDate.setGravity(Gravity.RIGHT);
        }
        mSectionId = sectionId;
    }

    public void refresh(GBPhoto item, Bitmap defaultIcon, Activity activity, int position, boolean isToolbarShown) {
        mCurrentPhoto = item;
        GBLog.d(null,"!!! " + (i++));
        DataManager.instance().loadItemImage(mCurrentPhoto.getPhotoImage().getUrl(), mIcon, defaultIcon, false, true, false);
        // A null or empty title is GONE, so the date moves up into its place.
        if (mCurrentPhoto.getTitle() == null || mCurrentPhoto.getTitle().length() == 0){
            mTitle.setVisibility(View.GONE);
        }
        else{
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mCurrentPhoto.getTitle());
        }
        mDate.setText(mCurrentPhoto.getAgoString());
        myPosition = position;
        mActivity = activity;

        // Read again on every refresh, because a reused cell may now show another photo.
        mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(mCurrentPhoto));

        // State is restored without animation, so scrolling back to a row does not replay the
        // fade.
        if (isToolbarShown){
            showToolbar(false);
        }
        else{
            hideToolbar(false);
        }
    }

    public void hideToolbar(boolean animation){
        // The view becomes INVISIBLE first. The optional animation then fades it from alpha 1 to 0
        // over 400 ms.
        mToolbar.setVisibility(View.INVISIBLE);
        if (animation){
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(400);
            mToolbar.setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
        // A transparent filter removes the dark tint that showToolbar applies.
        mIcon.setColorFilter(Color.TRANSPARENT);
    }

    private void showToolbar(boolean animation){
        mToolbar.setVisibility(View.VISIBLE);
        if (animation){
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(400);
            mToolbar.setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
        // #77000000 is black at alpha 0x77 (119 of 255), which darkens the photo while the toolbar
        // is open.
        mIcon.setColorFilter(Color.parseColor("#77000000"));
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem i) {
        switch (i.getType()) {
            case SHARE:
                IntentUtils.share(mActivity, mCurrentPhoto.getContent(), mCurrentPhoto.getUrl(), mCurrentPhoto.getId(), mSectionId);
                break;
            case COMMENT:
                CommentListActivity.startActivity(mActivity, mSectionId,
                        mCurrentPhoto.getCommentsUrl(), mCurrentPhoto.getCommentsPostUrl(), mCurrentPhoto.getId(), mCurrentPhoto.getTitle());
                break;
            case FAVORITE:
                if (i.isSelected())
                    DataManager.instance().deleteFavorite(mCurrentPhoto);
                else {
                    DataManager.instance().addFavorite(mCurrentPhoto, mSectionId);
                    StatsManager.getInstance().trackItemFavorite(mCurrentPhoto, mSectionId, mCurrentPhoto.getUrlPhoto());
                }
                i.setSelected(DataManager.instance().isFavorite(mCurrentPhoto));
                break;
        }
    }

    /**
     * Counts refresh calls for the log line in refresh.
     */
    int i = 0;
}
