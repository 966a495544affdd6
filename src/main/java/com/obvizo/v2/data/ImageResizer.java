/*
 * Decodes a bitmap in two passes: a first pass reads only the image's bounds,
 * calculateInSampleSize turns them and the requested size into a power-of-two sample size, and a
 * second pass decodes the pixels at that reduced size. The stream variant first copies the whole
 * stream into memory and closes it in every case, because both passes need the same bytes.
 */
package com.obvizo.v2.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvizo.v2.utils.GBLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images scaled down by a power of two, to the smallest size not under the requested one
 */
public class ImageResizer {

	private static final String TAG = ImageResizer.class.getSimpleName();

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled in by this pass; no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	public static Bitmap decodeSampledBitmapFromStream(InputStream stream, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			// A stream can be read through only once, so its bytes are kept for the two decodes.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = stream.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			GBLog.e(TAG, "Error while reading image stream", e);
			return null;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// A zero or negative requested size, or an image already within it, keeps 1 (full size).
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// For example, 2000x1000 asked at 500x250: halves are 1000x500, giving 2, then 4; at
			// 8, 1000/8 is under 500, so 4 gives 500x250.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
