package com.caltanex.laf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubs.ServiceStub;

/**
 * Runs each test against a fresh stubs/ServiceStub, with the app's ServicesPath pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ServiceStub stub;

    @Before
    public void startStub() throws Exception {
        stub = new ServiceStub(0, "stubs/seed.txt");
        prefs().edit().putString("ServicesPath", stub.rootPath()).commit();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Runs the main looper until the condition holds, while answers arrive on other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /** Lets answers already on their way arrive, for checks that something did not happen. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The activity that the given one started last, now running. */
    protected static <T extends Activity> T next(Activity from, Class<T> activity) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(activity.getSimpleName() + " was not started", intent);
        if (!intent.getComponent().getClassName().equals(activity.getName())) {
            fail("Started " + intent.getComponent().getClassName() + " instead of " + activity.getName());
        }
        return start(activity, intent);
    }

    /** The first stored row of an entity that passes the test, or null. */
    protected static <T extends DBEntity> T find(String entity, Predicate<T> test) {
        for (DBEntity row : rows(entity)) {
            if (test.test((T) row)) {
                return (T) row;
            }
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    protected static List<DBEntity> rows(String entity) {
        DataService dsRead = new DataService(RuntimeEnvironment.getApplication());
        return dsRead.GetListOfEntityNamed(entity, null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks a tab as the user does, through the action bar, and gives back the page shown. */
    protected static View tab(TabBase tabs, int position) {
        tabs.getActionBar().setSelectedNavigationItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view a screen put in its action bar. */
    protected static View getCustomView(Activity activity) {
        return activity.getActionBar().getCustomView();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Another client's call to the stand-in, such as "ServiceChatsManagement.svc/ListOfUsers/c/". */
    protected String send(String call, String xmlFields) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.rootPath() + call).openConnection();
        if (xmlFields != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rootElement>" + xmlFields
                    + "</rootElement>").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The Login screen the launcher opens when nobody is logged in. */
    protected static Login loginScreen() {
        TabBase launcher = Robolectric.buildActivity(TabBase.class).setup().get();
        return next(launcher, Login.class);
    }

    /** The launcher opens Login; logging in there opens the tabs once the first sync is stored. */
    protected TabBase logIn(String user, String password) throws Exception {
        final Login login = loginScreen();
        type(login, R.id.ed_username, user);
        type(login, R.id.ed_password, password);
        click(login, R.id.button);
        waitFor("the tabs", () -> shadowOf(login).peekNextStartedActivity() != null);
        TabBase tabs = next(login, TabBase.class);
        waitFor("the first sync", () -> !rows("Posts").isEmpty() && !rows("Events").isEmpty()
                && !rows("Chats").isEmpty() && !rows("Alerts").isEmpty() && !rows("Users").isEmpty());
        return tabs;
    }
}
