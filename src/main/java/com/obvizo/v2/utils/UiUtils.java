package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class UiUtils {

	// MARK: - Colors

	/**
	 * @param color a color
	 * @param opacity between 0 (transparent) and 1 (opaque)
	 * @return the color with this opacity
	 */
	public static int addOpacity(int color, float opacity) {
		int alpha = Math.round(Math.max(0f, Math.min(1f, opacity)) * 255);
		return (color & 0x00FFFFFF) | (alpha << 24);
	}

	/**
	 * @param opacity between 0 (transparent) and 1 (opaque)
	 * @return a drawable of the same bitmap drawn with this opacity
	 */
	public static Drawable addOpacity(BitmapDrawable drawable, float opacity) {
		BitmapDrawable result = new BitmapDrawable(GBApplication.getAppResources(), drawable.getBitmap());
		result.setAlpha(Math.round(Math.max(0f, Math.min(1f, opacity)) * 255));
		return result;
	}

	/**
	 * @return the color darkened, for the pressed state of a button of that color
	 */
	public static int getDarkenColor(int color) {
		return ColorUtils.darken(color, 0.2f);
	}

	/**
	 * @return the color as a css value, rgba(r,g,b,alpha)
	 */
	public static String colorForCss(int color) {
		return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
	}

	/**
	 * @return the css border-style of a separator type
	 */
	public static String borderTypeForCss(SettingsConstants.SeparatorType separatorType) {
		if (separatorType == null) {
			return "none";
		}
		switch (separatorType) {
		case NONE:
			return "none";
		default:
			return "solid";
		}
	}

	// MARK: - Dimensions

	public static int convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(dp * metrics.density);
	}

	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / metrics.density;
	}

	/**
	 * @return the size of the screen in pixels
	 */
	public static Point getScreenDimensions(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			display.getSize(size);
		} else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			size.set(metrics.widthPixels, metrics.heightPixels);
		}
		return size;
	}

	// MARK: - Bitmaps

	/**
	 * @return a bitmap of the shape of the source (its alpha) filled with the color
	 */
	public static Bitmap createColoredBitmap(Bitmap source, int color) {
		if (source == null) {
			return null;
		}
		return drawWithFilter(source, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), 255);
	}

	/**
	 * @return a bitmap of the shape of the source (its alpha) filled with the texture repeated,
	 * or with the color when there is no texture
	 */
	public static Bitmap createTexturedOrColoredBitmap(Bitmap source, Bitmap texture, int color) {
		if (source == null) {
			return null;
		}
		if (texture == null) {
			return createColoredBitmap(source, color);
		}
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, 0, 0, null);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawRect(0, 0, source.getWidth(), source.getHeight(), paint);
		return result;
	}

	/**
	 * @param opacity between 0 (transparent) and 255 (unchanged)
	 * @return a copy of the bitmap drawn with that opacity
	 */
	public static Bitmap adjustOpacity(Bitmap source, int opacity) {
		if (source == null) {
			return null;
		}
		return drawWithFilter(source, null, Math.max(0, Math.min(255, opacity)));
	}

	/**
	 * @return the bitmap darkened, for a pressed state
	 */
	public static Bitmap createPressedBitmap(Bitmap source) {
		if (source == null) {
			return null;
		}
		Bitmap result = drawWithFilter(source, null, 255);
		Canvas canvas = new Canvas(result);
		// darken only where the source is drawn
		canvas.drawColor(Color.argb(90, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		return result;
	}

	/**
	 * @return the bitmap greyed and half transparent, for a disabled state
	 */
	public static Bitmap createDisabledBitmap(Bitmap source) {
		if (source == null) {
			return null;
		}
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		return drawWithFilter(source, new ColorMatrixColorFilter(matrix), 110);
	}

	private static Bitmap drawWithFilter(Bitmap source, ColorFilter filter, int alpha) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(filter);
		paint.setAlpha(alpha);
		canvas.drawBitmap(source, 0, 0, paint);
		return result;
	}

	/**
	 * @return the nine-patch bitmap filled with the color, stretched as its nine-patch says
	 */
	public static Drawable getNinePatchColored(Bitmap ninePatchBitmap, int color) {
		if (ninePatchBitmap == null) {
			return new ColorDrawable(color);
		}
		Bitmap colored = createColoredBitmap(ninePatchBitmap, color);
		byte[] chunk = ninePatchBitmap.getNinePatchChunk();
		if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
			return new BitmapDrawable(GBApplication.getAppResources(), colored);
		}
		return new NinePatchDrawable(GBApplication.getAppResources(), colored, chunk, getNinePatchPadding(chunk), null);
	}

	/**
	 * Reads the padding of a compiled nine-patch chunk (Res_png_9patch: 4 bytes of counts,
	 * 2 offsets, then left, right, top, bottom paddings)
	 */
	private static Rect getNinePatchPadding(byte[] chunk) {
		Rect padding = new Rect();
		if (chunk.length >= 28) {
			ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
			padding.left = buffer.getInt(12);
			padding.right = buffer.getInt(16);
			padding.top = buffer.getInt(20);
			padding.bottom = buffer.getInt(24);
		}
		return padding;
	}

	// MARK: - Drawables

	/**
	 * @return an oval of the color, darker when pressed
	 */
	public static Drawable createOvalBackground(int color) {
		GradientDrawable pressed = new GradientDrawable();
		pressed.setShape(GradientDrawable.OVAL);
		pressed.setColor(getDarkenColor(color));

		GradientDrawable normal = new GradientDrawable();
		normal.setShape(GradientDrawable.OVAL);
		normal.setColor(color);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		return states;
	}

	/**
	 * @return the separator line drawn between two cells of a list
	 */
	public static Drawable getListSeparator(Context context, SettingsConstants.SeparatorType separatorType, int color) {
		int thickness = Math.max(1, convertDpToPixel(1, context));
		if (separatorType == null || separatorType == SettingsConstants.SeparatorType.NONE) {
			return new SeparatorDrawable(Color.TRANSPARENT, 0);
		}
		return new SeparatorDrawable(color, thickness);
	}

	/**
	 * A horizontal line across its bounds, as high as its thickness
	 */
	private static class SeparatorDrawable extends Drawable {

		private final Paint mPaint = new Paint();
		private final int mThickness;

		SeparatorDrawable(int color, int thickness) {
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.FILL);
			mThickness = thickness;
		}

		@Override
		public void draw(Canvas canvas) {
			if (mThickness == 0) {
				return;
			}
			Rect bounds = getBounds();
			canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + Math.min(mThickness, Math.max(1, bounds.height())), mPaint);
		}

		@Override
		public int getIntrinsicWidth() {
			return -1;
		}

		@Override
		public int getIntrinsicHeight() {
			return mThickness;
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			mPaint.setColorFilter(colorFilter);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}

	// MARK: - Views

	public static void hideSoftKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Removes the list's own look (dividers, selector, fading edges, over scroll glow): the cells draw it
	 */
	public static void reinitListView(ListView listView) {
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * Removes the grid's own look (fading edges, over scroll glow): the cells draw it
	 */
	public static void reinitNewStaggeredGridView(RecyclerView recyclerView) {
		recyclerView.setVerticalFadingEdgeEnabled(false);
		recyclerView.setHorizontalFadingEdgeEnabled(false);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}
