// Stand-in for the support library's v7 GridLayout (gridlayout-v7 is not served here): hands on to the
// framework's android.widget.GridLayout, whose constants, spec() and Spec it inherits.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context) {
		super(context);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Has only the no-argument constructor, unlike the support library's LayoutParams.
	 */
	public static class LayoutParams extends android.widget.GridLayout.LayoutParams {
		public LayoutParams() {
			super();
		}
	}
}
