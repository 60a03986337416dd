/*
 * Lets the user type an alert text for one group and hands it to the shared sync object, then
 * closes the screen. onCreate loads the layout, installs a custom action bar whose add button
 * calls SaveAlert, and reads the target group from the launching intent; SaveAlert is the only
 * path that sends anything.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class AddAlert extends Activity {

	private EditText edAlert;
	private TextView lGroupName;

	private String sGroupName;
	private int iGroupID;
	private AppDelegate appDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appDelegate = ((SharedApplication) getApplication()).getAppDelegate();

		setContentView(R.layout.activity_add_alert);
		setCustomActionBar();
		initViews();
	}

	private void initViews() {

		this.edAlert = (EditText) findViewById(R.id.tbAlert);
		this.lGroupName = (TextView) findViewById(R.id.tvGroupName);

		// The id is read only together with the name, so without the "group-name" extra lGroupName
		// keeps its layout text and iGroupID stays 0.
		if (getIntent().hasExtra("group-name")) {
			this.lGroupName.setText(getIntent().getStringExtra("group-name"));
			this.iGroupID = getIntent().getIntExtra("groupId", 0);
		}
	}

	public void setCustomActionBar() {
		appDelegate = ((SharedApplication) getApplication()).getAppDelegate();
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_add_edit_group,
				null);
		TextView back = (TextView) mCustomView.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		

		Button done = (Button) mCustomView.findViewById(R.id.btn_add);
		done.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SaveAlert();
				
			}
		});
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	public void SaveAlert() {
		String sAlert = this.edAlert.getText().toString();

		// TextUtils.isEmpty refuses only a zero-length text; a text made of spaces passes and is
		// sent.
		if (TextUtils.isEmpty(sAlert))
			this.edAlert.setError("This field cannot be empty");
		else {

			// The toast and the return to the previous screen follow the send call directly,
			// without waiting for any reply from the server.
			this.appDelegate.sSync.SendAlert(iGroupID, sAlert);
			Toast.makeText(AddAlert.this, "Alert sent to server.", Toast.LENGTH_SHORT).show();
			
			onBackPressed();
		}
	}

	/**
	 * Every menu item, including the up arrow enabled on the action bar, just goes back; returning
	 * true marks the item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
}
