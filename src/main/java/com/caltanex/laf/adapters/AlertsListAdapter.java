package com.caltanex.laf.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one alert a row, in the order of dateToText, with its date and text in the chat rows of
 * ChatListAdapter; an unread alert gets the unread colour.
 */
public class AlertsListAdapter extends ChatListAdapter {

    public AlertsListAdapter(Context context, Map<String, String> dateToText, Map<String, Boolean> textToUnread) {
        super(context, rows(dateToText, textToUnread));
    }

    private static List<ChatListData> rows(Map<String, String> dateToText, Map<String, Boolean> textToUnread) {
        List<ChatListData> rows = new ArrayList<ChatListData>();
        for (Map.Entry<String, String> alert : dateToText.entrySet()) {
            ChatListData row = new ChatListData();
            row.username = "";
            row.timeStamp = alert.getKey();
            row.chat_text = alert.getValue();
            row.isNotRead = Boolean.TRUE.equals(textToUnread.get(alert.getValue()));
            rows.add(row);
        }
        return rows;
    }
}
