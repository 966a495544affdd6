/*
 * Measures an ImageView whose height follows its width, using either the drawable's proportions or
 * 16:9. When keeping proportions it also fits the image inside the height the parent offers.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioPhotoDetailImageView extends ImageView {

  private boolean allowStrech = true;
  private int customMinWidth;
  private boolean is169 = false;

  public AspectRatioPhotoDetailImageView(final Context context) {
    super(context);
  }

  public AspectRatioPhotoDetailImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public AspectRatioPhotoDetailImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final Drawable d = getDrawable();

    // Falls back to ImageView's own measuring when the drawable has no positive width or reports a
    // height of -1.
    if ((d != null) && (d.getIntrinsicWidth() > 0) && (d.getIntrinsicHeight() != -1)) {
      int width;
      int height;
      final int intrinsicWidth = d.getIntrinsicWidth();
      final int intrinsicHeight = d.getIntrinsicHeight();
      final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
      final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

      if ((measuredWidth > intrinsicWidth) && !allowStrech) {
        width = intrinsicWidth;
      } else {
        width = measuredWidth;
      }

      if (width < customMinWidth) {
        width = customMinWidth;
      }

      // The 16:9 branch skips the height fit, so it can still come out taller than the height
      // spec.
      if (is169) {
        height = (int) (0.5625f * width);
      } else {
        height = (width * intrinsicHeight) / intrinsicWidth;
        // Too tall for the available space: fit the height and shrink the width accordingly
        if (height > measuredHeight) {
            // A 1000x2000 drawable in a 600x800 spec first gives 600x1200, then fits to 400x800.
            // This step can leave the width below customMinWidth, and a height spec of size 0
            // collapses both sides to 0.
            height = measuredHeight;
            width = (height * intrinsicWidth) / intrinsicHeight;
          }
      }

      setMeasuredDimension(width, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setAllowStrech(final boolean allowStrech) {
    this.allowStrech = allowStrech;
  }

  /**
   * Zero by default, so no minimum applies until this is called.
   */
  public void setMinWidth(final int minWidth) {
    customMinWidth = minWidth;
  }

  public void setIs169(final boolean is169) {
    this.is169 = is169;
  }
}
