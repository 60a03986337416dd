/*
 * A chat screen for one group, named by the "chat-name" extra, that lists the group's messages and
 * sends new ones. readChats builds rows from appDelegate.aChatGroups, filtered by group name, and
 * marks the unread messages as read on the server and in the DB. sendChat posts the typed text
 * through the sync and also inserts it into the DB at once. After a send, the click handler calls
 * ChatsUpdated, which reloads the selected group from the DB into aChatGroups and redraws. The
 * screen registers as the chat delegate on create and unregisters on destroy.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltanex.laf.adapters.ChatListAdapter;
import com.caltanex.laf.adapters.ChatListData;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityChats;
import com.caltanex.laf.net.ISyncModel;
import com.caltanex.laf.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatList extends Activity implements ISyncModel.SyncModelChatDelegate {

	AppDelegate appDelegate;
	ListView list;
	List<DBEntity> aChats;
	String group_name;
	/**
	 * Every UID that readChats lists is appended here. It is never cleared, so repeated refreshes
	 * add duplicates. sendChat only reads its maximum.
	 */
	List<Integer> iUIDS = new ArrayList<Integer>();
	ProgressBar progressBar;

	EditText ed_chat;
	ImageButton addChat;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even though it has a text field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_chatlist);

		group_name = getIntent().getStringExtra("chat-name");
		setCustomActionBar(group_name);

		initViews();

		appDelegate = ((SharedApplication) this.getApplication())
				.getAppDelegate();

		if (appDelegate != null) {
			appDelegate.sSync.setDelegateChatPage(this);
			// The first draw uses aChatGroups as the delegate currently holds it, filtered by
			// group name, before the sync returns.
			updateListView();

			appDelegate.sSync.SyncLatestChats();
		}
	}

	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void updateListView() {
		List<ChatListData> data = readChats(this, appDelegate, group_name, iUIDS);

		// The progress bar, shown from initViews, is hidden after the first fill.
		progressBar.setVisibility(View.GONE);

		ChatListAdapter adapter = new ChatListAdapter(this, data);
		list.setAdapter(adapter);
		// Scrolls to the last row.
		list.setSelection(adapter.getCount() - 1);
	}

	/**
	 * The named group's messages among appDelegate.aChatGroups, as rows. Their UIDs go to iUIDS,
	 * and the unread ones are reported as viewed and marked read.
	 */
	public static List<ChatListData> readChats(Context context, AppDelegate appDelegate, String group_name, List<Integer> iUIDS) {
		List<ChatListData> data = new ArrayList<ChatListData>();
		boolean isDidChangeUnread = false;

		for (DBEntity entity : appDelegate.aChatGroups) {
			EntityChats eChat = (EntityChats) entity;
			// Rows are matched by group name here, while ChatsUpdated loads rows by group UID.
			if(eChat.sGroupName.equals(group_name)){
				ChatListData chatListData = new ChatListData();
				// The sender is shown as name, space, surname and a trailing colon.
				chatListData.username = eChat.sUserName + " " + eChat.sUserSurname +":";
				chatListData.timeStamp = "" + eChat.dtDate;

				chatListData.chat_text = eChat.sText;
				chatListData.isNotRead = eChat.isNotRead;

				iUIDS.add(eChat.iUID);

				data.add(chatListData);

				// Each unread message is reported as viewed and its DB row set to read. The row
				// built above keeps isNotRead true for this draw.
				if(eChat.isNotRead){
					appDelegate.sSync.ViewedChat(eChat.iUID);
					isDidChangeUnread = true;
					DataService dsRead = new DataService(context.getApplicationContext());
					dsRead.editColumnForEntityNamed("Chats", "isNotRead", "false", eChat.iUID);
				}
			}
		}

		// Chat group totals are refreshed once, and only when something was marked read.
		if(isDidChangeUnread){
			appDelegate.sSync.ChatGroupUpdate();
		}

		return data;
	}

	public void initViews() {
		list = (ListView) findViewById(R.id.list_chatlist);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		ed_chat = (EditText) findViewById(R.id.ed_chat);
		addChat = (ImageButton) findViewById(R.id.btn_add_chat);

		addChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sendChat(ChatList.this, appDelegate, group_name, ed_chat, iUIDS)) {
					// A successful send reloads the selected group from the DB, so the locally
					// inserted row appears at once.
					ChatsUpdated(true, appDelegate.iSelectedChatGroupUID);
				}
			}
		});
	}

	/**
	 * Sends the typed message to the picked group and stores it here, or marks an empty one.
	 * Gives back whether it was sent, for the caller to show it.
	 */
	public static boolean sendChat(Context context, AppDelegate appDelegate, String group_name, EditText ed_chat, List<Integer> iUIDS) {
		String userText = ed_chat.getText().toString();

		// Empty text only sets an error on the field. Nothing is sent or stored.
		if(userText.isEmpty()){
			ed_chat.setError("Sê iets ...");
		}else{
			// The field is cleared before sending, so the text cannot be submitted twice by a
			// second tap.
			ed_chat.setText("");
			appDelegate.sSync.AddChatWithText(userText, appDelegate.iCurrentUserUID, appDelegate.iSelectedChatGroupUID);

			DataService dsRead = new DataService(context.getApplicationContext());
			EntityChats eChat = new EntityChats();
			// The local copy is built from the delegate's selected group and current user, so it
			// shows before the server echoes it.
			eChat.iGroupUID = appDelegate.iSelectedChatGroupUID;
			eChat.sText = userText;
			eChat.sGroupName = group_name;
			eChat.iUserUID = appDelegate.iCurrentUserUID;
			eChat.dtDate = Utils.getCurrentDateTime();
			eChat.sUserSurname = appDelegate.sCurrentSurname;
			eChat.sUserName = appDelegate.sCurrentName;
			// The local UID is one above the highest UID listed so far, or 1 when none is listed.
			// For example, UIDs 4 and 7 give 8.
			eChat.iUID = iUIDS.size() < 1 ? 1
					: Collections.max(iUIDS) + 1;

			dsRead.InsertItemForEntity("Chats", eChat);
		}
		return !userText.isEmpty();
	}

	public void setCustomActionBar(String header) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.actionbar_chatlist, null);

		TextView txt = (TextView) view.findViewById(R.id.txt_chat_title);
		txt.setText(header);

		Button back = (Button) view.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mActionBar.setCustomView(view);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * A closed list no longer answers the sync, which would mark the group's new messages read.
	 */
	@Override
	protected void onDestroy() {
		if (appDelegate != null) appDelegate.sSync.setDelegateChatPage(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	public void ChatsUpdated(boolean isSuccess, int iGroupNr) {
		// Callbacks for other groups are ignored. The send path always matches, because it passes
		// iSelectedChatGroupUID itself.
		if (appDelegate.iSelectedChatGroupUID == iGroupNr) {
			DataService dsRead = new DataService(this);
			aChats = dsRead.GetListOfEntityNamed("Chats", "iGroupUID",
					appDelegate.iSelectedChatGroupUID,
					dsRead.GetPrioritySortIDDescriptorsFor("Chats", true));
			// This replaces aChatGroups with only this group's rows, which the next readChats then
			// filters by name.
			appDelegate.aChatGroups = aChats;

			updateListView();
		}
	}

	@Override
	public void ChatSend(boolean isSuccess) {
		appDelegate.aChats = aChats;
		// On success the latest chats are fetched. On failure a dialog asks the user to try again.
		if (isSuccess) {
			appDelegate.sSync.SyncLatestChats();
		} else {
			AlertDialog.Builder bd = new AlertDialog.Builder(this);
			bd.setTitle("Error");
			bd.setMessage("A problem occurred trying to send your chat. Please try again later.");
			bd.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			bd.show();
		}
	}

	@Override
	public void GroupDeleted(boolean b) {

	}
}
