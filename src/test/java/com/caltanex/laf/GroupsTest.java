/*
 * Checks the groups tab and a group's screen as seen by the power user: how rows and subscriptions
 * are listed, which buttons show, and how edits, deletes and subscribing reach the local
 * ManageGroup table and the server. Every test logs in through `logIn`, reaches the tab with
 * `groupsTab`, and opens a row with `openGroup`, which `EventsTest` also uses. Server effects are
 * checked by polling `stub` or by sending a request with `send`; local effects are checked at
 * once. One test replaces the sync model's groups delegate to catch a result that no screen shows.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.adapters.GroupListData;
import com.caltanex.laf.db.EntityManageGroup;
import com.caltanex.laf.net.ISyncModel;
import com.caltanex.laf.net.SyncModel;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The groups tab, a group's screen and its editing.
 */
public class GroupsTest extends AppTestBase {

    /**
     * The groups list is on tab index 4. Waiting for four rows makes sure the adapter is filled
     * before any row is built or clicked.
     */
    private static ListView groupsTab(TabBase tabs) throws Exception {
        final ListView list = (ListView) tab(tabs, 4).findViewById(R.id.list_fastscroll);
        waitFor("the groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    /**
     * Package-visible so that `EventsTest` can reach a group's events through the same path.
     */
    static GroupView openGroup(TabBase tabs, int row) throws Exception {
        ListView list = groupsTab(tabs);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(tabs, GroupView.class);
    }

    private static EntityManageGroup manageGroup(int iUID) {
        // Looks up the local management row by id, or null once it is deleted.
        return find("ManageGroup", (EntityManageGroup group) -> group.iUID == iUID);
    }

    @Test
    public void groupsTabListsEveryGroupWithItsSubscriptionAndOpensIt() throws Exception {
        // The power user's list starts with Graad 1B, which is subscribed, followed by Koor, which
        // is not.
        TabBase tabs = logIn("onderwyser", "power123");
        ListView list = groupsTab(tabs);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Graad 1B", text(first, R.id.txt_row_group));
        assertEquals("Ingeteken", text(first, R.id.txt_row_group_status));
        assertEquals("Koor", text(list.getAdapter().getView(1, null, list), R.id.txt_row_group));
        assertEquals("Nie ingeteken nie", text(list.getAdapter().getView(1, null, list), R.id.txt_row_group_status));
        GroupView group = openGroup(tabs, 0);
        assertEquals("Graad 1B", ((TextView) group.findViewById(R.id.txt_group_name)).getText().toString());
        assertEquals("Klasgroep van graad 1B", ((TextView) group.findViewById(R.id.txt_group_desc)).getText().toString());
        // A subscribed group offers its events and, for this user, the edit and delete buttons.
        assertEquals(View.VISIBLE, group.findViewById(R.id.btn_events).getVisibility());
        assertEquals(View.VISIBLE, getCustomView(group).findViewById(R.id.btn_edit_group).getVisibility());
        assertEquals(View.VISIBLE, getCustomView(group).findViewById(R.id.btn_trash).getVisibility());
    }

    @Test
    public void eventsAreOnlyOfferedForASubscribedGroup() throws Exception {
        // Row 1 is Koor, the group that this user is not subscribed to.
        GroupView group = openGroup(logIn("onderwyser", "power123"), 1);
        assertEquals(View.GONE, group.findViewById(R.id.btn_events).getVisibility());
        Button subscribe = (Button) group.findViewById(R.id.btn_subcribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        assertEquals("Subscribe", subscribe.getText().toString());
        // The events button shows as soon as the subscribe button is clicked, before the server
        // has answered.
        subscribe.performClick();
        assertEquals(View.VISIBLE, group.findViewById(R.id.btn_events).getVisibility());
        // Polls the server's own group list for user 2 until Koor is part of it.
        waitFor("the server's subscription", () -> send("ServiceGroupManagement.svc/ListGroupsForUser/2/c/", null).contains("Koor"));
    }

    @Test
    public void groupsSharingANameAreListedApart() throws Exception {
        TabBase tabs = logIn("onderwyser", "power123");
        groupsTab(tabs);
        // Creates a second group named Koor directly on the server, so the app only learns of it
        // through the refetch below.
        send("ServiceGroupManagement.svc/AddGroup/3/Koor/Tweede%20koor/1/5/1/1/1/c/", null);
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.GetNewCWSWithCode("GetManageGroups")
                .GetGroupsManagementForUser(2, "GetManageGroups");
        final ListView list = (ListView) tab(tabs, 4).findViewById(R.id.list_fastscroll);
        // Four groups plus the new one gives five rows.
        waitFor("both choirs", () -> list.getAdapter().getCount() == 5);
        GroupListData first = (GroupListData) list.getAdapter().getItem(1);
        GroupListData second = (GroupListData) list.getAdapter().getItem(2);
        assertEquals("Koor", first.sgroupName);
        assertEquals("Koor", second.sgroupName);
        // Both Koor rows sit at positions 1 and 2, but their order is not fixed, so their ids are
        // compared as a set.
        assertEquals(new HashSet<Integer>(Arrays.asList(3, 5)), new HashSet<Integer>(Arrays.asList(first.groupId, second.groupId)));
    }

    @Test
    public void aRefusedGroupEditIsReportedAsFailed() throws Exception {
        TabBase tabs = logIn("onderwyser", "power123");
        // The callback writes into the array because a local captured by an anonymous class cannot
        // be reassigned; null means no answer has come yet.
        final Boolean[] added = {null};
        SyncModel sync = ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync;
        // Only `GroupAdded` records anything, because the result of an edit is reported through
        // that callback.
        sync.setDelegateGroupsPage(new ISyncModel.SyncModelGroupsDelegate() {
            public void GroupsUpdated(boolean bSuccess) { }
            public void GroupDeleted(boolean bSuccess) { }
            public void GroupAdded(boolean bSuccess) { added[0] = bSuccess; }
        });
        // Group 99 is not in the seeded data, so the server turns the edit down.
        sync.EditGroupUID(99, "Nêrens", "Geen groep");
        waitFor("the answer", () -> added[0] != null);
        // The refusal arrives as false, not as a success.
        assertFalse(added[0]);
    }

    /** AddEditGroup opened from Graad 1B's edit button. */
    private static AddEditGroup editGraad1B(TabBase tabs) throws Exception {
        GroupView group = openGroup(tabs, 0);
        getCustomView(group).findViewById(R.id.btn_edit_group).performClick();
        return next(group, AddEditGroup.class);
    }

    @Test
    public void editedNameAndDescriptionAreSavedHereAndOnTheServer() throws Exception {
        AddEditGroup edit = editGraad1B(logIn("onderwyser", "power123"));
        assertEquals("Graad 1B", ((EditText) edit.findViewById(R.id.ed_editgroup_name)).getText().toString());
        // The `+` and the apostrophe in the new values check that both reach the server and the
        // local row unchanged.
        type(edit, R.id.ed_editgroup_name, "C++ klub");
        type(edit, R.id.ed_editgroup_desc, "Tom's groep");
        getCustomView(edit).findViewById(R.id.btn_add).performClick();
        // The local row changes right after the click; the server copy is then polled.
        assertEquals("C++ klub", manageGroup(1).sGroupName);
        assertEquals("Tom's groep", manageGroup(1).sGroupDesc);
        waitFor("the server's edit", () -> "C++ klub".equals(stub.find("group", "uid", "1").get("name")));
        assertEquals("Tom's groep", stub.find("group", "uid", "1").get("desc"));
    }

    @Test
    public void emptyGroupNameIsRefused() throws Exception {
        AddEditGroup edit = editGraad1B(logIn("onderwyser", "power123"));
        type(edit, R.id.ed_editgroup_name, "");
        getCustomView(edit).findViewById(R.id.btn_add).performClick();
        // An empty name puts an error on the field and leaves the stored name as it was.
        assertEquals("This field cannot be empty", ((EditText) edit.findViewById(R.id.ed_editgroup_name)).getError().toString());
        assertEquals("Graad 1B", manageGroup(1).sGroupName);
    }

    @Test
    public void deletedGroupLeavesTheServerThisDeviceAndTheTabs() throws Exception {
        TabBase tabs = logIn("onderwyser", "power123");
        final ListView news = (ListView) tabs.findViewById(R.id.list_fastscroll);
        // The news tab lists the power user's two subscribed groups; it is read again after the
        // delete.
        waitFor("the news groups", () -> news.getAdapter() != null && news.getAdapter().getCount() == 2);
        // Row 2 of the groups tab is Rugby.
        GroupView group = openGroup(tabs, 2);
        assertEquals("Rugby", ((TextView) group.findViewById(R.id.txt_group_name)).getText().toString());
        getCustomView(group).findViewById(R.id.btn_trash).performClick();
        confirm();
        assertNull(manageGroup(2));
        // The server keeps the group's row and flags it as deleted.
        waitFor("the server's delete", () -> "true".equals(stub.find("group", "uid", "2").get("deleted")));
        // The deleted group also disappears from the news tab, which drops from two rows to one.
        waitFor("the news tab without it", () -> news.getAdapter().getCount() == 1);
    }
}
