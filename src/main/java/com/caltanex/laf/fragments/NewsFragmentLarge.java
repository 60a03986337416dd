/*
 * Hosts the two-pane tablet layout: the group list in one pane and the posts of the chosen group
 * in the other. onCreateView places a NewsFragment, with this fragment as its target, and an
 * initial PostListFragment into their containers. When a group is tapped, NewsFragment calls
 * onActivityResult here directly, which retitles the action bar and swaps in a new
 * PostListFragment for that group.
 */
package com.caltanex.laf.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltanex.laf.Login;
import com.caltanex.laf.R;

public class NewsFragmentLarge extends Fragment {

    /**
     * Request code that ties NewsFragment's callback to this fragment; onActivityResult ignores
     * any other code.
     */
    public static int FRAGMENT_CODE = 100;
    private AlphabetIndexer mIndexer;
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private LinearLayout mIndexerLayout;
    private RelativeLayout mSectionToastLayout;
    private TextView mSectionToastText;
    private FrameLayout mTitleLayout;
    private TextView mTitleText;

    public static Fragment getInstance() {
        return new NewsFragmentLarge();
    }

    /**
     * Replaces the action bar's home icon and title with a custom view showing the header. Its
     * settings button opens the Login activity.
     */
    public void setNewsLargeActionBar(String header){
        ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        View view = mInflater.inflate(R.layout.actionbar_news_large, null);

        TextView title = (TextView)view.findViewById(R.id.txt_action_post_name);
        title.setText(header);

        ImageButton settings = (ImageButton)view.findViewById(R.id.img_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Login.class));
            }
        });

        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_news_large, container, false);

        // Setting the target is what lets NewsFragment's tablet branch reach onActivityResult
        // here.
        NewsFragment f1 = new NewsFragment();
        f1.setTargetFragment(this,FRAGMENT_CODE); // use this to enable returning data
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_news, f1);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Each transaction is added to the back stack, so Back undoes them one at a time.
        ft.addToBackStack(null);
        ft.commit();

        Bundle bundle = new Bundle();
        // The initial pane gets a fixed placeholder name, and its posts come from whatever group
        // UID AppDelegate holds at that moment.
        bundle.putString("post-name","Post name index 0");

        PostListFragment f2 = new PostListFragment();
        f2.setArguments(bundle);
        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
        ft2.replace(R.id.fragment_post_list, f2);
        ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft2.addToBackStack(null);
        ft2.commit();

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match; NewsFragment's tablet branch always
        // sends RESULT_OK.
        if (requestCode == FRAGMENT_CODE && resultCode == Activity.RESULT_OK)
        {
            // Get the result code from the child fragment
            String post_name = data.getStringExtra("post-name");
            // "post-name" carries the group name, which becomes the action bar title.
            setNewsLargeActionBar(post_name);

            //Send the result code to the child fragment
            Bundle bundle = new Bundle();
            bundle.putString("post-name",post_name);

            // A fresh fragment is needed because PostListFragment reads its arguments and the
            // selected group only in onCreateView. NewsFragment sets iSelectedGroupUID before
            // calling here, so the new pane lists the tapped group.
            PostListFragment f1 = new PostListFragment();
            f1.setArguments(bundle);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_post_list, f1);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
