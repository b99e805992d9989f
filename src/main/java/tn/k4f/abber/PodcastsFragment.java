/*
 * Shows a list of audio records fetched from a server, streams the chosen one with a MediaPlayer
 * and lets the user like it. onCreateView wires the views and starts Asyn_getRecordList, which
 * fills the list. A row click builds link and filename, then starts Asyn_CheckIfPseudoVotesRecord,
 * which sets the like button and calls playPodcast, alongside Asyn_getRecordVotes, which shows the
 * like count. The player buttons reuse that path by simulating row clicks, and the like button
 * chains Asyn_SaveRecordVote, Asyn_UpdateRecord and Asyn_getRecordVotes. The tasks share link,
 * filename, server_response and the loading dialog, and treat a 999 or 100 reply
 * (Integer.MAX_VALUE for the count) as a failure.
 */
package tn.k4f.abber;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.util.ArrayList;

import tn.abber.server.ServerUtilities;

@SuppressLint({ "ResourceAsColor", "ClickableViewAccessibility" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PodcastsFragment extends Fragment implements OnCompletionListener,
		OnBufferingUpdateListener {

	// One dialog shared by every task; a task that shows it relies on itself or a later task in
	// its chain to dismiss it, on success or failure.
	ProgressDialog chargement_dialog;
	public static final String PREFS_NAME = "MyPreferencesFile";

	// internet status
	Boolean isInternetPresent = false;

	// connection detector class
	ConnectionDetector cd;

	// Welcome user
	TextView bienvenue;

	// server response
	String server_response;

	// Written on a background thread in Asyn_CheckIfPseudoVotesRecord and read in its
	// onPostExecute; 0 enables the like button, any other value except 999 or 100 disables it.
	public static int nbLines_Record_votes;

	// votes counter textport
	static TextView votesRecord;

	// ListView of records
	ListView recordsList;
	// Raw reply of Asyn_getRecordList, reset to an empty string on each onCreateView before the
	// task overwrites it.
	static String listRecords;

	// adapters of lists
	private ArrayAdapter<String> listRecordsAdapter;

	// controls of player
	Button play, stop, next, previous, like;

	// Created in onCreateView, which runs on the main thread, so the progress runnables it posts
	// also run there and may touch the SeekBar.
	Handler handler;

	// media player
	static MediaPlayer mPlayer;

	// Seekbar of the player
	SeekBar recProgress;

	// Path of the selected file record to be played
	String link;

	// Number of likes for the selected record
	int nbrVotes;

	// choosen file
	String filename;

	// Record names shown in the list
	ArrayList<String> stringList;

	// analytics tracker
	private EasyTracker easyTracker = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.podcast, container, false);

		// Must exist before any playback starts, since startPlayProgressUpdater posts to it.
		handler = new Handler();

		// Tutorial

		SharedPreferences settings = getActivity().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores 1 under the tutorial key each time this view is created, whatever was stored
		// before.
		editor.putInt("tutorial", 1);

		// Commit the edits!
		editor.commit();

		// Record page activity

		easyTracker = EasyTracker.getInstance(getActivity());

		easyTracker.send(MapBuilder.createEvent("Podcasts", // Event category
															// (required)
				"Page", // Event action (required)
				"True", // Event label
				null) // Event value
				.build());

		// Loading dialog

		chargement_dialog = new ProgressDialog(getActivity());
		chargement_dialog.setTitle("3abber");
		chargement_dialog.setIcon(R.drawable.ic_launcher);
		chargement_dialog.setCanceledOnTouchOutside(false);

		// username
		bienvenue = (TextView) rootView.findViewById(R.id.nom_user);
		bienvenue
				.setText("Bienvenue " + SlidingMenuActivity.user);

		// Clears the static reply so a value left from an earlier fragment instance is not read
		// before the new fetch completes.
		listRecords = "";

		votesRecord = (TextView) rootView.findViewById(R.id.tvotesNbr);

		// Seekbar

		recProgress = (SeekBar) rootView.findViewById(R.id.sbProgress);

		// init

		stringList = new ArrayList<String>();

		// check if you are connected or not
		cd = new ConnectionDetector(getActivity());

		// get Internet status
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			// The three nulls fill the varargs parameter; doInBackground ignores its arguments and
			// reads the fields.
			new Asyn_getRecordList().execute(null, null, null);
		} else {
			ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
		}

		// Adapter for the records
		listRecordsAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.listrecorditem, stringList);

		// Records list
		recordsList = (ListView) rootView.findViewById(R.id.lvRecords);
		recordsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		like = (Button) rootView.findViewById(R.id.btnLikePodcast);
		// The like button stays off until a vote check for a selected record enables it.
		disableLikeButton();
		recordsList.setAdapter(listRecordsAdapter);
		recordsList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// With CHOICE_MODE_SINGLE, the checked position read by the player buttons follows
				// the last click, including clicks simulated by performItemClick.
				view.setSelected(true);
				TextView name = (TextView) view.findViewById(R.id.tvRecord);
				// The URL and filename come from the row text, which holds the record's file.
				link = "http://audio.example/soutek/" + name.getText() + ".mp4";
				filename = name.getText().toString();

				// check if you are connected or not
				cd = new ConnectionDetector(getActivity());

				// get Internet status
				isInternetPresent = cd.isConnectingToInternet();
				chargement_dialog.setMessage("Chargement du podcast...");
				// The dialog is dismissed in playPodcast once the vote check reaches it, or on
				// a failure.
				chargement_dialog.show();
				if (isInternetPresent) {
					// Both tasks read link or filename set just above; only the vote check leads
					// to playback, while the count task only updates the label.
					new Asyn_CheckIfPseudoVotesRecord().execute(null, null, null);
					new Asyn_getRecordVotes().execute(null, null, null);

				} else {
					chargement_dialog.dismiss();
					ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
				}

			}
		});

		// Record controls

		previous = (Button) rootView.findViewById(R.id.btnPrevious);
		previous.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until the list task has a nonzero record count, so the adapter
				// lookups below are not reached for an empty list.
				if (ServerUtilities.nbrRecords != 0) {
					// Steps back one row, clamped at the first: with row 0 checked pos becomes -1
					// and the else branch plays row 0 again; with nothing checked (-1) pos is -2
					// and row 0 plays.
					int pos = recordsList.getCheckedItemPosition() - 1;
					if (pos >= 0) {
						recordsList.requestFocusFromTouch();
						recordsList.setSelection(pos);
						// Builds a fresh row view from the adapter and passes it to the click
						// listener, which reads the record name from its text view, so the full
						// load-and-play path runs as for a real tap.
						recordsList.performItemClick(recordsList.getAdapter()
								.getView(pos, null, null), pos, recordsList
								.getAdapter().getItemId(pos));
					} else {
						pos = 0;
						recordsList.requestFocusFromTouch();
						recordsList.setSelection(pos);
						recordsList.performItemClick(recordsList.getAdapter()
								.getView(pos, null, null), pos, recordsList
								.getAdapter().getItemId(pos));
					}
				}
			}
		});

		next = (Button) rootView.findViewById(R.id.btnNext);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ServerUtilities.nbrRecords != 0) {
					// Steps forward one row and wraps: with 5 records and row 4 checked pos is 5,
					// not below 5, so row 0 plays; with nothing checked pos is 0 and row 0 plays.
					int pos = recordsList.getCheckedItemPosition() + 1;
					if (pos < ServerUtilities.nbrRecords) {
						recordsList.requestFocusFromTouch();
						recordsList.setSelection(pos);
						recordsList.performItemClick(recordsList.getAdapter()
								.getView(pos, null, null), pos, recordsList
								.getAdapter().getItemId(pos));
					} else {
						pos = 0;
						recordsList.requestFocusFromTouch();
						recordsList.setSelection(pos);
						recordsList.performItemClick(recordsList.getAdapter()
								.getView(pos, null, null), pos, recordsList
								.getAdapter().getItemId(pos));
					}
				}
			}
		});

		play = (Button) rootView.findViewById(R.id.btnPlay);
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ServerUtilities.nbrRecords != 0) {
					// Replays the checked row, or row 0 when nothing is checked, through the same
					// simulated click, so it fetches and prepares the stream again.
					int pos = recordsList.getCheckedItemPosition();
					if (pos >= 0) {
						recordsList.requestFocusFromTouch();
						recordsList.setSelection(pos);
						recordsList.performItemClick(recordsList.getAdapter()
								.getView(pos, null, null), pos, recordsList
								.getAdapter().getItemId(pos));
					} else {
						pos = 0;
						recordsList.requestFocusFromTouch();
						recordsList.setSelection(pos);
						recordsList.performItemClick(recordsList.getAdapter()
								.getView(pos, null, null), pos, recordsList
								.getAdapter().getItemId(pos));
					}
				}
			}
		});

		stop = (Button) rootView.findViewById(R.id.btnStop);
		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ServerUtilities.nbrRecords != 0) {

					// Only stops the player and reselects the row; the progress poll in
					// startPlayProgressUpdater then sees it not playing and resets the bar.
					if (mPlayer != null) {
						mPlayer.stop();
						int pos = recordsList.getCheckedItemPosition();
						if (pos >= 0) {
							recordsList.requestFocusFromTouch();
							recordsList.setSelection(pos);
						} else {
							pos = 0;
							recordsList.requestFocusFromTouch();
							recordsList.setSelection(pos);
						}
					}
				}
			}
		});

		like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				easyTracker.send(MapBuilder.createEvent("Podcasts", // Event
																	// category
																	// (required)
						"Like sent", // Event action (required)
						"True", // Event label
						null) // Event value
						.build());

				// check if you are connected or not
				cd = new ConnectionDetector(getActivity());

				// get Internet status
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					new Asyn_SaveRecordVote().execute(null, null, null);
				} else {
					ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
				}
			}
		});
		return rootView;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here leaves the static player in place; playPodcast stops and releases it
		// before creating the next one.
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	// Moves the bar to the position in milliseconds, matching the max set to the duration in
	// onPrepared, then reposts itself every 1000 ms while playing; once playback stops it pauses
	// and resets the bar to 0, ending the loop.
	public void startPlayProgressUpdater() {
		recProgress.setProgress(mPlayer.getCurrentPosition());
		if (mPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				@Override
				public void run() {
					startPlayProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		} else {
			mPlayer.pause();
			recProgress.setProgress(0);
		}
	}

	// Seeks only while playing, to the bar's current progress, which is in milliseconds because
	// the max is the duration.
	private void seekChange(View v) {
		if (mPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			mPlayer.seekTo(sb.getProgress());
		}
	}

	public void playPodcast() {

		// Releases any earlier player so only one stream stays prepared at a time.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}

		try {

			mPlayer = new MediaPlayer();
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setDataSource(link);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Preparation is asynchronous, so start, the bar range and the progress loop wait for
			// onPrepared.
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mPlayer.start();
					recProgress.setMax(mPlayer.getDuration());
					recProgress.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							seekChange(v);
							// Returning false lets the SeekBar still handle the touch itself and
							// move its thumb.
							return false;
						}
					});
					startPlayProgressUpdater();
				}
			});

		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			// A failure while setting the data source leaves the like button off even when the
			// vote check enabled it.
			disableLikeButton();
			Toast.makeText(getActivity(),
					"Problème de connexion à Internet! Réessayer plus tard!",
					Toast.LENGTH_LONG).show();
		}

		// Runs right after prepareAsync returns or fails, so the dialog closes before the stream
		// is actually ready.
		chargement_dialog.dismiss();

	}

	public void disableLikeButton() {
		like.setEnabled(false);
		like.setBackgroundResource(R.drawable.likebtn_clicked);
	}

	public void enableLikeButton() {
		like.setEnabled(true);
		like.setBackgroundResource(R.drawable.likebutton);
	}

	// Class to check if you voted for this record
	private class Asyn_CheckIfPseudoVotesRecord extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			disableLikeButton();
		}

		@Override
		protected Void doInBackground(Void... params) {

			nbLines_Record_votes = ServerUtilities
					.CheckIfPseudoALreadyVotesRecord(getActivity(),
							SlidingMenuActivity.user, filename);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 999 and 100 count as failures and stop the flow before playback; any other value
			// plays, with the like button set from whether it is zero.
			if ((nbLines_Record_votes != 999) && (nbLines_Record_votes != 100)) {
				if (nbLines_Record_votes == 0) {
					Log.e("action", "not voted yet");
					enableLikeButton();
				} else {
					Log.e("action", "already voted");
					disableLikeButton();
				}
				playPodcast();
				Log.e("nb of Lines", "" + nbLines_Record_votes);
			} else {
				chargement_dialog.dismiss();
				ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			}
		}

	}

	private class Asyn_SaveRecordVote extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chargement_dialog.setMessage("Chargement...");
			chargement_dialog.show();
			// Cleared so a reply left by an earlier task is not mistaken for this one's.
			server_response = "";
		}

		@Override
		protected Void doInBackground(Void... params) {

			server_response = ServerUtilities.SaveRecordVotesToServer(
					getActivity(), SlidingMenuActivity.user,
					filename);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// matches compares the whole string as a pattern, and these have no special
			// characters, so this is an exact check for 999 or 100.
			if (!((server_response.matches("999")) || (server_response
					.matches("100")))) {

				// On success the dialog stays open; Asyn_UpdateRecord dismisses it.
				new Asyn_UpdateRecord().execute(null, null, null);

			} else {
				chargement_dialog.dismiss();
				ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			}
		}

	}

	// Update Voice Vote
	private class Asyn_UpdateRecord extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// server_response is shared with Asyn_SaveRecordVote, which has already read its value
			// before starting this task.
			server_response = "";
		}

		@Override
		protected Void doInBackground(Void... params) {
			server_response = ServerUtilities.updateRecordVoice(getActivity(),
					link);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!((server_response.matches("999")) || (server_response
					.matches("100")))) {
				// Disables the button after a successful like, then refreshes the count shown for
				// the same link.
				disableLikeButton();
				chargement_dialog.dismiss();
				new Asyn_getRecordVotes().execute(null, null, null);

			} else {
				chargement_dialog.dismiss();
				ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			}
		}

	}

	// get list records
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private class Asyn_getRecordList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chargement_dialog.setMessage("Chargement des podcasts...");
			chargement_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			listRecords = ServerUtilities.getListRecords(getActivity());
			return null;
		}

		@SuppressLint("HandlerLeak")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			chargement_dialog.dismiss();
			// The failure replies 999 or 100 show an error; an empty success reply adds no rows.
			if (!((listRecords.matches("999")) || (listRecords.matches("100")))) {
				if (!listRecords.isEmpty()) {
					// The loop runs to ServerUtilities.nbrRecords, not to the token count; for
					// example a reply "a 3 b 5" with a count of 2 adds rows "a" and "b".
					for (int i = 0; i < ServerUtilities.nbrRecords; i++) {
						// Each record takes two space-separated tokens in listRecords, its file
						// and its likes. The row shows the file, from which onItemClick builds the
						// link and the filename.
						listRecordsAdapter.add(listRecords.split(" ")[i * 2]);
					}
				}
			} else {
				ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			}
		}

	}

	// Get record number of votes
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private class Asyn_getRecordVotes extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			nbrVotes = ServerUtilities.getRecordVotes(getActivity(), link);
			return null;
		}

		@SuppressLint("HandlerLeak")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Integer.MAX_VALUE marks a failed fetch; failure here shows a toast instead of a
			// dialog and leaves the old count in place.
			if (nbrVotes != Integer.MAX_VALUE) {
				votesRecord.setText("" + nbrVotes);
			} else {

				Toast.makeText(getActivity(),
						"Problème de connexion au réseau Internet",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	// Builds a titled alert with an icon and an OK button whose listener does nothing, so pressing
	// it just closes the dialog.
	public void ShowError(String s) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(s);
		alertDialog.setIcon(R.drawable.error);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only logs the buffered percentage; buffering does not change the SeekBar.
		Log.i("percent", percent + "%");
	}

	// Nothing runs at the end of a track; the progress loop notices playback stopped and resets
	// the bar, and no next record starts on its own.
	@Override
	public void onCompletion(MediaPlayer mp) {

	}

}
