/*
 * Holds one login record as public fields with no behaviour. Unlike EntityUsers, its last-activity
 * date is a java.sql.Date rather than a string.
 */
package com.caltanex.laf.db;

import java.sql.Date;

public class EntityUserLoginDetails extends DBEntity
{
	public int iUID;
	public int iUserID;
	public String sName;
	public String sSurname;
	public String sUserName;
	public String sUserPassword;
	public Date dLastActivityDate;
	public String sSessionGUID;
	public boolean isDelete;
	public boolean isPowerUser;
	public boolean isAdmin;
	public boolean isAlertUser;
}
