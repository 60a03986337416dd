/*
 * Drives sign-in, sign-out and manual resync for the app through the shared AppDelegate state and
 * its sSync object. A click on the go button asks sSync for the typed user's login details and
 * sets isWaitingForLoginResponseFromWS. Then either LoginDetailsReceivedFromWS or a 15-second
 * timer that reads the local UserLoginDetails table calls login, and only the first of them to run
 * while the flag is still set acts on it. login checks the typed password against the stored hash,
 * copies the user into AppDelegate and the "PREFS" preferences, starts a full or incremental sync
 * and opens TabBase. updateViews redraws the screen from the waiting flag and
 * appDelegate.isLoggedIn, while the sync callbacks chain further syncs after a complete resync and
 * count unread items per group.
 */
package com.caltanex.laf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityGroups;
import com.caltanex.laf.db.EntityUserLoginDetails;
import com.caltanex.laf.net.ISyncModel;
import com.caltanex.laf.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the login delegate of appDelegate.sSync, so the web-service callbacks at the
 * bottom of the class reach this instance.
 */
public class Login extends Activity implements View.OnClickListener, ISyncModel.SyncModelLoginDetailsDelegate {

    /**
     * Built from the runtime class's simple name and used only by the GroupsSynced log line.
     */
    private final String TAG = this.getClass().getSimpleName();

    private AppDelegate appDelegate;
    private EditText ed_pass, ed_user;
    private TextView txtLogin;
    private Button btn_go;
    private Button btn_resyncAll, btn_resyncLatest, btn_feedback;
    private ImageButton btn_cancel;
    private LinearLayout resync;

    /**
     * The name typed at the last login click; the timer fallback and login compare it against
     * stored login details later.
     */
    String username;
    /**
     * True only after a full resync was started through ResyncAll; GroupsSynced then chains the
     * remaining syncs once and clears it.
     */
    boolean isCompleteSync;
    /**
     * Set while a login request is outstanding. The server callback and the timeout fallback both
     * test it, so only the first of them acts, and a cancel click clears it so that neither acts.
     */
    boolean isWaitingForLoginResponseFromWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();

        appDelegate = ((SharedApplication) getApplication()).getAppDelegate();
        if (appDelegate != null)
        {
            appDelegate.sSync.setDelegateLogin(this);
        }

        // Both flags start false, so the first updateViews shows the logged-in state or the login
        // form purely from appDelegate.isLoggedIn.
        isWaitingForLoginResponseFromWS = false;
        isCompleteSync = false;

        // onCreate already runs on the UI thread, so runOnUiThread runs this immediately rather
        // than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    /**
     * Binds the widgets and routes every button to onClick; it must run after setContentView,
     * because findViewById searches the layout inflated there.
     */
    public void initViews(){
        appDelegate = ((SharedApplication) getApplication()).getAppDelegate();
        if (appDelegate != null)
        {
            appDelegate.sSync.setDelegateLogin(this);
        }

        btn_go = (Button) findViewById(R.id.button);
        btn_go.setOnClickListener(this);
        ed_pass = (EditText) findViewById(R.id.ed_password);
        ed_user = (EditText) findViewById(R.id.ed_username);
        txtLogin = (TextView) findViewById(R.id.txt_login);



        resync = (LinearLayout) findViewById(R.id.ly_resync);

        btn_resyncAll = (Button) findViewById(R.id.btn_resyncAll);
        btn_resyncLatest = (Button) findViewById(R.id.btn_resyncLatest);
        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        btn_cancel = (ImageButton) findViewById(R.id.btn_cancel);

        btn_resyncLatest.setOnClickListener(this);
        btn_resyncAll.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        // This caption is set in code, while the other texts come from appDelegate.dictStrings.
        btn_feedback.setText("Stuur vordering in");
        btn_cancel.setOnClickListener(this);

        // The username field starts empty each time the activity is created.
        ed_user.setText("");

    }

    /**
     * Picks one of three screen states in order: waiting (form hidden, go button shows Cancel),
     * logged in (name shown, resync panel and close button visible), otherwise the login form.
     * Because waiting is tested first, a pending login wins over isLoggedIn. It touches views, so
     * callers wrap it in runOnUiThread.
     */
    public void updateViews()
    {
        if(isWaitingForLoginResponseFromWS == true)
        {
            txtLogin.setText(appDelegate.dictStrings.objectForKey("Please wait, logging in..").toString());

            txtLogin.setVisibility(View.VISIBLE);
            ed_pass.setVisibility(View.GONE);
            ed_user.setVisibility(View.GONE);
            resync.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);

            btn_go.setText(appDelegate.dictStrings.objectForKey("Cancel").toString());
        }
        else if(appDelegate.isLoggedIn == true)
        {
            // String.format puts a space before each part, so the label is the looked-up prefix
            // followed by " name surname".
            txtLogin.setText(appDelegate.dictStrings.objectForKey("Logged in as").toString() + String.format(" %s %s", appDelegate.sCurrentName, appDelegate.sCurrentSurname));

            ed_pass.setVisibility(View.GONE);
            ed_user.setVisibility(View.GONE);
            resync.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);

            // When this text does not equal the looked-up "Logout" string, a click in this state
            // still reaches a logout through the appDelegate.isLoggedIn branch further down in
            // onClick.
            btn_go.setText("Teken uit");
        }
        else
        {
            txtLogin.setText(appDelegate.dictStrings.objectForKey("Please log in").toString());
            txtLogin.setVisibility(View.VISIBLE);
            ed_pass.setVisibility(View.VISIBLE);
            ed_user.setVisibility(View.VISIBLE);
            resync.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            // The password is wiped every time the form is shown, so after a failed or cancelled
            // login it must be typed again.
            ed_pass.setText("");
            btn_go.setText("Gaan");


        }
    }

    /**
     * The go button means four things, tested in order: its text equals the "Logout" string (log
     * out), a login is pending (cancel it), nobody is logged in (start a login), or someone is
     * logged in (log out). The other buttons are dispatched by independent checks below.
     */
    @Override
    public void onClick(View v) {
        if(v == btn_go)
        {
            if (btn_go.getText().toString().equalsIgnoreCase(appDelegate.dictStrings.objectForKey(("Logout")).toString()))
            {
                // Logging out blanks CurrentUser in PREFS, so the next login, even under the same
                // name, fails login's same-user comparison and takes the ClearAll plus ResyncAll
                // path.
                appDelegate.isLoggedIn = false;
                appDelegate.sSync.LogOutUser(appDelegate.sCurrentUser);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                    }
                });
                appDelegate.CheckIsLoggedIn();
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putInt("CurrentUserUID", 0).commit();
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("CurrentUser", "").commit();
            }
            else
            {
                // Cancel: clearing the flag turns both the pending timer and any late server reply
                // into no-ops.
                if(isWaitingForLoginResponseFromWS == true)
                {
                    isWaitingForLoginResponseFromWS = false;
                    appDelegate.isLoggedIn = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateViews();
                        }
                    });

                    appDelegate.CheckIsLoggedIn();
                }
                else
                {
                    if(appDelegate.isLoggedIn == false)
                    {
                        // Registers again right before the request, so the reply from
                        // GetUserLoginDetailsFor is delivered to this instance.
                        appDelegate.sSync.setDelegateLogin(this);
                        username = ed_user.getText().toString();
                        // An empty name only gets an error marker; no request is sent and no state
                        // changes.
                        if (username.isEmpty())
                        {
                            ed_user.setError("*");
                        }
                        else
                        {
                            appDelegate.sSync.GetUserLoginDetailsFor(username);
                            // From here on, LoginDetailsReceivedFromWS and the timer below both
                            // test this flag before acting.
                            isWaitingForLoginResponseFromWS = true;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateViews();
                                }
                            });

                            appDelegate.CheckIsLoggedIn();
                            // Created now and captured as final, so the delayed runnable can read
                            // the local database with this activity as context.
                            final DataService dsRead = new DataService(this);

                            // A Handler created without a Looper binds to the current (UI) thread,
                            // so the runnable runs on the main thread 15000 ms (15 seconds) later,
                            // the same thread as onClick.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // No answer from the server yet: fall back to the locally stored login details
                                    if(isWaitingForLoginResponseFromWS == true)
                                    {
                                        isWaitingForLoginResponseFromWS = false;

                                        boolean isUserInDB = false;
                                        // A null sort is passed and every stored login record is
                                        // read, then filtered here by case-insensitive name, so
                                        // typing "anna" matches a stored "Anna". When several rows
                                        // match, only the first is used.
                                        List<DBEntity> list = dsRead.GetListOfEntityNamed("UserLoginDetails", null);
                                        List<EntityUserLoginDetails> validLogin = new ArrayList<EntityUserLoginDetails>();

                                        for (DBEntity obj : list) {
                                            EntityUserLoginDetails ulLogin = (EntityUserLoginDetails) obj;
                                            if (ulLogin.sUserName.equalsIgnoreCase(username)) {
                                               isUserInDB = true;
                                               validLogin.add(ulLogin);
                                            }
                                        }

                                        if (isUserInDB == true)
                                        {
                                          login(validLogin.get(0));
                                        }
                                        else
                                        {
                                            // With no local match the flag is set back to true, so
                                            // a server reply that arrives later is still accepted.
                                            // The view is reset to logged out only when the table
                                            // has rows; with an empty table the screen stays in
                                            // the waiting state.
                                            isWaitingForLoginResponseFromWS = true;
                                            if (list.size() != 0) {
                                                appDelegate.isLoggedIn = false;
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        updateViews();
                                                    }
                                                });

                                                appDelegate.CheckIsLoggedIn();
                                            }
                                        }
                                    }

                                }
                            }, 15000);

                        }
                    }
                    else
                    {
                        // Same logout steps as the branch that matches the "Logout" text.
                        appDelegate.isLoggedIn = false;
                        appDelegate.sSync.LogOutUser(appDelegate.sCurrentUser);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateViews();
                            }
                        });
                        appDelegate.CheckIsLoggedIn();
                        getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putInt("CurrentUserUID", 0).commit();
                        getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("CurrentUser", "").commit();
                    }
                }
            }
        }

        // This check uses the view id, while the checks below compare the view object; the button
        // was looked up by this same id.
        if(v.getId() == R.id.btn_resyncAll)
        {
            pressedResyncAll();
        }

        if(v == btn_resyncLatest)
        {
            pressedResyncLatest();
        }

        if(v == btn_feedback)
        {
            pressedFeedBack();
        }

        if(v == btn_cancel)
        {
            // Returns to TabBase and finishes this activity, so Back does not come back to it.
            startActivity(new Intent(this, TabBase.class));
            finish();
        }


    }



   /**
    * Builds an email draft from a fixed template. Every [Name] becomes the current name and
    * surname, and every [Date] becomes the local time formatted as yyyy-MM-dd HH:mm. It is sent
    * with ACTION_SENDTO and a mailto URI, so only mail apps handle it.
    */
   private void pressedFeedBack()
   {
       String sSubject = "Demo Club Vordering - [Name] - [Date]";
       String sBody = "Naam: [Name] \n \nDatum: [Date]\n\nTyd meetings geneem:\n\nMeetings: (Vul asb hieronder in, in cm)\n-----------------------------\n\nSKOUER MAAT:\n\nBO-ARM:\n\nMIDDELLYF:\n\nNAELTJIELYN:\n\nHEUP:\n\nBO-BEEN:\n\nKUIT:\n\nTOTAAL CM:\n\nGEWIG:\n\n=============================";

       // String.replace substitutes every occurrence, so each placeholder in the subject and body
       // is filled.
       sSubject = sSubject.replace("[Name]", appDelegate.sCurrentName + " " + appDelegate.sCurrentSurname);
       sBody = sBody.replace("[Name]", appDelegate.sCurrentName + " " + appDelegate.sCurrentSurname);

       Calendar c = Calendar.getInstance();
       SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
       String formattedDate = df.format(c.getTime());

       sSubject = sSubject.replace("[Date]", formattedDate);
       sBody = sBody.replace("[Date]", formattedDate);


       // setData further down clears a type set by setType, so the intent that is started carries
       // only the mailto data and the extras.
       Intent intent = new Intent(Intent.ACTION_SENDTO);
       intent.setType("text/plain");

       intent.putExtra(android.content.Intent.EXTRA_SUBJECT, sSubject);
       intent.putExtra(android.content.Intent.EXTRA_TEXT, sBody);

       intent.setData(Uri.parse("mailto:feedback@mail.example"));
       // FLAG_ACTIVITY_NEW_TASK opens the chosen mail app in its own task, separate from this
       // activity.
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

       startActivity(intent);
   }


    /**
     * Incremental resync: it asks for the server time, reads the six per-type last-updated strings
     * from PREFS (empty when never stored), parses them with Utils.parseDate and hands them to
     * SyncLatest with the current user id. isCompleteSync stays false, so GroupsSynced will not
     * chain extra syncs.
     */
    private void pressedResyncLatest()
    {
        Toast.makeText(this, appDelegate.dictStrings.objectForKey("Resync").toString() + "...", Toast.LENGTH_LONG).show();

        isCompleteSync = false;

        appDelegate.sSync.setDelegateLogin(this);
        appDelegate.sSync.GetServerTime();

        Date dtLastPostDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("PostsLastUpdated", ""));
        Date dtLastEventsDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("EventsLastUpdated", ""));
        Date dtLastChatsDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("ChatsLastUpdated", ""));
        Date dtLastGroupDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("GroupsLastUpdated", ""));
        Date dtLastUserDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("UsersLastUpdated", ""));
        Date dtLastAlertsDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("AlertsLastUpdated", ""));

        appDelegate.sSync.SyncLatest(appDelegate.iCurrentUserUID, dtLastPostDate, dtLastEventsDate, dtLastChatsDate, dtLastGroupDate, dtLastUserDate, dtLastAlertsDate);

    }

    /**
     * Full resync behind a confirmation dialog. Only the positive button sets isCompleteSync,
     * clears local data with ClearAll and calls ResyncAll; the negative button just dismisses.
     */
    private void pressedResyncAll()
    {
        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setTitle(appDelegate.dictStrings.objectForKey("Resync all data").toString());
        bd.setMessage(appDelegate.dictStrings.objectForKey("Resync Message").toString());
        bd.setPositiveButton(appDelegate.dictStrings.objectForKey("Resync").toString(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Set before the sync starts, so the GroupsSynced that follows the group download
                // goes on to sync events, posts, chats and alerts.
                isCompleteSync = true;

                dialog.dismiss();

                appDelegate.sSync.ClearAll();
                appDelegate.sSync.ResyncAll(appDelegate.iCurrentUserUID);
            }
        });

        bd.setNegativeButton(appDelegate.dictStrings.objectForKey("Cancel").toString(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        bd.show();
    }

    /**
     * Called by the timeout fallback with a local record or by LoginDetailsReceivedFromWS with the
     * server's record; obj must be an EntityUserLoginDetails or the cast throws. With an empty
     * password the waiting flag is already false, so updateViews shows the form again and the
     * error marker goes on the password field.
     */
    public void login(DBEntity obj){
        EntityUserLoginDetails ulLogin = (EntityUserLoginDetails) obj;
        String pass = ed_pass.getText().toString();
        if (pass.isEmpty())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                    ed_pass.setError("*");
                }
            });
        }
        else
        {
            // The details hold only the password's hash, so the typed password is hashed to compare.
            if (username.equalsIgnoreCase(ulLogin.sUserName) && Utils.hashPassword(ulLogin.sUserName, pass).equals(ulLogin.sUserPassword))
            {
                // appDelegate holds the session: the logged-in flag, user name, uid, name, surname
                // and the three role flags.
                appDelegate.isLoggedIn = true;
                appDelegate.sCurrentUser = ulLogin.sUserName;
                appDelegate.iCurrentUserUID = ulLogin.iUserID;
                appDelegate.sCurrentName = ulLogin.sName;
                appDelegate.sCurrentSurname = ulLogin.sSurname;
                appDelegate.isPowerUser = ulLogin.isPowerUser;
                appDelegate.isAlertUser = ulLogin.isAlertUser;
                appDelegate.isAdmin = ulLogin.isAdmin;

                // Compared with the last logged-in name in PREFS. A different name, or "" after a
                // logout or failed login, triggers LogInUserName, ClearAll and ResyncAll with
                // isCompleteSync true. The same name gets an incremental SyncLatest from the saved
                // timestamps.
                String sCurrentUser = getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("CurrentUser", "");
                if(sCurrentUser.equals(ulLogin.sUserName) == false)
                {
                    isCompleteSync = true;
                    appDelegate.sSync.LogInUserName(ulLogin.sUserName, pass);
                    appDelegate.sSync.ClearAll();
                    appDelegate.sSync.ResyncAll(ulLogin.iUserID);
                }
                else
                {
                    isCompleteSync = false;

                    Date dtLastPostDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("PostsLastUpdated", ""));
                    Date dtLastEventsDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("EventsLastUpdated", ""));
                    Date dtLastChatsDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("ChatsLastUpdated", ""));
                    Date dtLastGroupDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("GroupsLastUpdated", ""));
                    Date dtLastUserDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("UsersLastUpdated", ""));
                    Date dtLastAlertDate = Utils.parseDate(getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("AlertsLastUpdated", ""));

                    appDelegate.sSync.SyncLatest(ulLogin.iUserID, dtLastPostDate, dtLastEventsDate, dtLastChatsDate, dtLastGroupDate, dtLastUserDate, dtLastAlertDate);
                }

                // commit writes synchronously, and each key is committed in its own edit, so every
                // value is on disk before the next line runs.
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("CurrentUser", ulLogin.sUserName).commit();
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putInt("CurrentUserUID", ulLogin.iUserID).commit();
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("CurrentName", ulLogin.sName).commit();
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("CurrentSurname", ulLogin.sSurname).commit();

                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("CurrentIsAdmin", ulLogin.isAdmin).commit();
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("CurrentIsPowerUser", ulLogin.isPowerUser).commit();
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("CurrentIsAlertUser", ulLogin.isAlertUser).commit();

                // Register the stored device token for this user
                String sToken = getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("DeviceToken", null);
                if(sToken != null)
                    appDelegate.sSync.SaveDeviceForUser(ulLogin.iUserID, sToken);

                // A successful login leaves for TabBase and finishes this screen.
                startActivity(new Intent(this, TabBase.class));
                finish();
            }
            else
            {
                // Wrong password: the session keys in PREFS are blanked, so the next successful
                // login under any name takes the full-resync path.
                Toast.makeText(this, appDelegate.dictStrings.objectForKey("Incorrect Login details").toString(), Toast.LENGTH_LONG).show();
                appDelegate.isLoggedIn = false;

                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("CurrentUser", "").commit();
                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putInt("CurrentUserUID", 0).commit();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                    }
                });

            }
        }
    }

    //================================================================================
    // Login Delegate for / from WS
    //================================================================================
    @Override
    public void LoginDetailsReceivedFromWS(DBEntity uldLoginDetails, boolean isValidUser)
    {
        // Ignored unless a login is pending, so a reply after a cancel, or after the timer already
        // handled the login, is dropped. A valid user goes through login with the server's record;
        // an invalid one resets the view and zeroes CurrentUserUID, leaving CurrentUser as it was.
        if(isWaitingForLoginResponseFromWS == true)
        {
            isWaitingForLoginResponseFromWS = false;

            if (isValidUser == true)
            {
                login(uldLoginDetails);
            }
            else
            {
                appDelegate.isLoggedIn = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                    }
                });
                appDelegate.CheckIsLoggedIn();

                getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putInt("CurrentUserUID", 0).commit();
            }
        }
    }

    @Override
    public void GroupsSynced() {
        // After a full resync, groups arrive first; this starts the events, posts, chats and
        // alerts syncs once, and clearing the flag keeps a later GroupsSynced from an incremental
        // sync from repeating them.
        if(isCompleteSync)
        {
            Log.i(TAG, "GroupsSynced calling Chats");
            appDelegate.sSync.SyncEvents();
            appDelegate.sSync.SyncPosts();
            appDelegate.sSync.SyncChats();
            appDelegate.sSync.SyncAlerts();
            isCompleteSync = false;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    @Override
    public void GroupsSyncedForGroupUID(int iGroupUID) {
        // Only relays the group uid to sSync; no local state changes.
        appDelegate.sSync.SyncAllForGroup(iGroupUID);
    }

    @Override
    public void GetAttachmentFor(int iPostUID) {
        // Only relays the post uid to sSync.
        appDelegate.sSync.GetAttachmentFor(iPostUID);
    }

    @Override
    public void UnreadNumbersUpdatePosts() {

        // Reads the groups in priority order, queries each group's unread posts and sets
        // isGotUnread on that group's entity in the list. The logged number counts groups with
        // unread posts, not posts: with three groups of which two have unread posts it logs "2
        // unread posts found ::login".
        DataService dsRead = new DataService(getApplicationContext());
        List<DBEntity> aGroups = dsRead.GetListOfEntityNamed("Groups", dsRead.GetPrioritySortIDDescriptorsFor("Groups", true));

        int iTotalGroupsWithUnread = 0;
        for(DBEntity entity : aGroups)
        {
            EntityGroups eCurGroup = (EntityGroups) entity;
            // Filter values are passed as strings, so the group uid is concatenated onto "". Posts
            // filter on iOwningGroup, while chats and alerts below filter on iGroupUID.
            List<DBEntity> aPostsUnread = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", ""+eCurGroup.iUID,"isNotRead", "true", dsRead.GetSortNameDescriptorsFor("Posts", true));

            if(aPostsUnread.size() > 0)
            {
                eCurGroup.isGotUnread = true;
                iTotalGroupsWithUnread++;
            }
            else
            {
                eCurGroup.isGotUnread = false;
            }
        }

        if(iTotalGroupsWithUnread > 0)
            Log("" + iTotalGroupsWithUnread + " unread posts found ::login");

    }

    /**
     * Writes debug lines under the fixed tag "LOGIN", not under TAG; inside it, Log.d refers to
     * android.util.Log.
     */
    void Log(String txt)
    {
        Log.d("LOGIN", txt);
    }

    @Override
    public void UnreadNumbersUpdateChats() {
        // Same walk over groups as for posts, but it only counts groups with unread chats and sets
        // no flag on the entities.
        DataService dsRead = new DataService(getApplicationContext());
        List<DBEntity> aGroups = dsRead.GetListOfEntityNamed("Groups", dsRead.GetPrioritySortIDDescriptorsFor("Groups", true));

        int iTotalGroupsWithUnreadChats = 0;
        for(DBEntity entity : aGroups)
        {
            EntityGroups eCurGroup = (EntityGroups) entity;
            List<DBEntity> aChatsUnread = dsRead.GetListOfEntityNamed("Chats", "iGroupUID", "" + eCurGroup.iUID, "isNotRead", "true", dsRead.GetSortNameDescriptorsFor("Chats", true));

            if(aChatsUnread.size() > 0)
                iTotalGroupsWithUnreadChats++;
        }

        if(iTotalGroupsWithUnreadChats > 0)
            Log("" + iTotalGroupsWithUnreadChats + " unread chats found::login");
    }

    @Override
    public void UnreadNumbersUpdateAlerts() {
        // Same walk again for alerts: it counts groups with any unread alert and logs the count
        // only when it is above zero.
        DataService dsRead = new DataService(getApplicationContext());
        List<DBEntity> aGroups = dsRead.GetListOfEntityNamed("Groups",dsRead.GetPrioritySortIDDescriptorsFor("Groups", true));

        int iTotalGroupsWithUnreadAlerts = 0;
        for(DBEntity entity : aGroups)
        {
            EntityGroups eCurGroup = (EntityGroups) entity;
            List<DBEntity> aAlertsUnread = dsRead.GetListOfEntityNamed("Alerts", "iGroupUID", "" + eCurGroup.iUID, "isNotRead", "true", dsRead.GetSortNameDescriptorsFor("Alerts", true));

            if(aAlertsUnread.size() > 0)
                iTotalGroupsWithUnreadAlerts++;
        }

        if(iTotalGroupsWithUnreadAlerts > 0)
            Log("" + iTotalGroupsWithUnreadAlerts + " unread alerts found::login");


    }

}
