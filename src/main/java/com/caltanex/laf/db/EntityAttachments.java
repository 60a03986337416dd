/*
 * One row of the Attachment table, with field names matching Database.ATTACHMENT columns.
 */
package com.caltanex.laf.db;

public class EntityAttachments extends DBEntity {
	public String dDateLastUpdate;
	public int iPostUID;
	public boolean isDelete;
	public int iUID;
	public String sFileName;
	public String sFilePath;
}
