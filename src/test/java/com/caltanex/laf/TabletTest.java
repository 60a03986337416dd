/*
 * Runs the tabs with a smallest width of 600dp, so the two-pane layouts are used and the app
 * records that it is on a tablet. `pickRugby` opens a tab, waits for its group list to load, and
 * clicks the third group. The tests then check that group's posts, chats, alerts or events in the
 * right-hand pane, and the read marks or new chat the stub service records.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The two-pane tabs on a tablet: the group picked on the left shows on the right.
 */
@Config(qualifiers = "sw600dp")
public class TabletTest extends AppTestBase {

    /** Picks the Rugby group, the last of ouer's three, in a two-pane tab; gives back the tab. */
    private static View pickRugby(TabBase tabs, int tab) throws Exception {
        // The page for the tab is created first, so the group list inside it can be found.
        final View page = tab(tabs, tab);
        final ListView groups = (ListView) page.findViewById(R.id.list_fastscroll);
        // The adapter is set and filled asynchronously, so the test waits until it exists and
        // holds all three groups.
        waitFor("the groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        // Clicks position 2 with id 2, the third group. `getView` builds the row view that the
        // click passes along.
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2);
        // Runs the work the click posted, so the right-hand pane shows the group before the caller
        // inspects it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page;
    }

    private static int count(View page, int listId) {
        return ((ListView) page.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void newsPaneShowsThePickedGroupsPostsAndOpensThem() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        // The tablet qualifier makes the app store `isTablet` as true.
        assertTrue(prefs().getBoolean("isTablet", false));
        View page = pickRugby(tabs, 1);
        // The picked group's name appears in the action bar's custom view.
        assertEquals("Rugby", ((TextView) getCustomView(tabs).findViewById(R.id.txt_action_post_name)).getText().toString());
        ListView posts = (ListView) page.findViewById(R.id.list_postlist);
        assertEquals(1, posts.getAdapter().getCount());
        // The posts adapter's items are the post titles as strings.
        assertEquals("Rugby oefening", posts.getAdapter().getItem(0));
        // Tapping the post starts PostView, which `next` brings up so its fields can be read.
        posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
        PostView view = next(tabs, PostView.class);
        assertEquals("Anna Admin", ((TextView) view.findViewById(R.id.txt_post_author)).getText().toString());
        assertEquals("Oefening is Dinsdag om 15:00 op die A-veld.", ((TextView) view.findViewById(R.id.txt_post_content)).getText().toString());

        // The settings icon leads back to the Login screen.
        getCustomView(tabs).findViewById(R.id.img_settings).performClick();
        assertEquals(Login.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatPaneShowsThePickedGroupsMessages() throws Exception {
        View page = pickRugby(logIn("ouer", "user123"), 2);
        // Rugby has two chat messages.
        assertEquals(2, count(page, R.id.list_chatlist));
        // Showing the chats marks chats 2 and 3 as read for user 3 on the server, which the stub
        // records in its read marks.
        waitFor("the read marks", () -> stub.isRead("chat", 2, 3) && stub.isRead("chat", 3, 3));
    }

    @Test
    public void chatPaneSendsTheTypedMessageAndRefusesAnEmptyOne() throws Exception {
        View page = pickRugby(logIn("ouer", "user123"), 2);
        EditText field = (EditText) page.findViewById(R.id.ed_chat);
        // Sending with an empty field shows the error on the field and adds nothing.
        page.findViewById(R.id.btn_add_chat).performClick();
        assertEquals("Sê iets ...", field.getError().toString());
        field.setText("Ek ry saam met die bus");
        page.findViewById(R.id.btn_add_chat).performClick();
        // After a send the field is cleared, and the message is added to the list at once, taking
        // it from 2 to 3 rows.
        assertEquals("", field.getText().toString());
        assertEquals(3, count(page, R.id.list_chatlist));
        waitFor("the server's chat", () -> stub.find("chat", "text", "Ek ry saam met die bus") != null);
        // The server's store, covering every group, holds four chats once the new one has landed.
        assertEquals(4, stub.rows("chat").size());
    }

    @Test
    public void alertsPaneShowsThePickedGroupsAlerts() throws Exception {
        View page = pickRugby(logIn("ouer", "user123"), 3);
        assertEquals(1, count(page, R.id.list_alertslist));
        // Since the list has an alert, the placeholder text is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.txt_alert_placeholder).getVisibility());
        // Showing the alert marks alert 1 as read for user 3.
        waitFor("the read mark", () -> stub.isRead("alert", 1, 3));
    }

    @Test
    public void groupsPaneShowsThePickedGroupAndItsEvents() throws Exception {
        // The admin sees four groups on tab index 4, one more than the parent sees on the other
        // tabs.
        TabBase tabs = logIn("admin", "admin123");
        final View page = tab(tabs, 4);
        final ListView groups = (ListView) page.findViewById(R.id.list_fastscroll);
        waitFor("the groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 4);
        // Position 2 is again Rugby, now in the groups pane.
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Rugby", ((TextView) page.findViewById(R.id.txt_group_name)).getText().toString());
        // The events button opens the Events activity for the picked group, which lists its one
        // event.
        page.findViewById(R.id.btn_events).performClick();
        Events events = next(tabs, Events.class);
        assertEquals(1, ((ListView) events.findViewById(R.id.list_events)).getAdapter().getCount());
        assertEquals("Rugbywedstryd", ((ListView) events.findViewById(R.id.list_events)).getAdapter().getItem(0));
    }
}
