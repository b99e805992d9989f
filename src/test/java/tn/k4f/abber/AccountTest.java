/*
 * Drives MenuPrincipal's sign-up and log-in through Robolectric against the test web service, then
 * checks ws.users, prefs() and the messages shown. register fills and submits the sign-up dialog,
 * and logIn starts a fresh MenuPrincipal and submits the log-in form. A pseudo and password
 * already stored in preferences make MenuPrincipal log in by itself when it starts.
 */
package tn.k4f.abber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import webservice.PhpWebService;

/** Register, log in and the automatic log-in of MenuPrincipal. */
public class AccountTest extends WebServiceTestCase {

	/**
	 * Works on the activity it is given, so one screen can register several times; it returns the
	 * dialog opened by the latest sign-up click.
	 */
	private Dialog register(MenuPrincipal activity, String pseudo, String password) {
		activity.findViewById(R.id.inscribtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.PseudoinscriET)).setText(pseudo);
		((EditText) dialog.findViewById(R.id.PWinscri_ET)).setText(password);
		((DatePicker) dialog.findViewById(R.id.birth)).updateDate(1990, 4, 17);
		((RadioGroup) dialog.findViewById(R.id.radioGroup1)).check(R.id.Femmerad);
		((Spinner) dialog.findViewById(R.id.region)).setSelection(1);
		dialog.findViewById(R.id.sinscirebtn).performClick();
		return dialog;
	}

	private MenuPrincipal logIn(String pseudo, String password) {
		MenuPrincipal activity = Robolectric.setupActivity(MenuPrincipal.class);
		((EditText) activity.findViewById(R.id.pseudo_login)).setText(pseudo);
		((EditText) activity.findViewById(R.id.passlogin_ET)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void registersANewPseudo() {
		MenuPrincipal activity = Robolectric.setupActivity(MenuPrincipal.class);
		register(activity, "salma", "motdepasse");
		awaitMessage("Votre inscription est validée!");
		PhpWebService.User user = ws.users.get("salma");
		assertEquals("motdepasse", user.password);
		assertEquals("1990-5-17", user.date);
		assertEquals("Femme", user.gender);
		assertEquals("Béja", user.region);
	}

	@Test
	public void refusesATakenPseudoAndAShortOne() {
		addUser("salma", "autre1");
		MenuPrincipal activity = Robolectric.setupActivity(MenuPrincipal.class);
		register(activity, "salma", "motdepasse");
		// A refused, already taken pseudo leaves the existing user's password untouched.
		awaitMessage("'salma' est déjà utilisé!");
		assertEquals("autre1", ws.users.get("salma").password);

		register(activity, "sa", "motdepasse");
		// Asserted without waiting, so the three-character minimum is enforced before any request,
		// and no user is created.
		assertEquals("Le champ 'Pseudo' doit contenir au moins 3 caractères, veuillez vérifier votre pseudo!", lastMessage());
		assertFalse(ws.users.containsKey("sa"));
	}

	@Test
	public void logsInAndStoresTheProfile() {
		addUser("karim", "secret1");
		MenuPrincipal activity = logIn("karim", "secret1");
		// A successful log-in shows up as the log-in screen finishing after it starts
		// SlidingMenuActivity.
		await("the main screen", activity::isFinishing);
		assertEquals(SlidingMenuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("karim", prefs().getString("pseudo", null));
		assertEquals("secret1", prefs().getString("password", null));
		assertEquals("1990-5-17", prefs().getString("date", null));
		assertEquals("Femme", prefs().getString("gender", null));
		assertEquals("Béja", prefs().getString("region", null));
		assertEquals("2026-01-02 10:00:00", prefs().getString("date_registration", null));
		// The saved last_connection stays empty even though the server's lastConnection is filled
		// by this log-in.
		assertEquals("", prefs().getString("last_connection", null));
		assertFalse(ws.users.get("karim").lastConnection.isEmpty());
	}

	@Test
	public void refusesAWrongPassword() {
		addUser("karim", "secret1");
		MenuPrincipal activity = logIn("karim", "secret2");
		awaitMessage("Pseudo ou Mot de passe incorrect!");
		assertFalse(activity.isFinishing());
		// A refused log-in stores no pseudo and keeps the log-in screen open.
		assertTrue(prefs().getString("pseudo", "").isEmpty());
	}

	@Test
	public void logsInAgainWithTheStoredProfileWhileTheUserExists() {
		addUser("karim", "secret1");
		prefs().edit().putString("pseudo", "karim").putString("password", "secret1").commit();
		MenuPrincipal activity = Robolectric.setupActivity(MenuPrincipal.class);
		await("the main screen", activity::isFinishing);
		assertEquals(SlidingMenuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Once the stored pseudo is unknown to the server, the automatic log-in shows the
		// stale-credentials message and does not move on.
		prefs().edit().putString("pseudo", "parti").putString("password", "secret1").commit();
		MenuPrincipal again = Robolectric.setupActivity(MenuPrincipal.class);
		awaitMessage("Vos informations d'identification ne sont plus valables!");
		assertFalse(again.isFinishing());
	}

	@Test
	public void anEmptyLogInReplyClosesTheProgressWithAnError() {
		// The check endpoint answers 200 with the two-byte body [], matching the declared length
		// of 2. Both the manual and the automatic log-in must then close the progress dialog and
		// show the network error.
		server.createContext("/php/webservice/checkUser.php", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("[]".getBytes());
			exchange.close();
		});
		logIn("karim", "secret1");
		awaitTasks();
		assertFalse(loading());
		assertEquals("Problème du réseau! Veuillez essayer de nouveau!", lastMessage());

		// Clearing the recorded dialogs makes the second half's assertion see only the automatic
		// log-in's result.
		ShadowDialog.reset();
		prefs().edit().putString("pseudo", "karim").putString("password", "secret1").commit();
		Robolectric.setupActivity(MenuPrincipal.class);
		awaitTasks();
		assertFalse(loading());
		assertEquals("Problème du réseau! Veuillez essayer de nouveau!", lastMessage());
	}

	@Test
	public void showsTheNetworkErrorWhenTheServiceIsDown() throws Exception {
		// With the service stopped, the log-in must fail with the network message instead of
		// hanging.
		server.stop(0);
		addUser("karim", "secret1");
		MenuPrincipal activity = logIn("karim", "secret1");
		awaitMessage("Problème du réseau! Veuillez essayer de nouveau!");
		// Starts the service again and stores the new handle, so server does not point at the
		// stopped one after the test.
		server = ws.start(0);
	}
}
