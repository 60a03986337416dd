package com.caltanex.laf.adapters;

import android.content.Context;

import java.util.List;

/**
 * Lists group names for the alerts tab, in the rows of NewsListAdapter, without unread dots.
 */
public class AlertsAdapter extends NewsListAdapter {

    public AlertsAdapter(Context context, List<String> groupNames) {
        super(context, groupNames, null);
    }
}
