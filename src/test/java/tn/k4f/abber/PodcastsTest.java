/*
 * Checks the Podcasts screen against the test web service: the record list, playing the selected
 * record, liking it only once, moving to the next record, and how failures close the loading
 * dialog. record seeds a server record and registers its audio with ShadowMediaPlayer so playback
 * can be prepared.
 */
package tn.k4f.abber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import webservice.PhpWebService;

/** Listening to and liking the podcasts. */
public class PodcastsTest extends WebServiceTestCase {

	/**
	 * Base of each record's audio; a record's source is this plus its name and .mp4, and names
	 * follow the pseudo_timestamp form RecordingFragment builds.
	 */
	static final String SOUTEK = "http://audio.example/soutek/";

	private void record(String file, int likes) {
		PhpWebService.Record record = new PhpWebService.Record();
		record.user = "amel";
		record.categorie = "1";
		record.likes = likes;
		ws.records.put(file, record);
		// The audio is declared 5000 ms long and prepared with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUTEK + file + ".mp4"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	@Test
	public void listsPlaysAndLikesRecords() {
		record("amel_20261215093000", 2);
		record("sami_20261215101500", 0);
		SlidingMenuActivity activity = signedIn("karim");
		openEntry(activity, 1);
		ListView list = (ListView) activity.findViewById(R.id.lvRecords);
		await("the records", () -> list.getAdapter().getCount() == 2);
		assertEquals("amel_20261215093000", list.getAdapter().getItem(0));
		assertEquals("sami_20261215101500", list.getAdapter().getItem(1));

		// Clicking row 0 selects it, starts playback of its audio and loads its like count.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TextView votes = (TextView) activity.findViewById(R.id.tvotesNbr);
		await("the likes", () -> "2".equals(votes.getText().toString()));
		await("Like enabled", () -> activity.findViewById(R.id.btnLikePodcast).isEnabled());
		assertEquals(DataSource.toDataSource(SOUTEK + "amel_20261215093000.mp4"), shadowOf(PodcastsFragment.mPlayer).getDataSource());

		// Liking raises the count from 2 to 3, stores the pair of user and record name, and
		// disables the button so the record cannot be liked twice.
		activity.findViewById(R.id.btnLikePodcast).performClick();
		await("the new count", () -> "3".equals(votes.getText().toString()));
		assertEquals(3, ws.records.get("amel_20261215093000").likes);
		assertArrayEquals(new String[] { "karim", "amel_20261215093000" }, ws.recordLikes.get(0));
		assertFalse(activity.findViewById(R.id.btnLikePodcast).isEnabled());

		// The first player is kept so the test can check that switching records released it, which
		// leaves it in the END state.
		MediaPlayer first = PodcastsFragment.mPlayer;
		activity.findViewById(R.id.btnNext).performClick();
		// Next selects row 1, loads its count of 0 and enables Like again, since this user has not
		// liked that record.
		assertEquals(1, list.getCheckedItemPosition());
		await("the other record", () -> "0".equals(votes.getText().toString()));
		assertEquals(DataSource.toDataSource(SOUTEK + "sami_20261215101500.mp4"), shadowOf(PodcastsFragment.mPlayer).getDataSource());
		assertTrue(activity.findViewById(R.id.btnLikePodcast).isEnabled());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void failuresCloseTheLoadingDialog() {
		record("amel_20261215093000", 2);
		SlidingMenuActivity activity = signedIn("karim");
		openEntry(activity, 1);
		ListView list = (ListView) activity.findViewById(R.id.lvRecords);
		await("the records", () -> list.getAdapter().getCount() == 1);
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);

		// With no active network ConnectionDetector returns false, so the error is shown at once
		// without a request and no loading dialog remains.
		network.setActiveNetworkInfo(null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!", lastMessage());
		assertFalse(loading());

		network.setActiveNetworkInfo(connected);
		// An unanswered vote check must end in the network error with the loading dialog closed.
		noReplyFrom("checkRecordVote.php");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		await("the check to time out", () -> !loading());
		assertEquals("Problème de connexion au réseau Internet! Réessayer plus tard!", lastMessage());

		// Removing the handler that never replies lets the check answer again, so Like is enabled.
		server.removeContext("/php/webservice/checkRecordVote.php");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		await("Like enabled", () -> activity.findViewById(R.id.btnLikePodcast).isEnabled());
		noReplyFrom("saveRecordVotes.php");
		activity.findViewById(R.id.btnLikePodcast).performClick();
		// The loading dialog is up during the unanswered like, closes when it times out, and no
		// like is stored.
		assertTrue(loading());
		await("the like to time out", () -> !loading());
		assertTrue(ws.recordLikes.isEmpty());
	}
}
