package com.obvizo.v2.data.downloads;

import android.content.Context;
import android.net.Uri;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the file of a podcast episode (its "downloadUrl") or of a video (its "videoUrl") into the app's
 * storage, to play it offline. One download at a time. The file of an item is downloads/<md5 of type:id><extension>
 * in the app's external files (its files when there are none); it is written as .part and renamed once complete.
 * A download has a reference; its progress is 0..99 while it runs, 100 when done, -2 when it failed or was
 * removed, -1 for a reference the manager does not know.
 */
public class GBDownloadManager {

	private static final String TAG = GBDownloadManager.class.getSimpleName();

	public static final int PROGRESS_UNKNOWN = -1;
	public static final int PROGRESS_FAILED = -2;

	private static final int TIMEOUT = 30000;

	private static GBDownloadManager sInstance;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/** Progress of each download started since the app started, by reference */
	private final Map<Long, Integer> mProgress = new HashMap<>();

	private long mNextReference = 1;
	private long mRunningReference = -1;
	private String mRunningFileName;
	private volatile boolean mCancelRunning;

	private GBDownloadManager() {
	}

	public static synchronized GBDownloadManager instance() {
		if (sInstance == null)
			sInstance = new GBDownloadManager();
		return sInstance;
	}

	private File getDownloadsDirectory() {
		Context context = GBApplication.getAppContext();
		File root = context.getExternalFilesDir(null);
		if (root == null)
			root = context.getFilesDir();
		File dir = new File(root, GBApplication.getSandboxDirPrefix() + "downloads");
		if (!dir.isDirectory() && !dir.mkdirs())
			GBLog.w(TAG, "Cannot make " + dir);
		return dir;
	}

	private static String getRemoteUrl(GBItem item) {
		if (item instanceof GBSound)
			return ((GBSound) item).getDownloadUrl();
		if (item instanceof GBVideo)
			return ((GBVideo) item).getVideoUrl();
		return null;
	}

	private static String getFileName(GBItem item) {
		String extension = "";
		String url = getRemoteUrl(item);
		if (url != null) {
			String path = Uri.parse(url).getLastPathSegment();
			int dot = path != null ? path.lastIndexOf('.') : -1;
			if (dot >= 0 && path.length() - dot <= 5)
				extension = path.substring(dot);
		}
		return CryptoHelper.md5(item.getType() + ":" + item.getId()) + extension;
	}

	private File getFile(GBItem item) {
		return new File(getDownloadsDirectory(), getFileName(item));
	}

	/**
	 * Starts the download of the item's file
	 * @return false when another download runs, or the item has nothing to download
	 */
	public synchronized boolean beginDownload(GBItem item, String sectionId) {
		final String url = getRemoteUrl(item);
		if (!Utils.isStringValid(url)) {
			GBLog.w(TAG, "Nothing to download for " + item);
			return false;
		}
		if (mRunningReference != -1) {
			GBLog.i(TAG, "A download runs already");
			return false;
		}
		final File file = getFile(item);
		if (file.exists()) {
			GBLog.i(TAG, item.getTitle() + " is downloaded already");
			return true;
		}
		final long reference = mNextReference++;
		mRunningReference = reference;
		mRunningFileName = file.getName();
		mCancelRunning = false;
		mProgress.put(reference, 0);
		GBLog.i(TAG, "Download " + reference + " of " + item.getTitle() + " (section " + sectionId + ") from " + url);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(reference, url, file);
				synchronized (GBDownloadManager.this) {
					mProgress.put(reference, ok ? 100 : PROGRESS_FAILED);
					mRunningReference = -1;
					mRunningFileName = null;
				}
				GBLog.i(TAG, "Download " + reference + (ok ? " done: " + file : " failed"));
			}
		});
		return true;
	}

	private boolean download(long reference, String url, File file) {
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(GBApplication.getBackendUrl(url)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				GBLog.w(TAG, "Download answered " + code + " for " + url);
				return false;
			}
			long total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[16 * 1024];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (mCancelRunning) {
					GBLog.i(TAG, "Download " + reference + " cancelled");
					return false;
				}
				out.write(buffer, 0, n);
				done += n;
				if (total > 0) {
					synchronized (this) {
						mProgress.put(reference, (int) Math.min(99, done * 100 / total));
					}
				}
			}
			out.close();
			out = null;
			if (total > 0 && done != total) {
				GBLog.w(TAG, "Download incomplete: " + done + " of " + total + " bytes");
				return false;
			}
			return part.renameTo(file);
		} catch (Exception e) {
			GBLog.e(TAG, "Download failed for " + url, e);
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (connection != null)
					connection.disconnect();
			} catch (Exception e) {
				GBLog.w(TAG, "Download streams not closed: " + e.getMessage());
			}
			if (part.exists() && !part.delete())
				GBLog.w(TAG, "Cannot delete " + part);
		}
	}

	/**
	 * @return the reference of the item's download while it runs, else -1
	 */
	public synchronized long getReferenceOfItemIfInQueue(GBItem item) {
		if (mRunningReference != -1 && getFileName(item).equals(mRunningFileName))
			return mRunningReference;
		return -1;
	}

	/**
	 * @return 0..99 while the download runs, 100 when done, -2 when it failed, -1 for an unknown reference
	 */
	public synchronized int getDownloadProgress(long reference) {
		Integer progress = mProgress.get(reference);
		return progress != null ? progress : PROGRESS_UNKNOWN;
	}

	public synchronized boolean isItemDownloadedOrDownloading(GBItem item) {
		return getReferenceOfItemIfInQueue(item) != -1 || getFile(item).exists();
	}

	/**
	 * Removes the item's file, and stops its download if it runs
	 */
	public synchronized void deleteItemFromDownloadsDirectory(GBItem item) {
		if (getReferenceOfItemIfInQueue(item) != -1)
			mCancelRunning = true;
		File file = getFile(item);
		if (file.exists() && !file.delete())
			GBLog.w(TAG, "Cannot delete " + file);
		else
			GBLog.i(TAG, "Download of " + item.getTitle() + " removed");
	}

	/**
	 * @return what the player plays for the episode: its downloaded file when there is one, else its stream
	 */
	public String getDataSource(GBSound sound) {
		if (sound == null)
			return null;
		File file = getFile(sound);
		return file.exists() ? file.getAbsolutePath() : sound.getStreamUrl();
	}
}
