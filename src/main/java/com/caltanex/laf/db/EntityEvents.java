/*
 * One row of the Events table; every field name matches a Database.EVENTS column, and the dates
 * are held as strings since the table stores them as TEXT.
 */
package com.caltanex.laf.db;

public class EntityEvents extends DBEntity {
    public String dDateLastUpdated;
    public String dEndDate;
    public String dStartDate;
    public int iChildUID;
    public int iEventPriority;
    public int iEventType;
    public int iOwningGroup;
    public boolean isDelete;
    public boolean isMultiple;
    public boolean isOwnEvent;
    public int iUID;
    public String sDesc;
    public String sEventTypeName;
    public String sLocation;
    public String sName;
    public String sResults;
}
