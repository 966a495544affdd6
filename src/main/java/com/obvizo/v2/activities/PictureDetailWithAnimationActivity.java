/*
 * Displays one image full screen, growing it out of a thumbnail's screen rectangle and shrinking
 * it back into that rectangle on close. startActivity packs the image URL, the thumbnail's
 * position and size, and the section id into the intent with no window transition. On first
 * creation only, onCreate loads the image, sets a translucent black backdrop and measures the view
 * in a pre-draw pass. That pass computes the offsets and scale factors that the enter and exit
 * animations share. A tap or a back press runs the exit animation and finishes when it ends, while
 * a long press offers to save the picture to the gallery if the section allows it. onStart and
 * onStop keep a shared activity counter and stats tracking in step.
 */
package com.obvizo.v2.activities;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.ImageUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.TouchImageView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PictureDetailWithAnimationActivity extends Activity {

    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();

    private TouchImageView mImageView;
    /**
     * Offsets from the full view's screen position to the thumbnail's position, and the
     * thumbnail-to-view size ratios. The pre-draw pass sets them and both animations read them.
     * They keep their default 0 when that pass is skipped, as on a restore from saved state.
     */
    private int mLeftDelta;
    private int mTopDelta;
    private float mWidthScale;
    private float mHeightScale;

    /**
     * Backdrop drawable whose alpha the enter and exit animations move.
     */
    private ColorDrawable mBackground;

    private RelativeLayout mMainContainer;

    private String mSectionId;

    /**
     * left and top are compared against getLocationOnScreen in onCreate, so they are expected in
     * screen coordinates.
     */
    public static void startActivity(final Activity activity, final String sectionId, final int top, final int left, final int width, final int height, final String dataImageUrl) {

        final Intent intent = new Intent(activity, PictureDetailWithAnimationActivity.class);

        intent.putExtra("image_url", dataImageUrl).putExtra("left", left).putExtra("top", top).putExtra("width", width)
                .putExtra("height", height).putExtra("sectionId", sectionId);

        activity.startActivity(intent);

        // Override
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The API-level annotation covers setBackground, which is only reached when the API 16 check
     * passes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_detail_with_animation);
        mImageView = (TouchImageView) findViewById(R.id.photo_image);
        mMainContainer = (RelativeLayout) findViewById(R.id.main_container);

        // Get the values passed as Intent's extras
        final Bundle bundle = getIntent().getExtras();
        final String bitmapUrl = bundle.getString("image_url");

        final int thumbnailTop = bundle.getInt("top");
        final int thumbnailLeft = bundle.getInt("left");
        final int thumbnailWidth = bundle.getInt("width");
        final int thumbnailHeight = bundle.getInt("height");

        mSectionId = bundle.getString("sectionId");

        DataManager.instance().loadItemImage(bitmapUrl, mImageView, null);

        // Black with the 0.7 opacity factor applied. ColorDrawable.setAlpha scales the color's own
        // alpha, so the animated alpha of 255 still leaves the backdrop at roughly 178 of 255.
        mBackground = new ColorDrawable(UiUtils.addOpacity(Color.BLACK, 0.7f));
        if (Utils.hasJellyBean_API16()) {
            mMainContainer.setBackground(mBackground);
        } else {
            // Releases before API 16 only have the older setBackgroundDrawable.
            mMainContainer.setBackgroundDrawable(mBackground);
        }

        // !!!!!!!!!!!!!!!!
        // !!!!ANIMATION
        // !!!!!!!!!!!!!!!!

        // The enter animation is run only on first creation, not when the activity is restored from a saved state.
        if (savedInstanceState == null) {
            ViewTreeObserver observer = mImageView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the measurement and animation run once.
                    // Returning true lets this first frame draw.
                    mImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Figure out where the thumbnail and full size versions are, relative
                    // to the screen and each other
                    int[] screenLocation = new int[2];
                    mImageView.getLocationOnScreen(screenLocation);
                    // For example, a thumbnail at left 40 over a view that starts at screen x 0
                    // gives mLeftDelta 40. A 270-pixel-wide thumbnail over a 1080-pixel view gives
                    // mWidthScale 0.25.
                    mLeftDelta = thumbnailLeft - screenLocation[0];
                    mTopDelta = thumbnailTop - screenLocation[1];

                    // Scale factors to make the large version the same size as the thumbnail
                    mWidthScale = (float) thumbnailWidth/mImageView.getWidth();
                    mHeightScale = (float) thumbnailHeight/mImageView.getHeight();

                    // The animation starts before the first frame is drawn, so the image is never
                    // seen at full size before shrinking to the thumbnail.
                    runEnterAnimation();

                    return true;
                }
            });
        }

        // !!!!!!!!!!!!
        // !!!!TOUCHES
        // !!!!!!!!!!!!

        TouchImageView.ImageTouchListener listener = new TouchImageView.ImageTouchListener() {

            @Override
            public void setOnLongPress() {
                // A long press does nothing unless saving images is enabled for this section.
                if (Settings.getGbsettingsSectionsSaveimageenabled(mSectionId)) {
                    showAlertDialog(PictureDetailWithAnimationActivity.this);
                }
            }

            @Override
            public void setOnClick() {
                runExitAnimation(new Runnable() {
                    @Override
                    public void run() {
                        PictureDetailWithAnimationActivity.this.finish();
                    }
                });
            }

        };
        mImageView.setListener(listener);

    }

    /**
     * The enter animation scales the picture in from its previous thumbnail
     * size/location while fading it in. In parallel, the background of the
     * activity is fading in.
     */
    public void runEnterAnimation() {

        final long duration = 300;

        // Set starting values for properties we're going to animate. These
        // values scale and position the full size version down to the thumbnail
        // size/location, from which we'll animate it back up
        AnimationSet animationSet = new AnimationSet(true);

        // The four-argument ScaleAnimation pivots on the view's top-left corner. The translation
        // then carries that corner from the thumbnail's corner to the view's own position.
        ScaleAnimation scale = new ScaleAnimation(mWidthScale, 1, mHeightScale, 1);
        scale.setDuration(duration);

        TranslateAnimation transl = new TranslateAnimation(mLeftDelta, 0, mTopDelta, 0);
        transl.setDuration(duration);

        // The image starts at 0.2 opacity rather than 0, so it is faintly visible from the first
        // frame.
        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1);
        alpha.setDuration(duration);

        // AnimationSet(true) makes all three child animations share this decelerating
        // interpolator.
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scale);
        animationSet.addAnimation(transl);
        animationSet.addAnimation(alpha);

        mImageView.startAnimation(animationSet);

        // Fade in the black background
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        bgAnim.setDuration(duration);
        bgAnim.start();

    }

    /**
     * The exit animation is basically a reverse of the enter animation.
     *
     * @param endAction This action gets run after the animation completes (this is
     * when we actually switch activities)
     */
    public void runExitAnimation(final Runnable endAction) {
        final long duration = 300;

        // Scale and move the full size version back down to the thumbnail
        // size/location while fading it out
        AnimationSet animationSet = new AnimationSet(true);

        // The same values as the enter animation with from and to swapped, so the view ends on the
        // thumbnail's rectangle.
        ScaleAnimation scale = new ScaleAnimation(1, mWidthScale, 1, mHeightScale);
        scale.setDuration(duration);

        TranslateAnimation transl = new TranslateAnimation(0, mLeftDelta, 0, mTopDelta);
        transl.setDuration(duration);

        AlphaAnimation alpha = new AlphaAnimation(1, 0.2f);
        alpha.setDuration(duration);

        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scale);
        animationSet.addAnimation(transl);
        animationSet.addAnimation(alpha);

        // Finishing waits for the animation end, so the activity closes only after the image has
        // shrunk back.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) { endAction.run(); }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        mImageView.startAnimation(animationSet);

        // Fade out the black background
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0);
        bgAnim.setDuration(duration);
        bgAnim.start();
    }

    ///////////////////////////////////////////////
    // !!!!!!!!!!!!!!!
    // !!!!STATISTICS
    // !!!!!!!!!!!!!!!
    //////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();
        // The shared counter goes up on start and down in onStop. Tracking is started here only if
        // it is not already running.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageView("PhotoDetail");

        if (FacebookSharer.hasValidCredentials()) {
            // App activation is only reported to the Facebook SDK when the sharer holds valid
            // credentials.
            AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        }
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // Tracking stops only when the shared counter reads 0 after this decrement.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    ///////////////////////////////////////////////
    // !!!!!!!!!!!!!!!
    // !!!!OVERRIDES
    // !!!!!!!!!!!!!!!
    //////////////////////////////////////////////

    @Override
    public void onBackPressed() {

        // Back plays the same exit animation as a tap instead of closing at once.
        runExitAnimation(new Runnable() {
            public void run() {
                PictureDetailWithAnimationActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Override transitions: we don't want the normal window animation in addition
        // to our custom one
        overridePendingTransition(0, 0);
    }

    ///////////////////////////////////////////////
    // !!!!!!!!!!!!!!!
    // !!!!SAVE IMAGE
    // !!!!!!!!!!!!!!!
    //////////////////////////////////////////////

    private void showAlertDialog(final Context context) {
        // The dialog is cancelable. Only the positive button saves, and it dismisses the dialog
        // first.
        AlertDialog.Builder db = new AlertDialog.Builder(context);
        db.setCancelable(true);
        db.setMessage(Languages.getSavePictureInGallery());
        db.setPositiveButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                saveImageToGallery();
            }
        });
        db.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        db.show();
    }

    private void saveImageToGallery() {
        Bitmap bitmapImage;
        // Get bitmap
        if (mImageView.getDrawable() instanceof BitmapDrawable) {
            bitmapImage = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
        } else {
            Drawable drawable = mImageView.getDrawable();
            // Drawables without an intrinsic size, such as a ColorDrawable that reports -1, cannot
            // be drawn at a size, so saving quietly stops.
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            bitmapImage = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapImage);
            // Without bounds the drawable would draw nothing onto the bitmap
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // The save time in milliseconds serves as both the image name and its description.
        long lnow = System.currentTimeMillis();

        final String imageName = String.valueOf(lnow);
        final String description = String.valueOf(lnow);

        ImageUtils.insertImage(getContentResolver(), bitmapImage, imageName, description);
    }
}
