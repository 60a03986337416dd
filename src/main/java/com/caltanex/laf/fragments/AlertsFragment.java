/*
 * Shows the subscribed groups as a list and opens the alerts of the group tapped. On creation it
 * registers itself with the shared sync object. On creation, on each resume and on each
 * GroupsUpdated callback, it reads all "ManageGroup" entries from storage sorted by priority,
 * keeps the subscribed ones and rebuilds the list on the UI thread. GroupAdded and GroupDeleted
 * start a sync from the stored last-update time instead. A tap stores the chosen group UID on the
 * shared AppDelegate, then either reports to the target fragment on tablets or starts AlertsList
 * on phones.
 */
package com.caltanex.laf.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.caltanex.laf.AlertsList;
import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.adapters.AlertsAdapter;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityManageGroup;
import com.caltanex.laf.net.ISyncModel;
import com.caltanex.laf.utils.OnItemSingleClickListener;
import com.caltanex.laf.utils.Utils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertsFragment extends Fragment implements ISyncModel.SyncModelAlertsGroupDelegate
{
	private ListView list;

	public static Fragment getInstance()
	{
		return new AlertsFragment();
	}


	private AppDelegate appDelegate;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.frag_news, container, false);
		initViews(root);

		// If getAppDelegate returns null, this fragment registers for no sync callbacks and loads
		// nothing here. onResume, which follows creation, still loads the list.
		appDelegate = ((SharedApplication)getActivity().getApplication()).getAppDelegate();
		if (appDelegate != null) {
			appDelegate.sSync.setDelegateAlertsGroupPage(this);

			GetGroupsWithUpdate(true);
		}

		return root;

	}

	/**
	 * A destroyed page no longer answers the sync.
	 */
	@Override
	public void onDestroy() {
		if (appDelegate != null) appDelegate.sSync.setDelegateAlertsGroupPage(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		GetGroupsWithUpdate(true);
	}

	void initViews(View v) {

		list = (ListView) v.findViewById(R.id.list_fastscroll);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

	}

	@Override
	public void GroupsUpdated(boolean isSuccess)
	{
		GetGroupsWithUpdate(true);
	}

	/**
	 * Collects names and UIDs of subscribed groups into two parallel lists whose positions match,
	 * in the priority order of the query. Every caller in this class passes true.
	 */
	private void GetGroupsWithUpdate(boolean isUpdate) {
		DataService dsRead = new DataService(getActivity());
		List<DBEntity> aGroups = dsRead.GetListOfEntityNamed("ManageGroup",
				dsRead.GetPrioritySortIDDescriptorsFor("ManageGroup",true));

		final List<String> groupNames = new ArrayList<>();
		final List<Integer> groupIds = new ArrayList<>();
		final List<Boolean> groupReadStatus = new ArrayList<>();

		for (DBEntity dbe : aGroups)
		{
			EntityManageGroup eg = (EntityManageGroup)dbe;
			if (eg.isSubscribed)
			{
				groupNames.add(eg.sGroupName);
				groupIds.add(eg.iUID);
			}
		}

		// Refreshed with no groups too, so groups left since the last refresh go.
		if (isUpdate)
		{
			// runOnUiThread lets this method be called from any thread, such as a sync callback,
			// while the ListView is still only touched on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateListView(groupIds, groupNames, groupReadStatus);
				}
			});
		}
	}

	/**
	 * Builds a name-to-UID map before sorting, because the in-place sort reorders groupNames but
	 * not groupIds, and clicks look the UID up by name. Example: names [beta, Alpha] with ids [7,
	 * 3] sort to [Alpha, beta], so a tap on position 0 maps to 3. Two groups with the same name
	 * keep only the later UID.
	 */
	private void updateListView(final List<Integer> groupIds, final List<String> groupNames, List<Boolean> groupReadStatus)
	{
		final Map<String, Integer> map = new HashMap<>();


		for (int i=0; i< groupNames.size(); i++) {
			map.put(groupNames.get(i), groupIds.get(i));

		}

		// Sorts in place, so the adapter and the click handler below see the same order. Being
		// case-insensitive, it puts "apple" before "Banana".
		Collections.sort(groupNames, String.CASE_INSENSITIVE_ORDER);

		// The spinner is hidden once a result is shown, even when the list is empty.
		progressBar.setVisibility(View.GONE);
		AlertsAdapter adapter = new AlertsAdapter(getActivity(), groupNames);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new OnItemSingleClickListener()
		{
			@Override
			public void onItemClicked(AdapterView<?> parent, View view, int position, long id)
			{
				// Read at tap time from "PREFS". The default of false sends an unset flag down the
				// phone path.
				boolean isTablet = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean("isTablet", false);
				appDelegate.iSelectedAlertGroupUID = map.get(groupNames.get(position));

				if (isTablet) {
					Intent intent = new Intent();
					intent.putExtra("alert-name", groupNames.get(position));

					// The target is AlertsFragmentLarge, which set itself with its FRAGMENT_CODE.
					// The intent carries only the name; the UID travels through appDelegate, set
					// just above.
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				} else {
					// On phones the group opens as its own activity, with both the name and the
					// group UID as extras.
					startActivity(new Intent(getActivity(), AlertsList.class)
							.putExtra("alert-name",  groupNames.get(position))
							.putExtra("groupId", map.get(groupNames.get(position))));
				}
			}
		});
	}

	@Override
	public void GroupDeleted(boolean isSuccess)
	{
		// A deleted group is handled like an added one: both start the same sync.
		GroupAdded(true);
	}

	@Override
	public void GroupAdded(boolean isSuccess)
	{
		// The sync starts from the "GroupsLastUpdated" time stored in PREFS. When none is stored,
		// the current time is used instead.
		Date dtLastGroupDate = Utils.parseDate(getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("GroupsLastUpdated", Utils.getCurrentDateTime()));
		appDelegate.sSync.SyncLatest(appDelegate.iCurrentUserUID, dtLastGroupDate);
	}
}
