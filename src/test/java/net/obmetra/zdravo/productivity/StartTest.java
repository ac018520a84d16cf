/*
 * Checks, on a fresh app with no stored state, that the launcher's first started activity is the
 * licence screen.
 */
package net.obmetra.zdravo.productivity;

import android.content.Intent;

import net.obmetra.zdravo.productivity.activity.EmptyActivity;
import net.obmetra.zdravo.productivity.activity.UserLicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensTheLicence() {
		EmptyActivity launcher = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		// The launcher starts its next activity during setup, so it is already queued here.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(UserLicenseActivity.class.getName(), next.getComponent().getClassName());
	}
}
