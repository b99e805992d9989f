/*
 * Replaces ContextImpl's validateServiceIntent with an empty body. Starting or binding a service
 * with an implicit Intent therefore does not throw under Robolectric.
 */
package tn.k4f.abber;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Lets an implicit service Intent through, as Android does for the app's targetSdk 19. */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceIntentContext extends ShadowContextImpl {

	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
