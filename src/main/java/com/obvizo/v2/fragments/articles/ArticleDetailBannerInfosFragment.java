/*
 * Builds the styled caption shown over an article's banner image, on top of the base article
 * banner fragment. onCreateView lets the superclass inflate the view, then reads the section's
 * info template from Settings. It turns literal backslash-n pairs into real line breaks and lets
 * the article fill its tags. formatInfosFont then styles the whole text as subtitle and restyles
 * the article title where it appears. The view's image gradient is also made visible.
 */
package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.CustomTypefaceSpan;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.ObservableWebView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleDetailBannerInfosFragment extends ArticleDetailBannerFragment implements GBLinksManager.DeepLinkListener,
																			IDataManager.ImageListener,
																			ObservableWebView.OnScrollChangedCallback{
	
	static final String TAG = ArticleDetailBannerInfosFragment.class.getSimpleName();
	
	private TextView mTitleOverImage;
	
	
	/**
	 * Android needs a public no-argument constructor to recreate a fragment.
	 */
	public ArticleDetailBannerInfosFragment(){}
	
	public ArticleDetailBannerInfosFragment(String sectionId, GBArticle article,int mTextFont,int mAdditionalPaddingBottom ){
		// Passes the superclass the section's HTML template lookup, with a content div wrapping
		// [CONTENT] and the app-wide article template as extra arguments.
		super(sectionId, article, mTextFont, mAdditionalPaddingBottom , Settings.getGbsettingsSectionDetailHtmltemplate(sectionId,"<div class=\"content\">[CONTENT]</div>",Settings.getGbsettingsArticlehtmltemplate()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		GBLog.i(TAG, "onCreateView: ");		
		// The superclass inflates the layout, so the title_over_image and image_gradient views
		// must exist in it.
		View view = super.onCreateView(inflater, container, savedInstanceState);	
		
		mTitleOverImage = (TextView)view.findViewById(R.id.title_over_image);
		// The stored template holds the two characters backslash and n, and the Java literal "\\n"
		// matches exactly those; so a template such as A\nB displays on two lines.
		String infosContentTypeWithBreaks = Settings.getGbsettingsSectionDetailInfoscontenttype(mSectionId).replace("\\n", "\n");
		String infosContentTypeWithTagsReplaced = mArticle.replaceTagsInString( infosContentTypeWithBreaks);	
		// Tags are replaced before styling because formatInfosFont searches the final text for the
		// title.
		mTitleOverImage.setText(formatInfosFont(infosContentTypeWithTagsReplaced));		
	
		view.findViewById(R.id.image_gradient).setVisibility(View.VISIBLE);
		
		return view;
    }

	@SuppressWarnings("deprecation")
	private SpannableStringBuilder formatInfosFont(String infosContentTypeWithTagsReplaced){
		
		String title = mArticle.getTitle();
		// indexOf finds only the first occurrence; with text "News - Hello" and title "Hello",
		// index is 7 and length 5, giving a title range of 7 to 12.
		int indexOfTitle = title == null ? -1 : infosContentTypeWithTagsReplaced.indexOf(title);
		int lenghtOfTitle = title == null ? 0 : title.length();
		
		AbsoluteSizeSpan  titleSizeSpan = new AbsoluteSizeSpan(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId),true);
		CustomTypefaceSpan titleFontSpan = new CustomTypefaceSpan("",DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		ForegroundColorSpan titleColorSpan = new ForegroundColorSpan(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		
		AbsoluteSizeSpan  subtitleSizeSpan = new AbsoluteSizeSpan(Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId),true);
		CustomTypefaceSpan subtitleFontSpan = new CustomTypefaceSpan("",DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
		ForegroundColorSpan subtitleColorSpan = new ForegroundColorSpan(Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
		
		// Subtitle spans cover the whole text first; the title spans are added later over their
		// sub-range, so they take effect there.
		SpannableStringBuilder ssb = new SpannableStringBuilder(infosContentTypeWithTagsReplaced);	
		ssb.setSpan(subtitleSizeSpan, 0,ssb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		ssb.setSpan(subtitleFontSpan, 0,ssb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		ssb.setSpan(subtitleColorSpan, 0,ssb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

		// The length check matters because an empty title gives index 0 from indexOf, which would
		// give an empty span range.
		if (lenghtOfTitle != 0 && indexOfTitle != -1){			
			ssb.setSpan(titleSizeSpan, indexOfTitle,indexOfTitle+lenghtOfTitle,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
			ssb.setSpan(titleFontSpan, indexOfTitle,indexOfTitle+lenghtOfTitle,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			ssb.setSpan(titleColorSpan, indexOfTitle,indexOfTitle+lenghtOfTitle,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

		}
		
		return ssb;
	}
	
	
    /**
     * onStart and onStop only delegate to the base fragment.
     */
    @SuppressLint("NewApi") 
    @Override
    public void onStart() {
    	
	    super.onStart();  
    }    
 	

    @Override
    public void onStop() {
    	super.onStop();
    }
}
