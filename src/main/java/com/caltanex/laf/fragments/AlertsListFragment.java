/*
 * Shows the alerts of one group in a list and serves as the detail pane of AlertsFragmentLarge.
 * When its view is created, it reads the "Alerts" entries whose iGroupUID matches
 * appDelegate.iSelectedAlertGroupUID, sorted by priority. It stores them on the AppDelegate and
 * hands them to AlertsList.showAlerts, which fills the list and the placeholder view.
 */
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

import com.caltanex.laf.AlertsList;
import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.db.DataService;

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
     * Lists the alerts of the group picked in AlertsFragment, as AlertsList does.
     */
    public void initViews(View v) {
        list = (ListView) v.findViewById(R.id.list_alertslist);

        AppDelegate appDelegate = ((SharedApplication) getActivity().getApplication()).getAppDelegate();
        DataService dsRead = new DataService(getActivity());
        // Overwrites appDelegate.aAlerts, so any code reading that field afterwards sees this
        // group's alerts.
        appDelegate.aAlerts = dsRead.GetListOfEntityNamed("Alerts", "iGroupUID", appDelegate.iSelectedAlertGroupUID,
                dsRead.GetPrioritySortIDDescriptorsFor("Alerts", true));
        AlertsList.showAlerts(getActivity(), appDelegate, list, v.findViewById(R.id.txt_alert_placeholder));
    }

    /**
     * Puts header in the custom action bar and turns on the up arrow. Unlike the large fragment's
     * version, it adds no settings button.
     */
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
