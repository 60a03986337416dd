/*
 * Runs Robolectric tests of the alerts flow against a fresh service stub. They log in, open the
 * alerts tab at page 3 and tap a group to get the AlertsList intent, then check the rows, the
 * unread colour, the placeholder and the read marks sent to the stub. An alert user's tests open
 * AddAlert from the list's action bar and check that a sent alert reaches the stub with its group
 * and a current date, that an empty alert is refused, and that a later sync shows the alert in the
 * list.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.db.EntityAlerts;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.TimeZone;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AlertsTest extends AppTestBase {

    private static ListView alertsTab(TabBase tabs, final int groups) throws Exception {
        final ListView list = (ListView) tab(tabs, 3).findViewById(R.id.list_fastscroll);
        // The list fills after the tab appears, so the test waits for the user's group count: 3
        // for "ouer" and 2 for "waarskuwer" in these tests.
        waitFor("the alert groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == groups);
        return list;
    }

    /** Taps a group in the alerts tab and gives back the AlertsList intent it started. */
    private static Intent tapGroup(TabBase tabs, int groups, int row) throws Exception {
        ListView list = alertsTab(tabs, groups);
        // The view comes from getView because no real layout pass happens. The id passed equals
        // the row. getNextStartedActivity returns null if the tap started nothing.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(tabs).getNextStartedActivity();
    }

    private static String alertText(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txt_chat_text)).getText().toString();
    }

    private static EntityAlerts alert(int iUID) {
        // This searches the local database, not the stub.
        return find("Alerts", (EntityAlerts alert) -> alert.iUID == iUID);
    }

    @Test
    public void alertsListShowsTheGroupsAlertsUnreadAndMarksThemRead() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        Intent intent = tapGroup(tabs, 3, 2);
        // The tapped row's group id has to reach AlertsList through the intent extra.
        assertEquals(2, intent.getIntExtra("groupId", 0));
        // Created only, so the row still shows how it stood before this screen marked it read.
        AlertsList alerts = Robolectric.buildActivity(AlertsList.class, intent).create().get();
        ListView list = (ListView) alerts.findViewById(R.id.list_alertslist);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Oefening gekanselleer weens reën", alertText(list, 0));
        assertEquals("13 Jan 2026 13:00", ((TextView) row.findViewById(R.id.txt_chat_timestamp)).getText().toString());
        // card_dark_green is the unread colour, so the row still reflects the flag from before the
        // screen marked it read.
        assertEquals(R.drawable.card_dark_green, shadowOf(row.findViewById(R.id.txt_chat_text).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, alerts.findViewById(R.id.txt_alert_placeholder).getVisibility());
        // The stub's read record arrives over HTTP on another thread, so the test waits for it and
        // only then checks that the local row was cleared as well.
        waitFor("the read mark", () -> stub.isRead("alert", 1, 3));
        assertFalse(alert(1).isNotRead);

        // With the Graad 1B alerts open instead, a later sync of all alerts leaves the read Rugby
        // alert read and brings a new one unread.
        start(AlertsList.class, tapGroup(tabs, 3, 0));
        waitFor("the other read mark", () -> stub.isRead("alert", 2, 3));
        send("ServiceAlertManagement.svc/AddAlertString/", "<iGroupUID>2</iGroupUID><sText>Nuwe tye</sText>");
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncAlerts();
        // uid 3 is the alert added above, stored by the sync. The old alert keeps its read flag,
        // so the sync does not reset read rows.
        waitFor("the new alert", () -> alert(3) != null);
        assertFalse(alert(1).isNotRead);
        assertTrue(alert(3).isNotRead);
    }

    @Test
    public void groupWithoutAlertsShowsThePlaceholderAndAPlainUserCannotAdd() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        AlertsList alerts = start(AlertsList.class, tapGroup(tabs, 3, 1));
        // Row 1's group has no alerts, so the list is empty and the placeholder replaces it.
        assertEquals(0, ((ListView) alerts.findViewById(R.id.list_alertslist)).getAdapter().getCount());
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.txt_alert_placeholder).getVisibility());
        // The add button is hidden from "ouer", unlike in addAlert for "waarskuwer".
        assertEquals(View.GONE, getCustomView(alerts).findViewById(R.id.btn_add_group).getVisibility());
    }

    /** An alert user's add button in the Rugby group's alerts. */
    private AddAlert addAlert(TabBase tabs) throws Exception {
        // For this user, row 1 of the two alert groups is Rugby.
        AlertsList alerts = start(AlertsList.class, tapGroup(tabs, 2, 1));
        View add = getCustomView(alerts).findViewById(R.id.btn_add_group);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // next fails unless AddAlert was the screen started.
        return next(alerts, AddAlert.class);
    }

    @Test
    public void sentAlertReachesTheServerAndTheGroupsAlertsOnTheNextSync() throws Exception {
        TabBase tabs = logIn("waarskuwer", "alert123");
        AddAlert add = addAlert(tabs);
        assertEquals("Rugby", ((TextView) add.findViewById(R.id.tvGroupName)).getText().toString());
        type(add, R.id.tbAlert, "Bus vertrek 14:00");
        getCustomView(add).findViewById(R.id.btn_add).performClick();
        // The toast appears before the stub has stored the alert, so the stored row is waited for
        // separately.
        assertEquals("Alert sent to server.", ShadowToast.getTextOfLatestToast());
        waitFor("the server's alert", () -> stub.find("alert", "text", "Bus vertrek 14:00") != null);
        // The stub records the group as "2", Rugby's id.
        assertEquals("2", stub.find("alert", "text", "Bus vertrek 14:00").get("group"));

        final ListView list = (ListView) start(AlertsList.class, tapGroup(tabs, 2, 1)).findViewById(R.id.list_alertslist);
        waitFor("the new alert", () -> list.getAdapter().getCount() == 2);
        // The new alert sorts after the one already there.
        assertEquals("Bus vertrek 14:00", alertText(list, 1));
    }

    @Test
    public void sentAlertIsDatedWhenItWasSentInAnyTimeZone() throws Exception {
        AddAlert add = addAlert(logIn("waarskuwer", "alert123"));
        TimeZone zone = TimeZone.getDefault();
        // The zone changes after AddAlert has opened, so the date is taken at send time in this
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
        try {
            type(add, R.id.tbAlert, "Bus vertrek 14:00");
            getCustomView(add).findViewById(R.id.btn_add).performClick();
            waitFor("the server's alert", () -> stub.find("alert", "text", "Bus vertrek 14:00") != null);
            LocalDateTime dated = LocalDateTime.parse(stub.find("alert", "text", "Bus vertrek 14:00").get("date"));
            // LocalDateTime.now() uses the same default zone, so the stored wall-clock time must
            // lie within 5 minutes of it on either side.
            assertTrue(Math.abs(Duration.between(dated, LocalDateTime.now()).toMinutes()) < 5);
        } finally {
            // The default zone is restored so that later tests in the JVM are unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyAlertIsRefused() throws Exception {
        AddAlert add = addAlert(logIn("waarskuwer", "alert123"));
        getCustomView(add).findViewById(R.id.btn_add).performClick();
        assertEquals("This field cannot be empty", ((EditText) add.findViewById(R.id.tbAlert)).getError().toString());
        // settle lets any request already on its way arrive before the stub's count is checked.
        settle();
        // The stub still holds only the alerts it had before, so nothing was sent.
        assertEquals(2, stub.rows("alert").size());
    }
}
