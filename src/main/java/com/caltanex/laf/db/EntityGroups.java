/*
 * One row of the Groups table, with one field per Database.GROUPS column plus a Cursor that is no
 * column of that table.
 */
package com.caltanex.laf.db;

import android.database.Cursor;

public class EntityGroups extends DBEntity {
    /**
     * Not part of the schema, and this class never closes it, so whoever sets it must close it.
     */
    public Cursor c;
    public String dDateLastUpdate;
    public int iChildUserUID;
    public int iGroupOwnerID;
    public int iGroupPriority;
    public int iGroupRight;
    public int iGroupSubscriptionRights;
    public int iGroupType;
    public int iUID;
    public boolean isDelete;
    public boolean isGotUnread;
    public boolean isMultipleUsersGroup;
    public boolean isOwnGroup;
    public String sGroupDesc;
    public String sGroupLogo;
    public String sGroupName;
    public String sGroupType;
}
