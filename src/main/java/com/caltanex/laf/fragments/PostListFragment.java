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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the posts of a group. It expects an arguments Bundle containing "post-name".
 */
public class PostListFragment extends Fragment {

    public PostListFragment() {

    }

    private ListView list;

    AppDelegate appDelegate;

    /**
     * Passed as "group-name" to PostView. This class never assigns it, so it holds whatever a
     * caller set, otherwise null.
     */
    public String extra_groupname;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appDelegate is read here and used by setCustomActionBar to decide whether the add button
        // works.
        View root = inflater.inflate(R.layout.activity_postlist, container, false);
        appDelegate = ((SharedApplication)getActivity().getApplication()).getAppDelegate();
        // Get data passed from postlist
        String postListName = getArguments().getString("post-name");

        initViews(root);

        return root;
    }

    public void initViews(View v){
        list = (ListView)v.findViewById(R.id.list_postlist);

        List<String> postlist = new ArrayList<String>();
        // news refers to the same list as postlist, so the click handler reads the items shown.
        final List<String> news = postlist;
        postlist.add("Football"); postlist.add("Grade 1B"); postlist.add("VGRA Committee"); postlist.add("Item four"); postlist.add("Item one");

        // Pass the list to the Adapter to use shared News list template
        NewsListAdapter adapter = new NewsListAdapter(getActivity(), postlist,null);
        list.setAdapter(adapter);

        // Set OnItemClickListener so we can be notified on item clicks
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Send point to PostView
                startActivity(new Intent(getActivity(), PostView.class).putExtra("group-name", extra_groupname).putExtra("post-name", news.get(position)));
            }
        });
    }

    public void setCustomActionBar(String header) {
        // Custom action bar
        ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        View view = mInflater.inflate(R.layout.actionbar_postlist, null);

        TextView title = (TextView)view.findViewById(R.id.txt_group_title);
        title.setText(header);

        // The add button only gets a listener for admins or power users. Otherwise it is shown but
        // does nothing.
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
     * Every options item, including Up, is treated as Back.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        getActivity().onBackPressed();
        return true;
    }

}
