package com.obvizo.v2.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan with a Typeface object (a font loaded from a file) instead of a family name
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface mTypeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		super(family);
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyCustomTypeface(ds, mTypeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeface(paint, mTypeface);
	}

	private static void applyCustomTypeface(Paint paint, Typeface typeface) {
		if (typeface == null) {
			return;
		}
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();

		// fake the styles that the typeface lacks
		int fake = oldStyle & ~typeface.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}
		paint.setTypeface(typeface);
	}
}
