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

import com.caltanex.laf.R;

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

    public void initViews(View v) {
        list = (ListView) v.findViewById(R.id.list_alertslist);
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
