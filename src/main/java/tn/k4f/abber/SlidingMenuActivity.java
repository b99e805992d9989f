/*
 * Hosts a navigation drawer whose eight entries swap content fragments into frame_container
 * through displayView, and it keeps the action bar title in step with the drawer state. During
 * creation it reads the stored "pseudo" into the static user field, sends a C2DM registration
 * intent, picks the first screen, and shows a news dialog until the user ticks its checkbox. The
 * drawer toggle switches the title between MTitle, the current section, and MenuTitle, the
 * activity title, as the drawer closes and opens. The last drawer entry clears the stored account
 * fields, starts MenuPrincipal and finishes this activity. onCreate must build the toggle before
 * onPostCreate calls syncState on it.
 */
package tn.k4f.abber;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import tn.abber.server.CommonUtilities;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SlidingMenuActivity extends Activity {
	private DrawerLayout MenuLayout;
	private ListView MenuList;
	private ActionBarDrawerToggle SlidingMenuToggle;
	 
	/**
	 * Title of the section on screen; the setTitle override writes it and onDrawerClosed puts it
	 * back in the action bar.
	 */
	private CharSequence MTitle;
	public static String user, questionoftheweek;

	/**
	 * Activity title captured once in onCreate and shown while the drawer is open.
	 */
	private CharSequence MenuTitle;
	private String[] SlidingMenuTitles;
	/**
	 * Only valid inside onCreate, because the array is recycled once the icon ids are read.
	 */
	private TypedArray SlidingMenuIcons;

	private ArrayList<SlidingMenuItem> SlidingMenuDrawerItems;
	private SlidingMenuListAdapter adapter;
	ConnectionDetector cd;
	Context context=this;
	Boolean isInternetPresent = false;
	ProgressDialog progdialog;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// user becomes an empty string when nothing was stored, and news defaults to 0, which
		// makes the news dialog show.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		user=settings.getString("pseudo","");
		int news=settings.getInt("news_3abber", 0);

	    Log.e("gcm***", "sending");
	    // The intent carries a PendingIntent under "app" and the sender id under "sender";
	    // startService delivers it.
	    Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	    registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
	    registrationIntent.putExtra("sender", CommonUtilities.SENDER_ID);
	    startService(registrationIntent);
	    Log.e("gcm***", "done sending");

		MTitle = MenuTitle = getTitle();

		SlidingMenuTitles = getResources().getStringArray(R.array.abber_drawer_items);
		SlidingMenuIcons = getResources().obtainTypedArray(R.array.abber_drawer_icons);

		MenuLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		MenuList = (ListView) findViewById(R.id.list_slidermenu);


		SlidingMenuDrawerItems = new ArrayList<SlidingMenuItem>();

		// The list position of each entry is the case number that displayView switches on, so both
		// arrays need at least eight entries; a missing icon gives -1 from getResourceId.
		SlidingMenuDrawerItems.add(new SlidingMenuItem(SlidingMenuTitles[0], SlidingMenuIcons.getResourceId(0,-1)));
		SlidingMenuDrawerItems.add(new SlidingMenuItem(SlidingMenuTitles[1], SlidingMenuIcons.getResourceId(1,-1)));
		SlidingMenuDrawerItems.add(new SlidingMenuItem(SlidingMenuTitles[2], SlidingMenuIcons.getResourceId(2,-1)));
		SlidingMenuDrawerItems.add(new SlidingMenuItem(SlidingMenuTitles[3], SlidingMenuIcons.getResourceId(3,-1)));
		SlidingMenuDrawerItems.add(new SlidingMenuItem(SlidingMenuTitles[4], SlidingMenuIcons.getResourceId(4,-1)));		
		SlidingMenuDrawerItems.add(new SlidingMenuItem(SlidingMenuTitles[5], SlidingMenuIcons.getResourceId(5,-1)));
		SlidingMenuDrawerItems.add(new SlidingMenuItem(SlidingMenuTitles[6], SlidingMenuIcons.getResourceId(6,-1)));
		SlidingMenuDrawerItems.add(new SlidingMenuItem(SlidingMenuTitles[7], SlidingMenuIcons.getResourceId(7,-1)));

		// The resource ids are plain ints, so they stay usable after the TypedArray is recycled.
		SlidingMenuIcons.recycle();

		MenuList.setOnItemClickListener(new SlideMenuClickListener());

		adapter = new SlidingMenuListAdapter(getApplicationContext(),SlidingMenuDrawerItems);
		MenuList.setAdapter(adapter);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		SlidingMenuToggle = new ActionBarDrawerToggle(this, MenuLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(MTitle);

				// Makes the framework call onPrepareOptionsMenu again for the new drawer state.
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(MenuTitle);

				invalidateOptionsMenu();
			}
		};

		// Without this listener the toggle gets no slide events, and neither title callback runs.
		MenuLayout.setDrawerListener(SlidingMenuToggle);

		// A fragment is chosen only on a fresh start; after recreation the FragmentManager
		// restores the one already shown.
		if (savedInstanceState == null) {
			// When tutoTest is 0, the tutorial at position 5 opens first; any other value opens
			// position 0.
			if(MenuPrincipal.tutoTest==0){
				displayView(5);
			}else{
				displayView(0);
			}
		}
		// Because the dialog is not cancelable, only the OK button closes it. Only OK with the box
		// ticked stores 1, so the dialog reappears on every launch until then.
		if(news==0){
        	final Dialog news_dialog = new Dialog(this);
        	news_dialog.setContentView(R.layout.news);
        	news_dialog.setTitle("News 3abber");
        	news_dialog.setCancelable(false);
        	// The dialog's own title view is fetched by the platform id so its colour, centring
        	// and bold face can be set.
        	TextView title=(TextView)news_dialog.findViewById(android.R.id.title);
        	title.setTextColor(Color.rgb(42,155,195));
        	title.setGravity(Gravity.CENTER);
        	title.setTypeface(Typeface.DEFAULT_BOLD);
        	final CheckBox afficher=(CheckBox)news_dialog.findViewById(R.id.cbValid);
        	
        	final Button google_play = (Button) news_dialog.findViewById(R.id.btnGooglePlay);
        	google_play.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    		    	// The tracker is obtained on the click and sends the event before the store
    		    	// page opens.
    		    	easyTracker = EasyTracker.getInstance(SlidingMenuActivity.this);
    				easyTracker.send(MapBuilder
    						.createEvent("News",// category
    								"Google Play", // action
    								"True",// label
    								null)           // value
    								.build());
    				goToPlayStoreMarket("tn.k4f.edder3");
    				}
    			});       	
        	
        	final Button okay = (Button) news_dialog.findViewById(R.id.btnExit);
        	okay.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				news_dialog.dismiss();
    				// The checkbox is read after dismiss; the dialog's views still exist, so its
    				// state is intact.
    				if(afficher.isChecked()){
    					SharedPreferences params_settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    					SharedPreferences.Editor editor = params_settings.edit();
    					editor.putInt("news_3abber", 1);
    					editor.commit();
    					}
    				}
    			});       	
        	news_dialog.show();
        }
	}
	/**
	 * super is never called, so Back always asks for confirmation: "Oui" finishes the activity,
	 * and "Non" cancels the dialog and stays.
	 */
	@Override
	public void onBackPressed() {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	    	builder.setMessage("Voulez-vous vraiment quitter 3abber?")
	    	.setTitle("3abber")
	    	.setCancelable(false)	    	
	    	.setIcon(R.drawable.info)
	    	.setPositiveButton("Oui",
	    			new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int id){
	    			finish();

	    		}
	    	})
	    	.setNegativeButton("Non",
	    			new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int id){

	    			dialog.cancel();
	    		}
	    	});
	    	
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    }
	@Override
	 public void onStart() {
	   super.onStart();
	   // Paired with activityStop in onStop so analytics sees each visible period.
	   EasyTracker.getInstance(this).activityStart(this); 
	 }
	 @Override
	 public void onStop() {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this); 
	 }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home button to open or close the drawer; other items
		// fall through to super.
		if (SlidingMenuToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	private class SlideMenuClickListener implements
	AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			displayView(position);
		}
	}

	/**
	 * Maps a drawer position to a screen: 0 to 6 create a fragment that replaces frame_container,
	 * and 7 logs out. For example, position 3 shows QuestionsFragment, checks row 3, sets the
	 * title to SlidingMenuTitles[3] and closes the drawer.
	 */
	private void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new NotezFragment();
			break;
		case 1:{
			fragment = new PodcastsFragment();
			break; }
		case 2:{
			fragment = new RecordingFragment();
			break; }
		case 3:
			fragment = new QuestionsFragment();
			break;
		case 4:{
			fragment = new WebFragment();
			break;
		}
		case 5:
			fragment = new TutorielFragment();
			break;
		case 6:
			fragment = new AproposFragment();
			break;	
		case 7:
			try{
				// Position 7 blanks the seven stored account strings and opens MenuPrincipal;
				// fragment stays null, so the else branch below logs.
				fragment=null;
				try{
					
					
					 SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					  SharedPreferences.Editor editor = settings.edit();
					  editor.putString("pseudo", "");
					  editor.putString("password", "");
					  editor.putString("date", "");
					  editor.putString("gender", "");	
					  editor.putString("region","");
					  editor.putString("date_registration", "");	
					  editor.putString("last_connection", "");	
					  // Commit the edits!
					  editor.commit();
					startActivity(new Intent(SlidingMenuActivity.this, MenuPrincipal.class));
				}catch(Exception e){
					e.printStackTrace();
				}
			}finally{
				// Runs even if writing the preferences or starting the activity throws, so this
				// activity always closes on this path.
				finish();
				}
			break;

		default:
			break;
		}

		// Reached only for positions 0 to 6; position 7 and any other value take the else branch.
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, fragment).commit();

			MenuList.setItemChecked(position, true);
			MenuList.setSelection(position);
			// Goes through the setTitle override, so MTitle keeps this title for when the drawer
			// closes again.
			setTitle(SlidingMenuTitles[position]);
			MenuLayout.closeDrawer(MenuList);
		} else {

			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		MTitle = title;
		getActionBar().setTitle(MTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after any state restore, so the drawer indicator matches whether the drawer is
		// open.
		SlidingMenuToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Forwarded so the toggle can refresh its indicator for the new configuration.
		SlidingMenuToggle.onConfigurationChanged(newConfig);
	}

	public static final String PREFS_NAME = "MyPreferencesFile";

	/**
	 * The OK listener is empty; pressing the button dismisses the dialog on its own.
	 */
	public void ShowInfo(String s){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("3abber");
		alertDialog.setMessage(s);
		alertDialog.setIcon(R.drawable.info);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		}});
		alertDialog.show();
	}
	public void ShowError(String s){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(s);
		alertDialog.setIcon(R.drawable.error);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		}});
		alertDialog.show();
	}
	private EasyTracker easyTracker = null;
    /**
     * Opens the Play Store page for the given package through a market URI. If no app handles the
     * URI, startActivity throws ActivityNotFoundException, and an error dialog is shown instead.
     */
    private void goToPlayStoreMarket(String package_name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + package_name));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ShowError("Google Play n'est pas disponible sur cet appareil!");
        }
    }
}
