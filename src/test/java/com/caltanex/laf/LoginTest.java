/*
 * Tests the Login screen and what logging in, logging out and resyncing leave behind in the local
 * tables, in the preferences and on the server. Most tests log in and then reopen Login from the
 * tabs' menu, where the main button acts as a log-out; the others work on a fresh login screen.
 * Local effects are read from tables through `rows`, and server effects from `stub`, polling with
 * `waitFor` where the work runs in the background. One test stops the stub to check how login
 * behaves when no answer comes, using Robolectric's looper clock.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityGroups;
import com.caltanex.laf.db.EntityPosts;
import com.caltanex.laf.db.EntitySubscriptionRights;
import com.caltanex.laf.db.EntityUserLoginDetails;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LoginTest extends AppTestBase {

    private static Set<Integer> groupUIDs() {
        // Collects the ids of the locally stored groups as a set, so comparisons ignore row order.
        Set<Integer> uids = new HashSet<Integer>();
        for (DBEntity group : rows("Groups")) {
            uids.add(((EntityGroups) group).iUID);
        }
        return uids;
    }

    @Test
    public void firstLoginResyncsTheUsersGroupsAndTheirItems() throws Exception {
        logIn("ouer", "user123");
        // User ouer's groups are 1, 2 and 3, and every stored post must belong to one of them.
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), groupUIDs());
        for (DBEntity post : rows("Posts")) {
            assertTrue(groupUIDs().contains(((EntityPosts) post).iOwningGroup));
        }
        assertEquals("ouer", prefs().getString("CurrentUser", ""));
        // The default values passed to the reads differ from the expected ones, so a missing key
        // would fail.
        assertEquals(3, prefs().getInt("CurrentUserUID", 0));
        assertTrue(stub.hasSession("ouer"));
        // The stored password must not contain the typed one as plain text.
        assertFalse(((EntityUserLoginDetails) rows("UserLoginDetails").get(0)).sUserPassword.contains("user123"));
        DataService dsRead = new DataService(RuntimeEnvironment.getApplication());
        // A fresh DataService reads the group names back from storage.
        assertEquals(new HashSet<String>(Arrays.asList("Graad 1B", "Rugby", "Koor")), new HashSet<String>(dsRead.new Groups().getGroupsNames()));
    }

    @Test
    public void wrongPasswordShowsTheIncorrectLoginText() throws Exception {
        final Login login = loginScreen();
        type(login, R.id.ed_username, "ouer");
        type(login, R.id.ed_password, "verkeerd");
        click(login, R.id.button);
        // The answer comes back asynchronously and is shown as a toast.
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Verkeerde gebruikersnaam of wagwoord", ShadowToast.getTextOfLatestToast());
        // No other activity is started, and the form stays visible for another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ed_username).getVisibility());
    }

    @Test
    public void emptyUserNameIsMarkedAndNothingIsSent() throws Exception {
        Login login = loginScreen();
        type(login, R.id.ed_password, "user123");
        click(login, R.id.button);
        // Nothing is awaited, so `settle` lets any queued work run before the checks.
        settle();
        assertEquals("*", ((EditText) login.findViewById(R.id.ed_username)).getError().toString());
        assertEquals("Gaan", ((Button) login.findViewById(R.id.button)).getText().toString());
        // No login details are stored, because nothing was sent to the server.
        assertTrue(rows("UserLoginDetails").isEmpty());
    }

    @Test
    public void emptyPasswordBringsTheFormBackWithThePasswordMarked() throws Exception {
        final Login login = loginScreen();
        type(login, R.id.ed_username, "ouer");
        click(login, R.id.button);
        final EditText pass = (EditText) login.findViewById(R.id.ed_password);
        // The form is awaited until visible again, after which the password field carries the
        // error mark.
        waitFor("the form", () -> pass.getVisibility() == View.VISIBLE);
        assertEquals("*", pass.getError().toString());
        assertEquals("Gaan", ((Button) login.findViewById(R.id.button)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Login reached from the tabs' menu while logged in. */
    private Login loggedInLoginScreen() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        // Menu item 0 of the tabs opens Login while a user is logged in.
        shadowOf(tabs).clickMenuItem(0);
        return next(tabs, Login.class);
    }

    @Test
    public void logOutSendsLogoutAndAsksForALoginAgain() throws Exception {
        Login login = loggedInLoginScreen();
        Button go = (Button) login.findViewById(R.id.button);
        // When a user is logged in, the main button reads as a log-out.
        assertEquals("Teken uit", go.getText().toString());
        go.performClick();
        waitFor("the logout", () -> !stub.hasSession("ouer"));
        // The defaults "x" and -1 show that the keys were written as empty and 0, not simply left
        // missing.
        assertEquals("", prefs().getString("CurrentUser", "x"));
        assertEquals(0, prefs().getInt("CurrentUserUID", -1));
        // After logging out the button returns to its login text, and the form is shown again.
        assertEquals("Gaan", go.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ed_username).getVisibility());
    }

    @Test
    public void resyncLatestFetchesTheRightsUnderTheirOwnNames() throws Exception {
        Login login = loggedInLoginScreen();
        for (DBEntity right : rows("SubscriptionRights")) {
            // All subscription rights are deleted first, so the two that come back can only have
            // come from the resync.
            new DataService(login).DeleteItemForUID(((EntitySubscriptionRights) right).iUID, "SubscriptionRights");
        }
        click(login, R.id.btn_resyncLatest);
        // The toast is shown at once, before any answer arrives.
        assertEquals("Sinkroniseer...", ShadowToast.getTextOfLatestToast());
        waitFor("the rights", () -> rows("SubscriptionRights").size() == 2);
        Set<String> names = new HashSet<String>();
        for (DBEntity right : rows("SubscriptionRights")) {
            names.add(((EntitySubscriptionRights) right).sShortName);
        }
        assertEquals(new HashSet<String>(Arrays.asList("Oop", "Geslote")), names);
    }

    @Test
    public void resyncAllAfterItsConfirmReplacesTheLocalData() throws Exception {
        Login login = loggedInLoginScreen();
        // Renames post 1 locally only, so its name becomes a marker of data that did not come from
        // the server.
        new DataService(login).editColumnForEntityNamed("Posts", "sPostName", "plaaslik", 1);
        click(login, R.id.btn_resyncAll);
        // The full resync runs only after its confirmation is accepted.
        confirm();
        // Three posts and at least one event mean that the refetch has finished.
        waitFor("the posts again", () -> rows("Posts").size() == 3 && !rows("Events").isEmpty());
        for (DBEntity post : rows("Posts")) {
            assertFalse("plaaslik".equals(((EntityPosts) post).sPostName));
        }
    }

    @Test
    public void cancelGoesBackToTheTabs() throws Exception {
        Login login = loggedInLoginScreen();
        click(login, R.id.btn_cancel);
        // Cancel starts TabBase and closes Login.
        assertEquals(TabBase.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void feedbackStartsAMailWithSubjectAndBody() throws Exception {
        Login login = loggedInLoginScreen();
        click(login, R.id.btn_feedback);
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Subject and body are checked only by their starting text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Demo Club Vordering - Sarie Smit - "));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Naam: Sarie Smit"));
    }

    @Test
    public void withoutAnAnswerAStoredUserLogsInAfterFifteenSeconds() throws Exception {
        Login login = loggedInLoginScreen();
        // Logs out first so that the next click is a login.
        login.findViewById(R.id.button).performClick();
        waitFor("the logout", () -> !stub.hasSession("ouer"));
        // With the stub stopped, the login request gets no answer.
        stub.stop();
        type(login, R.id.ed_username, "ouer");
        type(login, R.id.ed_password, "user123");
        click(login, R.id.button);
        // Advances the main looper's clock by 15 seconds and runs what falls due, so the stored
        // user is let in without any server answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(TabBase.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ouer", prefs().getString("CurrentUser", ""));
    }

    @Test
    public void aReturningUsersLoginSyncsTheirOwnGroups() throws Exception {
        Login login = loginScreen();
        // A stored current user makes this login count as a returning one.
        prefs().edit().putString("CurrentUser", "ouer").commit();
        type(login, R.id.ed_username, "ouer");
        type(login, R.id.ed_password, "user123");
        click(login, R.id.button);
        // Only that user's three groups are synced.
        waitFor("the groups", () -> groupUIDs().size() == 3);
    }
}
