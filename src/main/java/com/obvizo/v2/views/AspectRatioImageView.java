/*
 * Sizes an ImageView so its height follows its width, either keeping the drawable's own
 * proportions or forcing 16:9. The setters add an optional cap on stretching and a minimum width.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

  private boolean allowStrech = true;
  private int customMinWidth;
  private boolean is169 = false;

  public AspectRatioImageView(final Context context) {
    super(context);
  }

  public AspectRatioImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final Drawable d = getDrawable();

    // Takes over only when the drawable reports a positive width and a known height, since -1
    // means it has none. Otherwise ImageView measures as usual.
    if ((d != null) && (d.getIntrinsicWidth() > 0) && (d.getIntrinsicHeight() != -1)) {
      int width;
      final int intrinsicWidth = d.getIntrinsicWidth();
      final int intrinsicHeight = d.getIntrinsicHeight();
      // Only the width spec's size is used, not its mode, and the height spec is not read at all.
      final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

      if ((measuredWidth > intrinsicWidth) && !allowStrech) {
        width = intrinsicWidth;
      } else {
        width = measuredWidth;
      }

      if (width < customMinWidth) {
        width = customMinWidth;
      }

      int height;

      // 0.5625 is 9/16, so a 640-pixel width gives a height of 360. Otherwise a 400x300 drawable
      // in an 800-wide spec measures 800x600, or 400x300 when stretching is disallowed.
      if (is169) {
        height = (int) (0.5625f * width);
      } else {
        height = (width * intrinsicHeight) / intrinsicWidth;
      }

      setMeasuredDimension(width, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setAllowStrech(final boolean allowStrech) {
    this.allowStrech = allowStrech;
  }

  public void setMinWidth(final int minWidth) {
    customMinWidth = minWidth;
  }

  public void setIs169(final boolean is169) {
    this.is169 = is169;
  }
}
