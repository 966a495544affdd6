/*
 * Checks that NumericBadge caps its shown count by toolbar type (120 shows as +99 for BADGE, while
 * SIMPLE shows 120 and caps 1200 as +999) and that a zero count hides it.
 */
package com.obvizo.v2.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumericBadgeTest {

	@Test
	public void badgeCapsItsCountAndHidesAtZero() {
		// Robolectric's application context lets the view be built without a device.
		NumericBadge badge = new NumericBadge(RuntimeEnvironment.getApplication());
		badge.initButtonUI(NumericBadge.NumToolbarType.BADGE, 0xffffffff);
		badge.setNumber(120);
		assertEquals("+99", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// The same badge is re-initialised as SIMPLE.
		badge.initButtonUI(NumericBadge.NumToolbarType.SIMPLE, 0xffffffff);
		badge.setNumber(120);
		assertEquals("120", badge.getText().toString());
		badge.setNumber(1200);
		assertEquals("+999", badge.getText().toString());

		badge.setNumber(0);
		assertEquals(View.GONE, badge.getVisibility());
	}
}
