/*
 * Shows a grading screen where the user gives a like (10) or a dislike (0) to five categories,
 * numbered 1 to 5 when sent to the server. All ten vote buttons start disabled. A background load
 * fetches the current score of each category and the user's per-category block flags, then enables
 * only the pairs whose flag is 0. A click stores the vote and category in shared fields, disables
 * that pair and starts a background send that reads those fields. It then shows the score fetched
 * at load time. A separate button opens another app by package name, or its store page when the
 * app is absent.
 */
package tn.k4f.abber;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;

import tn.abber.server.ServerUtilities;

/**
 * Acts as its own click listener for the ten vote buttons; the remaining button gets an anonymous
 * listener in onCreateView.
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotezFragment extends Fragment implements OnClickListener {

	/**
	 * Name of the private preferences file that onCreateView writes the tutorial flag into.
	 */
	public static final String PREFS_NAME = "MyPreferencesFile";

	TextView bienvenue;

	Button peuple_plus, peuple_moins;
	Button arp_plus, arp_moins;
	Button gouv_plus, gouv_moins;
	Button president_plus, president_moins;
	Button media_plus, media_moins;

	Button edder3;

	/**
	 * Reply of the last vote send, reset to "" in Asyn_Savevalue.onPreExecute and checked in its
	 * onPostExecute.
	 */
	String server_response;
	/**
	 * Vote value ("0" or "10") and category number ("1" to "5"), set by onClick just before a send
	 * starts. They are fields, not task arguments, so the task sends whatever they hold when
	 * doInBackground runs.
	 */
	String value, num_rub;
	/**
	 * Refreshed from a new ConnectionDetector before each network action rather than trusted from
	 * an earlier check.
	 */
	Boolean isInternetPresent = false;
	ConnectionDetector cd;

	private EasyTracker easyTracker = null;

	/**
	 * Shown by Asyn_getNoteAndCheckBloc.onPreExecute and dismissed at the end of its
	 * onPostExecute; each retry replaces it with a new dialog.
	 */
	ProgressDialog chargement_dialog;

	/**
	 * Formats scores with at most two fraction digits: 7.456 prints as 7.46 and 5.0 as 5, with the
	 * locale's decimal separator.
	 */
	DecimalFormat df;

	Dialog dialog;

	/**
	 * Replies from the load task: note_json holds objects with column_id and note, bloc_json
	 * objects with column_id and isBlocked. A null value after the load is treated as a failed
	 * request.
	 */
	JSONArray note_json;
	JSONArray bloc_json;

	/**
	 * Score per category 1 to 5 from the last load, reset to 0 before each load, so a category
	 * missing from the reply shows 0/10.
	 */
	double noteP, noteA, noteG, notePr, noteMed;

	/**
	 * Block flag per category: 1 disables that pair, 0 enables it. Each is set to 1 before a load,
	 * so a category the reply leaves out stays disabled unless the short-reply rule clears it.
	 */
	int blocPeuple, blocARP, blocGouv, blocPr, blocMed;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gradingactivity, container,
				false);

		bienvenue = (TextView) rootView.findViewById(R.id.nom_user);
		// The user name comes from a static field of SlidingMenuActivity and is also the identity
		// sent with votes and block checks.
		bienvenue.setText("Bienvenue " + SlidingMenuActivity.user);

		df = new DecimalFormat();
		df.setMaximumFractionDigits(2);

		// Stores tutorial = 1 in the private preferences every time the view is built; commit
		// writes it synchronously before continuing.
		SharedPreferences settings = getActivity().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("tutorial", 1);

		editor.commit();

		// Sends one analytics event each time the view is created, in addition to the start and
		// stop tracking in onStart and onStop.
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent("Notez", "Page", "True", null)
				.build());

		// Empty placeholders until the load task replaces them with the server replies.
		note_json = new JSONArray();
		bloc_json = new JSONArray();

		peuple_plus = (Button) rootView.findViewById(R.id.peuple_plusbtn);
		peuple_moins = (Button) rootView.findViewById(R.id.peuple_moinsbtn);

		arp_plus = (Button) rootView.findViewById(R.id.arp_plusbtn);
		arp_moins = (Button) rootView.findViewById(R.id.arp_moinsbtn);

		gouv_plus = (Button) rootView.findViewById(R.id.gouver_plusbtn);
		gouv_moins = (Button) rootView.findViewById(R.id.gouver_moinsbtn);

		president_plus = (Button) rootView.findViewById(R.id.president_plusbtn);
		president_moins = (Button) rootView
				.findViewById(R.id.president_moinsbtn);

		media_plus = (Button) rootView.findViewById(R.id.media_plusbtn);
		media_moins = (Button) rootView.findViewById(R.id.media_moinsbtn);

		edder3 = (Button) rootView.findViewById(R.id.Edderaabtn);

		// All pairs start disabled so no vote can go out before the block flags arrive; only the
		// load task's onPostExecute enables the allowed pairs.
		disableButtonsARP();
		disableButtonsGouv();
		disableButtonsPeuple();
		disableButtonsPres();
		disableButtonsMedia();

		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();

		// Without a connection the load never starts, so every pair stays disabled until the view
		// is created again.
		if (isInternetPresent) {
			new Asyn_getNoteAndCheckBloc()
					.execute(null, null, null);
		} else {
			ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
		}

		peuple_plus.setOnClickListener(this);
		peuple_moins.setOnClickListener(this);

		arp_plus.setOnClickListener(this);
		arp_moins.setOnClickListener(this);

		gouv_plus.setOnClickListener(this);
		gouv_moins.setOnClickListener(this);

		president_plus.setOnClickListener(this);
		president_moins.setOnClickListener(this);

		media_plus.setOnClickListener(this);
		media_moins.setOnClickListener(this);

		// Opens the app whose package is "tn.k4f.edder3" when it is installed, otherwise its store
		// page; each path logs its own analytics action.
		edder3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (appInstalledOrNot("tn.k4f.edder3")) {

					easyTracker
							.send(MapBuilder.createEvent("Notez",
									"GOTO Edder3", "True", null).build());

					Intent modarbIntent = getActivity().getPackageManager()
							.getLaunchIntentForPackage("tn.k4f.edder3");
					startActivity(modarbIntent);

				}

				else {

					easyTracker
							.send(MapBuilder.createEvent("Notez",
									"Google Play", "True", null).build());
					goToPlayStoreMarket("tn.k4f.edder3");
				}

			}
		});

		return rootView;

	}

	@Override
	public void onStart() {

		super.onStart();
		// Ties analytics session tracking to the fragment's visible lifetime; onStop ends what
		// this starts.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

	@Override
	public void onClick(View arg0) {
		// Each case follows the same steps and differs only in four things: category (peuple 1,
		// arp 2, gouv 3, president 4, media 5), value (moins "0", plus "10"), the pair it disables
		// and the score it shows.
		switch (arg0.getId()) {

		case R.id.peuple_moinsbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			// Rechecks connectivity per click; if there is none, the fields and buttons stay as
			// they were and only an error is shown.
			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "0";
				num_rub = "1";
				// Disables the pair before sending so the same category cannot be voted twice from
				// this screen; only a later load can enable it again.
				disableButtonsPeuple();
				// The send runs in the background, so the dialog and toast below appear at once,
				// before any server reply.
				new Asyn_Savevalue().execute(null, null, null);

				// Shows the score fetched at load time, which does not include the vote just sent.
				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour le 'Peuple' est : "
						+ df.format(noteP) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur le 'Peuple' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;

		// Same steps as above with value "10" for category 1.
		case R.id.peuple_plusbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "10";
				num_rub = "1";
				disableButtonsPeuple();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour le 'Peuple' est : "
						+ df.format(noteP) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur le 'Peuple' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;

		// Category 2 uses noteA for the displayed score.
		case R.id.arp_moinsbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "0";
				num_rub = "2";
				disableButtonsARP();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour le 'ARP' est : "
						+ df.format(noteA) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur le 'ARP' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;
		case R.id.arp_plusbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {

				value = "10";
				num_rub = "2";
				disableButtonsARP();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour le 'ARP' est : "
						+ df.format(noteA) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur le 'ARP' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;

		// Category 3 uses noteG for the displayed score.
		case R.id.gouver_moinsbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "0";
				num_rub = "3";
				disableButtonsGouv();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour le 'Gouvernement' est : "
						+ df.format(noteG) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur le 'Gouvernement' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;
		case R.id.gouver_plusbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "10";
				num_rub = "3";
				disableButtonsGouv();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour le 'Gouvernement' est : "
						+ df.format(noteG) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur le 'Gouvernement' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;

		// Category 4 uses notePr for the displayed score.
		case R.id.president_moinsbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "0";
				num_rub = "4";
				disableButtonsPres();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour la 'Présidence de la République' est : "
						+ df.format(notePr) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur la 'Présidence de la République' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;

		case R.id.president_plusbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "10";
				num_rub = "4";
				disableButtonsPres();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour la 'Présidence de la République' est : "
						+ df.format(notePr) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur la 'Présidence de la République' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;

		// Category 5 uses noteMed for the displayed score.
		case R.id.media_moinsbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "0";
				num_rub = "5";
				disableButtonsMedia();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour 'Les médias' est : "
						+ df.format(noteMed) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur 'Les médias' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;

		case R.id.media_plusbtn:
			easyTracker.send(MapBuilder.createEvent("Notez", "Vote", "True",
					null).build());

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				value = "10";
				num_rub = "5";
				disableButtonsMedia();
				new Asyn_Savevalue().execute(null, null, null);

				ShowInfo("Merci d'avoir utilisé '3abber'!\n\nLa note instantanée pour 'Les médias' est : "
						+ df.format(noteMed) + "/10");
				Toast.makeText(
						getActivity(),
						"Vous pouvez donner votre avis sur 'Les médias' après 60 minutes!",
						Toast.LENGTH_LONG).show();
			} else {
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
			}
			break;
		}

	}

	/**
	 * Enabling restores the normal like and dislike backgrounds; the disable methods swap in the
	 * clicked backgrounds, so the look always matches the enabled state.
	 */
	public void enableButtonsPeuple() {
		peuple_plus.setEnabled(true);
		peuple_plus.setBackgroundResource(R.drawable.likebutton);
		peuple_moins.setEnabled(true);
		peuple_moins.setBackgroundResource(R.drawable.dislikebutton);
	}

	/**
	 * Called from onCreateView, from both category 1 click cases and from the load task when
	 * blocPeuple is 1.
	 */
	public void disableButtonsPeuple() {
		peuple_plus.setEnabled(false);
		peuple_plus.setBackgroundResource(R.drawable.likebtn_clicked);
		peuple_moins.setEnabled(false);
		peuple_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
	}

	public void enableButtonsARP() {
		arp_plus.setEnabled(true);
		arp_plus.setBackgroundResource(R.drawable.likebutton);
		arp_moins.setEnabled(true);
		arp_moins.setBackgroundResource(R.drawable.dislikebutton);
	}

	public void disableButtonsARP() {
		arp_plus.setEnabled(false);
		arp_plus.setBackgroundResource(R.drawable.likebtn_clicked);
		arp_moins.setEnabled(false);
		arp_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
	}

	public void enableButtonsGouv() {
		gouv_plus.setEnabled(true);
		gouv_plus.setBackgroundResource(R.drawable.likebutton);
		gouv_moins.setEnabled(true);
		gouv_moins.setBackgroundResource(R.drawable.dislikebutton);
	}

	public void disableButtonsGouv() {
		gouv_plus.setEnabled(false);
		gouv_plus.setBackgroundResource(R.drawable.likebtn_clicked);
		gouv_moins.setEnabled(false);
		gouv_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
	}

	public void enableButtonsPres() {
		president_plus.setEnabled(true);
		president_plus.setBackgroundResource(R.drawable.likebutton);
		president_moins.setEnabled(true);
		president_moins.setBackgroundResource(R.drawable.dislikebutton);
	}

	public void disableButtonsPres() {
		president_plus.setEnabled(false);
		president_plus.setBackgroundResource(R.drawable.likebtn_clicked);
		president_moins.setEnabled(false);
		president_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
	}

	public void enableButtonsMedia() {
		media_plus.setEnabled(true);
		media_plus.setBackgroundResource(R.drawable.likebutton);
		media_moins.setEnabled(true);
		media_moins.setBackgroundResource(R.drawable.dislikebutton);
	}

	public void disableButtonsMedia() {
		media_plus.setEnabled(false);
		media_plus.setBackgroundResource(R.drawable.likebtn_clicked);
		media_moins.setEnabled(false);
		media_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
	}

	/**
	 * Builds a modal alert on the hosting activity, so it needs the fragment to be attached; the
	 * OK listener does nothing beyond the default dismiss.
	 */
	public void ShowInfo(String s) {

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();

		alertDialog.setTitle("3abber");
		alertDialog.setMessage(s);
		alertDialog.setIcon(R.drawable.info);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		alertDialog.show();
	}

	/**
	 * Same as ShowInfo but titled "Erreur" with the error icon.
	 */
	public void ShowError(String s) {

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();

		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(s);
		alertDialog.setIcon(R.drawable.error);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		alertDialog.show();
	}

	/**
	 * Asks the package manager for the package; NameNotFoundException is the only signal used for
	 * "not installed".
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private void goToPlayStoreMarket(String package_name) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK opens the store in its own task instead of on top of this
		// activity's stack.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setData(Uri.parse("market://details?id=" + package_name));
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			ShowError("Google Play n'est pas disponible sur cet appareil!");
		}
	}


	/**
	 * Sends one vote from the shared value and num_rub fields together with the user name, then
	 * reports only specific failure replies.
	 */
	private class Asyn_Savevalue extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the previous reply so onPostExecute never judges this send by an older
			// answer.
			server_response = "";
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread and reads value and num_rub at this moment, not when the
			// task was created.
			server_response = ServerUtilities.SendVotesToServer(getActivity(),
					value, SlidingMenuActivity.user, num_rub);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// matches needs the whole string to equal the pattern, so only a reply of exactly
			// "999" or "100" shows the error; any other reply passes silently.
			if (server_response.matches("999")
					|| server_response.matches("100")) {
				ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			}

		}

	}

	/**
	 * Loads scores and block flags, then applies them to the five button pairs, offering a retry
	 * dialog when either request fails.
	 */
	private class Asyn_getNoteAndCheckBloc extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be closed by touching outside it, so the screen stays
			// covered until onPostExecute dismisses it.
			chargement_dialog = new ProgressDialog(getActivity());
			chargement_dialog.setMessage("Chargement...");
			chargement_dialog.setTitle("3abber");
			chargement_dialog.setIcon(R.drawable.ic_launcher);
			chargement_dialog.setCanceledOnTouchOutside(false);
			chargement_dialog.show();

			// Resets scores and flags before each load so values from an earlier load cannot
			// survive into this one.
			noteP = 0;
			noteA = 0;
			noteG = 0;
			notePr = 0;
			noteMed = 0;

			blocPeuple = 1;
			blocARP = 1;
			blocGouv = 1;
			blocPr = 1;
			blocMed = 1;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Both requests run one after the other on the same worker thread; onPostExecute sees
			// both results together.
			note_json = ServerUtilities.getRubriqueNote(getActivity());
			bloc_json = ServerUtilities.CheckIfBlockedUser(getActivity(),
					SlidingMenuActivity.user);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if ((note_json != null) && (bloc_json != null)) {

				// With fewer than five entries, every category starts unblocked
				if (bloc_json.length() < 5) {
					// Example: if the reply lists only categories 1 and 3, all five flags become 0
					// here, and the loop below then sets 1 and 3 to their isBlocked values. With
					// five or more entries, any category not listed keeps the 1 set in
					// onPreExecute.
					blocPeuple = 0;
					blocARP = 0;
					blocGouv = 0;
					blocPr = 0;
					blocMed = 0;
				}

				// Each entry is matched by column_id; ids outside 1 to 5 are ignored, a repeated
				// id keeps the last entry's note, and an entry that fails to parse is printed and
				// skipped without stopping the loop.
				for (int i = 0; i < note_json.length(); i++) {

					try {
						if (note_json.getJSONObject(i).getInt("column_id") == 1) {
							noteP = note_json.getJSONObject(i).getDouble("note");
						}

						else if (note_json.getJSONObject(i).getInt("column_id") == 2) {
							noteA = note_json.getJSONObject(i).getDouble("note");
						}

						else if (note_json.getJSONObject(i).getInt("column_id") == 3) {
							noteG = note_json.getJSONObject(i).getDouble("note");
						}

						else if (note_json.getJSONObject(i).getInt("column_id") == 4) {
							notePr = note_json.getJSONObject(i)
									.getDouble("note");
						}

						else if (note_json.getJSONObject(i).getInt("column_id") == 5) {
							noteMed = note_json.getJSONObject(i).getDouble(
									"note");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Applies isBlocked by column_id under the same rules as the score loop: unknown
				// ids are ignored, the last duplicate wins and a bad entry is skipped.
				for (int i = 0; i < bloc_json.length(); i++) {

					try {
						if (bloc_json.getJSONObject(i).getInt("column_id") == 1) {
							blocPeuple = bloc_json.getJSONObject(i).getInt(
									"isBlocked");
						}

						else if (bloc_json.getJSONObject(i).getInt("column_id") == 2) {
							blocARP = bloc_json.getJSONObject(i).getInt(
									"isBlocked");
						}

						else if (bloc_json.getJSONObject(i).getInt("column_id") == 3) {
							blocGouv = bloc_json.getJSONObject(i).getInt(
									"isBlocked");
						}

						else if (bloc_json.getJSONObject(i).getInt("column_id") == 4) {
							blocPr = bloc_json.getJSONObject(i).getInt(
									"isBlocked");
						}

						else if (bloc_json.getJSONObject(i).getInt("column_id") == 5) {
							blocMed = bloc_json.getJSONObject(i).getInt(
									"isBlocked");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Only 0 and 1 change a pair; any other isBlocked value leaves its buttons in
				// their current, disabled state.
				if (blocPeuple == 1) {
					disableButtonsPeuple();
				}

				else if (blocPeuple == 0) {
					enableButtonsPeuple();
				}

				if (blocARP == 1) {
					disableButtonsARP();
				}

				else if (blocARP == 0) {
					enableButtonsARP();
				}

				if (blocGouv == 1) {
					disableButtonsGouv();
				}

				else if (blocGouv == 0) {
					enableButtonsGouv();
				}

				if (blocPr == 1) {
					disableButtonsPres();
				}

				else if (blocPr == 0) {
					enableButtonsPres();
				}

				if (blocMed == 1) {
					disableButtonsMedia();
				}

				else if (blocMed == 0) {
					enableButtonsMedia();
				}

			}

			// Once the screen is left, getActivity() is null and no dialog can be built.
			else if (getActivity() != null) {

				// The retry dialog cannot be dismissed with back; "Réessayer" starts a new load
				// and "Non" closes it, leaving every pair disabled.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						"Problème de connexion au réseau Internet!").setTitle(
						"3abber");
				builder.setCancelable(false)
						.setIcon(R.drawable.error)
						.setPositiveButton("Réessayer",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										// A new task instance is needed because an AsyncTask can
										// be executed only once.
										new Asyn_getNoteAndCheckBloc()
												.execute(null, null, null);
									}
								})
						.setNegativeButton("Non",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}

			// Runs on every path, including after the retry dialog is shown; a retry opens its own
			// progress dialog in its onPreExecute.
			chargement_dialog.dismiss();
		}

	}
}
