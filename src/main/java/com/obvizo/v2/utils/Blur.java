package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stack blur: each pixel becomes the mean of its neighbours within the radius, weighted by
 * their closeness (a triangle), on the rows then on the columns.
 */
public class Blur {

	private static final String TAG = Blur.class.getSimpleName();

	/**
	 * @param context the context of the caller
	 * @param sentBitmap the bitmap to blur, left unchanged
	 * @param radius radius of the blur in pixels
	 * @return a blurred copy of the bitmap
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) {
			return null;
		}
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] transposed = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		// rows, written transposed, then the rows of the transposed image (the columns), transposed back
		blurRows(pixels, transposed, w, h, radius);
		blurRows(transposed, pixels, h, w, radius);

		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		GBLog.v(TAG, "blurred " + w + "x" + h + " radius " + radius);
		return bitmap;
	}

	/**
	 * Blurs each row of in (width x height) and writes the result transposed into out (height x width)
	 */
	private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
		final int div = (radius + 1) * (radius + 1);
		final int last = width - 1;

		for (int y = 0; y < height; y++) {
			final int row = y * width;

			// weighted sums, sums of the pixels on the left half (with the center) and on the right half
			int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
			int outA = 0, outR = 0, outG = 0, outB = 0;
			int inA = 0, inR = 0, inG = 0, inB = 0;

			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.min(last, Math.max(0, i))];
				int weight = radius + 1 - Math.abs(i);
				int a = p >>> 24, r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
				sumA += weight * a;
				sumR += weight * r;
				sumG += weight * g;
				sumB += weight * b;
				if (i <= 0) {
					outA += a; outR += r; outG += g; outB += b;
				} else {
					inA += a; inR += r; inG += g; inB += b;
				}
			}

			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((sumA / div) << 24) | ((sumR / div) << 16) | ((sumG / div) << 8) | (sumB / div);

				// the pixel entering on the right
				int p = in[row + Math.min(last, x + radius + 1)];
				inA += p >>> 24; inR += (p >> 16) & 0xFF; inG += (p >> 8) & 0xFF; inB += p & 0xFF;

				// the left half loses one weight each, the right half gains one
				sumA += inA - outA;
				sumR += inR - outR;
				sumG += inG - outG;
				sumB += inB - outB;

				// the pixel leaving on the left, and the next center going from the right half to the left half
				p = in[row + Math.max(0, x - radius)];
				outA -= p >>> 24; outR -= (p >> 16) & 0xFF; outG -= (p >> 8) & 0xFF; outB -= p & 0xFF;
				p = in[row + Math.min(last, x + 1)];
				int a = p >>> 24, r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
				outA += a; outR += r; outG += g; outB += b;
				inA -= a; inR -= r; inG -= g; inB -= b;
			}
		}
	}
}
