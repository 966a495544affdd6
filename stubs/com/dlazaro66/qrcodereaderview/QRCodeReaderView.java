// Stand-in for dlazaro66's QRCodeReaderView (the library is not served here). The camera is a device: this view
// shows no preview; while its preview runs, a run hands it what the camera would see with decodeFrame (or the
// static readCode), and the listener gets the decoded text as from a camera frame.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);

		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	/** The camera behind the view: frames are decoded only while its preview runs. */
	public class CameraManager {
		private boolean mPreviewing = false;

		/** Opens the camera and starts the preview; with no camera the listener hears cameraNotFound. */
		public void startPreview() {
			if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				if (mOnQRCodeReadListener != null)
					mOnQRCodeReadListener.cameraNotFound();
				return;
			}
			mPreviewing = true;
			sPreviewingView = new WeakReference<QRCodeReaderView>(QRCodeReaderView.this);
		}

		public void stopPreview() {
			mPreviewing = false;
		}

		public boolean isPreviewing() {
			return mPreviewing;
		}
	}

	private static WeakReference<QRCodeReaderView> sPreviewingView;

	private final CameraManager mCameraManager = new CameraManager();
	private OnQRCodeReadListener mOnQRCodeReadListener;

	public QRCodeReaderView(Context context) {
		super(context);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		mOnQRCodeReadListener = listener;
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	/**
	 * One camera frame, holding a QR code with this text, or none when text is null (not in the real library).
	 * Returns whether the frame was decoded, i.e. the preview was running.
	 */
	public boolean decodeFrame(String text) {
		if (!mCameraManager.isPreviewing())
			return false;
		if (mOnQRCodeReadListener != null) {
			if (text != null)
				mOnQRCodeReadListener.onQRCodeRead(text, new PointF[0]);
			else
				mOnQRCodeReadListener.QRCodeNotFoundOnCamImage();
		}
		return true;
	}

	/**
	 * Shows a QR code with this text to the view whose preview was started last (not in the real library).
	 * Returns false when no view's preview is running.
	 */
	public static boolean readCode(String text) {
		QRCodeReaderView view = sPreviewingView != null ? sPreviewingView.get() : null;
		return view != null && view.decodeFrame(text);
	}
}
