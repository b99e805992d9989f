package tn.abber.server;

public final class CommonUtilities {


    public static final String URL_GET_QUESTION = "http://quiz-backend.example/php/webservice/getQuestion.php";
    public static final String URL_GETNBRRECORDVOTES = "http://quiz-backend.example/php/webservice/getNbrRecordVotes.php";
    public static final String URL_CHECKQUESTIONVOTE = "http://quiz-backend.example/php/webservice/checkQuestionVote.php";
    public static final String URL_SAVEVOTE_QUESTION = "http://quiz-backend.example/php/webservice/saveVote_qutestion.php";

    //calcul note
    public static final String URL_GETNOTE = "http://quiz-backend.example/php/webservice/getNote.php";
    public static final String URL_GETNOTEQUEST = "http://quiz-backend.example/php/webservice/getNoteQuestion.php";

    public static final String URL_TIMEOFVOTE = "http://quiz-backend.example/php/webservice/getTimeOfVote.php";
    public static final String URL_SAVEUSER = "http://quiz-backend.example/php/webservice/saveUser.php";

    public static final String URL_CHECKUSER = "http://quiz-backend.example/php/webservice/checkUser.php";
    public static final String URL_CHECKPSEUDO = "http://quiz-backend.example/php/webservice/checkPseudo.php";

    public static final String URL_SAVERECORDVOTE = "http://quiz-backend.example/php/webservice/saveRecordVotes.php";

    public static final String URL_SENDFILETOSERVER = "http://quiz-backend.example/php/webservice/sendAudioRecords.php";

    public static final String URL_GETLISTRECORDS ="http://quiz-backend.example/php/webservice/getListRecords.php";

    public static final String URL_SAVERECORD = "http://quiz-backend.example/php/webservice/saveRecord.php";

    public static final String URL_CHECKIFBLOCKEDUSER = "http://quiz-backend.example/php/webservice/checkBlockUserVoteAll.php";

    public static final String URL_CHECKRECORDBLOC = "http://quiz-backend.example/php/webservice/checkBlocRecord.php";

    public static final String URL_GCMtoSERVER = "http://quiz-backend.example/php/webservice/gcm_files/register.php";

    public static final String URL_SAVEVOTE = "http://quiz-backend.example/php/webservice/saveVote.php";

    public static final String URL_UPDATERECORD = "http://quiz-backend.example/php/webservice/updateRecordVote.php";

    public static final String URL_CHECKRECORDVOTE = "http://quiz-backend.example/php/webservice/checkRecordVote.php";
    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";


}
