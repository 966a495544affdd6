/*
 * Builds rectangular GradientDrawable backgrounds for login buttons and text fields, and runs an
 * error effect on a field. animateFieldError sets a red-bordered background and shakes the field
 * horizontally for half a second. After 2.5 seconds it posts a restore of the normal bordered
 * background through createButtonBackground. Colors, border color and an optional 3dp corner
 * radius all come from the caller, and each call creates new drawables.
 */
package com.obvizo.v2.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

public class LoginUtils {

	/**
	 * Returns a borderless background that shows a darkened color while pressed and the given
	 * color otherwise.
	 */
	public static StateListDrawable createButtonBackgroundWithPressedState(
			Context c, int backgroundColor, boolean isRounded) {
		StateListDrawable stateListDrawable = new StateListDrawable();

		GradientDrawable pressedStatedBackgroundDrawable = new GradientDrawable();
		pressedStatedBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		if (isRounded)
			pressedStatedBackgroundDrawable.setCornerRadius(UiUtils
					.convertDpToPixel(3, c));
		pressedStatedBackgroundDrawable.setColor(UiUtils
				.getDarkenColor(backgroundColor));
		// The pressed state must be added before the empty state set, because StateListDrawable
		// uses the first matching entry and an empty set matches every state, so reversing the
		// order would hide the pressed look.
		stateListDrawable.addState(
				new int[] { android.R.attr.state_pressed },
				pressedStatedBackgroundDrawable);

		GradientDrawable fieldBackgroundDrawable = new GradientDrawable();
		fieldBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		if (isRounded)
			fieldBackgroundDrawable.setCornerRadius(UiUtils.convertDpToPixel(3,
					c));
		fieldBackgroundDrawable.setColor(backgroundColor);
		stateListDrawable.addState(new int[] {}, fieldBackgroundDrawable);

		return stateListDrawable;
	}
	
	public static GradientDrawable createButtonBackground(
			Context c, int backgroundColor, int borderColor, boolean isRounded) {
		GradientDrawable fieldBackgroundDrawable = new GradientDrawable();
		fieldBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		if (isRounded)
			fieldBackgroundDrawable.setCornerRadius(UiUtils.convertDpToPixel(3,
					c));
		// The stroke is 1dp converted to pixels, so its thickness stays the same physical size
		// across screen densities.
		fieldBackgroundDrawable.setStroke(UiUtils.convertDpToPixel(1, c), borderColor);
		fieldBackgroundDrawable.setColor(backgroundColor);
		return fieldBackgroundDrawable;
	}
	
	private static GradientDrawable createErrorBackground(
			Context c, int backgroundColor, int borderColor, boolean isRounded) {
		// Called only by setErrorState, which passes Color.RED as the border.
		GradientDrawable fieldBackgroundDrawable = new GradientDrawable();
		fieldBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		if (isRounded)
			fieldBackgroundDrawable.setCornerRadius(UiUtils.convertDpToPixel(3,
					c));
		fieldBackgroundDrawable.setStroke(UiUtils.convertDpToPixel(1, c), borderColor);
		fieldBackgroundDrawable.setColor(backgroundColor);
		return fieldBackgroundDrawable;
	}
	
	// Shows a red border and shakes the field, then restores the normal background
	public static void animateFieldError(final EditText field, final int normalBackgroundColor, 
			final int normalBorderColor, final boolean isRounded){
		setErrorState(field, normalBackgroundColor, Color.RED, isRounded);
		processErrorTranslateAnimationWithView(field);
		// The no-argument Handler binds to the calling thread's Looper, so this must run on a
		// thread that has one, normally the UI thread; the 2500 ms delay lets the 500 ms shake
		// finish well before the normal border returns.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setNormalState(field, normalBackgroundColor, normalBorderColor, isRounded);
			}
		}, 2500);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void setErrorState(final EditText field, final int backgroundColor, final int borderColor, final boolean isRounded){
		// API 16 and up use setBackground, and older versions fall back to setBackgroundDrawable,
		// which the TargetApi annotation lets compile.
		if (Utils.hasJellyBean_API16()) {
			field.setBackground(createErrorBackground(field.getContext(),
					backgroundColor, borderColor, isRounded));
		} else {
			field.setBackgroundDrawable(createErrorBackground(
					field.getContext(), backgroundColor, borderColor, isRounded));
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void setNormalState(EditText field, final int backgroundColor, final int borderColor, final boolean isRounded){
		// Uses the same version split as setErrorState, but with the normal bordered background.
		if (Utils.hasJellyBean_API16()) {
			field.setBackground(createButtonBackground(field.getContext(),
					backgroundColor, borderColor, isRounded));
		} else {
			field.setBackgroundDrawable(createButtonBackground(
					field.getContext(), backgroundColor, borderColor, isRounded));
		}
	}
	
	private static void processErrorTranslateAnimationWithView(final View view) {
		// Each step is a multiple of 40dp in pixels, so on a density-2 screen one unit is 80px.
		int moveFromPixels = UiUtils.convertDpToPixel(40,
				view.getContext());
		// Passing true makes the children share the set's interpolator.
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(0, moveFromPixels, 0, 0);
		ta.setDuration(100);
		as.addAnimation(ta);
		// Each later step starts 100 ms after the previous one and finished steps keep their end
		// offset, so the deltas +1, -2, +2, -2, +1 place the field at +40dp, -40dp, +40dp, -40dp
		// and finally back at 0 after 500 ms.
		TranslateAnimation ta1 = new TranslateAnimation(0, moveFromPixels * -2,
				0, 0);
		ta1.setDuration(100);
		ta1.setStartOffset(100);
		as.addAnimation(ta1);
		TranslateAnimation ta2 = new TranslateAnimation(0, moveFromPixels * 2, 0,
				0);
		ta2.setDuration(100);
		ta2.setStartOffset(200);
		as.addAnimation(ta2);
		TranslateAnimation ta3 = new TranslateAnimation(0, moveFromPixels * -2,
				0, 0);
		ta3.setDuration(100);
		ta3.setStartOffset(300);
		as.addAnimation(ta3);
		TranslateAnimation ta4 = new TranslateAnimation(0, moveFromPixels, 0, 0);
		ta4.setDuration(100);
		ta4.setStartOffset(400);
		as.addAnimation(ta4);

		view.startAnimation(as);
	}
	
}
