package com.obvizo.v2.utils;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Darkens a color, keeping its alpha
	 * @param color color to darken
	 * @param amount between 0 (unchanged) and 1 (black)
	 * @return the darker color
	 */
	public static int darken(int color, float amount) {
		amount = Math.max(0f, Math.min(1f, amount));
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = hsv[2] * (1f - amount);
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
