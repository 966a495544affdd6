/*
 * A fake ContentProvider registered under the media store authority that maps content uris to
 * files written by the test. The add method writes a temp file whose content is its own name and
 * returns a uri numbered from the map's size. query answers a known uri with one row of path and
 * display name, and an unknown uri with an empty cursor. openFile opens the mapped file read-only,
 * and call registers a path passed as its argument. install must run first in each test, since it
 * clears the map and registers the provider.
 */
package com.obvizo.v2.sections;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The device's media store, as the gallery picker and the camera use it: rows whose _data is a file of the test */
public class Gallery extends ContentProvider {

	/**
	 * Static, so the test's add calls and the provider instance Robolectric creates share the same
	 * entries. Only install clears it.
	 */
	private static final Map<Uri, File> FILES = new HashMap<Uri, File>();

	static void install() {
		FILES.clear();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** A file of the gallery holding its name, and the uri that the picker gives for it */
	static Uri add(String kind, String name) throws IOException {
		// Each file gets its own temp directory, so adding the same name twice does not overwrite
		// the first file.
		File f = new File(Files.createTempDirectory("gallery").toFile(), name);
		Files.write(f.toPath(), name.getBytes("UTF-8"));
		return put(kind, f);
	}

	private static Uri put(String kind, File f) {
		// The id is the map size plus one and no entry is removed, so after install the first uri
		// of kind images ends in images/media/1 and later ids stay distinct.
		Uri uri = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + kind + "/media/" + (FILES.size() + 1));
		FILES.put(uri, f);
		return uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The cursor always has these two columns whatever projection is asked for, and it has one
		// row only for a registered uri.
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME });
		File f = FILES.get(uri);
		if (f != null) {
			c.addRow(new Object[] { f.getAbsolutePath(), f.getName() });
		}
		return c;
	}

	/** The scan of a file that the camera writes to */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The argument is taken as the path of the written file, and the new uri is returned under
		// EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, put("file", new File(arg)));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Unknown uris throw FileNotFoundException, the exception openFile declares for a missing
		// file.
		if (!FILES.containsKey(uri)) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(FILES.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
