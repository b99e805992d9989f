/*
 * Shows one poll question loaded from the server and lets the user vote yes or no on it. Loading
 * is a chain of AsyncTasks started from onCreateView: Asyn_GetQuestion fetches the text; on
 * success it starts Asyn_CheckIfPseudoVotes, which on success starts Asyn_getNoteQuestion and
 * enables the two vote buttons only when the server reports zero votes for
 * SlidingMenuActivity.user. A click puts "0" or "10" in the static value, starts
 * Asyn_Savevalue_question, disables both buttons and shows percentages from noteQ as last fetched.
 * Each task writes a field in doInBackground that its onPostExecute reads back on the UI thread,
 * and the strings "999" and "100" count as server failures.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.DecimalFormat;

import tn.abber.server.ServerUtilities;

@SuppressLint("CutPasteId")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class QuestionsFragment extends Fragment implements View.OnClickListener{
	
	TextView question, bienvenue;
	Button quest_plus, quest_moins;
	String quest, server_response;
	ProgressDialog dialog_loading;
	ConnectionDetector cd;
	/**
	 * Refreshed from ConnectionDetector before each network action, so it holds the state at the
	 * last check, not the current one.
	 */
	Boolean isInternetPresent = false;
	/**
	 * Yes-share in percent from Asyn_getNoteQuestion; the result dialog shows it as Oui and 100
	 * minus it as Non, and 999 marks a failed fetch.
	 */
	double noteQ;
	DecimalFormat df;
	/**
	 * Written by Asyn_CheckIfPseudoVotes: 0 enables voting, 999 and 100 mean the check failed, and
	 * any other count keeps the buttons disabled.
	 */
	public static int nbLines_votes;
	/**
	 * Set by onClick just before Asyn_Savevalue_question starts, and read by that task on its
	 * background thread; being static, it is shared by every instance of this fragment.
	 */
	public static String value ;
	public static final String PREFS_NAME = "MyPreferencesFile";
	private EasyTracker easyTracker = null;
	
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  
	     View rootView = inflater.inflate(R.layout.questions, container, false);
	     
	     easyTracker = EasyTracker.getInstance(getActivity());
			easyTracker.send(MapBuilder.createEvent("Questions",     // Event category (required)
	                "Page",  // Event action (required)
	                "True",   // Event label
	                 null)            // Event value
	                .build()
	            );		

         dialog_loading = new ProgressDialog(getActivity());
         dialog_loading.setTitle("3abber");
         dialog_loading.setIcon(R.drawable.ic_launcher);
         dialog_loading.setCanceledOnTouchOutside(false);
         // At most two fraction digits, so 66.6667 is shown as "66.67" and 40.0 as "40".
         df = new DecimalFormat();
         df.setMaximumFractionDigits(2);
         
         // The "tutorial" preference is written as 1 each time this view is created; commit writes
         // it synchronously.
         SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
       	 SharedPreferences.Editor editor = settings.edit();
       	 editor.putInt("tutorial", 1); 
       	 editor.commit();
         
         bienvenue = (TextView) rootView.findViewById(R.id.nom_user);
         question = (TextView) rootView.findViewById(R.id.Question);
         quest_plus = (Button) rootView.findViewById(R.id.question_plusbtn);        
         quest_moins = (Button) rootView.findViewById(R.id.question_moinsbtn);
        
	     bienvenue.setText("Bienvenue "+SlidingMenuActivity.user);  
	     question.setText("");
	     // Both buttons start disabled with their pressed backgrounds and stay so until the vote
	     // check returns 0.
	     quest_moins.setEnabled(false);
	     quest_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
	     quest_plus.setEnabled(false);
	     quest_plus.setBackgroundResource(R.drawable.likebtn_clicked);
		 cd = new ConnectionDetector(getActivity());
		 isInternetPresent = cd.isConnectingToInternet();
				
		   	   // With no connection the loading chain never starts, so the question stays blank
		   	   // and the buttons stay disabled.
		   	   if(isInternetPresent)
		       {
		    	   new Asyn_GetQuestion().execute(null,null,null);
		       }
		       else 
		       {
		    	   // Internet Connection is not present
		    	   ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
		      	  
		       }	
	     
	     // Listeners are attached in every case; disabled buttons deliver no clicks.
	     quest_plus.setOnClickListener(this);        
	     quest_moins.setOnClickListener(this);	        
	     return rootView;
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // activityStart here and activityStop in onStop bracket the analytics session with the host
	  // activity's lifetime.
	  EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	} 

	@Override
	public void onClick(View v) {
		// Both vote branches differ only in the value sent to the server.
		switch (v.getId())
           {
             
             case R.id.question_moinsbtn :
            	 
            	 easyTracker.send(MapBuilder.createEvent("Questions",     // Event category (required)
                         "Vote",  // Event action (required)
                         "True",   // Event label
                          null)            // Event value
                         .build()
                     );			
            	 
         		cd = new ConnectionDetector(getActivity());
         		isInternetPresent = cd.isConnectingToInternet();

                 // Without a connection nothing is sent and the buttons keep their current state,
                 // so the user can try again.
                 if(isInternetPresent)
                 {
                	 value = "0";
               	  new Asyn_Savevalue_question().execute(null,null,null);
               	  quest_moins.setEnabled(false);
           	      quest_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
           	      quest_plus.setEnabled(false);
           	      quest_plus.setBackgroundResource(R.drawable.likebtn_clicked);
           	      // The percentages come from noteQ as fetched during loading while the save is
           	      // still running, so this vote is not in them; with noteQ at 40 the dialog shows
           	      // Oui 40% and Non 60%.
           	      ShowInfo("Résultat actuel :\n\nOui : "+df.format(noteQ)+"%\nNon : "+df.format(100-noteQ)+"%");
                 }
                 else
                 {
               	  // Internet Connection is not present
               	  ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
               	 
                 }
         		
        
                 break;
                 
             case R.id.question_plusbtn :
            	 
            	 easyTracker.send(MapBuilder.createEvent("Questions",     // Event category (required)
                         "Vote",  // Event action (required)
                         "True",   // Event label
                          null)            // Event value
                         .build()
                     );	
            	 
            	 cd = new ConnectionDetector(getActivity());
         		 isInternetPresent = cd.isConnectingToInternet();

                 if(isInternetPresent)
                 {
                	 // "10" is the yes vote and "0" the no vote; no other value is sent.
                	 value = "10"; 
               	  new Asyn_Savevalue_question().execute(null,null,null);
               	  quest_moins.setEnabled(false);
           	      quest_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
           	      quest_plus.setEnabled(false);
           	      quest_plus.setBackgroundResource(R.drawable.likebtn_clicked);
           	   ShowInfo("Résultat actuel :\n\nOui : "+df.format(noteQ)+"%\nNon : "+df.format(100-noteQ)+"%");  
                 }
                 else
                 {
               	  // Internet Connection is not present
               	  ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
               	 
                 }
                 break;
                 
             default:
             break;
            }
         		
		
	}
	
	
	/**
	 * The OK listener is empty because an AlertDialog button already dismisses the dialog when
	 * pressed.
	 */
	public void ShowInfo(String message)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("3abber");
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.info);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {	
	}
	});
	alertDialog.show();
	}
	
	/**
	 * Same as ShowInfo but titled "Erreur" with the error icon.
	 */
	public void ShowError(String message)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.error);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {	
	}
	});
	alertDialog.show();
	}
	
	/**
	 * Asks the server how many votes the current user has made, then unlocks voting or keeps it
	 * locked and starts fetching the current score.
	 */
	private class Asyn_CheckIfPseudoVotes extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute(); 
			
			}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			nbLines_votes = ServerUtilities.CheckIfPseudoALreadyVotes(getActivity(),SlidingMenuActivity.user);
				
			return null;
					}
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    	// Failure codes stop the chain here, so the score is never fetched and the buttons
	    	// stay disabled.
	    	if (nbLines_votes!=999 && nbLines_votes!=100)
			{
	    		// The score is fetched whether or not the user has voted, so the result dialog has
	    		// a value either way.
	    		new Asyn_getNoteQuestion().execute(null,null,null);
	    	   // 0 means no vote is stored for this user, the only case in which the buttons
	    	   // become usable.
	    	   if (nbLines_votes==0)
	    		 {
	    		 //user not evaluated yet
	    		 Log.e("action", "not voted yet");
	    		 quest_moins.setEnabled(true);
	    		 quest_moins.setBackgroundResource(R.drawable.dislikebutton);
	      	     quest_plus.setEnabled(true);
	      	     quest_plus.setBackgroundResource(R.drawable.likebutton);
	      	     }
	      		else 
	      		{
	      			//user evaluated
	      			Log.e("action", "already voted");
	      			quest_moins.setEnabled(false);
		      	    quest_moins.setBackgroundResource(R.drawable.dislikebtn_clicked);
		      	    quest_plus.setEnabled(false);
		      	    quest_plus.setBackgroundResource(R.drawable.likebtn_clicked);
	      		}}
	      	else ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
	    	
	    	
	    }}
	
	/**
	 * First task of the loading chain; the progress dialog covers only this question fetch.
	 */
	private class Asyn_GetQuestion extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute(); 
			dialog_loading.setMessage("Chargement...");				
			dialog_loading.show();
			
			}
		
		@Override
		protected Void doInBackground(Void... params) {
		
           quest= ServerUtilities.GetQuestion(getActivity());
			
				
			return null;
					}
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result); 
	        // matches with these literal patterns needs the whole string to equal them, so "999"
	        // fails here but "1999" would be shown as a question.
	        if (quest.matches("999") ||  quest.matches("100"))
			{
	         ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
					          	     
			}
	      		else
	      		{new Asyn_CheckIfPseudoVotes().execute(null,null,null);
	      		question.setText(quest);  }
	        // Dismissed on both branches, so a failed fetch does not leave the dialog open.
	        dialog_loading.dismiss();		
	    }}
	
	private class Asyn_Savevalue_question extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute(); 
			// Cleared before each send so a response from an earlier vote cannot be mistaken for
			// this one.
			server_response="";
			}
		
		@Override
		protected Void doInBackground(Void... params) {
		server_response = ServerUtilities.SendVotesToServer_question (getActivity(),value,SlidingMenuActivity.user);
	 return null;
					}
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    	// On success nothing is shown, since onClick already disabled the buttons and
	    	// displayed the result.
	    	if (server_response.matches("999") ||   server_response.matches("100"))
			{
	    	ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			}
		}}
	
	@SuppressLint("HandlerLeak")
	private class Asyn_getNoteQuestion extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute(); 
			
			}
		
		@Override
		protected Void doInBackground(Void... params) {
      // Runs on a background thread; the value is only checked once onPostExecute is back on the
      // UI thread.
      noteQ = ServerUtilities.GetRubriqueNotesQuestion(getActivity());
			
				
			return null;
					}
		@SuppressLint("HandlerLeak")
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);  
	        // 100 is a valid score, so only 999 marks a failure. Then an error is shown and noteQ
	        // keeps that value.
	        if (noteQ == 999)
			{
	        	ShowError("Problème de connexion au réseau Internet! Réessayer plus tard!");
			}     	
			}}


}
