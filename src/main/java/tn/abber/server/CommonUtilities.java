/*
 * Holds the web service constants: a base address from the server.url system property, with a
 * built-in fallback; the endpoint addresses built from it; and the GCM sender id.
 */
package tn.abber.server;

public final class CommonUtilities {

    /**
     * Base address of the web service, from the system property server.url.
     */
    public static final String SERVER_URL = System.getProperty("server.url", "https://quiz-backend.example");


    /**
     * Each endpoint is the base address followed by a fixed path starting with a slash, so a base
     * that ends in a slash yields a double slash.
     */
    public static final String URL_GET_QUESTION = SERVER_URL + "/php/webservice/getQuestion.php";
    public static final String URL_GETNBRRECORDVOTES = SERVER_URL + "/php/webservice/getNbrRecordVotes.php";
    public static final String URL_CHECKQUESTIONVOTE = SERVER_URL + "/php/webservice/checkQuestionVote.php";
    public static final String URL_SAVEVOTE_QUESTION = SERVER_URL + "/php/webservice/saveVote_qutestion.php";

    //calcul note
    public static final String URL_GETNOTE = SERVER_URL + "/php/webservice/getNote.php";
    public static final String URL_GETNOTEQUEST = SERVER_URL + "/php/webservice/getNoteQuestion.php";

    public static final String URL_TIMEOFVOTE = SERVER_URL + "/php/webservice/getTimeOfVote.php";
    public static final String URL_SAVEUSER = SERVER_URL + "/php/webservice/saveUser.php";

    public static final String URL_CHECKUSER = SERVER_URL + "/php/webservice/checkUser.php";
    public static final String URL_CHECKPSEUDO = SERVER_URL + "/php/webservice/checkPseudo.php";

    public static final String URL_SAVERECORDVOTE = SERVER_URL + "/php/webservice/saveRecordVotes.php";

    public static final String URL_SENDFILETOSERVER = SERVER_URL + "/php/webservice/sendAudioRecords.php";

    public static final String URL_GETLISTRECORDS = SERVER_URL + "/php/webservice/getListRecords.php";

    public static final String URL_SAVERECORD = SERVER_URL + "/php/webservice/saveRecord.php";

    public static final String URL_CHECKIFBLOCKEDUSER = SERVER_URL + "/php/webservice/checkBlockUserVoteAll.php";

    public static final String URL_CHECKRECORDBLOC = SERVER_URL + "/php/webservice/checkBlocRecord.php";

    public static final String URL_GCMtoSERVER = SERVER_URL + "/php/webservice/gcm_files/register.php";

    public static final String URL_SAVEVOTE = SERVER_URL + "/php/webservice/saveVote.php";

    public static final String URL_UPDATERECORD = SERVER_URL + "/php/webservice/updateRecordVote.php";

    public static final String URL_CHECKRECORDVOTE = SERVER_URL + "/php/webservice/checkRecordVote.php";
    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";


}
