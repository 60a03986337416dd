/*
 * Shows the alerts of one group, picked by the "groupId" and "alert-name" extras, and keeps the
 * list current while it is open. onCreate first loads the group's stored alerts into
 * appDelegate.aAlerts and draws them, then asks the sync for newer ones. It registers as the
 * alerts delegate, so AlertsUpdated reloads the list from the DB when a sync for this group
 * finishes. The static showAlerts draws whatever appDelegate.aAlerts holds, and marks each unread
 * alert as read both on the server and in the DB. onDestroy removes the registration.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.adapters.AlertsListAdapter;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityAlerts;
import com.caltanex.laf.net.ISyncModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AlertsList extends Activity implements ISyncModel.SyncModelAlertsDelegate {

	AppDelegate appDelegate;
	ListView list;
	private TextView placeholder;
	/**
	 * Taken from the "groupId" extra and 0 when it is absent; it filters the DB query and decides
	 * which sync callbacks this screen answers.
	 */
	int groupId;
	String sGroupName;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertslist);

		// This runs before appDelegate is assigned below, so setCustomActionBar fetches the
		// delegate on its own.
		setCustomActionBar(getIntent().getStringExtra("alert-name"));
		
		// It is read after the action bar is built, but the add button's listener only reads it
		// when clicked, and by then it is set.
		sGroupName = getIntent().getStringExtra("alert-name");
		groupId = getIntent().getIntExtra("groupId", 0);
		
		initViews();

		appDelegate = ((SharedApplication) this.getApplication())
				.getAppDelegate();

		if (appDelegate != null) {
			// Registering before SyncLatestAlerts ensures the sync's result reaches AlertsUpdated.
			appDelegate.sSync.setDelegateAlertsPage(this);
			DataService dsRead = new DataService(this);
			// Stored rows are drawn first, so the list fills even before the network replies, or
			// if it never does.
			List<DBEntity> aAlerts = dsRead.GetListOfEntityNamed("Alerts",
					"iGroupUID", groupId,
					dsRead.GetPrioritySortIDDescriptorsFor("Alerts", true));
			appDelegate.aAlerts = aAlerts;
			updateListView();

			appDelegate.sSync.SyncLatestAlerts();
		}
	}

	private void updateListView() {
		showAlerts(this, appDelegate, list, placeholder);
	}

	/**
	 * Shows appDelegate.aAlerts by date, the placeholder only while there are none, and reports
	 * the unread ones as viewed and marks them read.
	 */
	public static void showAlerts(Context context, AppDelegate appDelegate, ListView list, View placeholder) {
		List<String> data = new ArrayList<String>();
		List<String> timestamps = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		Map<String, Boolean> unreadsMap = new HashMap<String, Boolean>();

		boolean isDidChangeUnread = false;

		for (DBEntity entity : appDelegate.aAlerts) {
			EntityAlerts eA = (EntityAlerts) entity;
			data.add(eA.sText);
			timestamps.add(eA.dtAlertdate);
			// Keyed by date, so alerts that share a dtAlertdate collapse into one entry, keeping
			// the last one in aAlerts.
			map.put(eA.dtAlertdate, eA.sText);
			// Keyed by text, so alerts with identical text share one unread flag, and the last
			// one's flag wins.
			unreadsMap.put(eA.sText, eA.isNotRead);

			// The DB row is set to read, but eA.isNotRead is left true, so the adapter still gets
			// this pass's unread flags for highlighting.
			if (eA.isNotRead) {
				appDelegate.sSync.ViewedAlert(eA.iUID);
				isDidChangeUnread = true;
				DataService dsRead = new DataService(context.getApplicationContext());
				dsRead.editColumnForEntityNamed("Alerts", "isNotRead", "false",
						eA.iUID);
			}
		}

		if (data.size() > 0) {
			placeholder.setVisibility(View.GONE);
		}

		// The TreeMap orders the rows ascending by dtAlertdate, compared as plain text.
		Map<String, String> treeMap = new TreeMap<String, String>(map);

		AlertsListAdapter adapter = new AlertsListAdapter(context, treeMap,
				unreadsMap);

		list.setAdapter(adapter);

		// The group update is sent once after the loop, not once per alert.
		if (isDidChangeUnread) {
			appDelegate.sSync.AlertGroupUpdate();
		}
	}

	public void initViews() {
		list = (ListView) findViewById(R.id.list_alertslist);
		placeholder = (TextView) findViewById(R.id.txt_alert_placeholder);
	}

	public void setCustomActionBar(String header) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.actionbar_alertslist, null);

		TextView txt = (TextView) view.findViewById(R.id.txt_alert_title);
		txt.setText(header);

		Button back = (Button) view.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageButton addButton = (ImageButton) view.findViewById(R.id.btn_add_group);	
		
		appDelegate = ((SharedApplication) this.getApplication())
				.getAppDelegate();
		// The add listener is only attached for power or alert users. Others get the button hidden
		// and disabled below.
		if(appDelegate.isPowerUser || appDelegate.isAlertUser){
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// AddAlert receives the group name and id, and this list closes.
					startActivity(new Intent(getApplicationContext(),
							AddAlert.class).putExtra("group-name", sGroupName)
							.putExtra("groupId", groupId));
					finish();
				}
			});
		}
		
		if(appDelegate.isPowerUser || appDelegate.isAlertUser){
			addButton.setEnabled(true);
			addButton.setVisibility(View.VISIBLE);
		}else{
			addButton.setEnabled(false);
			addButton.setVisibility(View.GONE);
		}

		mActionBar.setCustomView(view);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * A closed list no longer answers the sync, which would mark the group's new alerts read.
	 */
	@Override
	protected void onDestroy() {
		// The null check is needed because onCreate skips registration when there is no delegate.
		if (appDelegate != null) appDelegate.sSync.setDelegateAlertsPage(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	public void AlertsUpdated(boolean isSuccess, int iGroupNr) {
		// Callbacks for other groups are ignored. isSuccess is not checked, so a matching callback
		// always reloads the list from the DB.
		if (groupId == iGroupNr) {
			DataService dsRead = new DataService(this);
			List<DBEntity> aAlerts = dsRead.GetListOfEntityNamed("Alerts",
					"iGroupUID", groupId,
					dsRead.GetPrioritySortIDDescriptorsFor("Alerts", true));
			appDelegate.aAlerts = aAlerts;
			updateListView();
		}
	}
}
