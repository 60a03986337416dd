/*
 * Backs a list of groups in which each row_group row shows the group's name and an Afrikaans
 * subscription status. The row id is the group's id, so item-click listeners receive the group id
 * directly.
 */
package com.caltanex.laf.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltanex.laf.R;

import java.util.List;

/**
 * Lists groups by name, each with whether the user is subscribed to it.
 */
public class GroupListAdapter extends BaseAdapter {

    private Context context;
    private List<GroupListData> data;

    public GroupListAdapter(Context context, List<GroupListData> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item clicks get groupId here, not the position.
        return data.get(position).groupId;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row is refilled rather than inflated again. Both text views are set on every
        // call, so no value from an earlier group remains.
        if (v == null) {
            v = View.inflate(context, R.layout.row_group, null);
        }
        GroupListData group = data.get(position);
        ((TextView) v.findViewById(R.id.txt_row_group)).setText(group.sgroupName);
        ((TextView) v.findViewById(R.id.txt_row_group_status)).setText(group.isSubscribed ? "Ingeteken" : "Nie ingeteken nie");
        return v;
    }
}
