/*
 * Base class for the Robolectric tests. Before each test it builds a fresh PhpWebService with a
 * new temporary folder and serves it on one port, chosen once per JVM and published in the
 * "server.url" system property. After each test it waits for AsyncTasks and stops the server. Its
 * helpers poll in real time while idling the main looper, read the dialogs shown, seed preferences
 * and server users, and click slide-menu entries. Tests chain them in this order: signedIn,
 * openEntry, await, then assertions.
 */
package tn.k4f.abber;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservice.PhpWebService;

/**
 * Runs the app's screens against the web service stand-in, started anew for each test on a loopback
 * port that server.url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebServiceTestCase {

	/**
	 * Chosen once when the class loads and kept for every test; only the server behind it is new
	 * each time.
	 */
	static final int PORT = freePort();

	static {
		// Static initializers run in text order, so PORT is already set here. The property is set
		// before any test starts the app.
		System.setProperty("server.url", "http://localhost:" + PORT);
	}

	protected PhpWebService ws;
	protected HttpServer server;

	@Before
	public void startWebService() throws IOException {
		// A new service per test keeps users, votes and records from leaking from one test into
		// the next.
		ws = new PhpWebService("Faut-il voter dimanche ?", Files.createTempDirectory("soutek").toFile());
		server = ws.start(PORT);
	}

	@After
	public void stopWebService() {
		// In-flight requests and their onPostExecute finish first, so they neither hit a stopped
		// server nor run during the next test.
		awaitTasks();
		// A delay of 0 closes the server without waiting for open exchanges to finish.
		server.stop(0);
	}

	static int freePort() {
		// Binding port 0 lets the OS pick a free port. try-with-resources closes the socket so
		// that start can bind the same port later.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static void await(String what, BooleanSupplier condition) {
		// The deadline is 15 seconds of wall-clock time, measured from the call.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			// Robolectric runs posted callbacks, such as onPostExecute and handler messages, only
			// when the main looper is idled on this thread. Without this step, conditions that
			// depend on the UI would never change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				// The last dialog message is added to the failure to show where the app stopped,
				// often an error dialog.
				fail("timed out waiting for " + what + "; last message: " + lastMessage());
			}
			try {
				// Sleeping between polls gives background threads and the HTTP server time to
				// progress.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until every AsyncTask has run, onPostExecute included. */
	protected static void awaitTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Zero active threads with an empty queue means no task is running or waiting. The looper
		// check also covers an onPostExecute that a finished task posted but that has not run yet.
		await("the background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Message of the latest ShowInfo/ShowError/question dialog shown, progress dialogs aside. */
	protected static String lastMessage() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// The search goes from the newest dialog back, so the latest alert wins. ProgressDialog
		// extends AlertDialog, so it is excluded explicitly.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				CharSequence message = shadowOf((AlertDialog) d).getMessage();
				// An alert without a message gives null, the same as when no alert has been shown.
				return message == null ? null : message.toString();
			}
		}
		return null;
	}

	/** Whether a progress dialog is still on screen. */
	protected static boolean loading() {
		// A dialog counts only while isShowing is true.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Leaves the stand-in's endpoint without a reply, so the app's request times out. */
	protected void noReplyFrom(String endpoint) {
		// HttpServer picks the context with the longest matching path, so this handler wins over
		// the service's "/php/webservice/" context. It never sends response headers, so the
		// request hangs until the client gives up.
		server.createContext("/php/webservice/" + endpoint, exchange -> {
		});
	}

	protected static void awaitMessage(String start) {
		// null is checked first, so the condition stays false until an alert with a message is
		// shown.
		await("a dialog starting with " + start, () -> lastMessage() != null && lastMessage().startsWith(start));
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferencesFile", Context.MODE_PRIVATE);
	}

	protected PhpWebService.User addUser(String pseudo, String password) {
		PhpWebService.User user = new PhpWebService.User();
		user.password = password;
		// These fixed profile values come back from checkUser.php as savedNaissance, savedGenre,
		// savedGouver and savedRegistr.
		user.date = "1990-5-17";
		user.gender = "Femme";
		user.region = "Béja";
		user.registration = "2026-01-02 10:00:00";
		ws.users.put(pseudo, user);
		return user;
	}

	/** The main screen as a signed-in user who has seen the tutorial and the news. */
	protected SlidingMenuActivity signedIn(String pseudo) {
		addUser(pseudo, "secret1");
		prefs().edit().putString("pseudo", pseudo).putInt("news_3abber", 1).commit();
		MenuPrincipal.tutoTest = 1;
		// setup() takes the activity through create, start and resume, so its views exist when the
		// method returns.
		return Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
	}

	protected static void openEntry(SlidingMenuActivity activity, int position) {
		ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
		// The click is made with a null view and uses the position as the id. Idling afterwards
		// runs what the click posted before the caller looks up views of the entry.
		menu.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
