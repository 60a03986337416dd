/*
 * Creates a group or changes the name and description of an existing one. The mode comes from the
 * launching intent: a "group-name" extra fills both fields and turns on edit mode for the given
 * group id. SaveNewGroup, wired to the action bar's add button, validates the name, sends the
 * change through the shared sync object and, for edits only, also rewrites the two matching
 * columns of the local ManageGroup row.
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

import com.caltanex.laf.db.DataService;
import com.caltanex.laf.utils.Utils;

public class AddEditGroup extends Activity {

	private EditText edName;
	private EditText edDesc;

	private boolean isEdit = false;
	private AppDelegate appDelegate;

	private int groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_edit_group);
		setCustomActionBar();
		initViews();
		// Assigned after setup; SaveNewGroup reads it only from a click, which cannot happen
		// before onCreate returns.
		appDelegate = ((SharedApplication) getApplication()).getAppDelegate();
	}

	private void initViews() {
		this.edName = (EditText) findViewById(R.id.ed_editgroup_name);
		this.edDesc = (EditText) findViewById(R.id.ed_editgroup_desc);

		if (getIntent().hasExtra("group-name")) {
			this.edName.setText(getIntent().getStringExtra("group-name"));
			this.edDesc.setText(getIntent().getStringExtra("group-desc"));

			this.groupId = getIntent().getIntExtra("groupId", 0);
			this.isEdit = true;

		}

	}

	public void setCustomActionBar() {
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
				SaveNewGroup();
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	public void SaveNewGroup() {
		String sGroupName = this.edName.getText().toString();
		String sGroupDesc = this.edDesc.getText().toString();
		// The current user becomes the owner; it is only passed on when adding a group.
		int iOwner = this.appDelegate.iCurrentUserUID;

		if (TextUtils.isEmpty(sGroupName))
			this.edName.setError("This field cannot be empty");
		else {
			// An empty description falls back to the name, so a group named "Team" with no
			// description is saved with "Team" for both.
			if (TextUtils.isEmpty(sGroupDesc)) {
				sGroupDesc = sGroupName;
			}

			if (this.isEdit) {
				// Edit the group
				this.appDelegate.sSync.EditGroupUID(groupId, sGroupName,
						sGroupDesc);
				Toast.makeText(AddEditGroup.this, "Group Edited",
						Toast.LENGTH_SHORT).show();

				// Update the db
				DataService dsRead = new DataService(this);
				// The local columns receive Utils.encode values while the sync call above gets the
				// plain text; the row is matched by groupId.
				dsRead.editColumnForEntityNamed("ManageGroup", "sGroupDesc",
						Utils.encode(sGroupDesc), groupId);
				dsRead.editColumnForEntityNamed("ManageGroup", "sGroupName",
						Utils.encode(sGroupName), groupId);

			} else {
				// A new group is only sent through sync here; this activity writes no local row
				// for it.
				this.appDelegate.sSync.AddGroupWithName(sGroupName, sGroupDesc,
						iOwner);
				Toast.makeText(AddEditGroup.this, "Group Added",
						Toast.LENGTH_SHORT).show();
			}

			onBackPressed();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
}
