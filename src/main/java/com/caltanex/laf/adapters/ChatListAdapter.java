/*
 * Binds a list of ChatListData entries to list rows, one row per element. getView reuses the row
 * view it is handed or inflates row_chatlist, then fills the user name, a formatted timestamp and
 * the message text, shading the message by its read state.
 */
package com.caltanex.laf.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltanex.laf.R;
import com.caltanex.laf.utils.Utils;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    private Context                 context;
    /**
     * Held by reference, so adding to or removing from this list changes getCount, but the list
     * only redraws after notifyDataSetChanged.
     */
    private List<ChatListData> data;

    public ChatListAdapter(Context context, List<ChatListData> chatData) {
        this.context = context;
        this.data = chatData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row still shows its previous entry, so every field below is set on each call,
        // not only after inflating.
        if (v == null) {
            v = View.inflate(context, R.layout.row_chatlist, null);
        }
        TextView username = (TextView) v.findViewById(R.id.txt_chat_user);
        TextView timestamp = (TextView) v.findViewById(R.id.txt_chat_timestamp);
        TextView text = (TextView) v.findViewById(R.id.txt_chat_text);
        // Both branches set a background, so a recycled row never keeps the shade of the chat it
        // showed before.
        if (data.get(position).isNotRead) {
            text.setBackgroundResource(R.drawable.card_dark_green);
        } else {
            text.setBackgroundResource(R.drawable.card_light_green);
        }
        username.setText(data.get(position).username);
        timestamp.setText(Utils.getReadableDateFormat(data.get(position).timeStamp));
        text.setText(data.get(position).chat_text);
        // Setting a background drawable can replace the view's padding with the drawable's own, so
        // the 10 pixel padding is applied after it.
        text.setPadding(10, 10, 10, 10);

        return v;
    }
}
