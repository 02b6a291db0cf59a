/*
 * Sign-in screen of the chat app: it starts and binds IMService, shows a login dialog and a
 * forgot-password dialog, and hands the entered credentials to SignInProgress, which runs the
 * check off the UI thread. networkisConnectedProceedWithLogin asks the bound service to
 * authenticate, pulls user and permission attributes out of the reply into ConstantForParentLogin
 * and the activity's fields, and for a kid calls fetchScheduleList to decide LoginPermission from
 * the schedule. A permitted login writes the user data to the "myfile" shared preferences and
 * replaces this screen with FriendList. imService is usable only between the bind in onResume and
 * the unbind in onPause, and the service connection skips the form entirely when the service
 * already holds an authenticated user.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaltetix.plachat.childChatHistoryWithFriends.Schedule;
import com.zaltetix.plachat.childChatHistoryWithFriends.XMLParser;
import com.zaltetix.playchat.constants.ConstantForParentLogin;
import com.zaltetix.playchat.interfaces.IAppManager;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.LocalStorageHandler;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Login extends Activity  {

    /**
     * Dialog ids understood by onCreateDialog; each one maps to a single message string resource
     * there.
     */
    protected static final int NOT_CONNECTED_TO_SERVICE = 0;
    protected static final int FILL_BOTH_USERNAME_AND_PASSWORD = 1;
    protected static final int MAKE_SURE_USERNAME_AND_PASSWORD_CORRECT = 2;
    protected static final int NOT_CONNECTED_TO_NETWORK = 3;



    // Menu ids
    public static final int SIGN_UP_ID = Menu.FIRST;
    public static final int EXIT_APP_ID = Menu.FIRST + 1;

    public static final String FRIEND_LIST = "FRIEND_LIST";
    /**
     * Reply from authenticateUser that counts as a rejected login; any other non-null reply is
     * treated as success.
     */
    public static final String AUTHENTICATION_FAILED = "0";
    /**
     * Bound service interface; null until onServiceConnected and again after
     * onServiceDisconnected, and networkisConnectedProceedWithLogin checks for that null before
     * anything else.
     */
    private IAppManager imService;

    TextView status;
    public EditText password;

    LocalStorageHandler localstoragehandler;

    /**
     * userId, userType, userEmail and the allow_ values are filled from the attributes of the last
     * authentication reply and then written to shared preferences; userType is also passed into
     * the next authenticateUser call.
     */
    String userId;
    String userType;
    /**
     * Starts empty, so a reply without userEmail stores an empty string in the preferences rather
     * than null.
     */
    String userEmail = "";
    String allow_recording, allow_gallery, allow_language_filter, allow_word_block;

    public EditText usernameText ;
    private EditText passwordText ;

    private String usernameString;
    private String pwdString;
    private Button cancelButton;

    /**
     * Shared by SignInProgress and password_forgot: each task creates it in onPreExecute, and the
     * login path dismisses it on every outcome it handles.
     */
    ProgressDialog progress;
    private AdView mAdview;

    /**
     * Result of the kid schedule check; only fetchScheduleList and the non-kid branch set it, and
     * a kid reaches FriendList only when it is true.
     */
    boolean LoginPermission = false;
    List<Schedule> schedule_list;
    private XMLParser xmlParser = new XMLParser();
    /**
     * Username captured when the dialog is submitted; fetchScheduleList uses it to look up the
     * kid's schedule.
     */
    String EditTextUsername = "";
    /**
     * Set to 1 when a schedule's day list excludes today; SignInProgress.onPostExecute then shows
     * the not-permitted toast and resets it to 0.
     */
    int permissionFlag = 0;
    Dialog alert = null;
    AlertDialog dialog = null;
    /**
     * username and password are the fields of the latest login dialog, reassigned on every login
     * click; SignInProgress reads the credentials from them, not from usernameText and
     * passwordText.
     */
    public EditText username;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("PlayChatLogin", "LOGIN onCreate : " );
        // Starting the service, not just binding it, keeps it alive after onPause unbinds.
        startService(new Intent(this, IMService.class));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The second call replaces the first, so the window ends with the keyboard hidden on entry
        // and the layout panned rather than resized when it shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        String w = String.valueOf(width);
        String h = String.valueOf(height);
        Log.e(w, "Width");
        Log.e(h, "Height");

        // Only an exact 800 by 444 pixel display gets login_screen_1; every other size uses
        // login_screen1.
        if (width == 800 && height == 444){
            setContentView(R.layout.login_screen_1);
        }
        else {
            setContentView(R.layout.login_screen1);
        }

        mAdview = (AdView) findViewById(R.id.adView);
        // The banner stays GONE until onAdLoaded reports a loaded ad, so a failed request leaves
        // no empty space.
        mAdview.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        mAdview.setAdListener(new AdListener() {

            public void onAdLoaded() {
                if (mAdview != null)
                    mAdview.setVisibility(View.VISIBLE);

            }
        });

        setTitle("Login");
        final ImageButton loginButton = (ImageButton)findViewById(R.id.login);
        ImageButton signUp = (ImageButton)findViewById(R.id.signUp);
        usernameText = (EditText)findViewById(R.id.userName);
        passwordText = (EditText)findViewById(R.id.password);


        // Sign-up opens Acccount_Type without finishing this screen, so going back from there
        // returns here.
        signUp.setOnClickListener(new View.OnClickListener() {

    public void onClick(View v) {

        Intent i = new Intent(Login.this, Acccount_Type.class);
        startActivity(i);
       }
      });

        loginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // A new dialog with fresh username and password fields is built on every click;
                // this local shadows the alert field.
                final Dialog alert = new Dialog(Login.this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater li = getLayoutInflater();
                View myView = li.inflate(R.layout.login_alert, null);
                alert.setContentView(myView);


                username = (EditText) myView.findViewById(R.id.editText1_userName);
                password = (EditText) myView.findViewById(R.id.editText2_password);
                ImageView login_submit = (ImageView) myView.findViewById(R.id.kids_chat_submit);
                ImageView login_no = (ImageView) myView.findViewById(R.id.kids_chat_no);

                TextView tv_forgot_pasword = (TextView) myView.findViewById(R.id.tv_forgot_pasword);
                // The underline flag makes the text look like a link.
                tv_forgot_pasword.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                tv_forgot_pasword.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        Dialog forgotPasswordDialog = new Dialog(Login.this);
                        forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        LayoutInflater li = getLayoutInflater();
                        View myView = li.inflate(R.layout.forgor_password_layout, null);
                        forgotPasswordDialog.setContentView(myView);

                        final EditText editText_email = (EditText) myView.findViewById(R.id.editText_email);

                        status = (TextView) myView.findViewById(R.id.status);

                        ImageView Btn_submit = (ImageView) myView.findViewById(R.id.kids_chat_submit_button);

                        // Validates while typing: after each edit the trimmed text is matched
                        // against the pattern and a failed match puts an error on the field.
                        editText_email.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            public void afterTextChanged(Editable s) {

                                String emaill = editText_email.getText().toString().trim();

                                // One or more letters, digits, '.', '_' or '-', then '@', a
                                // lowercase run, one or more dots and a final lowercase run;
                                // uppercase letters or digits after '@' fail, and a domain with
                                // two dotted parts after the first, such as sub.domain.tld, fails
                                // because only one lowercase run may follow the dots.
                                String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

                                if (!emaill.matches(emailPattern)) {
                                    editText_email.setError(Html.fromHtml("<font color='black'>Invalid Email Address.</font>"));
                                }
                            }

                            public void Is_Valid_Email(EditText edt) {
                                if (edt.getText().toString() == null) {
                                    edt.setError("Invalid Email Address");
                                } else if (isEmailValid(edt.getText().toString()) == false) {
                                    edt.setError(Html.fromHtml("<font color='black'>Invalid Email Address.</font>"));
                                }
                            }

                            boolean isEmailValid(CharSequence email) {
                                return Patterns.EMAIL_ADDRESS.matcher(email).matches();
                            }
                        });


                        Btn_submit.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {

                                // An empty field gets a toast; non-empty text that fails the
                                // pattern sends nothing and leaves only the error set by the
                                // watcher.
                                if (editText_email.getText().toString().length() > 0) {

                                    String emaill = editText_email.getText().toString().trim();
                                    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

                                    if (emaill.matches(emailPattern)) {

                                        // The trimmed address is sent; the pattern admits only
                                        // letters, digits, '.', '_', '-' and '@', so
                                        // password_forgot appends it to the query unencoded.
                                        new password_forgot().execute(emaill);

                                    }

                                } else {
                                    Toast.makeText(Login.this, "Please Enter Email Address", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        forgotPasswordDialog.show();
                        // Size is applied after show() by copying the window's current attributes
                        // and overriding only width and height, which are in pixels: 350 by 220.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(forgotPasswordDialog.getWindow().getAttributes());
                        lp.width = 350;
                        lp.height = 220;
                        forgotPasswordDialog.getWindow().setAttributes(lp);


                    }
                });

                username.setHint("username");
                password.setHint("password");

                login_submit.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Only the password length is checked here, 8 to 20 characters after
                        // trimming; an empty username is caught later in
                        // networkisConnectedProceedWithLogin.
                        if (password.getText().toString().trim().length() >= 8 && password.getText().toString().trim().length() <= 20) {
                            EditTextUsername = username.getText().toString();
                            new SignInProgress().execute();
                        } else {
                            Toast.makeText(Login.this, "Incorrect Username or Password", Toast.LENGTH_SHORT).show();

                        }


                    }
                });

                login_no.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Cancelling only closes the dialog; nothing typed is kept.
                        alert.cancel();
                    }
                });

                alert.show();

            }
        });
    }

    /**
     * Runs the login off the UI thread: onPreExecute shows the progress dialog, doInBackground
     * checks connectivity and calls networkisConnectedProceedWithLogin, which dismisses the dialog
     * itself; the task result is always null.
     */
    class SignInProgress extends AsyncTask<String , Integer ,String> {
        protected void onPreExecute(){

            progress = new ProgressDialog(Login.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progress.setMessage("Signin Progress ...");
            // Back cannot dismiss it; it closes only through the dismiss() calls on the login
            // path.
            progress.setCancelable(false);
            progress.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try{
             usernameString = username.getText().toString();
            pwdString = password.getText().toString();

            // When offline, the toast is the only response and the service is never asked.
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

            /** check Connection status
             * True or false */

            if (cd.isConnectingToInternet()) {
                // userType is passed as the field stands: the type from the last parsed reply, or
                // null before any.
                networkisConnectedProceedWithLogin(usernameString, pwdString,userType);
            } else {
                toastOnUiThread("CHECK CONNECTION SETTINGS", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
                // Any exception on the login path ends here: progress closes and a generic failure
                // toast is shown.
                progress.dismiss();
                toastOnUiThread("Login failed, please try again", Toast.LENGTH_SHORT);
            }

            return null;

        }
        /**
         * Runs on the UI thread after the background work and reads permissionFlag, which
         * fetchScheduleList set on the background thread.
         */
        protected void onPostExecute(String result) {

            if(permissionFlag == 1){
                Toast.makeText(Login.this, "You are not permitted to Login. please contact to your parent for permission", Toast.LENGTH_SHORT).show();
                permissionFlag = 0;
            }
        }
    }

    /**
     * Steps in order: service bound, service reports a network, both fields non-empty, then
     * authenticate; each failing step dismisses progress and toasts its own message.
     */
    void networkisConnectedProceedWithLogin(String enteredUsername, String enteredPassword, String user_type) {

        if (imService == null) {

            progress.dismiss();
            toastOnUiThread(getText(R.string.not_connected_to_service), Toast.LENGTH_LONG);

        } else if (!imService.isNetworkConnected()) {

            progress.dismiss();
            toastOnUiThread(getText(R.string.not_connected_to_network), Toast.LENGTH_LONG);

        } else {

            if (enteredUsername.length() > 0 && enteredPassword.length() > 0) {

                String result = null;
                try {
                    result = imService.authenticateUser(enteredUsername, enteredPassword, user_type);
                    Log.d("msg4", "result "+result);
                    ConstantForParentLogin constantForParentLogin = new ConstantForParentLogin();

                    // Attributes are parsed only when the reply mentions userKey; a reply without
                    // it still counts as success below unless it equals AUTHENTICATION_FAILED.
                    if(result.contains("userKey")) {

                        // The attribute text runs from the first space to the first "/>", the
                        // attributes of the reply's first tag; split on spaces, a reply like <user
                        // userKey='42' usertype='kid'/> yields an empty first token, then
                        // userKey='42' and usertype='kid'.
                        int firstIndex = result.indexOf(" ");
                        int secondKeyIndex = result.indexOf("/>");
                        String attributeText = result.substring(firstIndex, secondKeyIndex);
                        System.out.println(attributeText);

                        String[] attributes = attributeText.split(" ");

                        for (int i = 0; i < attributes.length; i++) {

                            /**************  user info ****************/

                            if (attributes[i].contains("userKey='")) {

                                // Each value is the text between the token's first and last single
                                // quote, so userKey='42' gives 42; as tokens come from splitting
                                // on spaces, a value is read only up to its first space.
                                int beginIndex = attributes[i].indexOf("'");
                                int endIndex = attributes[i].lastIndexOf("'");
                                userId = attributes[i].substring(beginIndex + 1, endIndex);
                                // Each value is also stored in ConstantForParentLogin under its
                                // own key, besides the field kept here.
                                constantForParentLogin.addInfoForLogin("loggedinUserId",userId);

                            }

                            if (attributes[i].contains("parentKey='")) {

                                int beginIndex = attributes[i].indexOf("'");
                                int endIndex = attributes[i].lastIndexOf("'");
                                String parentId = attributes[i].substring(beginIndex + 1, endIndex);
                                constantForParentLogin.addInfoForLogin("parentIdOfloggedinUser",parentId);

                            }

                            if (attributes[i].contains("userEmail='")) {

                                int beginIndex = attributes[i].indexOf("'");
                                int endIndex = attributes[i].lastIndexOf("'");
                                userEmail = attributes[i].substring(beginIndex + 1, endIndex);
                                constantForParentLogin.addInfoForLogin("loggedinUserEmail",userEmail);

                            }

                            if (attributes[i].contains("usertype='")) {

                                int beginIndex = attributes[i].indexOf("'");
                                int endIndex = attributes[i].lastIndexOf("'");
                                userType = attributes[i].substring(beginIndex + 1, endIndex);
                                constantForParentLogin.addInfoForLogin("loggedinUserType",userType);

                            }

                            /************** user permissions ****************/

                            if (attributes[i].contains("allow_recording='")) {

                                // The four allow_ values stay the raw strings from the reply and,
                                // for a kid, are copied unchanged into shared preferences.
                                int beginIndex = attributes[i].indexOf("'");
                                int endIndex = attributes[i].lastIndexOf("'");
                                allow_recording = attributes[i].substring(beginIndex + 1, endIndex);
                                constantForParentLogin.addInfoForLogin("loggedinUser_allow_recording",allow_recording);

                            }

                            if (attributes[i].contains("allow_gallery='")) {

                                int beginIndex = attributes[i].indexOf("'");
                                int endIndex = attributes[i].lastIndexOf("'");
                                allow_gallery = attributes[i].substring(beginIndex + 1, endIndex);
                                constantForParentLogin.addInfoForLogin("loggedinUser_allow_gallery",allow_gallery);

                            }

                            if (attributes[i].contains("allow_language_filter='")) {

                                int beginIndex = attributes[i].indexOf("'");
                                int endIndex = attributes[i].lastIndexOf("'");
                                allow_language_filter = attributes[i].substring(beginIndex + 1, endIndex);
                                constantForParentLogin.addInfoForLogin("loggedinUser_allow_language_filter",allow_language_filter);

                            }

                            if (attributes[i].contains("allow_word_block='")) {

                                int beginIndex = attributes[i].indexOf("'");
                                int endIndex = attributes[i].lastIndexOf("'");
                                allow_word_block = attributes[i].substring(beginIndex + 1, endIndex);
                                constantForParentLogin.addInfoForLogin("loggedinUser_allow_word_block",allow_word_block);

                            }


                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    // If authenticateUser throws this, result stays null and the login is reported
                    // below as a wrong username or password.
                    e.printStackTrace();
                }

                if (result != null && !result.equals(AUTHENTICATION_FAILED)) {


                    // Kids must pass the schedule check; any other userType logs in directly with
                    // all four permissions set to "t".
                    if (userType.equals("kid")) {

                        try {
                            fetchScheduleList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Progress closes before the permission decision, so both outcomes run
                        // without it.
                        progress.dismiss();

                        if(LoginPermission == true){

                        Intent i = new Intent(Login.this, FriendList.class);
                        // commit() writes synchronously, so the values are stored before
                        // FriendList is started.
                        SharedPreferences settings = getSharedPreferences("myfile",
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("user_email", userEmail);
                        editor.putString("user_type", userType);
                        editor.putString("user_Id", userId);
                        editor.putString("allow_recording", allow_recording);
                        editor.putString("allow_gallery", allow_gallery);
                        editor.putString("allow_language_filter", allow_language_filter);
                        editor.putString("allow_word_block", allow_word_block);
                        editor.commit();
                        startActivity(i);
                            // finish() removes this screen, so going back from FriendList does not
                            // return to login.
                            finish();

                    }else{
                            // the service logged the kid in; a kid kept out is logged out again
                            imService.exit();
                            toastOnUiThread("You are not permitted to Login. please contact to your parent for permission", Toast.LENGTH_SHORT);
                        }
                    } else {

                        progress.dismiss();
                        Intent i = new Intent(Login.this, FriendList.class);

                        SharedPreferences settings = getSharedPreferences("myfile",
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("user_email", userEmail);
                        editor.putString("user_type", userType);
                        editor.putString("user_Id", userId);
                        // Non-kid users get every permission as "t" whatever the reply contained.
                        editor.putString("allow_recording", "t");
                        editor.putString("allow_gallery", "t");
                        editor.putString("allow_language_filter","t");
                        editor.putString("allow_word_block","t");
                        editor.commit();
                        startActivity(i);
                        finish();
                        LoginPermission = true;
                    }
                } else {

                    progress.dismiss();
                    // when authentication returns false
                    toastOnUiThread(getText(R.string.make_sure_username_and_password_correct), Toast.LENGTH_LONG);
                }
            } else {

                // Reached when either field is empty, after both service checks passed.
                progress.dismiss();
                toastOnUiThread(getText(R.string.fill_both_username_and_password), Toast.LENGTH_LONG);
            }
        }
    }

    // networkisConnectedProceedWithLogin runs in SignInProgress.doInBackground, where a Toast cannot be made
    private void toastOnUiThread(final CharSequence text, final int duration) {
        // Posts the toast to the main thread and returns at once without waiting for it.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), text, duration).show();
            }
        });
    }

    /**
     * Decides LoginPermission from the kid's schedules fetched for EditTextUsername. A first entry
     * with id "none" means no schedule and permits login. Otherwise schedules are visited in
     * order: one whose status is not "t", or whose date window does not contain now, sets
     * permission true; inside the window, permission is true only if today's weekday name is in
     * the day list. A weekday match stops the scan; otherwise each later schedule overwrites the
     * result, so the last one visited decides.
     */
    private void fetchScheduleList() {
        // a schedule that cannot be fetched or read keeps the kid out, not an earlier answer
        LoginPermission = false;
        try {

            schedule_list = xmlParser.parseScheduleFromUrl(EditTextUsername, "kid");
            if (schedule_list.get(0).getId().toString().equals("none")) {
                LoginPermission = true;
            } else {
                if (schedule_list.size() > 0) {
                    try {
                        List<String> days_list = new ArrayList<String>();
                        for (int i = 0; i < schedule_list.size(); i++) {
                            String status = schedule_list.get(i).getStatus().toString();
                            if (status.equals("t")) {
                                Date today = new Date();
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String dateFormatted = dateFormat.format(today);
                                System.out.println(dateFormatted);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd");

                                // Start and end strings lose everything after their last space and
                                // are parsed as yyyy-MM-dd; a value with no space makes
                                // lastIndexOf return -1 and substring throw, which ends the scan
                                // through the empty catch with LoginPermission as it stood.
                                String startDate = schedule_list.get(i).getStart().toString();
                                int getstart = startDate.lastIndexOf(" ");
                                String formatedStart = startDate.substring(0, getstart);

                                String endDate = schedule_list.get(i).getEnd().toString();
                                int getend = endDate.lastIndexOf(" ");
                                String formatedEnd = endDate.substring(0, getend);

                                // today keeps its clock time while both parsed dates are
                                // midnights, so the start day counts as inside the window, but on
                                // the end day now is already past scheduleEnd and the schedule
                                // counts as over.
                                Date scheduleStart = simpleDateFormat.parse(formatedStart);
                                Date scheduleEnd = simpleDateFormat.parse(formatedEnd);

                                /** Comparing Dates **/

                                if (today.compareTo(scheduleStart) > 0) {
                                    System.out.println("Date1 is most recent");

                                    if (scheduleEnd.compareTo(today) > 0) {
                                        System.out.println("current date is between");

                                        String days = schedule_list.get(i).getDays().toString();
                                        // A days value of "none" blocks login for the whole
                                        // window.
                                        if (days.equals("none")) {
                                            LoginPermission = false;
                                        } else {
                                            days_list.clear();
                                            // Days are split on commas with any surrounding
                                            // spaces, so "Monday, Friday" gives Monday and Friday.
                                            days_list = new ArrayList<String>(Arrays.asList(days.split("\\s*,\\s*")));

                                            /** Getting day of week */

                                            String strDateFormat = "EEEE";
                                            // EEEE gives the full weekday name in the device's
                                            // default locale, and the match ignores case only, so
                                            // stored names must be in that language.
                                            SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);

                                            System.out.println("Current day of week in EEEE format : "
                                                    + sdf.format(new Date()));

                                            String dayName = sdf.format(new Date());
                                            for (int j = 0; j < days_list.size(); j++) {

                                                if (days_list.get(j).equalsIgnoreCase(dayName)) {
                                                    LoginPermission = true;

                                                    break;
                                                } else {
                                                    // A non-matching entry sets the flag and false; a
                                                    // later match in the same list still wins through
                                                    // the break.
                                                    permissionFlag = 1;
                                                    LoginPermission = false;
                                                }

                                            }

                                            // A match also ends the schedule loop and clears
                                            // permissionFlag, so later schedules cannot revoke it.
                                            if (LoginPermission == true) {
                                                permissionFlag = 0;
                                                break;
                                            }
                                        }
                                    } else {
                                        // Past the end of the window: this schedule allows login.
                                        LoginPermission = true;
                                    }

                                } else {
                                    // Before the window starts: this schedule allows login.
                                    LoginPermission = true;
                                }

                            } else {
                                // A status other than "t" does not restrict, so login is allowed.
                                LoginPermission = true;
                            }

                        }
                    } catch (Exception e) {
                    }

                }
            }

        } catch (Exception e) {
        }

    }
    /**
     * Back is ignored here; this screen finishes only after a successful login, an already
     * authenticated service connection, or Exit in the menu.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Maps the four dialog ids to their message resource and builds a one-button dialog whose OK
     * only dismisses it; any other id returns null. NOT_CONNECTED_TO_NETWORK falls into default,
     * which only breaks, so the message set just before is kept.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        int message = -1;
        switch (id) {
            case NOT_CONNECTED_TO_SERVICE:
                message = R.string.not_connected_to_service;
                break;
            case FILL_BOTH_USERNAME_AND_PASSWORD:
                message = R.string.fill_both_username_and_password;
                break;
            case MAKE_SURE_USERNAME_AND_PASSWORD_CORRECT:
                message = R.string.make_sure_username_and_password_correct;
                break;
            case NOT_CONNECTED_TO_NETWORK:
                message = R.string.not_connected_to_network;
            default:break;
        }
        return message == -1 ? null : new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Nothing to do
                    }
                })
                .create();
    }



    @Override
    protected void onPause() {

        // Pairs with the bind in onResume; unbinding does not call onServiceDisconnected, so
        // imService keeps its last value.
        unbindService(mConnection);
        super.onPause();

    }

    @Override
    protected void onResume() {

        // BIND_AUTO_CREATE creates the service if needed; imService is set only when
        // onServiceConnected arrives, so a login started before that finds it null.
        bindService(new Intent(Login.this, IMService.class), mConnection, Context.BIND_AUTO_CREATE);
        super.onResume();

    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // been connected to the service that has been running.
            imService = ((IMService.IMBinder)service).getService();
            // A user the service already authenticated skips the login form and goes straight to
            // FriendList.
            if (imService.isUserAuthenticated()) {

                Intent i = new Intent(Login.this, FriendList.class);
                startActivity(i);
                finish();

            }
        }
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so the next login attempt reports not_connected_to_service instead of
            // calling the lost service.
            imService = null;
            Toast.makeText(Login.this, R.string.local_service_stopped, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);
        // Only the exit item is added; onMenuItemSelected handles it by finishing the activity.
        menu.add(Menu.NONE, EXIT_APP_ID, Menu.NONE, R.string.exit_application);
        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case EXIT_APP_ID:
                finish();
                return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes the ad listener's null check fail after destruction.
        if (mAdview != null) {
            mAdview = null;
        }
    }

    /**
     * Requests a password reset for the address in params[0] through an HTTP GET and reports
     * success when the response is non-empty. It reuses the shared progress field: onPreExecute
     * replaces it with an indeterminate dialog and onPostExecute dismisses it.
     */
    public class password_forgot extends AsyncTask<String, Integer,String>  {

        @Override
        protected String doInBackground(String... params) {

            // The email is appended as is; the pattern checked before execute limits its
            // characters.
            String link = "http://www.service-host.example/projects/playchat/index2.php?action=ForgotPassoword&email="+params[0];

            Xmlparser parser = new Xmlparser();

            String response = parser.getXmlFromUrl(link);

            Log.e(link,"Response");
            return response;
        }


        @Override
        protected void onPostExecute(String result) {

                progress.dismiss();

                // Any non-empty response counts as sent; its content is not inspected.
                if(result.length() > 0){
                 Toast.makeText(Login.this,"Password Sent..",Toast.LENGTH_SHORT).show();
                }else{

                    Toast.makeText(Login.this,"Password not sent, please try again",Toast.LENGTH_SHORT).show();
                }

            }

        protected void onPreExecute(){

            progress = ProgressDialog.show(Login.this, "Please wait...", "Verifying email address...", true);
        }

    }

}
