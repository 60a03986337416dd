/*
 * Shows the user's events in a week calendar from the WeekView library. loadData reads events from
 * the local database into appDelegate.aEvents; it runs at creation and again whenever the sync
 * model calls EventsUpdated. The week view then asks for each month through the month-change
 * listener, and updateWeekView turns that month's cached rows into coloured WeekViewEvents.
 * Tapping an event shows a dialog with its date and times, and EventSend asks the sync model for
 * events changed since the stored last-update time.
 */
package com.caltanex.laf.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.R;
import com.caltanex.laf.SharedApplication;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityEvents;
import com.caltanex.laf.net.ISyncModel;
import com.caltanex.laf.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleFragment extends Fragment implements ISyncModel.SyncModelEventsDelegate, WeekView.EventClickListener, MonthLoader.MonthChangeListener {

    public static Fragment getInstance() {
        return new ScheduleFragment();
    }

    private WeekView mWeekView;
    private AppDelegate appDelegate;


    /**
     * The listener registered with the week view. It and the fragment's own onMonthChange both
     * delegate to updateWeekView.
     */
    MonthLoader.MonthChangeListener mMonthChangeListener = new MonthLoader.MonthChangeListener() {
        @Override
        public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
            return updateWeekView(newYear, newMonth);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Creates a custom action bar
        setScheduleActionBar();

        View root = inflater.inflate(R.layout.activity_schedule, container, false);
        // Views are found before appDelegate is read, so mWeekView exists when loadData calls
        // notifyDatasetChanged.
        initViews(root);

        appDelegate = ((SharedApplication)getActivity().getApplication()).getAppDelegate();
        if (appDelegate !=null )
        {
            //Set Sync Model
            appDelegate.sSync.setDelegateEventsPage(this);
            // Registering as the events delegate routes EventsUpdated and EventSend here. Without
            // appDelegate no events are loaded and the calendar stays empty.
            loadData();
        }

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The action bar belongs to the activity, so it is rebuilt each time this fragment becomes
        // visible to the user, not only on creation.
        if (isVisibleToUser) {
            setScheduleActionBar();

        }
    }

    /**
     * The title text is fixed. The Today button scrolls the week view to the current date, so a
     * tap relies on initViews having set mWeekView.
     */
    public void setScheduleActionBar(){
        ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        View view = mInflater.inflate(R.layout.actionbar_schedule, null);

        TextView title = (TextView)view.findViewById(R.id.txt_action_title);
        title.setText("Skedule");

        Button today = (Button)view.findViewById(R.id.btn_today);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWeekView.goToToday();
            }
        });

        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    public void initViews(View v) {
        mWeekView = (WeekView) v.findViewById(R.id.weekView);

        // Set an action when any event is clicked.
        mWeekView.setOnEventClickListener(this);

        mWeekView.setMonthChangeListener(mMonthChangeListener);
        mWeekView.setScrollListener(new WeekView.ScrollListener() {
            public void onFirstVisibleDayChanged(Calendar oldFirstVisibleDay,
                                                 Calendar newFirstVisibleDay) {
            }
        });
        // Sets the spacing between overlapping events and around each event, then scrolls so 7 AM
        // is shown first.
        mWeekView.setOverlappingEventGap(10);
        mWeekView.setEventMarginVertical(5);
        mWeekView.goToHour(7.0);
        // Set up a date time interpreter to interpret how the date and time will be formatted in
        // the week view.
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                // Day headers use the full weekday name, full month name, two-digit day and
                // four-digit year, in the default locale.
                SimpleDateFormat df2 = new SimpleDateFormat("EEEE MMMM dd, yyyy");
                return df2.format(date.getTime());
            }
            @Override
            public String interpretTime(int hour) {
                // Maps 24-hour values to 12-hour labels: 0 gives "12 AM", 9 gives "9 AM", 12 gives
                // "12 PM" and 15 gives "3 PM".
                return hour > 11 ? (hour == 12 ? 12 : hour - 12) + " PM" : (hour == 0 ? "12 AM" : hour + " AM");
            }
        });

    }

    public String getEventTitle(Calendar time) {
        return "Event Title";
    }

    @Override
    public void EventsUpdated(boolean isSuccess) {
        DidChangeContent();
    }
    private void DidChangeContent()
    {
        // Any content change simply reloads all events from the database.
        loadData();
    }

    /**
     * Refreshes the cached events sorted by name, and has the week view ask for its months again
     * so that it shows them.
     */
    private void loadData() {
        GetChildren();
        DataService dsRead = new DataService(getActivity());

        List<DBEntity> aEvents = dsRead.GetListOfEntityNamed("Events", dsRead.GetSortNameDescriptorsFor("Events", true)); //Sort by Name
        appDelegate.aEvents = aEvents;
        // appDelegate.aEvents is replaced before notifyDatasetChanged, so the months the week view
        // requests again are built from the fresh rows.
        mWeekView.notifyDatasetChanged();
    }


    
    /**
     * Builds the events for one requested month from the cached rows. It returns an empty list
     * when appDelegate or its event list is not set yet, for instance if the week view asks for a
     * month before onCreateView has assigned appDelegate.
     */
    public List<WeekViewEvent> updateWeekView(int newYear, int newMonth) {
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

        if (appDelegate ==null || appDelegate.aEvents ==null) {
            return events;
        }

        for (DBEntity dbeRow : appDelegate.aEvents) {
            EntityEvents eEvents = (EntityEvents) dbeRow;
            // Both dates are parsed in one try; an event whose dates do not parse is left out.
            java.sql.Date sDate;
            java.sql.Date eDate;

            // Dates must be year-month-day, a literal T, then 24-hour hours and minutes.
            // parse(String) ignores trailing text such as seconds, and Locale.ROOT keeps parsing
            // independent of the device language.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT);
            try {
                sDate = new java.sql.Date(df.parse(eEvents.dStartDate).getTime());
                eDate = new java.sql.Date(df.parse(eEvents.dEndDate).getTime());
            } catch (Exception e) {
                continue;
            }

            // Initialize your calendar with the start date timestamp

            Calendar startDate_cal = Calendar.getInstance();
            // Calendar.getInstance uses the default time zone, so all fields are read in device
            // local time.
            startDate_cal.setTime(sDate);
            int startMonth = startDate_cal.get(Calendar.MONTH);
            int startHourOfDay = startDate_cal.get(Calendar.HOUR_OF_DAY);
            int startDay = startDate_cal.get(Calendar.DAY_OF_MONTH);
            int startMinute = startDate_cal.get(Calendar.MINUTE);
            int startYear = startDate_cal.get(Calendar.YEAR);

            // Initialize your calendar with the end date timestamp
            Calendar endDate_cal = Calendar.getInstance();
            endDate_cal.setTime(eDate);
            int endHour = endDate_cal.get(Calendar.HOUR_OF_DAY);
            int endMonth = endDate_cal.get(Calendar.MONTH);
            int endMinute = endDate_cal.get(Calendar.MINUTE);
            int endDay = endDate_cal.get(Calendar.DAY_OF_MONTH);
            int endYear = endDate_cal.get(Calendar.YEAR);


            // displayedDay only feeds the log line below.
            int displayedDay = mWeekView.getFirstVisibleDay().get(Calendar.DAY_OF_MONTH);

            Log.i("Schedule", "startMonth-" + startMonth + " newMonth =" + newMonth + " startDay =" + startDay + " displayedDay= " + displayedDay +" eventname=\"" + eEvents.sName + "\"");

            // Calendar.MONTH counts from 0 while newMonth counts from 1, hence the +1. An event
            // starting in March has MONTH 2 and is returned for newMonth 3 of the same year.
            // Events are placed only by their start month, so an event running into the next month
            // is not returned for that month.
            if ((startMonth + 1 == newMonth) && (startYear == newYear)) {

                // Starts from the current time and overwrites the date and time fields. Seconds
                // and milliseconds keep their current values, and the clone below inherits them.
                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, startHourOfDay);
                startTime.set(Calendar.DAY_OF_MONTH, startDay);
                startTime.set(Calendar.MINUTE, startMinute);
                startTime.set(Calendar.MONTH, startMonth);
                startTime.set(Calendar.YEAR, newYear);

                // Cloned from the start; hour, minute, day, month and year come from the end date.
                Calendar endTime = (Calendar) startTime.clone();
                endTime.set(Calendar.HOUR_OF_DAY, endHour);
                endTime.set(Calendar.MINUTE, endMinute);
                endTime.set(Calendar.DAY_OF_MONTH, endDay);
                endTime.set(Calendar.MONTH, endMonth);
                endTime.set(Calendar.YEAR, endYear);

                // Two-line title: the name, then the location.
                WeekViewEvent event = new WeekViewEvent(eEvents.iUID, eEvents.sName + "\n" + eEvents.sLocation, startTime, endTime);
                event.setId(eEvents.iUID);
                // Colours are applied in order, so later rules win. Own single events get
                // DEF_OwnColor and own multiple events get DEF_MultiColor. Any event that is not
                // the user's gets DEF_Color2, even if it is multiple.
                event.setColor(getResources().getColor(R.color.DEF_OwnColor));
                if (eEvents.isMultiple) {
                    event.setColor(getResources().getColor(R.color.DEF_MultiColor));
                }
                if (!eEvents.isOwnEvent) {
                    event.setColor(getResources().getColor(R.color.DEF_Color2));
                }

                events.add(event);
            }
        }

        return events;

    }

    /**
     * Shows a dialog titled with the event's two-line name. The message reads "<weekday>, <day>
     * <month> <year> from HH:mm to HH:mm", in 24-hour time with US month and day names. The date
     * is always the start date, even when the event ends on another day. Ok dismisses the dialog.
     */
    @Override public void onEventClick(WeekViewEvent event, RectF eventRect) {

        // Custom Dialog Box
        AlertDialog.Builder bd = new AlertDialog.Builder(getActivity());
        bd.setTitle(event.getName());

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.US);
        String sDate = dateFormat.format(event.getStartTime().getTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String sStartTime = timeFormat.format(event.getStartTime().getTime());
        String sEndTime = timeFormat.format(event.getEndTime().getTime());

        String message = sDate + " from " + sStartTime + " to " + sEndTime;

        if(TextUtils.isEmpty(message)){
            message = "No description provided";
        }
        bd.setMessage(message);
        bd.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        bd.show();
    }

    private void GetChildren()
    {
        DataService dsRead = new DataService(getActivity());

        //Setup sort for Children
        List<DBEntity> aChildren = dsRead.GetListOfEntityNamed("Children", dsRead.GetSortNameDescriptorsFor("Children", true)); //Sort by Name

    }

    @Override public void EventSend(boolean isSuccess)
    {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // Uses the stored "EventsLastUpdated" string, or the current date-time when none is
        // stored, as the point from which SyncEvents fetches. The flag passed in is ignored.
        String dtLastEventsDate = mPrefs.getString("EventsLastUpdated", Utils.getCurrentDateTime());
        appDelegate.sSync.SyncEvents(Utils.parseDate(dtLastEventsDate));
    }


    /**
     * Same behaviour as the field listener. The override is required because the fragment
     * implements MonthLoader.MonthChangeListener.
     */
    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        return updateWeekView(newYear, newMonth);
    }

}
