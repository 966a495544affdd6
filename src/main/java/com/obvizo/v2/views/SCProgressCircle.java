package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around a live player's button: a disc, a rim, and while the stream plays a bar turning round the rim.
 */
public class SCProgressCircle extends View {

	// length of the turning bar, in degrees
	private static final float BAR_LENGTH = 90f;
	// speed of the bar, in degrees a second
	private static final float SPIN_SPEED = 270f;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();

	private int mBarWidth = 0;
	private boolean mIsSpinning = false;
	private float mAngle = 0;
	private long mLastFrameTime;

	public SCProgressCircle(Context context) {
		super(context);
	}

	public SCProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SCProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param circleColor colour of the disc inside the rim
	 * @param rimColor colour of the rim
	 * @param barColor colour of the bar turning on the rim
	 * @param barWidth width of the rim and of the bar, in pixels
	 */
	public void initUI(int circleColor, int rimColor, int barColor, int barWidth) {
		mBarWidth = barWidth;

		mCirclePaint.setColor(circleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mRimPaint.setColor(rimColor);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(barWidth);

		mBarPaint.setColor(barColor);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(barWidth);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);

		invalidate();
	}

	/**
	 * Starts turning the bar.
	 */
	public void spin() {
		mIsSpinning = true;
		mLastFrameTime = SystemClock.uptimeMillis();
		invalidate();
	}

	/**
	 * Stops the bar and hides it.
	 */
	public void stopSpinning() {
		mIsSpinning = false;
		mAngle = 0;
		invalidate();
	}

	public boolean isSpinning() {
		return mIsSpinning;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float diameter = Math.min(width, height) - mBarWidth;
		if (diameter <= 0) {
			return;
		}
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		mCircleBounds.set(left, top, left + diameter, top + diameter);

		canvas.drawArc(mCircleBounds, 0, 360, false, mCirclePaint);
		canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);

		if (mIsSpinning) {
			long now = SystemClock.uptimeMillis();
			mAngle = (mAngle + (now - mLastFrameTime) * SPIN_SPEED / 1000f) % 360f;
			mLastFrameTime = now;

			// the bar starts at the top of the circle
			canvas.drawArc(mCircleBounds, mAngle - 90f, BAR_LENGTH, false, mBarPaint);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}
