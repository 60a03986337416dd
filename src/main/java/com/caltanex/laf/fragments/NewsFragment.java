/*
 * Shows the user's subscribed groups as an alphabetical list with unread markers, read from the
 * local database, and rebuilds the list whenever the sync model reports group changes.
 * onCreateView registers the fragment as the sync model's groups delegate and loads once.
 * GroupsUpdated reloads the list, while GroupAdded and GroupDeleted start a background sync from
 * the current time. GetGroupsWithReload builds the row data and hands it to updateListView on the
 * UI thread; updateListView binds the adapter and sends a tap either to the PostList activity on
 * phones or to the target fragment on tablets. The tapped group's UID and name are stored in the
 * shared AppDelegate before either route.
 */
package com.caltanex.laf.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.PostList;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.adapters.NewsListAdapter;
import com.caltanex.laf.adapters.NewsListData;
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

public class NewsFragment extends Fragment implements ISyncModel.SyncModelGroupsDelegate {

    private int lastSelectedPosition = -1;
    private ListView list;
    public static Fragment getInstance() {
        return new NewsFragment();
    }

    DataService dsRead;
    ProgressBar progressBar;
    AppDelegate appDelegate;

    private final String TAG = getClass().getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The DataService must exist before the first load, because GetGroupsWithReload queries
        // through dsRead.
        dsRead = new DataService(getActivity());
        View root = inflater.inflate(R.layout.frag_news, container, false);
        // Views are found before the load because updateListView writes to list and progressBar.
        initViews(root);

        appDelegate = ((SharedApplication)getActivity().getApplication()).getAppDelegate();
        if (appDelegate !=null )
        {
            //Set Sync Model
            appDelegate.sSync.setDelegateGroupsPage(this);
            // Registering the delegate routes the sync callbacks GroupsUpdated, GroupAdded and
            // GroupDeleted to this fragment. Without appDelegate nothing is loaded and the
            // progress bar keeps spinning.
            GetGroupsWithReload(true);
        }

        return root;
    }

    void initViews(View v)
    {
        list = (ListView)v.findViewById(R.id.list_fastscroll);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // The spinner stays visible until updateListView receives at least one group.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override public void onResume()
    {
        super.onResume();
    }


    @Override public void GroupsUpdated(boolean isSuccess)
    {
        GetGroupsWithReload(true);
    }

    public void updateListView(List<NewsListData> listData){
        final List<String> groupNames = new ArrayList<String>();
        // Rows are keyed by group name. Two groups with the same name share one UID and one unread
        // entry, with the later row winning, while both names still appear in the list.
        final Map<String, Integer> map = new HashMap<>();
        final Map<String, Boolean> unreadsMap = new HashMap<>();
        for(NewsListData newsRow: listData) {
            map.put(newsRow.sGroupName, newsRow.iUID);
            unreadsMap.put(newsRow.sGroupName, newsRow.isGotUnread);
            groupNames.add(newsRow.sGroupName);
        }
        // Names are sorted case-insensitively, e.g. "alpha", "Beta", "gamma". The adapter gets
        // this same sorted list, so a click position indexes groupNames directly rather than
        // listData.
        Collections.sort(groupNames, String.CASE_INSENSITIVE_ORDER);

        if(groupNames.size()>0)
        {
            // With zero subscribed groups the progress bar is not hidden.
            progressBar.setVisibility(View.GONE);
        }
        NewsListAdapter adapter = new NewsListAdapter(getActivity(), groupNames, unreadsMap);
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);

        list.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, final View view, final int position, long id) {
                SharedPreferences mPrefs = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
                // "isTablet" defaults to false, so without that preference a tap opens the phone
                // activity.
                boolean isTablet = mPrefs.getBoolean("isTablet",false);
               // The selection is stored on the shared AppDelegate before either route, because
               // PostListFragment reads iSelectedGroupUID when it builds its list.
               appDelegate.iSelectedGroupUID = map.get(groupNames.get(position));
                appDelegate.sSelectedGroupName = groupNames.get(position);
                // For mobile
               if (!isTablet) {
                    startActivity(new Intent(getActivity(), PostList.class).putExtra("post-name", groupNames.get(position)).putExtra("groupId",map.get(groupNames.get(position))));
                }
                else // For tablet
                    // Send data back to the target fragment
                {
                    Intent intent = new Intent();
                    intent.putExtra("post-name", groupNames.get(position));
                    // Calls the target's onActivityResult directly, without going through an
                    // activity. This relies on NewsFragmentLarge having set itself as target with
                    // its request code, and only the name is sent, not the UID.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
            }
        });
    }

    /**
     * Reads every ManageGroup sorted by priority, keeps the subscribed ones and marks each group
     * whose unread-post query returns any row. The queries run on the calling thread; only the
     * list update is posted to the UI thread.
     */
    private void GetGroupsWithReload(boolean isReLoad)
    {
        final List<NewsListData> listData=new ArrayList<>();

        //Setup sort for EntityManageGroup by priority
        List<DBEntity> aGroups = dsRead.GetListOfEntityNamed("ManageGroup", dsRead.GetPrioritySortIDDescriptorsFor("ManageGroup", true)); //Sort by Priority
        int iTotalGroupsWithUnread=0;
        for (DBEntity dbEntity : aGroups)
        {
            EntityManageGroup eGroups = (EntityManageGroup) dbEntity;
            final NewsListData curData = new NewsListData();

            if(eGroups.isSubscribed)
            {
                curData.sGroupName =eGroups.sGroupName;
                curData.iUID=eGroups.iUID;
                // The UID is turned into a string by concatenation, e.g. 42 becomes "42", to match
                // the string-valued column filter.
                List<DBEntity> aPostsUnread = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", ""+eGroups.iUID,"isNotRead", "true", dsRead.GetSortNameDescriptorsFor("Posts", true));
                if(aPostsUnread.size()>0){
                    curData.isGotUnread=true;
                    iTotalGroupsWithUnread++;
                }else{
                    curData.isGotUnread=false;
                }
                listData.add(curData);
            }

        }
        // Stores the full query result, unsubscribed groups included, not just the listed ones.
        appDelegate.aGroups = aGroups;
        // When the fragment is detached, getActivity() is null and the update is dropped. A false
        // isReLoad also skips it.
        if (isReLoad && getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
            public void run() {
                updateListView(listData);
            }
        });

    }




    @Override public void GroupAdded(boolean isSuccess)
    {
        if (getActivity()!=null) {
            // The sync call runs in an AsyncTask so it stays off the UI thread.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // The current date-time string is parsed back into a java.sql.Date, which
                    // serves as the starting point passed to SyncLatest.
                    Date dtLastGroupDate = Utils.parseDate(Utils.getCurrentDateTime());
                    Log.i("NEWS-FRAG","GroupAdded::GroupsLastUpdated == "+dtLastGroupDate);
                    appDelegate.sSync.SyncLatest(appDelegate.iCurrentUserUID, dtLastGroupDate);
                    return null;
                }
            }.execute();
        }
    }

    @Override public void GroupDeleted(boolean isSuccess)
    {
        // A deletion triggers the same sync as an addition; GroupAdded ignores the flag it is
        // given.
        this.GroupAdded(true);
    }




}
