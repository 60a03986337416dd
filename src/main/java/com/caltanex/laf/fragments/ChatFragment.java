/*
 * Lists the subscribed groups as chat rooms, passing each group's unread flag to the adapter, and
 * opens the chats of the group tapped. On creation it registers with the shared sync object. On
 * creation, on each resume and on each GroupsUpdated callback, it reads "ManageGroup" and runs,
 * for every subscribed group, a further "Chats" query for that group with isNotRead "true". It
 * also stores all chats on appDelegate.aChatGroups and redraws the list on the UI thread.
 * GroupAdded and GroupDeleted start a sync from the stored last-update time instead.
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

import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.ChatList;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.adapters.NewsListAdapter;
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

public class ChatFragment extends Fragment implements ISyncModel.SyncModelChatGroupsDelegate {

	public static Fragment getInstance() {
		return new ChatFragment();
	}

	private AppDelegate appDelegate;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_news, container, false);
		initViews(root);

		appDelegate = ((SharedApplication)getActivity().getApplication()).getAppDelegate();
		if (appDelegate != null) {
			appDelegate.sSync.setDelegateChatGroupsPage(this);

			GetGroupsWithUpdate(true);
		}
		return root;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// Only forwards to the base class; a change in visibility triggers no reload.
		super.setUserVisibleHint(isVisibleToUser);
	}


	/**
	 * Starts a sync for the current user from "GroupsLastUpdated" in PREFS, or from the current
	 * time when that key is unset.
	 */
	public void GroupAdded(boolean isSuccess)
	{
		Date dtLastGroupDate = Utils.parseDate(getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("GroupsLastUpdated", Utils.getCurrentDateTime()));
		appDelegate.sSync.SyncLatest(appDelegate.iCurrentUserUID, dtLastGroupDate);
	}

	ListView list;

	void initViews(View v) {

		list = (ListView) v.findViewById(R.id.list_fastscroll);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
	}

	/**
	 * A destroyed page no longer answers the sync.
	 */
	@Override
	public void onDestroy() {
		if (appDelegate != null) appDelegate.sSync.setDelegateChatGroupsPage(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		GetGroupsWithUpdate(true);
	}

	@Override
	public void GroupsUpdated(boolean isSuccess)
	{
		GetGroupsWithUpdate(true);
	}

	/**
	 * Runs one query for the groups, one unread-chat query per subscribed group, and one more for
	 * all chats when appDelegate is set.
	 */
	private void GetGroupsWithUpdate(boolean isUpdate) {
		DataService dsRead = new DataService(getActivity());
		List<DBEntity> aGroups = dsRead.GetListOfEntityNamed("ManageGroup",
				dsRead.GetPrioritySortIDDescriptorsFor("ManageGroup",true));

		int iTotalGroupsWithUnread = 0;
		final List<String> groupNames = new ArrayList<>();
		final List<Integer> groupIds = new ArrayList<>();
		final List<Boolean> groupUnreads = new ArrayList<>();

		for (DBEntity dbe : aGroups)
		{
			EntityManageGroup eg = (EntityManageGroup)dbe;
			if (eg.isSubscribed)
			{
				groupNames.add(eg.sGroupName);
				groupIds.add(eg.iUID);

				// Show if there are unread items in the chats or not
				List<DBEntity> aChatsUnread = dsRead.GetListOfEntityNamed("Chats",
						"iGroupUID", "" + eg.iUID, "isNotRead", "true",
						dsRead.GetSortNameDescriptorsFor("Chats",true));
				// A group counts as unread when at least one matching chat exists. For example, 0
				// rows gives false and 3 rows gives true.
				boolean isGotUnread = false;
				if (aChatsUnread.size()>0) {
					iTotalGroupsWithUnread++;
					isGotUnread  = true;
				}
				// Added in the same branch as the name and UID, so groupUnreads stays
				// index-aligned with groupNames and groupIds.
				groupUnreads.add(isGotUnread);
			}
		}

		// Keep all chats on the app delegate
		if (appDelegate != null) {
			// Fetched without a group filter, so it holds chats of every group, including groups
			// the user is not subscribed to.
			appDelegate.aChatGroups = dsRead.GetListOfEntityNamed("Chats",
					dsRead.GetPrioritySortIDDescriptorsFor("Chats",true));
		}


		// Refreshed with no groups too, so groups left since the last refresh go.
		if (isUpdate)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateListView(groupIds, groupNames, groupUnreads);
				}
			});
		}
	}

	/**
	 * Maps each name to its UID and unread flag before the in-place sort, because sorting moves
	 * only groupNames; the adapter receives the flags keyed by name. Example: names [b, A] with
	 * flags [true, false] sort to [A, b], and the map gives A false and b true.
	 */
	private void updateListView(final List<Integer> groupIds, final List<String> groupNames, final List<Boolean> groupUnreads)
	{
		final Map<String, Integer> map = new HashMap<>();
		final Map<String, Boolean> unreadsMap = new HashMap<>();

		for (int i=0; i< groupNames.size(); i++) {
			map.put(groupNames.get(i), groupIds.get(i));
			unreadsMap.put(groupNames.get(i),groupUnreads.get(i));
		}

		Collections.sort(groupNames, String.CASE_INSENSITIVE_ORDER);

		progressBar.setVisibility(View.GONE);
		NewsListAdapter adapter = new NewsListAdapter(getActivity(), groupNames, unreadsMap);
		adapter.notifyDataSetChanged();

		list.setAdapter(adapter);

		list.setOnItemClickListener(new OnItemSingleClickListener() {
			@Override
			public void onItemClicked(AdapterView<?> parent, View view, int position, long id)
			{
				boolean isTablet = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean("isTablet", false);
				// Stored on the shared delegate before either branch. Unlike the alerts list, the
				// phone intent carries only the name, not the UID.
				appDelegate.iSelectedChatGroupUID = map.get(groupNames.get(position));

				if (isTablet) {
					Intent intent = new Intent();
					intent.putExtra("chat-name", groupNames.get(position));

					// The target is ChatFragmentLarge, which registered itself with its
					// FRAGMENT_CODE.
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				} else {
					startActivity(new Intent(getActivity(), ChatList.class)
							.putExtra("chat-name", groupNames.get(position)));
				}
			}
		});
	}
	@Override
	public void GroupDeleted(boolean isSuccess)
	{
		// A delete is handled like an add: both start the same sync.
		GroupAdded(true);
	}
}
