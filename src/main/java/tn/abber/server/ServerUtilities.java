/*
 * Wraps each client-to-server call of the app in one blocking static method. Each method builds a
 * new Apache HttpClient with a 15-second connect timeout and a 10-second read timeout, then POSTs
 * form fields (or, for the upload, a raw file) to an endpoint URL held in CommonUtilities.
 * Write-style methods return the HTTP status code as text. Query-style methods read the reply body
 * as ISO-8859-1 text, parse it as a JSON array, and return one field, a joined string or the whole
 * array. No method throws: the two timeouts map to fixed return values, and every other error is
 * logged and falls through to a default such as 0, "" or null; the only shared state is
 * nbrRecords, which getListRecords overwrites.
 */
package tn.abber.server;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances. Every method call builds its own
 * client, parameters and request, and nothing is pooled or reused between two calls.
 */
public final class ServerUtilities {
    /**
     * Connect timeout in milliseconds, handed to HttpConnectionParams.setConnectionTimeout in
     * every method. When opening the connection takes longer than 15000 ms, the client throws
     * ConnectTimeoutException, which each method turns into its first fixed return value (usually
     * 999, "999" or null).
     */
    public static final int CONN_WAIT_TIME = 15000;
    /**
     * Socket read timeout in milliseconds, handed to setSoTimeout. It limits each wait for
     * incoming data, not the whole call, so a reply that trickles in can take longer than 10000 ms
     * in total. A stall past it inside execute raises SocketTimeoutException and the method's
     * second fixed return value.
     */
    public static final int CONN_DATA_WAIT_TIME = 10000;
    /**
     * Number of elements in the array parsed by the last getListRecords call. It stays 0 until
     * that method has parsed a reply, and it is written only after the whole loop ran. A timeout,
     * an unreadable body or a bad element therefore leaves the previous count in place.
     */
    public static int nbrRecords=0;
    /*
     * send votes to the server
     */
    public static final String SendVotesToServer(final Context context, String val,String user,String id_c){
      // Posts val, user and idC to CommonUtilities.URL_SAVEVOTE and returns the HTTP status as
      // text, for example "200" when the server answers 200. status starts at 0, so any failure
      // other than the two timeouts yields "0". A connect timeout yields "999" and a read timeout
      // "100".
      int status=0;
      try {

          // The order of adds fixes the order of the pairs in the url-encoded body, here val,
          // user, idC. UrlEncodedFormEntity percent-encodes each value, and its constructor can
          // throw the UnsupportedEncodingException handled below.
          ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

          nameValuePairs.add(new BasicNameValuePair("val",val));
          nameValuePairs.add(new BasicNameValuePair("user",user));
          nameValuePairs.add(new BasicNameValuePair("idC",id_c));
          try {
              // The parameters are created per call and only affect the client built from them on
              // the next lines; changing the constants changes every method at once.
              HttpParams httpParameters = new BasicHttpParams();
              HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
              HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
    		  HttpClient httpclient = new DefaultHttpClient(httpParameters);
    		  HttpPost httppost = new HttpPost(CommonUtilities.URL_SAVEVOTE);
    		  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		  // execute blocks until the status line arrives or a timeout fires; only the status
    		  // code is read afterwards and the reply body is left unread.
    		  HttpResponse response = httpclient.execute(httppost);
    		  status = response.getStatusLine().getStatusCode();
              Log.e("statuuuuuuuu",""+ status);
        } catch(ConnectTimeoutException e) {
            Log.e("Connection time out", e.toString());
            return "999";
        } catch (SocketTimeoutException e) {
            Log.d("SocketTimeoutException",e.toString());
            return "100";
        }catch (UnsupportedEncodingException e) {
            Log.e("error 1",e.toString());
        } catch (ClientProtocolException e) {
            Log.e("error 21",e.toString());
        } catch (IOException e) {
            Log.e("error 3",e.toString());
        }
    } catch (Exception e) {
            Log.e("error 4",e.toString());
    }
	// Callers tell outcomes apart only by this string: a real HTTP code such as "200" or "404",
	// "0" for a logged error, or the two timeout values returned earlier.
	return Integer.toString(status);
    }

    /**
     * Same request building, timeouts and error mapping as SendVotesToServer, but it posts only
     * val and user, without idC, to URL_SAVEVOTE_QUESTION.
     */
    public static final String SendVotesToServer_question(final Context context, String val,String user){
        int status=0;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("val",val));
            nameValuePairs.add(new BasicNameValuePair("user",user));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                // Only the endpoint and the field set differ from the method above; a status of
                // 500, for instance, comes back as "500", not as an error code of this class.
                HttpPost httppost = new HttpPost(CommonUtilities.URL_SAVEVOTE_QUESTION);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                status = response.getStatusLine().getStatusCode();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        // Returns the status as text, "0" when a non-timeout error was logged.
        return Integer.toString(status);
    }

    /*
     * Send User Informations to the server
     */
    public static final String SendUserInfoToServer(final Context context, String userName,String date,String gender,String region,String password){
        // Posts userName, date, gender, region and password to URL_SAVEUSER and returns the HTTP
        // status as text. The fixed values are the same: "999" for a connect timeout, "100" for a
        // read timeout, "0" for any other logged error.
        int status=0;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            nameValuePairs.add(new BasicNameValuePair("date",date));
            nameValuePairs.add(new BasicNameValuePair("gender",gender));
            nameValuePairs.add(new BasicNameValuePair("region",region));
            // The keys used here are what the request carries. CheckIfUserALreadyExists sends the
            // same secret under the key pwd instead of password, so the two methods do not share
            // field names.
            nameValuePairs.add(new BasicNameValuePair("password",password));

            try {

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_SAVEUSER);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                status = response.getStatusLine().getStatusCode();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        return Integer.toString(status);
    }

    /*
     * check if user exists to server
     */
    public static final JSONArray CheckIfUserALreadyExists(final Context context, String userName,String password){
        // Posts userName and pwd to URL_CHECKUSER and returns the reply parsed as a JSON array.
        // json_result starts as null, so the method returns null both on either timeout and
        // whenever the body is missing or is not a JSON array. A caller has to null-check before
        // reading it.
        InputStream inputStream = null;
        String result = "";
        JSONArray json_result=null;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            nameValuePairs.add(new BasicNameValuePair("pwd",password));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_CHECKUSER);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // The body stream is kept and read after this try block. If execute failed with a
                // non-timeout error, inputStream stays null and the reading step below fails in
                // its turn.
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return null;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return null;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }

        //convert response to string
        try{
            // Reading happens outside the request's try. With a null stream the InputStreamReader
            // constructor throws, the handler below logs it, and result stays "". The buffer size
            // of 8 characters only affects efficiency. Lines are rejoined with "\n", so the text
            // always ends with a newline, which the JSON parser skips as whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            // new JSONArray("") throws, as does a body holding an object instead of an array. The
            // empty handler then leaves json_result at null.
            json_result=new JSONArray(result);
        }catch(Exception e){

        }
        return json_result;
    }

    /*
     * check if Pseudo exists to server
     */
    public static final int CheckIfPseudoALreadyExists(final Context context, String userName){
        // Posts userName to URL_CHECKPSEUDO and returns the nbrOfLine value from the reply. It
        // returns 999 on a connect timeout, 100 on a read timeout, and 0 when the request, the
        // read or the parse failed.
        InputStream inputStream = null;
        String result = "";
        int numberOfLines = 0;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_CHECKPSEUDO);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // getContent hands over the live stream; it must be read before the client is
                // discarded, which the next block does right away.
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return 999;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return 100;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }

        //convert response to string
        try{
            // Same reading step as in CheckIfUserALreadyExists: a null stream or a failed read
            // leaves result as "", which then fails to parse and keeps numberOfLines at 0.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(result);
            // Each element overwrites numberOfLines, so only the last one counts:
            // [{"nbrOfLine":1},{"nbrOfLine":3}] gives 3 and [] gives 0. An element without
            // nbrOfLine makes getInt throw, which ends the loop and keeps the value read before
            // it.
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                numberOfLines=json_data.getInt("nbrOfLine");
            }
        }catch(Exception e){

        }
        Log.e("numberOfLines: ",numberOfLines+" ");


            // A 0 here can mean either a reply with nbrOfLine 0 or a failed call; the two cases
            // return the same number.
            return numberOfLines;
    }

    /*
     * Get last time user voted to server
     */
    public static final String getLastTimeUserVote(final Context context, String userName,String rubrique){
        // Posts userName and the rubrique argument, under the key id_col, to URL_TIMEOFVOTE. It
        // returns the two time strings from the reply joined into one, or "999" or "100" on the
        // two timeouts.
        InputStream inputStream = null;
        String result = "";
        String currentTime = null;
        String lastTime= null;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            nameValuePairs.add(new BasicNameValuePair("id_col",rubrique));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_TIMEOFVOTE);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // As elsewhere, a non-timeout failure here leaves inputStream null, and the parse
                // below then leaves both times null.
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }

        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            // The loop keeps the pair from the last element. The two getString calls run in
            // sequence, so an element with currentTime but no lastTime sets the first and then
            // throws, leaving lastTime from an earlier element or null.
            JSONArray jArray = new JSONArray(result);
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                currentTime=json_data.getString("currentTime");
                lastTime = json_data.getString("lastTime");
            }
        }catch(Exception e){

        }
        Log.e("currentTime",""+currentTime);
        Log.e("lastTime",""+lastTime);
        // Joins the values with the literal "alo" as separator: currentTime "X" and lastTime "Y"
        // give "XaloY". When nothing was parsed, both are null and string concatenation yields
        // "nullalonull". Splitting on "alo" gives back exactly two parts only if neither value
        // contains that text.
        return currentTime+"alo"+lastTime;
    }


    /*
     * register GCM users to server
     */
    public static final String RegisterGCMUserToServer(final Context context, String pseudo, String regId){
        Log.e("task","register gcm users");
        // Posts pseudo and regId to URL_GCMtoSERVER and returns the HTTP status as text, with the
        // same "999", "100" and "0" outcomes as the other write methods.
        int status=0;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("pseudo",pseudo));
            // regId is sent unchanged as a form value; the server side decides what to do with a
            // duplicate, this method only reports the status it answers with.
            nameValuePairs.add(new BasicNameValuePair("regId",regId));

            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_GCMtoSERVER);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                status = response.getStatusLine().getStatusCode();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                // Only the log tags differ from the other methods; the fall-through to "0" is
                // identical.
                Log.e("erreur 1", ""+e.toString());
            } catch (ClientProtocolException e) {
                Log.e("erreur 2",""+e.toString());
            } catch (IOException e) {
                Log.e("erreur 3",""+e.toString());
            }
        } catch (Exception e) {
            Log.e("erreur 4",""+e.toString());
        }
        return Integer.toString(status);
    }

    /*
     * Get the question from server
     */
    public static final String GetQuestion(final Context context){
        // Posts an empty form body to URL_GET_QUESTION and returns the name field of the last
        // array element. It returns "" when nothing was parsed, and "999" or "100" on the two
        // timeouts, which share the return type with the question text itself.
        InputStream inputStream = null;
        String result = "";
        String quest="";
        try {
            // No pairs are added, yet a POST with an empty url-encoded entity is still sent, so
            // the request shape matches every other query method.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_GET_QUESTION);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(result);
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                // For [{"name":"A"},{"name":"B"}] the result is "B". If the last element lacks
                // name, getString throws and the value from the element before it stays.
                quest=json_data.getString("name");
            }
        }catch(Exception e){

        }
        Log.e("question: ",quest+" ");
        return quest+"";
    }

    /*
     * Get Question Note
     */
    public static double GetRubriqueNotesQuestion(final Context context){
        // Posts an empty form body to URL_GETNOTEQUEST and returns note_quest of the last element
        // as a double. It returns 999 for both kinds of timeout and 0.0 when the request, read or
        // parse failed.
        InputStream inputStream = null;
        String result = "";
        double noteQuestion=0;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_GETNOTEQUEST);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                // The literal 999 is widened to the double 999.0 by the return type.
                return 999;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                // 100 is a real score here, so a timeout takes the other failure value.
                return 999;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }

        //convert response to string
        try{
            // A failed read leaves result empty, so the parse below throws and noteQuestion keeps
            // its starting 0.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(result);
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                // For [{"note_quest":4.5}] this yields 4.5; with several elements only the last
                // value is returned.
                noteQuestion=json_data.getDouble("note_quest");
            }
        }catch(Exception e){

        }
        Log.e("note_quest: ",noteQuestion+" ***");
        return noteQuestion;
    }

    /*
     * check if Pseudo already voted to server
     */
    public static final int CheckIfPseudoALreadyVotes(final Context context, String userName){
        // Posts userName to URL_CHECKQUESTIONVOTE and returns nbrOfLine from the last array
        // element. It returns 999 or 100 on the two timeouts and 0 when the request, read or parse
        // failed, the same as a reply holding 0.
        InputStream inputStream = null;
        String result = "";
        int numberOfLines = 0;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_CHECKQUESTIONVOTE);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // A non-timeout failure leaves the stream null, which the next block turns into an
                // empty result.
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return 999;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return 100;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }

        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(result);
            // [] leaves the count at 0, and only the last element is kept when several arrive.
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                numberOfLines=json_data.getInt("nbrOfLine");
            }
        }catch(Exception e){

        }
        Log.e("numberOfLines: ",numberOfLines+" ");
        return numberOfLines;
    }

    /*
     * send Record Info To the Server
     */
    public static final String SendRecordInfoToServer(final Context context, String userName,String filename,String categorie){
        // Posts userName, filename and categorie to URL_SAVERECORD and returns the HTTP status as
        // text. It sends only the record's details, not the audio itself, which SendFileToServer
        // uploads in a separate request. Timeout and error outcomes are "999", "100" and "0".
        int status=0;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            nameValuePairs.add(new BasicNameValuePair("filename",filename));
            // The key is spelled categorie; it must match the name the endpoint reads.
            nameValuePairs.add(new BasicNameValuePair("categorie",categorie));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_SAVERECORD);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                status = response.getStatusLine().getStatusCode();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        return Integer.toString(status);
    }
    /*
     * send the Record file To the Server
     */
    public static final String SendFileToServer(final Context context, File file, String filename){
        // Uploads the given file as the raw request body to URL_SENDFILETOSERVER, with the name
        // passed in the query string, and returns the HTTP status as text. It returns "999" or
        // "100" on the two timeouts and "0" otherwise on failure.
        int status=0;
        try {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                // URLEncoder turns the name into ISO-8859-1 form encoding, so "my file.m4a"
                // becomes "my+file.m4a". The UnsupportedEncodingException it may throw has no
                // handler of its own; being an IOException, it reaches the "error 3" handler and
                // the method returns "0".
                HttpPost httppost = new HttpPost(CommonUtilities.URL_SENDFILETOSERVER+"?filename="+URLEncoder.encode(filename, "iso-8859-1"));
                // FileEntity sends the file's bytes unchanged, labelled audio/mp4. A file that
                // cannot be opened surfaces as an IOException from execute and also ends in "0".
                httppost.setEntity(new FileEntity(file, ContentType.create("audio/mp4")));
                HttpResponse response = httpclient.execute(httppost);
                // Only the status is read; the reply body of the upload is left unread.
                status = response.getStatusLine().getStatusCode();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        return Integer.toString(status);
    }
    /*
     * send Record vote To the Server
     */
    public static final String updateRecordVoice(final Context context, String idRec){
        // Posts idRec to URL_UPDATERECORD and returns the HTTP status as text. Connect timeout
        // gives "999", read timeout "100", and any other logged error "0".
        int status=0;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("idRec",idRec));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_UPDATERECORD);
                // The form body is just idRec=<value>, percent-encoded by the entity.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                status = response.getStatusLine().getStatusCode();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        return Integer.toString(status);
    }
    /*
     * get list records
     */
    public static final String getListRecords(final Context context){
        // Posts an empty form body to URL_GETLISTRECORDS and returns every element's file and
        // likes fields flattened into one space-separated string. As a side effect it stores the
        // element count in nbrRecords. It returns "999" or "100" on the two timeouts and "" when
        // nothing was parsed.
        InputStream inputStream = null;
        String result = "";
        String file="";
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_GETLISTRECORDS);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // On a timeout the method returns before the parse, so nbrRecords keeps whatever
                // the previous call left.
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        //convert response to string
        try{
            // An empty or failed read leaves result as "", and the parse then throws before
            // nbrRecords is touched.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(result);
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                // [{"file":"a.m4a","likes":"2"},{"file":"b.m4a","likes":"0"}] builds "a.m4a 2
                // b.m4a 0 " with a trailing space. Splitting it on spaces gives value pairs in
                // array order, and only while no file name contains a space.
                file+=json_data.getString("file")+" "+json_data.getString("likes")+" ";
            }
            // Written only after the loop finished, so it always equals the number of pairs in the
            // returned string. An element missing a key ends the loop early; the string then holds
            // the pairs read so far while nbrRecords stays unchanged.
            nbrRecords=jArray.length();
        }catch(Exception e){

        }
        Log.e("note: ",file+" ");
        // On success, callers read nbrRecords right after this returns to know how many pairs the
        // string holds.
        return file;
    }
    /*
     * Get record votes
     */
    public static final int getRecordVotes(final Context context, String idRec){
        // Posts idRec to URL_GETNBRRECORDVOTES and returns note_record of the last array element.
        // Either timeout gives Integer.MAX_VALUE, and any other failure gives 0.
        InputStream inputStream = null;
        String result = "";
        int nbr=0;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("idRec",idRec));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_GETNBRRECORDVOTES);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                // Integer.MAX_VALUE serves as the timeout result here instead of 999 or 100. A
                // caller that adds to it before checking gets an overflow, for example MAX_VALUE +
                // 1 wraps to Integer.MIN_VALUE.
                return Integer.MAX_VALUE;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return Integer.MAX_VALUE;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        //convert response to string
        try{
            // The same body-reading step as in the other query methods; an empty result keeps nbr
            // at 0.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(result);
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                // For [{"note_record":7}] the method returns 7; several elements leave only the
                // last value.
                nbr=json_data.getInt("note_record");
            }
        }catch(Exception e){

        }
        Log.e("note: ",nbr+" ");
        return nbr;
    }
    /*
     * Save Records Votes to server
     */
    public static final String SaveRecordVotesToServer(final Context context, String userName,String filename){
        // Posts userName and filename to URL_SAVERECORDVOTE and returns the HTTP status as text.
        // The outcomes are "999" for a connect timeout, "100" for a read timeout, and "0" for any
        // other logged error.
        int status=0;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            // The filename value goes into the form body here, while SendFileToServer sends a
            // filename in the query string; the two requests carry it differently.
            nameValuePairs.add(new BasicNameValuePair("filename",filename));

            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_SAVERECORDVOTE);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                status = response.getStatusLine().getStatusCode();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return "999";
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return "100";
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        return Integer.toString(status);
    }

    /*
     * check if Pseudo already voted for a record to server
     */
    public static final int CheckIfPseudoALreadyVotesRecord(final Context context, String userName, String filename){
        // Posts userName and filename to URL_CHECKRECORDVOTE and returns nbrOfLine from the last
        // array element. It returns 999 or 100 on the two timeouts and 0 when the request, read or
        // parse failed.
        InputStream inputStream = null;
        String result = "";
        int numberOfLines = 0;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            nameValuePairs.add(new BasicNameValuePair("filename",filename));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_CHECKRECORDVOTE);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // A null stream after a logged failure leads the next block to produce an empty
                // result and the count to stay 0.
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return 999;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return 100;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }

        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(result);
            // A reply of [] or a body that is not an array both end with 0, so the answer is
            // indistinguishable from an explicit nbrOfLine of 0.
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                numberOfLines=json_data.getInt("nbrOfLine");
            }
        }catch(Exception e){

        }
        Log.e("numberOfLines: ",numberOfLines+" ");

        return numberOfLines;
    }

    /*
     * check if Pseudo is blocked from recording
     */
    public static final int CheckIfPseudoALreadyRecords(final Context context, String userName){
        // Posts userName to URL_CHECKRECORDBLOC and returns the isBlocked value from the last
        // array element. It returns 999 or 100 on the two timeouts. A failed request, read or
        // parse returns 0, the same as a reply with isBlocked 0.
        InputStream inputStream = null;
        String result = "";
        int isBlocked = 0;
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_CHECKRECORDBLOC);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // The status code is only logged; a reply with an error status is still read and
                // parsed like a normal one.
                inputStream = response.getEntity().getContent();
                Log.e("statuuuuuuuu",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return 999;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return 100;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }

        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(result);
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                // Only the last element's value is kept, and an element without isBlocked ends the
                // loop with the value read so far.
                isBlocked=json_data.getInt("isBlocked");
            }
        }catch(Exception e){

        }
        Log.e("numberOfLines: ",isBlocked+" ");

        return isBlocked;
    }

    /*
     * check if User blocked to server
     */
    public static final JSONArray CheckIfBlockedUser(final Context context, String userName){
        // Posts userName to URL_CHECKIFBLOCKEDUSER and returns the whole reply as a JSON array.
        // json_result starts as an empty array, so a failed request, read or parse yields [],
        // whereas CheckIfUserALreadyExists yields null in that case. null comes back only on the
        // two timeouts.
        InputStream inputStream = null;
        String result = "";
        JSONArray json_result = new JSONArray();
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userName",userName));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_CHECKIFBLOCKEDUSER);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // A non-timeout failure leaves inputStream null; the empty starting array is then
                // what the method returns.
                inputStream = response.getEntity().getContent();
                Log.e("status",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return null;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return null;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }

        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            // On a parse error the empty handler keeps the starting empty array.
            json_result=new JSONArray(result);
        }catch(Exception e){

        }
        // json_result cannot be null at this point, because the only null returns happen on the
        // timeout paths above, so toString is always reachable.
        Log.i("Test Vote: ", json_result.toString());

        return json_result;
    }
    /*
     * Get rubrique notes from server
     */
    public static final JSONArray getRubriqueNote(final Context context){
        // Posts an empty form body to URL_GETNOTE and returns the reply as a JSON array. It
        // returns null on either timeout and an empty array when the request, read or parse
        // failed, following the same rule as CheckIfBlockedUser.
        InputStream inputStream = null;
        String result = "";
        JSONArray json_result = new JSONArray();
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_WAIT_TIME);
                HttpConnectionParams.setSoTimeout(httpParameters, CONN_DATA_WAIT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(CommonUtilities.URL_GETNOTE);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // The status code does not gate the parse; whatever body arrives is read and
                // parsed below.
                inputStream = response.getEntity().getContent();
                Log.e("status",""+ status);
            } catch(ConnectTimeoutException e) {
                Log.e("Connection time out", e.toString());
                return null;
            } catch (SocketTimeoutException e) {
                Log.d("SocketTimeoutException",e.toString());
                return null;
            }catch (UnsupportedEncodingException e) {
                Log.e("error 1",e.toString());
            } catch (ClientProtocolException e) {
                Log.e("error 21",e.toString());
            } catch (IOException e) {
                Log.e("error 3",e.toString());
            }
        } catch (Exception e) {
            Log.e("error 4",e.toString());
        }
        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("error 5",e.toString());
        }
        try {
            // A body that is a JSON object rather than an array fails here too and leaves the
            // empty array in place.
            json_result=new JSONArray(result);
        }catch(Exception e){

        }
        Log.i("Notes: ", json_result.toString());
        // Callers must handle null, meaning a timeout, separately from an empty array, meaning any
        // other failure or a reply of [].
        return json_result;
    }




}
