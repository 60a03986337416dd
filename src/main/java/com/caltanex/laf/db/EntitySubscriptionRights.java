/*
 * Holds one subscription-rights entry as four public fields, with no behaviour.
 */
package com.caltanex.laf.db;

public class EntitySubscriptionRights extends DBEntity
{
	public int iUID;
	public String sShortName;
	public String sLongName;
	public boolean isDelete;
}
