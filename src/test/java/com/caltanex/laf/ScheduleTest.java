/*
 * Tests the schedule tab's week view under Robolectric. Each test logs in and gets the WeekView
 * from the first tab. The `show` and `draw` helpers move the view to a given day and hour, render
 * it onto an off-screen bitmap, and then read the private list of drawn event rectangles by
 * reflection. Tests can then check which events were placed, at what start hour and in what
 * colour, and tap one at its drawn position. Other tests add events through the service, run a
 * sync, and wait until the schedule or the redrawn view shows them.
 */
package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.caltanex.laf.fragments.ScheduleFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native graphics mode makes Canvas and Bitmap do real drawing, which `draw` depends on to fill
 * the week view's event rectangles.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest extends AppTestBase {

    /**
     * Looks up the week view on the page of tab 0, the schedule tab.
     */
    private static WeekView weekView(TabBase tabs) {
        return (WeekView) tab(tabs, 0).findViewById(R.id.weekView);
    }

    /** Shows the week view from the given day and hour, and gives back what it drew: title to rect. */
    private static Map<String, Object[]> show(WeekView week, int year, int month, int day, int hour) throws Exception {
        // `getInstance` keeps the current time of day, and `set` replaces only the date. The month
        // is Calendar's zero-based constant, so `Calendar.DECEMBER` is 11.
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        week.goToDate(date);
        // The hour is set after the date so that the vertical scroll applies to the day just
        // shown.
        week.goToHour(hour);
        return draw(week);
    }

    /**
     * Returns the event name, with its location after a newline as the tests' keys show, mapped to
     * a pair. Index 0 holds the `WeekViewEvent` and index 1 holds its `RectF`. If two drawn events
     * share a name, the one read later replaces the earlier.
     */
    private static Map<String, Object[]> draw(WeekView week) throws Exception {
        // The bitmap matches the view's current size, so the view must already be laid out.
        // `createBitmap` throws on a zero width or height.
        week.draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));
        Field field = WeekView.class.getDeclaredField("mEventRects");
        field.setAccessible(true);
        Map<String, Object[]> shown = new HashMap<String, Object[]>();
        for (Object eventRect : (List<?>) field.get(week)) {
            // `getField` finds only public fields, so this relies on the element class exposing
            // `event` and `rectF` as public.
            Field event = eventRect.getClass().getField("event");
            Field rect = eventRect.getClass().getField("rectF");
            event.setAccessible(true);
            rect.setAccessible(true);
            shown.put(((WeekViewEvent) event.get(eventRect)).getName(), new Object[]{event.get(eventRect), rect.get(eventRect)});
        }
        return shown;
    }

    /**
     * Resolves a colour resource to the packed int that `WeekViewEvent.getColor` returns, so the
     * two can be compared directly.
     */
    private static int color(TabBase tabs, int id) {
        return tabs.getResources().getColor(id);
    }

    /**
     * Reads the 24-hour start hour from the event stored at index 0 of a `show`/`draw` pair.
     */
    private static int hour(Object[] shown) {
        return ((WeekViewEvent) shown[0]).getStartTime().get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void weekViewShowsTheGroupsEventsAtTheirTimesInTheirColours() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        WeekView week = weekView(tabs);
        Map<String, Object[]> december = show(week, 2026, Calendar.DECEMBER, 19, 9);
        Object[] rugby = december.get("Rugbywedstryd\nVeld 1+2");
        Object[] choir = december.get("Koorkonsert\nKerk");
        // Starting from 09:00 on 19 December, the rugby match starts at 10 and the choir concert
        // at 19.
        assertEquals(10, hour(rugby));
        assertEquals(19, hour(choir));
        assertEquals(color(tabs, R.color.DEF_MultiColor), ((WeekViewEvent) rugby[0]).getColor());
        assertEquals(color(tabs, R.color.DEF_Color2), ((WeekViewEvent) choir[0]).getColor());

        // Moving to another month must load that month's events too; the null check makes a
        // missing event fail with a message rather than a NullPointerException.
        Object[] meeting = show(week, 2027, Calendar.JANUARY, 14, 17).get("Ouervergadering\nSaal");
        assertNotNull("a January event", meeting);
        assertEquals(18, hour(meeting));
        assertEquals(color(tabs, R.color.DEF_OwnColor), ((WeekViewEvent) meeting[0]).getColor());
    }

    @Test
    public void tappingAnEventShowsItsDateAndTimes() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        WeekView week = weekView(tabs);
        // Index 1 of the pair is the rectangle where the rugby event was drawn, so the tap below
        // lands on it.
        RectF rect = (RectF) show(week, 2026, Calendar.DECEMBER, 19, 9).get("Rugbywedstryd\nVeld 1+2")[1];
        long now = SystemClock.uptimeMillis();
        // Down and up at the rectangle's centre, 50 ms apart with no movement, form a single tap.
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        week.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        // The tap and the dialog are handled through the paused main looper. Running it for one
        // simulated second lets any delayed tap handling finish before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message names the weekday, day, month name and year, then the start and end as
        // HH:mm. Here the 10:00 start matches the hour checked in the colour test.
        assertEquals("Saturday, 19 December 2026 from 10:00 to 12:00", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void anEventPastMidnightEndsOnItsLastDay() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        // Moves the view to New Year's Eve before the event is added, so the later lookup is for a
        // month the view has already shown.
        show(weekView(tabs), 2026, Calendar.DECEMBER, 31, 21);
        // The event runs from 22:00 on 31 December to 01:00 the next day, crossing both a day and
        // a year.
        send("ServiceEventManagement.svc/AddEventString/", "<iOwningGroup>1</iOwningGroup><sName>Oujaarsaand</sName>"
                + "<sLocation>Saal</sLocation><dtStartDate>2026-12-31T22:00:00</dtStartDate>"
                + "<dtEndDate>2027-01-01T01:00:00</dtEndDate><sDescription></sDescription>");
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncEvents();
        // The pager's fragment for page 0 is found by the tag FragmentPagerAdapter gives it,
        // "android:switcher:" plus the pager id plus the position.
        final ScheduleFragment schedule = (ScheduleFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // A one-element array lets the lambda store the found event, since a captured local must
        // be effectively final.
        final WeekViewEvent[] party = {null};
        waitFor("the event", () -> {
            // Each retry asks the fragment for December's events again and keeps the last one
            // whose name starts with the added name.
            for (WeekViewEvent event : schedule.updateWeekView(2026, 12)) {
                party[0] = event.getName().startsWith("Oujaarsaand") ? event : party[0];
            }
            return party[0] != null;
        });
        // The end must stay at 01:00 on 1 January 2027 rather than being cut off on the start day.
        Calendar end = party[0].getEndTime();
        assertEquals(2027, end.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, end.get(Calendar.MONTH));
        assertEquals(1, end.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, end.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void todayGoesBackToToday() throws Exception {
        TabBase tabs = logIn("ouer", "user123");
        WeekView week = weekView(tabs);
        show(week, 2027, Calendar.JANUARY, 14, 9);
        // The Today button sits in the activity's custom action bar view, not on the tab page.
        getCustomView(tabs).findViewById(R.id.btn_today).performClick();
        // Redraws so the first visible day reflects the jump before it is read.
        draw(week);
        Calendar today = Calendar.getInstance();
        // Comparing both day of year and year checks the date while ignoring the time of day.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), week.getFirstVisibleDay().get(Calendar.DAY_OF_YEAR));
        assertEquals(today.get(Calendar.YEAR), week.getFirstVisibleDay().get(Calendar.YEAR));
    }

    @Test
    public void eventsSyncedAfterTheTabOpenedAppear() throws Exception {
        final TabBase tabs = logIn("ouer", "user123");
        final WeekView week = weekView(tabs);
        // The tab is already showing 14 January when the new event for the 15th is added and
        // synced.
        show(week, 2027, Calendar.JANUARY, 14, 9);
        send("ServiceEventManagement.svc/AddEventString/", "<iOwningGroup>1</iOwningGroup><sName>Sportdag</sName>"
                + "<sLocation>Veld</sLocation><dtStartDate>2027-01-15T10:00:00</dtStartDate>"
                + "<dtEndDate>2027-01-15T13:00:00</dtEndDate><sDescription></sDescription>");
        ((SharedApplication) tabs.getApplication()).getAppDelegate().sSync.SyncLatestEvents();
        // Each retry redraws and rereads the rectangles, so the test passes once the view picks up
        // the synced event without being moved.
        waitFor("the new event", () -> draw(week).containsKey("Sportdag\nVeld"));
    }
}
