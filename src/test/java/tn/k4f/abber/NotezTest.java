/*
 * Checks the Notez screen's plus and minus buttons for the five rubriques against the test web
 * service. A vote is stored with the user, the value and the rubrique number, and it blocks only
 * that rubrique for that user. vote seeds other users' votes, and enabled reads one pair's state.
 */
package tn.k4f.abber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tn.abber.server.ServerUtilities;
import webservice.PhpWebService;

/** Rating the five rubriques on the Notez screen. */
public class NotezTest extends WebServiceTestCase {

	/**
	 * Row order matches the rubrique numbers 1 to 5 sent as idC: row 1, ARP, is stored with idC 2.
	 */
	static final int[][] PAIRS = { { R.id.peuple_plusbtn, R.id.peuple_moinsbtn }, { R.id.arp_plusbtn, R.id.arp_moinsbtn },
			{ R.id.gouver_plusbtn, R.id.gouver_moinsbtn }, { R.id.president_plusbtn, R.id.president_moinsbtn },
			{ R.id.media_plusbtn, R.id.media_moinsbtn } };

	private void vote(String user, String val, int idC) {
		PhpWebService.Vote vote = new PhpWebService.Vote();
		vote.user = user;
		vote.val = val;
		vote.idC = idC;
		// Seeded votes are backdated by 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours.
		vote.time = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
		ws.votes.add(vote);
	}

	private static boolean enabled(SlidingMenuActivity activity, int rubrique) {
		boolean plus = activity.findViewById(PAIRS[rubrique][0]).isEnabled();
		// The plus and minus buttons of a pair must always be enabled or disabled together.
		assertEquals(plus, activity.findViewById(PAIRS[rubrique][1]).isEnabled());
		return plus;
	}

	@Test
	public void voteIsStoredAndBlocksOnlyItsRubrique() {
		vote("amel", "10", 2);
		vote("sami", "0", 2);
		vote("sami", "10", 5);
		SlidingMenuActivity activity = signedIn("karim");
		await("the pairs enabled", () -> enabled(activity, 0));
		for (int i = 0; i < 5; i++) {
			assertTrue(enabled(activity, i));
		}

		((Button) activity.findViewById(R.id.arp_plusbtn)).performClick();
		assertEquals("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour le 'ARP' est : 5/10", lastMessage());
		assertFalse(enabled(activity, 1));
		// Three seeded votes plus the new one make four, so the new vote sits at index 3.
		await("the vote on the server", () -> ws.votes.size() == 4);
		PhpWebService.Vote stored = ws.votes.get(3);
		assertEquals("karim", stored.user);
		assertEquals("10", stored.val);
		assertEquals(2, stored.idC);

		openEntry(activity, 0);
		await("the pairs enabled", () -> enabled(activity, 0));
		for (int i = 0; i < 5; i++) {
			// After reopening the screen only row 1 is disabled; the seeded votes of other users
			// block nothing.
			assertEquals(i != 1, enabled(activity, i));
		}
	}

	@Test
	public void aLoadThatTimesOutAfterTheScreenIsLeftShowsNothing() {
		noReplyFrom("getNote.php");
		SlidingMenuActivity activity = signedIn("karim");
		// Entry 6, the about screen, is opened before the unanswered load can time out, and no
		// dialog may appear afterwards.
		openEntry(activity, 6);
		awaitTasks();
		assertNull(lastMessage());
	}

	@Test
	public void lastTimeOfAVoteComesAfterTheCurrentTime() {
		ServerUtilities.SendVotesToServer(RuntimeEnvironment.getApplication(), "0", "karim", "3");
		String times = ServerUtilities.getLastTimeUserVote(RuntimeEnvironment.getApplication(), "karim", "3");
		// The reply is two yyyy-MM-dd HH:mm:ss times joined by the literal alo; the second must
		// equal the stored vote's time.
		Matcher m = Pattern.compile("(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d)alo(.+)").matcher(times);
		assertTrue(times, m.matches());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ws.votes.get(0).time)), m.group(2));
		// Zero-padded times of this form sort like the times themselves, so compareTo checks that
		// the first is not earlier than the vote.
		assertTrue(m.group(1).compareTo(m.group(2)) >= 0);
	}
}
