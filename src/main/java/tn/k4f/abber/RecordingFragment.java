/*
 * Lets a signed-in user record a microphone clip into the cache directory and upload it with a
 * chosen rubrique. On creation it checks connectivity and runs Asyn_CheckIfPseudoRecords, and only
 * that task's clear answer enables the record button. The record button toggles startRecording and
 * stopRecording depending on whether recorder is null, and a finished recording enables send. Send
 * runs Asyn_SendRecord, which uploads the file and then saves its name and rubrique. The fields
 * filename, recordFile, num_rub, isBlocked and server_response carry data between the click
 * handlers and the background tasks.
 */
package tn.k4f.abber;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tn.abber.server.ServerUtilities;

/**
 * Records a voice podcast on one of the five rubriques and sends it to the server, which then lists
 * it on the Podcasts screen.
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RecordingFragment extends Fragment implements OnClickListener {

	TextView bienvenue;
	Spinner rubrique;
	Button record, send;
	/**
	 * Non-null exactly while a recording runs; onClick relies on this to choose between start and
	 * stop, so every path that ends a recording releases it and sets it back to null.
	 */
	MediaRecorder recorder;
	/**
	 * Set by startRecording and read by Asyn_SendRecord, so sending uploads the most recently
	 * stopped recording.
	 */
	File recordFile;
	/**
	 * Name of the recording without ".mp4": pseudo_yyyyMMddHHmmss, with no spaces, since the
	 * Podcasts screen builds its link and filename from it.
	 */
	String filename;
	/**
	 * server_response is emptied before each upload and then holds the last reply. num_rub is
	 * filled from the spinner on each send click.
	 */
	String num_rub, server_response;
	/**
	 * Result of the block check: 1 keeps recording disabled, 999 and 100 are shown as connection
	 * problems, and any other value enables recording.
	 */
	int isBlocked;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	/**
	 * One progress dialog is shared by both tasks; each sets its own message, shows it in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	ProgressDialog chargement_dialog;
	private EasyTracker easyTracker = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recording, container, false);

		// An analytics event for the Recording page is sent each time the view is created.
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent("Recording", "Page", "True", null)
				.build());

		chargement_dialog = new ProgressDialog(getActivity());
		chargement_dialog.setTitle("3abber");
		chargement_dialog.setIcon(R.drawable.ic_launcher);
		// A touch outside the dialog does not close it, so it stays up until the running task
		// dismisses it.
		chargement_dialog.setCanceledOnTouchOutside(false);

		bienvenue = (TextView) rootView.findViewById(R.id.nom_user);
		// SlidingMenuActivity.user must already hold the pseudo when this screen opens, since it
		// also names the recording and is sent to the server.
		bienvenue.setText("Bienvenue " + SlidingMenuActivity.user);
		rubrique = (Spinner) rootView.findViewById(R.id.rubrique);
		record = (Button) rootView.findViewById(R.id.btnRecord);
		send = (Button) rootView.findViewById(R.id.btnSend);

		// Recording stays disabled until the server says that this user may record, and sending
		// until a recording is stopped.
		record.setEnabled(false);
		send.setEnabled(false);
		record.setOnClickListener(this);
		send.setOnClickListener(this);

		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			// The check runs off the main thread; the record button can only become enabled in its
			// onPostExecute.
			new Asyn_CheckIfPseudoRecords().execute(null, null, null);
		} else {
			ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics start and stop calls are paired with the fragment's own onStart and
		// onStop.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnRecord:
			if (recorder == null) {
				startRecording();
			} else {
				stopRecording();
			}
			break;

		case R.id.btnSend:
			// Connectivity is checked again at send time rather than reusing the result from view
			// creation.
			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				// 1 Peuple, 2 ARP, 3 Gouvernement, 4 Présidence, 5 Médias, as NotezFragment's num_rub.
				num_rub = "" + (rubrique.getSelectedItemPosition() + 1);
				new Asyn_SendRecord().execute(null, null, null);
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;
		}
	}

	private void startRecording() {
		// Example: a pseudo P gives P_ followed by the 14 timestamp digits, and the file is that
		// name plus .mp4 in the cache directory.
		filename = SlidingMenuActivity.user + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		recordFile = new File(getActivity().getCacheDir(), filename + ".mp4");
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: the source before the format, the format before the
		// encoder and output file, and all of them before prepare and start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(recordFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
			// Send stays off while the file is still being written.
			send.setEnabled(false);
			record.setText("Arrêter");
		} catch (IOException | IllegalStateException e) {
			// On a failed start the recorder is released and cleared, so the next click tries to
			// start again instead of calling stop.
			recorder.release();
			recorder = null;
			ShowError("Impossible d'enregistrer! Réessayer plus tard!");
		}
	}

	private void stopRecording() {
		recorder.stop();
		recorder.release();
		recorder = null;
		record.setText("Enregistrer");
		// Send becomes available only after a recording has been stopped.
		send.setEnabled(true);
	}

	/**
	 * Information dialog whose OK button does nothing beyond closing it; ShowError below differs
	 * only in its title and icon.
	 */
	public void ShowInfo(String s) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("3abber");
		alertDialog.setMessage(s);
		alertDialog.setIcon(R.drawable.info);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	public void ShowError(String s) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(s);
		alertDialog.setIcon(R.drawable.error);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Asks whether this user sent a recording less than 60 minutes ago.
	 */
	private class Asyn_CheckIfPseudoRecords extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chargement_dialog.setMessage("Chargement...");
			chargement_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			isBlocked = ServerUtilities.CheckIfPseudoALreadyRecords(getActivity(),
					SlidingMenuActivity.user);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			chargement_dialog.dismiss();
			// On a failed check the record button stays disabled, as it was set in onCreateView.
			if (isBlocked == 999 || isBlocked == 100) {
				ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			} else if (isBlocked == 1) {
				record.setEnabled(false);
				ShowInfo("Vous avez déjà envoyé un podcast! Vous pourrez en envoyer un nouveau après 60 minutes!");
			} else {
				record.setEnabled(true);
			}
		}
	}

	/**
	 * Uploads the recording, then saves its name and rubrique. The second call is made only if
	 * the upload did not fail.
	 */
	private class Asyn_SendRecord extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chargement_dialog.setMessage("Envoi du podcast...");
			chargement_dialog.show();
			// Clearing the reply keeps an earlier send's result from being judged again.
			server_response = "";
		}

		@Override
		protected Void doInBackground(Void... params) {
			server_response = ServerUtilities.SendFileToServer(getActivity(),
					recordFile, filename);
			// matches with these literal patterns is a whole-string comparison, so only an exact
			// "999" or "100" from the upload skips the second call.
			if (!(server_response.matches("999") || server_response.matches("100"))) {
				// This reply overwrites the upload's reply, so after a successful upload
				// onPostExecute judges only the info call.
				server_response = ServerUtilities.SendRecordInfoToServer(getActivity(),
						SlidingMenuActivity.user, filename, num_rub);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			chargement_dialog.dismiss();
			if (server_response.matches("999") || server_response.matches("100")) {
				ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			} else {
				// Both buttons are disabled after a success; only a new block check, on the next
				// view creation, can enable recording again.
				record.setEnabled(false);
				send.setEnabled(false);
				ShowInfo("Merci! Votre podcast a été envoyé!");
			}
		}
	}
}
