/*
 * Lays out the tablet chat screen as two panes: a ChatFragment group list and a ChatListFragment
 * for one group's chats. It sets itself as the list's target with FRAGMENT_CODE, so a tablet tap
 * arrives in onActivityResult with the "chat-name" extra. That updates the custom action bar title
 * and replaces the right pane with a new ChatListFragment. The group UID travels through
 * appDelegate.iSelectedChatGroupUID, which ChatFragment sets before calling here.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.caltanex.laf.LoggedIn;
import com.caltanex.laf.R;

public class ChatFragmentLarge extends Fragment {

    public static Fragment getInstance() {
        return new ChatFragmentLarge();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_chat_large, container, false);

        ChatFragment f1 = new ChatFragment();
        // Without this target, a tablet tap in ChatFragment would have no fragment to report to.
        f1.setTargetFragment(this, FRAGMENT_CODE);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_chat, f1);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
        Bundle bundle = new Bundle();
        // The initial detail pane gets a fixed "chat-name" argument before any group is chosen.
        bundle.putString("chat-name", "chat name index 0");

        ChatListFragment f2 = new ChatListFragment();
        f2.setArguments(bundle);

        // A separate transaction on the back stack, so Back removes this pane first and then the
        // list pane.
        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
        ft2.replace(R.id.fragment_chat_list, f2);
        ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft2.addToBackStack(null);
        ft2.commit();
        return root;
    }

    /**
     * Swaps the action bar content for the chat layout, with header as the title and a settings
     * button that opens LoggedIn. The home icon and default title are hidden.
     */
    public void setCustomActionBar(String header) {
        ActionBar mActionBar = this.getActivity().getActionBar();

        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this.getActivity());
        View view = mInflater.inflate(R.layout.actionbar_chat_large, null);

        TextView title = (TextView) view.findViewById(R.id.txt_action_post_name);
        title.setText(header);

        ImageButton settings = (ImageButton) view.findViewById(R.id.img_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoggedIn.class));
            }
        });

        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Request code shared with the ChatFragment pane. It differs from AlertsFragmentLarge's 159.
     */
    public static int FRAGMENT_CODE = 125;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both checks must pass. Any other code or a cancelled result leaves the panes unchanged.
        if (requestCode == FRAGMENT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String chat_name = data.getStringExtra("chat-name");
                setCustomActionBar(chat_name);

                Bundle bundle = new Bundle();
                bundle.putString("chat-name", chat_name);

                // A new fragment for each pick replaces the old one in the right pane. Each pick
                // adds a back-stack entry, so Back steps through earlier picks.
                ChatListFragment f1 = new ChatListFragment();
                f1.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_chat_list, f1);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }

}
