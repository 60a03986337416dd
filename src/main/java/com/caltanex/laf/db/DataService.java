/*
 * Maps the app's entity objects onto tables of one SQLite database. It builds SQL text by joining
 * a table name, column names and field values into a string. Reads go through rawQuery and hand
 * each cursor row to populateEntity, which picks the entity class from the table name and decodes
 * text columns with Utils.decode. Writes run through execSQL after text fields pass through
 * Utils.encode, so stored text reads back only when both sides use that pair. The list and cursor
 * queries skip rows whose isDelete text is 'true'. SyncList and SyncItem merge incoming objects by
 * choosing UPDATE or INSERT per row, and the string overload of isRecordExists hands the stored
 * read flag to SyncItem through the shared isNotRead field.
 */
package com.caltanex.laf.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.caltanex.laf.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataService implements IDataService {
	/**
	 * Built from the runtime class, so SyncItem's log lines carry the simple class name of the
	 * instance.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Both stay null when the constructor gets a null context. Only the two-argument
	 * GetListOfEntityNamed checks for that; every other query and write uses db directly and needs
	 * a service built with a context.
	 */
	Database helper;
	SQLiteDatabase db;
	/**
	 * Also used by SyncList to reach SharedPreferences, so SyncList needs a non-null context as
	 * well.
	 */
	private Context context;
	
    public DataService(Context context) {
        this.context = context;

        // A null context gives a service with no open database. Otherwise the helper and its
        // writable handle are opened once here and shared by every method and by the Groups inner
        // class.
        if (context != null) {
            helper = new Database(context);
            db = helper.getWritableDatabase();
        }
    }

	/**
	 * Returns the non-deleted rows whose column sKey equals sValue as quoted text, in the order
	 * named by aSortDescriptor. The descriptor entries are joined with commas into the ORDER BY
	 * clause, so ["sSurname", "sName"] gives ORDER BY sSurname,sName; a null descriptor leaves the
	 * order to SQLite. Unlike the string overload of isRecordExists, sValue is not passed through
	 * Utils.encode here.
	 */
	@Override
	public List<DBEntity> GetListOfEntityNamed(String sEntityName, String sKey,
			String sValue, List<String> aSortDescriptor) {
		List<DBEntity> objectList = new ArrayList<DBEntity>();
		String sql;
		if(aSortDescriptor != null)
		{
			// ifnull turns a NULL isDelete into 'false', so rows that were never flagged are kept.
			// Only the exact text 'true', which is what a Java boolean true becomes when
			// concatenated, hides a row.
			sql = "SELECT * FROM "+sEntityName+" WHERE "+sKey+"='"+sValue+"' AND ifnull(isDelete,'false') != 'true' ORDER BY "+TextUtils.join(",", aSortDescriptor);
		}
		else
		{
			sql = "SELECT * FROM "+sEntityName+" WHERE "+sKey+"='"+sValue+"' AND ifnull(isDelete,'false') != 'true'";
		}
		
		// The cursor is read to the end and closed before the method returns, so callers receive
		// detached entity objects and own no database resources.
		Cursor c = db.rawQuery(sql, null);
		// moveToFirst returns false on an empty result, so no match yields an empty list, never
		// null.
		if (c.moveToFirst()) {
            do {
            	// populateEntity returns null for a table name it does not handle, and that null
            	// is added to the list as an element.
            	objectList.add(populateEntity(sEntityName, c));
            } while (c.moveToNext());
        }
		c.close();
		return objectList;
	}
	
	/**
	 * Same query as the text overload, but the value is written unquoted as an integer. For
	 * example, sKey iOwningGroup with iValue 7 gives WHERE iOwningGroup=7 AND
	 * ifnull(isDelete,'false') != 'true'.
	 */
	public List<DBEntity> GetListOfEntityNamed(String sEntityName, String sKey,
			int iValue, List<String> aSortDescriptor) {
		List<DBEntity> objectList = new ArrayList<DBEntity>();
		String sql;
		if(aSortDescriptor != null)
		{
			// An empty descriptor list would produce a bare ORDER BY with nothing after it, so
			// callers pass either null or at least one column.
			sql = "SELECT * FROM "+sEntityName+" WHERE "+sKey+"="+iValue+" AND ifnull(isDelete,'false') != 'true' ORDER BY "+TextUtils.join(",", aSortDescriptor);
		}
		else
		{
			sql = "SELECT * FROM "+sEntityName+" WHERE "+sKey+"="+iValue+" AND ifnull(isDelete,'false') != 'true'";
		}
		
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
            do {
            	objectList.add(populateEntity(sEntityName, c));
            } while (c.moveToNext());
        }
		c.close();
		return objectList;
	}

	/**
	 * Returns every non-deleted row of the table. It is the one read that tolerates a null db and
	 * returns an empty list when the service was built without a context. TextUtils.join calls
	 * toString on each element of the raw list.
	 */
	@Override
	public List<DBEntity> GetListOfEntityNamed(String sEntityName,
			List aSortDescriptor) {
		List<DBEntity> objectList = new ArrayList<DBEntity>();
		String sql;
		if(aSortDescriptor != null)
		{
			sql = "SELECT * FROM "+sEntityName+" WHERE ifnull(isDelete,'false') != 'true' ORDER BY "+TextUtils.join(",", aSortDescriptor);
		}
		else
		{
			sql = "SELECT * FROM "+sEntityName+" WHERE ifnull(isDelete,'false') != 'true'";
		}
		
		// c stays null when db is null, and both the read loop and the close check for that case.
		Cursor c = null;
		if(db != null){
			c = db.rawQuery(sql, null);
		}
		if (c != null && c.moveToFirst()) {
            do {
            	objectList.add(populateEntity(sEntityName, c));
            } while (c.moveToNext());
        }
		if (c != null) c.close();
		return objectList;
	}
	
	/**
	 * Returns the live cursor instead of entities, so the caller owns it and must close it. The
	 * rows are left as stored, so text columns still hold Utils.encode output until the caller
	 * decodes them.
	 */
	public Cursor getCursorForEntityNamed(String sEntityName,
			List aSortDescriptor) {
		
		String sql;
		if(aSortDescriptor != null)
		{
			sql = "SELECT * FROM "+sEntityName+"  WHERE ifnull(isDelete,'false') != 'true' ORDER BY "+TextUtils.join(",", aSortDescriptor);
		}
		else
		{
			sql = "SELECT * FROM "+sEntityName+"  WHERE ifnull(isDelete,'false') != 'true'";
		}
		
		Cursor c = db.rawQuery(sql, null);
		
		return c;
	}
	
	/**
	 * Adds a second equality to the filter, with both values quoted and joined by AND. For
	 * example, keys iOwningGroup and iOwningUser with values 3 and 5 give WHERE iOwningGroup ='3'
	 * AND iOwningUser='5', followed by the isDelete filter.
	 */
	@Override
	public List<DBEntity> GetListOfEntityNamed(String sEntityName,
			String sKey, String sValue, String sSecondKey,
			String sSecondValue, List aSortDescriptor) {
		List<DBEntity> objectList = new ArrayList<DBEntity>();
		String sql;
		if(aSortDescriptor != null)
		{
			sql = "SELECT * FROM "+sEntityName+" WHERE "+sKey+" ='"+sValue +"' AND "+sSecondKey +"='"+sSecondValue +"'  AND ifnull(isDelete,'false') != 'true' ORDER BY "+TextUtils.join(",", aSortDescriptor);
		}
		else
		{
			sql = "SELECT * FROM "+sEntityName+" WHERE "+sKey+" ='"+sValue +"' AND "+sSecondKey +"='"+sSecondValue +"'  AND ifnull(isDelete,'false') != 'true' ";
		}
		
		Cursor c = db.rawQuery(sql, null);
		
		if (c.moveToFirst()) {
            do {
            	objectList.add(populateEntity(sEntityName, c));
            } while (c.moveToNext());
        }
		c.close();
		return objectList;
	}

	/**
	 * Matches rows whose dStartDate and dEndDate text equal the toString() output of the two Date
	 * objects exactly. It is an equality test on both ends, not a range: a row comes back only
	 * when both stored strings match. The column names come from Database.EVENTS, so sEntityName
	 * must name a table that has those columns.
	 */
	@Override
	public List<DBEntity> GetListOfEntityNamed(String sEntityName,
			Date dtStartDate, Date dtToDate, List aSortDescriptor) {
		
		List<DBEntity> objectList = new ArrayList<DBEntity>();
		String sql;
		
		if(aSortDescriptor != null)
		{
			sql = "SELECT * FROM "+sEntityName+" WHERE "
					+Database.EVENTS.dStartDate+"='"+dtStartDate+"' AND "
					+Database.EVENTS.dEndDate+"='"+dtToDate+"'  AND ifnull(isDelete,'false') != 'true'  ORDER BY " + TextUtils.join(",", aSortDescriptor);
		}
		else
		{
			sql = "SELECT * FROM "+sEntityName+" WHERE "
					+Database.EVENTS.dStartDate+"='"+dtStartDate+"' AND "
					+Database.EVENTS.dEndDate+"='"+dtToDate+"'  AND ifnull(isDelete,'false') != 'true' ";
		}
		
		// No null check on db here, unlike the two-argument list query.
		Cursor c = db.rawQuery(sql, null);		
		
		if (c.moveToFirst()) 
		{
            do 
            {
            	// Each row is handed to populateEntity with the caller's table name, so that name
            	// must be one populateEntity handles for the list to hold entities rather than
            	// nulls.
            	objectList.add(populateEntity(sEntityName, c));
            } while (c.moveToNext());
        }
		c.close();
		return objectList;
	}

	/**
	 * Appends one row. The branch whose table name equals sEntityName exactly, case included,
	 * casts oInsertObject to that entity class; an object of another class throws
	 * ClassCastException. VALUES lists no column names, so each branch's value order must match
	 * the table's column order. Booleans become 'true' or 'false', numbers are written bare, dates
	 * as their string form, and most text fields pass through Utils.encode. An unknown table name
	 * leaves sql null and nothing runs.
	 */
	@Override
	public void InsertItemForEntity(String sEntityName, DBEntity oInsertObject) {
		String sql = null;
		if(sEntityName.equals("Alerts"))
		{
			EntityAlerts eAlerts =(EntityAlerts)oInsertObject;
			// Seven values in table-column order: alert date, last update, group id, deleted flag,
			// read flag, id and encoded text.
			sql = "INSERT INTO "+sEntityName+" VALUES ('"
					+ eAlerts.dtAlertdate + "','"
					+ eAlerts.dtDateLastUpdated + "',"
					+ eAlerts.iGroupUID + ",'"
					+ eAlerts.isDelete + "','"
					+ eAlerts.isNotRead + "',"
					+ eAlerts.iUID + ",'"
					+ Utils.encode(eAlerts.sText) +"')";
		}
		
		// Each branch is a separate if rather than else-if. The compared names are all distinct,
		// so at most one branch sets sql.
		if(sEntityName.equals("Chats"))
		{
			EntityChats eChats =(EntityChats)oInsertObject;
			sql = "INSERT INTO "+sEntityName+" VALUES  ('"
					+ eChats.dtDate + "' ,"
					+ eChats.iChatPriority + " ,"
					+ eChats.iGroupUID + " ,'"
					+ eChats.isDelete + "' ,'"
					+ eChats.isNotRead + "' ,"
					+ eChats.iUID + " ,"
					+ eChats.iUserUID + " ,'"
					+ Utils.encode(eChats.sGroupName) + "','"
					+ Utils.encode(eChats.sText) + "','"
					+ Utils.encode(eChats.sTitle) + "','"
					+ Utils.encode(eChats.sUserName) + "','"
					+ Utils.encode(eChats.sUserSurname) + "' )";
		}
		
		if(sEntityName.equals("Children"))
		{
			EntityChildren eChildren =(EntityChildren)oInsertObject;
			// sColour is written without Utils.encode, and populateEntity reads it without
			// Utils.decode, so this column round-trips unchanged on its own.
			sql = "INSERT INTO "+sEntityName+" VALUES ('"
					+ eChildren.isDelete + "' ,"
					+ eChildren.iUID + " ,'"
					+ eChildren.sColour + "','"
					+ Utils.encode(eChildren.sName) + "','"
					+ Utils.encode(eChildren.sSurname) + "' )";
		}
		
		if(sEntityName.equals("Events"))
		{
			EntityEvents eEvents =(EntityEvents)oInsertObject;
			// The three dates go in as the entity's string form, not through Utils.encode, and
			// populateEntity reads them back as raw strings.
			sql = "INSERT INTO "+sEntityName+" VALUES ('"
					+ eEvents.dDateLastUpdated + "' ,'"
					+ eEvents.dEndDate + "' ,'"
					+ eEvents.dStartDate + "' ,"
					+ eEvents.iChildUID + " ,"
					+ eEvents.iEventPriority + " ,"
					+ eEvents.iEventType + " ,"
					+ eEvents.iOwningGroup + " ,'"
					+ eEvents.isDelete + "' ,'"
					+ eEvents.isMultiple + "' ,'"
					+ eEvents.isOwnEvent + "' ,"
					+ eEvents.iUID + " ,'"
					+ Utils.encode(eEvents.sDesc) + "','"
					+ Utils.encode(eEvents.sEventTypeName) + "','"
					+ Utils.encode(eEvents.sLocation) + "','"
					+ Utils.encode(eEvents.sName) + "','"
					+ Utils.encode(eEvents.sResults) +"')";
		}
		
		if(sEntityName.equals("GroupRights"))
		{
			EntityGroupRights eGroupRights =(EntityGroupRights)oInsertObject;
			sql = "INSERT INTO "+sEntityName+" VALUES  ('"
					+ eGroupRights.isDelete + "'," 
					+ eGroupRights.iUID + ",'"
					+ Utils.encode(eGroupRights.sLongName) + "','"
					+ Utils.encode(eGroupRights.sShortName) + "')";
		}
		
		if(sEntityName.equals("Attachment"))
		{
			EntityAttachments eAttachments =(EntityAttachments)oInsertObject;
			sql = "INSERT INTO "+sEntityName+" VALUES  ('"
					+ eAttachments.dDateLastUpdate + "',"
					+ eAttachments.iPostUID + ",'"
					+ eAttachments.isDelete + "',"
					+ eAttachments.iUID + ",'"
					+ Utils.encode(eAttachments.sFileName) + "','"
					+ Utils.encode(eAttachments.sFilePath) + "')";
		}
		
		if(sEntityName.equals("Groups"))
		{
			EntityGroups eGroups =(EntityGroups)oInsertObject;
			sql = "INSERT INTO "+sEntityName + " VALUES ('"+ eGroups.dDateLastUpdate + "',"
					+ eGroups.iChildUserUID + ","
					+ eGroups.iGroupOwnerID + ","
					+ eGroups.iGroupPriority + ","
					+ eGroups.iGroupRight + ","
					+ eGroups.iGroupSubscriptionRights + ","
					+ eGroups.iGroupType + ",'"
					+ eGroups.isDelete + "','"
					+ eGroups.isGotUnread + "','"
					+ eGroups.isMultipleUsersGroup + "','"
					+ eGroups.isOwnGroup + "',"
					+ eGroups.iUID +  ",'"
					+ Utils.encode(eGroups.sGroupDesc)+ "','"
					+ Utils.encode(eGroups.sGroupLogo)+ "','"
					+ Utils.encode(eGroups.sGroupName)+ "','"
					+ Utils.encode(eGroups.sGroupType) + "' )";
		}
		
		if(sEntityName.equals("ManageGroup"))
		{
			EntityManageGroup eManage =(EntityManageGroup)oInsertObject;
			sql = "INSERT INTO "+sEntityName+" VALUES ('"
					+ eManage.dDateLastUpdate + "' ,"
					+ eManage.iGroupOwnerID + " ,"
					+ eManage.iGroupPriority + " ,"
					+ eManage.iGroupRight + " ,"
					+ eManage.iGroupSubscriptionRight + " ,"
					+ eManage.iGroupType + " ,'"
					+ eManage.isDelete + "' ,'"
					+ eManage.isSubscribed + "' ,"
					+ eManage.iUID + " ,'"
					+ Utils.encode(eManage.sGroupDesc) + "','"
					+ Utils.encode(eManage.sGroupLogo) + "','"
					+ Utils.encode(eManage.sGroupName) + "','"
					+ Utils.encode(eManage.sGroupRight) + "','"
					+ Utils.encode(eManage.sGroupSubscriptionRight) + "','"
					+ Utils.encode(eManage.sGroupType) + "')";
		}
		
		if(sEntityName.equals("Posts"))
		{
			EntityPosts ePosts =(EntityPosts)oInsertObject;
			// hasAttachment is the last value, after the encoded text columns, and is read back
			// with Boolean.parseBoolean.
			sql = "INSERT INTO "+sEntityName+" VALUES ('"
					+ ePosts.dDateLastUpdated + "' ,'"
					+ ePosts.dPostDate + "' ,"
					+ ePosts.iOwningGroup + " ,"
					+ ePosts.iOwningUser + " ,"
					+ ePosts.iParentPost + " ,"
					+ ePosts.iPostPriority + " ,"
					+ ePosts.iPostType + " ,'"
					+ ePosts.isDelete + "' ,'"
					+ ePosts.isNotRead + "' ,'"
					+ ePosts.isReply + "' ,"
					+ ePosts.iUID + " ,"
					+ ePosts.iUserRights + " ,'"
					+ Utils.encode(ePosts.sPostContent) + "','"
					+ Utils.encode(ePosts.sPostName) + "','"
					+ Utils.encode(ePosts.sPostType) + "','" 
					+ ePosts.hasAttachment +"')";
		}
		
		if(sEntityName.equals("SubscriptionRights"))
		{
			EntitySubscriptionRights eSub =(EntitySubscriptionRights)oInsertObject;
			sql = "INSERT INTO "+sEntityName+" VALUES ('"
					+ eSub.isDelete + "' ,"
					+ eSub.iUID + " ,'"
					+ Utils.encode(eSub.sLongName) + "','"
					+ Utils.encode(eSub.sShortName) + "')";
		}
		
		if(sEntityName.equals("UserLoginDetails"))
		{
			EntityUserLoginDetails eLog =(EntityUserLoginDetails)oInsertObject;
			// The password and session id are stored through the same Utils.encode as the other
			// text fields. isAlertUser is the final column.
			sql = "INSERT INTO "+sEntityName+" VALUES ('"
					+ eLog.dLastActivityDate + "' ,'"
					+ eLog.isAdmin + "' ,'"
					+ eLog.isDelete + "' ,'"
					+ eLog.isPowerUser + "' ,"
					+ eLog.iUID + " ,"
					+ eLog.iUserID + " ,'"
					+ Utils.encode(eLog.sName) + "','"
					+ Utils.encode(eLog.sSessionGUID) + "','"
					+ Utils.encode(eLog.sSurname) + "','"
					+ Utils.encode(eLog.sUserName) + "','" 
					+ Utils.encode(eLog.sUserPassword)+ "','"
					+ eLog.isAlertUser + "')";
		}
		
		if(sEntityName.equals("Users"))
		{
			EntityUsers eUsers =(EntityUsers)oInsertObject;
			sql = "INSERT INTO "+sEntityName+" VALUES ('"
					+ eUsers.dDateOfBirth + "' ,'"
					+ eUsers.isActive + "' ,'"
					+ eUsers.isDelete +"' ,"
					+ eUsers.iUID + " ,'"
					+ Utils.encode(eUsers.sAvatar) + "','"
					+ Utils.encode(eUsers.sContact) + "','"
					+ Utils.encode(eUsers.sEmail) + "','"
					+ Utils.encode(eUsers.sIDNumber) + "','"
					+ Utils.encode(eUsers.sName) + "','"
					+ Utils.encode(eUsers.sSurname) + "','"
					+ Utils.encode(eUsers.sTitle) + "','"
					+ Utils.encode(eUsers.sUserType) +"','"
					+ Utils.encode(eUsers.sUserTypeLong) + "')";
		}
		
		// sql is null only when no branch matched the table name.
		if(sql != null)
			db.execSQL(sql);
		
	}
	
	/**
	 * Sets one column of the row with the given iUID to value as quoted text, with no encoding.
	 * For example, column isNotRead, value "false" and iUID 12 give SET isNotRead ='false' WHERE
	 * iUID=12, which populateEntity later parses as false. A missing iUID changes nothing.
	 */
	public void editColumnForEntityNamed(String sEntityName, String column, String value, int iUID) {
		String sql = "UPDATE "+sEntityName+" SET "+column+" ='"+value+"' WHERE iUID="+iUID;
		db.execSQL(sql);		
	}
	
	/**
	 * Rewrites every column of the row whose iUID equals the argument with the fields of
	 * oEditItem, using the same casts and encoding as InsertItemForEntity. The SET list also
	 * assigns iUID from the object, so an object whose iUID differs from the argument moves the
	 * row to the object's id. An unknown table name runs nothing.
	 */
	@Override
	public void EditItemForEntityNamed(String sEntityName, int iUID,
			DBEntity oEditItem) {
		String sql = null;
		
		if(sEntityName.equals("Alerts"))
		{
			EntityAlerts eAlerts =(EntityAlerts)oEditItem;
			// The read flag is taken from the object here, unlike SyncItem, which keeps the stored
			// flag.
			sql = "UPDATE "+sEntityName+" SET dtAlertdate ='"+eAlerts.dtAlertdate+"', dtDateLastUpdated ='"+eAlerts.dtDateLastUpdated
					+ "',iGroupUID =" +eAlerts.iGroupUID +",isDelete ='" +eAlerts.isDelete
					+ "',isNotRead ='" +eAlerts.isNotRead +"',iUID =" +eAlerts.iUID +",sText ='"
					+ Utils.encode(eAlerts.sText) +"' WHERE iUID =" +iUID;
		}
		
		if(sEntityName.equals("Chats"))
		{
			EntityChats eChats =(EntityChats)oEditItem;
			// dtDate is part of the SET list here, so a plain edit replaces the stored chat date,
			// whereas the Chats branch in SyncItem leaves it alone.
			sql = "UPDATE "+sEntityName+" SET  dtDate='" +eChats.dtDate
					+"' ," +"iChatPriority="+eChats.iChatPriority +" ,"
					+"iGroupUID=" +eChats.iGroupUID +" ,"
					+"isDelete='"+eChats.isDelete +"' ,"
					+"isNotRead='" +eChats.isNotRead+"',"
					+"iUID="+eChats.iUID +" ,"
					+"iUserUID=" +eChats.iUserUID +" ,"
					+"sGroupName='" +Utils.encode(eChats.sGroupName) +"'," 
					+"sText='" +Utils.encode(eChats.sText) +"',"
					+"sTitle='" +Utils.encode(eChats.sTitle) +"'," 
					+"sUserName='" +Utils.encode(eChats.sUserName) +"'," 
					+"sUserSurname='"+Utils.encode(eChats.sUserSurname) +"' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("Children"))
		{
			EntityChildren eChildren =(EntityChildren)oEditItem;
			sql = "UPDATE "+sEntityName+" SET isDelete='" +eChildren.isDelete
					+"' ," +"iUID="+eChildren.iUID +" ,"
					+"sColour='" +eChildren.sColour+"',"
					+"sName='" +Utils.encode(eChildren.sName) +"'," 
					+"sSurname='"+Utils.encode(eChildren.sSurname) +"' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("Events"))
		{
			EntityEvents eEvents =(EntityEvents)oEditItem;
			sql = "UPDATE  "+sEntityName+" SET dDateLastUpdated='" +eEvents.dDateLastUpdated
					+"' ," +"dEndDate='"+eEvents.dEndDate +"' ,"
					+"dStartDate='" +eEvents.dStartDate+"' ,"
					+"iChildUID="+eEvents.iChildUID +" ,"
					+"iEventPriority=" +eEvents.iEventPriority +" ,"
					+"iEventType=" +eEvents.iEventType +" ,"
					+"iOwningGroup=" +eEvents.iOwningGroup +" ,"
					+"isDelete='" +eEvents.isDelete +"' ,"
					+"isMultiple='" +eEvents.isMultiple +"' ,"
					+"isOwnEvent='" +eEvents.isOwnEvent +"' ,"
					+"iUID=" +eEvents.iUID +" ,"
					+"sDesc='" +Utils.encode(eEvents.sDesc) +"'," 
					+"sEventTypeName='" +Utils.encode(eEvents.sEventTypeName) +"'," 
					+"sLocation='" +Utils.encode(eEvents.sLocation) +"'," 
					+"sName='" +Utils.encode(eEvents.sName)+"',"
					+"sResults='" +Utils.encode(eEvents.sResults) +"' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("Attachment"))
		{
			EntityAttachments eAttachments =(EntityAttachments)oEditItem;
			// Only the file name and path are encoded. The date and post id are written as they
			// are.
			sql = "UPDATE "+sEntityName+" SET dDateLastUpdate='" +eAttachments.dDateLastUpdate
					+"', " +"iPostUID ="+eAttachments.iPostUID
					+" ," +" isDelete='"+eAttachments.isDelete +"',"
					+"iUID="+eAttachments.iUID +","
					+"sFileName='" +Utils.encode(eAttachments.sFileName) +"'," 
					+"sFilePath='" +Utils.encode(eAttachments.sFilePath) +"' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("GroupRights"))
		{
			EntityGroupRights eGroupRights =(EntityGroupRights)oEditItem;
			sql = "UPDATE "+sEntityName+" SET  isDelete='" +eGroupRights.isDelete
					+"'," +"iUID="+eGroupRights.iUID +","
					+"sLongName='" +Utils.encode(eGroupRights.sLongName) +"'," 
					+"sShortName='" + Utils.encode(eGroupRights.sShortName) + "' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("Groups"))
		{
			EntityGroups eGroups =(EntityGroups)oEditItem;
			sql = "UPDATE  "+sEntityName+" SET dDateLastUpdate='" +eGroups.dDateLastUpdate
					+"'," +"iChildUserUID="+eGroups.iChildUserUID +","
					+"iGroupOwnerID=" +eGroups.iGroupOwnerID+","
					+"iGroupPriority=" +eGroups.iGroupPriority +","
					+"iGroupRight=" +eGroups.iGroupRight +","
					+"iGroupSubscriptionRights=" +eGroups.iGroupSubscriptionRights +","
					+"iGroupType=" +eGroups.iGroupType +","
					+"isDelete='" +eGroups.isDelete +"',"
					+"isGotUnread='" +eGroups.isGotUnread +"',"
					+"isMultipleUsersGroup='" +eGroups.isMultipleUsersGroup +"',"
					+"isOwnGroup='" +eGroups.isOwnGroup +"',"
					+"iUID=" +eGroups.iUID +","
					+"sGroupDesc='" +Utils.encode(eGroups.sGroupDesc) +"'," 
					+"sGroupLogo='" +Utils.encode(eGroups.sGroupLogo) +"'," 
					+"sGroupName='" +Utils.encode(eGroups.sGroupName) +"'," 
					+"sGroupType='" +Utils.encode(eGroups.sGroupType) +"' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("ManageGroup"))
		{
			EntityManageGroup eManage =(EntityManageGroup)oEditItem;
			sql = "UPDATE "+sEntityName+" SET dDateLastUpdate='" +eManage.dDateLastUpdate
					+"' ," +"iGroupOwnerID="+eManage.iGroupOwnerID +" ,"
					+"iGroupPriority=" +eManage.iGroupPriority+" ,"
					+"iGroupRight=" +eManage.iGroupRight +" ,"
					+"iGroupSubscriptionRight=" +eManage.iGroupSubscriptionRight +" ,"
					+"iGroupType=" +eManage.iGroupType +" ,"
					+"isDelete='" +eManage.isDelete +"' ,"
					+"isSubscribed='" +eManage.isSubscribed +"' ,"
					+"iUID=" +eManage.iUID +" ,"
					+"sGroupDesc='" +Utils.encode(eManage.sGroupDesc) +"'," 
					+"sGroupLogo='" +Utils.encode(eManage.sGroupLogo) +"'," 
					+"sGroupName='" +Utils.encode(eManage.sGroupName) +"'," 
					+"sGroupRight='" +Utils.encode(eManage.sGroupRight) +"'," 
					+"sGroupSubscriptionRight='" +Utils.encode(eManage.sGroupSubscriptionRight) +"'," 
					+"sGroupType='" +Utils.encode(eManage.sGroupType) +"' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("Posts"))
		{
			EntityPosts ePosts =(EntityPosts)oEditItem;
			// Every column is rewritten, including dPostDate and the read flag taken from the
			// object, which SyncItem's update does not do.
			sql = "UPDATE "+sEntityName+" SET dDateLastUpdated='" +ePosts.dDateLastUpdated
					+"' ," +"dPostDate='"+ePosts.dPostDate +"' ,"
					+"iOwningGroup=" +ePosts.iOwningGroup +" ,"
					+"iOwningUser=" +ePosts.iOwningUser +" ,"
					+"iParentPost=" +ePosts.iParentPost +" ,"
					+"iPostPriority=" +ePosts.iPostPriority+" ,"
					+"iPostType=" +ePosts.iPostType +" ,"
					+"isDelete='" +ePosts.isDelete +"',"
					+"isNotRead='" +ePosts.isNotRead +"' ,"
					+"isReply='" +ePosts.isReply +"' ,"
					+"iUID=" +ePosts.iUID +" ,"
					+"iUserRights=" +ePosts.iUserRights +" ,"
					+"sPostContent='" +Utils.encode(ePosts.sPostContent) +"',"
					+"sPostName='" +Utils.encode(ePosts.sPostName) +"'," 
					+"sPostType='" +Utils.encode(ePosts.sPostType) +"', "
					+"hasAttachment='" + ePosts.hasAttachment  +"' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("SubscriptionRights"))
		{
			EntitySubscriptionRights eSub =(EntitySubscriptionRights)oEditItem;
			sql = "UPDATE  "+sEntityName+" SET isDelete='" +eSub.isDelete
					+"' ," +"iUID="+eSub.iUID +" ,"
					+"sLongName='" +Utils.encode(eSub.sLongName) +"'," 
					+"sShortName='" +Utils.encode(eSub.sShortName) +"' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("UserLoginDetails"))
		{
			EntityUserLoginDetails eLog =(EntityUserLoginDetails)oEditItem;
			// The login row is fully replaced, including the encoded password and session id.
			sql = "UPDATE "+sEntityName+" SET dLastActivityDate='" 
					+eLog.dLastActivityDate +"' ," 
					+"isAdmin='" +eLog.isAdmin +"' ," 
					+"isDelete='" +eLog.isDelete +"' ,"
					+"isPowerUser='" +eLog.isPowerUser +"' ,"
					+"iUID=" +eLog.iUID +" ,"
					+"iUserID=" +eLog.iUserID +" ,"
					+"sName='" +Utils.encode(eLog.sName) +"'," 
					+"sSessionGUID='" +Utils.encode(eLog.sSessionGUID) +"'," 
					+"sSurname='" +Utils.encode(eLog.sSurname) +"'," 
					+"sUserName='" +Utils.encode(eLog.sUserName) +"'," 
					+"sUserPassword='" +Utils.encode(eLog.sUserPassword) +"' " 
					+",isAlertUser='" + eLog.isAlertUser + "' WHERE iUID=" +iUID;
		}
		
		if(sEntityName.equals("Users"))
		{
			EntityUsers eUsers =(EntityUsers)oEditItem;
			sql = "UPDATE "+sEntityName+" SET dDateOfBirth='" +eUsers.dDateOfBirth
					+"' ," +"isActive='"+eUsers.isActive +"' ,"
					+"isDelete='" +eUsers.isDelete +"' ,"
					+"iUID="+eUsers.iUID +" ,"
					+"sAvatar='" +Utils.encode(eUsers.sAvatar) +"'," 
					+"sContact='" +Utils.encode(eUsers.sContact) +"'," 
					+"sEmail='" +Utils.encode(eUsers.sEmail) +"'," 
					+"sIDNumber='" +Utils.encode(eUsers.sIDNumber) +"'," 
					+"sName='" +Utils.encode(eUsers.sName)+"'," 
					+"sSurname='" +Utils.encode(eUsers.sSurname) +"'," 
					+"sTitle='" +Utils.encode(eUsers.sTitle) +"'," 
					+"sUserType='" +Utils.encode(eUsers.sUserType) +"'," 
					+"sUserTypeLong='" +Utils.encode(eUsers.sUserTypeLong) +"' WHERE iUID=" +iUID;
		}
		if(sql != null)
			db.execSQL(sql);
		
	}

	/**
	 * Removes the row physically, unlike the isDelete flag that the list queries filter on. A
	 * missing iUID deletes nothing.
	 */
	@Override
	public void DeleteItemForUID(int iUID, String sEntityName) {
		String sql = "DELETE FROM "+sEntityName+" WHERE iUID ="+iUID;
		db.execSQL(sql);
	}

	/**
	 * Changes only the isSubscribed column of the ManageGroup row. Concatenating the boolean
	 * stores 'true' or 'false', which populateEntity parses back.
	 */
	public void subscribeToGroup(int iUID, boolean isSubscribed) {
		String sql = "UPDATE ManageGroup SET  isSubscribed='"+isSubscribed+"'  WHERE iUID="+iUID;

		db.execSQL(sql);
	}
	
	/**
	 * Deletes the rows matching sKey = sValue one at a time. It first loads the matching
	 * non-deleted rows, then calls DeleteItemForUID with each entity's iUID. Rows whose isDelete
	 * is 'true' are not returned by the lookup, so they stay in the table. Every branch does the
	 * same delete after a cast to its class; a table name not listed deletes nothing even when
	 * rows match.
	 */
	@Override
	public void DeleteListOfEntityNamed(String sEntityName, String sKey,
			String sValue) {
		
		// GetSortIDDescriptorsAsc makes the lookup ORDER BY iUID, so rows are removed in ascending
		// id order.
		List<DBEntity> lList = GetListOfEntityNamed(sEntityName, sKey, sValue, GetSortIDDescriptorsAsc(true));
		for(DBEntity obj : lList){
			if(sEntityName.equals("Groups"))
			{
				EntityGroups eG = (EntityGroups) obj;
				DeleteItemForUID(eG.iUID,sEntityName);
				
			}
			else if(sEntityName.equals("Posts"))
			{
				EntityPosts eP = (EntityPosts) obj;
				DeleteItemForUID(eP.iUID,sEntityName);
			}
			else if(sEntityName.equals("ManageGroup"))
			{
				EntityManageGroup eM = (EntityManageGroup) obj;
				DeleteItemForUID(eM.iUID,sEntityName);
			}
			else if(sEntityName.equals("Chats"))
			{
				EntityChats eC = (EntityChats) obj;
				DeleteItemForUID(eC.iUID,sEntityName);
			}
			else if(sEntityName.equals("Events"))
			{
				EntityEvents eE = (EntityEvents) obj;
				DeleteItemForUID(eE.iUID,sEntityName);
			}
			else if(sEntityName.equals("Children"))
			{
				EntityChildren eCh = (EntityChildren) obj;
				DeleteItemForUID(eCh.iUID,sEntityName);
			}
			else if(sEntityName.equals("Alerts"))
			{
				EntityAlerts eA = (EntityAlerts) obj;
				DeleteItemForUID(eA.iUID,sEntityName);
			}
			else if(sEntityName.equals("SubscriptionRights"))
			{
				EntitySubscriptionRights es = (EntitySubscriptionRights) obj;
				DeleteItemForUID(es.iUID,sEntityName);
			}
			else if(sEntityName.equals("UserLoginDetails"))
			{
				EntityUserLoginDetails eU = (EntityUserLoginDetails) obj;
				DeleteItemForUID(eU.iUID,sEntityName);
			}
			else if(sEntityName.equals("Users"))
			{
				EntityUsers eU = (EntityUsers) obj;
				DeleteItemForUID(eU.iUID,sEntityName);
			}
			else if(sEntityName.equals("GroupRights"))
			{
				EntityGroupRights eU = (EntityGroupRights) obj;
				DeleteItemForUID(eU.iUID,sEntityName);
			}
			else if(sEntityName.equals("Attachment"))
			{
				EntityAttachments eA = (EntityAttachments) obj;
				DeleteItemForUID(eA.iUID,sEntityName);
			}
		}
	}

	/**
	 * Returns a list rather than one entity: empty when the id is absent, otherwise every row
	 * carrying that id. Unlike the list queries, it does not filter on isDelete, so a soft-deleted
	 * row is still returned.
	 */
	@Override
	public List<DBEntity> GetItemForUID(int iUID, String sEntityName) {
		String sql = "SELECT * FROM "+sEntityName+" WHERE iUID ="+iUID;
		List<DBEntity> objectList = new ArrayList<DBEntity>();
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
            do {
            	objectList.add(populateEntity(sEntityName, c));
            } while (c.moveToNext());
        }
		c.close();
		return objectList;
	}

	@Override
	public void ClearListOfEntityNamed(String sEntityName) {
		// No WHERE clause, so every row goes, soft-deleted ones included.
		String sql = "DELETE  FROM "+sEntityName;
		db.execSQL(sql);
	}	
	
	/**
	 * Tests for a row with an integer equality and ignores isDelete, so a soft-deleted row still
	 * counts as existing and SyncItem updates it in place instead of inserting. This overload
	 * leaves the isNotRead field as it was.
	 */
	public boolean isRecordExists(String TableName,String dbfield, int fieldValue){  
		
		String Query = "Select * from " + TableName + " where " + dbfield + " = " + fieldValue;  
    	Cursor cursor = db.rawQuery(Query, null);  
    	// A count of zero means no match. The cursor is closed on both return paths.
    	if(cursor.getCount() <= 0){  
    		cursor.close();  
			return false;  
		}  
    	cursor.close();  
		return true;  
	}
	
	/**
	 * Shared between the string isRecordExists overload and SyncItem. It holds one value per
	 * service instance, so SyncItem uses it right after the lookup that set it and before the next
	 * lookup overwrites it.
	 */
	public boolean isNotRead = true;

	// Also remembers the stored isNotRead flag of the matching Alerts, Posts or Chats row for SyncItem.
	public boolean isRecordExists(String TableName,String dbfield, String fieldValue) {
		// Reset first, so a miss or a table without the flag leaves true. SyncItem's INSERT
		// branches then store new Alerts, Posts and Chats rows as not read.
		isNotRead = true;
		// fieldValue passes through Utils.encode before quoting, so it matches text columns that
		// were stored encoded, such as the Chats sText used by SyncItem.
		String Query = "Select * from " + TableName + " where " + dbfield + " = '" + Utils.encode(fieldValue) + "'";  
    	Cursor cursor = db.rawQuery(Query, null);  
    	if(cursor.getCount() <= 0){  
    		cursor.close();  
			return false;  
		}
    	
    	if(TableName.equals("Alerts") || TableName.equals("Posts") || TableName.equals("Chats")){
    		// When several rows match, only the first row's flag is kept.
    		cursor.moveToFirst();
    		// parseBoolean returns true only for the text 'true', ignoring case. NULL or any other
    		// text gives false, so a row stored as read stays read after the next sync.
    		isNotRead = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isNotRead")));
    		
    	}
    		
    	cursor.close();  
		return true;  
	}

	/**
	 * Maps null to an empty string. SyncItem uses it for Alerts text only, so an Alerts row with
	 * no text is stored as the encoding of an empty string.
	 */
	public String IsNull(String sString){
		
		if(sString == null){
			return "";
		}else{
			return sString;
		}
	}
	
	/**
	 * Upserts one object. The matching table branch asks isRecordExists whether the row is
	 * present, then builds an UPDATE of that row or a positional INSERT and runs it. Existence is
	 * keyed on iUID for every table except Chats, which is keyed on the encoded sText. For Alerts,
	 * Posts and Chats, the read flag written is the isNotRead field, not the object's own, so
	 * existing rows keep their stored flag and new ones start as not read. An unknown name runs
	 * nothing.
	 */
	@Override
	public void SyncItem(DBEntity oInsertObject, String sEntityName) {
		
		String sql = null;
		// Stays null except in the Events update, where sDesc is bound as a parameter. The final
		// execSQL call is chosen on whether it is set.
		Object[] bindArgs = null;
		if(sEntityName.equals("Alerts"))
		{			
			EntityAlerts eAlerts =(EntityAlerts)oInsertObject;
			// String.valueOf sends Alerts to the string overload, so the stored read flag is
			// captured. The id is then compared as quoted, encoded text rather than as an integer.
			if(isRecordExists(sEntityName, "iUID", String.valueOf(eAlerts.iUID))){
			
					sql = "UPDATE "+sEntityName+" SET dtAlertdate ='"+eAlerts.dtAlertdate+"', dtDateLastUpdated ='"+eAlerts.dtDateLastUpdated
							+ "',iGroupUID =" +eAlerts.iGroupUID +",isDelete ='" +eAlerts.isDelete
							+ "',isNotRead ='" +isNotRead +"',iUID =" +eAlerts.iUID +",sText ='"
							+ Utils.encode(IsNull(eAlerts.sText)) +"' WHERE iUID =" +eAlerts.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ eAlerts.dtAlertdate + "','"
							+ eAlerts.dtDateLastUpdated + "',"
							+ eAlerts.iGroupUID + ",'"
							+ eAlerts.isDelete + "','"
							+ isNotRead + "',"
							+ eAlerts.iUID + ",'"
							+ Utils.encode(IsNull(eAlerts.sText)) +"')";
			}
		}
		
		if(sEntityName.equals("Chats"))
		{ 
			EntityChats eChats =(EntityChats)oInsertObject;
			// Chats are matched on encoded message text, not on id. The UPDATE's WHERE sText
			// clause rewrites every row holding that text, iUID included, and dtDate is not in its
			// SET list, so an existing chat keeps its stored date.
			if(isRecordExists(sEntityName, "sText", eChats.sText)){
					sql = "UPDATE "+sEntityName+" SET " 
							+"iChatPriority="+eChats.iChatPriority +" ,"
							+"iGroupUID=" +eChats.iGroupUID +" ,"
							+"isDelete='"+eChats.isDelete +"' ,"
							+"isNotRead='" +isNotRead+"' ,"
							+"iUID="+eChats.iUID +" ,"
							+"iUserUID=" +eChats.iUserUID +" ,"
							+"sGroupName='" +Utils.encode(eChats.sGroupName) +"'," 
							+"sText='" +Utils.encode(eChats.sText) +"',"
							+"sTitle='" +Utils.encode(eChats.sTitle) +"'," 
							+"sUserName='" +Utils.encode(eChats.sUserName) +"'," 
							+"sUserSurname='"+Utils.encode(eChats.sUserSurname) +"' WHERE sText='" +Utils.encode(eChats.sText)+"'" ;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES  ('"
							+ eChats.dtDate + "' ,"
							+ eChats.iChatPriority + " ,"
							+ eChats.iGroupUID + " ,'"
							+ eChats.isDelete + "' ,'"
							+ isNotRead + "' ,"
							+ eChats.iUID + " ,"
							+ eChats.iUserUID + " ,'"
							+ Utils.encode(eChats.sGroupName) + "','"
							+ Utils.encode(eChats.sText) + "','"
							+ Utils.encode(eChats.sTitle) + "','"
							+ Utils.encode(eChats.sUserName) + "','"
							+ Utils.encode(eChats.sUserSurname) + "' )";
			}
		}
		
		if(sEntityName.equals("Children"))
		{
			EntityChildren eChildren =(EntityChildren)oInsertObject;
			// Integer lookup on iUID. The UPDATE sets iUID to the value it is matched on, so the
			// id itself stays the same.
			if(isRecordExists(sEntityName, "iUID", eChildren.iUID )){
					sql = "UPDATE "+sEntityName+" SET isDelete='" +eChildren.isDelete
							+"' ," +"iUID="+eChildren.iUID +" ,"
							+"sColour='" +eChildren.sColour+"',"
							+"sName='" +Utils.encode(eChildren.sName) +"'," 
							+"sSurname='"+Utils.encode(eChildren.sSurname) +"' WHERE iUID=" +eChildren.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ eChildren.isDelete + "' ,"
							+ eChildren.iUID + " ,'"
							+ eChildren.sColour + "','"
							+ Utils.encode(eChildren.sName) + "','"
							+ Utils.encode(eChildren.sSurname) + "' )";
			}
		}
		
		if(sEntityName.equals("Events"))
		{
			EntityEvents eEvents =(EntityEvents)oInsertObject;
			if(isRecordExists(sEntityName, "iUID", eEvents.iUID)){
					// sDesc=? is the only placeholder in this statement. execSQL fills it from
					// bindArgs, so the encoded description is passed as a value rather than
					// spliced into the string.
					sql = "UPDATE  "+sEntityName+" SET dDateLastUpdated='" +eEvents.dDateLastUpdated
							+"' ," +"dEndDate='"+eEvents.dEndDate +"' ,"
							+"dStartDate='" +eEvents.dStartDate+"' ,"
							+"iChildUID="+eEvents.iChildUID +" ,"
							+"iEventPriority=" +eEvents.iEventPriority +" ,"
							+"iEventType=" +eEvents.iEventType +" ,"
							+"iOwningGroup=" +eEvents.iOwningGroup +" ,"
							+"isDelete='" +eEvents.isDelete +"' ,"
							+"isMultiple='" +eEvents.isMultiple +"' ,"
							+"isOwnEvent='" +eEvents.isOwnEvent +"' ,"
							+"iUID=" +eEvents.iUID +" ,"
							+"sDesc=?," 
							+"sEventTypeName='" +Utils.encode(eEvents.sEventTypeName) +"'," 
							+"sLocation='" +Utils.encode(eEvents.sLocation) +"'," 
							+"sName='" +Utils.encode(eEvents.sName)+"',"
							+"sResults='" +Utils.encode(eEvents.sResults) +"' WHERE iUID=" +eEvents.iUID;
					// The single array element lines up with the single ? in the SET list. Another
					// placeholder would need another element in the same position order.
					bindArgs = new Object[] { Utils.encode(eEvents.sDesc) };
			}else{
					// The insert path concatenates sDesc like the other fields, so only updates
					// use the bound parameter.
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ eEvents.dDateLastUpdated + "' ,'"
							+ eEvents.dEndDate + "' ,'"
							+ eEvents.dStartDate + "' ,"
							+ eEvents.iChildUID + " ,"
							+ eEvents.iEventPriority + " ,"
							+ eEvents.iEventType + " ,"
							+ eEvents.iOwningGroup + " ,'"
							+ eEvents.isDelete + "' ,'"
							+ eEvents.isMultiple + "','"
							+ eEvents.isOwnEvent + "' ,"
							+ eEvents.iUID + " ,'"
							+ Utils.encode(eEvents.sDesc) + "','"
							+ Utils.encode(eEvents.sEventTypeName) + "','"
							+ Utils.encode(eEvents.sLocation) + "','"
							+ Utils.encode(eEvents.sName) + "','"
							+ Utils.encode(eEvents.sResults) + "')";
			}
		}
		
		if(sEntityName.equals("GroupRights"))
		{
			EntityGroupRights eGroupRights =(EntityGroupRights)oInsertObject;
			if(isRecordExists(sEntityName, "iUID",  eGroupRights.iUID)){
					sql = "UPDATE "+sEntityName+" SET  isDelete='" +eGroupRights.isDelete
							+"'," +"iUID="+eGroupRights.iUID +","
							+"sLongName='" +Utils.encode(eGroupRights.sLongName) +"'," 
							+"sShortName='" + Utils.encode(eGroupRights.sShortName) + "' WHERE iUID=" +eGroupRights.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES  ('"
							+ eGroupRights.isDelete + "'," 
							+ eGroupRights.iUID + ",'"
							+ Utils.encode(eGroupRights.sLongName) + "','"
							+ Utils.encode(eGroupRights.sShortName) + "')";
			}
		}
		
		if(sEntityName.equals("Groups"))
		{
			EntityGroups eGroups =(EntityGroups)oInsertObject;
			// Groups rows are upserted with the object's own isGotUnread; this table has no
			// stored-flag handling.
			if(isRecordExists(sEntityName, "iUID",  eGroups.iUID)){
					sql = "UPDATE  "+sEntityName+" SET dDateLastUpdate='" +eGroups.dDateLastUpdate
							+"'," +"iChildUserUID="+eGroups.iChildUserUID +","
							+"iGroupOwnerID=" +eGroups.iGroupOwnerID+","
							+"iGroupPriority=" +eGroups.iGroupPriority +","
							+"iGroupRight=" +eGroups.iGroupRight +","
							+"iGroupSubscriptionRights=" +eGroups.iGroupSubscriptionRights +","
							+"iGroupType=" +eGroups.iGroupType +","
							+"isDelete='" +eGroups.isDelete +"',"
							+"isGotUnread='" +eGroups.isGotUnread +"',"
							+"isMultipleUsersGroup='" +eGroups.isMultipleUsersGroup +"',"
							+"isOwnGroup='" +eGroups.isOwnGroup +"',"
							+"iUID=" +eGroups.iUID +","
							+"sGroupDesc='" +Utils.encode(eGroups.sGroupDesc) +"'," 
							+"sGroupLogo='" +Utils.encode(eGroups.sGroupLogo) +"'," 
							+"sGroupName='" +Utils.encode(eGroups.sGroupName) +"'," 
							+"sGroupType='" +Utils.encode(eGroups.sGroupType) +"' WHERE iUID=" +eGroups.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName + " VALUES ('"+ eGroups.dDateLastUpdate + "'," 
							+ eGroups.iChildUserUID + ","
							+ eGroups.iGroupOwnerID + ","
							+ eGroups.iGroupPriority + ","
							+ eGroups.iGroupRight + ","
							+ eGroups.iGroupSubscriptionRights + ","
							+ eGroups.iGroupType + ",'"
							+ eGroups.isDelete + "','"
							+ eGroups.isGotUnread + "','"
							+ eGroups.isMultipleUsersGroup + "','"
							+ eGroups.isOwnGroup + "',"								
							+ eGroups.iUID +  ",'"
							+ Utils.encode(eGroups.sGroupDesc)+ "','"
							+ Utils.encode(eGroups.sGroupLogo)+ "','"
							+ Utils.encode(eGroups.sGroupName)+ "','"
							+ Utils.encode(eGroups.sGroupType) + "' )";
			}
		}
		
		if(sEntityName.equals("ManageGroup"))
		{
			EntityManageGroup eManage =(EntityManageGroup)oInsertObject;
			if(isRecordExists(sEntityName, "iUID",  eManage.iUID)){
					sql = "UPDATE "+sEntityName+" SET dDateLastUpdate='" +eManage.dDateLastUpdate
							+"' ," +"iGroupOwnerID="+eManage.iGroupOwnerID +" ,"
							+"iGroupPriority=" +eManage.iGroupPriority+" ,"
							+"iGroupRight=" +eManage.iGroupRight +" ,"
							+"iGroupSubscriptionRight=" +eManage.iGroupSubscriptionRight +" ,"
							+"iGroupType=" +eManage.iGroupType +" ,"
							+"isDelete='" +eManage.isDelete +"' ,"
							+"isSubscribed='" +eManage.isSubscribed +"' ,"
							+"iUID=" +eManage.iUID +" ,"
							+"sGroupDesc='" +Utils.encode(eManage.sGroupDesc) +"'," 
							+"sGroupLogo='" +Utils.encode(eManage.sGroupLogo) +"'," 
							+"sGroupName='" +Utils.encode(eManage.sGroupName) +"'," 
							+"sGroupRight='" +Utils.encode(eManage.sGroupRight) +"'," 
							+"sGroupSubscriptionRight='" +Utils.encode(eManage.sGroupSubscriptionRight) +"'," 
							+"sGroupType='" +Utils.encode(eManage.sGroupType) +"' WHERE iUID=" +eManage.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ eManage.dDateLastUpdate + "' ,"
							+ eManage.iGroupOwnerID + " ,"
							+ eManage.iGroupPriority + " ,"
							+ eManage.iGroupRight + " ,"
							+ eManage.iGroupSubscriptionRight + " ,"
							+ eManage.iGroupType + " ,'"
							+ eManage.isDelete + "' ,'"
							+ eManage.isSubscribed + "' ,"
							+ eManage.iUID + " ,'"
							+ Utils.encode(eManage.sGroupDesc) + "','"
							+ Utils.encode(eManage.sGroupLogo) + "','"
							+ Utils.encode(eManage.sGroupName) + "','"
							+ Utils.encode(eManage.sGroupRight) + "','"
							+ Utils.encode(eManage.sGroupSubscriptionRight) + "','"
							+ Utils.encode(eManage.sGroupType) + "')";
			}
		}
		
		if(sEntityName.equals("Posts"))
		{
			EntityPosts ePosts =(EntityPosts)oInsertObject;
			if(isRecordExists(sEntityName, "iUID", String.valueOf(ePosts.iUID))){
					// dPostDate is left out of this UPDATE, so re-syncing a post keeps its stored
					// post date. The read flag comes from the isNotRead field, so it keeps its
					// stored value.
					sql = "UPDATE " + sEntityName + " SET dDateLastUpdated='" +ePosts.dDateLastUpdated							
							+"'  ," +"iOwningGroup=" +ePosts.iOwningGroup +" ,"
							+ "iOwningUser=" +ePosts.iOwningUser +" ,"
							+ "iParentPost=" +ePosts.iParentPost +" ,"
							+ "iPostPriority=" +ePosts.iPostPriority+" ,"
							+ "iPostType=" +ePosts.iPostType +" ,"
							+ "isDelete='" +ePosts.isDelete +"',"
							+ "isNotRead='" +isNotRead +"' ,"
							+ "isReply='" +ePosts.isReply +"' ,"
							+ "iUID=" +ePosts.iUID +" ,"
							+ "iUserRights=" +ePosts.iUserRights +" ,"
							+ "sPostContent='" +Utils.encode(ePosts.sPostContent) +"',"
							+ "sPostName='" +Utils.encode(ePosts.sPostName) +"'," 
							+ "sPostType='" +Utils.encode(ePosts.sPostType) +"', "
							+ "hasAttachment= '" + ePosts.hasAttachment  +"'"
							+ " WHERE iUID=" + ePosts.iUID;
					
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ ePosts.dDateLastUpdated + "' ,'"
							+ ePosts.dPostDate + "' ,"
							+ ePosts.iOwningGroup + " ,"
							+ ePosts.iOwningUser + " ,"
							+ ePosts.iParentPost + " ,"
							+ ePosts.iPostPriority + " ,"
							+ ePosts.iPostType + " ,'"
							+ ePosts.isDelete + "' ,'"
							+ isNotRead + "','"
							+ ePosts.isReply + "' ,"
							+ ePosts.iUID + " ,"
							+ ePosts.iUserRights + " ,'"
							+ Utils.encode(ePosts.sPostContent) + "','"
							+ Utils.encode(ePosts.sPostName) + "','"
							+ Utils.encode(ePosts.sPostType) + "','" 
							+ ePosts.hasAttachment + "')";						
			}
			
			// Logs the full statement, encoded post content included, at info level for every
			// synced post.
			Log.i(DataService.class.getSimpleName(), 
					" Running sql for UID " +ePosts.iUID+ " \n SQL ="+ sql);
		}
		
		if(sEntityName.equals("SubscriptionRights"))
		{
			EntitySubscriptionRights eSub =(EntitySubscriptionRights)oInsertObject;
			if(isRecordExists(sEntityName, "iUID",  eSub.iUID)){
					sql = "UPDATE  "+sEntityName+" SET isDelete='" +eSub.isDelete
							+"' ," +"iUID="+eSub.iUID +" ,"
							+"sLongName='" +Utils.encode(eSub.sLongName) +"'," 
							+"sShortName='" +Utils.encode(eSub.sShortName) +"' WHERE iUID=" +eSub.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ eSub.isDelete + "' ,"
							+ eSub.iUID + " ,'"
							+ Utils.encode(eSub.sLongName) + "','"
							+ Utils.encode(eSub.sShortName) + "')";
			}
		}
		
		if(sEntityName.equals("Attachment"))
		{
			EntityAttachments eAtt =(EntityAttachments)oInsertObject;
			if(isRecordExists(sEntityName, "iUID",  eAtt.iUID)){
					sql = "UPDATE  "+sEntityName+" SET dDateLastUpdate='" +eAtt.dDateLastUpdate
							+"', " +"iPostUID ="+eAtt.iPostUID+","
							+"  isDelete='"+eAtt.isDelete +"' ,"
							+"iUID="+eAtt.iUID +" ,"
							+"sFileName='" +Utils.encode(eAtt.sFileName) +"'," 
							+"sFilePath='" +Utils.encode(eAtt.sFilePath) +"' WHERE iUID=" +eAtt.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ eAtt.dDateLastUpdate + "', "
							+ eAtt.iPostUID + ",'" 
							+ eAtt.isDelete + "' ,"
							+ eAtt.iUID + " ,'"
							+ Utils.encode(eAtt.sFileName) + "','"
							+ Utils.encode(eAtt.sFilePath) + "')";
			}
		}
		
		if(sEntityName.equals("UserLoginDetails"))
		{
			EntityUserLoginDetails eLog =(EntityUserLoginDetails)oInsertObject;
			// Integer lookup on iUID. The statement carries the password and session id, so the
			// final log line skips this table.
			if(isRecordExists(sEntityName, "iUID",  eLog.iUID)){
					sql = "UPDATE "+sEntityName+" SET dLastActivityDate='" 
							+eLog.dLastActivityDate +"' ," 
							+"isAdmin='" +eLog.isAdmin +"' ," 
							+"isDelete='" +eLog.isDelete+"' ," 
							+"isPowerUser='" +eLog.isPowerUser +"' ,"
							+"iUID=" +eLog.iUID +" ,"
							+"iUserID=" +eLog.iUserID +" ,"
							+"sName='" +Utils.encode(eLog.sName) +"'," 
							+"sSessionGUID='" +Utils.encode(eLog.sSessionGUID) +"'," 
							+"sSurname='" +Utils.encode(eLog.sSurname) +"'," 
							+"sUserName='" +Utils.encode(eLog.sUserName) +"'," 
							+"sUserPassword='" +Utils.encode(eLog.sUserPassword) +"' " 
							+",isAlertUser='" + eLog.isAlertUser + "'"
							+" WHERE iUID=" +eLog.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ eLog.dLastActivityDate + "' ,'" 
							+ eLog.isAdmin + "' ,'" 
							+ eLog.isDelete + "' ,'" 
							+ eLog.isPowerUser + "' ,"
							+ eLog.iUID + " ," 
							+ eLog.iUserID + " ,'"
							+ Utils.encode(eLog.sName) + "','"
							+ Utils.encode(eLog.sSessionGUID) + "','" 
							+ Utils.encode(eLog.sSurname) + "','"
							+ Utils.encode(eLog.sUserName) + "','" 
							+ Utils.encode(eLog.sUserPassword)+ "', '"
							+ eLog.isAlertUser + "')";
			}
		}
		
		if(sEntityName.equals("Users"))
		{
			EntityUsers eUsers =(EntityUsers)oInsertObject;
			if(isRecordExists(sEntityName, "iUID",  eUsers.iUID)){
					sql = "UPDATE "+sEntityName+" SET dDateOfBirth='" +eUsers.dDateOfBirth
							+"' ," +"isActive='"+eUsers.isActive +"' ,"
							+"isDelete='" +eUsers.isDelete +"' ,"
							+"iUID="+eUsers.iUID +" ,"
							+"sAvatar='" +Utils.encode(eUsers.sAvatar) +"'," 
							+"sContact='" +Utils.encode(eUsers.sContact) +"'," 
							+"sEmail='" +Utils.encode(eUsers.sEmail) +"'," 
							+"sIDNumber='" +Utils.encode(eUsers.sIDNumber) +"'," 
							+"sName='" +Utils.encode(eUsers.sName)+"'," 
							+"sSurname='" +Utils.encode(eUsers.sSurname) +"'," 
							+"sTitle='" +Utils.encode(eUsers.sTitle) +"'," 
							+"sUserType='" +Utils.encode(eUsers.sUserType) +"'," 
							+"sUserTypeLong='" +Utils.encode(eUsers.sUserTypeLong) +"' WHERE iUID=" +eUsers.iUID;
			}else{
					sql = "INSERT INTO "+sEntityName+" VALUES ('"
							+ eUsers.dDateOfBirth + "' ,'"
							+ eUsers.isActive + "' ,'"
							+ eUsers.isDelete +"' ,"
							+ eUsers.iUID + " ,'"
							+ Utils.encode(eUsers.sAvatar) + "','"
							+ Utils.encode(eUsers.sContact) + "','"
							+ Utils.encode(eUsers.sEmail) + "','"
							+ Utils.encode(eUsers.sIDNumber) + "','"
							+ Utils.encode(eUsers.sName) + "','"
							+ Utils.encode(eUsers.sSurname) + "','"
							+ Utils.encode(eUsers.sTitle) + "','"
							+ Utils.encode(eUsers.sUserType) +"','"
							+ Utils.encode(eUsers.sUserTypeLong) + "')";
			}
			
			// Users statements are logged here and again by the general log line after execution.
			Log.i(TAG, "Users:exec "+sql);
		}
		// When no branch matched, sql is null, nothing runs, and the log line below prints null. A
		// malformed statement makes execSQL throw SQLException, and that propagates to the caller.
		if(sql != null) {
			if(bindArgs != null)
				db.execSQL(sql, bindArgs);
			else
				db.execSQL(sql);
		}
		
		// Login queries carry the password and session id, so they are not logged.
		if(!sEntityName.equals("UserLoginDetails"))
			Log.i(TAG, "Query Executed ::"+sql);
	}
	/**
	 * Runs its first argument as one SQL statement on AsyncTask's background thread against the
	 * shared db handle. It returns null and onPostExecute does nothing, so completion is not
	 * reported back to the caller.
	 */
	private class ExecQueryAsync extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... sSQL) {
			db.execSQL(sSQL[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
		
	}

	/**
	 * Upserts each item in list order through SyncItem, then records the sync time. The items run
	 * as separate statements with no enclosing transaction, so an exception stops the loop with
	 * earlier items already written and the timestamp left unchanged.
	 */
	@Override
	public void SyncList(List<DBEntity> aList, String sEntity) {
		for(DBEntity dataObj : aList){
			// Null entries are skipped rather than passed to SyncItem, where the cast would accept
			// null and reading a field would then fail.
			if(dataObj != null){
				SyncItem(dataObj, sEntity);
			}
		}
		
		// The key is the entity name plus LastUpdated, so Posts gives PostsLastUpdated in the
		// private PREFS file. commit writes synchronously before SyncList returns.
		SharedPreferences shPref = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		shPref.edit().putString(sEntity+"LastUpdated", Utils.getCurrentDateTime()).commit();
	}

	/**
	 * Picks the display-name column of a table for an ORDER BY. Users sort on surname then name,
	 * giving ORDER BY sSurname,sName, and any table not listed, such as Chats or ManageGroup,
	 * falls back to iUID. The entries are bare column names, so SQLite sorts them ascending; text
	 * columns hold Utils.encode output, so the order follows the stored encoded strings.
	 */
	@Override
	public List<String> GetSortNameDescriptorsFor(String sType, boolean isAsc) {
		List<String> data = new ArrayList<String>();

		String sKey;
		// Only Users sets a second key. For every other table this stays null and the list holds
		// one entry.
		String sSecondaryKey = null;

		if(sType.equals("Groups"))
		{
			sKey = "sGroupName";
		}
		else if(sType.equals("Posts"))
		{
			sKey = "sPostName";
		}
		else if(sType.equals("Users"))
		{
			sKey = "sSurname";
			sSecondaryKey  = "sName";
		}
		else if(sType.equals("SubscriptionRights"))
		{
			sKey = "sShortName";
		}
		else if(sType.equals("GroupRights"))
		{
			sKey = "sShortName";
		}
		else if(sType.equals("Events"))
		{
			sKey = "dStartDate";
		}
		else if(sType.equals("Children"))
		{
			sKey = "sName";
		}
		else if(sType.equals("Alerts"))
		{
			sKey = "sText";
		}
		else
		{
			sKey = "iUID";
		}
		
		data.add(sKey);
		if(sSecondaryKey != null)
		data.add(sSecondaryKey);
			
		return data;
	}

	/**
	 * A single iUID entry, so the list queries that use it come back in ascending id order.
	 * DeleteListOfEntityNamed relies on this.
	 */
	@Override
	public List<String> GetSortIDDescriptorsAsc(boolean isAsc) {
		List<String> data = new ArrayList<String>();
		data.add("iUID");
		return data;
	}

	/**
	 * Builds a two-key order: the table's priority column first, then iUID as the tie-breaker. For
	 * example, Posts gives ORDER BY iPostPriority,iUID, so posts with equal priority appear by id.
	 * Children and Alerts use iUID for both keys.
	 */
	@Override
	public List<String> GetPrioritySortIDDescriptorsFor(String sType, boolean isAsc) {

		List<String> data = new ArrayList<String>();
		
		String sKey = null;

		if(sType.equals("Groups"))
		{
			sKey = "iGroupPriority";
		}
		else if(sType.equals("Posts"))
		{
			sKey = "iPostPriority";
		}
		else if(sType.equals("ManageGroup"))
		{
			sKey = "iGroupPriority";
		}
		else if(sType.equals("Chats"))
		{
			sKey = "iChatPriority";
		}
		else if(sType.equals("Events"))
		{
			sKey = "iEventPriority";
		}
		else if(sType.equals("Children"))
		{
			sKey = "iUID";
		}
		else if(sType.equals("Alerts"))
		{
			sKey = "iUID";
		}
		
		data.add(sKey);

		// iUID is always appended last, so rows with equal priority keep a stable order.
		data.add("iUID");
		
		return data;
	}

	/**
	 * A non-static inner class that queries the enclosing service's db when constructed, so it
	 * must be created from a DataService with an open database, as in service.new Groups(). The
	 * cursor is held for the object's whole life.
	 */
	public class Groups {
		Cursor c;
		
		public Groups() {
			String sql = "select * from Groups  WHERE ifnull(isDelete,'false') != 'true'";
			c = db.rawQuery(sql, null);
		}
		
		public List<String> getGroupsNames() {
			
			List<String> groupsNames = new ArrayList<String>();
			
			// moveToFirst rewinds the held cursor, so every call walks the names again from the
			// start. An empty table gives an empty list.
			if(c.moveToFirst()){
				do {
					// Names are decoded. Their order is whatever SQLite returns, because the query
					// has no ORDER BY.
					groupsNames.add(Utils.decode(c.getString(c.getColumnIndex("sGroupName"))));
				} while (c.moveToNext());
			}
			return groupsNames;
		}
	}
	
	/**
	 * Builds one entity from the cursor's current row, choosing the class by exact table name and
	 * returning null for any other name. Columns are looked up by name. The caller positions the
	 * cursor and keeps ownership of it. Text written through Utils.encode is read back through
	 * Utils.decode, booleans stored as 'true' or 'false' go through Boolean.parseBoolean, and
	 * integers through getInt.
	 */
	public DBEntity populateEntity(String sEntityName, Cursor c){
		DBEntity entity = null;
		
		if(sEntityName.equals("Alerts"))
		{
			EntityAlerts alerts = new EntityAlerts();
			// Dates here stay as stored text. Only ManageGroup's dDateLastUpdate and
			// UserLoginDetails' dLastActivityDate go through Utils.parseDate.
			alerts.dtAlertdate = c.getString(c.getColumnIndex("dtAlertdate"));
			alerts.dtDateLastUpdated = c.getString(c.getColumnIndex("dtDateLastUpdated"));
			alerts.iGroupUID = c.getInt(c.getColumnIndex("iGroupUID"));
			alerts.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			alerts.isNotRead = Boolean.parseBoolean(c.getString(c.getColumnIndex("isNotRead")));
			alerts.iUID = c.getInt(c.getColumnIndex("iUID"));
			alerts.sText = Utils.decode(c.getString(c.getColumnIndex("sText")));
			entity = alerts;
		}
		else if(sEntityName.equals("Chats"))
		{
			EntityChats eChats = new EntityChats();
			eChats.dtDate = c.getString(c.getColumnIndex("dtDate"));
			eChats.iChatPriority =  c.getInt(c.getColumnIndex("iChatPriority"));
			eChats.iGroupUID = c.getInt(c.getColumnIndex("iGroupUID"));
			eChats.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eChats.isNotRead = Boolean.parseBoolean(c.getString(c.getColumnIndex("isNotRead")));
			eChats.iUID = c.getInt(c.getColumnIndex("iUID"));
			eChats.iUserUID = c.getInt(c.getColumnIndex("iUserUID"));
			eChats.sGroupName = Utils.decode(c.getString(c.getColumnIndex("sGroupName")));
			eChats.sText = Utils.decode(c.getString(c.getColumnIndex("sText")));
			eChats.sTitle = Utils.decode(c.getString(c.getColumnIndex("sTitle")));
			eChats.sUserName = Utils.decode(c.getString(c.getColumnIndex("sUserName")));
			eChats.sUserSurname = Utils.decode(c.getString(c.getColumnIndex("sUserSurname")));
			
			entity = eChats;
		}
		else if(sEntityName.equals("Children"))
		{
			EntityChildren eChildren = new EntityChildren();
			eChildren.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eChildren.iUID = c.getInt(c.getColumnIndex("iUID"));
			// Read without decoding, matching every write path, which stores sColour raw.
			eChildren.sColour = c.getString(c.getColumnIndex("sColour"));
			eChildren.sName = Utils.decode(c.getString(c.getColumnIndex("sName")));
			eChildren.sSurname = Utils.decode(c.getString(c.getColumnIndex("sSurname")));
			entity = eChildren;
		}
		else if(sEntityName.equals("Events"))
		{
			EntityEvents eEvents = new EntityEvents();
			eEvents.dEndDate = c.getString(c.getColumnIndex("dEndDate"));
			eEvents.dStartDate = c.getString(c.getColumnIndex("dStartDate"));
			eEvents.dDateLastUpdated = c.getString(c.getColumnIndex("dDateLastUpdated"));
			eEvents.iChildUID = c.getInt(c.getColumnIndex("iChildUID"));
			eEvents.iEventPriority = c.getInt(c.getColumnIndex("iEventPriority"));
			eEvents.iEventType = c.getInt(c.getColumnIndex("iEventType"));
			eEvents.iOwningGroup = c.getInt(c.getColumnIndex("iOwningGroup"));
			eEvents.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eEvents.isMultiple = Boolean.parseBoolean(c.getString(c.getColumnIndex("isMultiple")));
			eEvents.isOwnEvent = Boolean.parseBoolean(c.getString(c.getColumnIndex("isOwnEvent")));
			eEvents.iUID = c.getInt(c.getColumnIndex("iUID"));
			eEvents.sDesc = Utils.decode(c.getString(c.getColumnIndex("sDesc")));			
			eEvents.sEventTypeName = Utils.decode(c.getString(c.getColumnIndex("sEventTypeName")));			
			eEvents.sLocation = Utils.decode(c.getString(c.getColumnIndex("sLocation")));			
			eEvents.sName = Utils.decode(c.getString(c.getColumnIndex("sName")));			
			eEvents.sResults = Utils.decode(c.getString(c.getColumnIndex("sResults")));
			entity = eEvents;
		}
		else if(sEntityName.equals("GroupRights"))
		{
			EntityGroupRights eGroupRights = new EntityGroupRights();
			eGroupRights.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eGroupRights.iUID = c.getInt(c.getColumnIndex("iUID"));
			eGroupRights.sLongName = Utils.decode(c.getString(c.getColumnIndex("sLongName")));
			eGroupRights.sShortName = Utils.decode(c.getString(c.getColumnIndex("sShortName")));
			entity = eGroupRights;
		}
		else if(sEntityName.equals("Attachment"))
		{
			EntityAttachments eAtt = new EntityAttachments();
			eAtt.dDateLastUpdate = c.getString(c.getColumnIndex("dDateLastUpdate"));
			eAtt.iPostUID = c.getInt(c.getColumnIndex("iPostUID"));
			eAtt.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eAtt.iUID = c.getInt(c.getColumnIndex("iUID"));
			eAtt.sFileName = Utils.decode(c.getString(c.getColumnIndex("sFileName")));
			eAtt.sFilePath = Utils.decode(c.getString(c.getColumnIndex("sFilePath")));
			entity = eAtt;
		}
		else if(sEntityName.equals("Groups"))
		{
			EntityGroups eGroups = new EntityGroups();
			eGroups.dDateLastUpdate = c.getString(c.getColumnIndex("dDateLastUpdate"));
			eGroups.iChildUserUID = c.getInt(c.getColumnIndex("iChildUserUID"));
			eGroups.iGroupOwnerID = c.getInt(c.getColumnIndex("iGroupOwnerID"));
			eGroups.iGroupPriority = c.getInt(c.getColumnIndex("iGroupPriority"));
			eGroups.iGroupRight = c.getInt(c.getColumnIndex("iGroupRight"));
			eGroups.iGroupSubscriptionRights = c.getInt(c.getColumnIndex("iGroupSubscriptionRights"));
			eGroups.iGroupType = c.getInt(c.getColumnIndex("iGroupType"));
			eGroups.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eGroups.isGotUnread = Boolean.parseBoolean(c.getString(c.getColumnIndex("isGotUnread")));
			eGroups.isMultipleUsersGroup = Boolean.parseBoolean(c.getString(c.getColumnIndex("isMultipleUsersGroup")));
			eGroups.isOwnGroup = Boolean.parseBoolean(c.getString(c.getColumnIndex("isOwnGroup")));
			eGroups.sGroupDesc = Utils.decode(c.getString(c.getColumnIndex("sGroupDesc")));
			eGroups.sGroupLogo = Utils.decode(c.getString(c.getColumnIndex("sGroupLogo")));
			eGroups.sGroupName = Utils.decode(c.getString(c.getColumnIndex("sGroupName")));
			eGroups.sGroupType = Utils.decode(c.getString(c.getColumnIndex("sGroupType")));
			eGroups.iUID = c.getInt(c.getColumnIndex("iUID"));
			entity = eGroups;
		}
		else if(sEntityName.equals("ManageGroup"))
		{
			EntityManageGroup eManageGroup = new EntityManageGroup();
			// Utils.parseDate converts the stored text for this field only, while the same-named
			// Groups column above is kept as a string.
			eManageGroup.dDateLastUpdate = Utils.parseDate(c.getString(c.getColumnIndex("dDateLastUpdate")));
			eManageGroup.iGroupOwnerID = c.getInt(c.getColumnIndex("iGroupOwnerID"));
			eManageGroup.iGroupPriority = c.getInt(c.getColumnIndex("iGroupPriority"));
			eManageGroup.iGroupRight = c.getInt(c.getColumnIndex("iGroupRight"));
			eManageGroup.iGroupSubscriptionRight = c.getInt(c.getColumnIndex("iGroupSubscriptionRight"));
			eManageGroup.iGroupType = c.getInt(c.getColumnIndex("iGroupType"));
			eManageGroup.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eManageGroup.isSubscribed = Boolean.parseBoolean(c.getString(c.getColumnIndex("isSubscribed")));
			eManageGroup.iUID = c.getInt(c.getColumnIndex("iUID"));
			eManageGroup.sGroupDesc = Utils.decode(c.getString(c.getColumnIndex("sGroupDesc")));
			eManageGroup.sGroupLogo = Utils.decode(c.getString(c.getColumnIndex("sGroupLogo")));
			eManageGroup.sGroupName = Utils.decode(c.getString(c.getColumnIndex("sGroupName")));
			eManageGroup.sGroupRight = Utils.decode(c.getString(c.getColumnIndex("sGroupRight")));
			eManageGroup.sGroupType = Utils.decode(c.getString(c.getColumnIndex("sGroupType")));
			eManageGroup.sGroupSubscriptionRight = Utils.decode(c.getString(c.getColumnIndex("sGroupSubscriptionRight")));
			entity = eManageGroup;
		}
		else if(sEntityName.equals("Posts"))
		{
			EntityPosts ePosts = new EntityPosts();
			ePosts.dDateLastUpdated = c.getString(c.getColumnIndex("dDateLastUpdated"));
			ePosts.dPostDate = c.getString(c.getColumnIndex("dPostDate"));
			ePosts.iOwningGroup = c.getInt(c.getColumnIndex("iOwningGroup"));
			ePosts.iOwningUser = c.getInt(c.getColumnIndex("iOwningUser"));
			ePosts.iParentPost = c.getInt(c.getColumnIndex("iParentPost"));
			ePosts.iPostPriority = c.getInt(c.getColumnIndex("iPostPriority"));
			ePosts.iPostType = c.getInt(c.getColumnIndex("iPostType"));
			ePosts.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			ePosts.isNotRead = Boolean.parseBoolean(c.getString(c.getColumnIndex("isNotRead")));
			ePosts.isReply = Boolean.parseBoolean(c.getString(c.getColumnIndex("isReply")));
			ePosts.iUID = c.getInt(c.getColumnIndex("iUID"));
			ePosts.iUserRights = c.getInt(c.getColumnIndex("iUserRights"));
			ePosts.sPostName = Utils.decode(c.getString(c.getColumnIndex("sPostName")));
			ePosts.sPostType = Utils.decode(c.getString(c.getColumnIndex("sPostType")));
			ePosts.sPostContent = Utils.decode(c.getString(c.getColumnIndex("sPostContent")));
			// Reads as false when the stored text is NULL or anything other than 'true'.
			ePosts.hasAttachment = Boolean.parseBoolean(c.getString(c.getColumnIndex("hasAttachment")));
			entity = ePosts;
		}
		else if(sEntityName.equals("SubscriptionRights"))
		{
			EntitySubscriptionRights eSub = new EntitySubscriptionRights();
			eSub.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eSub.iUID = c.getInt(c.getColumnIndex("iUID"));
			eSub.sLongName = Utils.decode(c.getString(c.getColumnIndex("sLongName")));
			eSub.sShortName = Utils.decode(c.getString(c.getColumnIndex("sShortName")));
			entity = eSub;
		}
		else if(sEntityName.equals("UserLoginDetails"))
		{
			EntityUserLoginDetails eUserD = new EntityUserLoginDetails();
			eUserD.dLastActivityDate = Utils.parseDate(c.getString(c.getColumnIndex("dLastActivityDate")));
			eUserD.isAdmin = Boolean.parseBoolean(c.getString(c.getColumnIndex("isAdmin")));
			eUserD.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eUserD.isPowerUser = Boolean.parseBoolean(c.getString(c.getColumnIndex("isPowerUser")));
			eUserD.iUID = c.getInt(c.getColumnIndex("iUID"));
			eUserD.iUserID = c.getInt(c.getColumnIndex("iUserID"));
			eUserD.sName = Utils.decode(c.getString(c.getColumnIndex("sName")));
			eUserD.sSessionGUID = Utils.decode(c.getString(c.getColumnIndex("sSessionGUID")));
			eUserD.sSurname = Utils.decode(c.getString(c.getColumnIndex("sSurname")));
			eUserD.sUserPassword = Utils.decode(c.getString(c.getColumnIndex("sUserPassword")));
			eUserD.sUserName = Utils.decode(c.getString(c.getColumnIndex("sUserName")));
			eUserD.isAlertUser = Boolean.parseBoolean(c.getString(c.getColumnIndex("isAlertUser")));
			entity = eUserD;
		}
		else if(sEntityName.equals("Users"))
		{
			EntityUsers eUsers = new EntityUsers();
			eUsers.dDateOfBirth = c.getString(c.getColumnIndex("dDateOfBirth"));
			eUsers.isActive = Boolean.parseBoolean(c.getString(c.getColumnIndex("isActive")));
			eUsers.isDelete = Boolean.parseBoolean(c.getString(c.getColumnIndex("isDelete")));
			eUsers.sAvatar = Utils.decode(c.getString(c.getColumnIndex("sAvatar")));
			eUsers.sContact = Utils.decode(c.getString(c.getColumnIndex("sContact")));
			eUsers.sEmail = Utils.decode(c.getString(c.getColumnIndex("sEmail")));
			eUsers.sIDNumber = Utils.decode(c.getString(c.getColumnIndex("sIDNumber")));
			eUsers.sName = Utils.decode(c.getString(c.getColumnIndex("sName")));
			eUsers.sSurname = Utils.decode(c.getString(c.getColumnIndex("sSurname")));
			eUsers.sTitle = Utils.decode(c.getString(c.getColumnIndex("sTitle")));
			eUsers.sUserType = Utils.decode(c.getString(c.getColumnIndex("sUserType")));
			eUsers.sUserTypeLong = Utils.decode(c.getString(c.getColumnIndex("sUserTypeLong")));
			entity = eUsers;
		}
		
		// Still null when no branch matched the table name, and callers then receive null.
		return entity;
	}
}
