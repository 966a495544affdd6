package com.obvizo.v2.utils;

import com.obvizo.v2.GBApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in files of a folder of the app's files dir
 */
public class DiskCache {

	private static final String TAG = DiskCache.class.getSimpleName();

	private final File mDir;

	public DiskCache(String dirName) {
		mDir = new File(GBApplication.getAppContext().getFilesDir(), dirName);
		if (!mDir.exists() && !mDir.mkdirs()) {
			GBLog.w(TAG, "Cannot create cache dir " + mDir);
		}
	}

	/**
	 * Saves the object under the name; a null object removes what was saved
	 */
	public synchronized boolean saveObject(Object object, String name) {
		File file = new File(mDir, name);
		if (object == null) {
			return !file.exists() || file.delete();
		}
		ObjectOutputStream out = null;
		try {
			mDir.mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			GBLog.e(TAG, "Cannot save " + name, e);
			file.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * @return the object saved under the name, or null
	 */
	public synchronized Object getObject(String name) {
		File file = new File(mDir, name);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			GBLog.e(TAG, "Cannot read " + name, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}
}
