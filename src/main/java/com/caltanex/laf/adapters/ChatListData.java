/*
 * Plain holder for one chat row, read field by field by ChatListAdapter.
 */
package com.caltanex.laf.adapters;

public class ChatListData {
    public String  username;
    public String  timeStamp;
    public boolean isNotRead;
    public String  chat_text;
}
