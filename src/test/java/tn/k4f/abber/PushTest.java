/*
 * Sends the two broadcasts the app listens for to the Robolectric application and checks their
 * effects. A registration id must reach the PhpWebService user named by the "pseudo" preference. A
 * message's "price" extra, itself a JSON object, must become the notification's ticker text and
 * the stored "weekQuestion", and must reset "questionVoted" to 0.
 */
package tn.k4f.abber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** What the C2DM service's broadcasts, stood in for here, make NotificationsReceiver do. */
public class PushTest extends WebServiceTestCase {

	@Test
	public void registrationIdIsSentWithTheStoredPseudo() {
		// The user has to exist on the server, because register.php records regId only for a
		// pseudo it already knows; without it the await below would time out.
		addUser("karim", "secret1");
		prefs().edit().putString("pseudo", "karim").commit();
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		registration.putExtra("registration_id", "APA91-abc");
		RuntimeEnvironment.getApplication().sendBroadcast(registration);
		// await keeps idling the main looper and polling the server's user map for up to 15
		// seconds, instead of checking once.
		await("the registration id on the server", () -> "APA91-abc".equals(ws.users.get("karim").regId));
	}

	@Test
	public void messageShowsAndStoresTheQuestionOfTheWeek() {
		Application app = RuntimeEnvironment.getApplication();
		// Set to 1 so that the later check shows the message reset it to 0.
		prefs().edit().putInt("questionVoted", 1).commit();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("price", "{\"price\":\"Une question ?\"}");
		app.sendBroadcast(message);
		// Idling runs the queued broadcast delivery on the main looper before the assertions read
		// its results.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Une question ?", notification.tickerText.toString());
		assertEquals("Une question ?", app.getSharedPreferences("Question_de_la_semaine_File", 0)
				.getString("weekQuestion", null));
		assertEquals(0, prefs().getInt("questionVoted", 1));

		// The same Intent is sent again with a new extra, so the stored question is shown to be
		// overwritten rather than kept from the first message.
		message.putExtra("price", "{\"price\":\"Le price du pain ?\"}");
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Le price du pain ?", app.getSharedPreferences("Question_de_la_semaine_File", 0)
				.getString("weekQuestion", null));
	}
}
