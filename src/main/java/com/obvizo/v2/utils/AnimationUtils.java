package com.obvizo.v2.utils;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

	/**
	 * Shakes the view horizontally to show a field in error
	 */
	public static void processErrorTranslateAnimationWithView(final View view) {
		int moveFromPixels = UiUtils.convertDpToPixel(40, view.getContext());
		// right, left twice as far, right, left, back to the start
		int[] moves = { moveFromPixels, moveFromPixels * -2, moveFromPixels * 2, moveFromPixels * -2, moveFromPixels };
		AnimationSet as = new AnimationSet(true);
		for (int i = 0; i < moves.length; i++) {
			TranslateAnimation ta = new TranslateAnimation(0, moves[i], 0, 0);
			ta.setDuration(100);
			ta.setStartOffset(100 * i);
			as.addAnimation(ta);
		}
		view.startAnimation(as);
	}
}
