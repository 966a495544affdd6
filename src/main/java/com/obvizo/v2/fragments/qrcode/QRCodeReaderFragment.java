/*
 * Runs the QR-code scanning screen of a section: when the device reports a camera and camera
 * permission is granted, it shows a live decoder preview with a tinted, animated scan button;
 * otherwise it shows a message in the section's title font. The first code read stops the preview
 * and sets mCaughtQr, so later reads are ignored until the preview is restarted. A read code is
 * first offered to GBLinksManager as an internal link. If that declines, the URL opens directly
 * when the section disables the popup, or else behind a Yes/No dialog. Answering "No" or resuming
 * the fragment resets mCaughtQr and restarts the preview.
 */
package com.obvizo.v2.fragments.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.nineoldandroids.view.ViewHelper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.lang.ref.WeakReference;

public class QRCodeReaderFragment extends SimpleNavbarFragment implements
		QRCodeReaderView.OnQRCodeReadListener,
		GBLinksManager.DeepLinkListener
{

	private static final String TAG = QRCodeReaderFragment.class.getSimpleName();
	/**
	 * Refreshed on every accepted scan and handed to openInternalBrowser.
	 */
	private WeakReference<Activity> mActivityRef;

	/**
	 * Stays null when there is no camera or no permission, and onResume/onPause check for that;
	 * once built it is reused across view recreations.
	 */
	private QRCodeReaderView mydecoderview = null;

	private TextView myTextView;
	private ImageButton mScanButton;
	private int mButtonColor;
	private int mButtonBackgroundColor;

	private int mTextColor;
	private Typeface mTextFont;
	private int mTextSize;

	/**
	 * When true, a scanned URL opens at once with no confirmation dialog.
	 */
	private Boolean mIsPopupDisabled = false;
	/**
	 * Dialog text template; its "[URL]" placeholder is replaced with the raw scanned text.
	 */
	private String mPopupText;

	private ScaleAnimation mButtonScaleAnimation, mButtonScaleAnimationRevert;

	/**
	 * Set on the first touch of a press so the grow animation starts once; the click handler
	 * clears it.
	 */
	private Boolean mIsButtonPushed = false;

	/**
	 * The confirmation dialog currently shown, dismissed before a new one replaces it and on pause
	 * and resume.
	 */
	private AlertDialog mOpenPromptURL = null;

	/**
	 * Latch that makes onQRCodeRead act on only one code per preview session.
	 */
	private Boolean mCaughtQr = false;

	/** Constructor */
	public QRCodeReaderFragment() {
		super();
		recoverBundle(getArguments());
	}

	/**
	 * Passes -1 to the superclass as the second argument.
	 */
	public QRCodeReaderFragment(String pSectionId) {
		super(pSectionId, -1);
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
	{
		// Style and popup values are read from the section's settings before the content is
		// inflated, so both the preview branch and the fallback branch can use them.
		mButtonColor 		= Settings.getGbsettingsSectionsButtoncolor(mSectionId);
		mButtonBackgroundColor = Settings.getGbsettingsSectionsButtonbackgroundcolor(mSectionId);
		mTextFont 			= DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrlfont(mSectionId));
		mTextSize			= Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
		mTextColor 			= Settings.getGbsettingsSectionsTitlefontColor(mSectionId);

		mIsPopupDisabled	= Settings.getGbsettingsSectionsPopupdisabled(mSectionId);
		mPopupText			= Settings.getGbsettingsSectionsPopuptext(mSectionId);

		View v = super.onCreateView(inflater, parent, bundle);

		// The preview needs both the hardware feature and the granted permission; failing either
		// shows the text-only layout.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && Utils.hasPermission(v.getContext(), android.Manifest.permission.CAMERA)) {

			// With attachToRoot true, inflate returns the content view itself, so the findViewById
			// lookups below search inside it.
			View rootView = inflater.inflate(R.layout.qr_code_reader_fragment_layout, getContentView(), true);
			rootView.setBackgroundColor(Color.BLACK);

			RelativeLayout myDecoderHolder = (RelativeLayout) rootView.findViewById(R.id.qr_code_reader_fragment_layout_camera_view);

			// Grows the button to 120% around its centre in 200 ms; fillAfter keeps it enlarged
			// until the 100 ms revert shrinks it back.
			mButtonScaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
			mButtonScaleAnimation.setFillAfter(true);
			mButtonScaleAnimation.setDuration(200);
			mButtonScaleAnimationRevert = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
			mButtonScaleAnimationRevert.setFillAfter(true);
			mButtonScaleAnimationRevert.setDuration(100);

			mScanButton = (ImageButton) rootView.findViewById(R.id.qr_code_reader_fragment_layout_button);
			mScanButton.setEnabled(true);

			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Utils.hasJellyBean_API16()) {
				mScanButton.setBackground(UiUtils.createOvalBackground(mButtonBackgroundColor));
			} else {
				mScanButton.setBackgroundDrawable(UiUtils.createOvalBackground(mButtonBackgroundColor));
			}
			mScanButton.setImageResource(R.drawable.bt_qr_code_reader_drawing);
			// MULTIPLY tints the drawing with the configured button colour.
			mScanButton.setColorFilter(mButtonColor, PorterDuff.Mode.MULTIPLY);
			mScanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs when the press ends in a click: clears the flag and shrinks the button
					// back.
					mIsButtonPushed = false;
					mScanButton.startAnimation(mButtonScaleAnimationRevert);
				}
			});
			mScanButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touch fires for every motion event of a press, so the flag stops the grow
					// animation from restarting; returning false lets the click still be
					// delivered.
					if (!mIsButtonPushed) {
						mIsButtonPushed = true;
						mScanButton.startAnimation(mButtonScaleAnimation);
					}
					return false;
				}
			});

			ImageView mScreenDecoration = (ImageView) rootView.findViewById(R.id.qr_code_reader_fragment_layout_decoration);
			mScreenDecoration.setImageResource(R.drawable.qr_code_reader_screen_decoration);
			// Direct view properties exist from API 11; older devices go through ViewHelper.
			// Either way the overlay ends at 40% opacity and 60% scale.
			if (Utils.hasHoneycomb_API11()) {
				mScreenDecoration.setAlpha(0.4f);
				mScreenDecoration.setScaleY(0.6f);
				mScreenDecoration.setScaleX(0.6f);
			} else {
				ViewHelper.setScaleY(mScreenDecoration, 0.6f);
				ViewHelper.setScaleX(mScreenDecoration, 0.6f);
				ViewHelper.setAlpha(mScreenDecoration, 0.4f);
			}

			// Only the first view creation builds a decoder; later ones reuse it.
			if (mydecoderview == null) {
				initializeQRCodeReaderView(rootView);
			}


			// A view can have only one parent, so a reused decoder is detached from its previous
			// holder before it is added to the freshly inflated, empty one.
			if (myDecoderHolder.getChildCount() == 0 && mydecoderview != null) {
				if (mydecoderview.getParent() != null) {
					((ViewGroup) mydecoderview.getParent()).removeView(mydecoderview);
				}
				myDecoderHolder.addView(mydecoderview);
			}
		} else {
			View rootView = inflater.inflate(R.layout.qr_code_reader_fragment_no_preview_layout, getContentView(), true);
			myTextView = (TextView) rootView.findViewById(R.id.qr_code_reader_fragment_layout_text);
			myTextView.setTypeface(mTextFont);
			myTextView.setTextColor(mTextColor);
			myTextView.setTextSize(mTextSize);
			// Tells "no permission" apart from "no camera" by checking the hardware feature again.
			if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				myTextView.setText(Languages.getQRCodeNoCameraAuthorization());
			} else {
				myTextView.setText(Languages.getQRCodeNoCamera());
			}
			// Clearing it makes onResume and onPause skip camera work.
			mydecoderview = null;
		}

		return v;
	}

	/**
	 * Basic initialization of the {@link QRCodeReaderView}
	 * @param rootView
	 *            the root view of {@link QRCodeReaderFragment}
	 */
	public void initializeQRCodeReaderView(View rootView) {
		// The fragment itself receives read, not-found and camera-missing callbacks.
		mydecoderview = new QRCodeReaderView(rootView.getContext());
		mydecoderview.setOnQRCodeReadListener(this);
	}

	@Override
	public void onQRCodeRead(final String text, PointF[] points) {

		// The decoder keeps reporting while the preview runs, so only the first read after a reset
		// is processed.
		if (!mCaughtQr) {

			final String urlToProcess = text;

			mActivityRef = new WeakReference<Activity>(getActivity());

			// We caught the QR !
			mCaughtQr 	= true;

			// We stop the preview
			mydecoderview.getCameraManager().stopPreview();

			// We open an url : check if it is from obvizo
			try {

				// Returns true when GBLinksManager takes the link itself; passing this as
				// DeepLinkListener routes a failure to onDeepLinkingFailed.
				if (GBLinksManager.instance().launchInternalLinkChecking(getActivity(), this, text, mSectionId, false)) {
					GBLog.i(TAG, "Internal Link From QR");
				} else if (mIsPopupDisabled) {
					String url = urlToProcess;
					if (!url.contains("://")) {
						url = "http://" + url;
					}

					// External Links, Mail, etc
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						IntentUtils.doActionView(getActivity(), url);
						// HTTP(S) Links
					} else {
						if (!Settings.getGbsettingsSectionsOpenexternal(mSectionId)) {
							IntentUtils.openInternalBrowser(mSectionId, url, mActivityRef);
						} else {
							IntentUtils.doActionView(getActivity(), url);
						}
					}
				} else {

					// The placeholder is filled with the text as scanned, not with the
					// http-prefixed URL.
					String toastMessage = mPopupText.replace("[URL]", text);

					if (mOpenPromptURL != null) {
						mOpenPromptURL.dismiss();
					}

					// Not cancelable, so the user must pick Yes or No; the preview stays stopped
					// meanwhile.
					mOpenPromptURL = new AlertDialog.Builder(getActivity())
						.setIcon(null)
						.setMessage(toastMessage)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Uses the same normalisation and routing as the popup-disabled
								// branch.
								String url = urlToProcess;
								if (!url.contains("://")) {
									url = "http://" + url;
								}

								// External Links, Mail, etc
								if (!url.startsWith("http://") && !url.startsWith("https://")) {
									IntentUtils.doActionView(getActivity(), url);
								} else {
									if (!Settings.getGbsettingsSectionsOpenexternal(mSectionId)) {
										IntentUtils.openInternalBrowser(mSectionId,	url, mActivityRef);
									} else {
										// External links managed by the system
										IntentUtils.doActionView(getActivity(), url);
									}
								}
								// After Yes, mCaughtQr stays true and the preview stays stopped
								// until onResume restarts it.
								mOpenPromptURL.dismiss();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Re-arms the latch and restarts the preview so scanning carries
								// on.
								mCaughtQr = false;
								dialog.dismiss();
								mydecoderview.getCameraManager().startPreview();
							}
						})
						.setCancelable(false)
						.show();
				}
			} catch (Exception e) {
				// Any failure is only logged; the latch stays set and the preview stays stopped.
				GBLog.e(TAG, e.toString());
			}
		}
	}

	@Override
	public void QRCodeNotFoundOnCamImage() {
	}

	@Override
	public void cameraNotFound() {
		// Picks the toast text by whether the device reports the camera feature.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(getActivity(), Languages.getQRCodeNoCamera(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), Languages.getQRCodeNoCameraAuthorization(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mydecoderview != null) {
			// Resets the decoder to wrap-content before restarting the preview.
			mydecoderview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			mydecoderview.getCameraManager().startPreview();
			// Returning to the screen re-arms scanning and drops any stale dialog.
			mCaughtQr = false;

			if (mOpenPromptURL != null) {
				mOpenPromptURL.dismiss();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mydecoderview != null) {
			// Stops the camera while the fragment is not visible.
			mydecoderview.getCameraManager().stopPreview();

			if (mOpenPromptURL != null) {
				mOpenPromptURL.dismiss();
			}
		}
	}


	@Override
	public void onDeepLinkingFailed(String url) {
		// GBLinksManager calls this when an internal link cannot be opened.
		GBLog.e(TAG, "FAILED CALLBACK : " + url);
		Toast.makeText(getActivity(), "Could not establish link", Toast.LENGTH_SHORT).show();
	}
}
