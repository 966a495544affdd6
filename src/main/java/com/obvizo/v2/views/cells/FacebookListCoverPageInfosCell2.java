package com.obvizo.v2.views.cells;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class FacebookListCoverPageInfosCell2 extends CommonSpacedCell
{
    private static final String TAG = FacebookListCoverPageInfosCell2.class.getSimpleName();
   
    /**
     * These views are assigned only in `initUI`, so calling `refresh` first dereferences null
     * fields.
     */
    private TextView mNbLikes, mLikeString, mPageLink;
    private Button mLikeButton;

    /**
     * Scales the like count relative to the body text; for example, a `textSize` of 14 draws the
     * count at 25.2.
     */
    private static float TEXT_MULTIPLIER = 1.8f; // To resize the like value text


    public FacebookListCoverPageInfosCell2(Context context) {
        super(context);
        // The layout is attached under the superclass's content container, not directly under this
        // cell's root view.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell2, vg, true);

    }

    public FacebookListCoverPageInfosCell2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell2, vg, true);

    }

    public FacebookListCoverPageInfosCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell2, vg, true);

    }

    public void initUI(Context c, Bitmap icon, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, Typeface textTypeface, int textSize, int textColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int marginTop, String sectionId, boolean isRtl){
	
	// Border, separator, background and top margin are handled by the spaced superclass; the
	// remaining arguments are applied to this cell's own views below.
	super.initUI(c, borderColor, divider, separatorColor, backgroundColor, marginTop);

	GBLog.i(TAG, "init");
	
	mPageLink = (TextView) findViewById(R.id.facebook_pageinfos_link);
	mNbLikes = (TextView) findViewById(R.id.facebook_pageinfos_nblikes);
	mLikeString = (TextView) findViewById(R.id.facebook_pageinfos_likestring);
	mLikeButton = (Button) findViewById(R.id.facebook_pageinfos_like);
	
	// Theme
	mPageLink.setTextColor(subtitleColor);
	mPageLink.setTypeface(subtitleTypeface);
	mPageLink.setTextSize(subtitleSize);
	
	// Only right-to-left mode changes the link's gravity; otherwise the layout's gravity is kept.
	if(isRtl)
	    mPageLink.setGravity(Gravity.RIGHT);
	
	mNbLikes.setTextColor(textColor);
	mNbLikes.setTypeface(textTypeface);
	mNbLikes.setTextSize(textSize * TEXT_MULTIPLIER);
	
	mLikeString.setTextColor(textColor);
	mLikeString.setTypeface(textTypeface);
	mLikeString.setTextSize(textSize);
	mLikeString.setText(Languages.getLikeThis());
	
    }

    public void refresh(final GBFacebookPageinfo infos, String facebookThumbUrl, String facebookCoverUrl) {
	GBLog.i(TAG, "refresh");

	// Text infos
	mPageLink.setText(infos.getContent());
	// `String.valueOf` makes the count display as text, so a numeric value never reaches the
	// `setText` overload that reads its argument as a resource id.
	mNbLikes.setText(String.valueOf(infos.getNbLikes()));
	
	final String likeUrl = infos.getUrlScheme();
	// The button is shown and wired only for a non-empty scheme; otherwise its visibility and
	// listener stay as the layout or an earlier `refresh` left them.
	if(likeUrl != null && likeUrl.length() > 0){
	    mLikeButton.setText(Languages.getLike());
	    mLikeButton.setVisibility(View.VISIBLE);
	    mLikeButton.setOnClickListener(new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    
		    if(likeUrl.startsWith("fb://profile")){
		        
		        try {
		            // The link is to a Page
		            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(likeUrl.replace("fb://profile", "fb://page")));
		            v.getContext().startActivity(browserIntent);
		        }
		        catch (ActivityNotFoundException e) {
		            // Facebook application isn't installed
		            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
		                    .parse(likeUrl.replace("fb://profile", "https://www.facebook.com")));
		            v.getContext().startActivity(browserIntent);
		        }
		    }
		    else {
	                // Any other scheme opens in the in-app browser, which receives the link under
	                // the `url` extra key.
	                Intent browserIntent = new Intent(v.getContext(), CustomBrowserActivity.class);
	                browserIntent.putExtra("url", likeUrl);
	                v.getContext().startActivity(browserIntent);
		    }
		}
	    });
	}
    }

}
