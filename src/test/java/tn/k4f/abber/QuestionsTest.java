/*
 * Signs in, opens slide-menu entry 3 and answers the question of the week with the Oui or Non
 * button. It then checks the percentage dialog and the vote saved on the PhpWebService. A second
 * visit to the entry must leave both buttons disabled.
 */
package tn.k4f.abber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;

/** Answering the question of the week. */
public class QuestionsTest extends WebServiceTestCase {

	@Test
	public void answerIsStoredOnceWithTheCurrentResult() {
		// One "10" (Oui) among four votes gives 100 * 1 / 4 = 25 from getNoteQuestion.php. The
		// dialog expects 25%, not the 40% that five votes would give, so the result shown is the
		// one from before karim's own vote is counted.
		ws.questionVotes.add(new String[] { "amel", "10" });
		ws.questionVotes.add(new String[] { "sami", "0" });
		ws.questionVotes.add(new String[] { "rim", "0" });
		ws.questionVotes.add(new String[] { "ali", "0" });
		SlidingMenuActivity activity = signedIn("karim");
		openEntry(activity, 3);
		await("the buttons enabled", () -> activity.findViewById(R.id.question_plusbtn).isEnabled());
		awaitTasks();
		assertEquals("Faut-il voter dimanche ?", ((TextView) activity.findViewById(R.id.Question)).getText().toString());
		assertEquals("Bienvenue karim", ((TextView) activity.findViewById(R.id.nom_user)).getText().toString());

		activity.findViewById(R.id.question_plusbtn).performClick();
		assertEquals("Résultat actuel :\n\nOui : 25%\nNon : 75%", lastMessage());
		await("the answer on the server", () -> ws.questionVotes.size() == 5);
		// Index 4 is the fifth entry, the one saveVote_qutestion.php appended for karim; "10" is
		// the Oui value.
		assertArrayEquals(new String[] { "karim", "10" }, ws.questionVotes.get(4));

		openEntry(activity, 3);
		awaitTasks();
		// checkQuestionVote.php counts the votes stored under karim's pseudo, here 1, and the
		// fragment keeps that count in this static.
		assertEquals(1, QuestionsFragment.nbLines_votes);
		assertFalse(activity.findViewById(R.id.question_plusbtn).isEnabled());
		assertFalse(activity.findViewById(R.id.question_moinsbtn).isEnabled());
	}

	@Test
	public void aScoreOfAHundredIsAResultNotAnError() {
		// With only this Oui vote, getNoteQuestion.php returns 100.0. The test checks that no
		// dialog appears on load and that the click reports 100% and 0%.
		ws.questionVotes.add(new String[] { "amel", "10" });
		SlidingMenuActivity activity = signedIn("karim");
		openEntry(activity, 3);
		await("the buttons enabled", () -> activity.findViewById(R.id.question_moinsbtn).isEnabled());
		awaitTasks();
		assertNull(lastMessage());
		activity.findViewById(R.id.question_moinsbtn).performClick();
		assertEquals("Résultat actuel :\n\nOui : 100%\nNon : 0%", lastMessage());
	}
}
