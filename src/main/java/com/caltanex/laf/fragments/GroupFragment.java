package com.caltanex.laf.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.GroupView;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.adapters.GroupListAdapter;
import com.caltanex.laf.adapters.GroupListData;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityGroups;
import com.caltanex.laf.db.EntityManageGroup;
import com.caltanex.laf.net.ISyncModel;
import com.caltanex.laf.utils.OnItemSingleClickListener;
import com.caltanex.laf.utils.Utils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the groups stored in the local "ManageGroup" table alphabetically and opens one on tap.
 * Also receives group sync callbacks as the sync delegate.
 */
public class GroupFragment extends Fragment
    implements ISyncModel.SyncModelGroupManageDelegate {
    
    ListView list;
    ProgressBar progressBar;
    List<DBEntity> cacheManageGroups = null;
    
    private AppDelegate appDelegate;
    private boolean shouldRefresh = false;
    
    public static Fragment getInstance()
    { return new GroupFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_news, container, false);
        initViews(root);
    
        // AppDelegate
        appDelegate = ((SharedApplication)getActivity().getApplication()).getAppDelegate();
    
        if (appDelegate != null) {
            // Registered before the first load so that later sync results reach this fragment.
            // Without an app delegate neither registration nor loading happens here.
            appDelegate.sSync.setDelegateGroupsManagementPage(this);
            shouldRefresh = true;
            GetGroups();
        }
        return root;
    }

    void initViews(View v) {
        list = (ListView)v.findViewById(R.id.list_fastscroll);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }

    
    /**
     * Orders items by name ignoring case, e.g. "alpha", "Beta", "gamma". Items sharing a name are
     * kept apart by their group id, which follows the name in the key.
     */
    public List<GroupListData> sortGroupData(List<GroupListData> data) {
        Map<String, GroupListData> map     = new HashMap<String, GroupListData>();
        List<String>                       names = new ArrayList<String>();
        
        for (GroupListData item: data) {
            String key = item.sgroupName + "\u0000" + item.groupId;
            map.put(key,item);
            names.add(key);
        }
        
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        
        List<GroupListData> sortedArray = new ArrayList<GroupListData>();
        
        for (String key: names) {
            GroupListData item = map.get(key);
            sortedArray.add(item);
        }
        
        return sortedArray;
    }

    
    /**
     * Builds one row per cached ManageGroup entity. With no cache or no rows the adapter is left
     * unchanged and the progress bar stays visible.
     */
    public void updateListView() {
        final List<GroupListData> groupData = new ArrayList<GroupListData>();
        DataService dsRead = new DataService(getActivity());
        
        if(cacheManageGroups != null) {
            Iterator<DBEntity> iterator = cacheManageGroups.iterator();
            
            while(iterator.hasNext()){
                
                DBEntity  entity= iterator.next();
                EntityManageGroup eM = (EntityManageGroup)entity;
                GroupListData data = new GroupListData();
                data.sgroupName    = eM.sGroupName;
                data.isSubscribed   = eM.isSubscribed;
                data.desc          = eM.sGroupDesc;
                data.groupId       = eM.iUID;
                boolean isChild    = false;
                
                // The Groups row with the same iUID supplies the own and multi-user flags. When
                // there is none those flags keep their defaults and the row is never a child.
                List<DBEntity> group = dsRead.GetListOfEntityNamed("Groups", "iUID", eM.iUID,
                        dsRead.GetPrioritySortIDDescriptorsFor("Groups", true));
                
                if(group.size() > 0) {
                    
                    EntityGroups eGroup = (EntityGroups)group.get(0);
                    data.isOwnGroup = eGroup.isOwnGroup;
                    data.isMultipleGroup = eGroup.isMultipleUsersGroup;
                    
                    // check if subscribed and owngroup/multipleusersgroup
                    if (eM.isSubscribed) {
                        if (eGroup.isOwnGroup == true && eGroup.isMultipleUsersGroup == false)
                            isChild = false;
                        else {
                            isChild = true;
                        }
                    }
                    
                } else {
                    isChild    = false;
                }
                
                // store temporary store
                SharedPreferences prefs = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
                // Written once per row, so after the loop this key holds the value of the last
                // entity in cache order, not sorted order.
                prefs.edit().putBoolean("isCurrentGroupChild", isChild).commit();
                
                data.isChild = isChild;
                groupData.add(data);
            }
        }

        if(groupData.size() > 0) {
            
            progressBar.setVisibility(View.GONE);
            // The click handler indexes this sorted list, so it must be the same list handed to
            // the adapter.
            final List<GroupListData> sortedGroupData = sortGroupData(groupData);
            GroupListAdapter adapter = new GroupListAdapter(getActivity(), sortedGroupData);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new OnItemSingleClickListener() {
                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                    
                    // On tablets the choice goes back to the target fragment, which must have been
                    // set with setTargetFragment. Otherwise a separate GroupView screen opens.
                    boolean isTablet = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean("isTablet", false);
                    if (isTablet == true) { 
                        Intent intent = new Intent();
                        intent.putExtra("group-name", sortedGroupData.get(position).sgroupName);
                        intent.putExtra("id", sortedGroupData.get(position).groupId);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    } else {
                        startActivity((new Intent(getActivity(), GroupView.class))
                                          .putExtra("group-name", sortedGroupData.get(position).sgroupName)
                                          .putExtra("group-desc", sortedGroupData.get(position).desc)
                                          .putExtra("id", sortedGroupData.get(position).groupId)
                                          .putExtra("isSubscribed", sortedGroupData.get(position).isSubscribed)
                                          .putExtra("isChild", sortedGroupData.get(position).isChild));
                    }
                }
            });
        }
        
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Reloads from the database on every return so changes made elsewhere show up.
        GetGroups();
    }
    
    // Group Delegate Methods
    
    @Override
    public void GroupsUpdated(boolean isSuccess) {
        
        if (isSuccess) {
            GetGroups();
            
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateListView();
                    }
                });
                
            }
        }
    }
    
    /**
     * Requests a sync of entries newer than the stored "GroupsLastUpdated" stamp. With no stamp
     * stored it starts from the current time.
     */
    private void GroupAdded(boolean isSuccess) {
        
        if (isSuccess == true) {
            
            Date dtLastGroupDate = Utils.parseDate(getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("GroupsLastUpdated", Utils.getCurrentDateTime()));
            
            // Sync Latest Entity
            appDelegate.sSync.SyncLatest(appDelegate.iCurrentUserUID, dtLastGroupDate);
            
        }
    }
    
    private void GetGroups() {
        
        DataService dsRead = new DataService(getActivity());
        // Runs on the caller's thread. Only the list rebuild is posted to the UI thread, since
        // views may be touched only there.
        List<DBEntity> aGroups = dsRead.GetListOfEntityNamed("ManageGroup", dsRead.GetPrioritySortIDDescriptorsFor("ManageGroup", true));
        cacheManageGroups = aGroups;
        
        // Callbacks can arrive after the fragment is detached, when getActivity() is null; the
        // rebuild is then skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateListView();
                }
            });
            
        }
    }

    @Override
    public void GroupDeleted(boolean isSuccess) {
        // A deletion triggers the same incremental sync as an addition.
        GroupAdded(true);
    }
}
