/*
 * Plain holder for one group row's name, description, id and status flags, with no behaviour of
 * its own.
 */
package com.caltanex.laf.adapters;

public class GroupListData {
    public String  sgroupName;
    public String  desc;
    public int     groupId;
    public boolean isSubscribed;
    public boolean isOwnGroup;
    public boolean isChild;
    public boolean isMultipleGroup;
    public boolean subStatus;
}
