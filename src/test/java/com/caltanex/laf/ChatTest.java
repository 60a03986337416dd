/*
 * Runs Robolectric tests of the chat tab and ChatList against a fresh service stub. They check the
 * group list with dots for unread chats, message rows with sender and time, and read marks sent to
 * the stub and stored locally. Other tests send messages whose plus, percent, markup and ampersand
 * must reach the stub unchanged, and refuse an empty message. The rest drop groups left since the
 * last refresh, leave messages unread once a chat is closed, and pick up another client's message
 * in an open chat through its periodic sync.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.EntityChats;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTestBase {

    private static View row(ListView list, int row) {
        // This builds a fresh row without a recycled view, so the row always reflects the
        // adapter's current data.
        return list.getAdapter().getView(row, null, list);
    }

    private static ListView chatTab(TabBase tabs) throws Exception {
        final ListView list = (ListView) tab(tabs, 2).findViewById(R.id.list_fastscroll);
        // "ouer" sees three chat groups. The list fills asynchronously, hence the wait.
        waitFor("the chat groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    /** The chat of the Rugby group, the third in the chat tab. */
    private static ChatList rugbyChat(TabBase tabs) throws Exception {
        ListView groups = chatTab(tabs);
        // Row 2 is Rugby, whose group id is 2.
        groups.performItemClick(row(groups, 2), 2, 2);
        return next(tabs, ChatList.class);
    }

    private static ListView messages(ChatList chat) {
        return (ListView) chat.findViewById(R.id.list_chatlist);
    }

    private static int chatsIn(int iGroupUID) {
        int count = 0;
        // This counts local rows only and ignores what the stub holds.
        for (DBEntity chat : rows("Chats")) {
            count += ((EntityChats) chat).iGroupUID == iGroupUID ? 1 : 0;
        }
        return count;
    }

    @Test
    public void chatTabListsGroupsWithDotsForUnreadChats() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        final ListView groups = chatTab(tabs);
        // getItem gives back the group name as a String.
        assertEquals("Graad 1B", groups.getAdapter().getItem(0));
        assertEquals("Rugby", groups.getAdapter().getItem(2));
        // The dots can appear after the names, so the test waits for the first dot. A null
        // drawable means no dot, so group 1 has no unread chats.
        waitFor("the dots", () -> ((ImageView) row(groups, 0).findViewById(R.id.img_row_news)).getDrawable() != null);
        assertNull(((ImageView) row(groups, 1).findViewById(R.id.img_row_news)).getDrawable());
        assertNotNull(((ImageView) row(groups, 2).findViewById(R.id.img_row_news)).getDrawable());
    }

    @Test
    public void chatListShowsSenderAndTimeAndMarksMessagesRead() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        ListView groups = chatTab(tabs);
        groups.performItemClick(row(groups, 2), 2, 2);
        // Created only, so the rows still show how they stood before this screen marked them read.
        ChatList chat = Robolectric.buildActivity(ChatList.class, shadowOf(tabs).getNextStartedActivity()).create().get();
        ListView list = messages(chat);
        // Rugby starts with two messages.
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Sarie Smit:", text(first, R.id.txt_chat_user));
        assertEquals("12 Jan 2026 10:00", text(first, R.id.txt_chat_timestamp));
        assertEquals("Wie bring die bal?", text(first, R.id.txt_chat_text));
        // The unread colour shows that the row was built before the screen marked it read.
        assertEquals(R.drawable.card_dark_green, shadowOf(first.findViewById(R.id.txt_chat_text).getBackground()).getCreatedFromResId());
        // Both of the group's chats, 2 and 3, must be marked read at the stub.
        waitFor("the read marks", () -> stub.isRead("chat", 2, 3) && stub.isRead("chat", 3, 3));
        // No local chat of group 2 may still be unread.
        for (DBEntity entity : rows("Chats")) {
            assertFalse(((EntityChats) entity).iGroupUID == 2 && ((EntityChats) entity).isNotRead);
        }
    }

    @Test
    public void sentMessageShowsAtOnceAndReachesTheGroup() throws Exception {
        ChatList chat = rugbyChat(logIn("ouer", "user123"));
        // "+" and "%" change under URL encoding, so the stub's exact match shows that the text was
        // carried unchanged.
        type(chat, R.id.ed_chat, "1+1 is 2, 100%");
        click(chat, R.id.btn_add_chat);
        ListView list = messages(chat);
        // The count is checked without waiting, so the message shows before the server answers.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1+1 is 2, 100%", text(row(list, 2), R.id.txt_chat_text));
        waitFor("the server's chat", () -> stub.find("chat", "text", "1+1 is 2, 100%") != null);
        String uid = stub.find("chat", "text", "1+1 is 2, 100%").get("uid");
        // The stub's ListOfUnreadChats answer must include the new chat's uid, so other members
        // will receive it.
        assertTrue(send("ServiceAlertManagement.svc/ListOfUnreadChats/1/c/", null).contains("<iUID>" + uid + "</iUID>"));
    }

    @Test
    public void markupInAMessageReachesTheGroupAsTyped() throws Exception {
        ChatList chat = rugbyChat(logIn("ouer", "user123"));
        // The tags and the ampersand must survive being put into the XML sent to the stub.
        type(chat, R.id.ed_chat, "<b>Bal & kolf</b>");
        click(chat, R.id.btn_add_chat);
        waitFor("the server's chat", () -> stub.find("chat", "text", "<b>Bal & kolf</b>") != null);
    }

    @Test
    public void groupsLeftSinceTheLastRefreshLeaveTheChatTab() throws Exception {
        TabBase tabs = logIn("waarskuwer", "alert123");
        final ListView groups = (ListView) tab(tabs, 2).findViewById(R.id.list_fastscroll);
        waitFor("the chat groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // These stub calls change subscriptions outside the app, using the same id that the
        // refresh below passes.
        send("ServiceGroupManagement.svc/UpdateGroupSubscription/2/4/0/c/", null);
        send("ServiceGroupManagement.svc/UpdateGroupSubscription/3/4/0/c/", null);
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.GetNewCWSWithCode("GetManageGroups")
                .GetGroupsManagementForUser(4, "GetManageGroups");
        // Once the group refresh is stored, the list must empty without reopening the tab.
        waitFor("no chat groups", () -> groups.getAdapter().getCount() == 0);
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        ChatList chat = rugbyChat(logIn("ouer", "user123"));
        click(chat, R.id.btn_add_chat);
        // settle lets any request that was started arrive before the local count is checked.
        settle();
        assertEquals("Sê iets ...", ((EditText) chat.findViewById(R.id.ed_chat)).getError().toString());
        // Rugby still has only its two seeded chats locally.
        assertEquals(2, chatsIn(2));
    }

    @Test
    public void aClosedChatLeavesLaterMessagesUnread() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        ListView groups = chatTab(tabs);
        groups.performItemClick(row(groups, 2), 2, 2);
        ActivityController<ChatList> chat = Robolectric.buildActivity(ChatList.class, shadowOf(tabs).getNextStartedActivity()).setup();
        // The chat is left and destroyed before the new message exists, so the message arrives
        // with no chat on screen.
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
        send("ServiceChatsManagement.svc/SendChatString/", "<iGroupUID>2</iGroupUID><iUserUID>1</iUserUID>"
                + "<dtDate>1 Jan 2026 10:00:00 GMT</dtDate><sTitle></sTitle><sText>Oefening skuif na Woensdag</sText>");
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncLatestChats();
        waitFor("the new message", () -> chatsIn(2) == 3);
        // This gives any wrongly sent read mark time to arrive before the checks.
        settle();
        EntityChats stored = find("Chats", (EntityChats c) -> c.sText.equals("Oefening skuif na Woensdag"));
        assertTrue(stored.isNotRead);
        // The message stays unread both locally and at the stub.
        assertFalse(stub.isRead("chat", stored.iUID, 3));
    }

    @Test
    public void openChatReceivesOthersMessagesOnTheThirtySecondSync() throws Exception {
        final ChatList chat = rugbyChat(logIn("ouer", "user123"));
        // This lets the open chat's first loads finish before the other client's message is sent.
        settle();
        send("ServiceChatsManagement.svc/SendChatString/", "<iGroupUID>2</iGroupUID><iUserUID>1</iUserUID>"
                + "<dtDate>1 Jan 2026 10:00:00 GMT</dtDate><sTitle></sTitle><sText>Oefening om drie</sText>");
        // 40 seconds covers the chat's 30-second sync with margin. settle keeps the main looper
        // running so that the sync can fire.
        long end = System.currentTimeMillis() + 40000;
        while (messages(chat).getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
            settle();
        }
        assertEquals("Oefening om drie", text(row(messages(chat), 2), R.id.txt_chat_text));
    }
}
