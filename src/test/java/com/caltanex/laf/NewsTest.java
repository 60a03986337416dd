/*
 * Tests the news tab, the post list and the post screen, using the seeded posts of user ouer and
 * the power user's rights to add, edit and delete. The helpers form a chain: `news` waits for the
 * tab to fill, `openGroup` taps a group to reach its PostList, and `openPost` taps a post to reach
 * its PostView. Unread state is read both as the row's dot and as the stored `isNotRead` flag.
 * Server effects are polled through `stub`, and texts saved locally are kept form-URL-encoded.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityPosts;

import org.junit.Test;

/**
 * The news tab and the post screens.
 */
public class NewsTest extends AppTestBase {

    /** The row's unread dot, drawn into a recycled row that showed the next row. */
    private static Object dot(ListView list, int row) {
        // The row is drawn into a view already built for the next row (wrapping round, so in a
        // 3-row list row 2 reuses row 0's view). A dot left over from that row would show up here,
        // so a null result means the row itself has no dot.
        View recycled = list.getAdapter().getView((row + 1) % list.getAdapter().getCount(), null, list);
        return ((ImageView) list.getAdapter().getView(row, recycled, list).findViewById(R.id.img_row_news)).getDrawable();
    }

    private static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static EntityPosts post(int iUID) {
        // Returns the stored post with this id, or null once it is deleted.
        return find("Posts", (EntityPosts post) -> post.iUID == iUID);
    }

    /** The news tab's list once it shows the given number of groups. */
    private static ListView news(TabBase tabs, int groups) throws Exception {
        // The news list is on the tabs' first screen, so no tab is switched; it is ready once it
        // shows the expected number of groups.
        final ListView list = (ListView) tabs.findViewById(R.id.list_fastscroll);
        waitFor("the groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == groups);
        return list;
    }

    private static PostList openGroup(TabBase tabs, int groups, int row) throws Exception {
        tap(news(tabs, groups), row);
        // `next` returns the PostList that the tap started, so the tap must come first.
        return next(tabs, PostList.class);
    }

    private PostView openPost(PostList postList, int row) {
        tap((ListView) postList.findViewById(R.id.list_postlist), row);
        return next(postList, PostView.class);
    }

    @Test
    public void postsSyncFromTheLastSyncDate() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        settle();
        // Clears all posts and sets the last-sync date, so the refetch returns only the posts
        // changed since that date.
        new DataService(tabs).ClearListOfEntityNamed("Posts");
        prefs().edit().putString("PostsLastUpdated", "2025-12-31T00:00:00").commit();
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncLatestPosts();
        // Three posts are changed after the stored date.
        waitFor("the posts since then", () -> rows("Posts").size() == 3);
    }

    @Test
    public void newsTabListsSubscribedGroupsByNameWithUnreadDotsAndOpensThem() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        final ListView list = news(tabs, 3);
        // The groups are listed in name order.
        assertEquals("Graad 1B", list.getAdapter().getItem(0));
        assertEquals("Koor", list.getAdapter().getItem(1));
        assertEquals("Rugby", list.getAdapter().getItem(2));
        waitFor("the dots", () -> dot(list, 0) != null && dot(list, 1) != null && dot(list, 2) != null);
        tap(list, 2);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PostList.class.getName(), intent.getComponent().getClassName());
        // Row 2 is Rugby, so the intent carries group id 2.
        assertEquals(2, intent.getIntExtra("groupId", 0));
    }

    @Test
    public void openingAnUnreadPostMarksItReadHereAndOnTheServer() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        PostList postList = openGroup(tabs, 3, 0);
        ListView posts = (ListView) postList.findViewById(R.id.list_postlist);
        // Row 0 of the first group is its unread welcome post.
        assertEquals("Welkom terug", posts.getAdapter().getItem(0));
        assertNotNull(dot(posts, 0));
        openPost(postList, 0);
        // The local flag clears as soon as the post is opened.
        assertFalse(post(1).isNotRead);
        // The server marks post 1 as read for user 3, which is ouer's id.
        waitFor("the read mark", () -> stub.isRead("post", 1, 3));
        // The group row also loses its dot once its only unread post is read.
        assertNull(dot(news(tabs, 3), 0));
    }

    @Test
    public void aReadPostStaysReadWhenItIsSyncedAgain() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        openPost(openGroup(tabs, 3, 0), 0);
        // The post is edited straight on the server, so the following `SyncPosts` brings back a
        // changed row for a post that is already read.
        send("ServicePostManagement.svc/EditPostString/", "<iPostUID>1</iPostUID><iOwningGroup>1</iOwningGroup>"
                + "<iOwningUser>2</iOwningUser><sPostDetailsName>Welkom terug!</sPostDetailsName>"
                + "<sPostDetailsContentText>Ons begin Maandag.</sPostDetailsContentText>");
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncPosts();
        // Stored names are form-URL-encoded: the space becomes + and ! becomes %21.
        waitFor("the edited post", () -> post(1).sPostName.equals("Welkom+terug%21"));
        // The sync keeps the local read flag rather than taking the incoming row's state.
        assertFalse(post(1).isNotRead);
    }

    @Test
    public void postViewShowsThePostItsAuthorAndAttachments() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        // Both attachments are waited for before the post is opened, because the screen lists
        // whatever is stored when it opens.
        waitFor("the attachments", () -> rows("Attachment").size() == 2);
        PostView view = openPost(openGroup(tabs, 3, 0), 0);
        assertEquals("Welkom terug", ((TextView) view.findViewById(R.id.txt_post_name)).getText().toString());
        assertEquals("Die skool begin Maandag om 07:30. Die rooster is aangeheg.",
                ((TextView) view.findViewById(R.id.txt_post_content)).getText().toString());
        assertEquals("Piet Pretorius", ((TextView) view.findViewById(R.id.txt_post_author)).getText().toString());
        assertEquals("10 Jan 2026 08:00", ((TextView) view.findViewById(R.id.txt_post_date)).getText().toString());
        LinearLayout attachments = (LinearLayout) view.findViewById(R.id.llAttachments);
        assertEquals(2, attachments.getChildCount());
        // Each attachment's icon matches its file type: pdf for the first and xls for the second.
        assertEquals(R.drawable.pdf, shadowOf(attachments.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.xls, shadowOf(attachments.getChildAt(1).getBackground()).getCreatedFromResId());
        attachments.getChildAt(0).performClick();
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Tapping an attachment opens its address with a view intent.
        assertEquals(Uri.parse("http://files.skool.example/rooster.pdf"), open.getData());
    }

    /** onderwyser does not see Koor's post 3, so the post's local id 3 is not the server's. */
    @Test
    public void aPowerUserWritesAPostThatShowsAtOnceAndIsStoredOnceUnderTheServersId() throws Exception {
        TabBase tabs = logIn("onderwyser", "power123");
        // The power user's news tab lists two groups, and row 0 is Graad 1B.
        PostList postList = openGroup(tabs, 2, 0);
        View add = getCustomView(postList).findViewById(R.id.btn_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        AddEditPost editor = next(postList, AddEditPost.class);
        // The % in the title and the + in the content test how text is encoded on its way to the
        // server and into the local table.
        type(editor, R.id.ed_title, "50% af");
        type(editor, R.id.ed_content, "1+1 boeke");
        getCustomView(editor).findViewById(R.id.btn_add).performClick();
        ListView posts = (ListView) next(editor, PostList.class).findViewById(R.id.list_postlist);
        assertEquals(2, posts.getAdapter().getCount());
        // The new post appears among the list's two rows, in an order that is not fixed.
        assertTrue("50% af".equals(posts.getAdapter().getItem(0)) || "50% af".equals(posts.getAdapter().getItem(1)));
        waitFor("the server's post", () -> stub.find("post", "title", "50% af") != null);
        assertEquals("1+1 boeke", stub.find("post", "title", "50% af").get("text"));
        final int serverUID = Integer.parseInt(stub.find("post", "title", "50% af").get("uid"));
        // The server hands out id 4 for the new post.
        assertEquals(4, serverUID);
        // The post moves from its local id 3 to the server's id 4 rather than being stored under
        // both.
        waitFor("the post under the server's id alone", () -> post(serverUID) != null && post(3) == null);
        // The content is stored encoded: + becomes %2B and the space becomes +.
        assertEquals("1%2B1+boeke", post(serverUID).sPostContent);
        // Three posts in all confirm that no copy was left behind.
        assertEquals(3, rows("Posts").size());
    }

    @Test
    public void aPowerUserEditsAndDeletesAPost() throws Exception {
        TabBase tabs = logIn("onderwyser", "power123");
        PostView view = openPost(openGroup(tabs, 2, 0), 0);
        ((Button) getCustomView(view).findViewById(R.id.btn_edit_group)).performClick();
        AddEditPost editor = next(view, AddEditPost.class);
        type(editor, R.id.ed_title, "Welkom terug, almal");
        getCustomView(editor).findViewById(R.id.btn_add).performClick();
        // Saving returns to the group's PostList, where the edited title replaces the old one at
        // row 0.
        PostList postList = next(editor, PostList.class);
        assertEquals("Welkom terug, almal", ((ListView) postList.findViewById(R.id.list_postlist)).getAdapter().getItem(0));
        waitFor("the server's edit", () -> "Welkom terug, almal".equals(stub.find("post", "uid", "1").get("title")));

        // The post is reopened from the new list before deleting.
        view = openPost(postList, 0);
        getCustomView(view).findViewById(R.id.btn_trash).performClick();
        confirm();
        assertNull(post(1));
        // The server keeps the post's row and flags it as deleted.
        waitFor("the server's delete", () -> "true".equals(stub.find("post", "uid", "1").get("deleted")));
    }
}
