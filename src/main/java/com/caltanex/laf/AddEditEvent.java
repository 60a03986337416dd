/*
 * Creates or edits a calendar event for a group, storing it in the local database and forwarding
 * it through the shared sync object. initViews decides the mode: an "event-name" extra means edit,
 * and it fills the name, location, date and the two time pickers from the passed strings. The
 * action bar's add button calls SaveNewEvent, which builds start and end strings from one date and
 * two times, then writes the local row and calls the matching sync method. The delete button asks
 * for confirmation before removing the event both through sync and from the local table.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityEvents;
import com.caltanex.laf.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AddEditEvent extends Activity {

	private DatePicker datePicker;
	private TimePicker timePickerFrom, timePickerTo;
	EditText ed_event_name, ed_event_location;
	private String event_name = null;
	private String event_location = null;
	private String startDate, endDate;
	/**
	 * Set only in edit mode from the intent and used as the owner when saving an edit; a new event
	 * takes iSelectedGroup instead.
	 */
	private int iOwningGroup;
	private int iSelectedGroup;
	/**
	 * From the "iUID" extra, 0 when absent; it addresses the row and the server event for both
	 * edit and delete.
	 */
	private int eventUID;
	private boolean isEdit = false;
	private AppDelegate appDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_edit_event);
		setCustomActionBar();
		initViews();
		// Assigned after the views are built; the button handlers that read it only run on clicks,
		// which come after onCreate has returned.
		appDelegate = ((SharedApplication) getApplication()).getAppDelegate();

	}

	public void initViews() {
		this.ed_event_name = (EditText) findViewById(R.id.ed_event_name);
		this.ed_event_location = (EditText) findViewById(R.id.ed_event_location);

		this.datePicker = (DatePicker) findViewById(R.id.datePicker);
		this.timePickerFrom = (TimePicker) findViewById(R.id.timePicker_from);
		this.timePickerTo = (TimePicker) findViewById(R.id.timePicker_to);

		this.eventUID = getIntent().getIntExtra("iUID", 0);
		this.iSelectedGroup = getIntent().getIntExtra("iSelectedGroup", 0);

		if (getIntent().hasExtra("event-name")) {
			// This is to edit Event
			this.isEdit = true;
			this.event_name = getIntent().getStringExtra("event-name");
			this.ed_event_name.setText(this.event_name);

			this.event_location = getIntent().getStringExtra("event-location");
			// The location comes as stored and shown. On save, the typed text is written back as
			// entered.
			this.ed_event_location.setText(this.event_location);

			this.startDate = getIntent().getStringExtra("start-date");
			this.endDate = getIntent().getStringExtra("end-date");
			this.iOwningGroup = getIntent().getIntExtra("iOwningGroup", 0);

			// Set Date
			Calendar startC = Calendar.getInstance();
			// Only the start supplies the calendar date; from endC just the hour and minute are
			// used, because one DatePicker serves both times.
			startC.setTime(Utils.parseDate(this.startDate));
			this.datePicker.updateDate(startC.get(Calendar.YEAR),
					startC.get(Calendar.MONTH),
					startC.get(Calendar.DAY_OF_MONTH));

			// Set Time From
			this.timePickerFrom
					.setCurrentHour(startC.get(Calendar.HOUR_OF_DAY));
			this.timePickerFrom.setCurrentMinute(startC.get(Calendar.MINUTE));

			// Set Time To
			Calendar endC = Calendar.getInstance();
			endC.setTime(Utils.parseDate(this.endDate));
			this.timePickerTo.setCurrentHour(endC.get(Calendar.HOUR_OF_DAY));
			this.timePickerTo.setCurrentMinute(endC.get(Calendar.MINUTE));

		}

	}

	public void setCustomActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.actionbar_add_edit_event, null);

		TextView back = (TextView) mCustomView.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		Button btnAdd = (Button) mCustomView.findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SaveNewEvent();
			}
		});

		ImageButton delete = (ImageButton) mCustomView.findViewById(R.id.btn_delete_event);
		delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DeleteEvent();
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);

	}

	public void DeleteEvent() {
		AlertDialog.Builder bd = new AlertDialog.Builder(this);
		bd.setTitle("Are you sure?");
		bd.setMessage("Delete the event " + this.event_name);
		bd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Interface to delete the event
				appDelegate.sSync.DeleteEvent(eventUID);

				// Delete from DataBase
				DataService dsRead = new DataService(getApplicationContext());
				// The local row is removed by UID from the "Events" entity right after the sync
				// call, without waiting for a server result.
				dsRead.DeleteItemForUID(eventUID, "Events");
				onBackPressed();
				// The toast uses the application context, which stays valid after onBackPressed
				// has closed this activity.
				Toast.makeText(getApplicationContext(), "Event deleted",
						Toast.LENGTH_SHORT).show();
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

	public void SaveNewEvent() {
		String edEventName = ed_event_name.getText().toString();
		String edEventLocation = ed_event_location.getText().toString();

		DataService dsRead = new DataService(this);

		// The picker month is zero-based, hence the +1, and no part is zero-padded: month index 2,
		// day 7 and a from-time of 9:05 give "-3-7T9:5:00" after the year.
		String startDate = this.datePicker.getYear() + "-"
				+ (this.datePicker.getMonth() + 1) + "-"
				+ this.datePicker.getDayOfMonth() + "T"
				+ this.timePickerFrom.getCurrentHour() + ":"
				+ this.timePickerFrom.getCurrentMinute() + ":00";

		// Uses the same picker date as the start, so start and end always fall on one day; only
		// the hour and minute come from timePickerTo, and nothing checks that the end is after the
		// start.
		String endDate = this.datePicker.getYear() + "-"
				+ (this.datePicker.getMonth() + 1) + "-"
				+ this.datePicker.getDayOfMonth() + "T"
				+ this.timePickerTo.getCurrentHour() + ":"
				+ this.timePickerTo.getCurrentMinute() + ":00";

		// In both branches an empty name makes the method return with no message and nothing
		// saved; an empty location is accepted.
		if (isEdit) {
			// To Edit Event
			if (TextUtils.isEmpty(edEventName)) {
				return;
			} else {

				EntityEvents eE = new EntityEvents();
				// The start and end come from the pickers, as for a new event.
				eE.dStartDate = startDate;
				eE.dEndDate = endDate;
				eE.sName = edEventName;
				eE.sLocation = edEventLocation;
				eE.iOwningGroup = iOwningGroup;
				// The edit keeps the incoming UID and owning group, so the local row and the sync
				// call address the same event.
				eE.iUID = eventUID;

				// Edit from Database
				dsRead.EditItemForEntityNamed("Events", eventUID, eE);

				// Interface
				appDelegate.sSync.EditEventWithUID(eventUID, iOwningGroup,
						edEventName, edEventLocation,
						Utils.parseDate(startDate), Utils.parseDate(endDate));

				Toast.makeText(AddEditEvent.this, "Changes saved",
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		} else {
			// To Add Event
			if (TextUtils.isEmpty(edEventName)) {
				return;
			} else {

				EntityEvents eE = new EntityEvents();

				// Find maxIUID from EntityEvent
				List<Integer> eventIDs = new ArrayList<Integer>();
				// All stored events are loaded only to collect their UIDs; the sort order has no
				// effect on the maximum taken below.
				List<DBEntity> aEvents = dsRead.GetListOfEntityNamed("Events",
						dsRead.GetSortNameDescriptorsFor("Events", true));
				for (int i = 0; i < aEvents.size(); i++) {

					EntityEvents event = (EntityEvents) aEvents.get(i);
					eventIDs.add(event.iUID);
				}

				// The new id is the highest stored UID plus one, e.g. stored ids 4, 9 and 12 give
				// 13; with no stored events a random value from 0 to 247 is used.
				if (eventIDs.size() <= 0) {
					eE.iUID = new Random().nextInt(248);
				} else {
					eE.iUID = Collections.max(eventIDs) + 1;
				}

				eE.dStartDate = startDate;
				eE.dEndDate = endDate;
				eE.sName = edEventName;
				eE.sLocation = edEventLocation;
				eE.iOwningGroup = iSelectedGroup;

				// Insert into Database
				dsRead.InsertItemForEntity("Events", eE);
				// Set on the sync object before the add request below is issued, so the value is
				// already in place when the sync object handles that request.
				appDelegate.sSync.iAddedEventUID = eE.iUID;

				// Interface
				appDelegate.sSync.AddEventInGroup(iSelectedGroup, edEventName,
						edEventLocation, Utils.parseDate(startDate),
						Utils.parseDate(endDate));

				Toast.makeText(AddEditEvent.this, "Event Added",
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}
	}

	/**
	 * Every menu item, including the up arrow, goes back; returning true consumes the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		onBackPressed();
		return true;
	}

}
