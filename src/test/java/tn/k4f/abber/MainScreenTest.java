/*
 * Exercises SlidingMenuActivity: the drawer built by SlidingMenuListAdapter, the confirmation on
 * back, the news dialog shown at start, the tutorial, and the button that opens a companion app or
 * its store page. signedIn gives a started activity for a pseudo, and openEntry selects a drawer
 * row. Results are read from the fragment container, the action bar, preferences and started
 * intents.
 */
package tn.k4f.abber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The drawer, the news dialog, the tutorial and the Edder3 button. */
public class MainScreenTest extends WebServiceTestCase {

	/**
	 * Both arrays share drawer indices; TITLES has eight entries and SCREENS seven, because entry
	 * 7 logs out instead of opening a screen.
	 */
	static final String[] TITLES = { "Notez", "Podcasts", "Enregistrement", "Questions", "Web", "Tutoriel",
			"À propos", "Déconnexion" };
	static final Class<?>[] SCREENS = { NotezFragment.class, PodcastsFragment.class, RecordingFragment.class,
			QuestionsFragment.class, WebFragment.class, TutorielFragment.class, AproposFragment.class };

	@Test
	public void drawerOpensEachScreenAndLogsOut() {
		SlidingMenuActivity activity = signedIn("karim");
		ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
		assertEquals(8, menu.getAdapter().getCount());
		for (int i = 0; i < TITLES.length; i++) {
			// A null convertView makes the adapter inflate a fresh row, so each row is checked on
			// its own.
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(TITLES[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
		}
		for (int i = 0; i < SCREENS.length; i++) {
			openEntry(activity, i);
			assertEquals(SCREENS[i], activity.getFragmentManager().findFragmentById(R.id.frame_container).getClass());
			assertEquals(TITLES[i], activity.getActionBar().getTitle().toString());
		}

		openEntry(activity, 7);
		// Log-out writes empty strings rather than removing the keys, since the null default is
		// never returned.
		assertEquals("", prefs().getString("pseudo", null));
		assertEquals("", prefs().getString("password", null));
		assertEquals("", prefs().getString("region", null));
		assertEquals(MenuPrincipal.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Log-out goes back to MenuPrincipal and finishes the drawer screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeQuitting() {
		SlidingMenuActivity activity = signedIn("karim");
		activity.onBackPressed();
		assertEquals("Voulez-vous vraiment quitter 3abber?", lastMessage());
		assertFalse(activity.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's button click is handled through the main looper, so it is idled before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	private Dialog news() {
		prefs().edit().putString("pseudo", "karim").commit();
		// With a stored pseudo and tutoTest at 0, starting the screen is expected to show the news
		// dialog straight away.
		MenuPrincipal.tutoTest = 0;
		Robolectric.setupActivity(SlidingMenuActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void newsStaysAwayOnlyOnceTicked() {
		news().findViewById(R.id.btnExit).performClick();
		// Closing the dialog without ticking the box stores nothing, so the default 0 is read.
		assertEquals(0, prefs().getInt("news_3abber", 0));

		Dialog dialog = news();
		((CheckBox) dialog.findViewById(R.id.cbValid)).setChecked(true);
		dialog.findViewById(R.id.btnExit).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, prefs().getInt("news_3abber", 0));
		ShadowDialog.reset();
		// With news_3abber at 1, the next start shows no dialog at all.
		Robolectric.setupActivity(SlidingMenuActivity.class);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void newsOpensTheStorePage() {
		news().findViewById(R.id.btnGooglePlay).performClick();
		// The store link is started from the application context, so the next started activity is
		// read from the application.
		Intent market = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=tn.k4f.edder3", market.getDataString());
	}

	@Test
	public void tutorialWalksItsEightImages() {
		SlidingMenuActivity activity = signedIn("karim");
		openEntry(activity, 5);
		ImageView image = (ImageView) activity.findViewById(R.id.tuto);
		View next = activity.findViewById(R.id.next);
		// Eight drawables are expected: the first is shown on opening, and seven clicks on next
		// walk through the rest. After the last one, next is hidden and imgDirection appears.
		int[] images = { R.drawable.tuto_un, R.drawable.tuto_deux, R.drawable.tuto_trois, R.drawable.tuto_quatre,
				R.drawable.tuto_six, R.drawable.tuto_sept, R.drawable.tuto_huit, R.drawable.tuto_neuf };
		assertEquals(View.GONE, activity.findViewById(R.id.imgDirection).getVisibility());
		for (int i = 1; i < images.length; i++) {
			assertEquals(View.VISIBLE, next.getVisibility());
			next.performClick();
			assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgDirection).getVisibility());
	}

	@Test
	public void edder3ButtonOpensTheStoreOrTheInstalledApp() {
		SlidingMenuActivity activity = signedIn("karim");
		// With the companion package not installed, the button opens its store page.
		activity.findViewById(R.id.Edderaabtn).performClick();
		assertEquals("market://details?id=tn.k4f.edder3",
				shadowOf(activity).getNextStartedActivity().getDataString());

		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		PackageInfo edder3 = new PackageInfo();
		edder3.packageName = "tn.k4f.edder3";
		// Installing a package with a MAIN/LAUNCHER activity lets the launch intent resolve, so
		// the same click now starts that activity.
		pm.installPackage(edder3);
		ComponentName main = new ComponentName("tn.k4f.edder3", "tn.k4f.edder3.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		activity.findViewById(R.id.Edderaabtn).performClick();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
