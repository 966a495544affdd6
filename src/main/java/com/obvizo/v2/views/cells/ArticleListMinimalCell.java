/*
 * Displays an article in a minimal list cell with two layouts. In picture mode the title and
 * subtitle sit over the article's image with coloured backgrounds; in colour mode the cell
 * background is a plain colour. The mode constructor inflates the matching layout, and initUI then
 * finds the shared views and stores the display flags. After that, the caller uses the instantiate
 * method that matches the chosen mode. In picture mode each text view reports its measured height
 * through onMesuredHeight, and setFakeViewHeight resizes the matching background view to that
 * height.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.views.MeasurableTextView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleListMinimalCell extends RelativeLayout implements MeasurableTextView.OnMesureListener {
	protected MeasurableTextView mTitle;
	protected MeasurableTextView mSubtitle;
	private View mTitleFakeView;
	private View mSubtitleFakeView;
	public ImageView mIcon;
	protected boolean mShowInfos;
	protected boolean mShowSummary;
	protected int mCesureOffset;
	
	private int mListBackgroundColor;
	
	private String  mSectionId;
	
	/**
	 * This constructor inflates no layout, so the findViewById calls in initUI would return null;
	 * the mode constructor below is the one that builds the content.
	 */
	public ArticleListMinimalCell(Context context) {
		super(context);
	}
	
	public ArticleListMinimalCell(Context context, CommonConstants.MinimalMode mode) {
		super(context);

		int layoutId = (mode == CommonConstants.MinimalMode.PICTURE ? R.layout.article_list_minimal_cell : R.layout.article_list_minimal_colormode_cell);
		LayoutInflater.from(context).inflate(layoutId, this, true);
	}
	
	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, 
					   Typeface titleTypeface, int titleSize, int titleColor, boolean isTitleUppercase,
					   Typeface subtitleTypeface, int subtitleSize, int subtitleColor, 
					   int backgroundColor, int cesureOffset, int borderColor, SettingsConstants.SeparatorType divider,
					   int separatorColor, String sectionId, int listBackgroundColorWithOpacity) {
		
		// This background applies to both modes; instantiateColorModeCell replaces it with its own
		// colour.
		setBackgroundColor(backgroundColor);
		
		mSectionId = sectionId;

		mTitle = (MeasurableTextView) findViewById(R.id.minimal_title);
		mSubtitle = (MeasurableTextView) findViewById(R.id.minimal_subtitle);
		mIcon = (ImageView) findViewById(R.id.minimal_background);
		
		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mCesureOffset = cesureOffset;
		
		// With showThumb false the icon's visibility is left as inflated.
		if( showThumb )
			mIcon.setVisibility(View.VISIBLE);
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		
		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);

		// Kept for the placeholder bitmap drawn in instantiatePictureModeCell.
		mListBackgroundColor = listBackgroundColorWithOpacity;
	}
	
	public void instantiatePictureModeCell(GBArticle article, Bitmap defaultIcon,
										   boolean uppercase, int titleBackgroundColor, 
										   int subtitleBackgroundColor) {
		// The fake views and measure listeners are set up here rather than in initUI, so only
		// picture mode needs them.
		mTitleFakeView = findViewById(R.id.minimal_title_fake_view);
		mSubtitleFakeView = findViewById(R.id.minimal_subtitle_fake_view);

		mTitleFakeView.setBackgroundColor(titleBackgroundColor);
		mSubtitleFakeView.setBackgroundColor(subtitleBackgroundColor);

		mTitle.setOnMesureListener(this);
		mSubtitle.setOnMesureListener(this);

        String articleTitle ;

        // toUpperCase without a Locale uses the device's default locale.
        if( uppercase ){
			articleTitle = article.getTitle().toUpperCase();
		}else{
            articleTitle = article.getTitle();
        }

        BackgroundColorSpan bcsTitle = new BackgroundColorSpan(titleBackgroundColor);
        Spannable titleToSpan = Spannable.Factory.getInstance().newSpannable(articleTitle);
        // The span covers every character of the title, so the background colour sits behind the
        // text itself.
        titleToSpan.setSpan(bcsTitle, 0, titleToSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTitle.setText(titleToSpan);

		if( mShowInfos ){
            Spannable subtitleToSpan = Spannable.Factory.getInstance().newSpannable(article.formatSubtitle(mSectionId));
            // An empty subtitle leaves the subtitle and its fake view at whatever visibility they
            // already had.
            if( subtitleToSpan != null &&  subtitleToSpan.length() != 0 ){
                BackgroundColorSpan bcsSubtitle = new BackgroundColorSpan(subtitleBackgroundColor);
                subtitleToSpan.setSpan(bcsSubtitle, 0, subtitleToSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSubtitle.setText(subtitleToSpan);
                mSubtitle.setVisibility(View.VISIBLE);
                mSubtitleFakeView.setVisibility(View.VISIBLE);
            }
		} else if( mShowSummary ){

            Spannable subtitleToSpan = Spannable.Factory.getInstance().newSpannable(article.getSummaryWithCesure(mCesureOffset));
            if( subtitleToSpan != null &&  subtitleToSpan.length() != 0 ){
                BackgroundColorSpan bcsSubtitle = new BackgroundColorSpan(subtitleBackgroundColor);
                subtitleToSpan.setSpan(bcsSubtitle, 0, subtitleToSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSubtitle.setText(subtitleToSpan);
                mSubtitle.setVisibility(View.VISIBLE);
                mSubtitleFakeView.setVisibility(View.VISIBLE);
            }

		}else{
			// INVISIBLE rather than GONE keeps the subtitle's space in picture mode, unlike colour
			// mode.
			mSubtitle.setVisibility(View.INVISIBLE);
			mSubtitleFakeView.setVisibility(View.INVISIBLE);
		}

        // Placeholder image filled with the list background colour
        Bitmap mutableBitmap = Bitmap.createBitmap(2, 2,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Drawable drawable = new ColorDrawable(mListBackgroundColor);
        // Bounds matching the 2x2 bitmap make the colour fill every pixel; a new bitmap is built
        // on each call.
        drawable.setBounds(0, 0, 2, 2);
        drawable.draw(canvas);

		// Picture mode loads getOriginalThumbnail, not getThumbnail, and passes the colour
		// placeholder where other cells pass a default icon.
		DataManager.instance().loadItemImage(article.getOriginalThumbnail(), mIcon, mutableBitmap);
	}

	/**
	 * Colour mode uses no spans or fake views; a hidden subtitle is GONE, so the title takes its
	 * space.
	 */
	public void instantiateColorModeCell(GBArticle article, boolean uppercase, int backgroundColor){
        String articleTitle ;

        if( uppercase ){
            articleTitle = article.getTitle().toUpperCase();
        }else{
            articleTitle = article.getTitle();
        }

		mTitle.setText(articleTitle);
		if( mShowInfos ){
			mSubtitle.setText(article.formatSubtitle(mSectionId));
			mSubtitle.setVisibility(VISIBLE);
		} else if(mShowSummary){
			mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
			mSubtitle.setVisibility(VISIBLE);
		} else {
			mSubtitle.setVisibility(GONE);
		}
		
		// Overrides the background set in initUI with the colour for this article.
		setBackgroundColor(backgroundColor);
	}
	
	/**
	 * Both fake views must carry LinearLayout.LayoutParams or the casts throw, and an id matching
	 * neither text view is ignored. The height is only written when it changes, since
	 * setLayoutParams requests a new layout pass.
	 */
	private void setFakeViewHeight(int viewId, int newHeigth){
		if( viewId == mTitle.getId() ){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleFakeView.getLayoutParams();
			if( params.height != newHeigth ){
				params.height = newHeigth;
				mTitleFakeView.setLayoutParams(params);
			}
		} else if ( viewId == mSubtitle.getId() ){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSubtitleFakeView.getLayoutParams();
			if( params.height != newHeigth ){
				params.height = newHeigth;
				mSubtitleFakeView.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onMesuredHeight(int mesuredHeight, int viewId) {
		setFakeViewHeight(viewId, mesuredHeight);
	}
}
