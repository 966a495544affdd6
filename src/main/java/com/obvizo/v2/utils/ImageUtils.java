/*
 * Image helpers that work on bitmaps and the device's media store. getRoundedCornerBitmap draws
 * the bitmap through a rounded mask onto a new canvas. insertImage adds a media row first, then
 * writes the JPEG bytes into it, and deletes the row if any step fails. getPath turns a document,
 * content or file uri into a file path; the document and content branches read the path through
 * getDataColumn, which queries the media DATA column.
 */
package com.obvizo.v2.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.OutputStream;

public class ImageUtils {

	/**
	 * Log tag for the messages insertImage writes.
	 */
	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * @return a copy of the bitmap with its corners rounded by the radius (in pixels)
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives an alpha channel, so the pixels outside the rounded rectangle can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The black fill only acts as a mask: SRC_IN then keeps the source's colors wherever this
		// shape has alpha.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// keep the bitmap only inside the rounded rectangle
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect is used as source and destination, so the bitmap is copied without
		// scaling.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Saves the bitmap as a JPEG in the images of the device, dated now so that the gallery shows it first
	 * @return the url of the new image, or null if it could not be saved
	 */
	public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
		long now = System.currentTimeMillis();

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so 12345 ms stores 12 here.
		values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
		values.put(MediaStore.Images.Media.DATE_TAKEN, now);

		Uri url = null;
		try {
			// The row is created before any bytes are written; every later failure deletes it, so
			// no empty entry is left behind.
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (url == null) {
				GBLog.w(TAG, "Image not inserted: " + title);
				return null;
			}
			// Without a bitmap, the row just created is deleted.
			if (source == null) {
				cr.delete(url, null, null);
				return null;
			}
			OutputStream imageOut = cr.openOutputStream(url);
			try {
				source.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
			} finally {
				// The stream is closed even when compress throws; the catch below then deletes the
				// row.
				imageOut.close();
			}
		} catch (Exception e) {
			GBLog.e(TAG, "Failed to insert image " + title, e);
			// url is still null when insert itself threw, so there is no row to delete.
			if (url != null) {
				cr.delete(url, null, null);
			}
			return null;
		}
		return url.toString();
	}

	/**
	 * @return the path of the file behind a file, media or document uri, or null if there is none
	 */
	@SuppressLint("NewApi")
	public static String getPath(final Context context, final Uri uri) {
		// Document uris use the content scheme too, so they must be tested before the plain
		// content branch.
		if (Utils.hasKitkat_API19() && DocumentsContract.isDocumentUri(context, uri)) {
			final String docId = DocumentsContract.getDocumentId(uri);
			final String authority = uri.getAuthority();

			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:path/in/storage"
				final String[] split = docId.split(":", 2);
				// The limit of 2 keeps any later colons in the path, as in "primary:a:b.jpg"
				// giving "a:b.jpg"; other volumes fall through to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A document id that is not a number throws NumberFormatException, which this
				// method does not catch.
				final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:42"
				final String[] split = docId.split(":", 2);
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					// For "image:42" this queries the images table with _ID=42.
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
				}
			}
		} else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		final String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no DATA column; the finally
				// block still closes the cursor.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
