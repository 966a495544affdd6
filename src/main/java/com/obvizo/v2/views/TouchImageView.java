package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An image fitted in the view that the user zooms with two fingers or a double tap, and pans once zoomed.
 * The image is placed with a matrix: at zoom 1 it fits the view and is centred; zoomed, it is kept over the view
 * (centred on an axis where it is smaller than the view). A single tap and a long press are told to the ImageTouchListener.
 * An OnTouchListener set on the view is told of every touch after the image has handled it.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 3f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	public interface ImageTouchListener {
		void setOnLongPress();

		void setOnClick();
	}

	private enum State {
		NONE, DRAG, ZOOM
	}

	private Matrix mMatrix;
	private final float[] mValues = new float[9];
	private State mState = State.NONE;
	private float mCurrentZoom = MIN_ZOOM;

	// size of the view, and of the image once fitted in it (at zoom 1)
	private int mViewWidth;
	private int mViewHeight;
	private float mFitWidth;
	private float mFitHeight;

	private final PointF mLast = new PointF();

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private ImageTouchListener mListener;
	private View.OnTouchListener mUserTouchListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());
		super.setOnTouchListener(new TouchListener());
		fitImageToView();
	}

	public void setListener(ImageTouchListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		mUserTouchListener = l;
	}

	/**
	 * @return the zoom of the image, 1 when it fits the view
	 */
	public float getCurrentZoom() {
		return mCurrentZoom;
	}

	/**
	 * Fits the image again in the view, unzoomed.
	 */
	public void refresh() {
		fitImageToView();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImageToView();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImageToView();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
		fitImageToView();
	}

	/**
	 * Scales the image to fit the view, centred, and forgets the zoom.
	 */
	private void fitImageToView() {
		// called by ImageView's constructor before init
		if (mMatrix == null) {
			return;
		}
		mCurrentZoom = MIN_ZOOM;
		mState = State.NONE;
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| mViewWidth == 0 || mViewHeight == 0) {
			mFitWidth = 0;
			mFitHeight = 0;
			mMatrix.reset();
			setImageMatrix(mMatrix);
			return;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		float scale = Math.min((float) mViewWidth / drawableWidth, (float) mViewHeight / drawableHeight);
		mFitWidth = drawableWidth * scale;
		mFitHeight = drawableHeight * scale;

		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((mViewWidth - mFitWidth) / 2, (mViewHeight - mFitHeight) / 2);
		setImageMatrix(mMatrix);
	}

	private float getImageWidth() {
		return mFitWidth * mCurrentZoom;
	}

	private float getImageHeight() {
		return mFitHeight * mCurrentZoom;
	}

	/**
	 * Multiplies the zoom by factor (kept between the min and max zoom) around the point (focusX, focusY).
	 */
	private void scaleImage(float factor, float focusX, float focusY) {
		float newZoom = mCurrentZoom * factor;
		if (newZoom > MAX_ZOOM) {
			newZoom = MAX_ZOOM;
		} else if (newZoom < MIN_ZOOM + 0.001f) {
			newZoom = MIN_ZOOM;
		}
		factor = newZoom / mCurrentZoom;
		mCurrentZoom = newZoom;
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	/**
	 * Keeps the image over the view: an edge of an image larger than the view never comes inside it,
	 * an image smaller than the view is centred.
	 */
	private void fixTranslation() {
		mMatrix.getValues(mValues);
		float transX = mValues[Matrix.MTRANS_X];
		float transY = mValues[Matrix.MTRANS_Y];
		float fixX = getFixedTranslation(transX, mViewWidth, getImageWidth()) - transX;
		float fixY = getFixedTranslation(transY, mViewHeight, getImageHeight()) - transY;
		if (fixX != 0 || fixY != 0) {
			mMatrix.postTranslate(fixX, fixY);
		}
	}

	private static float getFixedTranslation(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2;
		}
		float min = viewSize - contentSize;
		if (trans < min) {
			return min;
		}
		if (trans > 0) {
			return 0;
		}
		return trans;
	}

	/**
	 * Zoomed, the image scrolls horizontally until its edge reaches the view's: a pager holding it waits till then.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getImageWidth() <= mViewWidth) {
			return false;
		}
		mMatrix.getValues(mValues);
		float transX = mValues[Matrix.MTRANS_X];
		if (direction < 0) {
			return transX < -1;
		}
		return transX > mViewWidth - getImageWidth() + 1;
	}

	private class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mScaleDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);

			float x = event.getX();
			float y = event.getY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mLast.set(x, y);
					mState = State.DRAG;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mState == State.DRAG) {
						float dx = getImageWidth() <= mViewWidth ? 0 : x - mLast.x;
						float dy = getImageHeight() <= mViewHeight ? 0 : y - mLast.y;
						mMatrix.postTranslate(dx, dy);
						fixTranslation();
						mLast.set(x, y);
					} else if (mState == State.NONE && event.getPointerCount() == 1) {
						// the second finger left: go on dragging from where the first one is
						mLast.set(x, y);
						mState = State.DRAG;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mState = State.NONE;
					break;
				default:
					break;
			}

			setImageMatrix(mMatrix);

			if (mUserTouchListener != null) {
				mUserTouchListener.onTouch(v, event);
			}
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mState = State.ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mState = State.NONE;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mListener != null) {
				mListener.setOnClick();
			}
			return performClick();
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mListener != null) {
				mListener.setOnLongPress();
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mCurrentZoom == MIN_ZOOM) {
				scaleImage(DOUBLE_TAP_ZOOM / mCurrentZoom, e.getX(), e.getY());
			} else {
				scaleImage(MIN_ZOOM / mCurrentZoom, mViewWidth / 2f, mViewHeight / 2f);
			}
			setImageMatrix(mMatrix);
			return true;
		}
	}
}
