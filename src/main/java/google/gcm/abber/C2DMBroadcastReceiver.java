/*
 * Dispatches C2DM broadcasts to four abstract callbacks, and onReceive is final so subclasses only
 * supply those callbacks. A REGISTRATION intent becomes an error, an unregistration or a new
 * registration id. A RECEIVE intent is passed on whole, and any other action is ignored.
 */
package google.gcm.abber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the C2DM service's broadcasts and hands each one to the matching callback.
 */
public abstract class C2DMBroadcastReceiver extends BroadcastReceiver {

	protected abstract void onRegistration(Context context, String registrationId);

	protected abstract void onUnregistration(Context context);

	protected abstract void onMessageReceived(Context context, Intent intent);

	protected abstract void onError(Context context, String error);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String error = intent.getStringExtra("error");
			// The error extra is checked first, so an intent that carries both error and
			// unregistered reports only the error.
			if (error != null) {
				onError(context, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistration(context);
			} else {
				onRegistration(context, intent.getStringExtra("registration_id"));
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessageReceived(context, intent);
		}
	}
}
