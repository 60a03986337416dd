package com.caltanex.laf.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.adapters.AlertsListAdapter;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityAlerts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AlertsListFragment extends Fragment {

    ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_alertslist, container, false);
        Bundle bundle = getArguments();
        bundle.getString("alert-name");
        initViews(root);
        return root;
    }

    /**
     * Lists the alerts of the group picked in AlertsFragment by date, as AlertsList does, and
     * marks the unread ones read.
     */
    public void initViews(View v) {
        list = (ListView) v.findViewById(R.id.list_alertslist);

        AppDelegate appDelegate = ((SharedApplication) getActivity().getApplication()).getAppDelegate();
        DataService dsRead = new DataService(getActivity());
        Map<String, String> map = new TreeMap<String, String>();
        Map<String, Boolean> unreadsMap = new HashMap<String, Boolean>();
        boolean isDidChangeUnread = false;
        for (DBEntity entity : dsRead.GetListOfEntityNamed("Alerts", "iGroupUID", appDelegate.iSelectedAlertGroupUID,
                dsRead.GetPrioritySortIDDescriptorsFor("Alerts", true))) {
            EntityAlerts eA = (EntityAlerts) entity;
            map.put(eA.dtAlertdate, eA.sText);
            unreadsMap.put(eA.sText, eA.isNotRead);
            if (eA.isNotRead) {
                appDelegate.sSync.ViewedAlert(eA.iUID);
                isDidChangeUnread = true;
                dsRead.editColumnForEntityNamed("Alerts", "isNotRead", "false", eA.iUID);
            }
        }
        if (map.size() > 0) {
            v.findViewById(R.id.txt_alert_placeholder).setVisibility(View.GONE);
        }
        list.setAdapter(new AlertsListAdapter(getActivity(), map, unreadsMap));
        if (isDidChangeUnread) {
            appDelegate.sSync.AlertGroupUpdate();
        }
    }

    public void setCustomActionBar(String header) {
        ActionBar mActionBar = this.getActivity().getActionBar();

        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this.getActivity());
        View view = mInflater.inflate(R.layout.actionbar_alert_large, null);

        TextView txt = (TextView) view.findViewById(R.id.txt_alert_title);
        txt.setText(header);

        mActionBar.setCustomView(view);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getActivity().onBackPressed();
        return true;
    }
}
