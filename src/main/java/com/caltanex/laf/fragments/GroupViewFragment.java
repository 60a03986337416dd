/*
 * Shows the picked group's detail pane: a heading and an events button. The button opens the
 * Events screen for the group named in the arguments, passing its "id" argument.
 */
package com.caltanex.laf.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.Events;
import com.caltanex.laf.R;

public class GroupViewFragment extends Fragment {
	
	ListView list;
	String group_name = "null";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_groupview, container, false);
		// The fragment must be created with arguments, since getArguments() is dereferenced
		// directly.
		group_name = getArguments().getString("group-name");
				
		initViews(root, group_name);

		return root;
	}
	
	public void initViews(View v, final String group_name)
	{
		TextView txt = (TextView) v.findViewById(R.id.txt_group_name);
		// The heading comes from the "group-name" preference, with "not set" as the default. It
		// therefore shows the last saved pick even when the argument names another group.
		String storedName = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("group-name", "not set");
		txt.setText(storedName);
		
		Button events = (Button) v.findViewById(R.id.btn_events);
		events.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// getInt gives 0 when no "id" was put, as for the first pane that
				// GroupFragmentLarge builds.
				startActivity(new Intent(getActivity(), Events.class).putExtra("group-name", group_name)
						.putExtra("id", getArguments().getInt("id")));
			}});
	}
	
	public void setCustomActionBar(String header)
    {
        final ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mCustomView = mInflater.inflate(R.layout.actionbar_group_large, null);
        TextView txt = (TextView) mCustomView.findViewById(R.id.txt_action_post_name);
        txt.setText(header);
        mActionBar.setCustomView(mCustomView);
        // Unlike GroupFragmentLarge's version, this one shows the up arrow, which
        // onOptionsItemSelected turns into back navigation.
        mActionBar.setDisplayHomeAsUpEnabled(true);        
        mActionBar.setDisplayShowCustomEnabled(true);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        // Any menu item goes back and is reported as handled.
	        getActivity().onBackPressed();
		return true;
	}
}
