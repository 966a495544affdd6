package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its bitmap cropped to a square of the view's width,
 * with rounded corners controlled by {@link #setImageRadius(float)}.
 */
public class RoundedImageView extends ImageView {
    private Bitmap mBitmap;
    private float mRadius = 0.5f;

    /**
     * Shared by every instance and by the static getCroppedBitmap, so drawing must stay on one
     * thread. initView reconfigures the same paint for each new view.
     */
    private static final RectF mRectF = new RectF();
    private static final Rect mRect = new Rect();
    private static final Paint mPaint = new Paint();

    public RoundedImageView(Context context) {
        super(context);
        initView();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
    }

    /**
     * Set the corner radius of the image, clamped between 0.0f and 1.0f.
     * @param pRadius Any corner radius value.
     */
    public void setImageRadius(float pRadius) {
        // Example: -2 becomes 0 and 1.5 becomes 1. A value of 0 makes onDraw fall back to plain
        // drawing.
        if (pRadius < 0)
            pRadius = 0;
        mRadius = pRadius > 1 ? 1 : pRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        //If no radius is specified or nothing can be drawn, draw in the normal way
        if (mRadius == 0.0f || getWidth() == 0 || getHeight() == 0 || drawable == null) {
            super.onDraw(canvas);
            return;
        }

        if (drawable instanceof TransitionDrawable) {
            // Layer 1 is the drawable the transition ends on, so only the final image is drawn,
            // rounded, while the transition runs.
            Drawable layer = ((TransitionDrawable) drawable).getDrawable(1);
            mBitmap = layer instanceof BitmapDrawable ? ((BitmapDrawable) layer).getBitmap() : null;
        } else {
            mBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        }

        if (mBitmap == null) {
            super.onDraw(canvas);
            return;
        } else {
            // Works on a new mutable ARGB_8888 copy on every draw, so the drawable's own bitmap is
            // left as is.
            mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            int w = getWidth();
            mBitmap = getCroppedBitmap(mBitmap, w, mRadius);
            // The output is width by width and drawn at the top-left, so a taller view leaves the
            // area below it empty.
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /**
     * This method will reshape the original bitmap (bmp)
     * into a rounded rect bitmap with the specified cornerRadius
     * @param bmp The original bitmap
     * @param radius The width of the rounded rect
     * @param cornerRadius the corner radius (0 <= cornerRadius <= 1)
     * @return A rounded cornered image, the size of bitmap will be radius*radius
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, int radius, float cornerRadius) {
        Bitmap sbmp;
        // Scales the shorter side to radius and crops the centre square. Example: 400x600 into 200
        // becomes 200x300, cropped from y = 150 - 100 = 50.
        if(bmp.getWidth() != radius || bmp.getHeight() != radius) {
            if(bmp.getHeight() >= bmp.getWidth()){
                sbmp = Bitmap.createScaledBitmap(bmp, radius, bmp.getHeight() * radius / bmp.getWidth(), true);
                bmp = Bitmap.createBitmap(sbmp, 0, sbmp.getHeight() / 2 - sbmp.getWidth() / 2, sbmp.getWidth(), sbmp.getWidth());
            } else {
                sbmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * radius / bmp.getHeight(), radius,true);
                bmp = Bitmap.createBitmap(sbmp, sbmp.getWidth() / 2 - sbmp.getHeight() / 2, 0,sbmp.getHeight(), sbmp.getHeight());
            }
        }

        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        mRectF.set(0, 0, radius, radius);

        mRect.set(0, 0, bmp.getWidth(), bmp.getHeight());

        // Starts fully transparent so everything outside the rounded rect stays see-through.
        canvas.drawARGB(0, 0, 0, 0);

        // radius / 2 is integer division. Example: 200 with 0.5 gives 50 px corners, and with 1
        // gives 100, a circle.
        canvas.drawRoundRect(mRectF, radius / 2 * cornerRadius, radius / 2 * cornerRadius, mPaint);

        // SRC_IN keeps the bitmap only where the rounded rect was painted.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, mRect, mRectF, mPaint);
        // Reset so the next call's drawRoundRect on the shared paint draws the mask normally.
        mPaint.setXfermode(null);

        return output;
    }
}
