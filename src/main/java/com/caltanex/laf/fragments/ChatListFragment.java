/*
 * Builds the chat screen for one group: onCreateView reads the group name from the arguments and
 * hands it to initViews, which fills the list through ChatList and wires the send button. The
 * iUIDS list is passed to both ChatList.readChats and ChatList.sendChat, so reads and sends share
 * it for the fragment's lifetime.
 */
package com.caltanex.laf.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.ChatList;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.adapters.ChatListAdapter;
import com.caltanex.laf.adapters.ChatListData;
import com.caltanex.laf.db.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the chat of the group picked in ChatFragment. The fragment must be given arguments
 * carrying "chat-name", the group's name.
 */
public class ChatListFragment extends Fragment {
	
	ListView list;
	/**
	 * Kept across calls of initViews, including the refresh after each send, and handed to
	 * ChatList on every read and send.
	 */
	List<Integer> iUIDS = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_chatlist, container, false);
		String chat_name = getArguments().getString("chat-name");
		
		initViews(root, chat_name);

		return root;
	}
	
	/**
	 * Lists the picked group's messages, as ChatList does, and marks the unread ones read.
	 */
	public void initViews(final View v, final String chat_name)
	{
		list = (ListView) v.findViewById(R.id.list_chatlist);
		v.findViewById(R.id.progressBar).setVisibility(View.GONE);

		final AppDelegate appDelegate = ((SharedApplication) getActivity().getApplication()).getAppDelegate();
		List<ChatListData> data = ChatList.readChats(getActivity(), appDelegate, chat_name, iUIDS);
		list.setAdapter(new ChatListAdapter(getActivity(), data));
		// Scrolls to the newest row, which is the last one: with 12 messages the selected position
		// is 11.
		list.setSelection(data.size() - 1);

		// Sends as ChatList does, then lists the stored chats again.
		v.findViewById(R.id.btn_add_chat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// The group list and the screen are reloaded only when sendChat returns true; on
				// false the view stays as it was.
				if (ChatList.sendChat(getActivity(), appDelegate, chat_name, (EditText) v.findViewById(R.id.ed_chat), iUIDS)) {
					DataService dsRead = new DataService(getActivity());
					appDelegate.aChatGroups = dsRead.GetListOfEntityNamed("Chats", dsRead.GetPrioritySortIDDescriptorsFor("Chats", true));
					// Re-running initViews builds a new adapter and sets a new click listener. The
					// new listener replaces the old one on the same button, so repeated sends do
					// not stack listeners.
					initViews(v, chat_name);
				}
			}
		});
	}
	
	public void setCustomActionBar(String header)
    {
        final ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mCustomView = mInflater.inflate(R.layout.actionbar_chat_large, null);
        TextView txt = (TextView) mCustomView.findViewById(R.id.txt_chat_title);
        txt.setText(header);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayHomeAsUpEnabled(true);        
        mActionBar.setDisplayShowCustomEnabled(true);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
         // Every menu item, not just home, is handled as back navigation.
         getActivity().onBackPressed();
		return true;
	}
}
