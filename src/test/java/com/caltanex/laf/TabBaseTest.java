/*
 * Tests TabBase, the activity holding the app's tabs. Without a log-in it forwards to Login and
 * finishes. The tab titles carry counts of unread items, and those counts follow later syncs.
 * Syncing still completes after one TabBase instance has been destroyed. When the app starts again
 * with the stored log-in, it fetches the attachments of posts it syncs.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;

import com.caltanex.laf.db.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TabBaseTest extends AppTestBase {

    @Test
    public void launcherOpensLoginWhenNobodyIsLoggedIn() {
        // `setup` drives the activity through create, start and resume, so any redirect in those
        // steps has already happened.
        ActivityController<TabBase> controller = Robolectric.buildActivity(TabBase.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The activity finishes itself after starting Login, leaving nothing behind it on the back
        // stack.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void tabsCountTheGroupsWithUnreadItems() throws Exception {
        final ActionBar bar = logIn("ouer", "user123").getActionBar();
        // Titles take the form "name (count)". The counts arrive asynchronously, so the test waits
        // until all three match at once.
        waitFor("the counts", () -> bar.getTabAt(1).getText().toString().equals("Nuus (3)")
                && bar.getTabAt(2).getText().toString().equals("Klets (2)")
                && bar.getTabAt(3).getText().toString().equals("Waarskuwings (2)"));
        // The schedule tab has no unread count in its title.
        assertEquals("Skedule", bar.getTabAt(0).getText().toString());
    }

    @Test
    public void syncedAlertsAreCountedWhenTheyLand() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        final ActionBar bar = tabs.getActionBar();
        waitFor("the count", () -> bar.getTabAt(3).getText().toString().equals("Waarskuwings (2)"));
        // A new alert for group 3 raises the alerts count from 2 to 3 once it is synced.
        send("ServiceAlertManagement.svc/AddAlertString/", "<iGroupUID>3</iGroupUID><sText>Koor oefen Donderdag</sText>");
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncAlerts();
        waitFor("the new count", () -> bar.getTabAt(3).getText().toString().equals("Waarskuwings (3)"));
    }

    @Test
    public void closedTabsNoLongerAnswerTheSync() throws Exception {
        logIn("ouer", "user123");
        // A second TabBase is opened, its alerts tab is shown, and then it is driven to destroyed
        // before the sync runs.
        ActivityController<TabBase> closed = Robolectric.buildActivity(TabBase.class).setup();
        tab(closed.get(), 3);
        closed.pause().stop().destroy();
        AppDelegate appDelegate = ((SharedApplication) RuntimeEnvironment.getApplication()).getAppDelegate();
        appDelegate.sSync.ResyncAll(3);
        // The test has no assert of its own. It passes when a full resync and an event sync after
        // the destroy finish without an exception and the tables fill again.
        waitFor("the groups again", () -> !rows("Groups").isEmpty() && !rows("ManageGroup").isEmpty());
        appDelegate.sSync.SyncEvents();
        waitFor("the events again", () -> !rows("Events").isEmpty());
        settle();
    }

    @Test
    public void startedLoggedInItFetchesTheAttachmentsOfSyncedPosts() throws Exception {
        logIn("ouer", "user123");
        // Logging in syncs the posts and stores their two attachments. The rows are then cleared
        // so the restart below must fetch them again.
        waitFor("the attachments", () -> rows("Attachment").size() == 2);
        new DataService(RuntimeEnvironment.getApplication()).ClearListOfEntityNamed("Attachment");
        // The app starts again, with the stored log-in: Login does not open.
        ((SharedApplication) RuntimeEnvironment.getApplication()).appDelegate = null;
        TabBase tabs = Robolectric.buildActivity(TabBase.class).setup().get();
        // No activity is started, showing that the stored log-in was accepted and Login stayed
        // closed.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        // Editing post 1 changes it on the server, so the following post sync picks it up and its
        // attachments are fetched again.
        send("ServicePostManagement.svc/EditPostString/", "<iPostUID>1</iPostUID><iOwningGroup>1</iOwningGroup>"
                + "<iOwningUser>2</iOwningUser><sPostDetailsName>Welkom terug</sPostDetailsName>"
                + "<sPostDetailsContentText>Die rooster is aangeheg.</sPostDetailsContentText>");
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncLatestPosts();
        waitFor("the attachments again", () -> rows("Attachment").size() == 2);
    }
}
