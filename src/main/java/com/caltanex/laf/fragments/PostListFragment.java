/*
 * Builds the list of posts for the selected group from the local database and opens PostView for a
 * tapped post. onCreateView fetches the shared AppDelegate and the group name. initViews then
 * queries posts by appDelegate.iSelectedGroupUID, fills lists indexed by row position and binds
 * them to NewsListAdapter. A tap starts the prepared Intent and, for an unread post, notifies the
 * sync model and updates the database.
 */
package com.caltanex.laf.fragments;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.AddEditPost;
import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.PostView;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.adapters.NewsListAdapter;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityPosts;
import com.caltanex.laf.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the posts of the group picked in NewsFragment. It expects an arguments Bundle containing
 * "post-name", the group's name.
 */
public class PostListFragment extends Fragment {

    /**
     * Empty public constructor, which the framework uses to recreate the fragment.
     */
    public PostListFragment() {

    }

    private ListView list;

    AppDelegate appDelegate;

    /**
     * Passed as "group-name" to PostView: the "post-name" argument, the name of the group picked
     * in NewsFragment.
     */
    public String extra_groupname;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_postlist, container, false);
        // appDelegate must be set before initViews, which reads the selected group UID from it.
        appDelegate = ((SharedApplication)getActivity().getApplication()).getAppDelegate();
        // Get data passed from postlist
        extra_groupname = getArguments().getString("post-name");

        initViews(root);

        return root;
    }

    /**
     * Lists the posts of the group NewsFragment picked, with their unread dots, as PostList does.
     */
    public void initViews(View v){
        list = (ListView)v.findViewById(R.id.list_postlist);

        DataService dsRead = new DataService(getActivity());
        // Posts are filtered by appDelegate.iSelectedGroupUID, not by the name argument, so the
        // caller must set that UID first. The result also replaces appDelegate.aPosts.
        List<DBEntity> aPosts = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", appDelegate.iSelectedGroupUID, dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));
        appDelegate.aPosts = aPosts;

        // postlist, postViews and posts are filled in the same loop, so index i in each refers to
        // the same post and matches adapter row i.
        List<String> postlist = new ArrayList<String>();
        final List<Intent> postViews = new ArrayList<Intent>();
        final List<EntityPosts> posts = new ArrayList<EntityPosts>();
        Map<String, Boolean> unreadsMap = new HashMap<String, Boolean>();
        // "post-position" is postViews.size() taken before the add, so the first post gets 0 and
        // the second gets 1, matching its row.
        for (DBEntity entity : aPosts) {
            EntityPosts eP = (EntityPosts) entity;
            String name = Utils.decode(eP.sPostName);
            postlist.add(name);
            posts.add(eP);
            // Keyed by decoded name: two posts with the same name share one unread flag, and the
            // later post wins.
            unreadsMap.put(name, eP.isNotRead);
            // The extras PostList hands to PostView.
            postViews.add(new Intent(getActivity(), PostView.class)
                    .putExtra("group-name", extra_groupname)
                    .putExtra("post-name", name)
                    .putExtra("post-content", eP.sPostContent != null ? Utils.decode(eP.sPostContent) : "Post content not set.")
                    .putExtra("post-UID", eP.iUID)
                    .putExtra("post-date", eP.dPostDate)
                    .putExtra("post-position", postViews.size())
                    .putExtra("groupId", appDelegate.iSelectedGroupUID)
                    .putExtra("iOwningUser", eP.iOwningUser)
                    .putExtra("hasAtt", eP.hasAttachment));
        }

        // Pass the list to the Adapter to use shared News list template
        NewsListAdapter adapter = new NewsListAdapter(getActivity(), postlist, unreadsMap);
        // The adapter receives postlist in query order, so row positions line up with posts and
        // postViews.
        list.setAdapter(adapter);

        // Set OnItemClickListener so we can be notified on item clicks
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Send point to PostView
                startActivity(postViews.get(position));
                // An unread post is reported as viewed and marked read, as PostList does.
                if (posts.get(position).isNotRead) {
                    // ViewedPost, the edit of isNotRead to "false" and NewsGroupUpdate run in that
                    // order after the launch is requested.
                    appDelegate.sSync.ViewedPost(posts.get(position).iUID);
                    appDelegate.sSync.dsRead.editColumnForEntityNamed("Posts", "isNotRead", "false", posts.get(position).iUID);
                    appDelegate.sSync.NewsGroupUpdate();
                }
            }
        });
    }

    /**
     * Replaces the action bar with a custom view titled with header, plus an up arrow. The add
     * button gets a listener that opens AddEditPost only for admins and power users.
     */
    public void setCustomActionBar(String header) {
        // Custom action bar
        ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        View view = mInflater.inflate(R.layout.actionbar_postlist, null);

        TextView title = (TextView)view.findViewById(R.id.txt_group_title);
        title.setText(header);

        if(appDelegate.isAdmin || appDelegate.isPowerUser) {
            ImageButton add = (ImageButton) view.findViewById(R.id.btn_add);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), AddEditPost.class));
                }
            });
        }

        mActionBar.setCustomView(view);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Every menu item, including the up arrow, is handled as Back.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        getActivity().onBackPressed();
        return true;
    }

}
