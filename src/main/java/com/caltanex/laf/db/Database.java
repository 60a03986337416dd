/*
 * Opens the app's local SQLite database and defines its schema. Each table's column names come
 * from an enum whose constants are joined into a CREATE TABLE string, so a constant's name is its
 * column name. SQLiteOpenHelper runs onCreate once for a new database, building all twelve tables
 * at the current version. It runs onUpgrade when an existing file was stored with a lower version,
 * applying only the steps that version lacks. The ENTITY_ constants are the table names that
 * DBEntity also matches on.
 */
package com.caltanex.laf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    /**
     * File name the helper opens in the app's database directory; changing it opens a new, empty
     * database rather than renaming the existing one.
     */
    public static final String   DATABASE_NAME    = "SchoolApp";
    /**
     * Raising this makes the helper call onUpgrade on existing files, so each raise needs a
     * matching iOldVersion check there; a stored version above this one goes to onDowngrade, which
     * by default throws.
     */
    public static final int      DATABASE_VERSION = 3;

    /**
     * Table names, used both as CREATE TABLE targets below and as the keys DBEntity compares
     * against, so renaming one changes both.
     */
    public static final String   ENTITY_ALERTS    = "Alerts";

    public static final String   ENTITY_CHATS     = "Chats";

    public static final String   ENTITY_CHILDREN  = "Children";

    public static final String   ENTITY_EVENTS    = "Events";

    public static final String   ENTITY_GROUPRIGHTS = "GroupRights";

    public static final String   ENTITY_GROUPS    = "Groups";

    public static final String   ENTITY_MANAGEGROUP = "ManageGroup";

    public static final String   ENTITY_POSTS     = "Posts";

    public static final String   ENTITY_SUBSCRIPTIONRIGHTS = "SubscriptionRights";

    public static final String   ENTITY_ATTACHMENT = "Attachment";

    public static final String   ENTITY_USERLOGINDETAILS = "UserLoginDetails";
    
    public static final String   ENTITY_USERS          = "Users";
    
    
    /**
     * A null factory means the default cursor is used. The file is not opened here but on the
     * first getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade
     * runs.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each constant's default toString is its name, which the CREATE strings concatenate, so
     * renaming a constant renames the column only in newly created databases while existing files
     * keep the old name.
     */
    public enum ALERTS {
        dtAlertdate, dtDateLastUpdated, iGroupUID, isDelete, isNotRead, iUID, sText;
    }

    /**
     * Chats columns, one for each EntityChats field of the same name.
     */
    public enum CHATS {
        dtDate, iChatPriority, iGroupUID, isDelete, isNotRead, iUID, iUserUID, sGroupName, sText, sTitle, sUserName, sUserSurname
    }

    /**
     * Children columns, matching the EntityChildren fields.
     */
    public enum CHILDREN {
        isDelete, iUID, sColour, sName, sSurname;
    }

    /**
     * Events columns; the d-prefixed dates are stored as TEXT.
     */
    public enum EVENTS {
        dDateLastUpdated, dEndDate, dStartDate, iChildUID, iEventPriority, iEventType, iOwningGroup, isDelete, 
        isMultiple, isOwnEvent, iUID, sDesc, sEventTypeName, sLocation, sName, sResults; 
    }

    /**
     * Groups columns, matching the EntityGroups fields except its cursor.
     */
    public enum GROUPS {
        dDateLastUpdate, iChildUserUID, iGroupOwnerID, iGroupPriority, iGroupRight, iGroupSubscriptionRights, iGroupType, isDelete,
        isGotUnread, isMultipleUsersGroup, isOwnGroup, iUID, sGroupDesc, sGroupLogo, sGroupName, sGroupType; 
    }

    /**
     * ManageGroup columns, which keep both an i-prefixed and an s-prefixed form of the group right
     * and subscription right.
     */
    public enum MANAGEGROUP {
        dDateLastUpdate, iGroupOwnerID, iGroupPriority, iGroupRight, iGroupSubscriptionRight, iGroupType, isDelete,
        isSubscribed, iUID, sGroupDesc, sGroupLogo, sGroupName, sGroupRight, sGroupSubscriptionRight, sGroupType;
    }

    /**
     * Keeping hasAttachment last matches where ALTER TABLE ADD COLUMN appends it on upgraded
     * databases, so fresh and upgraded Posts tables share one column order, which matters to any
     * INSERT ... VALUES that has no column list.
     */
    public enum POSTS {
        dDateLastUpdated, dPostDate, iOwningGroup, iOwningUser, iParentPost, iPostPriority, iPostType, isDelete, isNotRead,
        isReply, iUID, iUserRights, sPostContent, sPostName, sPostType, hasAttachment;
    }

    /**
     * Attachment columns; the same create string builds this table both on a fresh install and on
     * the upgrade from version 1.
     */
    public enum ATTACHMENT {
    	dDateLastUpdate, iPostUID, isDelete, iUID, sFileName, sFilePath;
    }
    
    
    /**
     * GroupRights and SubscriptionRights share the same four column names but live in separate
     * tables.
     */
    public enum GROUPRIGHTS {
        isDelete, iUID, sLongName, sShortName;
    }
    
    public enum SUBSCRIPTIONRIGHTS {
        isDelete, iUID, sLongName, sShortName;
    }
    
    /**
     * As with Posts, isAlertUser is last so that created and upgraded tables agree on column
     * order.
     */
    public enum USERLOGINDETAILS {
        dLastActivityDate, isAdmin, isDelete, isPowerUser, iUID, iUserID, sName, sSessionGUID, sSurname, sUserName, sUserPassword, isAlertUser
    }
    
    /**
     * Users columns; the date of birth is stored as TEXT.
     */
    public enum USERS {
    	dDateOfBirth, isActive, isDelete, iUID, sAvatar, sContact, sEmail, sIDNumber, sName, sSurname, sTitle, sUserType,
    	sUserTypeLong;
    }
    
    
    /**
     * Example: this yields "CREATE TABLE Alerts (dtAlertdate TEXT,dtDateLastUpdated TEXT,iGroupUID
     * INT,...)". SQLite derives affinity from the declared type: INT gives integer, TEXT in any
     * case (so "Text" too) gives text, and BOOLEAN and DATE fall to numeric. No column here is
     * PRIMARY KEY or NOT NULL, so the schema accepts duplicate iUID values and nulls in every
     * table.
     */
    private String createAlertsTable            = "CREATE TABLE "
                                                        + ENTITY_ALERTS + " ("
                                                        + ALERTS.dtAlertdate + " TEXT," 
                                                        + ALERTS.dtDateLastUpdated + " TEXT," 
                                                        + ALERTS.iGroupUID + " INT,"
                                                        + ALERTS.isDelete + " BOOLEAN,"
                                                        + ALERTS.isNotRead + " BOOLEAN,"
                                                        + ALERTS.iUID + " INT," 
                                                        + ALERTS.sText + " Text" 
                                                        + ")";

    /**
     * Chats has no foreign key, so a chat's iGroupUID is not checked against Groups.
     */
    private String createChatsTable            = "CREATE TABLE "
                                                        + ENTITY_CHATS + " ("
                                                        + CHATS.dtDate + " TEXT," 
                                                        + CHATS.iChatPriority + " INT," 
                                                        + CHATS.iGroupUID + " INT,"
                                                        + CHATS.isDelete + " BOOLEAN,"
                                                        + CHATS.isNotRead + " BOOLEAN,"
                                                        + CHATS.iUID + " INT," 
                                                        + CHATS.iUserUID + " INT," 
                                                        + CHATS.sGroupName + " TEXT," 
                                                        + CHATS.sText + " TEXT," 
                                                        + CHATS.sTitle + " TEXT," 
                                                        + CHATS.sUserName + " TEXT," 
                                                        + CHATS.sUserSurname + " TEXT" 
                                                        + ")";

    /**
     * Children table, built from the CHILDREN enum in the same order.
     */
    private String createChildrenTable          = "CREATE TABLE "
                                                        + ENTITY_CHILDREN + " ("
                                                        + CHILDREN.isDelete + " BOOLEAN,"
                                                        + CHILDREN.iUID + " INT," 
                                                        + CHILDREN.sColour + " TEXT," 
                                                        + CHILDREN.sName + " TEXT," 
                                                        + CHILDREN.sSurname + " TEXT" 
                                                        + ")";

    /**
     * Events table; its three date columns are TEXT, so values are stored as the strings given.
     */
    private String createEventsTable            = "CREATE TABLE "
                                                        + ENTITY_EVENTS + " ("
                                                        + EVENTS.dDateLastUpdated + " TEXT," 
                                                        + EVENTS.dEndDate + " TEXT," 
                                                        + EVENTS.dStartDate + " TEXT," 
                                                        + EVENTS.iChildUID + " INT," 
                                                        + EVENTS.iEventPriority + " INT," 
                                                        + EVENTS.iEventType + " INT," 
                                                        + EVENTS.iOwningGroup + " INT," 
                                                        + EVENTS.isDelete + " BOOLEAN," 
                                                        + EVENTS.isMultiple + " BOOLEAN," 
                                                        + EVENTS.isOwnEvent + " BOOLEAN," 
                                                        + EVENTS.iUID + " INT," 
                                                        + EVENTS.sDesc + " TEXT," 
                                                        + EVENTS.sEventTypeName + " TEXT," 
                                                        + EVENTS.sLocation + " TEXT," 
                                                        + EVENTS.sName + " TEXT," 
                                                        + EVENTS.sResults + " TEXT" 
                                                        + ")";

    /**
     * Groups table, sixteen columns in GROUPS enum order.
     */
    private String createGroupTable             = "CREATE TABLE "
                                                        + ENTITY_GROUPS + " ("
                                                        + GROUPS.dDateLastUpdate + " TEXT,"
                                                        + GROUPS.iChildUserUID + " INT,"
                                                        + GROUPS.iGroupOwnerID + " INT,"
                                                        + GROUPS.iGroupPriority + " INT,"
                                                        + GROUPS.iGroupRight + " INT,"
                                                        + GROUPS.iGroupSubscriptionRights + " INT,"
                                                        + GROUPS.iGroupType + " INT,"
                                                        + GROUPS.isDelete + " BOOLEAN,"
                                                        + GROUPS.isGotUnread + " BOOLEAN,"
                                                        + GROUPS.isMultipleUsersGroup + " BOOLEAN,"
                                                        + GROUPS.isOwnGroup + " BOOLEAN,"
                                                        + GROUPS.iUID + " INT,"
                                                        + GROUPS.sGroupDesc + " TEXT,"
                                                        + GROUPS.sGroupLogo + " TEXT,"
                                                        + GROUPS.sGroupName + " TEXT,"
                                                        + GROUPS.sGroupType + " TEXT"
                                                        + ")";

    /**
     * Unlike the other create strings this one is public. Its date column is declared DATE, giving
     * numeric affinity, and a value that does not read as a number is still stored as text.
     */
    public String                              createManageGroupTable         = "CREATE TABLE "
                                                        + ENTITY_MANAGEGROUP + " (" 
                                                        + MANAGEGROUP.dDateLastUpdate + " DATE,"
                                                        + MANAGEGROUP.iGroupOwnerID + " INT,"
                                                        + MANAGEGROUP.iGroupPriority + " INT,"
                                                        + MANAGEGROUP.iGroupRight + " INT,"
                                                        + MANAGEGROUP.iGroupSubscriptionRight + " INT,"
                                                        + MANAGEGROUP.iGroupType + " INT,"
                                                        + MANAGEGROUP.isDelete + " BOOLEAN,"
                                                        + MANAGEGROUP.isSubscribed + " BOOLEAN,"
                                                        + MANAGEGROUP.iUID + " INT,"
                                                        + MANAGEGROUP.sGroupDesc + " TEXT,"
                                                        + MANAGEGROUP.sGroupLogo + " TEXT,"
                                                        + MANAGEGROUP.sGroupName + " TEXT,"
                                                        + MANAGEGROUP.sGroupRight + " TEXT,"
                                                        + MANAGEGROUP.sGroupSubscriptionRight + " TEXT,"
                                                        + MANAGEGROUP.sGroupType + " TEXT"
                                                        + ")";

    /**
     * Posts table at its current shape, already holding hasAttachment, so fresh installs need no
     * ALTER.
     */
    private String createPostsTable             = "CREATE TABLE "
                                                        + ENTITY_POSTS + " ("
                                                        + POSTS.dDateLastUpdated + " TEXT,"
                                                        + POSTS.dPostDate + " TEXT,"
                                                        + POSTS.iOwningGroup + " INT,"
                                                        + POSTS.iOwningUser + " INT,"
                                                        + POSTS.iParentPost + " INT,"
                                                        + POSTS.iPostPriority + " INT,"
                                                        + POSTS.iPostType + " INT,"
                                                        + POSTS.isDelete + " BOOLEAN,"
                                                        + POSTS.isNotRead + " BOOLEAN,"
                                                        + POSTS.isReply + " BOOLEAN,"
                                                        + POSTS.iUID + " INT,"
                                                        + POSTS.iUserRights + " INT,"
                                                        + POSTS.sPostContent + " TEXT,"
                                                        + POSTS.sPostName + " TEXT,"
                                                        + POSTS.sPostType + " TEXT,"
                                                        + POSTS.hasAttachment + " BOOLEAN"
                                                        + ")";
    									
    /**
     * Runs from onCreate and again from onUpgrade for databases older than version 2; a second run
     * on a database that already has the table would fail as it already exists, which the version
     * check prevents.
     */
    private String createAttachmentTable        = "CREATE TABLE " 
    													+ ENTITY_ATTACHMENT + " ("
    													+ ATTACHMENT.dDateLastUpdate + " DATE,"
    													+ ATTACHMENT.iPostUID + " INT,"
    													+ ATTACHMENT.isDelete + " BOOLEAN,"
    													+ ATTACHMENT.iUID + " INT,"
    													+ ATTACHMENT.sFileName + " TEXT,"
    													+ ATTACHMENT.sFilePath + " TEXT"
    													+ ")";

    /**
     * GroupRights table, four columns.
     */
    private String createGroupRightsTable       = "CREATE TABLE "
                                                        + ENTITY_GROUPRIGHTS + " ("
                                                        + GROUPRIGHTS.isDelete + " BOOLEAN,"
                                                        + GROUPRIGHTS.iUID + " INT,"
                                                        + GROUPRIGHTS.sLongName + " TEXT,"
                                                        + GROUPRIGHTS.sShortName  + " TEXT"
                                                        + ")";

    /**
     * SubscriptionRights table, the same four columns as GroupRights.
     */
    private String createSubscriptionRightsTable = "CREATE TABLE "
                                                        + ENTITY_SUBSCRIPTIONRIGHTS + " ("
                                                        + SUBSCRIPTIONRIGHTS.isDelete + " BOOLEAN,"
                                                        + SUBSCRIPTIONRIGHTS.iUID + " INT,"
                                                        + SUBSCRIPTIONRIGHTS.sLongName + " TEXT,"
                                                        + SUBSCRIPTIONRIGHTS.sShortName + " TEXT"
                                                        + ")";

    /**
     * UserLoginDetails table at its current shape, with isAlertUser in last place where the
     * version 3 ALTER appends it.
     */
    private String createUserLoginDetailsTable = "CREATE TABLE "
                                                        + ENTITY_USERLOGINDETAILS + " ("
                                                        + USERLOGINDETAILS.dLastActivityDate + " DATE,"
                                                        + USERLOGINDETAILS.isAdmin + " BOOLEAN,"
                                                        + USERLOGINDETAILS.isDelete + " BOOLEAN,"
                                                        + USERLOGINDETAILS.isPowerUser + " BOOLEAN,"
                                                        + USERLOGINDETAILS.iUID + " INT,"
                                                        + USERLOGINDETAILS.iUserID + " INT,"
                                                        + USERLOGINDETAILS.sName + " TEXT,"
                                                        + USERLOGINDETAILS.sSessionGUID + " TEXT,"
                                                        + USERLOGINDETAILS.sSurname + " TEXT,"
                                                        + USERLOGINDETAILS.sUserName + " TEXT,"
                                                        + USERLOGINDETAILS.sUserPassword + " TEXT,"
                                                        + USERLOGINDETAILS.isAlertUser + " BOOLEAN"
                                                        + ")";

    /**
     * Users table; its date column is TEXT, unlike the DATE columns of ManageGroup, Attachment and
     * UserLoginDetails.
     */
    private String createUsersTable            = "CREATE TABLE "
                                                    + ENTITY_USERS + " ("
                                                    + USERS.dDateOfBirth + " TEXT,"
                                                    + USERS.isActive + " BOOLEAN,"
                                                    + USERS.isDelete + " BOOLEAN,"
                                                    + USERS.iUID + " INT,"
                                                    + USERS.sAvatar + " TEXT,"
                                                    + USERS.sContact + " TEXT,"
                                                    + USERS.sEmail + " TEXT,"
                                                    + USERS.sIDNumber + " TEXT,"
                                                    + USERS.sName + " TEXT,"
                                                    + USERS.sSurname + " TEXT,"
                                                    + USERS.sTitle + " TEXT,"
                                                    + USERS.sUserType + " TEXT,"
                                                    + USERS.sUserTypeLong + " TEXT"
                                                    + ")";



    /**
     * Adds hasAttachment to a Posts table made before version 2; rows already present read it as
     * NULL since no default is given.
     */
    private static final String DATABASE_ALTER_POSTS_1 = "ALTER TABLE "
            + ENTITY_POSTS + " ADD COLUMN " + POSTS.hasAttachment + " BOOLEAN;";
    
    /**
     * Adds isAlertUser to a UserLoginDetails table made before version 3; existing rows read it as
     * NULL.
     */
    private static final String DATABASE_ALTER_USERLOGINDETAILS_1 = "ALTER TABLE "
    		+ ENTITY_USERLOGINDETAILS + " ADD COLUMN " + USERLOGINDETAILS.isAlertUser + " BOOLEAN;" ;
    
    /**
     * Runs only when the database file does not exist yet, inside a transaction the helper opens,
     * so if one statement throws, none of the tables are kept and no version is recorded. No
     * statement refers to another table, so this order only sets creation order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createAlertsTable);
        db.execSQL(createChatsTable);
        db.execSQL(createChildrenTable);
        db.execSQL(createEventsTable);
        db.execSQL(createGroupRightsTable);
        db.execSQL(createGroupTable);
        db.execSQL(createManageGroupTable);
        db.execSQL(createPostsTable);
        db.execSQL(createSubscriptionRightsTable);
        db.execSQL(createUserLoginDetailsTable);
        db.execSQL(createUsersTable);
        db.execSQL(createAttachmentTable);
    }

    /**
     * The checks are cumulative, not else-if: from version 1 both blocks run, creating Attachment,
     * adding hasAttachment, then adding isAlertUser; from version 2 only the isAlertUser step
     * runs. Adding a column that already exists fails with a duplicate-column error, so each step
     * is guarded by the version that lacks it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {
        if (iOldVersion < 2) {
            // Attachment must be created before its column steps or any reads, as version 1
            // databases do not have it.
            db.execSQL(createAttachmentTable);
            db.execSQL(DATABASE_ALTER_POSTS_1);
        }
        if (iOldVersion < 3) {
        	// Also runs for files that just passed the block above, since the version 2 schema
        	// lacked isAlertUser as well.
        	db.execSQL(DATABASE_ALTER_USERLOGINDETAILS_1);
        }
    }

}
