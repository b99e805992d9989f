/*
 * Drives the recording screen (slide-menu entry 2) through Robolectric's MediaRecorder shadow:
 * record, put bytes at the output path, stop, then send. It then checks the file and Record kept
 * by the PhpWebService and the new name listed in entry 1. Returning to entry 2 must show the
 * block that checkBlocRecord.php reports for an hour after a user's last record.
 */
package tn.k4f.abber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import webservice.PhpWebService;

/** Recording a voice podcast and sending it. */
public class RecordingTest extends WebServiceTestCase {

	@Test
	public void recordsSendsAndThenBlocksForAnHour() throws Exception {
		SlidingMenuActivity activity = signedIn("karim");
		openEntry(activity, 2);
		Button record = (Button) activity.findViewById(R.id.btnRecord);
		Button send = (Button) activity.findViewById(R.id.btnSend);
		await("recording enabled", record::isEnabled);
		assertFalse(send.isEnabled());
		((Spinner) activity.findViewById(R.id.rubrique)).setSelection(2);

		record.performClick();
		assertEquals("Arrêter", record.getText().toString());
		RecordingFragment fragment = (RecordingFragment) activity.getFragmentManager().findFragmentById(R.id.frame_container);
		// The test writes the bytes itself to the path the recorder was given, so the upload can
		// later be compared byte for byte with the file the server stored.
		File output = new File(shadowOf(fragment.recorder).getOutputPath());
		byte[] voice = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ' };
		Files.write(output.toPath(), voice);
		record.performClick();
		assertTrue(send.isEnabled());
		// The file name is the pseudo, an underscore and 14 digits; without ".mp4", it is both the
		// key in ws.records and the file name in ws.folder.
		assertTrue(output.getName().matches("karim_\\d{14}\\.mp4"));
		String name = output.getName().replace(".mp4", "");

		send.performClick();
		awaitMessage("Merci! Votre podcast a été envoyé!");
		assertFalse(record.isEnabled());
		assertArrayEquals(voice, Files.readAllBytes(new File(ws.folder, name + ".mp4").toPath()));
		PhpWebService.Record stored = ws.records.get(name);
		assertEquals("karim", stored.user);
		// Spinner position 2 arrives on the server as categorie "3".
		assertEquals("3", stored.categorie);

		openEntry(activity, 1);
		ListView list = (ListView) activity.findViewById(R.id.lvRecords);
		// The list is filled by getListRecords.php, so it is polled until the one record appears.
		await("the new podcast", () -> list.getAdapter().getCount() == 1);
		assertEquals(name, list.getAdapter().getItem(0));

		openEntry(activity, 2);
		// The record saved a moment ago is less than BLOCK_MILLIS old, so checkBlocRecord.php
		// answers isBlocked 1.
		awaitMessage("Vous avez déjà envoyé un podcast!");
		assertFalse(((Button) activity.findViewById(R.id.btnRecord)).isEnabled());
	}
}
