/*
 * Hosts the tablet two-pane group screen, with a GroupFragment list in one container and a
 * GroupViewFragment detail pane in the other. The list fragment gets this fragment as its target,
 * so a tap there calls onActivityResult here instead of starting a new screen. On a pick, the name
 * is saved under "group-name" in the PREFS preferences and the action bar title is set. The detail
 * pane is then replaced by a fresh GroupViewFragment carrying the name and id.
 */
package com.caltanex.laf.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caltanex.laf.LoggedIn;
import com.caltanex.laf.R;

public class GroupFragmentLarge extends Fragment {
	
	/**
	 * Used as the argument for the first detail pane only, before any group is picked.
	 */
	String group_name = "Not Set";

	public static int FRAGMENT_CODE = 125;

	public static Fragment getInstance()
    { return new GroupFragmentLarge(); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_group_large, container, false);

		GroupFragment f1 = new GroupFragment();
		// Without this link, GroupFragment's tablet branch would have no target fragment to report
		// the pick to.
		f1.setTargetFragment(GroupFragmentLarge.this, FRAGMENT_CODE);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_group, f1);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Each transaction here and in onActivityResult goes on the back stack, so back steps
		// through earlier panes one at a time.
		ft.addToBackStack(null);
		ft.commit();
		
		Bundle bundle = new Bundle();
		bundle.putString("group-name", group_name);
		
		GroupViewFragment f2 = new GroupViewFragment();
		f2.setArguments(bundle);

		FragmentTransaction ft2 = getFragmentManager().beginTransaction();
		ft2.replace(R.id.fragment_group_list, f2);
		ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft2.addToBackStack(null);
		ft2.commit();

		return root;
	}
	
	public void setCustomActionBar(String header) {

		final ActionBar mActionBar = getActivity().getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(getActivity());

		View mCustomView = mInflater.inflate(R.layout.actionbar_group_large,null);
		TextView title = (TextView) mCustomView
				.findViewById(R.id.txt_action_post_name);
		
		title.setText(header);
		
		 ImageButton settings = (ImageButton) mCustomView.findViewById(R.id.img_settings);
		 settings.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 startActivity(new Intent(getActivity(), LoggedIn.class));
			 }});
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with a result other than RESULT_OK, are ignored.
		if(requestCode == FRAGMENT_CODE) {
			if(resultCode == Activity.RESULT_OK) {
				String picked_name = data.getStringExtra("group-name");	
				
				// Written before the new detail pane is built because GroupViewFragment takes its
				// heading from this preference, not from its arguments.
				SharedPreferences prefs = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
				prefs.edit().putString("group-name", picked_name).commit();
				
				setCustomActionBar(picked_name);
				
				Bundle bundle = new Bundle();
				bundle.putString("group-name", picked_name);
				// A missing "id" extra gives 0.
				bundle.putInt("id", data.getIntExtra("id", 0));
				
		        GroupViewFragment f2 = new GroupViewFragment();
		        f2.setArguments(bundle);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				
		        ft.replace(R.id.fragment_group_list, f2);
		        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		        ft.addToBackStack(null);
		        ft.commit();
				        
			}
		}
	}
}
