/*
 * Holds one group record as public fields with no behaviour. The fragments cast "ManageGroup"
 * results to this type and keep only entries with isSubscribed set.
 */
package com.caltanex.laf.db;

import java.sql.Date;

public class EntityManageGroup extends DBEntity
{
	public int iUID;
	public String sGroupName;
	public String sGroupDesc;
	public int iGroupPriority;
	public boolean isDelete;
	public String sGroupType;
	public int iGroupType;
	public Date dDateLastUpdate;
	public int iGroupRight;
	public String sGroupRight;
	public int iGroupSubscriptionRight;
	public String sGroupSubscriptionRight;
	public String sGroupLogo;
	public int iGroupOwnerID;
	public boolean isSubscribed;
}
