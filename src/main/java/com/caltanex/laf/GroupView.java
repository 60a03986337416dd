/*
 * Shows one group's name and description, passed in as intent extras, and lets the user change the
 * subscription, open the group's events, edit the group or delete it. onCreate reads the extras
 * and the shared app delegate before building any views, because both initViews and
 * setCustomActionBar read appDelegate.isPowerUser. The isSubscribed flag is the state the screen
 * shares: initViews sets the subscribe button's label from it, and subscribeToGroup sends the
 * opposite value to sSync and DataService, then flips the flag and updates the buttons. Events,
 * edit and delete actions are wired up for power users only.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanex.laf.db.DataService;

public class GroupView extends Activity {
	private String group_name,groupDesc;
	private int groupId;
	private boolean isChild,isSubscribed,isOwnGroup;
	Button subscribe,events;
	AppDelegate appDelegate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupview);
		group_name = getIntent().getStringExtra("group-name");
		groupDesc = getIntent().getStringExtra("group-desc");
		// A missing "id" extra falls back to 0.
		groupId = getIntent().getIntExtra("id", 0);
		isChild = getIntent().getBooleanExtra("isChild", false);
		isSubscribed = getIntent().getBooleanExtra("isSubscribed", false);

		// Must run before initViews and setCustomActionBar, since both read isPowerUser from the
		// delegate.
		appDelegate = ((SharedApplication) getApplication()).getAppDelegate();
		initViews();
		setCustomActionBar(group_name);
	}

	public void initViews() {
		TextView txt = (TextView) findViewById(R.id.txt_group_name);
		txt.setText(group_name);
		TextView desc = (TextView) findViewById(R.id.txt_group_desc);
		desc.setText(groupDesc);

		subscribe = (Button) findViewById(R.id.btn_subcribe);
		// A subscribed child group gets a disabled "Child's Group" button, so it cannot be
		// unsubscribed from this screen; any other group gets a button that toggles.
		if(isSubscribed){
			if(!isChild){
				subscribe.setText("Unsubscribe");
				subscribe.setEnabled(true);
			}else{
				subscribe.setText("Child's Group");
				subscribe.setEnabled(false);
			}
			isSubscribed = true;
		}else{
			subscribe.setText("Subscribe");
			subscribe.setEnabled(true);
			isSubscribed = false;
		}
		subscribe.setVisibility(Button.VISIBLE);
		subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subscribeToGroup();
				
			}
		});


		events = (Button) findViewById(R.id.btn_events);
		events.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), Events.class).putExtra("group-name",group_name).putExtra("id", groupId));
			}
		});
		// Events shows only when both conditions hold; for example, a power user who is not
		// subscribed sees no events button.
		if(appDelegate.isPowerUser){
				if(isSubscribed){
					events.setVisibility(Button.VISIBLE);
				}else{
					events.setVisibility(Button.GONE);
				}
		}else{
			events.setVisibility(Button.GONE);
		}

	}

	private void subscribeToGroup() {
		// Sync and the local store both receive the target state, which is the inverse of the
		// current flag, before the flag is flipped below.
		appDelegate.sSync.SubscribeToGroup(groupId, appDelegate.iCurrentUserUID, !isSubscribed);
		DataService dsRead = new DataService(GroupView.this);
		dsRead.subscribeToGroup(groupId, !isSubscribed);
		// The flag flip matches the state just sent. Unsubscribing always hides events, while
		// subscribing shows events only for power users.
		if(isSubscribed){
			isSubscribed = false;
			subscribe.setText("Subscribe");
			events.setVisibility(Button.GONE);
		}else{
			isSubscribed = true;
			subscribe.setText("Unsubscribe");
			if(appDelegate.isPowerUser){
				events.setVisibility(Button.VISIBLE);
			}
		}

	}

	public void setCustomActionBar(String header){
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		// This custom view takes the place of the default home icon and title, which are hidden
		// above.
		View view = mInflater.inflate(R.layout.actionbar_groupview, null);
		TextView txt = (TextView)view.findViewById(R.id.btn_back);
		txt.setText(header);
		ImageButton delete = (ImageButton) view.findViewById(R.id.btn_trash);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				deleteGroup();
				
			}
		});

		
		txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		Button edit = (Button) view.findViewById(R.id.btn_edit_group);
		if(appDelegate.isPowerUser){
			// Edit opens the group editor with the current name, description and id, then finishes
			// this screen, so going back from the editor does not return here.
			edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), AddEditGroup.class).putExtra("group-name",group_name).putExtra("group-desc",groupDesc).putExtra("groupId", groupId));
					GroupView.this.finish();
				}
			});
		}
		if(appDelegate.isPowerUser){
			delete.setEnabled(true);
			edit.setEnabled(true);
			delete.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
		}else{
			delete.setEnabled(false);
			delete.setVisibility(View.GONE);
			edit.setEnabled(true);
		}


		mActionBar.setCustomView(view);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	private void deleteGroup() {
		AlertDialog.Builder bd = new AlertDialog.Builder(GroupView.this);
		bd.setTitle("Are you sure?");
		bd.setMessage("Delete the group "+group_name);
		bd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After the user confirms, the group is removed through sync, then from the local
				// "ManageGroup" data, and the screen closes.
				appDelegate.sSync.DeleteGroup(groupId);
				DataService dsRead = new DataService(getApplicationContext());
				dsRead.DeleteItemForUID(groupId, "ManageGroup");
				Toast.makeText(getApplicationContext(), "Group deleted", Toast.LENGTH_SHORT).show();
				onBackPressed();
				
			}
		});
		bd.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		bd.show();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
}
