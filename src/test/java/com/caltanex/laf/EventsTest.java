/*
 * Drives a group's events screens as a user would and checks each change against both the local
 * Events table and the server records kept by `stub`. Events are reached from the groups tab: the
 * Rugby group is opened, then its events list, then one event's editor. Saving is done with the
 * editor's add button, for a new event and for an edited one alike. Server writes run in the
 * background, so server-side checks poll with `waitFor`, while local rows are read right after the
 * click.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.caltanex.laf.db.EntityEvents;
import com.caltanex.laf.utils.Utils;

import org.junit.Test;

/**
 * A group's events, opened from its screen in the groups tab.
 */
public class EventsTest extends AppTestBase {

    /** The Rugby group's events, as a power user opens them. */
    private Events openEvents() throws Exception {
        // Row 2 of the groups tab is Rugby, and it is opened by the power user, whose screens
        // offer editing.
        GroupView group = GroupsTest.openGroup(logIn("onderwyser", "power123"), 2);
        click(group, R.id.btn_events);
        // `next` returns the screen that `group` started once the button was clicked, so the click
        // must come first.
        return next(group, Events.class);
    }

    private static AddEditEvent openEvent(Events events, int row) {
        ListView list = (ListView) events.findViewById(R.id.list_events);
        // The row's view is built from the adapter and passed in, with the row number used as both
        // position and id, so the list's item-click handler runs without any layout or touch.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(events, AddEditEvent.class);
    }

    /**
     * Hours are given on the 24-hour scale, so 14 is 2 pm; both pickers are set before `save`
     * reads them.
     */
    private static void setTimes(AddEditEvent editor, int fromHour, int fromMinute, int toHour, int toMinute) {
        TimePicker from = (TimePicker) editor.findViewById(R.id.timePicker_from);
        from.setCurrentHour(fromHour);
        from.setCurrentMinute(fromMinute);
        TimePicker to = (TimePicker) editor.findViewById(R.id.timePicker_to);
        to.setCurrentHour(toHour);
        to.setCurrentMinute(toMinute);
    }

    private static void save(AddEditEvent editor) {
        // The same action-bar button saves a new event and an edited one.
        getCustomView(editor).findViewById(R.id.btn_add).performClick();
    }

    private static EntityEvents event(String sName) {
        // Returns the stored event whose name matches, or null when none does; the delete test
        // relies on that null.
        return find("Events", (EntityEvents event) -> event.sName.equals(sName));
    }

    @Test
    public void descriptionsReadBackAsTheServerSentThem() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        assertEquals("Teen Laerskool Oos", event("Rugbywedstryd").sDesc);
        // The edit goes straight to the server, so the local row keeps its old description until
        // `SyncEvents` pulls the change; the `+` in the new description checks that it comes back
        // unaltered.
        send("ServiceEventManagement.svc/EditEventString/", "<iUID>2</iUID><iOwningGroup>2</iOwningGroup><sName>Rugbywedstryd</sName>"
                + "<sLocation>Veld 1+2</sLocation><dtStartDate>2026-12-19T10:00:00</dtStartDate>"
                + "<dtEndDate>2026-12-19T12:00:00</dtEndDate><sDescription>Span 1+2 teen Oos</sDescription>");
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncEvents();
        waitFor("the new description", () -> "Span 1+2 teen Oos".equals(event("Rugbywedstryd").sDesc));
    }

    @Test
    public void editedEventKeepsItsLocationAndTakesThePickedTimes() throws Exception {
        Events events = openEvents();
        // The Rugby group has a single event, which `openEvent` then opens at row 0.
        assertEquals(1, ((ListView) events.findViewById(R.id.list_events)).getAdapter().getCount());
        AddEditEvent editor = openEvent(events, 0);
        assertEquals("Rugbywedstryd", ((EditText) editor.findViewById(R.id.ed_event_name)).getText().toString());
        // The location is only read here and never retyped, so the server check at the end proves
        // that saving new times keeps it.
        assertEquals("Veld 1+2", ((EditText) editor.findViewById(R.id.ed_event_location)).getText().toString());
        setTimes(editor, 14, 30, 16, 0);
        save(editor);
        // The local row is checked right after the click, before any server answer; the readable
        // format shows the picked start time of 14:30.
        assertEquals("19 Dec 2026 14:30", Utils.getReadableDateFormat(event("Rugbywedstryd").dStartDate));
        // The server holds start and end as local date-times with seconds and no zone, so 14:30
        // arrives as 14:30:00.
        waitFor("the server's edit", () -> "2026-12-19T14:30:00".equals(stub.find("event", "uid", "2").get("start")));
        assertEquals("2026-12-19T16:00:00", stub.find("event", "uid", "2").get("end"));
        assertEquals("Veld 1+2", stub.find("event", "uid", "2").get("location"));
    }

    /** onderwyser does not see Koor's event 3, so the event's local id 3 is not the server's. */
    @Test
    public void addedEventReachesTheServerWithItsDateAndTimesAndIsStoredOnceUnderItsId() throws Exception {
        AddEditEvent editor = openEventsAdd();
        type(editor, R.id.ed_event_name, "Sportdag");
        type(editor, R.id.ed_event_location, "Veld");
        ((DatePicker) editor.findViewById(R.id.datePicker)).updateDate(2027, 0, 20);
        setTimes(editor, 9, 30, 11, 0);
        save(editor);
        // The new event takes the id of the group its list was opened from, which is 2 for Rugby.
        assertEquals(2, event("Sportdag").iOwningGroup);
        waitFor("the server's event", () -> stub.find("event", "name", "Sportdag") != null);
        assertEquals("2027-01-20T09:30:00", stub.find("event", "name", "Sportdag").get("start"));
        assertEquals("2027-01-20T11:00:00", stub.find("event", "name", "Sportdag").get("end"));
        assertEquals("2", stub.find("event", "name", "Sportdag").get("group"));
        // The server hands out id 4 for the new event.
        assertEquals("4", stub.find("event", "name", "Sportdag").get("uid"));
        // Three rows in all shows that the row saved under its local id was replaced by the one
        // under the server's id 4, not kept beside it.
        waitFor("the event under the server's id alone", () -> event("Sportdag") != null
                && event("Sportdag").iUID == 4 && rows("Events").size() == 3);
    }

    private AddEditEvent openEventsAdd() throws Exception {
        Events events = openEvents();
        getCustomView(events).findViewById(R.id.btn_add).performClick();
        return next(events, AddEditEvent.class);
    }

    @Test
    public void eventWithoutANameIsNotSaved() throws Exception {
        // The name field is left empty, so saving should be refused.
        AddEditEvent editor = openEventsAdd();
        int stored = rows("Events").size();
        save(editor);
        // Nothing is awaited, so `settle` lets any pending work run before the checks.
        settle();
        // The editor stays open when the save is refused.
        assertFalse(editor.isFinishing());
        assertEquals(stored, rows("Events").size());
        // The server still holds only the three events it started with.
        assertEquals(3, stub.rows("event").size());
    }

    @Test
    public void deletedEventLeavesThisDeviceAndTheServer() throws Exception {
        AddEditEvent editor = openEvent(openEvents(), 0);
        getCustomView(editor).findViewById(R.id.btn_delete_event).performClick();
        // The event is only removed after the confirmation is accepted.
        confirm();
        assertNull(event("Rugbywedstryd"));
        // The server's row stays and is flagged as deleted, so the check reads that flag rather
        // than looking for a missing row.
        waitFor("the server's delete", () -> "true".equals(stub.find("event", "uid", "2").get("deleted")));
    }
}
