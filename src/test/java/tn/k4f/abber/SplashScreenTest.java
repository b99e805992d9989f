/*
 * Starts SplashScreen and checks that nothing is launched at once. It then polls in real time,
 * idling the main looper, until the activity finishes, and checks that the started Intent targets
 * MenuPrincipal.
 */
package tn.k4f.abber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the launcher activity opens the login screen after its 3 seconds. */
public class SplashScreenTest extends WebServiceTestCase {

	@Test
	public void opensTheLoginScreenAfterThreeSeconds() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// null here shows that no activity was started during setup, so the next screen waits for
		// the delay.
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		await("the login screen", splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuPrincipal.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
