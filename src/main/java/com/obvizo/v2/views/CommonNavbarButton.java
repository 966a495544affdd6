/*
 * Builds a navbar button as a FrameLayout holding an ImageView and a TextView, both hidden at
 * construction and both following the button's pressed, enabled and selected state. initUI shows a
 * title with a state-dependent color over a rounded or textured background, optionally with an
 * icon at the left. The static factories draw a white icon or load a drawable resource, tint it
 * with the section's icon color or texture, wrap it in a state selector and pass it to initIcon
 * for a square button. Both paths end by setting LinearLayout.LayoutParams, with the side margin
 * on the left for left buttons and on the right otherwise.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * A button of the navbar (or of the searchbar): either a title on a rounded background
 * (initUI) or an icon (the create*Button factories), colored with the settings of the section.
 */
public class CommonNavbarButton extends FrameLayout {

	/**
	 * Chooses which corners createShape rounds; the choice has no effect when a background texture
	 * is given.
	 */
	public enum CommonNavbarButtonType {
		ROUNDED,
		ROUNDED_LEFT,
		ROUNDED_RIGHT,
		ROUNDED_NONE
	}

	private enum IconShape {
		BACK, MENU, OVERFLOW, FILTER, SHARE, SETTINGS, CALENDAR, PROFILE
	}

	/**
	 * The title size in sp is fixed for every button and does not come from settings.
	 */
	private static final int TITLE_SIZE_SP = 14;

	private TextView mTitle;
	private ImageView mIcon;

	public CommonNavbarButton(Context context) {
		super(context);
		createViews(context);
	}

	public CommonNavbarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		createViews(context);
	}

	public CommonNavbarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createViews(context);
	}

	private void createViews(Context context) {
		mIcon = new ImageView(context);
		mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Duplicating the parent state lets the icon selector and the title color list react when
		// the whole button is pressed, disabled or selected.
		mIcon.setDuplicateParentStateEnabled(true);
		mIcon.setVisibility(GONE);
		addView(mIcon, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine(true);
		mTitle.setDuplicateParentStateEnabled(true);
		mTitle.setVisibility(GONE);
		addView(mTitle, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// Being clickable gives the frame the pressed state and click events that its children
		// mirror.
		setClickable(true);
	}

	/**
	 * Makes a button showing a title (and an icon if any) on a rounded background
	 *
	 * @param title the text of the button
	 * @param titleColor color of the text
	 * @param backgroundTexture texture of the background, or null
	 * @param backgroundColor color of the background when no texture (0: no background)
	 * @param icon icon shown before the title, or null
	 * @param type which corners are rounded
	 * @param sectionId the section of the navbar
	 * @param width width of the button (or WRAP_CONTENT)
	 * @param isLeftButton whether the button sits in the left part of the navbar
	 * @param isBold whether the title is bold (validation buttons)
	 */
	public void initUI(Context context, String title, int titleColor, Bitmap backgroundTexture, int backgroundColor, Bitmap icon,
			CommonNavbarButtonType type, String sectionId, int width, boolean isLeftButton, boolean isBold) {
		Resources res = context.getResources();
		int height = res.getDimensionPixelSize(R.dimen.navbar_button_height);
		int padding = res.getDimensionPixelSize(R.dimen.navbar_button_space_medium);

		// createBackground can return null, in which case the button has no background.
		setBackgroundDrawable(createBackground(res, backgroundTexture, backgroundColor, type));

		mTitle.setText(title);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP);
		mTitle.setTypeface(Typeface.DEFAULT, isBold ? Typeface.BOLD : Typeface.NORMAL);
		// The first matching state wins: disabled shows the title color at 0.4 opacity, pressed at
		// 0.6, and anything else at full color. A disabled button that is pressed therefore keeps
		// the disabled color. The empty state set matches everything, so it must stay last.
		mTitle.setTextColor(new ColorStateList(
				new int[][] { new int[] { -android.R.attr.state_enabled }, new int[] { android.R.attr.state_pressed }, new int[0] },
				new int[] { UiUtils.addOpacity(titleColor, 0.4f), UiUtils.addOpacity(titleColor, 0.6f), titleColor }));
		mTitle.setPadding(padding, 0, padding, 0);
		mTitle.setVisibility(VISIBLE);

		if (icon != null) {
			// The same bitmap is passed as both normal and selected, so selection does not change
			// this icon.
			mIcon.setImageDrawable(createIconSelector(res, icon, icon));
			mIcon.setVisibility(VISIBLE);
			// The icon is a square, height pixels wide, pinned to the left. The title's left
			// padding equals that height so the text starts just after the icon; for example, a 40
			// px height gives 40 px of padding.
			FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(height, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mIcon.setLayoutParams(iconParams);
			mTitle.setPadding(height, 0, padding, 0);
		} else {
			mIcon.setVisibility(GONE);
		}

		// The width comes from the caller, often WRAP_CONTENT, while the height is always the
		// navbar button height.
		setLayoutParams(createLayoutParams(res, width, height, isLeftButton));
	}

	/**
	 * Makes this button an icon of the navbar
	 */
	private void initIcon(Context context, Drawable icon, boolean isLeftButton) {
		Resources res = context.getResources();
		int height = res.getDimensionPixelSize(R.dimen.navbar_button_height);

		mTitle.setVisibility(GONE);
		mIcon.setImageDrawable(icon);
		mIcon.setVisibility(VISIBLE);

		// Icon buttons are square, with the navbar button height on both sides.
		setLayoutParams(createLayoutParams(res, height, height, isLeftButton));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mTitle.setEnabled(enabled);
		mIcon.setEnabled(enabled);
	}

	private static LinearLayout.LayoutParams createLayoutParams(Resources res, int width, int height, boolean isLeftButton) {
		int space = res.getDimensionPixelSize(R.dimen.navbar_button_space_medium);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_VERTICAL;
		// Only one side gets the margin: left buttons are spaced from the element to their left,
		// and other buttons from the element to their right.
		if (isLeftButton) {
			params.leftMargin = space;
		} else {
			params.rightMargin = space;
		}
		return params;
	}

	private static Drawable createBackground(Resources res, Bitmap texture, int color, CommonNavbarButtonType type) {
		// With no texture and a fully transparent color, no drawable is built, so the button has
		// no background at all.
		if (texture == null && Color.alpha(color) == 0) {
			return null;
		}

		StateListDrawable background = new StateListDrawable();
		// States are matched in order: pressed shows the darkened color, disabled shows the color
		// at 0.4 opacity, and anything else shows the plain color. With a texture, createShape
		// ignores the color, so all three states show the same bitmap.
		background.addState(new int[] { android.R.attr.state_pressed }, createShape(res, texture, darken(color), type));
		background.addState(new int[] { -android.R.attr.state_enabled }, createShape(res, texture, UiUtils.addOpacity(color, 0.4f), type));
		background.addState(new int[0], createShape(res, texture, color, type));
		return background;
	}

	private static Drawable createShape(Resources res, Bitmap texture, int color, CommonNavbarButtonType type) {
		if (texture != null) {
			return new BitmapDrawable(res, texture);
		}

		// The corner radius is 5 dp; at density 2 it is 10 px.
		float r = res.getDisplayMetrics().density * 5;
		float[] radii;
		switch (type) {
			case ROUNDED_LEFT:
				// Corner radii come in x,y pairs in the order top-left, top-right, bottom-right,
				// bottom-left. ROUNDED_LEFT therefore rounds only the two left corners.
				radii = new float[] { r, r, 0, 0, 0, 0, r, r };
				break;
			case ROUNDED_RIGHT:
				radii = new float[] { 0, 0, r, r, r, r, 0, 0 };
				break;
			case ROUNDED_NONE:
				radii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
				break;
			case ROUNDED:
			default:
				radii = new float[] { r, r, r, r, r, r, r, r };
				break;
		}
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadii(radii);
		shape.setColor(color);
		return shape;
	}

	private static int darken(int color) {
		// Each color channel is scaled to three quarters with integer division while alpha is
		// kept; for example, (200, 100, 40) becomes (150, 75, 30).
		return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
	}

	/**
	 * Icon with its states: the selected image when selected, a lighter one when disabled or pressed
	 */
	private static StateListDrawable createIconSelector(Resources res, Bitmap normal, Bitmap selected) {
		StateListDrawable states = new StateListDrawable();
		// Disabled is listed first, so it wins over selected and pressed. Selected comes before
		// pressed, so a selected icon keeps its selected image while it is touched. The disabled
		// and pressed images are lower-opacity copies of the normal bitmap made by
		// UiUtils.adjustOpacity.
		states.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(res, UiUtils.adjustOpacity(normal, 100)));
		states.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(res, selected));
		states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(res, UiUtils.adjustOpacity(normal, 150)));
		states.addState(new int[0], new BitmapDrawable(res, normal));
		return states;
	}

	/**
	 * Colors an icon with the navbar buttons color (or texture) of the section
	 */
	private static Bitmap colorIcon(Bitmap base, String sectionId) {
		Bitmap texture = null;
		String textureUrl = Settings.getGbsettingsSectionsNavbarButtonicontextureImageUrl(sectionId);
		// Without a texture URL, the null texture leaves UiUtils.createTexturedOrColoredBitmap
		// with the section's icon color alone.
		if (textureUrl != null) {
			texture = DataManager.instance().getSettingsBitmap(textureUrl);
		}
		return UiUtils.createTexturedOrColoredBitmap(base, texture, Settings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId));
	}

	private static int getIconSize(Context context) {
		// The icon is 60% of the button height, rounded; a 40 px button gives a 24 px icon.
		return Math.round(context.getResources().getDimensionPixelSize(R.dimen.navbar_button_height) * 0.6f);
	}

	private static CommonNavbarButton createIconButton(Context context, String sectionId, IconShape shape, boolean isLeftButton) {
		// The icon is drawn in white at icon size, tinted for the section, then wrapped in a
		// selector whose normal and selected images are the same.
		Bitmap icon = colorIcon(drawIcon(shape, getIconSize(context)), sectionId);
		CommonNavbarButton button = new CommonNavbarButton(context);
		button.initIcon(context, createIconSelector(context.getResources(), icon, icon), isLeftButton);
		return button;
	}

	public static CommonNavbarButton createBackButton(Context context, String sectionId) {
		return createIconButton(context, sectionId, IconShape.BACK, true);
	}

	public static CommonNavbarButton createMenuButton(Context context) {
		// The menu button uses the app-wide navbar icon color, with no section settings and no
		// texture, and it is always a left button.
		Bitmap icon = UiUtils.createTexturedOrColoredBitmap(drawIcon(IconShape.MENU, getIconSize(context)), null, Settings.getGbsettingsNavbarButtoniconcolor());
		CommonNavbarButton button = new CommonNavbarButton(context);
		button.initIcon(context, createIconSelector(context.getResources(), icon, icon), true);
		return button;
	}

	public static CommonNavbarButton createOverflowButton(Context context, String sectionId) {
		return createIconButton(context, sectionId, IconShape.OVERFLOW, false);
	}

	public static CommonNavbarButton createShareButton(Context context, String sectionId) {
		return createIconButton(context, sectionId, IconShape.SHARE, false);
	}

	public static CommonNavbarButton createFilterButton(Context context, String sectionId) {
		return createIconButton(context, sectionId, IconShape.FILTER, false);
	}

	public static CommonNavbarButton createSettingsButton(Context context, String sectionId) {
		return createIconButton(context, sectionId, IconShape.SETTINGS, false);
	}

	public static CommonNavbarButton createAddCalendarButton(Context context, String sectionId) {
		return createIconButton(context, sectionId, IconShape.CALENDAR, false);
	}

	public static CommonNavbarButton createAddProfileButton(Context context, String sectionId) {
		return createIconButton(context, sectionId, IconShape.PROFILE, false);
	}

	/**
	 * An "OK" button with the rounded background of the navbar buttons of the section
	 */
	public static CommonNavbarButton createOkButton(Context context, String sectionId) {
		int backgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(sectionId),
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(sectionId));
		Bitmap texture = null;
		String textureUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(sectionId);
		if (textureUrl != null) {
			texture = DataManager.instance().getSettingsBitmap(textureUrl);
		}

		CommonNavbarButton button = new CommonNavbarButton(context);
		button.initUI(context, context.getResources().getString(R.string.ok_string), Settings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId),
				texture, backgroundColor, null, CommonNavbarButtonType.ROUNDED, sectionId, LinearLayout.LayoutParams.WRAP_CONTENT, true, true);
		return button;
	}

	/**
	 * A button showing the first image when selected, the second one otherwise
	 */
	public static CommonNavbarButton createTwoStatesButton(Context context, String sectionId, int selectedIconResId, int normalIconResId) {
		int size = getIconSize(context);
		// The selected bitmap appears when setSelected(true) is called on the button, because the
		// icon duplicates the button's state; otherwise the normal bitmap shows.
		Bitmap selected = colorIcon(loadIcon(context, selectedIconResId, size), sectionId);
		Bitmap normal = colorIcon(loadIcon(context, normalIconResId, size), sectionId);

		CommonNavbarButton button = new CommonNavbarButton(context);
		button.initIcon(context, createIconSelector(context.getResources(), normal, selected), false);
		return button;
	}

	private static Bitmap loadIcon(Context context, int resId, int size) {
		Drawable drawable = ContextCompat.getDrawable(context, resId);
		// A drawable that reports no intrinsic size is rendered at the requested icon size; any
		// other drawable keeps its own size, so size serves only as a fallback.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws the white base image of an icon; it is then colored by colorIcon
	 */
	private static Bitmap drawIcon(IconShape shape, int size) {
		// Coordinates are fractions of size so each shape scales with the icon. Everything is
		// drawn in white so colorIcon can tint it afterwards.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float s = size;

		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setColor(Color.WHITE);
		stroke.setStyle(Paint.Style.STROKE);
		// The stroke is a tenth of the icon size but at least 2 px; a 24 px icon gets a 2.4 px
		// stroke.
		stroke.setStrokeWidth(Math.max(2f, s / 10f));
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeJoin(Paint.Join.ROUND);

		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(Color.WHITE);
		fill.setStyle(Paint.Style.FILL);

		Path path = new Path();
		switch (shape) {
			case BACK:
				path.moveTo(0.65f * s, 0.15f * s);
				path.lineTo(0.3f * s, 0.5f * s);
				path.lineTo(0.65f * s, 0.85f * s);
				canvas.drawPath(path, stroke);
				break;
			case MENU:
				for (float y : new float[] { 0.25f, 0.5f, 0.75f }) {
					canvas.drawLine(0.15f * s, y * s, 0.85f * s, y * s, stroke);
				}
				break;
			case OVERFLOW:
				for (float y : new float[] { 0.2f, 0.5f, 0.8f }) {
					canvas.drawCircle(0.5f * s, y * s, 0.09f * s, fill);
				}
				break;
			case FILTER:
				path.moveTo(0.12f * s, 0.2f * s);
				path.lineTo(0.88f * s, 0.2f * s);
				path.lineTo(0.58f * s, 0.55f * s);
				path.lineTo(0.58f * s, 0.85f * s);
				path.lineTo(0.42f * s, 0.75f * s);
				path.lineTo(0.42f * s, 0.55f * s);
				path.close();
				canvas.drawPath(path, stroke);
				break;
			case SHARE:
				canvas.drawLine(0.72f * s, 0.22f * s, 0.28f * s, 0.5f * s, stroke);
				canvas.drawLine(0.28f * s, 0.5f * s, 0.72f * s, 0.78f * s, stroke);
				canvas.drawCircle(0.72f * s, 0.22f * s, 0.12f * s, fill);
				canvas.drawCircle(0.28f * s, 0.5f * s, 0.12f * s, fill);
				canvas.drawCircle(0.72f * s, 0.78f * s, 0.12f * s, fill);
				break;
			case SETTINGS:
				canvas.drawCircle(0.5f * s, 0.5f * s, 0.25f * s, stroke);
				canvas.drawCircle(0.5f * s, 0.5f * s, 0.08f * s, fill);
				for (int i = 0; i < 8; i++) {
					canvas.save();
					// Eight bars, each rotated a further 45° about the center, form the gear teeth
					// around the ring. save and restore keep each rotation from adding to the
					// next.
					canvas.rotate(i * 45f, 0.5f * s, 0.5f * s);
					canvas.drawRect(0.44f * s, 0.08f * s, 0.56f * s, 0.24f * s, fill);
					canvas.restore();
				}
				break;
			case CALENDAR:
				canvas.drawRect(0.15f * s, 0.22f * s, 0.85f * s, 0.85f * s, stroke);
				canvas.drawRect(0.15f * s, 0.22f * s, 0.85f * s, 0.38f * s, fill);
				canvas.drawLine(0.33f * s, 0.12f * s, 0.33f * s, 0.28f * s, stroke);
				canvas.drawLine(0.67f * s, 0.12f * s, 0.67f * s, 0.28f * s, stroke);
				canvas.drawLine(0.38f * s, 0.62f * s, 0.62f * s, 0.62f * s, stroke);
				canvas.drawLine(0.5f * s, 0.5f * s, 0.5f * s, 0.74f * s, stroke);
				break;
			case PROFILE:
				canvas.drawCircle(0.5f * s, 0.33f * s, 0.16f * s, stroke);
				// The start angle 180 and sweep 180 draw the top half of the oval, which spans y
				// 0.6 to 0.9 of the size and forms the shoulders under the head. The oval's lower
				// half, which would fall partly outside the bitmap, is not drawn.
				canvas.drawArc(new RectF(0.18f * s, 0.6f * s, 0.82f * s, 1.2f * s), 180f, 180f, false, stroke);
				break;
		}
		return bitmap;
	}
}
