/*
 * A navigation bar view that inflates the common_navbar layout and styles itself from Settings. It
 * uses per-section settings, or the root "other" settings when no section id is given, to set the
 * background type image and colour, the title font and shadow, an optional title logo, its height
 * and an optional transparency effect. Child view references stay null until initUI or
 * initUIForTabbarOther runs, so every other method that touches them must be called after one of
 * those. The titleImageMode flag set during init decides whether title refreshes and click
 * listeners target the text title or the logo.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.NavbarType;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.nineoldandroids.view.ViewHelper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class CommonNavbar extends RelativeLayout{
	
	private static final String TAG = CommonNavbar.class.getSimpleName();

	private RelativeLayout container;
	private TextView mTitle;
	private ImageView mTitleImage;
	private LinearLayout mButtonsLeftContainer;
	private LinearLayout mButtonsRightContainer;
	private ImageView mBackground;
	/**
	 * Only stored and returned by setIsVisible and getIsVisible; changing it does not show or hide
	 * any view.
	 */
	private boolean navBarIsVisible = true;  
	/**
	 * ARGB colour from settings; an alpha below 255 makes isNavbarTranslucent return true.
	 */
	private int backgroundColor;
	private String backgroundImage;
	/**
	 * Pixel height resolved from the navbar_height dimension and forced onto this view's layout
	 * params during init.
	 */
	private int navbarHeight;
	/**
	 * Set only by the section variant of initUI; setNavbarEffect uses it to look up the
	 * TRANSPARENT opacity.
	 */
	private String mSectionId;
	/**
	 * True when settings give a non-empty title image URL; this selects the branch in
	 * refreshNavbarTitle and the target view in setClickListener.
	 */
	private boolean titleImageMode = false;
	private ImageView mCircleBandArrow;
	
	/**
	 * Stays NONE until an init method copies the configured effect in; isNavbarTranslucent reads
	 * it.
	 */
	public com.obvizo.v2.data.SettingsConstants.NavbarEffect mNavbarEffect = NavbarEffect.NONE;

	/**
	 * Each constructor attaches the inflated layout as children of this RelativeLayout, but the
	 * child fields are filled only by the init methods.
	 */
	public CommonNavbar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_navbar, this, true);
	}
	
	public CommonNavbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_navbar, this, true);
	}
	
	public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.common_navbar, this, true);
	}
	
	/**
	 * A null sectionId routes to the root "other" settings. Otherwise CategoryTemplate.NONE is
	 * passed on, and the text-title branch overwrites it from settings anyway.
	 */
	public void initUI(String sectionId,int subSectionPos){
		if(sectionId == null)
			initUIForTabbarOther();
		else
			initUI(sectionId,subSectionPos,CategoryTemplate.NONE);
	}
	
	public void setIsVisible(boolean isVisible){
		navBarIsVisible = isVisible;
	}
	
	public boolean getIsVisible(){
		return navBarIsVisible;
	}
	
	/**
	 * NewApi is suppressed because setBackground is only reached after the API 16 check below. The
	 * steps run in order: look up the child views, pick the type image, style the title, choose a
	 * logo or text, set the height, build the background, and apply the effect.
	 */
	@SuppressLint("NewApi")
	public void initUI(String sectionId, int subSectionPos, CategoryTemplate categorieTemplate) {
		
		mSectionId = sectionId;
		
		GBLog.i(TAG, "initUI");

		// Init UI references
		mBackground = (ImageView) findViewById(R.id.template_navbar_banner);
		mTitle = (TextView) findViewById(R.id.template_navbar_title);		
		mTitleImage = (ImageView) findViewById(R.id.template_navbar_title_image);		
		mButtonsLeftContainer = (LinearLayout) findViewById(R.id.template_navbar_buttons_left);
		mButtonsRightContainer = (LinearLayout) findViewById(R.id.template_navbar_buttons_right);
		container = (RelativeLayout) findViewById(R.id.containerNavBar);
		mCircleBandArrow = (ImageView) findViewById(R.id.template_navbar_arrow);
		
		//type
		NavbarType type = Settings.getGbsettingsSectionsNavbarType(sectionId);
		backgroundColor = Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
		navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		mNavbarEffect = Settings.getGbsettingsSectionsNavbarEffect(sectionId);
		
		// Only APPLE, LINEAR and RADIAL replace the image; any other type keeps whatever image the
		// inflated layout gives the banner.
		switch (type) {
			case APPLE:
				mBackground.setImageResource(R.drawable.navbartypeapple_retina);
				break;
			case LINEAR:
				mBackground.setImageResource(R.drawable.navbartypelinear_retina);
				break;
			case RADIAL:
				mBackground.setImageResource(R.drawable.navbartyperadial_retina);
				break;
			default:
				break;
		}
		
		// TITLE
		
		int titlecolor = Settings.getGbsettingsSectionsNavbarTitlefontColor(sectionId);
		String titlefontUrl = Settings.getGbsettingsSectionsNavbarTitlefontUrl(sectionId);
		int titlefontSize = Settings.getGbsettingsSectionsNavbarTitlefontSize(sectionId);			
		int shadowColor = Settings.getGbsettingsSectionsNavbarTitlefontShadowColor(sectionId);
		float shadowLeft = Settings.getGbsettingsSectionsNavbarTitlefontShadowOrientationleft(sectionId);
		float shadowTop = Settings.getGbsettingsSectionsNavbarTitlefontShadowOrientationtop(sectionId);
		float shadowSize = Settings.getGbsettingsSectionsNavbarTitlefontShadowSize(sectionId);
		
		mTitle.setTypeface(DataManager.instance().getTypeface(titlefontUrl));
		mTitle.setTextColor(titlecolor);
		// TextView.setTextSize treats this value as scaled pixels (sp).
		mTitle.setTextSize(titlefontSize);
		// The arguments are in the order blur radius, x offset, y offset, colour.
		mTitle.setShadowLayer(shadowSize, shadowLeft, shadowTop, shadowColor);
		
		// TITLE IMAGE
		String url = Settings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionId);		
		// A non-empty URL switches to logo mode. The text title is made INVISIBLE, not GONE, so it
		// still takes its layout space.
		if(url!=null && !"".equals(url)){
			titleImageMode = true;
			
			if(Settings.getGbsettingsSectionsNavbarAlignleftlogo(sectionId)){
				alignLogoToLeft();
			}
			
			mTitle.setVisibility(View.INVISIBLE);
			mTitleImage.setVisibility(View.VISIBLE);
			mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(url));
		}
		else{
			titleImageMode = false;
			
			mTitle.setVisibility(View.VISIBLE);
			mTitleImage.setVisibility(View.INVISIBLE);
			
			String title;
			
			// The categorieTemplate parameter is replaced by the settings value here, so the
			// caller's argument does not affect the title choice.
			categorieTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
			
			// The section title is used when the template is CIRCLEBAND or DROPDOWN, subsections
			// are off, there are at most one subsection, or the position is -1. Example: template
			// NONE, three subsections enabled, position 2 gives the title of subsection 2.
			if(categorieTemplate == CategoryTemplate.CIRCLEBAND || categorieTemplate == CategoryTemplate.DROPDOWN 
				|| !Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) 
				|| Settings.getGbsettingsSectionsSubsectionsCount(sectionId)<=1
				|| subSectionPos==-1)
				title = Settings.getGbsettingsSectionsNavbarTitle(sectionId);  
			else
				title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subSectionPos);
			
			mTitle.setText(title);
			
		}
		
		//layout 
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		// The cast needs this view to already carry RelativeLayout.LayoutParams, as it does when
		// placed inside a RelativeLayout; without params getLayoutParams returns null.
		params.height = navbarHeight;
		setLayoutParams(params);

		// BACKGROUND IMAGE
		
		GBLog.i(TAG, "isImage");
		backgroundImage = Settings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId);
		GBLog.i(TAG, "backgroundImage " + backgroundImage);
				
		// View.setBackground exists from API 16; older versions use setBackgroundDrawable. The
		// background is drawn behind the type image set above.
		if(Utils.hasJellyBean_API16())
			mBackground.setBackground(DataManager.getDefaultDrawableRecized(backgroundImage,backgroundColor,0,40,640,88));
		else
			mBackground.setBackgroundDrawable(DataManager.getDefaultDrawableRecized(backgroundImage,backgroundColor,0,40,640,88));
				
		// The effect is read from settings a second time and stored again in mNavbarEffect by
		// setNavbarEffect.
		setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(sectionId), sectionId);

	}
	
	/**
	 * The same sequence as the section initUI, but every value comes from the root "other"
	 * settings. The title is always the root title, with no subsection logic, and mSectionId is
	 * left unchanged.
	 */
	@SuppressLint("NewApi")
	public void initUIForTabbarOther() {

		// Init UI references
		mBackground = (ImageView) findViewById(R.id.template_navbar_banner);
		mTitle = (TextView) findViewById(R.id.template_navbar_title);		
		mTitleImage = (ImageView) findViewById(R.id.template_navbar_title_image);		
		mButtonsLeftContainer = (LinearLayout) findViewById(R.id.template_navbar_buttons_left);
		mButtonsRightContainer = (LinearLayout) findViewById(R.id.template_navbar_buttons_right);
		container = (RelativeLayout) findViewById(R.id.containerNavBar);
		mCircleBandArrow = (ImageView) findViewById(R.id.template_navbar_arrow);
		
		//type
		NavbarType type = Settings.getGbsettingsRootOtherNavbarType();
		backgroundColor = Settings.getGbsettingsRootOtherNavbarBackgroundcolor();
		navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		mNavbarEffect = Settings.getGbsettingsRootOtherNavbarEffect();
		
		switch (type) {
			case APPLE:
				mBackground.setImageResource(R.drawable.navbartypeapple_retina);
				break;
			case LINEAR:
				mBackground.setImageResource(R.drawable.navbartypelinear_retina);
				break;
			case RADIAL:
				mBackground.setImageResource(R.drawable.navbartyperadial_retina);
				break;
			default:
				break;
		}
		
		// TITLE
		
		int titlecolor = Settings.getGbsettingsRootOtherNavbarTitlefontColor();
		String titlefontUrl = Settings.getGbsettingsRootOtherNavbarTitlefontUrl();
		int titlefontSize = Settings.getGbsettingsRootOtherNavbarTitlefontSize();			
		int shadowColor = Settings.getGbsettingsRootOtherNavbarTitlefontShadowColor();
		float shadowLeft = Settings.getGbsettingsRootOtherNavbarTitlefontShadowOrientationleft();
		float shadowTop = Settings.getGbsettingsRootOtherNavbarTitlefontShadowOrientationtop();
		float shadowSize = Settings.getGbsettingsRootOtherNavbarTitlefontShadowSize();
		
		mTitle.setTypeface(DataManager.instance().getTypeface(titlefontUrl));
		mTitle.setTextColor(titlecolor);
		mTitle.setTextSize(titlefontSize);
		mTitle.setShadowLayer(shadowSize, shadowLeft, shadowTop, shadowColor);
		
		// TITLE IMAGE
		String url = Settings.getGbsettingsRootOtherNavbarTitleimageImageUrl();		
		if(url!=null && !"".equals(url)){
			titleImageMode = true;
			
			if(Settings.getGbsettingsRootOtherNavbarAlignleftlogo()){
				alignLogoToLeft();
			}
			
			mTitle.setVisibility(View.INVISIBLE);
			mTitleImage.setVisibility(View.VISIBLE);
			mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(url));
		}
		else{
			titleImageMode = false;
			
			mTitle.setVisibility(View.VISIBLE);
			mTitleImage.setVisibility(View.INVISIBLE);
			
			String title;
			
			title = Settings.getGbsettingsRootOtherNavbarTitle();
			
			mTitle.setText(title);
			
		}
		
		//layout 
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.height = navbarHeight;
		setLayoutParams(params);

		// BACKGROUND IMAGE
		
		GBLog.i(TAG, "isImage");
		backgroundImage = Settings.getGbsettingsRootOtherNavbarEffectbackgroundimageImageUrl();
		GBLog.i(TAG, "backgroundImage " + backgroundImage);
				
		if(Utils.hasJellyBean_API16())
			mBackground.setBackground(DataManager.getDefaultDrawableRecized(backgroundImage,backgroundColor,0,40,640,88));
		else
			mBackground.setBackgroundDrawable(DataManager.getDefaultDrawableRecized(backgroundImage,backgroundColor,0,40,640,88));
				
		// The sectionId argument is not used by setNavbarEffect; any opacity lookup goes through
		// the stored mSectionId.
		setNavbarEffect(Settings.getGbsettingsRootOtherNavbarEffect(), null);

	}

	/**
	 * Add a button to this navBar
	 * 
	 * @param b the button to add
	 */
	public void addRightButton(CommonNavbarButton b, OnClickListener listener) {		
		// Buttons appear in call order, appended after any views already in the right container.
		mButtonsRightContainer.addView(b);		
		b.setOnClickListener(listener);
	}

	/**
	 * Remove every buttons of this navBar
	 */
	public void removeRightButtons() {		
		mButtonsRightContainer.removeAllViews();				
	}
	
	/**
	 * Add a button to this navBar
	 * 
	 * @param b the button to add
	 */
	public void addLeftButton(CommonNavbarButton b, OnClickListener listener) {		
		mButtonsLeftContainer.addView(b);		
		b.setOnClickListener(listener);
	}

	/**
	 * Remove every buttons of this navBar
	 */
	public void removeLeftButtons() {		
		mButtonsLeftContainer.removeAllViews();				
	}

	/**
	 * Show the toolbar on this navBar 
	 * 
	 * @param t the toolbar to show
	 */		
	public void addToolbar(AbstractToolbar t, boolean showTitle, boolean showTitleImage) {		
		GBLog.i(TAG, "addToolbar titleVisible " + (showTitle?"true":"false"));
		GBLog.i(TAG, "addToolbar titleImageVisible " + (showTitleImage?"true":"false"));
		
		// Unlike the init methods, hiding here uses GONE, so the hidden title frees its space for
		// the toolbar.
		mTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		mTitleImage.setVisibility(showTitleImage ? View.VISIBLE : View.GONE);
		
		// The toolbar shares the right container with any right buttons and is appended after
		// them.
		mButtonsRightContainer.addView(t);
	}

	public TextView getTitle() {
		return mTitle;
	}

	public ImageView getTitleImage() {
		return this.mTitleImage;
	}

	/**
	 * Re-chooses the title for a new subsection index without restyling. Unlike initUI, DROPDOWN
	 * is not excluded, so it can get per-subsection titles here.
	 */
	public void refreshNavbarTitle(String sectionId,int subsectionindex){
		
		GBLog.i(TAG, "refreshNavbarTitle");
		
		// Text mode: LOGO_CATEGORIES shows the section title at index 0 and the subsection title
		// elsewhere, CATEGORIES_ONLY always shows the subsection title, and other values show the
		// section title. Example: LOGO_CATEGORIES, four subsections, index 2 shows subsection 2's
		// title.
		if(!titleImageMode){
			CategoryTemplate categorieTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
			if(categorieTemplate != CategoryTemplate.CIRCLEBAND
					&& Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)
					&& subsectionindex != -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionId)>1)
				switch (Settings.getGbsettingsSectionsCategoriesNavbartitle(sectionId)) {
				case LOGO_CATEGORIES: 						
					if(subsectionindex==0)
						mTitle.setText(Settings.getGbsettingsSectionsNavbarTitle(sectionId));
					else
						mTitle.setText(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId , subsectionindex));
					break;
				case CATEGORIES_ONLY:
					mTitle.setText(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId , subsectionindex));
					break;
				default:
					mTitle.setText(Settings.getGbsettingsSectionsNavbarTitle(sectionId));
					break;
				}
			else
				mTitle.setText(Settings.getGbsettingsSectionsNavbarTitle(sectionId));
		}
		else{
			// Logo mode: LOGO_CATEGORIES shows the logo at index 0 and the text subsection title
			// elsewhere, and CATEGORIES_ONLY always shows text. Other title settings, and the
			// non-subsection case, leave both views as they are.
			CategoryTemplate categorieTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
			if(categorieTemplate != CategoryTemplate.CIRCLEBAND
					&& Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)
					&& subsectionindex != -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionId)>1)
				switch (Settings.getGbsettingsSectionsCategoriesNavbartitle(sectionId)) {
				case LOGO_CATEGORIES: 						
					if(subsectionindex==0){
						mTitleImage.setVisibility(View.VISIBLE);
						mTitle.setVisibility(View.INVISIBLE);
					}
					else{
						mTitleImage.setVisibility(View.INVISIBLE);
						mTitle.setVisibility(View.VISIBLE);
						mTitle.setText(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionindex));
					}
					break;
				case CATEGORIES_ONLY:
					mTitleImage.setVisibility(View.INVISIBLE);
					mTitle.setVisibility(View.VISIBLE);
					mTitle.setText(Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionindex));
					break;
				}
		}
	}
	
	/**
	 * Returning true consumes every touch that reaches the bar itself, so it does not pass to the
	 * parent. Children with their own click listeners still handle their taps first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	/**
	 * Only TRANSPARENT acts, setting the banner alpha to the opacity stored for mSectionId; other
	 * effects change nothing but the stored field.
	 */
	public void setNavbarEffect(NavbarEffect navbarEffect, String sectionId) {
		mNavbarEffect = navbarEffect;
		switch (navbarEffect) {
		case TRANSPARENT:
			float opacity = Settings.getGbsettingsSectionsNavbarOpacity(mSectionId);
			ViewHelper.setAlpha(mBackground, opacity);
			break;
		default:
			break;
		} 
	}
	
	public View getContainer() {
		return container;
	}
	
	/**
	 * INVISIBLE keeps the layout space. The button containers are toggled alongside the content
	 * container.
	 */
	public void setContainerVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		
		container.setVisibility(visibility);
		mButtonsLeftContainer.setVisibility(visibility);
		mButtonsRightContainer.setVisibility(visibility);
	}

	public ImageView getBackgroundImage() {
		return mBackground;
	}

	public int getNavBarHeight() {
		return navbarHeight;
	}

	public void forceNavBarLayoutInvisible() {
		setContainerVisible(false);
		getBackgroundImage().setVisibility(View.INVISIBLE);
	}

	public void forceNavBarLayoutVisible() {
		setContainerVisible(true);
		getBackgroundImage().setVisibility(View.VISIBLE);
	}

	/**
	 * Strictly negative values hide the bar; zero counts as visible. Example: -1 hides the content
	 * and banner, while 0 shows them.
	 */
	public void checkNavBarLayout(int refBottom) {

		GBLog.i(TAG, "checkNavBarLayout ");

		if (refBottom < 0) { 
			forceNavBarLayoutInvisible();
		} else {
			forceNavBarLayoutVisible();
		}
	}
	
	/**
	 * Each direct child of the content container gets a scale and a fade from start to end,
	 * pivoting at its horizontal centre and bottom edge. The duration is 0 and fill-after is on,
	 * so the end state applies at once and stays. Example: start 1, end 0.5 leaves each child
	 * half-size and half-transparent, anchored at its bottom centre.
	 */
	public void setAspectScaleAnim(float start, float end) {
		final ViewGroup v = container;
		for (int i=0; i<v.getChildCount(); i++) {
			View child = v.getChildAt(i);
			
			AnimationSet animationSet = new AnimationSet(true);
			Animation scale = new ScaleAnimation(start, end, start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
			animationSet.addAnimation(scale);
			Animation alpha = new AlphaAnimation(start, end);
			animationSet.addAnimation(alpha);
			
			setAnim(animationSet, 0, child);
		}
	}
	
	/**
	 * A rule value of 0 removes CENTER_HORIZONTAL; the logo is then placed right of the left
	 * buttons container, which must have an id.
	 */
	private void alignLogoToLeft() {
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)mTitleImage.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,0);
		params.addRule(RelativeLayout.RIGHT_OF, mButtonsLeftContainer.getId());
		mTitleImage.setLayoutParams(params);
	}
	
	private void setAnim(Animation anim, int aniTime, View view) 
	{
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setDuration(aniTime);
		view.startAnimation(anim);
	}

	/**
	 * The text is cleared, so a later overrideNavbarTextIfAny call leaves the title empty.
	 */
	public void setNavbarTransparent() {
		mTitle.setText("");
		mTitleImage.setImageDrawable(null);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		mBackground.setImageDrawable(null);
	}

	/**
	 * Example: a background colour of 0x80FFFFFF has alpha 128 and counts as translucent even with
	 * effect NONE.
	 */
	public boolean isNavbarTranslucent() {
		return Color.alpha(backgroundColor) < 255 || mNavbarEffect == NavbarEffect.TRANSPARENT;
	}
	
	public void overrideNavbarTextIfAny(String newNavbarTitle) {
		// If the navbar has text, replace it (if no text, means it was transparent)
		if (null != mTitle.getText() && mTitle.getText().length() > 0) {
			mTitle.setText(newNavbarTitle);
		}
	}

	/**
	 * Only one view receives the listener, chosen by the mode from the last init; a later mode
	 * change does not move it.
	 */
	public void setClickListener(OnClickListener onClickListener) {
		if(titleImageMode) mTitleImage.setOnClickListener(onClickListener);
		else mTitle.setOnClickListener(onClickListener);
	}
	
	public void showCircleBandArrow(boolean showArrow){
		if(showArrow){
			// The arrow is tinted with the global navbar title colour, not a per-section one.
			mCircleBandArrow.setImageBitmap(UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.circleband_arrow), Settings.getGbsettingsNavbarTitlefontColor()));
			mCircleBandArrow.setVisibility(View.VISIBLE);
		}
		else
			mCircleBandArrow.setVisibility(View.GONE);
	}
	
	public ImageView getCircleBandArrow(){
		return mCircleBandArrow;
	}
	
	/**
	 * The title becomes single-line and end-ellipsized, constrained between the two button
	 * containers so long text cannot run under them. The rules accumulate on the title's existing
	 * params.
	 */
	public void setTitle(String newTitle){
		mTitle.setText(newTitle);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
		params.addRule(RelativeLayout.RIGHT_OF, R.id.template_navbar_buttons_left);
		params.addRule(RelativeLayout.LEFT_OF, R.id.template_navbar_buttons_right);
		mTitle.setLayoutParams(params);
	}	
}
