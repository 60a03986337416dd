/*
 * Holds one user record as public fields with no behaviour. The date of birth is kept as a String,
 * not a date type.
 */
package com.caltanex.laf.db;

public class EntityUsers extends DBEntity
{
	public int iUID;
	public String sName;
	public String sSurname;
	public String sIDNumber;
	public String sTitle;
	public String dDateOfBirth;
	public String sContact;
	public String sEmail;
	public String sUserType;
	public String sUserTypeLong;
	public String sAvatar;
	public boolean isDelete;
	public boolean isActive;
}
