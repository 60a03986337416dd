/*
 * Lists the events of one group, picked by the "id" extra, by name, and hands a chosen event or a
 * new one to AddEditEvent. GetEvents loads the group's events from the DB once in onCreate. It
 * fills parallel lists that line up with the adapter rows, so a tap's position finds all of that
 * event's fields. Opening an event, adding one, and going back all leave this screen, and the
 * first two finish it.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityEvents;

import java.util.ArrayList;
import java.util.List;

public class Events extends Activity {

    private AppDelegate appDelegate;
    private ListView list;
    private String group_name;
    /**
     * Taken from the "id" extra and 0 when it is absent; it filters events by iOwningGroup and is
     * passed on when adding.
     */
    private int iSelectedGroup;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        group_name = getIntent().getStringExtra("group-name");
        iSelectedGroup = getIntent().getIntExtra("id", 0);

        initViews();
        setCustomActionBar(group_name);

        appDelegate = ((SharedApplication) this.getApplication()).getAppDelegate();

        if (appDelegate != null) {
            // Events only load when a delegate exists, even though GetEvents does not use it.
            // Otherwise the list stays empty.
            GetEvents();
        }
    }

    private void GetEvents() {
        DataService dsRead = new DataService(this);
        List<DBEntity> events = dsRead.GetListOfEntityNamed("Events", "iOwningGroup",  iSelectedGroup,
                dsRead.GetPrioritySortIDDescriptorsFor("Events", true));

        // These six lists are filled in the same order as the adapter's names, so one position
        // indexes all of them. They are final so the click listener can capture them.
        final List<String> eventNames = new ArrayList<String>();
        final List<String> eventLocations = new ArrayList<String>();
        final List<String> eventStarts = new ArrayList<String>();
        final List<String> eventEnds = new ArrayList<String>();
        final List<Integer> eventIDs = new ArrayList<Integer>();
        final List<Integer> eventIOwningGroups = new ArrayList<Integer>();

        for (DBEntity entity : events) {
            EntityEvents eventObj = (EntityEvents) entity;

            eventNames.add(eventObj.sName);
            eventLocations.add(eventObj.sLocation);
            eventStarts.add(eventObj.dStartDate);
            eventEnds.add(eventObj.dEndDate);
            eventIDs.add(eventObj.iUID);
            eventIOwningGroups.add(eventObj.iOwningGroup);
        }

        // The adapter shows only the names, in the order the DB query returned them.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, eventNames);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                // The tapped event's name, location, dates, UID and owning group are passed to
                // AddEditEvent, and this screen finishes.
                startActivity(new Intent(
                        getApplicationContext(), AddEditEvent.class)
                        .putExtra("event-name", eventNames.get(position)).putExtra("event-location", eventLocations.get(position)).putExtra("start-date", eventStarts.get(position)).putExtra("end-date", eventEnds.get(position)).putExtra("iUID", eventIDs.get(position)).putExtra("iOwningGroup", eventIOwningGroups.get(position)));
                finish();
            }
        });
    }

    public void initViews() {
        list = (ListView) findViewById(R.id.list_events);
    }

    public void setCustomActionBar(String header) {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.actionbar_events, null);

        // The group name is shown on the back control itself, and tapping it goes back.
        TextView txt = (TextView) view.findViewById(R.id.btn_back);
        txt.setText(header);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageButton add = (ImageButton) view.findViewById(R.id.btn_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding passes only the group id, with none of the event extras that a tapped row
                // sends.
                startActivity(new Intent(getApplicationContext(), AddEditEvent.class).putExtra("iSelectedGroup", iSelectedGroup));
                finish();

            }
        });

        mActionBar.setCustomView(view);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
