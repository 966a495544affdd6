/*
 * Lays out four children in one FrameLayout: the menu container, a black fade view over it, the
 * sliding content container, and a shadow strip on top. All placement follows mOffset: applyOffset
 * turns it into translations, alpha and visibility, animateTo drives it with a ValueAnimator, and
 * dragging changes it by the finger's movement, clamped between zero and the open offset.
 * onInterceptTouchEvent decides on the down and the first moves whether to take a gesture from the
 * children. onTouchEvent then drags, and on release settles open or closed by fling velocity or by
 * the halfway point.
 */
package com.obvizo.v2.slidesmenumanager;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.obvizo.v2.utils.GBLog;

/**
 * A menu lying behind the content of an activity: the content slides aside (dragged with the
 * finger from the edge of the screen, or by toggle/showMenu/showContent) to uncover the menu.
 *
 * Mode 0: the menu is on the left, 1: on the right.
 * Touch mode above 0: the content is dragged from the edge of the screen only, 1: from anywhere, 2: never.
 * attachToActivity slide style 0: the whole window slides, 1: only the content under the action bar.
 */
public class SlidingMenu extends FrameLayout {

	private static final String TAG = SlidingMenu.class.getSimpleName();

	/**
	 * Values of setMode; mMode picks the side the menu, fade and shadow are aligned to, and the
	 * sign of the open offset.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	/**
	 * Values of setTouchModeAbove read by canStartDragAt; any other value, such as 2, lets no drag
	 * start on a closed menu, though the content of an open menu can still be dragged back.
	 */
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;

	/**
	 * Values of the slideStyle argument of attachToActivity, choosing the parent whose first child
	 * becomes the content.
	 */
	private static final int SLIDING_WINDOW = 0;
	private static final int SLIDING_CONTENT = 1;

	/**
	 * Length in milliseconds of each animateTo slide.
	 */
	private static final int ANIMATION_DURATION = 250;
	/**
	 * Width of the edge strip that starts a drag in margin mode, converted to pixels in the
	 * constructor: 144 px at density 3.
	 */
	private static final int MARGIN_THRESHOLD_DP = 48;
	/**
	 * Release speed above which a drag settles by direction instead of position; 1200 px per
	 * second at density 3, the unit computeCurrentVelocity(1000) gives.
	 */
	private static final int MIN_FLING_VELOCITY_DP = 400;

	private final FrameLayout mBehind;
	private final View mFade;
	private final FrameLayout mAbove;
	private final View mShadow;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	/**
	 * Starts at 80% of the screen width, e.g. 864 px on a 1080 px screen; it sizes the menu and
	 * fade and sets the open offset.
	 */
	private int mBehindWidth;
	private int mShadowWidth = 0;
	private float mFadeDegree = 0;
	/**
	 * Fraction of the menu's width by which the menu lags when closed: 0 keeps it still, 1 makes
	 * it slide in by its whole width along with the content.
	 */
	private float mBehindScrollScale = 0;

	/* current offset of the content, 0 when closed, +/- behind width when open */
	private float mOffset = 0;
	private ValueAnimator mAnimator;
	/**
	 * Target of the latest animateTo, read by isMenuShowing while the animator runs.
	 */
	private float mAnimatorTarget = 0;

	private final int mTouchSlop;
	private final int mMarginThreshold;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	/**
	 * mDownX and mDownY hold the down point for the slop test; mLastX is the last x already
	 * applied, so each move adds only its own delta to mOffset.
	 */
	private float mDownX, mDownY, mLastX;
	private boolean mIsBeingDragged = false;
	/**
	 * Set on a down that may never become a drag: on an open menu outside the content, or on a
	 * closed one outside the area the touch mode allows.
	 */
	private boolean mIsUnableToDrag = false;
	/**
	 * True when the down landed on the content of an open menu; a release without dragging then
	 * closes the menu.
	 */
	private boolean mTouchOnOpenContent = false;

	public SlidingMenu(Context context) {
		super(context);

		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginThreshold = Math.round(MARGIN_THRESHOLD_DP * density);
		mMinFlingVelocity = Math.round(MIN_FLING_VELOCITY_DP * density);
		mBehindWidth = Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.8f);

		// Children are added in drawing order: menu, fade over it, content over both, shadow on
		// top.
		mBehind = new FrameLayout(context);
		addView(mBehind, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));

		mFade = new View(context);
		mFade.setBackgroundColor(Color.BLACK);
		addView(mFade, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));

		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mShadow = new View(context);
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));

		// Starts closed, which hides the menu, fade and shadow.
		applyOffset(0);
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT (0) or RIGHT (1)");
		}
		mMode = mode;
		// Moves the layers to the new side; a menu that is open at all is made fully open on that
		// side.
		updateGeometry();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		updateGeometry();
	}

	public void setShadowDrawable(int resId) {
		Drawable shadow = ContextCompat.getDrawable(getContext(), resId);
		mShadow.setBackgroundDrawable(shadow);
	}

	public void setBehindWidthRes(int resId) {
		setBehindWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		updateGeometry();
	}

	public void setFadeDegree(float fadeDegree) {
		if (fadeDegree < 0 || fadeDegree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
		mFadeDegree = fadeDegree;
		// Reapplied at once so an open or half-open menu shows the new value.
		applyOffset(mOffset);
	}

	public void setBehindScrollScale(float scale) {
		if (scale < 0 || scale > 1) {
			throw new IllegalArgumentException("The behind scroll scale must be between 0 and 1");
		}
		mBehindScrollScale = scale;
		applyOffset(mOffset);
	}

	/**
	 * Takes the place of the content (or of the whole window) of the activity, which becomes the
	 * sliding part of this view.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// One attach per instance: any parent already set makes this throw.
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}

		// The theme's window background resource, 0 when the theme has none, is given below to a
		// content view that has no background.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup parent;
		View content;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else if (slideStyle == SLIDING_CONTENT) {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		} else {
			throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW (0) or SLIDING_CONTENT (1)");
		}
		// The first child of the chosen parent is taken as the content; this view is appended to
		// the parent, filling it.
		content = parent.getChildAt(0);
		parent.removeView(content);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// the content hides the menu when closed
		if (content.getBackground() == null && background != 0) {
			content.setBackgroundResource(background);
		}
		// Any earlier content in mAbove is dropped before the new one goes in.
		mAbove.removeAllViews();
		mAbove.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		// A view can have one parent only, so the menu is detached from any old parent first.
		if (menu.getParent() != null) {
			((ViewGroup) menu.getParent()).removeView(menu);
		}
		// Layout params the menu already carries are kept; otherwise it fills the menu container.
		if (menu.getLayoutParams() != null) {
			mBehind.addView(menu);
		} else {
			mBehind.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		animateTo(getOpenOffset());
	}

	public void showContent() {
		animateTo(0);
	}

	private boolean isMenuShowing() {
		// While a slide runs its target decides, so a second toggle mid-slide reverses it;
		// otherwise more than half open counts as showing, e.g. over 432 px for a width of 864.
		if (mAnimator != null && mAnimator.isRunning()) {
			return mAnimatorTarget != 0;
		}
		return Math.abs(mOffset) > mBehindWidth / 2f;
	}

	private float getOpenOffset() {
		// Positive on the left side, where the content moves right; negative on the right side.
		return mMode == LEFT ? mBehindWidth : -mBehindWidth;
	}

	private void animateTo(float target) {
		if (mAnimator != null) {
			// Cancelling leaves mOffset where the old slide stopped, which becomes the start of
			// the new one.
			mAnimator.cancel();
		}
		mAnimatorTarget = target;
		// Already at the target: no animator is made, but the layers are still placed.
		if (mOffset == target) {
			applyOffset(target);
			return;
		}
		GBLog.d(TAG, "slide to " + target);
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void updateGeometry() {
		int gravity = (mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT);
		mBehind.setLayoutParams(new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, gravity));
		mFade.setLayoutParams(new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, gravity));
		mShadow.setLayoutParams(new LayoutParams(mShadowWidth, LayoutParams.MATCH_PARENT, gravity));
		// A menu open by any amount snaps to fully open at the new width or side; a closed one
		// stays at 0.
		if (mOffset != 0) {
			mOffset = getOpenOffset();
		}
		applyOffset(mOffset);
	}

	/**
	 * Places the content, its shadow and the menu for the given offset of the content
	 */
	private void applyOffset(float offset) {
		mOffset = offset;
		// How far open, from 0 to 1; 0 when the width is not positive, so nothing is divided by
		// zero. Example: width 800, offset -200 in right mode gives 0.25.
		float openFraction = mBehindWidth > 0 ? Math.min(1f, Math.abs(offset) / mBehindWidth) : 0;

		mAbove.setTranslationX(offset);

		// the shadow sticks to the edge of the content facing the menu
		mShadow.setTranslationX(mMode == LEFT ? offset - mShadowWidth : offset + mShadowWidth);
		mShadow.setVisibility(mShadowWidth > 0 && openFraction > 0 ? VISIBLE : INVISIBLE);

		// the menu follows the content by the behind scroll scale
		float behindShift = (1 - openFraction) * mBehindWidth * mBehindScrollScale;
		// Example: width 800, scale 0.5, openFraction 0.25 gives a shift of 300, so in left mode
		// the menu sits 300 px left of its place and reaches it when fully open.
		mBehind.setTranslationX(mMode == LEFT ? -behindShift : behindShift);
		mBehind.setVisibility(openFraction > 0 ? VISIBLE : INVISIBLE);

		// The fade is darkest while the menu is barely open and gone when fully open: degree 0.6
		// at fraction 0.25 gives alpha 0.45.
		mFade.setAlpha(mFadeDegree * (1 - openFraction));
		mFade.setVisibility(openFraction > 0 && mFadeDegree > 0 ? VISIBLE : INVISIBLE);
	}

	/**
	 * Whether a touch at x, the menu being closed, may start dragging the content
	 */
	private boolean canStartDragAt(float x) {
		switch (mTouchModeAbove) {
			case TOUCHMODE_FULLSCREEN:
				return true;
			case TOUCHMODE_MARGIN:
				// In margin mode the strip lies at the screen edge on the menu's side, e.g. x up
				// to 144 px in left mode at density 3.
				return mMode == LEFT ? x <= mMarginThreshold : x >= getWidth() - mMarginThreshold;
			default:
				return false;
		}
	}

	/**
	 * Whether x lies on the (slid aside) content
	 */
	private boolean isOnContent(float x) {
		// The slid content spans from mOffset to mOffset plus the width, so in left mode with
		// offset 864 any x from 864 on is content.
		return mMode == LEFT ? x >= mOffset : x <= getWidth() + mOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mIsBeingDragged = false;
				// Any nonzero offset counts as open here, including a partly open menu.
				boolean open = Math.abs(mOffset) > 0;
				mTouchOnOpenContent = open && isOnContent(mDownX);
				// On an open menu, a down outside the content is left to the menu's own views and
				// never intercepted.
				mIsUnableToDrag = !mTouchOnOpenContent && (open || !canStartDragAt(mDownX));
				if (mTouchOnOpenContent) {
					// the content of an open menu only slides back
					startTracking(ev);
					// Intercepting the down sends the whole gesture to onTouchEvent, so the
					// content's children get no taps while the menu is open.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsUnableToDrag) {
					break;
				}
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// Only a mostly horizontal move past the touch slop takes the gesture from the
				// children; vertical scrolls stay with them.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mIsBeingDragged = true;
					// mLastX restarts here, so the slop distance already travelled is not added to
					// the offset.
					mLastX = ev.getX();
					startTracking(ev);
					return true;
				}
				break;
			default:
				break;
		}
		// Once dragging, every later event of the gesture is intercepted.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// no child took the touch: follow it if it may drag the content
			if (mIsUnableToDrag) {
				// Returning false on the down gives up the rest of the gesture.
				return false;
			}
			startTracking(ev);
			return true;
		}
		// No tracker means this view did not claim the gesture's down, or the gesture already
		// ended.
		if (mVelocityTracker == null) {
			return false;
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// A gesture claimed here because no child took the down becomes a drag once x
				// moves past the slop.
				if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mIsBeingDragged = true;
				}
				if (mIsBeingDragged) {
					if (mAnimator != null) {
						// A drag stops a running slide so the finger alone sets the offset.
						mAnimator.cancel();
					}
					// Example in left mode with width 864: offset 800 plus a 100 px move gives
					// 900, clamped to 864; anything below 0 is clamped to 0.
					float offset = mOffset + ev.getX() - mLastX;
					float open = getOpenOffset();
					offset = (mMode == LEFT) ? Math.max(0, Math.min(open, offset)) : Math.min(0, Math.max(open, offset));
					applyOffset(offset);
				}
				mLastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					// Velocity in pixels per second; its sign times openDirection is positive when
					// the finger moved toward opening.
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocity = mVelocityTracker.getXVelocity();
					float openDirection = (mMode == LEFT) ? 1 : -1;
					// A fast release settles by direction, e.g. -1500 px/s in left mode closes; a
					// slow one settles by whether more than half is open.
					if (Math.abs(velocity) > mMinFlingVelocity) {
						animateTo(velocity * openDirection > 0 ? getOpenOffset() : 0);
					} else {
						animateTo(Math.abs(mOffset) > mBehindWidth / 2f ? getOpenOffset() : 0);
					}
				} else if (mTouchOnOpenContent) {
					// a touch on the content closes the menu
					showContent();
				}
				stopTracking();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					// A cancelled drag has no release velocity to use, so it settles by position
					// only.
					animateTo(Math.abs(mOffset) > mBehindWidth / 2f ? getOpenOffset() : 0);
				}
				stopTracking();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Obtains a tracker on the first call of a gesture; later calls of the same gesture add to it.
	 */
	private void startTracking(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * Clears the gesture flags and recycles the tracker, whose null then makes onTouchEvent ignore
	 * events until the next down.
	 */
	private void stopTracking() {
		mIsBeingDragged = false;
		mTouchOnOpenContent = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
