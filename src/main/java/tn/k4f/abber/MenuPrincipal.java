/*
 * Runs the login screen and a registration dialog, and calls ServerUtilities from background
 * tasks. On start it checks connectivity and fills the login fields from saved preferences. When
 * both a saved pseudo and a saved password exist and the network is up, it tries to log in on its
 * own. The login button validates the input and runs Asyn_CheckIfUserExist, which on success saves
 * the returned profile and opens SlidingMenuActivity. The registration dialog validates its
 * fields, then runs Asyn_CheckIfPseudoExist, which chains into Asyn_SendUserInfo. The tasks share
 * the activity fields for inputs and results, and one ProgressDialog that stays open across the
 * chained registration steps.
 */
package tn.k4f.abber;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONException;

import tn.abber.server.ServerUtilities;

/**
 * Each task reads inputs from fields set on the UI thread just before execute() and writes its
 * result to a field read back in onPostExecute, so those fields must be filled before the task
 * that uses them starts.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MenuPrincipal extends Activity {

	Button login, inscri;
	EditText pseudo_login, pass_login, pseudo_inscri, pass_inscri;
	private String[] array_spinner;
	DatePicker birth;
	/**
	 * Registration inputs copied out of the dialog before Asyn_CheckIfPseudoExist starts;
	 * server_response holds the raw reply of Asyn_SendUserInfo.
	 */
	String gender, regionName, birthDate, pass,server_response,pseudoInscri;
	Dialog dialog;
	Spinner region;
	Context context;
	/**
	 * Result of the pseudo check: 0 lets registration go on, 999 or 100 are handled as a server
	 * failure, and any other value means the pseudo is taken.
	 */
	int nbLines_insc;
	/**
	 * Preference file read in onCreate and written after a successful manual login.
	 */
	public static final String PREFS_NAME = "MyPreferencesFile";
	public static final String PREFS_CHECK_QUESTION_FIRSTTIE = "Question";
	/**
	 * Loaded from the "tutorial" preference only when onCreate finds a connection; being static,
	 * it otherwise keeps whatever value it last held.
	 */
	public static int tutoTest = 0;
	/**
	 * Login reply, reset to null before each request, so a request that returns nothing is seen as
	 * null in onPostExecute.
	 */
	JSONArray json_login;
	Boolean isInternetPresent=false;
	ConnectionDetector cd;
	/**
	 * One dialog reused by every task; only its message and cancelable flag change between steps.
	 */
	ProgressDialog chargement_dialog;
	/**
	 * user and password come from the login fields at click time; pseudologin and passwordlogin
	 * are the saved values used by the automatic login.
	 */
	String user, password, pseudologin, passwordlogin;

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu_principal);
		// Kept so the background tasks can pass the activity as context to ServerUtilities.
		context=this;
		//Instanciation du ProgressDialog
		chargement_dialog = new ProgressDialog(this);
		chargement_dialog.setTitle("3abber");
		chargement_dialog.setIcon(R.drawable.ic_launcher);
		chargement_dialog.setCanceledOnTouchOutside(false);

		//Detection de la connexion Internet
		cd = new ConnectionDetector(getApplicationContext());
		// Checked once here; the buttons check again on each click, so later changes in
		// connectivity are noticed.
		isInternetPresent = cd.isConnectingToInternet();


		//Verification de la connexion Internet
		if(isInternetPresent){
			//En cas d'une connexion Internet
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// An empty default means no saved login exists for that key.
			pseudologin=settings.getString("pseudo", "");
			passwordlogin=settings.getString("password", "");
			//recuperer le tuto de l'application
			tutoTest = settings.getInt("tutorial", 0);
			pseudo_login=(EditText)findViewById(R.id.pseudo_login);
			pass_login=(EditText)findViewById(R.id.passlogin_ET);

			// The automatic login starts only when both saved values are non-empty; e.g. a saved
			// pseudo with an empty password leaves the fields blank and sends nothing.
			try {
				//En cas des informations d'identification deja enregistrees
				if(!(passwordlogin.compareTo("")==0||pseudologin.compareTo("")==0)){
					//Affichage stocke d'identification 
					pseudo_login.setText(pseudologin);
					// The fields are filled first so that, if the automatic login fails, the user
					// can retry by pressing login.
					pass_login.setText(passwordlogin);
					//Verifier si l'utilisateur existe dans la base
					new Asyn_CheckIfSharedExist().execute(null,null,null);
				}

			} catch (Exception ex) {
				ex.printStackTrace();

			}



		}else{
			//En cas d'absence d'une connexion Internet
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// Offline, saved values are still shown so a login can be tried once the network
			// returns, but no request is made and the error is always shown.
			pseudologin=settings.getString("pseudo", "");
			passwordlogin=settings.getString("password", "");
			pseudo_login=(EditText)findViewById(R.id.pseudo_login);
			pass_login=(EditText)findViewById(R.id.passlogin_ET);

			try {
				//En cas des informations d'identification deja enregistrees
				if(!(passwordlogin.compareTo("")==0||pseudologin.compareTo("")==0)){
					//Affichage stocke d'identification 
					pseudo_login.setText(pseudologin);
					pass_login.setText(passwordlogin);

				}
				//Afficher une erreur
				ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");

			} catch (Exception ex) {
				ex.printStackTrace();
			}



		}

		// Each click builds a new Dialog and replaces the dialog field, which Asyn_SendUserInfo
		// later dismisses on success.
		inscri = (Button) findViewById(R.id.inscribtn);
		inscri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialog = new Dialog(MenuPrincipal.this);
				dialog.setContentView(R.layout.custom);
				dialog.setTitle("S'inscrire à 3abber :");
				dialog.setCancelable(false);
				// custom dialog

				birth = (DatePicker) dialog.findViewById(R.id.birth);
				// setMaxDate only exists from Honeycomb on; capping at one second before now keeps
				// future birth dates out of the picker.
				final int currentapiVersion = Build.VERSION.SDK_INT;
				if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB)
				{
					try
					{
						birth.setMaxDate(System.currentTimeMillis() -1000);
					}
					catch (Exception e)
					{

					}
				}
				
				// Exactly 25 entries, indexes 0 to 24, shown in this order; the chosen text, not
				// its index, is what is sent to the server.
				array_spinner = new String[25];

				array_spinner[0] = "Ariana";
				array_spinner[1] = "Béja";
				array_spinner[2] = "Ben Arous";
				array_spinner[3] = "Bizerte";
				array_spinner[4] = "Gabès";
				array_spinner[5] = "Gafsa";
				array_spinner[6] = "Jendouba";
				array_spinner[7] = "Kairaouan";
				array_spinner[8] = "Kasserine";
				array_spinner[9] = "Kébili";
				array_spinner[10] = "Le Kef";
				array_spinner[11] = "Mahdia";
				array_spinner[12] = "Manouba";
				array_spinner[13] = "Médenine";
				array_spinner[14] = "Monastir";
				array_spinner[15] = "Nabeul";
				array_spinner[16] = "Sfax";
				array_spinner[17] = "Sidi Bouzid";
				array_spinner[18] = "Siliana";
				array_spinner[19] = "Sousse";
				array_spinner[20] = "Tataouine";
				array_spinner[21] = "Tozeur";
				array_spinner[22] = "Tunis";
				array_spinner[23] = "Zaghouane";
				array_spinner[24] = "Autre";

				region=(Spinner)dialog.findViewById(R.id.region);
				ArrayAdapter<Object> adapter1 = new ArrayAdapter<Object>(
						MenuPrincipal.this, android.R.layout.simple_spinner_item,
						array_spinner);
				region.setAdapter(adapter1);


				// Cancel only dismisses; the next click on the registration button builds a fresh
				// dialog, so typed values are not kept.
				Button dialogButton = (Button) dialog.findViewById(R.id.cancelbtn);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button register=(Button)dialog.findViewById(R.id.sinscirebtn);
				register.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						//Detection de la connexion Internet
						cd = new ConnectionDetector(getApplicationContext());
						// Connectivity is checked again at submit time, since it may have changed
						// while the dialog was open.
						isInternetPresent = cd.isConnectingToInternet();
						if(isInternetPresent){

							//En cas d'une connexion Internet
							//Recuperation des informations saisies par l'utilisateur
							pseudo_inscri=(EditText)dialog.findViewById(R.id.PseudoinscriET);
							// Views are looked up on the dialog, not on the activity, because they
							// belong to the dialog's layout.
							pass_inscri=(EditText)dialog.findViewById(R.id.PWinscri_ET);
							pseudoInscri=pseudo_inscri.getText().toString();
							// The checks below stop at the first rule that fails, so only one
							// error is shown at a time; matches("") is true only for the empty
							// string.
							pass=pass_inscri.getText().toString();

							//Verification des informations saisies par l'utilisateur
							if(pseudoInscri.matches("")){
								ShowError("Le champ 'Pseudo' est vide, veuillez entrer un pseudo!");
							}else{
								// A pseudo needs at least 3 characters and a password at least 5;
								// e.g. "abcd" passes as a pseudo but fails as a password.
								if(pseudoInscri.length()<=2){
									ShowError("Le champ 'Pseudo' doit contenir au moins 3 caractères, veuillez vérifier votre pseudo!");
								}else{
									if(pseudoInscri.contains(" ")){
										ShowError("Le champ 'Pseudo' ne doit pas contenir des espaces!");
									}else{
										if(pass.matches("")){
											ShowError("Le champ 'Mot de passe' est vide, veuillez entrer un mot de passe!");
										}else{
											if(pass.length()<=4){
												ShowError("Le champ 'Mot de passe' doit contenir au moins 5 caractères, veuillez vérifier votre mot de passe!");
											}else{
												if(pass.contains(" "))
													ShowError("Le champ 'Mot de passe' ne doit pas contenir des espaces!");
												else{

													//Recuperation de la date de naissance selectionnee par l'utilisateur
													int day = birth.getDayOfMonth();
													int month = birth.getMonth()+1; // add 1 because it counts from 0
													int year = birth.getYear();
													// Month and day are not zero-padded; e.g. 5 March
													// 1990 gives "1990-3-5".
													birthDate=year+"-"+month+"-"+day;

													//Recuperation du genre selectionne
													RadioGroup rg=(RadioGroup)dialog.findViewById(R.id.radioGroup1);
													// Any state other than the Homme button checked,
													// including nothing checked, gives "Femme".
													if(rg.getCheckedRadioButtonId()==R.id.Hommerad){
														gender="Homme";
													}else{
														gender="Femme";
													}

													//Recuperation de la region selectionnee
													regionName=region.getSelectedItem().toString();

													//Verifier si le pseudo n'est plus utilise
													new Asyn_CheckIfPseudoExist().execute(null,null,null);
												}

											}

										}

									}

								}

							}
						}else{
							//Afficher un message d'erreur
							ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
						}
					}
				});
				dialog.show();
			}
		});


		// Manual login; unlike registration, it has no length rules and rejects only empty values
		// and spaces.
		login=(Button)findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				//Detection de la connexion Internet
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if(isInternetPresent){

					//En cas d'une connexion Internet
					//Recuperation des informations saisies par l'utilisateur
					user=pseudo_login.getText().toString();
					password=pass_login.getText().toString();

					//Verification des informations saisies par l'utilisateur
					if(user.matches("")){
						ShowError("Le champ 'Pseudo' est vide, veuillez entrer un pseudo!");
					}else{
						if(user.contains(" ")){
							ShowError("Le champ 'Pseudo' ne doit pas contenir des espaces!");
						}else{
							if(password.matches("")){
								ShowError("Le champ 'Mot de passe' est vide, veuillez entrer un mot de passe!");
							}else{
								if(password.contains(" ")){
									ShowError("Le champ 'Mot de passe' ne doit pas contenir des espaces!");
								}else{
									//Verifier si l'utilisateur existe dans la base
									new Asyn_CheckIfUserExist().execute(null,null,null);
								}
							}
						}

					}

				}else{
					ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
				}
			}
		});


	}

	public void ShowError(String message){
		// Builds a new alert on each call; the OK listener is empty, so tapping it only closes the
		// alert, and the caller has already moved on.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.error);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}
	
	/**
	 * Same as ShowError but with the app title and info icon, used for the registration success
	 * message.
	 */
	public void ShowInfo(String message){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("3abber");
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.info);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * First registration step: sends pseudoInscri from the background thread and stores the
	 * returned count in nbLines_insc.
	 */
	private class Asyn_CheckIfPseudoExist extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Afficher ProgressDialog
			chargement_dialog.setMessage("Vérification du pseudo...");
			chargement_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			//Verifier si le pseudo n'est plus utilise
			nbLines_insc=ServerUtilities.CheckIfPseudoALreadyExists(context, pseudoInscri);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			super.onPostExecute(results);
			// The ProgressDialog is dismissed on the failure and taken branches only; on 0 it
			// stays open because Asyn_SendUserInfo changes its message and dismisses it.
			if(nbLines_insc==999||nbLines_insc==100) {
				//En cas de probleme de serveur
				chargement_dialog.dismiss();
				ShowError(
						"Problème de connexion au réseau Internet! Réessayer plus tard!");
			}
			else{
				if (nbLines_insc == 0) {
					//En cas de pseudo n'est plus utilisé
					try {
						//Procedure d'inscription d'utilisateur
						new Asyn_SendUserInfo().execute(null,null,null);
					} catch (Exception ex) {
						ShowError(ex.getMessage());
					}
				} else {
					//En cas de le pseudo est deja utilisé
					chargement_dialog.dismiss();
					ShowError("'" + pseudoInscri
							+ "' est déjà utilisé! Veuillez choisir un autre Pseudo!");
				}
			}
		}
	}

	/**
	 * Automatic login with the saved pseudologin and passwordlogin; unlike Asyn_CheckIfUserExist
	 * it does not rewrite the preferences before opening the next screen.
	 */
	private class Asyn_CheckIfSharedExist extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			//Initialiser le ProgressDialog
			chargement_dialog.setMessage("Connexion en cours...");
			// Made non-cancelable so the back key can't hide the dialog while the request runs.
			chargement_dialog.setCancelable(false);
			chargement_dialog.show();
			json_login=null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			//Verifier si l'utilisateur existe dans la base
			json_login = ServerUtilities.CheckIfUserALreadyExists(getApplicationContext(), pseudologin, passwordlogin);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			super.onPostExecute(results);
			if(json_login==null){
				//En cas de probleme de connexion au serveur
				chargement_dialog.dismiss();
				ShowError("Problème du réseau! Veuillez essayer de nouveau!");
			}
			else {
				//En cas reponse du serveur
				try {
					// Only nbrOfLine of the first object is read, and non-zero means the
					// credentials matched; an empty array or missing key throws JSONException,
					// which is handled below like a network error.
					if(json_login.getJSONObject(0).getInt("nbrOfLine") != 0){
						//En cas de succes de connexion d'utilisateur

						try{
							//Ouverture du menu principal de l'application
							startActivity(new Intent(MenuPrincipal.this, SlidingMenuActivity.class));	
						}catch(Exception e){
							// The finally block runs even if startActivity throws, so once the
							// server accepts the login this activity is always closed.
							e.printStackTrace();
						}
						finally{
							//Fermeture du dialogue de telechargement
							chargement_dialog.dismiss();
							//Fermeture de l'activité de login de l'application
							MenuPrincipal.this.finish();
						}
					}
					else{
						//En cas d'information d'identification deprecié
						chargement_dialog.dismiss();
						// Saved credentials that the server no longer accepts are left in
						// preferences and stay in the fields for a manual retry.
						ShowError("Vos informations d'identification ne sont plus valables! Merci de vous identifier de nouveau!");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					chargement_dialog.dismiss();
					ShowError("Problème du réseau! Veuillez essayer de nouveau!");
				}

			}
		}
	}

	/**
	 * Manual login with the values typed in the fields; on success it replaces the saved profile
	 * before opening the next screen.
	 */
	private class Asyn_CheckIfUserExist extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Initialiser le ProgressDialog
			chargement_dialog.setCancelable(false);
			chargement_dialog.setMessage("Connexion en cours...");
			chargement_dialog.show();
			json_login=null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			//Verifier si l'utilisateur existe dans la base
			json_login = ServerUtilities.CheckIfUserALreadyExists(getApplicationContext(), user, password);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			super.onPostExecute(results);
			if(json_login==null){
				//En cas de probleme de connexion au serveur
				chargement_dialog.dismiss();
				ShowError("Problème du réseau! Veuillez essayer de nouveau!");
			}
			else {
				//En cas de reponse du serveur
				try {
					// Same rule as the automatic login: a non-zero nbrOfLine in the first object
					// means success.
					if(json_login.getJSONObject(0).getInt("nbrOfLine") != 0){
						//En cas de succes de connexion d'utilisateur

						try{
							//Enregistrement des informations d'utilisateur dans SharedPreferences
							SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
							// Every saved value comes from the first reply object, and getString
							// throws if a key is absent, so commit only runs after all seven keys
							// have been read.
							SharedPreferences.Editor editor = settings.edit(); editor.putString("pseudo", json_login.getJSONObject(0).getString("savedPseudo")); 
							editor.putString("password", json_login.getJSONObject(0).getString("savedMDP")); 
							editor.putString("date", json_login.getJSONObject(0).getString("savedNaissance")); 
							editor.putString("gender", json_login.getJSONObject(0).getString("savedGenre")); 
							editor.putString("region", json_login.getJSONObject(0).getString("savedGouver"));
							editor.putString("date_registration", json_login.getJSONObject(0).getString("savedRegistr"));
							editor.putString("last_connection", json_login.getJSONObject(0).getString("savedConnect"));
							// commit writes synchronously before startActivity, so the next screen
							// reads the updated values.
							editor.commit();
							//Ouverture du menu principal de l'application
							startActivity(new Intent(MenuPrincipal.this, SlidingMenuActivity.class));	

						}catch(Exception e){
							e.printStackTrace();
						}
						finally{
							//Fermeture du dialogue de telechargement
							chargement_dialog.dismiss();
							//Fermeture de l'activité de login de l'application
							MenuPrincipal.this.finish();
						}
					}
					else{
						//En cas d'information d'identification incorrectes
						chargement_dialog.dismiss();
						/*Afficher un avertissement
						*/
						ShowError("Pseudo ou Mot de passe incorrect! Veuillez vérifier les informations saisies!");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					chargement_dialog.dismiss();
					ShowError("Problème du réseau! Veuillez essayer de nouveau!");
				}

			}
		}
	}

	/**
	 * Final registration step, started only from Asyn_CheckIfPseudoExist after the pseudo was
	 * found free; it sends the fields filled by the register button.
	 */
	private class Asyn_SendUserInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Changer le message du ProgressDialog
			chargement_dialog.setMessage("Inscription en cours...");
			// server_response is preset to "999" right after the dialog shows, so a reply that
			// never sets it is handled like a server failure.
			chargement_dialog.show();
			//Initialisation du resultat du serveur
			server_response="999";
		}

		@Override
		protected Void doInBackground(Void... params) {
			//Inscription d'utilisateur
			server_response=ServerUtilities.SendUserInfoToServer(context, 
										pseudoInscri, birthDate, gender, 
										regionName, pass);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Any reply other than exactly "999" or "100" counts as success, since matches
			// compares the whole string; e.g. "1000" is treated as success. The registration
			// dialog stays open on failure so the user can retry.
			super.onPostExecute(results);
			//Fermeture du ProgressDialog
			chargement_dialog.dismiss();
			//Analyse de reponse du serveur
			if(!server_response.matches("999")&&!server_response.matches("100"))	{
				//En cas de succes d'inscription
				ShowInfo("Votre inscription est validée! Utilisez votre pseudo et votre mot de passe pour vous connecter!");
				//Fermeture du dialogue d'Inscription
				dialog.dismiss();
				
			}
			else{
				//En cas d'echec du serveur
				ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			}

		}
	}



}
