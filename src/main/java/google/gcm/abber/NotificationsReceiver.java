/*
 * Handles push registration and message callbacks for the app. On registration it keeps the id in
 * a static field and sends it, with the saved pseudo, to the server on a background task. On a
 * message it unwraps the "price" extra, shows it as a custom-layout notification that opens the
 * main menu, saves it as the week's question and resets the voted flag.
 */
package google.gcm.abber;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import tn.abber.server.ServerUtilities;
import tn.k4f.abber.MenuPrincipal;
import tn.k4f.abber.R;

public class NotificationsReceiver extends C2DMBroadcastReceiver {
    public static final String PREFS_Quest_Seamine_NAME = "Question_de_la_semaine_File";

    public static final String PREFS_NAME = "MyPreferencesFile";
    AsyncTask<Void, Void, Void> mRegisterTask;
    SharedPreferences settings;
    SharedPreferences settings_quest;
    String MyString;
    /**
     * Static so the background task can read the id that onRegistration just set; it holds the
     * latest id for the process.
     */
    public static String regestID = "";

    @Override
    protected void onRegistration(Context context, String registrationId) {

        regestID = registrationId;

        Log.e("regID", regestID);



        //server registration
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        new Asyn_SaveData().execute(null, null, null);


    }

    /**
     * Captures the stored "pseudo" (empty if absent) at construction and posts it with the
     * registration id off the main thread; the returned string is not used.
     */
    private class Asyn_SaveData extends AsyncTask<Void, Void, String> {

        Context context;
        String pseudologin = settings.getString("pseudo", "");

        public Asyn_SaveData() {
            super();
        }

        @Override

        protected String doInBackground(Void... params) {
            return ServerUtilities.RegisterGCMUserToServer(context, pseudologin, regestID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    @Override
    protected void onUnregistration(Context context) {
    }

    @Override
    protected void onMessageReceived(Context context, Intent intent) {

        // Messages without a "price" extra change nothing.
        String message = intent.getStringExtra("price");
        String message_ = null;
        if (message != null) {

            try {
                Log.i("message", message);
                // If unwrapping throws, message_ keeps null, and that is what gets shown and
                // stored.
                message_ = removeJSONTag(message);

            } catch (Exception ex) {
            }

            generateNotification(context, message_);


            settings_quest = context.getSharedPreferences(PREFS_Quest_Seamine_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings_quest.edit();
            editor.putString("weekQuestion", message_);

            editor.commit();

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = settings.edit();

            // Each new question resets questionVoted to 0, so it counts as not yet voted.
            editor1.putInt("questionVoted", 0);
            editor1.commit();
        }
    }


    @Override
    protected void onError(Context context, String arg1) {

    }


    /**
     * Removes each {"price": prefix and every closing brace, repeating until no prefix is left,
     * then strips all double quotes; e.g. {"price":"Hi"} becomes "Hi", then Hi.
     */
    public String removeJSONTag(String string) {

        if(!string.contains("{\"price\":"))
            return string.replace("\"","");
        else
            return  removeJSONTag(string.replace("{\"price\":", "").replace("}", ""));
    }


    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, MenuPrincipal.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

         RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, message);

        notification.contentView = contentView;

        notification.contentIntent = intent;

        // The fixed id 0 means each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

}
