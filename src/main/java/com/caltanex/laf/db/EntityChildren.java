/*
 * One row of the Children table, with field names matching Database.CHILDREN columns.
 */
package com.caltanex.laf.db;

public class EntityChildren extends DBEntity {
    public boolean isDelete;
    public int iUID;
    public String sColour;
    public String sName;
    public String sSurname;
}
