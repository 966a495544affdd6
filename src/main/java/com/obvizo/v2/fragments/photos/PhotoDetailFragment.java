/*
 * Shows one photo in a zoomable view, with an optional text panel pinned to the bottom. A tap
 * hides or shows the activity's navbar and the panel together with slide animations, then asks
 * PhotoDetailActivity to refresh. refreshUI matches the panel to the navbar through removeDetail
 * and addDetail, which park the panel off-screen with a negative bottom margin and switch the
 * activity background. A long press can save the image to the gallery. onCreateView must run
 * first, since it creates the views, animations and layout params the rest uses.
 */
package com.obvizo.v2.fragments.photos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.ImageUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.TouchImageView;
import com.nineoldandroids.view.ViewHelper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PhotoDetailFragment extends Fragment
{

	static final String TAG = PhotoDetailFragment.class.getSimpleName();


	private TouchImageView mImage;

	private String mSectionId;
	private GBPhoto mPhoto;

	private TextView mDesc;

	private View mDescBg;

	private TranslateAnimation mAnimDescIn;

	private TranslateAnimation mAnimDescOut;

	private TranslateAnimation mAnimNavBarIn;

	private TranslateAnimation mAnimNavBarOut;

	int durationAnimation = 200;

	/**
	 * Panel height in pixels. It is both the slide distance and, negated, the bottom margin that
	 * parks the panel below the screen.
	 */
	private int heightDesc;

	/**
	 * Tracks whether the panel is on screen, so addDetail and removeDetail act only when the state
	 * really changes.
	 */
	private boolean mDetailIsVisible = true;

	/**
	 * Holds the views' own LayoutParams objects, so margins can be edited in place and re-applied
	 * with setLayoutParams.
	 */
	private RelativeLayout.LayoutParams descBgParams;

	private android.widget.FrameLayout.LayoutParams descTextParams;

	public PhotoDetailFragment()
	{
		recoverBundle(getArguments());
	}

	/**
	 * Keeps the section id and photo in the arguments bundle, which onCreate reads back through
	 * recoverBundle.
	 */
	public PhotoDetailFragment(String sectionId, GBPhoto photo)
	{
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("photo", photo);
		setArguments(args);
	}

	private void recoverBundle(Bundle bundle)
	{
		if (bundle != null)
		{
			mSectionId = bundle.getString("section_id");
			mPhoto = bundle.getParcelable("photo");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reading the arguments here sets mSectionId and mPhoto before onCreateView, which uses
		// both.
		recoverBundle(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		GBLog.i(TAG, "PhotoDetailFragment onCreateView " + mPhoto.getContent());
		View v = inflater.inflate(R.layout.photo_detail_fragment, container, false);
		mImage = (TouchImageView)v.findViewById(R.id.photo_image);
		// The original image is used only when the setting allows it and the photo has one.
		// refreshUI repeats the same choice.
		if (Settings.getGbsettingsuseOriginalImageIfPossible() && mPhoto.getOriginalImage() != null)
		{
			DataManager.instance().loadItemImage(mPhoto.getOriginalImage().getUrl(), mImage, null);
		}
		else
		{
			DataManager.instance().loadItemImage(mPhoto.getPhotoImage().getUrl(), mImage, null);
		}
		String content = mPhoto.getContent();
		if (content == null || content.length() == 0)
		{
			content = mPhoto.getTitle();
		}

		// The panel views are looked up only when the section shows text and there is text to
		// show. Otherwise mDesc stays null, and each later panel step is skipped by its mDesc
		// check.
		if (Settings.getGbsettingsSectionsShowtitleindesc(mSectionId) && content != null && content.length() > 0)
		{
			mDesc = (TextView)v.findViewById(R.id.desc_text);
			mDesc.setVisibility(View.VISIBLE);

			mDesc.setText(content);
			if (Settings.getGbsettingsSectionsIsrtl(mSectionId))
			{
				mDesc.setGravity(Gravity.RIGHT);
			}
			mDescBg = v.findViewById(R.id.desc_bg);
			mDescBg.setBackgroundColor(Settings.getGbsettingsSectionDetailTextBackgroundColor(mSectionId));
			ViewHelper.setAlpha(mDescBg, Settings.getGbsettingsSectionDetailTextBackgroundOpacity(mSectionId));
		}

		// A long press opens the save dialog only for sections with image saving enabled. A single
		// tap toggles the navbar and the panel.
		TouchImageView.ImageTouchListener imageTouchListener = new TouchImageView.ImageTouchListener()
		{
			@Override
			public void setOnLongPress()
			{
				if (Settings.getGbsettingsSectionsSaveimageenabled(mSectionId))
				{
					GBLog.i(TAG, "PhotoDetailFragment onLongPress");
					showAlertDialog(getActivity());
				}
			}

			@Override
			public void setOnClick()
			{
				onClickImage();
			}
		};

		mImage.setListener(imageTouchListener);
		heightDesc = (int)getResources().getDimension(R.dimen.photo_content_height);

		if (mDesc != null)
		{
			// Slide-out moves the panel down by heightDesc. Slide-in starts heightDesc below and
			// ends at rest.
			mAnimDescOut = new TranslateAnimation(0f, 0f, 0f, heightDesc);
			mAnimDescOut.setDuration(durationAnimation);

			mAnimDescIn = new TranslateAnimation(0f, 0f, heightDesc, 0f);
			mAnimDescIn.setDuration(durationAnimation);
			mAnimDescIn.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// When the slide-in ends, the margins return to 0 and the panel is re-pinned
					// to the bottom, so it stays where the animation left it. Its colour and
					// opacity are then applied again.
					descBgParams.bottomMargin = 0;
					descBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mDescBg.setLayoutParams(descBgParams);
					descTextParams.bottomMargin = 0;
					mDesc.setLayoutParams(descTextParams);

					mDescBg.setBackgroundColor(Settings.getGbsettingsSectionDetailTextBackgroundColor(mSectionId));
					ViewHelper.setAlpha(mDescBg, Settings.getGbsettingsSectionDetailTextBackgroundOpacity(mSectionId));
				}
			});
		}

		int heightNb = (int)getResources().getDimension(R.dimen.navbar_height);

		// With a navbar 48 pixels high, slide-out runs from 0 to -48 and slide-in from -48 to 0.
		mAnimNavBarOut = new TranslateAnimation(0f, 0f, 0f, -heightNb);
		mAnimNavBarOut.setDuration(durationAnimation);

		mAnimNavBarIn = new TranslateAnimation(0f, 0f, -heightNb, 0f);
		mAnimNavBarIn.setDuration(durationAnimation);
		if (mDesc != null)
		{
			descBgParams = new RelativeLayout.LayoutParams(mDescBg.getWidth(), mDescBg.getHeight());
			descBgParams = (RelativeLayout.LayoutParams)mDescBg.getLayoutParams();

			descTextParams = new FrameLayout.LayoutParams(mDesc.getWidth(), mDesc.getHeight());
			descTextParams = (android.widget.FrameLayout.LayoutParams)mDesc.getLayoutParams();
		}
		mDetailIsVisible = true;
		refreshUI();
		return v;
	}

	/**
	 * The decision uses the navbar's own visibility flag rather than mDetailIsVisible, so the
	 * panel follows the navbar.
	 */
	private void onClickImage()
	{
		CommonNavbar nb = ((PhotoDetailActivity)getActivity()).getDetailPhotoNavbar();
		if (nb.getIsVisible())
		{
			nb.setIsVisible(false);
			nb.startAnimation(mAnimNavBarOut);
			nb.setVisibility(View.INVISIBLE);
			if (mDesc != null)
			{
				mDesc.startAnimation(mAnimDescOut);
				mDescBg.startAnimation(mAnimDescOut);
				mDescBg.setVisibility(View.INVISIBLE);
				mDesc.setVisibility(View.INVISIBLE);
			}
			mDetailIsVisible = false;
		}
		else
		{
			nb.setIsVisible(true);
			nb.setVisibility(View.VISIBLE);

			nb.startAnimation(mAnimNavBarIn);

			if (mDesc != null)
			{
				mDescBg.setVisibility(View.VISIBLE);
				mDesc.setVisibility(View.VISIBLE);

				mDesc.startAnimation(mAnimDescIn);
				mDescBg.startAnimation(mAnimDescIn);
			}
			mDetailIsVisible = true;
		}
		((PhotoDetailActivity)getActivity()).refreshUI();
	}

	/**
	 * Does nothing once the fragment is detached. Otherwise it matches the panel to the navbar,
	 * reloads the image with the same original-or-photo rule and calls mImage.refresh().
	 */
	public void refreshUI()
	{
		if (getActivity() != null)
		{
			if (((PhotoDetailActivity)getActivity()).getDetailPhotoNavbar() != null)
			{
				if (!((PhotoDetailActivity)getActivity()).getDetailPhotoNavbar().getIsVisible())
				{
					removeDetail();
				}
				else
				{
					addDetail();
				}
			}
			if (Settings.getGbsettingsuseOriginalImageIfPossible() && mPhoto.getOriginalImage() != null)
			{
				DataManager.instance().loadItemImage(mPhoto.getOriginalImage().getUrl(), mImage, null);
			}
			else
			{
				DataManager.instance().loadItemImage(mPhoto.getPhotoImage().getUrl(), mImage, null);
			}
			mImage.refresh();
		}
	}

	private void removeDetail()
	{
		// Acts only when a panel exists and is shown. For a heightDesc of 120 the bottom margin
		// becomes -120, which puts the whole panel just below the bottom edge.
		if (mDesc != null && mDetailIsVisible)
		{
			descBgParams.bottomMargin = -heightDesc;
			descBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mDescBg.setLayoutParams(descBgParams);
			descTextParams.bottomMargin = -heightDesc;
			mDesc.setLayoutParams(descTextParams);

			mDesc.setVisibility(View.INVISIBLE);
			mDescBg.setVisibility(View.INVISIBLE);
			mDetailIsVisible = false;
			checkBackground();
		}
	}

	/**
	 * The activity sets its background colour while the navbar is hidden and restores its
	 * background otherwise.
	 */
	public void checkBackground()
	{
		if (getActivity() != null)
		{
			if (!((PhotoDetailActivity)getActivity()).getDetailPhotoNavbar().getIsVisible())
			{
				((PhotoDetailActivity)getActivity()).setBackgroundColor();
			}
			else
			{
				((PhotoDetailActivity)getActivity()).restoreBackground();
			}
		}
	}

	private void addDetail()
	{
		// Mirror of removeDetail: it acts only when the panel exists and is hidden, resets both
		// margins to 0 and re-applies the section's colour and opacity.
		if (mDesc != null && !mDetailIsVisible)
		{
			mDesc.setVisibility(View.VISIBLE);
			mDescBg.setVisibility(View.VISIBLE);
			descBgParams.bottomMargin = 0;
			descBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mDescBg.setLayoutParams(descBgParams);
			descTextParams.bottomMargin = 0;
			mDesc.setLayoutParams(descTextParams);

			mDescBg.setBackgroundColor(Settings.getGbsettingsSectionDetailTextBackgroundColor(mSectionId));
			ViewHelper.setAlpha(mDescBg, Settings.getGbsettingsSectionDetailTextBackgroundOpacity(mSectionId));

			mDetailIsVisible = true;
			checkBackground();
		}
	}

	private void showAlertDialog(Context context)
	{
		// The dialog can be cancelled. OK dismisses it and then saves, while Cancel only
		// dismisses.
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setCancelable(true);
		ad.setMessage(Languages.getSavePictureInGallery());
		ad.setPositiveButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				saveImageToGallery();
			}
		});
		ad.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		ad.show();
	}

	private void saveImageToGallery()
	{
		Bitmap bitmap;
		// A BitmapDrawable's bitmap is saved as is. Any other drawable is drawn into a new
		// ARGB_8888 bitmap of its intrinsic size.
		if (mImage.getDrawable() instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable)mImage.getDrawable()).getBitmap();
		else
		{
			final Drawable drawable = mImage.getDrawable();
			// Nothing is saved when there is no drawable or it reports no intrinsic size, such as
			// the -1 a plain colour drawable returns.
			if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
				return;

			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.draw(canvas);
		}

		ImageUtils.insertImage(getActivity().getContentResolver(), bitmap, mPhoto.getTitle(), mPhoto.getTitle());

	}
}
