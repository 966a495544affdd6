/*
 * Builds a configurable form screen for one section, driven by values read from Settings for
 * mSectionId. onCreate renders an HTML intro from a raw template, and onCreateView builds field
 * views in the configured order followed by a submit button. onStart loads the HTML into a WebView
 * whose client routes tapped links by scheme to the dialer, mail, SMS, an external browser or
 * internal deep links. Submitting validates the field views in the container, optionally asks for
 * confirmation, then joins non-file field data into one brace-wrapped string and hands file paths
 * separately to FormSendAsyncTask; a successful send clears every field. File fields open a media
 * picker, and the field that asked is held until onActivityResult gives it the chosen path.
 */
package com.obvizo.v2.fragments.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.Forms.GBFieldBasic;
import com.obvizo.v2.views.Forms.GBFieldCommon;
import com.obvizo.v2.views.Forms.GBFieldFile;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements four listener interfaces so that failed deep links, retrieved images, send results
 * and file-pick requests all call back into this fragment.
 */
public class FormsListClassic extends SimpleNavbarFragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, FormSendAsyncTask.OnSendFormListener, GBFieldFile.FormFileFieldListener
{

	private static final String TAG = FormsListClassic.class.getSimpleName();
	
	/**
	 * Holds the field views in configured order, then the submit button; checkAllFields, sendForm
	 * and cleanAllFields walk its children and skip any that are not GBFieldCommon, so the button
	 * is ignored. showIncorrectField casts its parent to ScrollView.
	 */
	private LinearLayout mFormContainer;
	/**
	 * Posts the one-second delayed handleIframes runs from onPageFinished and imageRetrieved.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Built once in onCreate by formatHtml and reloaded into the WebView by loadWV on every
	 * onStart.
	 */
	private String htmlContent;
	private WebView mSubtitleWebview;
	/**
	 * Passed as the third argument of the page's fadeIn function for each image.
	 */
	private static int FADE_IN_TIME = 100;
	/**
	 * onPageFinished issues the fadeIn commands only while this is false; onStop sets it back to
	 * false.
	 */
	private boolean mImagesRequested;
	/**
	 * The file field that last asked for a picker; onActivityResult hands the chosen path to it
	 * and does nothing while it is null.
	 */
	private GBFieldFile tempGBFieldFieldFile;
	/**
	 * Read from section settings in onCreate; formatHtml uses it to pick right or left text
	 * alignment.
	 */
	private boolean mIsRtl;
	
	public FormsListClassic() {
		super();
	}
	
	public FormsListClassic(String sectionId)
	{
		super(sectionId, -1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the form contains text
		// fields.
		getActivity().getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must be set before formatHtml runs on the next line, because every font alignment in the
		// HTML depends on it.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		htmlContent = formatHtml();
		// The HTML can be long, so it is logged through bigString with a StringBuilder.
		GBLog.bigString(TAG, new StringBuilder(htmlContent));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// With attachToRoot set to true, inflate returns the root, so layout is the content view
		// itself and the padding and lookups below apply to it.
		View layout = inflater.inflate(R.layout.form_list_classic, getContentView(), true);
		
		//Set margins
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		// Adds the navbar height so the content starts below the navbar; a configured top margin
		// of 10 with a 48 px navbar gives a top padding of 58.
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + getResources().getDimensionPixelOffset(R.dimen.navbar_height);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		layout.setPadding(marginLeft, marginTop, marginRight, marginBottom);

		//Set univ style and border
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		v.findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);

		mFormContainer = (LinearLayout) layout.findViewById(R.id.form_container);
		// The list background color gets the section's configured opacity before being applied to
		// the form container.
		mFormContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId) , Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)));

		/* Get view and apply style */
		TextView title = (TextView)mFormContainer.findViewById(R.id.form_title);
		title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));
		title.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		title.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
		// The title view is hidden entirely when the section has no valid title text.
		if(Utils.isStringValid(Settings.getGbsettingsSectionsInfosTitle(mSectionId)))
		{
			title.setText(Settings.getGbsettingsSectionsInfosTitle(mSectionId));
		}
		else
		{	
			title.setVisibility(View.GONE);
		}

		
		/** Subtitle **/
		mSubtitleWebview = (WebView)layout.findViewById(R.id.form_webview);
		
		
		// Each entry of the configured field order yields one field view, and the last flag is
		// true only for the first field.
		String[] fieldsOrder = Settings.getGbsettingsSectionsFieldsorder(mSectionId);
		int nbField = fieldsOrder.length;
		for (int i = 0; i < nbField; i++) {
		    GBFieldCommon commonField = FormFactory.createField(getActivity(), mSectionId, fieldsOrder[i], this, (i==0));
		    // When a user is logged in, NAME and MAIL fields are pre-filled with the user's
		    // display name and email; both are cast to GBFieldBasic.
		    if(GBApiUserManager.instance().isLoggedIn()) {
		    	switch (commonField.getFormsFieldType()) {
				case NAME:
				    ((GBFieldBasic) commonField).setText(GBAppApiUser.instance().getDisplayName());
				    break;
				case MAIL:
					((GBFieldBasic) commonField).setText(GBAppApiUser.instance().getEmail());
				default:
				    break;
		    	}
		    }
		    mFormContainer.addView(commonField);
		}
		
		// The submit button is added after every field, so it is the container's last child.
		mFormContainer.addView(createSubmitButton());
		
		// Starts from the root of the content view, so every non-EditText view in that hierarchy
		// gets the keyboard-hiding touch listener.
		setupUI(getContentView().getRootView());
		
		return v;
	}
	
	/**
	 * Walks the view tree recursively. Each non-EditText view gets a touch listener that hides the
	 * keyboard and returns false, so the touch is still handled normally. A View holds one touch
	 * listener, so this replaces any set earlier.
	 */
	private void setupUI(View view) {
	    if (view == null) {
	        return;
	    }

	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {
	    	view.setOnTouchListener(new View.OnTouchListener() {

	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) {
	    			hideSoftKeyboard();
	    			return false;
	    		}
	    	});
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUI(innerView);
	        }
	    }
	}

	/**
	 * Acts only when some view has focus, because the keyboard is hidden through that view's
	 * window token.
	 */
	public void hideSoftKeyboard() {
	    if(getActivity().getCurrentFocus()!=null)
	    {
	        InputMethodManager inputMethodManager = 
	            (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

	    }
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onStart()
	{
		mSubtitleWebview.setWebChromeClient(new CustomWebChromeClient());
		// The client is set before loadWV at the end of onStart, so page-finished and link
		// callbacks are in place before the HTML loads.
		mSubtitleWebview.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Rebuilds the same photo list from settings that formatHtml used when it stripped
				// the image URLs from the page.
				int photosCount = Settings.getGbsettingsSectionsInfosImagesCount(mSectionId);
				ArrayList<GBItemPhoto> photos = new ArrayList<GBItemPhoto>(photosCount);
				for (int i = 0; i < photosCount; i++) 
				{
				    photos.add(new GBItemPhoto(Settings.getGbsettingsSectionsInfosImagesId(mSectionId,i), Settings.getGbsettingsSectionsInfosImagesImageurl(mSectionId,i)));
				}
				// Covers iframes right after load; the delayed run below repeats it one second
				// later.
				handleIframes(mSubtitleWebview);
				
				if(photos != null)
				{
					// Ask for the images
					if (!mImagesRequested)
					{
						for (GBItemPhoto p : photos)
						{
							if (mSubtitleWebview != null)
							{
								String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", p.getId(), "file://" +  DataManager.instance().getItemsAbsoluteUrl(p.getUrl()), FADE_IN_TIME, -1);
								GBLog.d(TAG, "Load image in Webview : " + jsCommand);
								mSubtitleWebview.loadUrl(jsCommand);
							}
						}
						
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								handleIframes(mSubtitleWebview);
							}
						}, 1000);
					}
				}
				
				super.onPageFinished(view, url);
			}
			
			// Always returns true, so the WebView never navigates by itself; each non-empty URL is
			// routed by its prefix. The decoded form is used only for tel: links, and a failed
			// decode leaves it equal to the raw URL. Any exception from a handler is logged as a
			// warning.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.length() > 0) 
				{
					String decodedUrl = url;
					try {
						decodedUrl = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						GBLog.e(TAG, "Impossible to decode URL", e);
					} catch (IllegalArgumentException e) {
						GBLog.e(TAG, "Impossible to decode URL", e);
					}
					try
					{
						if (url.startsWith("tel:"))
						{
							startTel(decodedUrl);
						}
						else if (url.startsWith("mailto:"))
						{
							startMail(url);
						}
						else if (url.startsWith("sms:"))
						{
							startSMS(url);
						}
						else if (url.startsWith("obvizo://openExternal"))
						{
							startExternalBrowser(url);
						}
						else if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), FormsListClassic.this, url, mSectionId, false))
						{
							// Reached only when the internal link checking reports that it did not
							// handle the URL.
							IntentUtils.doActionView(getActivity(), url);
						}
					}
					catch (Exception e)
					{
						GBLog.w(TAG, e.getMessage());
					}
				}
				return true;
			}
		});
		// JavaScript must be enabled for the fadeIn calls and the injected iframe script to run.
		mSubtitleWebview.getSettings().setJavaScriptEnabled(true);
		mSubtitleWebview.getSettings().setLoadWithOverviewMode(true);
		mSubtitleWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// API levels 14 and 15 get a fully transparent background; every other level gets the
		// parsed color.
		if(Utils.hasIceCream_API14() && !Utils.hasJellyBean_API16())
			mSubtitleWebview.setBackgroundColor(Color.TRANSPARENT);
		else
			mSubtitleWebview.setBackgroundColor(Color.parseColor("#01FFFFFF"));
		
		loadWV();
		
		super.onStart();
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Resetting here lets the next onStart's page load request the images again.
		mImagesRequested = false;
	}
	
	/**
	 * Builds a full-width 40 dp high button with a 15 dp top margin and 7 dp padding, styled from
	 * the section's submit-button settings and showing a single line of text.
	 */
	private TextView createSubmitButton() {
	    /* Create the submit button */
	    TextView sendButton = new TextView(getActivity());
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.convertDpToPixel(40, getActivity()));
	    params.topMargin = UiUtils.convertDpToPixel(15, getActivity());
	    sendButton.setLayoutParams(params);
	    sendButton.setTextColor(Settings.getGbsettingsSectionsSubmitbuttontextfontColor(mSectionId));
	    sendButton.setTextSize(Settings.getGbsettingsSectionsSubmitbuttontextfontSize(mSectionId));
	    sendButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubmitbuttontextfontUrl(mSectionId)));
	    
	    int buttonPadding = UiUtils.convertDpToPixel(7, getActivity());
		sendButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		sendButton.setBackgroundDrawable(FormFactory.createFieldBackground(getActivity(), Settings.getGbsettingsSectionsSubmitbuttonbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsSubmitbuttonbordercolor(mSectionId), Settings.getGbsettingsSectionsSubmitbuttonrounded(mSectionId)));
	    
		sendButton.setText(Settings.getGbsettingsSectionsSubmitbuttontext(mSectionId));
	    sendButton.setGravity(Gravity.CENTER);
	    sendButton.setMaxLines(1);
	    sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    beginSendProcess();
			}
		});
	    return sendButton;  
	}
	
	/**
	 * Nothing is sent unless every field passes; the confirmation dialog appears only when a
	 * confirmation message is configured.
	 */
	private void beginSendProcess() {
	    if(checkAllFields()) {
		if(Utils.isStringValid(Settings.getGbsettingsSectionsConfirmationmessage(mSectionId))) {
		    showConfirmationDialog();
		} else {
		    sendForm();
		}
	    }
	}
	
	
	/**
	 * @return True if all fields are correct. False otherwise.
	 */
	private boolean checkAllFields() {
	    // The loop stops at the first field that is not ready, so only that field is scrolled to
	    // and animated.
	    int childrenCount = mFormContainer.getChildCount();
	    View child;
	    boolean areAllFieldsOK = true;
	    for(int i = 0 ; i < childrenCount && areAllFieldsOK ; i++) {
		child = mFormContainer.getChildAt(i);
		if(child instanceof GBFieldCommon) {
		    if(!((GBFieldCommon) child).isFieldReadyToBeSent()) {
			areAllFieldsOK = false;
			showIncorrectField((GBFieldCommon)child);
		    }
		}
	    }
	    return areAllFieldsOK;
	}
	
	/**
	 * Scrolls the enclosing ScrollView to the field's top edge before playing its error animation;
	 * the container's parent must be a ScrollView for the cast to succeed.
	 */
	private void showIncorrectField(GBFieldCommon incorrectField) {
	    ((ScrollView) mFormContainer.getParent()).smoothScrollTo(0,incorrectField.getTop());
	    incorrectField.animateFieldError();
	}
	
	/**
	 * Yes dismisses the dialog and sends the form; No only dismisses it.
	 */
	private void showConfirmationDialog() {
	    AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
	    ab.setMessage(Settings.getGbsettingsSectionsConfirmationmessage(mSectionId));
	    ab.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			sendForm();
		    }
	    });
	    ab.setNegativeButton(Languages.getNo(), new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    		dialog.dismiss();
	    	    }
	    });
	    ab.show();
	}
	
	/**
	 * Send form to the API
	 */
	private void sendForm() {
	    // File fields with a valid path go into filesMap keyed by field id, so a repeated id keeps
	    // the last path. UNKNOWN and SECTIONBREAK fields add nothing. Every other field's data is
	    // appended unchanged, comma-separated, between braces: fragments A and B give {A,B}, and
	    // no data fields give {}.
	    Map<String, String> filesMap = new HashMap<String, String>();
	    int childrenCount =  mFormContainer.getChildCount();
	    View child;
	    String filePath;
	    StringBuilder jsonDataBuilder = new StringBuilder("{");
	    boolean gotFirstDataField = false;
	    for(int i = 0 ; i < childrenCount ; i++) {
		child = mFormContainer.getChildAt(i);
		if(child instanceof GBFieldCommon) {
		    SettingsConstants.FormsFieldType type = ((GBFieldCommon) child).getFormsFieldType();
		    switch (type) {
			case FILES:
			    filePath = ((GBFieldCommon) child).getFieldData();
			    if(Utils.isStringValid(filePath)) {
				filesMap.put(((GBFieldCommon) child).getFieldId(), filePath);
			    }
			    break;
			case UNKNOWN:
			case SECTIONBREAK:
			    break;
			default:
			    if(gotFirstDataField) {
				jsonDataBuilder.append(",");
			    } else {
				gotFirstDataField = true;
			    }
			    jsonDataBuilder.append(((GBFieldCommon) child).getFieldData());
			    break;
		    }
		}
	    }
	    jsonDataBuilder.append("}");
	    // Each newline in the joined data is replaced by the two characters backslash and n before
	    // the task runs.
	    new FormSendAsyncTask(getActivity(), mSectionId, filesMap, this).execute(jsonDataBuilder.toString().replace("\n", "\\n"));
	}
	
	/**
	 * Clean data of every fields in the form
	 */
	private void cleanAllFields() {
	    // Called after a successful send; only GBFieldCommon children are cleared.
	    int childrenCount = mFormContainer.getChildCount();
	    View child;
	    for(int i = 0 ; i < childrenCount ; i++) {
		child = mFormContainer.getChildAt(i);
		if(child instanceof GBFieldCommon) {
		    ((GBFieldCommon) child).cleanField();
		}
	    }
	}
	
	/**
	 * Loads htmlContent with a null base URL as UTF-8 HTML.
	 */
	private void loadWV()
	{	
		// Sub-Title
		mSubtitleWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

	}
	
	/**
	 * Wraps the section content in a content div, adds max-width and height attributes to img and
	 * iframe tags, then fills the raw template's placeholders. The content is inserted after all
	 * other placeholders, so placeholder-like text inside the content stays literal. Finally every
	 * configured image URL is removed from the page.
	 */
	private String formatHtml() {
		GBLog.i(TAG, "formatHtml ");
		
		// Images
		
		String contentHtml = "<div class=\"content\">" + Settings.getGbsettingsSectionsInfosContent(mSectionId) + "</div>";
		contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");

		contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
		
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.about_html);
		
		String customCss = Settings.getGbsettingsSectionsCustomcss(mSectionId);
		if(customCss != null)
		{
			// String.replace acts on every closing style tag, so the custom CSS is added after
			// each one and comes after the template's styles.
			mainHtml = mainHtml.replace("</style>","</style><style type=\"text/css\">" + customCss + "</style>");
		}
		// Formation du viewport 
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
		
		// Padding
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), "0px");
		// All four page paddings are zero; spacing comes from the native layout padding set in
		// onCreateView.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), "0px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), "0px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), "0px");

		// Title Font
		String titleFontName  = Settings.getGbsettingsSectionsTitlefontFonttype(mSectionId);
        int titleFontSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
        int titleFontColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
        String titleAlign;
        // Title, subtitle and text alignment all follow the same rule: right for RTL sections,
        // left otherwise.
        if(mIsRtl) {
	        titleAlign = "right";
        } else {
            titleAlign = "left";
        }
		// Each font yields two CSS pieces: a style rule from name, size, color and alignment, and
		// a font-face rule pointing at the local copy of the font file.
		String titleCssFont = Utils.fontCss(titleFontName , titleFontSize, titleFontColor, titleAlign);
		String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));
		
		
		// Subtitle Font
		String subtitleFontName  = Settings.getGbsettingsSectionsSubtitlefontFonttype(mSectionId);
        int subtitleFontSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
        int subtitleFontColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
        String subtitleAlign;
        if(mIsRtl) {
	        subtitleAlign = "right";
        } else {
            subtitleAlign = "left";
        }
		String subtitleCssFont = Utils.fontCss(subtitleFontName , subtitleFontSize, subtitleFontColor, subtitleAlign);
		String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));
		
		
		// Text Font
		String textFontName  = Settings.getGbsettingsSectionsTextfontFonttype(mSectionId);
        int textFontColor = Settings.getGbsettingsSectionsTextfontColor(mSectionId);
        int textFontSize = Settings.getGbsettingsSectionsTextfontSize(mSectionId);
        String textAlign;
        if(mIsRtl) {
	        textAlign = "right";
        } else {
            textAlign = "left";
        }
		String textCssFont = Utils.fontCss(textFontName , textFontSize, textFontColor, textAlign);
		String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsTextfontUrl(mSectionId)));

		// The three font-face rules are joined with newlines into the single [FONT-FACE] slot.
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), textFontSize+"px");
		
		int linkColor = Settings.getGbsettingsSectionsLinkcolor(mSectionId);
		// A link color of 0 falls back to the subtitle font color.
		if(linkColor == 0)
		{
			linkColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
		}
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		// Cell background
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(Color.parseColor("#01FFFFFF")));

		// Cell borders
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(0));
		// The border color is 0 and the width 1px.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), "1px");

		// Separator
		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		// Separator color and border style both come from section settings and are converted to
		// CSS form by UiUtils.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));
		String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);
		
		// Content
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);
		
		// Images
		int photosCount = Settings.getGbsettingsSectionsInfosImagesCount(mSectionId);
		// The list is rebuilt from settings by index, from 0 up to the configured count minus one.
		ArrayList<GBItemPhoto> photos = new ArrayList<GBItemPhoto>(photosCount);
		for (int i = 0; i < photosCount; i++) 
		{
		    photos.add(new GBItemPhoto(Settings.getGbsettingsSectionsInfosImagesId(mSectionId,i), Settings.getGbsettingsSectionsInfosImagesImageurl(mSectionId,i)));
		}
		if(photos != null)
		{
			for (GBItemPhoto p : photos)
			{
				// Pattern.quote makes the URL match literally, and each occurrence is removed; the
				// images are supplied afterwards through fadeIn with local file URLs.
				mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
			}
		}
		return mainHtml;
	}
	
	/**
	 * Injects a script that first hides earlier overlays with class labonnette, then covers each
	 * iframe with a new labonnette anchor whose href is the iframe's src. The anchor wraps an
	 * invisible, absolutely positioned div sized and placed from the iframe's offsets and is
	 * appended to its offsetParent. A tap then hits the anchor, whose URL goes through
	 * shouldOverrideUrlLoading. Repeated runs hide old overlays rather than remove them.
	 */
	private void handleIframes(WebView webV)
	{
		String javascript = "javascript:var listLaBonnette = document.getElementsByClassName('labonnette');"
				+
				"for (var i = 0, l = listLaBonnette.length; i < l; i++) {" +
				"   var labonnette = listLaBonnette[i];" +
				"   labonnette.style.display = 'none';" +
		 	"}" +
				"var iframes = document.getElementsByTagName('iframe');" +
		 	"for (var i = 0, l = iframes.length; i < l; i++) {" +
				"   var iframe = iframes[i]," +
				"   a = document.createElement('a');" +
				"   a.setAttribute('href', iframe.src);" +
				"   a.setAttribute('class', 'labonnette');" +
				"   d = document.createElement('div');" +
				"   d.style.width = iframe.offsetWidth + 'px';" +
				"   d.style.height = iframe.offsetHeight + 'px';" +
				"   d.style.top = iframe.offsetTop + 'px';" +
				"   d.style.left = iframe.offsetLeft + 'px';" +
				"   d.style.position = 'absolute';" +
				"   d.style.opacity = '0';" +
				"   d.style.filter = 'alpha(opacity=0)';" +
				"   d.style.background = 'black';" +
				"   a.appendChild(d);" +
				"   iframe.offsetParent.appendChild(a);" +
		 	"}";
		
		webV.loadUrl(javascript);
	}
	
	
	/**
	 * When deep linking fails, the URL is opened through the generic view action instead.
	 */
	@Override
	public void onDeepLinkingFailed(String url) {
		IntentUtils.doActionView(getActivity(), url);
	}


	/**
	 * Stores the requesting field even for types that open no picker. Photos use request code 2
	 * and videos code 1; onActivityResult branches on the same values. Any other file type starts
	 * no activity.
	 */
	@Override
	public void startActivityPicker(GBFieldFile fileField) {
	    tempGBFieldFieldFile = fileField;
	    Intent i = null;
	    int activityResultCode = -1;
	    
	    switch (fileField.getFormsFieldFileType()) {
	    	case PHOTO:
	    		i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    		activityResultCode = 2;
	    		break;
	    	case VIDEO:
	    		i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	    		activityResultCode = 1;
	    		break;
	    	default:
	    		break;
	    }
	    
	    if(i!=null && activityResultCode != -1) {
		startActivityForResult(i, activityResultCode);
	    }
	}
	
	/**
	 * Looks up the file path in the MediaStore DATA column of the picked item; the cursor is
	 * closed in finally. A null cursor, no first row or a missing column leave the path null, and
	 * the field is left unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		if (resultCode == Activity.RESULT_OK && data != null && tempGBFieldFieldFile != null) {
		    switch (requestCode) {
		    	case 2:
		    		Uri selectedImage = data.getData();
		    		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		    		// Get the cursor
		    		Cursor cursor = GBApplication.getAppContext().getContentResolver().query(selectedImage,
		    				filePathColumn, null, null, null);
		    		if (cursor == null)
		    			break;
		    		// Move to first row
		    		String picturePath = null;
		    		try {
		    			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		    			if (cursor.moveToFirst() && columnIndex >= 0) {
		    				picturePath = cursor.getString(columnIndex);
		    			}
		    		} finally {
		    			cursor.close();
		    		}
		    		
		    		if (picturePath != null) {
		    			tempGBFieldFieldFile.refreshPhotoPreview(picturePath);
		    		}
		    		break;
		    	case 1:
		    		Uri selectedVideo = data.getData();
		    		String[] videoPathColumn = { MediaStore.Video.Media.DATA };
		    		// Get the cursor
		    		Cursor cursorVideo = GBApplication.getAppContext().getContentResolver().query(selectedVideo,
		    				videoPathColumn, null, null, null);
		    		if (cursorVideo == null)
		    			break;
		    		// Move to first row
		    		String videoPath = null;
		    		try {
		    			int columnIndexVideo = cursorVideo.getColumnIndex(videoPathColumn[0]);
		    			if (cursorVideo.moveToFirst() && columnIndexVideo >= 0) {
		    				videoPath = cursorVideo.getString(columnIndexVideo);
		    			}
		    		} finally {
		    			cursorVideo.close();
		    		}
		    		
		    		if (videoPath != null) {
		    			tempGBFieldFieldFile.refreshVideoPreview(videoPath);
		    		}
		    	default:
		    		break;
		    }
	    }
	}

	@Override
	public void onSendFormFinished(boolean wasSuccessful) {
	    // Shows the configured ending message on success or the error message on failure, using
	    // the application context.
	    Toast.makeText(GBApplication.getAppContext(),wasSuccessful ? Settings.getGbsettingsSectionsEndingmessage(mSectionId) : Settings.getGbsettingsSectionsErrormessage(mSectionId), Toast.LENGTH_SHORT).show();
	    if(wasSuccessful) {
		cleanAllFields();
	    }
	}
	
	/**
	 * Prefers the urlAndroid parameter over url: for a link with url=a and urlAndroid=b the result
	 * is b. The value is URL-decoded and opened only when some activity can handle it; with
	 * neither parameter nothing happens.
	 */
	private void startExternalBrowser(String url)
	{
		String s = findParam(url, ".*[?&]urlAndroid=([^&]+)", findParam(url, ".*[?&]url=([^&]+)", null));
		if (s != null)
		{
			try
			{
				s = URLDecoder.decode(s, "UTF-8" );
			}
			catch (UnsupportedEncodingException e)
			{
				GBLog.e(TAG, "Impossible to decode URL", e);
			}
			catch (IllegalArgumentException e)
			{
				GBLog.e(TAG, "Impossible to decode URL", e);
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			    startActivity(intent);
			}
		}
	}
	
	/**
	 * Rebuilds the mailto URI with the subject and body re-encoded, using empty strings when they
	 * are missing, and opens a chooser with no title.
	 */
	private void startMail(String url)
	{
		MailTo mt = MailTo.parse(url);
		
		String subject = mt.getSubject() != null ? mt.getSubject() : "";
		String body = mt.getBody() != null ? mt.getBody() : "";
		String uriText = String.format("mailto:%s?subject=%s&body=%s", mt.getTo(), Uri.encode(subject), Uri.encode(body));
		Uri uri = Uri.parse(uriText);

		Intent send = new Intent(Intent.ACTION_SENDTO);
		send.setData(uri);
		startActivity(Intent.createChooser(send, null));
	}
	
	/**
	 * The address is the text after sms: up to the first & or ?, and the body comes from the body
	 * parameter; both default to empty. For sms:123?body=hi%20there the address is 123 and the
	 * body is hi there. An alert shows the address, and its OK button starts the messaging intent.
	 */
	private void startSMS(String url)
	{
		String address = findParam(url, "sms:([^&\\?]+)", "");
		String body = findParam(url, ".*[?&]body=([^&]+)", "");
		
		try
		{
			address = URLDecoder.decode(address, "UTF-8");
			body = URLDecoder.decode(body, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", address);
		smsIntent.putExtra("sms_body", body);
 

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startActivity(smsIntent);
			}
		};
		
		Utils.showAlert(getActivity(), Languages.getPluginAlertSMSTitle(), address, null, listener, "OK", null, null);
	}
	
	/**
	 * Receives the decoded URL with its tel: prefix still attached.
	 */
	private void startTel(String url)
	{
		IntentUtils.dialNumber(getActivity(), url);
	}
	
	//methode to find parameter in link
	private String findParam(String url, String pattern, String defaultValue)
	{
		// Compiles the pattern on every call and returns group 1 of the first match found anywhere
		// in the URL, or the default value when nothing matches.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);
		return m.find() ? m.group(1) : defaultValue;
	}
	
	/**
	 * Injects the same fadeIn call for one retrieved image, then schedules handleIframes one
	 * second later; unlike onPageFinished, it does not check mImagesRequested.
	 */
	@Override
	public void imageRetrieved(String photoId, String absoluteUrl)
	{
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);
		if (mSubtitleWebview != null)
		{
			String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : " + jsCommand);
			mSubtitleWebview.loadUrl(jsCommand);
		}
		
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				handleIframes(mSubtitleWebview);
			}
		}, 1000);
	}


	
}
