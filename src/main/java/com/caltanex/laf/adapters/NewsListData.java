/*
 * Plain holder for one group name with its unread flag and id.
 */
package com.caltanex.laf.adapters;

public class NewsListData {
    public String  sGroupName;
    public boolean isGotUnread;
    public int     iUID;
}
