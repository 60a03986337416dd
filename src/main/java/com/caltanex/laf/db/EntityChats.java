/*
 * One row of the Chats table; each field shares its name with a Database.CHATS column, and the
 * class inherits buildInsertStatement from DBEntity.
 */
package com.caltanex.laf.db;

public class EntityChats extends DBEntity {
    public String dtDate;
    public int iChatPriority;
    public int iGroupUID;
    public boolean isDelete;
    public boolean isNotRead;
    public int iUID;
    public int iUserUID;
    public String sGroupName;
    public String sText;
    public String sTitle;
    public String sUserName;
    public String sUserSurname;
}
