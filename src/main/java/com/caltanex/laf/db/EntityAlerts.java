/*
 * One row of the Alerts table; each field name matches a column in Database.ALERTS.
 */
package com.caltanex.laf.db;

public class EntityAlerts extends DBEntity {
    public String dtAlertdate;
    public String dtDateLastUpdated;
    public int iGroupUID;
    public boolean isDelete;
    public boolean isNotRead;
    public int iUID;
    public String sText;
}
