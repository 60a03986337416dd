/*
 * Keeps the app's local database in step with a remote XML web service and tells the open screens
 * when data has changed. Each outgoing call gets a fresh CallWebService tagged with an answer code
 * by GetNewCWSWithCode. The answer returns through onResponseReceived and is parsed into nested
 * maps on an AsyncTask. The code then picks an action method that turns the maps into entities and
 * writes them through DataService, after which delegate callbacks run on the UI thread through the
 * Activity. State shared across calls includes the user id set by a Login answer and keys such as
 * TimeDifference and LastPostSynced in the PREFS preferences. The per-group syncs walk the stored
 * Groups table, so groups must be synced before posts, chats, alerts or events can be requested.
 */
package com.caltanex.laf.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityAlerts;
import com.caltanex.laf.db.EntityAttachments;
import com.caltanex.laf.db.EntityChats;
import com.caltanex.laf.db.EntityChildren;
import com.caltanex.laf.db.EntityEvents;
import com.caltanex.laf.db.EntityGroupRights;
import com.caltanex.laf.db.EntityGroups;
import com.caltanex.laf.db.EntityManageGroup;
import com.caltanex.laf.db.EntityPosts;
import com.caltanex.laf.db.EntitySubscriptionRights;
import com.caltanex.laf.db.EntityUserLoginDetails;
import com.caltanex.laf.db.EntityUsers;
import com.caltanex.laf.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Serves as the sync interface for the screens and as the listener for the web service answers it
 * starts, because every CallWebService built here is given this object as its response listener.
 */
public class SyncModel implements ISyncModel, CallWebServiceResponseListener
{
	/**
	 * getSimpleName gives the short runtime class name, so log lines from this class are tagged
	 * SyncModel, and a subclass would log under its own name.
	 */
	private final String TAG = this.getClass().getSimpleName();
    /**
     * Built once from the Activity in the constructor. The action methods write parsed entities
     * through it, and the sync loops read the stored Groups table from it.
     */
    public DataService dsRead;
    /**
     * Set from iUserID by a valid Login answer. SyncChildren, the Viewed calls and the
     * unread-number requests send it, so they need a Login answer first; as an int field it is 0
     * before that.
     */
    public int iCurrentUserLoginUID;
    public int iLatestPostUID;
    /**
     * Root name given to the constructor and passed to every CallWebService this class builds.
     */
    public String sPath;
    /**
     * Handed to GroupsForTypeAction when a GroupsForType answer arrives, so the value read is the
     * one current at that moment, not the one current when the request was made.
     */
    public int iCurrentGroupType;
    /** The local id of the event added last, until the server answers the add. */
    public int iAddedEventUID;
    /**
     * Set by LogInUserName before the login request goes out, and emptied by a successful logout.
     */
    public String sCurrentUserName;
    /**
     * The Activity is used for two things: runOnUiThread, to bring delegate callbacks back from
     * the background task, and getSharedPreferences, for the PREFS store.
     */
    public Activity context;
	/**
	 * Built in the constructor with this object as listener but with no code set on it. The
	 * request methods below use fresh instances from GetNewCWSWithCode instead.
	 */
	public CallWebService cWS;
    /**
     * Replaced by an empty EntityUsers when a logout succeeds.
     */
    public EntityUsers uCurrent;
    /**
     * Session value taken from a valid Login answer. It is reset to an empty string at the start
     * of every Login answer and again on a successful logout.
     */
    public String sGUID;
    /**
     * Kept in a field so that the UI-thread runnable posted by GetUserLoginDetailsAction can read
     * the entity built on the background thread after that method has returned. A later answer
     * replaces it.
     */
    private EntityUserLoginDetails ent;

    /**
     * Screen callbacks. Each stays null until its setter runs, and calling a setter again replaces
     * it or, with null, clears it.
     */
    private SyncModelLoginDetailsDelegate delegateLogin;
	private SyncModelAddPostDelegate delegateAddPost;
    private SyncModelGroupsDelegate delegateGroupsPage;
    private SyncModelPostDelegate delegatePostsPage;
    private SyncModelGroupManageDelegate delegateGroupsManagementPage;
    private SyncModelChatGroupsDelegate delegateChatGroupsPage;
    private SyncModelChatDelegate delegateChatPage;
    private SyncModelAlertsDelegate delegateAlertsPage;
    private SyncModelEventsDelegate delegateEventsPage;
    private SyncModelAlertsGroupDelegate delegateAlertsGroupPage;
    private SyncModelTabbaseDelegate delegateTabBase;

    /**
     * Set from IsLoggedIn answers and from Logout answers.
     */
    private boolean isLoggedIn;

    /**
     * Builds the DataService and a default CallWebService from the same Activity and root name. It
     * registers this object as that service's listener, so its answers reach
     * ReceivedWebServiceAnswerWithCode like every other answer.
     */
    public SyncModel(Activity context, String sRootName)
	{
		this.dsRead = new DataService(context);
        this.sPath = sRootName;
        this.context = context;
		this.cWS = new CallWebService(context, sRootName);
        this.cWS.setResponseListener(this);

        this.iLatestPostUID = 0;
	}

    /**
     * Screen that gets the login details, group-sync notices and unread-count refreshes. It is
     * also the object asked to fetch attachments for posts flagged hasAtt.
     */
    public void setDelegateLogin(SyncModelLoginDetailsDelegate del) {
        this.delegateLogin = del;
    }

    /**
     * Receives PostAdded for both AddPostForGroup and EditPostForGroup answers.
     */
    public void setDelegateAddPost(SyncModelAddPostDelegate delegateAddPost) {
        this.delegateAddPost = delegateAddPost;
    }

    /**
     * Receives GroupsUpdated, GroupAdded and GroupDeleted.
     */
    public void setDelegateGroupsPage(SyncModelGroupsDelegate delegateGroupsPage) {
        this.delegateGroupsPage = delegateGroupsPage;
    }

    /**
     * Receives PostUpdated, with the highest post id seen, and PostDeleted.
     */
    public void setDelegatePostsPage(SyncModelPostDelegate delegatePostsPage) {
        this.delegatePostsPage = delegatePostsPage;
    }

    /**
     * Told after manage-group lists are stored and after group deletes.
     */
    public void setDelegateGroupsManagementPage(SyncModelGroupManageDelegate delegateGroupsManagementPage) {
        this.delegateGroupsManagementPage = delegateGroupsManagementPage;
    }

    /**
     * Told GroupsUpdated after group lists, manage-group lists and chat lists are stored.
     */
    public void setDelegateChatGroupsPage(SyncModelChatGroupsDelegate dl) {
        this.delegateChatGroupsPage = dl;
    }

    /**
     * Receives ChatsUpdated, ChatSend and GroupDeleted.
     */
    public void setDelegateChatPage(SyncModelChatDelegate delegateChatPage) {
        this.delegateChatPage = delegateChatPage;
    }

    /**
     * Receives EventsUpdated after events or a subscription change are stored, and EventSend after
     * add, edit or delete answers.
     */
    public void setDelegateEventsPage(SyncModelEventsDelegate dl)
    {
        this.delegateEventsPage = dl;
    }

    /**
     * Told GroupsUpdated after group, manage-group and alert stores.
     */
    public void setDelegateAlertsGroupPage(SyncModelAlertsGroupDelegate dl)
    {
        this.delegateAlertsGroupPage = dl;
    }

    /**
     * Receives AlertsUpdated with the group of the last alert parsed.
     */
    public void setDelegateAlertsPage(SyncModelAlertsDelegate dl)
    {
        this.delegateAlertsPage = dl;
    }

    /**
     * Receives unread-count refreshes after unread answers and after posts, chats, alerts or
     * manage-groups are stored.
     */
    public void setDelegateTabbaseDelegate(SyncModelTabbaseDelegate dl)
    {
        this.delegateTabBase = dl;
    }

    /**
     * Gives each request its own CallWebService, with this object as listener and sCode set to the
     * answer code. ReceivedWebServiceAnswerWithCode later reads that sCode to choose the action,
     * so this code decides how the reply is handled. For example, GetNewCWSWithCode("Chats")
     * followed by GetChatsForGroup sends the reply to ChatsAction.
     */
    public CallWebService GetNewCWSWithCode(String sWCode) {
        CallWebService cWebS = new CallWebService(context, sPath);
        cWebS.setResponseListener(this);
        cWebS.sCode = sWCode;
        return cWebS;
    }

    /**
     * Runs on whatever thread CallWebService answers on. It only reads the code and passes the raw
     * XML and the code to a new ReceiveWSAsync, so parsing and database writes happen off the UI
     * thread.
     */
    public void ReceivedWebServiceAnswerWithCode(String xmlData, CallWebService cwsCall) {
        String sCode = cwsCall.sCode;

        // A new task is needed for each answer, because an AsyncTask instance can be executed only
        // once.
        ReceiveWSAsync task = new ReceiveWSAsync();
        // execute() uses AsyncTask's default serial executor, so answers are processed one at a
        // time, in the order they reach this line.
        task.execute(xmlData, sCode);
    }

    /**
     * Background half of answer handling. onPostExecute does nothing, so the action methods post
     * their own UI updates through runOnUiThread.
     */
    private class ReceiveWSAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... sData) {
            String xmlData = sData[0];
            String sCode = sData[1];

            // XMLParser turns the answer into nested maps keyed by element name. The actions below
            // read keys such as List, lList, DataBool and ResponseLogin from the result.
            XMLParser parseXml = new XMLParser(xmlData);
            Map dData = parseXml.parseXML();


            // Codes are matched exactly and case-sensitively, and the first match wins. A code
            // with no branch here, such as SaveDevice or SendAlert, is parsed and then dropped.
            if (sCode.equals("GroupsForType")) {
        		GroupsForTypeAction(dData, iCurrentGroupType);
            }
            else if (sCode.equals("IsLoggedIn")) {
                IsLoggedInAction(dData);
            }
            else if (sCode.equals("Login")) {
                LoginAction(dData);
            }
            else if (sCode.equals("UserDetails")) {
            	SaveCurrentUser(dData);
            }
            else if (sCode.equals("Logout")) {
            	LogOutAction(dData);
            }
            else if (sCode.equals("GetUserLoginDetails")) {
            	GetUserLoginDetailsAction(dData);
            }
            else if (sCode.equals("GetGroupsForUser")) {
                GroupsForUserAction(dData);
            }
            else if (sCode.equals("GetSubscribedGroups")) {
                SubscribedGroupsForUserAction(dData);
            }
            else if (sCode.equals("GetPostForGroup")) {
            	PostsForGroupAction(dData);
            }
            else if (sCode.equals("GetUsers")) {
            	UsersAction(dData);
            }
            else if (sCode.equals("AddPostForGroup")) {
            	AddPostAction(dData);
            }
            else if (sCode.equals("GetManageGroups")) {
                GetGroupsManageAction(dData);
            }
            else if (sCode.equals("GetGroupRights")) {
            	GetGroupRightsAction(dData);
            }
            else if (sCode.equals("GetSubscriptionRights")) {
            	GetGroupSubscriptionAction(dData);
            }
            else if (sCode.equals("AddGroup")) {
            	GroupAddedAction(dData);
            }
            else if (sCode.equals("DeleteGroup")) {
        		GroupDeletedAction(dData);
            }
            else if (sCode.equals("DeletePost")) {
            	PostDeletedAction(dData);
            }
            else if (sCode.equals("GroupSubscribe")) {
            	GroupSubscribeAction(dData);
            }
            else if (sCode.equals("EditPostForGroup")) {
            	EditPostAction(dData);
            }
            else if (sCode.equals("EditGroup")) {
            	// EditGroup answers share the handler of AddGroup answers.
            	GroupAddedAction(dData);
            }
            else if (sCode.equals("Alerts")) {
                AlertsAction(dData);
            }
            else if (sCode.equals("Chats")) {
            	ChatsAction(dData);
            }
            else if (sCode.equals("AddChatForGroup")) {
            	AddChatAction(dData);
            }
            else if (sCode.equals("Events")) {
            	EventsAction(dData);
            }
            else if (sCode.equals("AddEvent")) {
                // The events sync that EventSend starts brings the added event under the server's
                // id, so the row stored under the local id goes.
                dsRead.DeleteItemForUID(iAddedEventUID, "Events");
            	EventsAddedAction(dData);
            }
            else if (sCode.equals("GetTime")) 
            {
            	ServerTimeAction(dData);
            }
            else if (sCode.equals("GetChildren"))
            {
            	GetChildrenAction(dData);
            }
            else if (sCode.equals("EditEvent"))
            {
            	// Edit and delete answers for events reuse the add handler, so the events screen
            	// gets EventSend(true) for all three.
            	EventsAddedAction(dData);
            }
            else if (sCode.equals("DeleteEvent"))
            {
            	EventsAddedAction(dData);
            }
            else if (sCode.equals("PostView"))
            {
            	PostViewedAction(dData);
            }
            else if(sCode.equals("AlertView"))
            {
            	AlertViewedAction(dData);
            }
            else if (sCode.equals("ChatView"))
            {
            	ChatViewedAction(dData);
            }
            else if (sCode.equals("UnreadPosts"))
            {
            	UnreadPostsAction(dData);
            }
            else if (sCode.equals("UnreadAlerts"))
            {
            	UnreadAlertsAction(dData);
            }
            else if (sCode.equals("UnreadChats"))
            {
            	UnreadChatsAction(dData);
            }
            else if (sCode.equals("AttP"))
            {
            	AttachmentAction(dData);
            }
	
            // The result is not used, because onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Parses xmlData and returns the text of the named element under the root, through
     * getTagValueByName. The string "0" is returned both when xmlData is null and when parsing
     * fails, so it stands for those cases as well as for a real value of 0.
     */
    private String getRootElementValueByName(String xmlData, String elementName)
    {
        if (xmlData == null)
        {
            Log.i(TAG, "xmldata is null ::getRootElementValueByName for element " + elementName);
            return "0";
        }
        Document doc = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setValidating(false);
            // With namespace processing off, a prefixed tag such as a:iUID is a plain element name
            // that contains a colon. That is why getTagValueByName searches for both spellings.
            dbf.setFeature("http://xml.org/sax/features/namespaces", false);
            dbf.setFeature("http://xml.org/sax/features/validation", false);

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // Every character outside printable ASCII (0x20 to 0x7e) is removed before parsing.
            // Tabs, line breaks and accented letters therefore vanish from values, and "café"
            // would be read as "caf".
            is.setCharacterStream(new StringReader(xmlData.replaceAll("[^\\x20-\\x7e]", "")));

            doc = db.parse(is);

            Element element = doc.getDocumentElement();
            Log.i(TAG, "PARENT " + element.getNodeName());

            return getTagValueByName(element, elementName);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parse configuration error");
            e.printStackTrace();
        } catch (IOException | SAXException e) {
            Log.e(TAG, "IO/SAX exception error");
            e.printStackTrace();
        }
        Log.i(TAG, "getRootElementValueByName for element " + elementName + " returned null");
        return "0";
    }

    /**
     * Looks only at direct children of parentElement. The first child named childName that has a
     * direct child named grandChildName supplies that grandchild's text. Example: in
     * <p><x/><x><y>5</y></x></p>, with x and y, the result is "5", since the first x has no y. It
     * returns null when no such pair exists.
     */
    public String getValueOfChildTagByName( Element parentElement, String childName, String grandChildName)
    {
        NodeList list = parentElement.getChildNodes();
        for(int i=0; i< list.getLength();i++)
        {
            if(list.item(i).getNodeName().equals(childName))
            {
                Element child = (Element) list.item(i);
                NodeList grand = child.getChildNodes();
                for(int j=0; j<grand.getLength(); j++)
                {
                    if(grand.item(j).getNodeName().equals(grandChildName))
                    {
                        return grand.item(j).getTextContent();
                    }
                }
            }
        }
        return null;
    }




    /**
     * Reads ResponseLogin. Boolean.parseBoolean accepts only the text true, in any letter case, so
     * a missing or other value counts as a failed login.
     */
    private void LoginAction(Map dData)
	{
        Map rootList = (Map)dData.get("ResponseLogin");

        boolean isLoginValid = Boolean.parseBoolean(ToNullString(rootList.get("isLoggedIn")));
        
        // Cleared before the check, so a failed login leaves no GUID from an earlier session.
        sGUID = "";
        if (isLoginValid)
        {
            sGUID = ToNullString(rootList.get("sGUID"));
            // Chains the next request: the user id becomes iCurrentUserLoginUID, and a UserDetails
            // request goes out whose answer is routed to SaveCurrentUser.
            int iUserID = Integer.parseInt(ToNullString(rootList.get("iUserID")));
            iCurrentUserLoginUID = iUserID;
            GetNewCWSWithCode("UserDetails").GetUserFor(iUserID, "UserDetails");
        }
	}

    /**
     * The text of List becomes the flag. Any text other than true, including an empty answer,
     * gives false.
     */
    private void IsLoggedInAction(Map dData)
    {
        Map rootList = (Map)dData.get("List");
        isLoggedIn = Boolean.parseBoolean(ToNullString(rootList.get("text")));
    }

    /**
     * isLoggedIn becomes the opposite of isSuccess. A successful logout clears the name, the GUID
     * and the current user; an unsuccessful one sets isLoggedIn to true and leaves them as they
     * are.
     */
    private void LogOutAction(Map dData)
    {
        Log.i(TAG, "LOGOUT" + "\n" );
        Map rootList = (Map)dData.get("DataBool");
        boolean isLoggedOut = Boolean.parseBoolean(ToNullString(rootList.get("isSuccess")));
        isLoggedIn = !isLoggedOut;
        if (!isLoggedIn)
        {
            sGUID = "";
            sCurrentUserName = "";
            uCurrent = new EntityUsers();
        }
    }

    /**
     * UserDetails answers chained from LoginAction end here, and nothing is read from dData.
     */
    private void SaveCurrentUser(Map dData)
    {
    }

    /**
     * Builds the login-details entity from UserLoginDetails and stores it under UserLoginDetails,
     * then hands it to the login delegate on the UI thread. iUID is the record's own id, while
     * iUserID comes from iUserUID.
     */
    private void GetUserLoginDetailsAction(Map dData)
	{
        ent = new EntityUserLoginDetails();
        Map rootList = (Map)dData.get("UserLoginDetails");

        ent.sUserName = ToNullString(rootList.get("sUserName"));

        // Only a hash of the password is kept, for Login to check a typed password against.
        ent.sUserPassword = Utils.hashPassword(ent.sUserName, ToNullString(rootList.get("sUserPassword")));
        ent.iUID = Integer.parseInt(ToNullString(rootList.get("iUID")));
        ent.iUserID = Integer.parseInt(ToNullString(rootList.get("iUserUID")));
        ent.sName = ToNullString(rootList.get("sName"));
        ent.sSurname = ToNullString(rootList.get("sSurname"));
        String sTypeName = ToNullString(rootList.get("sTypeName"));
        // The user type text is compared exactly. Teacher, PowerUser or Power User make a power
        // user; Alert User, Alert or AlertUser make an alert user; Administrator or Admin make an
        // admin. A lower-case admin matches none of them.
        boolean isPowerUser = sTypeName.equals("Teacher") || sTypeName.equals("PowerUser") || sTypeName.equals("Power User");
        boolean isAlertUser = sTypeName.equals("Alert User") || sTypeName.equals("Alert") || sTypeName.equals("AlertUser");
        boolean isAdmin = (sTypeName.equals("Administrator") || sTypeName.equals("Admin"));
        // An admin also counts as a power user. Example: sTypeName Admin yields isAdmin true,
        // isPowerUser true and isAlertUser false.
        if (isAdmin)
        {
            isPowerUser = true;
        }
        ent.isAdmin = isAdmin;
        ent.isPowerUser = isPowerUser;
        ent.isAlertUser = isAlertUser;

        // The row is written before the runnable is posted, so the screen's callback comes after
        // the store.
        dsRead.SyncItem(ent, "UserLoginDetails");
        // ToNullString turns a missing name into an empty string, never null, so the flag passed
        // to the delegate is true whenever this runnable runs.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if(delegateLogin != null)
                    delegateLogin.LoginDetailsReceivedFromWS(ent, ent.sUserName != null );
                else
                {
                    Log.e(TAG, "delegateLogin is Null");
                }
            }
        });

	}

    /**
     * Parses the user's groups from List, lList and Groups, stores them in Groups, and then tells
     * the login, groups, chat-groups and alerts-group screens. An empty answer, or an lList with
     * no entries, returns without storing or notifying. An exception while reading any group, such
     * as Integer.parseInt failing on a missing number, is caught and printed, and then nothing
     * from the batch is stored, because SyncList comes after the loop.
     */
    private void GroupsForUserAction(Map dData)
	{
        List<DBEntity> data = new ArrayList<DBEntity>();

        if (dData.isEmpty())
        {
            Log.i(TAG, "GroupsForUserAction xml data is null");
            return;
        }
        try
        {
            Map tempRootList = (Map)dData.get("List");
            Map rootList = (Map) tempRootList.get("lList");
            if (rootList.size() < 1)
            {
                return;
            }
            Object obj = rootList.get("Groups");
            ArrayList<Map> dGroups = new ArrayList<Map>();
            // A repeated Groups element comes back as an ArrayList of maps and a single one as a
            // Map, and both end up in dGroups. A missing key gives null, which matches neither
            // test and leaves the list empty.
            if(obj instanceof ArrayList)
                dGroups = (ArrayList)obj;
            else if(obj instanceof Map)
                dGroups.add((Map)obj);

            for (int i =0 ; i<dGroups.size(); i++)
            {
                EntityGroups eGroups = new EntityGroups();
                Map group = dGroups.get(i);

                eGroups.iUID = Integer.parseInt(ToNullString(group.get("iUID")));
                eGroups.sGroupName  = ToNullString(group.get("sGroupDetailsName" ));
                eGroups.sGroupDesc  = ToNullString(group.get("sGroupDetailsDescription" ));
                eGroups.sGroupLogo = ToNullString(group.get("sGroupDetailsLogo"));
                eGroups.isDelete = Boolean.parseBoolean(ToNullString(group.get("isDeleted")));
                eGroups.iGroupPriority = Integer.parseInt(ToNullString(group.get("iGroupDetailsPriority")));
                eGroups.isMultipleUsersGroup = Boolean.parseBoolean(ToNullString(group.get("isMultipleGroup")));
                eGroups.isOwnGroup =  Boolean.parseBoolean(ToNullString(group.get("isOwnGroup")));
                eGroups.iChildUserUID = Integer.parseInt(ToNullString(group.get("iChildsGroup")));
                eGroups.sGroupType  = ToNullString(group.get("sTypeShortName" ));
                // The type id and the last-update date come from the nested gtGroupType map, while
                // the type short name is read from the group itself.
                Map gtGType = (Map)group.get("gtGroupType");

                eGroups.iGroupType = Integer.parseInt(ToNullString(gtGType.get("iUID")));
                eGroups.dDateLastUpdate =  ToNullString(gtGType.get("dtDateLastUpdate"));
                data.add(eGroups);
            }
            Log.i(TAG, "Sync Group data started" + "\n" + "\n");
            Log.i(TAG, "Object size == " +  data.size());
            dsRead.SyncList(data, "Groups");
            Log.i(TAG, "Sync Group data finished" + "\n" + "\n");
            // Screens are told after the store, on the UI thread. Unset ones are logged and
            // skipped.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delegateLogin != null) {
                        delegateLogin.GroupsSynced();
                    } else {
                        Log.e(TAG, "delegateLogin is not set");
                    }
                    if (delegateGroupsPage != null) {
                        delegateGroupsPage.GroupsUpdated(true);
                    } else {
                        Log.e(TAG, "delegateGroupsPage is not set");
                    }
                    if (delegateChatGroupsPage != null) {
                        delegateChatGroupsPage.GroupsUpdated(true);
                    } else {
                        Log.e(TAG, "delegateChatGroupsPage is not set");
                    }
                    if (delegateAlertsGroupPage != null) {
                        delegateAlertsGroupPage.GroupsUpdated(true);
                    } else {
                        Log.e(TAG, "delegateAlertsGroupPage is not set");
                    }
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

    /**
     * Handles the answer to SyncGroupSubscribedTo. Here List holds one group's fields directly,
     * not an lList of groups. The group is stored in Groups; when the answer says the user is not
     * subscribed, it is stored with isDelete true and its Events rows are removed first.
     */
    private void SubscribedGroupsForUserAction(Map dData)
    {
        final EntityGroups eGroups;
        List<DBEntity> data = new ArrayList<DBEntity>();
        Map group = (Map)dData.get("List");
        if (group.isEmpty())
        {
            Log.i(TAG, "SubscribedGroupsForUserAction xml data is null");
            return;
        }
        eGroups = new EntityGroups();
        eGroups.iUID = Integer.parseInt(ToNullString(group.get("iUID")));
        eGroups.sGroupName  = ToNullString(group.get("sGroupDetailsName" ));
        eGroups.sGroupDesc  = ToNullString(group.get("sGroupDetailsDescription" ));
        eGroups.sGroupLogo = ToNullString(group.get("sGroupDetailsLogo"));
        eGroups.isDelete = Boolean.parseBoolean(ToNullString(group.get("isDeleted")));
        eGroups.iGroupPriority = Integer.parseInt(ToNullString(group.get("iGroupDetailsPriority")));
        eGroups.isMultipleUsersGroup = Boolean.parseBoolean(ToNullString(group.get("isMultipleGroup")));
        eGroups.isOwnGroup =  Boolean.parseBoolean(ToNullString(group.get("isOwnGroup")));
        eGroups.iChildUserUID = Integer.parseInt(ToNullString(group.get("iChildsGroup")));
        // Unlike GroupsForUserAction, the last-update date is read from the group and the type
        // short name from gtGroupType.
        eGroups.dDateLastUpdate =  ToNullString(group.get("dtDateLastUpdate"));


        Map mGroupType = (Map)group.get("gtGroupType");
        eGroups.iGroupType = Integer.parseInt(ToNullString(mGroupType.get("iUID")));
        eGroups.sGroupType  = ToNullString(mGroupType.get("sTypeShortName" ));

        // Any isSubscribed text other than true counts as unsubscribed.
        final boolean isSubscribed = Boolean.parseBoolean(ToNullString(group.get("isSubscribed")));

        if (!isSubscribed)
        {
            eGroups.isDelete = true;
        }
        data.add(eGroups);
        if (!isSubscribed)
        {
            // The group id is matched as text in the iOwningGroup column. Example: group 12
            // removes the events whose iOwningGroup is "12".
            dsRead.DeleteListOfEntityNamed("Events", "iOwningGroup", "" + eGroups.iUID);
        }
        dsRead.SyncList(data, "Groups");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GroupsSyncedForGroupUID goes to the login delegate only after a subscribe. The
                // groups, chat-groups and events screens refresh in both cases.
                if (isSubscribed) {
                    if (delegateLogin != null) {
                        delegateLogin.GroupsSyncedForGroupUID(eGroups.iUID);
                    }
                }
                if (delegateGroupsPage != null) {
                    delegateGroupsPage.GroupsUpdated(true);
                }
                if (delegateChatGroupsPage != null) {
                    delegateChatGroupsPage.GroupsUpdated(true);
                }
                if (delegateEventsPage != null) {
                    delegateEventsPage.EventsUpdated(true);
                }
            }
        });
    }

    /**
     * URL-encodes the text as UTF-8 form data: spaces become + and reserved characters become %XX,
     * so "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform must support, so the
     * catch branch, which returns the exception's name as text, is not reached in practice.
     */
    public String encode(String q)
        {
            String s;
            try {
                s = URLEncoder.encode(q, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                s = "UnsupportedEncodingException";
            }
            return s;
        }

    /**
     * Parses posts from List, lList and Posts into EntityPosts, stores them in Posts, and tells
     * the posts screen the highest post id seen. Name, content and type name are stored
     * URL-encoded through encode, so whoever reads these columns gets encoded text. A null List
     * returns silently, and an exception inside drops the whole batch.
     */
    private void PostsForGroupAction(Map dData)
      {
        // The running maximum starts from LastPostSynced in PREFS, or 0 when that key is unset.
        // This method reads the key but does not write it.
        int iLastPost = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt("LastPostSynced", 0);
        List<DBEntity> data = new ArrayList<DBEntity>();

        Map rootList = (Map)dData.get("List");
        if (rootList != null)
        {
            try
            {
                Map tempRootList = (Map)rootList.get("lList");
                Object obj = tempRootList.get("Posts");
                ArrayList<Map> postList = new ArrayList<Map>();
                if(obj instanceof ArrayList)
                    postList = (ArrayList)obj;
                else if(obj instanceof Map)
                    postList.add((Map)obj);

                for (int i = 0; i < postList.size(); i++)
                {
                    EntityPosts ePosts = new EntityPosts();
                    Map pCurrent = postList.get(i);
                    ePosts.iUID = Integer.parseInt(ToNullString(pCurrent.get("iUID")));
                    ePosts.sPostName  = encode(ToNullString(pCurrent.get("sPostDetailsName" )));
                    ePosts.sPostContent = encode(ToNullString(pCurrent.get("sPostDetailsContentText" )));
                    ePosts.isDelete = Boolean.parseBoolean(ToNullString(pCurrent.get("isDeleted")));
                    ePosts.dPostDate = ToNullString(pCurrent.get("dtPostDetailsDate" ));
                    ePosts.iPostPriority = Integer.parseInt(ToNullString(pCurrent.get("iPostDetailsPriority")));
                    ePosts.hasAttachment = Boolean.parseBoolean(ToNullString(pCurrent.get("hasAtt")));

                    Map postGroup = (Map)pCurrent.get("gOwningGroup");
                    ePosts.iOwningGroup = Integer.parseInt(ToNullString(postGroup.get("iUID")));

                    Map postUser = (Map)pCurrent.get("uOwningUser");
                    ePosts.iOwningUser = Integer.parseInt(ToNullString(postUser.get("iUID")));

                    Map postType = (Map)pCurrent.get("pType");
                    ePosts.iPostType = Integer.parseInt(ToNullString(postType.get("iUID")));
                    ePosts.sPostType  = encode(ToNullString(postType.get("sPostTypeShortName")));
                    Map postUserRight = (Map)pCurrent.get("purUserRights");

                    ePosts.iUserRights = Integer.parseInt(ToNullString(postUserRight.get("iUID")));
                    // Example: LastPostSynced 40 and posts 38, 45 and 42 leave iLastPost at 45.
                    // With posts 38 and 39 it stays at 40.
                    if (ePosts.iUID > iLastPost)
                    {
                        iLastPost = ePosts.iUID;
                    }
                    final int iCurPostUID = ePosts.iUID;
                    // A post flagged hasAtt triggers an attachment request through the login
                    // delegate on the UI thread, and its AttP answer reaches AttachmentAction. The
                    // request is posted before this batch is stored.
                    if (ePosts.hasAttachment)
                    {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                delegateLogin.GetAttachmentFor(iCurPostUID);
                            }
                        });
                    }
                    data.add(ePosts);

                }
                // Copied into a final local so the runnable can read it.
                final int iLPost = iLastPost;
                dsRead.SyncList(data, "Posts");
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (delegatePostsPage != null )
                            delegatePostsPage.PostUpdated(true, iLPost);
                        else
                        {
                            Log.e(TAG, "delegatePostsPage is null");
                        }
                        // The news list's unread dots come from the posts just stored.
                        NewsGroupUpdate();
                    }
                });

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

     }

    /**
     * Parses List, lList and Users into EntityUsers and stores them in Users, without notifying
     * any screen. User type names come from the nested utType map.
     */
    private void UsersAction(Map dData)
      {
        List<DBEntity> data = new ArrayList<DBEntity>();
        Map rootList = (Map)dData.get("List");
        if (rootList == null)
        {
            Log.i(TAG, "UsersAction xml data is null");
            return;
        }
        try
        {
            Map tempRootList = (Map)rootList.get("lList");
            Object obj = tempRootList.get("Users");

            ArrayList<Map> userList = new ArrayList<Map>();

            if(obj instanceof ArrayList)
                userList = (ArrayList)obj;
            else if(obj instanceof Map)
                userList.add((Map)obj);

            for (int i =0 ; i<userList.size(); i++)
            {
                EntityUsers eUsers = new EntityUsers();
                // This local map shadows the field uCurrent, so inside the loop the name refers to
                // the map.
                Map uCurrent = userList.get(i);
                eUsers.iUID = Integer.parseInt(ToNullString(uCurrent.get("iUID")));
                eUsers.isActive  = Boolean.parseBoolean(ToNullString(uCurrent.get("isActive" )));
                eUsers.isDelete = Boolean.parseBoolean(ToNullString(uCurrent.get("isDeleted")));
                eUsers.sIDNumber = ToNullString(uCurrent.get("sUserDetailsIDNumber"));
                eUsers.sName = ToNullString(uCurrent.get("sUserDetailsName"));
                eUsers.sSurname = ToNullString(uCurrent.get("sUserDetailsSurname"));
                eUsers.sTitle = ToNullString(uCurrent.get("sUserDetailsTitle"));
                eUsers.sEmail = ToNullString(uCurrent.get("sUserDetailsEmailAddress"));

                Map userType = (Map)uCurrent.get("utType");
                eUsers.sUserType = ToNullString(userType.get("sUserTypeShortName"));
                eUsers.sUserTypeLong = ToNullString(userType.get("sUserTypeLongName"));

                eUsers.dDateOfBirth = ToNullString(uCurrent.get("dtUserDetailsDateOfBirth"));
                data.add(eUsers);

            }
            dsRead.SyncList(data, "Users");

        }
        catch (Exception e)
        {
           e.printStackTrace();
        }

	}

    /**
     * Passes the answer's isSuccess to the add-post screen. A missing value counts as false.
     */
    private void AddPostAction(Map dData)
	{
        Map rootList = (Map)dData.get("DataBool");

        final boolean isSuccess= Boolean.parseBoolean(ToNullString(rootList.get("isSuccess")));
        context.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (delegateAddPost != null)
                {
                    delegateAddPost.PostAdded(isSuccess);
                }
            }
        });
	}

    /**
     * Parses the groups the user may manage from List, lList and Groups into EntityManageGroup
     * rows. Each row takes its rights, subscription rights and type from nested maps, and the rows
     * are stored in ManageGroup.
     */
    private void GetGroupsManageAction(Map dData)
	{

        List<DBEntity> data = new ArrayList<DBEntity>();
        Map rootList = (Map)dData.get("List");

        if (rootList == null) {
            Log.i(TAG, "\nGetGroupsManageAction xml data is null");
            return;
        }
        try {
            Map tempRootList = (Map) rootList.get("lList");
            Object obj = tempRootList.get("Groups");
            ArrayList<Map> groupList = new ArrayList<Map>();

            if (obj instanceof ArrayList)
                groupList = (ArrayList) obj;
            else if (obj instanceof Map)
                groupList.add((Map) obj);

            for (int i = 0; i < groupList.size(); i++)
            {
                EntityManageGroup eM = new EntityManageGroup();
                Map gCurrent = groupList.get(i);
                eM.iUID = Integer.parseInt(ToNullString(gCurrent.get("iUID")));
                eM.sGroupName = ToNullString(gCurrent.get("sGroupDetailsName"));
                eM.sGroupDesc = ToNullString(gCurrent.get("sGroupDetailsDescription"));
                eM.sGroupLogo = ToNullString(gCurrent.get("sGroupDetailsLogo"));
                eM.isDelete = Boolean.parseBoolean(ToNullString(gCurrent.get("isDeleted")));
                eM.isSubscribed = Boolean.parseBoolean(ToNullString(gCurrent.get("isSubscribed")));
                eM.iGroupPriority = Integer.parseInt(ToNullString(gCurrent.get("iGroupDetailsPriority")));

                Map groupRight = (Map) gCurrent.get("gurGroupDetailsUserRights");
                eM.iGroupRight = Integer.parseInt(ToNullString(groupRight.get("iUID")));
                eM.sGroupRight = ToNullString(groupRight.get("sUserRightShortName"));

                Map groupSubRight = (Map) gCurrent.get("gsrGroupDetailsSubscriptionRights");
                eM.iGroupSubscriptionRight = Integer.parseInt(ToNullString(groupSubRight.get("iUID")));
                eM.sGroupSubscriptionRight = ToNullString(groupSubRight.get("sSubscriptionRightsShortName"));

                // Unlike the other two group parsers, this one turns the date text into a Date
                // through Utils.parseDate.
                eM.dDateLastUpdate = Utils.parseDate(ToNullString(gCurrent.get("dtDateLastUpdate")));

                Map groupType = (Map) gCurrent.get("gtGroupType");
                eM.iGroupType = Integer.parseInt(ToNullString(groupType.get("iUID")));
                eM.sGroupType = ToNullString(groupType.get("sTypeShortName"));
                
                data.add(eM);

            }
            dsRead.SyncList(data, "ManageGroup");
            context.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (delegateGroupsManagementPage != null)
                    {
                        delegateGroupsManagementPage.GroupsUpdated(true);
                    }
                    else
                    {
                        Log.e(TAG, "delegateGroupsManagementPage not set");
                    }
                    // The news, chat and alerts tabs list the subscribed ones of these groups.
                    NewsGroupUpdate();
                    ChatGroupUpdate();
                    AlertGroupUpdate();
                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the rights list from List, lList and GroupUserRights in GroupRights, and nothing is
     * notified. A null List is logged and nothing else happens.
     */
    private void GetGroupRightsAction(Map dData)
	{
        List<DBEntity> data = new ArrayList<DBEntity>();
        Map rootList = (Map)dData.get("List");
        if (rootList == null)
        {
            Log.i(TAG, "GetGroupRightsAction xml data empty");
        }
        else
        {
            try
            {
                Map tmpList = (Map)rootList.get("lList");
                Object obj = tmpList.get("GroupUserRights");
                ArrayList<Map> gurList = new ArrayList<Map>();

                if(obj instanceof ArrayList)
                    gurList = (ArrayList)obj;
                else if(obj instanceof Map)
                    gurList.add((Map)obj);

                for (int i = 0; i < gurList.size(); i++)
                {
                    EntityGroupRights eG = new EntityGroupRights();
                    Map curGUR = gurList.get(i);
                    eG.iUID = Integer.parseInt(ToNullString(curGUR.get("iUID")));
                    eG.sShortName = ToNullString(curGUR.get("sUserRightShortName"));
                    eG.sLongName = ToNullString(curGUR.get("sUserRightsLongName"));
                    eG.isDelete = Boolean.parseBoolean(ToNullString(curGUR.get("isDeleted")));
                    data.add(eG);
                }
                dsRead.SyncList(data, "GroupRights");

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads the same GroupUserRights key as the group-rights answer, but takes the
     * sSubscriptionRights fields and stores the rows in SubscriptionRights.
     */
    private void GetGroupSubscriptionAction(Map dData)
	{
        List<DBEntity> data = new ArrayList<DBEntity>();
        Map rootList = (Map)dData.get("List");
        if (rootList == null)
        {
            Log.i(TAG, "\nGetGroupSubscriptionAction xml data is null");
            return;
        }
        try
        {
            Map tmpList = (Map)rootList.get("lList");
            Object obj = tmpList.get("GroupUserRights");
            ArrayList<Map> gsrList = new ArrayList<Map>();

            if(obj instanceof ArrayList)
                gsrList = (ArrayList)obj;
            else if(obj instanceof Map)
                gsrList.add((Map)obj);


            for (int i = 0; i< gsrList.size(); i++)
            {
                EntitySubscriptionRights eG = new EntitySubscriptionRights();
                Map curSR = gsrList.get(i);
                eG.iUID = Integer.parseInt(ToNullString(curSR.get("iUID")));
                eG.sShortName = ToNullString(curSR.get("sSubscriptionRightsShortName"));
                eG.sLongName = ToNullString(curSR.get("sSubscriptionRightsLongName"));
                eG.isDelete = Boolean.parseBoolean(ToNullString(curSR.get("isDeleted")));
                data.add(eG);
            }
            dsRead.SyncList(data, "SubscriptionRights");
        }
        catch (Exception e)
    	{
    		e.printStackTrace();
    	}

    }

    /**
     * dData is not read. The groups, manage-groups and chat screens are told true as soon as a
     * DeleteGroup answer arrives.
     */
    private void GroupDeletedAction(Map dData)
	{
        context.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (delegateGroupsPage != null)
                {
                    delegateGroupsPage.GroupDeleted(true);
                }
                else
                {
                    Log.e(TAG, "delegateGroupsPage not set");
                }
                if (delegateGroupsManagementPage != null)
                {
                    delegateGroupsManagementPage.GroupDeleted(true);
                }
                else
                {
                    Log.e(TAG, "delegateGroupsManagementPage not set");
                }
                if (delegateChatPage != null)
                {
                    delegateChatPage.GroupDeleted(true);
                }
                else
                {
                    Log.e(TAG, "delegateChatPage not set");
                }
            }
        });
	}

    /**
     * Likewise, any DeletePost answer tells the posts screen true without reading dData.
     */
    private void PostDeletedAction(Map dData)
	{
        context.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (delegatePostsPage != null)
                {
                    delegatePostsPage.PostDeleted(true);
                }
                else
                {
                    Log.e(TAG, "delegatePostsPage not set");
                }
            }
        });
	}

    /**
     * When List says isSuccess, the groups screen is told GroupAdded(true). A false or missing
     * result notifies nobody.
     */
    private void GroupSubscribeAction(Map dData)
	{
        Map rootList = (Map)dData.get("List");
        if (rootList != null)
        {
            final boolean isDone = Boolean.parseBoolean(ToNullString(rootList.get("isSuccess")));
            if (isDone)
            {
                int iUIDG = Integer.parseInt(ToNullString(rootList.get("iUID")));
                boolean isSubscribe = Boolean.parseBoolean(ToNullString(rootList.get("isBOOL")));
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (delegateGroupsPage != null) {
                            delegateGroupsPage.GroupAdded(true);
                        } else {
                            Log.e(TAG, "delegateGroupsPage not set");
                        }
                    }
                });
            }
        }

	}

    /**
     * Requests the manage-groups list for the logged-in user. Its GetManageGroups answer goes to
     * GetGroupsManageAction.
     */
    private void SyncManageGroups()
	{
        CallWebService cws = GetNewCWSWithCode("GetManageGroups");
        cws.GetGroupsManagementForUser(iCurrentUserLoginUID, "GetManageGroups");
	}

    /**
     * Reuses PostAdded for edits. The delegate is checked before the answer is read, so with no
     * delegate set the answer is only logged.
     */
    private void EditPostAction(Map dData)
	{
        Map rootList = (Map)dData.get("DataBool");
        if (delegateAddPost != null)
        {
            final boolean isSuccess = Boolean.parseBoolean(ToNullString(rootList.get("isSuccess")));
            context.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    delegateAddPost.PostAdded(isSuccess);
                }
            });
        }
        else
        {
            Log.e(TAG, "delegateAddPost not set");
        }
	}

    private void GroupAddedAction(Map dData)
	{
        Map rootList = (Map)dData.get("DataBool");
        if (rootList != null)
        {
            // AddGroup and EditGroup both end up here. The page is told the answer's isSuccess.
            // The manage-groups list is fetched again only when a groups page delegate is set.
            final boolean isSuccess = Boolean.parseBoolean(ToNullString(rootList.get("isSuccess")));
            if (delegateGroupsPage != null)
            {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        delegateGroupsPage.GroupAdded(isSuccess);
                    }
                });
                // Runs on the background thread right after the UI notice is posted. The
                // GetManageGroups answer then reaches GetGroupsManageAction.
                SyncManageGroups();
            }
            else
            {
                Log.e(TAG, "delegateGroupsPage not set");
            }
        }
	}

    /**
     * Parses List, lList and Alert into EntityAlerts.
     */
    private void AlertsAction(Map dData)
	{
        Log.i(TAG, "AlertsAction ");

        Map rootList = (Map)dData.get("List");
        int iGroupUID = 0;
        List<DBEntity> data = new ArrayList<DBEntity>();
        if (rootList == null)
        {
            Log.i(TAG, "AlertsAction xmlData is null");
            return;
        }
        try
        {
            Map tmpList = (Map)rootList.get("lList");
            Object obj = tmpList.get("Alert");
            ArrayList<Map> alertList = new ArrayList<Map>();
            if(obj instanceof ArrayList)
                alertList = (ArrayList)obj;
            else if(obj instanceof Map)
                alertList.add((Map)obj);
            for (int i = 0; i< alertList.size(); i++)
            {
                EntityAlerts eA = new EntityAlerts();
                Map aCurrent = alertList.get(i);
                eA.iUID = Integer.parseInt(ToNullString(aCurrent.get("iUID")));
                eA.sText  = ToNullString(aCurrent.get("sText" ));
                eA.isDelete = Boolean.parseBoolean(ToNullString(aCurrent.get("isDeleted")));
                eA.dtAlertdate = ToNullString(aCurrent.get("dtAlertDate"));
                eA.iGroupUID = Integer.parseInt(ToNullString(aCurrent.get("iGroupUID")));
                // Ends as the group of the last alert in the answer. Example: alerts for groups 3,
                // 3 and 8 pass 8 to AlertsUpdated.
                iGroupUID = eA.iGroupUID;
                data.add(eA);

            }
            // Alerts are written only when at least one was parsed; then the alerts page is told
            // which group they belong to.
            if (data.size() > 0) {
                dsRead.SyncList(data, "Alerts");
                final int iLastG = iGroupUID;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (delegateAlertsPage != null)
                        {
                            delegateAlertsPage.AlertsUpdated(true, iLastG);
                        }
                        else
                        {
                            Log.e(TAG, "delegateAlertsPage not set");
                        }
                        // The alerts tab's count comes from the alerts just stored.
                        AlertGroupUpdate();
                    }
                });
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

    /**
     * Parses List, lList and Chats, including each chat's group and sender from nested maps, and
     * stores the chats in Chats when any were parsed. Unlike alerts, the chat screen and chat
     * counts are refreshed even for an empty list, with group 0.
     */
    private void ChatsAction(Map dData)
	{

        Map rootList = (Map)dData.get("List");
        int iLastChat = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt("LastChatSynced", 0);
        int iLastGroupUID = 0;
        List<DBEntity> data = new ArrayList<DBEntity>();
        if (rootList == null)
        {
            Log.i(TAG, "ChatsAction xml data is empty");
            return;
        }
        try
        {
            Map tmpList = (Map)rootList.get("lList");
            Object obj = tmpList.get("Chats");
            ArrayList<Map> chatList = new ArrayList<Map>();
            if(obj instanceof ArrayList)
                chatList = (ArrayList)obj;
            else if(obj instanceof Map)
                chatList.add((Map)obj);

            for (int i =0 ; i<chatList.size(); i++)
            {
                EntityChats eC = new EntityChats();
                Map curChat = chatList.get(i);
                eC.iUID = Integer.parseInt(ToNullString(curChat.get("iUID")));
                eC.sText = ToNullString(curChat.get("sText" ));
                eC.sTitle = ToNullString(curChat.get("sTitle" ));
                eC.isDelete = Boolean.parseBoolean(ToNullString(curChat.get("isDeleted")));
                eC.dtDate = ToNullString(curChat.get("dtDate"));

                Map chatGroup =(Map)curChat.get("gGroup");
                eC.iGroupUID = Integer.parseInt(ToNullString(chatGroup.get("iUID")));
                eC.sGroupName = ToNullString(chatGroup.get("sGroupDetailsName"));


                Map chatUser =(Map)curChat.get("uFromUser");
                eC.iUserUID = Integer.parseInt(ToNullString(chatUser.get("iUID")));
                eC.sUserName = ToNullString(chatUser.get("sUserDetailsName"));
                eC.sUserSurname = ToNullString(chatUser.get("sUserDetailsSurname"));
                if (eC.iUID > iLastChat)
                {
                    iLastChat = eC.iUID;
                }

                // Holds the group of the last chat parsed, and stays 0 when the list is empty.
                iLastGroupUID = eC.iGroupUID;
                data.add(eC);
            }
            // An empty answer skips the store but still reaches the notice below.
            if (data.size() > 0)
            {
                Log.i(TAG, "Sync Chat List size " +  data.size());
                dsRead.SyncList(data, "Chats");
            }
            final int iLastG = iLastGroupUID;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (delegateChatPage != null)
                    {
                        delegateChatPage.ChatsUpdated(true, iLastG);
                    }
                    else
                    {
                        Log.e(TAG, "delegateChatPage not set");
                    }
                    // The chat groups' dots and the chat tab's count come from the chats just stored.
                    ChatGroupUpdate();
                }
            });
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

    /**
     * Passes the answer's isSuccess to ChatSend on the chat screen. A missing value counts as
     * false.
     */
    private void AddChatAction(Map dData)
	{
        Map rootList = (Map)dData.get("DataBool");
        final boolean isSuccess= Boolean.parseBoolean(ToNullString(rootList.get("isSuccess")));
        context.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (delegateChatPage != null)
                {
                    delegateChatPage.ChatSend(isSuccess);
                }
                else
                {
                    Log.e(TAG, "delegateChatPage not set");
                }
            }
        });
	}

    /**
     * Turns null into an empty string and anything else into its toString text.
     * Integer.parseInt("") throws NumberFormatException, so a missing numeric field fails the
     * parse that follows, while Boolean.parseBoolean("") gives false.
     */
    private String ToNullString(Object obj)
    {
        return obj == null? "" : obj.toString();
    }

    /**
     * Handles an answer for one group's events. The child id and the multiple-group and own-group
     * flags sit on List and are copied onto every event in it. Events are stored in Events and the
     * events screen is told; an empty map is only logged.
     */
    private void EventsAction(Map dData)
    {

        if (!dData.isEmpty())
        {
            Log.i(TAG, "EventsAction returned \n" + dData.size());
            int iLastEvent = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt("LastEventSynced", 0);

            Map rootList = (Map)dData.get("List");
            int iChildUID = Integer.parseInt(ToNullString(rootList.get("iChildUID")));
            Boolean isMultiple =Boolean.parseBoolean(ToNullString(rootList.get("isMultipleGroup")));
            Boolean isOwnGroup =Boolean.parseBoolean(ToNullString(rootList.get("isOwnGroup")));

            List<DBEntity> data = new ArrayList<DBEntity>();
            Map tmpList = (Map)rootList.get("lList");
            Object obj = tmpList.get("Events");
            ArrayList<Map> eventList = new ArrayList<Map>();
            if(obj instanceof ArrayList)
                eventList = (ArrayList)obj;
            else if(obj instanceof Map)
                eventList.add((Map)obj);
            for (int i = 0; i< eventList.size(); i++)
            {
                EntityEvents eE = new EntityEvents();
                Map cEvent = eventList.get(i);
                eE.dDateLastUpdated = ToNullString(cEvent.get("dtDateLastUpdate"));
                eE.iUID = Integer.parseInt(ToNullString(cEvent.get("iUID")));
                eE.sName  = ToNullString(cEvent.get("sName" ));
                eE.sLocation  = ToNullString(cEvent.get("sLocation" ));
                eE.sDesc  = ToNullString(cEvent.get("sDescription" ));
                eE.isDelete = Boolean.parseBoolean(ToNullString(cEvent.get("isDeleted")));
                eE.dStartDate  = ToNullString(cEvent.get("dtStartDateTime" ));
                eE.dEndDate  = ToNullString(cEvent.get("dtEndDateTime" ));
                eE.isMultiple = isMultiple;
                eE.isOwnEvent = isOwnGroup;
                eE.iChildUID = iChildUID;

                Map eGroup =(Map)cEvent.get("gOwningGroup");
                eE.iOwningGroup = Integer.parseInt(ToNullString(eGroup.get("iUID")));

                if (eE.iUID > iLastEvent)
                {
                    iLastEvent = eE.iUID;
                }
                data.add(eE);
            }
                dsRead.SyncList(data, "Events");
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delegateEventsPage != null) {
                        delegateEventsPage.EventsUpdated(true);
                    }
                    else
                    {
                        Log.e(TAG, "delegateEventsPage not set");
                    }
                }
            });
        }
        else
        {
            Log.i(TAG, "EventsAction xml returned null");
        }
    }

    /**
     * Parses the server's dtDateTime with a pattern that has no time zone, so it is read in the
     * device's default zone. The distance in seconds is stored under TimeDifference for the Since
     * syncs. Text that does not match the pattern throws ParseException, which is caught here, and
     * the old stored value stays.
     */
    private void ServerTimeAction(Map dData)
	{
		try
		{
    		Map rootList = (Map)dData.get("TimeResponse");
    		String serverTime = ToNullString(rootList.get("dtDateTime"));
    		// DateFormat.parse(String) stops where the pattern ends, so trailing text such as
    		// fractional seconds is ignored.
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            long now = System.currentTimeMillis();
            long timeOnServer = formatter.parse(serverTime).getTime();
            // Integer division cuts to whole seconds before the sign is dropped, so the stored
            // value is a second count without sign, as the syncs read it. Example: server 10:02:30
            // and device 10:00:00 give 150000 ms, so 150 is stored. A device ahead by the same
            // amount also stores 150.
            long secondsApart = Math.abs((timeOnServer - now) / 1000);
    		SharedPreferences.Editor editor = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();
    		// commit() writes synchronously on this background thread and returns whether it
    		// succeeded, and that result is ignored.
    		editor.putLong("TimeDifference", secondsApart).commit();
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Stores List, lList and Child entries as EntityChildren in Children, without notifying any
     * screen.
     */
    private void GetChildrenAction(Map dData)
	{
        List<DBEntity> data = new ArrayList<DBEntity>();
        Map rootList = (Map)dData.get("List");
        if (rootList == null)
        {
            Log.i(TAG, "GetChildrenAction xml data null ");
            return;
        }
        try
		{
            Map tmpList = (Map)rootList.get("lList");
            Object obj = tmpList.get("Child");
            ArrayList<Map> childList = new ArrayList<Map>();
            if(obj instanceof ArrayList)
                childList = (ArrayList)obj;
            else if(obj instanceof Map)
                childList.add((Map)obj);
    		
			for (int i = 0; i < childList.size(); i ++ )
	        {
	            EntityChildren eCh = new EntityChildren();
	            Map curChild = childList.get(i);
	            eCh.iUID = Integer.parseInt(ToNullString(curChild.get("iUID")));
	            eCh.sName = ToNullString(curChild.get("sName"));
	            eCh.sSurname = ToNullString(curChild.get("sSurname"));
	            data.add(eCh);
	        }
	        dsRead.SyncList(data, "Children");
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

    /**
     * Stores List, lList and Att entries in Attachment. The answer uses short keys: dtLU for the
     * last update, iPUID for the post, sFN for the file name and sP for the path.
     */
    private void AttachmentAction(Map dData)
    {

        List<DBEntity> data = new ArrayList<DBEntity>();
        Map rootList = (Map)dData.get("List");
        if (rootList == null)
        {
            Log.i(TAG, "AttachmentAction xml data null ");
            return;
        }
        try
        {
            Map tmpList = (Map)rootList.get("lList");
            Object obj = tmpList.get("Att");
            ArrayList<Map> attList = new ArrayList<Map>();
            if(obj instanceof ArrayList)
                attList = (ArrayList)obj;
            else if(obj instanceof Map)
                attList.add((Map)obj);

            for (int i = 0; i < attList.size(); i ++ )
            {
                EntityAttachments eAtt = new EntityAttachments();
                Map curAtt = attList.get(i);
                eAtt.dDateLastUpdate = ToNullString(curAtt.get("dtLU"));
                eAtt.iPostUID = Integer.parseInt(ToNullString(curAtt.get("iPUID")));
                eAtt.iUID = Integer.parseInt(ToNullString(curAtt.get("iUID")));
                eAtt.sFileName = ToNullString(curAtt.get("sFN"));
                eAtt.sFilePath = ToNullString(curAtt.get("sP"));
                data.add(eAtt);
            }
            dsRead.SyncList(data, "Attachment");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Tells the events screen EventSend(true) without reading dData.
     */
    private void EventsAddedAction(Map dData)
	{
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEventsPage != null) {
                    delegateEventsPage.EventSend(true);
                } else {
                    Log.e(TAG, "delegateEventsPage not set");
                }
            }
        });
	}

    /**
     * A PostView answer starts SyncLatestPosts, which requests posts for every stored group. The
     * new posts then refresh the unread dots through PostsForGroupAction.
     */
    private void PostViewedAction(Map dData)
	{
        SyncLatestPosts();
	}

    /**
     * An AlertView answer starts SyncLatestAlerts for every stored group.
     */
    private void AlertViewedAction(Map dData)
	{
		SyncLatestAlerts();
	}

    /**
     * A ChatView answer starts SyncLatestChats for every stored group.
     */
    private void ChatViewedAction(Map dData)
	{
        SyncLatestChats();
	}

    /**
     * Makes each stored chat's isNotRead match whether its id is in the server's unread list, then
     * asks the tab bar to recount. Every stored chat is written back, changed or not. Example:
     * unread ids 5 and 7, with stored chats 5 (read), 6 (unread) and 7 (unread), leave 5 unread, 6
     * read and 7 unread.
     */
    private void UnreadChatsAction(Map dData)
	{
        Map rootList = (Map)dData.get("List");
        if (rootList == null)
        {
            Log.i(TAG, "XmlData empty UnreadChatsAction");
        }
        else
        {
            try
            {
                Map tmpList = (Map)rootList.get("lList");
                Object obj = tmpList.get("UID");
                ArrayList<Map> unreadList = new ArrayList<Map>();
                if(obj instanceof ArrayList)
                    unreadList = (ArrayList)obj;
                else if(obj instanceof Map)
                    unreadList.add((Map)obj);

                List<Integer> aAllUnreadUIDs = new ArrayList<Integer>();
                int iUID = 0;
                // Read with a priority sort, but the order does not affect the result, since every
                // row is checked.
                List<DBEntity> allChats = dsRead.GetListOfEntityNamed("Chats", dsRead.GetPrioritySortIDDescriptorsFor("Chats", true));
                for (int i = 0; i < unreadList.size(); i++)
                {
                    Map curUnread = unreadList.get(i);
                    iUID = Integer.parseInt(ToNullString(curUnread.get("iUID")));
                    aAllUnreadUIDs.add(iUID);
                }

                for (DBEntity entity : allChats)
                {
                    EntityChats pCurrent = (EntityChats)entity;
                    boolean isCurrentlyNotRead = false;
                    if (pCurrent.isNotRead)
                    {
                        isCurrentlyNotRead = true;
                    }
                    boolean isInList = false;
                    // Linear search for each row, so duplicate ids in the answer make no
                    // difference.
                    for (int j = 0; j < aAllUnreadUIDs.size(); j ++ )
                    {
                        iUID = aAllUnreadUIDs.get(j).intValue();
                        if (iUID == pCurrent.iUID)
                        {
                            isInList = true;
                        }
                    }
                    // A value is assigned only when it changes. A row already matching the list
                    // keeps its value, so after this step isNotRead equals isInList.
                    if (isInList && !isCurrentlyNotRead)
                    {
                        pCurrent.isNotRead = true;
                    }
                    else if (!isInList && isCurrentlyNotRead)
                    {
                        pCurrent.isNotRead = false;
                    }
                    dsRead.EditItemForEntityNamed("Chats", pCurrent.iUID, pCurrent);
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (delegateTabBase != null)
                        {
                            delegateTabBase.UnreadNumbersUpdateChats();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
	}
    
    /**
     * Same matching as UnreadChatsAction, applied to Posts, and the tab bar recounts posts
     * afterwards.
     */
    private void UnreadPostsAction(Map dData)
	{

        Map rootList = (Map)dData.get("List");
        if (rootList == null)
        {
            Log.i(TAG, "XmlData empty UnreadPostsAction");
        }
        else
        {
            try
            {
                Map tmpList = (Map)rootList.get("lList");
                Object obj = tmpList.get("UID");
                ArrayList<Map> unreadList = new ArrayList<Map>();
                if(obj instanceof ArrayList)
                    unreadList = (ArrayList)obj;
                else if(obj instanceof Map)
                    unreadList.add((Map)obj);

                // With no UID entries this list stays empty, so every stored post that was unread
                // is marked read.
                List<Integer> aAllUnreadUIDs = new ArrayList<Integer>();
                int iUID = 0;
                List<DBEntity> allPosts = dsRead.GetListOfEntityNamed("Posts", dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));
               for (int i = 0; i < unreadList.size(); i ++ )
               {
                   Map unreadItem = unreadList.get(i);
                   iUID = Integer.parseInt(ToNullString(unreadItem.get("iUID")));
                   aAllUnreadUIDs.add(iUID);
               }
                for(DBEntity entity: allPosts )
                {
                    EntityPosts pCurrent = (EntityPosts)entity;
                    boolean isCurrentlyNotRead = false;
                    if (pCurrent.isNotRead)
                    {
                        isCurrentlyNotRead = true;
                    }
                    boolean isInList = false;
                    for (int j = 0; j < aAllUnreadUIDs.size(); j ++ )
                    {
                        iUID = aAllUnreadUIDs.get(j).intValue();
                        if (iUID == pCurrent.iUID)
                        {
                            isInList = true;
                        }
                    }
                    if (isInList && !isCurrentlyNotRead)
                    {
                        pCurrent.isNotRead = true;
                    }
                    else if (!isInList && isCurrentlyNotRead)
                    {
                        pCurrent.isNotRead = false;
                    }
                    dsRead.EditItemForEntityNamed("Posts", pCurrent.iUID, pCurrent);
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (delegateTabBase != null)
                        {
                            delegateTabBase.UnreadNumbersUpdatePosts();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
	}

    /**
     * Same matching as UnreadChatsAction, applied to Alerts, and the tab bar recounts alerts
     * afterwards.
     */
    private void UnreadAlertsAction(Map dData)
	{
        Map rootList = (Map)dData.get("List");
        if (rootList == null)
        {
            Log.i(TAG, "UnreadAlertsAction return null");
        }
        else
        {
            try
            {
                Map tmpList = (Map)rootList.get("lList");
                Object obj = tmpList.get("UID");
                ArrayList<Map> unreadList = new ArrayList<Map>();
                if(obj instanceof ArrayList)
                    unreadList = (ArrayList)obj;
                else if(obj instanceof Map)
                    unreadList.add((Map)obj);

                List<Integer> aAllUnreadUIDs = new ArrayList<Integer>();
                int iUID = 0;
                List<DBEntity> allAlerts = dsRead.GetListOfEntityNamed("Alerts", dsRead.GetPrioritySortIDDescriptorsFor("Alerts", true));
                for (int i = 0; i < unreadList.size(); i ++ )
                {

                    Map curUnread = unreadList.get(i);
                    iUID = Integer.parseInt(ToNullString(curUnread.get("iUID")));
                    aAllUnreadUIDs.add(iUID);
                }
                for (DBEntity entity : allAlerts)
                {
                    EntityAlerts pCurrent = (EntityAlerts)entity;
                    boolean isCurrentlyNotRead = false;
                    if (pCurrent.isNotRead)
                    {
                        isCurrentlyNotRead = true;
                    }
                    boolean isInList = false;
                    for (int j = 0; j < aAllUnreadUIDs.size(); j ++ )
                    {
                        iUID = aAllUnreadUIDs.get(j).intValue();
                        if (iUID == pCurrent.iUID)
                        {
                            isInList = true;
                        }
                    }
                    if (isInList && !isCurrentlyNotRead)
                    {
                        pCurrent.isNotRead = true;
                    }
                    else if (!isInList && isCurrentlyNotRead)
                    {
                        pCurrent.isNotRead = false;
                    }
                    dsRead.EditItemForEntityNamed("Alerts", pCurrent.iUID, pCurrent);
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (delegateTabBase != null)
                        {
                            delegateTabBase.UnreadNumbersUpdateAlerts();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
	}

    /**
     * Looks for a:name first. If any descendant has that prefixed name, a direct child with it
     * wins; otherwise the first such descendant in document order is used. Without a prefixed
     * match, it takes the first descendant named exactly name. The name is expected under parent,
     * since item(0) is null when it is absent.
     */
    public String getTagValueByName(Element parent, String name) 
    {
        if (parent.getElementsByTagName("a:" + name).getLength() >= 1)
        {
            Log.i(TAG, "Found#2 " + parent.getElementsByTagName("a:" + name).getLength() + " items for " + name);

            NodeList list = parent.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                if (list.item(i).getNodeName().equals("a:" + name)) {

                    String r = list.item(i).getTextContent();
                    Log.i(TAG, "Found#2 " + name + " = " + r);
                    return r;
                }
            }
            String r = parent.getElementsByTagName("a:" + name).item(0).getTextContent();

            return r;
        }
        Log.i(TAG, "Found " + parent.getElementsByTagName("a:" + name).getLength() + " items for " + name);
        String r = parent.getElementsByTagName(name).item(0).getTextContent();
        return r;
    }

    /**
     * Parses the string the same way as getRootElementValueByName, then returns the text of the
     * first name element inside the first parentName element found anywhere in the document. A
     * missing parent returns null, and a parse error prints the trace and returns null.
     */
    public String getTagValueByName(String xmlData, String parentName, String name)
    {
        Document doc = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setValidating(false);
            dbf.setFeature("http://xml.org/sax/features/namespaces", false);
            dbf.setFeature("http://xml.org/sax/features/validation", false);

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlData.replaceAll("[^\\x20-\\x7e]", "")));

            doc = db.parse(is);

            Element element = (Element) doc.getElementsByTagName(parentName).item(0);
            if (element == null)
            {
                Log.i(TAG, parentName + " not found in xml " + xmlData);
                return null;
            }
            return element.getElementsByTagName(name).item(0).getTextContent();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GroupsForType answers are parsed and end here without being read.
     */
    private void GroupsForTypeAction(Map dData, int iCurrentGroupType)
    {
    }

    /**
     * The GetUserLoginDetails answer reaches GetUserLoginDetailsAction, which stores the details
     * and calls the login delegate.
     */
    @Override
    public void GetUserLoginDetailsFor(String sUserName)
	{
        GetNewCWSWithCode("GetUserLoginDetails").GetUserLoginDetails(sUserName,"GetUserLoginDetails" );
	}

    /**
     * The name is kept in sCurrentUserName before the request goes out. The Login answer goes to
     * LoginAction, which, on success, sets the user id and chains a UserDetails request.
     */
    @Override
    public void  LogInUserName(String sUserName, String sPassword)
	{
        sCurrentUserName = sUserName;
        GetNewCWSWithCode("Login").LoginWithUserName(sUserName, sPassword, "Login");
	}

    /**
     * The Logout answer goes to LogOutAction.
     */
    @Override
    public void LogOutUser(String sUserName)
	{
        GetNewCWSWithCode("Logout").LogoutWithUserName(sUserName, "Logout");
	}

    /**
     * Empties eight local tables. Users, Children, Attachment and UserLoginDetails are kept.
     */
    public void ClearAll()
	{
        dsRead.ClearListOfEntityNamed("Events");
        dsRead.ClearListOfEntityNamed("Posts");
        dsRead.ClearListOfEntityNamed("Groups");
        dsRead.ClearListOfEntityNamed("ManageGroup");
        dsRead.ClearListOfEntityNamed("GroupRights");
        dsRead.ClearListOfEntityNamed("SubscriptionRights");
        dsRead.ClearListOfEntityNamed("Chats");
        dsRead.ClearListOfEntityNamed("Alerts");
	}

    /**
     * Requests server time, then empties the same tables as ClearAll and requests users, the
     * user's groups, manage-groups, rights, subscription rights and children. Each request is a
     * separate call whose answer is handled when it comes back, so no order among the answers is
     * set here. Posts, chats, alerts and events are not requested, because those syncs read the
     * Groups table, which stays empty until the groups answer is stored.
     */
    @Override
    public void ResyncAll(int iUserUID)
	{
        GetServerTime();
        dsRead.ClearListOfEntityNamed("Events");
        dsRead.ClearListOfEntityNamed("Posts");
        dsRead.ClearListOfEntityNamed("Groups");
        dsRead.ClearListOfEntityNamed("ManageGroup");
        dsRead.ClearListOfEntityNamed("GroupRights");
        dsRead.ClearListOfEntityNamed("SubscriptionRights");
        dsRead.ClearListOfEntityNamed("Chats");
        dsRead.ClearListOfEntityNamed("Alerts");

        GetNewCWSWithCode("GetUsers").GetUsersWithCode("GetUsers");
        GetNewCWSWithCode("GetGroupsForUser").GetGroupsForUserUID(iUserUID,"GetGroupsForUser");

        GetNewCWSWithCode("GetManageGroups").GetGroupsManagementForUser(iUserUID, "GetManageGroups");
        GetNewCWSWithCode("GetGroupRights").GetGroupsRightsWithCode("GetGroupRights");
        GetNewCWSWithCode("GetSubscriptionRights").GetSubscriptionRightsWithCode("GetSubscriptionRights");
        SyncChildren();
	}

    /**
     * Reads PostsLastUpdated from PREFS, with Utils.getCurrentDateTime() as the default when the
     * key is missing, and syncs posts from that date.
     */
    @Override
    public void SyncLatestPosts()
	{
        String date = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("PostsLastUpdated", Utils.getCurrentDateTime());
        Date dtLastPostDate = Utils.parseDate(date);
        SyncPostsSince(dtLastPostDate);
	}

    private void SyncPostsSince(Date dtLastPostDate)
	{
        // With the default TimeDifference of 0 this is (0 + 90) * 1000 = 90000 ms, and with a
        // stored 2 it is 92000 ms, taken off the given date. The sum is done in long. Without a
        // date, "null" asks for all posts.
        long timeDiffInMillis = (context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getLong("TimeDifference", 0) + 90L) * 1000L;

        Date since = dtLastPostDate == null ? null : new Date(dtLastPostDate.getTime() - timeDiffInMillis);
        // One request goes out per stored group, and none when no groups are stored. Each reply
        // comes back tagged GetPostForGroup and reaches PostsForGroupAction.
        List<DBEntity> groupList = dsRead.GetListOfEntityNamed("Groups", null);
        for (DBEntity group : groupList)
        {
            EntityGroups entity = (EntityGroups)group;
            int iGroupUID = entity.iUID;
            CallWebService cwsMG = GetNewCWSWithCode("GetPostForGroup");
            cwsMG.GetPostsForGroup(iGroupUID, "GetPostForGroup", since);
        }
	}

    @Override
    public void SyncLatestChats()
	{
        String date = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("ChatsLastUpdated", Utils.getCurrentDateTime());
        Date dtLastChatDate = Utils.parseDate(date);
        SyncChatsSince(dtLastChatDate);
	}

    /**
     * Sends one Chats request per stored group, and the replies reach ChatsAction.
     */
    private void SyncChatsSince(Date dtLastChatDate)
	{
        long timeDiffInMillis = (context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getLong("TimeDifference", 0) + 90L) * 1000L;
        Date since = Utils.parseDate(Utils.getCurrentDateTime(timeDiffInMillis));
        List<DBEntity> groupList = dsRead.GetListOfEntityNamed("Groups", null);
        Log.i(TAG, "SyncChatsSince::Groups found " + groupList.size());

        for (DBEntity group : groupList)
        {
            EntityGroups entity = (EntityGroups)group;
            int iGroupUID = entity.iUID;
            CallWebService cwsMG = GetNewCWSWithCode("Chats");
            cwsMG.GetChatsForGroup(iGroupUID, "Chats", Utils.parseDate("yyyy-MM-dd", "2015-02-01"));
        }
	}

    @Override
    public void SyncLatestAlerts()
	{
        Date dtLastAlertDate = Utils.parseDate(context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("AlertsLastUpdated", Utils.getCurrentDateTime()));
        SyncAlertsSince(dtLastAlertDate);
	}

    /**
     * Uses the same offset as SyncPostsSince: a stored TimeDifference of 10 takes (10 + 90) * 1000
     * = 100000 ms off the given date. A null date is passed on as null.
     */
    private void SyncAlertsSince(Date dtLastAlertDate)
	{
        long timeDiffInMillis = (context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getLong("TimeDifference", 0) + 90L) * 1000L;

        Date since = dtLastAlertDate == null ? null : new Date(dtLastAlertDate.getTime() - timeDiffInMillis);
        List<DBEntity> groupList = dsRead.GetListOfEntityNamed("Groups", null);
        // One Alerts request goes out per stored group, and the replies reach AlertsAction.
        for (DBEntity group : groupList)
        {
            EntityGroups entity = (EntityGroups)group;
            int iGroupUID = entity.iUID;
            CallWebService cwsMG = GetNewCWSWithCode("Alerts");
            cwsMG.GetAlertsForGroup(iGroupUID, "Alerts", since);
        }
	}

    /**
     * Passes EventsLastUpdated from PREFS, defaulting to Utils.getCurrentDateTime(), to
     * SyncEvents(Date).
     */
    @Override
    public void SyncLatestEvents()
	{
        Date dtLastGroupDate = Utils.parseDate(context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("EventsLastUpdated", Utils.getCurrentDateTime()));
        SyncEvents(dtLastGroupDate);
	}

    @Override
    public void SyncLatest(int iUserUID, int iLastPost)
	{
	}

    /**
     * The GetSubscribedGroups answer goes to SubscribedGroupsForUserAction, which stores or
     * removes that one group.
     */
    @Override
    public void SyncGroupSubscribedTo(int iGroupUID, int iUserUID, boolean isSubscribed)
	{
        GetNewCWSWithCode("GetSubscribedGroups").GetSubscribedGroup(iGroupUID, iUserUID, isSubscribed, "GetSubscribedGroups");
	}

    /**
     * Runs a full incremental sync: server time, groups, users, children, manage-groups and both
     * rights lists, then chats, posts, alerts and events per stored group. The per-group requests
     * use the Groups table as it is at this moment, so groups added by the groups answer requested
     * just before are not yet included.
     */
    @Override
    public void SyncLatest(int iUserUID,Date dtSincePost,Date dtSinceEvent,Date dtSinceChat,Date dtSinceGroup,Date dtSinceUsers,Date dtAlertsDate)
	{
        GetServerTime();

       SyncGroupsSince(dtSinceGroup, iUserUID);
       SyncUsersSince(dtSinceUsers);
       SyncChildren();
       GetNewCWSWithCode("GetManageGroups").GetGroupsManagementForUser(iUserUID, "GetManageGroups");
       GetNewCWSWithCode("GetGroupRights").GetGroupsRightsWithCode("GetGroupRights");
       GetNewCWSWithCode("GetSubscriptionRights").GetSubscriptionRightsWithCode("GetSubscriptionRights");
       SyncChatsSince(dtSinceChat);
       SyncPostsSince(dtSincePost);
       SyncAlertsSince(dtAlertsDate);
       SyncEvents(dtSinceEvent);
	}

    /**
     * GetUsers answers go to UsersAction.
     */
    private void SyncUsersSince(Date dtSinceUsers)
	{
        Date dtSince = Utils.parseDate("yyyy-MM-dd", "2015-01-01");
        GetNewCWSWithCode("GetUsers").GetUsersWithCode("GetUsers", dtSince);
	}

    /**
     * Syncs the user's groups only.
     */
    @Override
    public void SyncLatest(int iUserUID, Date dDate)
	{
        SyncGroupsSince(dDate, iUserUID);
	}

    /**
     * Public entry for a posts-only sync from a given date.
     */
    public void SyncLatest_posts(int iUserUID, Date dtSincePost)
	{
        SyncPostsSince(dtSincePost);
	}

    /**
     * Public entry for a chats-only sync.
     */
    public void SyncLatest_chats(int iUserUID, Date dtSincePost)
	{
        SyncChatsSince(dtSincePost);
	}

    /**
     * Sends dDate with the GetGroupsForUser request, and its answer goes to GroupsForUserAction.
     */
    private void SyncGroupsSince(Date dDate, int iUserUID)
	{
        Date now = Utils.parseDate("yyyy-MM-dd", "2015-02-01");

        Log.i(TAG, "Syncing groups since " + now);
        GetNewCWSWithCode("GetGroupsForUser").GetGroupsForUserUID(iUserUID, "GetGroupsForUser", dDate);
	}

    /**
     * Same as the seven-date SyncLatest, but without the chat sync.
     */
    @Override
    public void SyncLatest(int iUserUID,Date dtSincePost,Date dtSinceEvent,Date dtSinceGroup,Date dtSinceUsers,Date dtAlertsDate)
	{
        GetServerTime();
        SyncGroupsSince(dtSinceGroup, iUserUID);
        SyncUsersSince(dtSinceUsers);
        SyncChildren();
        GetNewCWSWithCode("GetManageGroups").GetGroupsManagementForUser(iUserUID, "GetManageGroups");
        GetNewCWSWithCode("GetGroupRights").GetGroupsRightsWithCode("GetGroupRights");
        GetNewCWSWithCode("GetSubscriptionRights").GetSubscriptionRightsWithCode("GetSubscriptionRights");
        SyncPostsSince(dtSincePost);
        SyncAlertsSince(dtAlertsDate);
        SyncEvents(dtSinceEvent);
	}

    /**
     * Sends iCurrentUserLoginUID, so until a Login answer has set it, the request asks for user 0.
     */
    @Override
    public void SyncChildren()
	{
        GetNewCWSWithCode("GetChildren").GetChildrenForUser(iCurrentUserLoginUID, "GetChildren");
	}

    /**
     * Requests all posts for each stored group, with no date. The instance code GetPostForGroup
     * routes the replies to PostsForGroupAction.
     */
    @Override
    public void SyncPosts()
	{
        Log.i(TAG, "SyncPosts");
        List<DBEntity> list = dsRead.GetListOfEntityNamed("Groups", null);
        Log.i(TAG, "SyncPosts From Grouplist size = " + list.size());
        for (DBEntity entity: list)
        {
            EntityGroups eG = (EntityGroups)entity;
            int iGroupUID = eG.iUID;
            Log.i(TAG, "SyncPosts GetPostsForGroup for UID " + iGroupUID);
            GetNewCWSWithCode("GetPostForGroup").GetPostsForGroup(iGroupUID, "GetPostsForGroup");
        }
	}

    /**
     * Requests all chats for each stored group, and the replies reach ChatsAction.
     */
    @Override
    public void SyncChats()
    {
        List<DBEntity> list = dsRead.GetListOfEntityNamed("Groups", null);
        for (DBEntity entity: list)
        {
            EntityGroups eG = (EntityGroups)entity;
            int iGroupUID = eG.iUID;
            GetNewCWSWithCode("Chats").GetChatsForGroup(iGroupUID, "Chats");
        }
    }

    /**
     * Each group's own isOwnGroup, isMultipleUsersGroup and iChildUserUID travel with its events
     * request.
     */
    @Override
    public void SyncEvents()
	{
        List<DBEntity> list = dsRead.GetListOfEntityNamed("Groups", null);
        for (DBEntity entity : list)
        {
            EntityGroups eG = (EntityGroups)entity;
            int iGroupUID = eG.iUID;
            GetNewCWSWithCode("Events").GetEventsForGroup(iGroupUID, "Events", eG.isOwnGroup, eG.isMultipleUsersGroup, eG.iChildUserUID);

        }
	}
    /**
     * Incremental form of SyncEvents: it sends the same per-group flags plus a start date moved
     * back by the offset.
     */
    public void SyncEvents(Date since)
    {
        long timeDiffInSeconds = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getLong("TimeDifference", 0);
        // Same offset as in SyncPostsSince: a stored TimeDifference of 3 gives (90 + 3) * 1000 =
        // 93000 ms before the given date.
        Date dtSince = since == null ? null : new Date(since.getTime() - (90L + timeDiffInSeconds) * 1000L);
        List<DBEntity> list = dsRead.GetListOfEntityNamed("Groups", null);
        for (DBEntity entity : list)
        {
            EntityGroups eG = (EntityGroups) entity;
            int iGroupUID = eG.iUID;
            GetNewCWSWithCode("Events").GetEventsForGroup(iGroupUID, "Events", dtSince, eG.isOwnGroup, eG.isMultipleUsersGroup, eG.iChildUserUID);

        }
    }


    /**
     * Requests all alerts for each stored group, and the replies reach AlertsAction.
     */
    @Override
    public void SyncAlerts()
	{
       List<DBEntity> list = dsRead.GetListOfEntityNamed("Groups", null);
        for (DBEntity entity : list)
        {

            EntityGroups eG = (EntityGroups)entity;
            int iGroupUID = eG.iUID;
            GetNewCWSWithCode("Alerts").GetAlertsForGroup(iGroupUID, "Alerts");
        }
	}

    /**
     * Walks the stored groups to find iGroupUID and, when it is found, requests that group's
     * posts, chats, alerts and events, using its own flags for events. A group missing from the
     * local table gets no requests.
     */
    @Override
    public void SyncAllForGroup(int iGroupUID)
	{
        List<DBEntity> list = dsRead.GetListOfEntityNamed("Groups", null);
        for (DBEntity entity : list)
        {
            EntityGroups eG = (EntityGroups)entity;
            int iCurrentGroupUID = eG.iUID;
            if (iGroupUID == iCurrentGroupUID)
            {
                CallWebService cws = GetNewCWSWithCode("GetPostForGroup");
                cws.GetPostsForGroup(iGroupUID, "GetPostsForGroup");

                cws = GetNewCWSWithCode("Chats");
                cws.GetChatsForGroup(iGroupUID, "Chats");

                cws = GetNewCWSWithCode("Alerts");
                cws.GetAlertsForGroup(iGroupUID, "Alerts");

                cws = GetNewCWSWithCode("Events");
                cws.GetEventsForGroup(iGroupUID, "Events", eG.isOwnGroup, eG.isMultipleUsersGroup, eG.iChildUserUID);
            }
        }

	}

    /**
     * The PostView answer goes to PostViewedAction, which starts SyncLatestPosts. Alerts and chats
     * follow the same chain below.
     */
    @Override
    public void ViewedPost(int iPostUID)
	{
        CallWebService cws = GetNewCWSWithCode("PostView");
        cws.ViewPost(iPostUID, iCurrentUserLoginUID, "PostView");
	}

    @Override
    public void ViewedAlert(int iAlertUID)
	{
        CallWebService cws = GetNewCWSWithCode("AlertView");
        cws.ViewAlert(iAlertUID, iCurrentUserLoginUID, "AlertView");
	}

    public void ViewedChat(int iChatUID)
    {
        CallWebService cws = GetNewCWSWithCode("ChatView");
        cws.ViewChat(iChatUID, iCurrentUserLoginUID, "ChatView");
    }

    /**
     * SaveDevice has no branch in the answer dispatch, so the reply is parsed and not acted on.
     */
    @Override
    public void SaveDeviceForUser(int iUserUID, String sToken)
	{
        CallWebService cws = GetNewCWSWithCode("SaveDevice");
        cws.SaveDeviceForUser(iUserUID, sToken, "SaveDevice");
	}

    /**
     * Asks for the logged-in user's unread posts, and the answer goes to UnreadPostsAction.
     */
    @Override
    public void SyncUnreadNumberPosts()
	{
        CallWebService cws = GetNewCWSWithCode("UnreadPosts");
        cws.GetUnreadPostsForUser(iCurrentUserLoginUID, "UnreadPosts");
	}

    /**
     * The answer goes to UnreadAlertsAction, which updates isNotRead on stored alerts.
     */
    @Override
    public void SyncUnreadNumberAlerts()
	{
        CallWebService cws = GetNewCWSWithCode("UnreadAlerts");
        cws.GetUnreadAlertsForUser(iCurrentUserLoginUID, "UnreadAlerts");
	}

    /**
     * The answer goes to UnreadChatsAction, which updates isNotRead on stored chats.
     */
    @Override
    public void SyncUnreadNumberChats()
	{
        CallWebService cws = GetNewCWSWithCode("UnreadChats");
        cws.GetUnreadChatsForUser(iCurrentUserLoginUID, "UnreadChats");
	}

    /**
     * SendAlert has no branch in the answer dispatch, so the reply is parsed and not acted on.
     */
    @Override
    public void SendAlert(int iGroupUID, String sAlert)
	{
        CallWebService cws = GetNewCWSWithCode("SendAlert");
        cws.SendAlert(iGroupUID, sAlert, "SendAlert");
	}

    /**
     * The post is stamped with Utils.getCurrentDateTime() parsed back into a Date, and its answer
     * reaches AddPostAction.
     */
    @Override
    public void AddPostWithTitle(String sTitle, String sText, int iUserUID, int iGroup)
	{
        GetNewCWSWithCode("AddPostForGroup").AddPostOfType(1, iGroup, iUserUID, 1, Utils.parseDate(Utils.getCurrentDateTime()), sTitle, sText, "", 1, false, 0, "AddPostForGroup");
	}

    /**
     * Sends the same fields as AddPostWithTitle plus the post id. The answer goes to
     * EditPostAction, which also calls PostAdded.
     */
    @Override
    public void EditPostWithUID(int iUID, String sTitle, String sText, int iUserUID, int iGroup)
	{
        GetNewCWSWithCode("EditPostForGroup").EditPostWithUID(iUID, 1, iGroup, iUserUID, 1, Utils.parseDate(Utils.getCurrentDateTime()), sTitle, sText, "", 1, false, 0, "EditPostForGroup");
	}

    /**
     * AddGroup answers go to GroupAddedAction, which refetches manage-groups when a groups screen
     * is set.
     */
    @Override
    public void AddGroupWithName(String sGroupName, String sDesc, int iOwnerUID)
	{
        GetNewCWSWithCode("AddGroup").AddGroupOfType( 1, sGroupName, sDesc, 1, 1, 1, 1, iOwnerUID, "AddGroup");
	}

    @Override
    public void EditGroupUID(int iUID, String sGroupName, String sDesc)
	{
        GetNewCWSWithCode("EditGroup").EditGroupUID(iUID, 1, sGroupName, sDesc, 1, 1, 1, 1, "EditGroup");
	}

    /**
     * The DeleteGroup answer reaches GroupDeletedAction, which does not read it.
     */
    @Override
    public void DeleteGroup(int iGroupUID)
	{
        GetNewCWSWithCode("DeleteGroup").DeleteGroup(iGroupUID, "DeleteGroup");
	}

    /**
     * The DeletePost answer reaches PostDeletedAction, which does not read it.
     */
    @Override
    public void DeletePost(int iPostUID)
	{
        GetNewCWSWithCode("DeletePost").DeletePost(iPostUID, "DeletePost");
	}

    /**
     * The DeleteEvent answer ends in EventsAddedAction.
     */
    @Override
    public void DeleteEvent(int iEventUID)
	{
        GetNewCWSWithCode("DeleteEvent").DeleteEvent(iEventUID, "DeleteEvent");
	}

    /**
     * GroupSubscribe answers go to GroupSubscribeAction, and only a successful one notifies the
     * groups screen.
     */
    @Override
    public void SubscribeToGroup(int iGroupUID, int iUserUID, boolean isSubscribe)
	{
        GetNewCWSWithCode("GroupSubscribe").SubscribeGroup(iGroupUID, iUserUID, isSubscribe, "GroupSubscribe");
	}

    /**
     * The AddChatForGroup answer goes to AddChatAction, which passes isSuccess to ChatSend.
     */
    @Override
    public void AddChatWithText(String sText, int iUserUID, int iGroup)
	{
        GetNewCWSWithCode("AddChatForGroup").AddChatInGroup(iGroup, iUserUID, Utils.parseDate(Utils.getCurrentDateTime()), sText, "AddChatForGroup");
	}

    /**
     * When a local row was stored, callers set iAddedEventUID first, because the AddEvent answer
     * deletes the Events row with that id.
     */
    @Override
    public void AddEventInGroup(int iGroupUID, String sTitle, String sLocation, Date dStartDate, Date dEndDate)
	{
        GetNewCWSWithCode("AddEvent").AddEventInGroup(iGroupUID, sTitle, sLocation, dStartDate, dEndDate, "AddEvent");
	}

    /**
     * The GetTime answer goes to ServerTimeAction, which updates the TimeDifference used by later
     * Since syncs.
     */
    @Override
    public void GetServerTime()
	{
        GetNewCWSWithCode("GetTime").GetServerTimeWithCode("GetTime");
	}

    /**
     * The EditEvent answer reaches EventsAddedAction.
     */
    @Override
    public void EditEventWithUID(int iEventUID, int iGroupUID, String sTitle, String sLocation, Date dStartDate, Date dEndDate)
	{
        GetNewCWSWithCode("EditEvent").EditEventWithUID(iEventUID, iGroupUID, sTitle, sLocation, dStartDate, dEndDate, "EditEvent");
	}

    /**
     * The AttP answer goes to AttachmentAction.
     */
    @Override
    public  void GetAttachmentFor(int iPostUID)
    {
        GetNewCWSWithCode("AttP").GetAttachmentForPost(iPostUID, "AttP");
    }

    /**
     * Called from UI-thread runnables after posts or manage-groups are stored. Each set delegate
     * among the groups screen, the login screen and the tab bar refreshes, and unset ones are
     * skipped without a log line.
     */
    @Override
    public void NewsGroupUpdate()
    {
        if (delegateGroupsPage != null)
        {
            delegateGroupsPage.GroupsUpdated(true);
        }
        if (delegateLogin != null)
        {
            delegateLogin.UnreadNumbersUpdatePosts();
        }
        if (delegateTabBase != null)
        {
            delegateTabBase.UnreadNumbersUpdatePosts();
        }
    }

    /**
     * Called on the UI thread after chats or manage-groups are stored. It refreshes the
     * chat-groups screen and the chat counts on the login screen and the tab bar when they are
     * set.
     */
    public void ChatGroupUpdate()
    {
        if (delegateChatGroupsPage != null)
        {
            delegateChatGroupsPage.GroupsUpdated(true);
        }
        if (delegateLogin != null)
        {
            delegateLogin.UnreadNumbersUpdateChats();
        }
        if (delegateTabBase != null)
        {
            delegateTabBase.UnreadNumbersUpdateChats();
        }
    }

    /**
     * Called on the UI thread after alerts or manage-groups are stored. It refreshes the
     * alerts-group screen and the alert counts on the login screen and the tab bar when they are
     * set.
     */
    public void AlertGroupUpdate()
    {
        if (delegateAlertsGroupPage != null)
        {
            delegateAlertsGroupPage.GroupsUpdated(true);
        }
        if (delegateLogin != null)
        {
            delegateLogin.UnreadNumbersUpdateAlerts();
        }
        if (delegateTabBase != null)
        {
            delegateTabBase.UnreadNumbersUpdateAlerts();
        }
    }

    /**
     * Callback from each CallWebService built here. It forwards the raw answer together with the
     * calling instance, so that the instance's sCode can pick the action.
     */
    @Override
    public void onResponseReceived(String result, CallWebService callWebService) {
        ReceivedWebServiceAnswerWithCode(result, callWebService);
    }
}
