/*
 * One row of the GroupRights table, named after the Database.GROUPRIGHTS columns.
 */
package com.caltanex.laf.db;

public class EntityGroupRights extends DBEntity {
    public boolean isDelete;
    public int iUID;
    public String sLongName;
    public String sShortName;
}
