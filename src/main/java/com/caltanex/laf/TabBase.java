/*
 * Runs the launcher screen, which shows five pages in a ViewPager with matching action-bar tabs
 * kept in step both ways. On the first start in the process it creates the AppDelegate, stores it
 * in SharedApplication and registers itself as the sync model's login delegate. On every create it
 * registers itself as the sync model's tab-base delegate. Each resume sends a logged-out user to
 * Login; otherwise it resumes the delegate and recounts the groups with unread news, chats and
 * alerts into the tab labels.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.caltanex.laf.adapters.TabBaseAdapter;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityGroups;
import com.caltanex.laf.net.ISyncModel;

/**
 * The launcher: the five tabs of TabBaseAdapter in a ViewPager, with the action bar's tabs to move
 * between them. Each tab's label carries the number of groups with unread items. With nobody
 * logged in it hands over to Login.
 */
public class TabBase extends FragmentActivity implements ISyncModel.SyncModelTabbaseDelegate,
        ISyncModel.SyncModelLoginDetailsDelegate, ActionBar.TabListener {

    /**
     * These are the base labels. showUnread rebuilds a label from them each time, so a count never
     * stacks onto an earlier one. The order must match the pager positions: 1 is news, 2 is chat
     * and 3 is alerts.
     */
    private static final String[] TAB_NAMES = {"Skedule", "Nuus", "Klets", "Waarskuwings", "Groepe"};

    private AppDelegate appDelegate;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedApplication application = (SharedApplication) getApplication();
        // Only the first launcher in the process creates the delegate. Later instances reuse it
        // along with the sync state it holds.
        if (application.appDelegate == null) {
            application.appDelegate = new AppDelegate(this);
            // Login has not opened in this process, so this screen answers the login delegate's
            // calls, such as a synced post asking for its attachments.
            application.appDelegate.sSync.setDelegateLogin(this);
        }
        appDelegate = application.appDelegate;
        // This is done on every create, not only the first, so the sync model is handed the
        // instance now on screen.
        appDelegate.sSync.setDelegateTabbaseDelegate(this);

        // A smallest width of 600dp or more counts as a tablet. commit() writes synchronously, so
        // the flag is stored before the pages built below can read it.
        boolean isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("isTablet", isTablet).commit();

        setContentView(R.layout.activity_tabbase);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabBaseAdapter(getSupportFragmentManager(), isTablet, appDelegate));

        final ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added in TAB_NAMES order, so a tab's position equals its page position, which
        // onTabSelected relies on.
        for (String name : TAB_NAMES) {
            bar.addTab(bar.newTab().setText(name).setTabListener(this));
        }
        // Swiping moves the selected tab here, and onTabSelected moves the pager the other way.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bar.setSelectedNavigationItem(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on each resume, not only on create. finish() takes the tabs off the back
        // stack, and the return skips the delegate's resume and the counts.
        if (!appDelegate.isLoggedIn) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        // The counts are redone on each resume because screens opened from the tabs can clear
        // isNotRead flags in the meantime.
        appDelegate.onResume();
        UnreadNumbersUpdatePosts();
        UnreadNumbersUpdateChats();
        UnreadNumbersUpdateAlerts();
    }

    /**
     * On a phone no tab reaches Login, which holds log out, resync and feedback.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // There is a single item, and onOptionsItemSelected opens Login whatever was chosen.
        menu.add("Instellings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the logged-out path, this does not finish, so Back returns to the tabs.
        startActivity(new Intent(this, Login.class));
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Counts the stored groups that have an unread row in the given table, as Login does.
     */
    private int countGroupsWithUnread(String sEntityName, String sGroupKey) {
        DataService dsRead = new DataService(this);
        int iTotalGroupsWithUnread = 0;
        // The outer query lists every stored group in priority order. The inner query filters the
        // table by the group's uid and an isNotRead of "true". This counts groups, not rows: five
        // unread chats in one group and one in another give 2.
        for (DBEntity entity : dsRead.GetListOfEntityNamed("Groups", dsRead.GetPrioritySortIDDescriptorsFor("Groups", true))) {
            EntityGroups eCurGroup = (EntityGroups) entity;
            if (dsRead.GetListOfEntityNamed(sEntityName, sGroupKey, "" + eCurGroup.iUID, "isNotRead", "true", null).size() > 0) {
                iTotalGroupsWithUnread++;
            }
        }
        return iTotalGroupsWithUnread;
    }

    private void showUnread(int iTab, int iGroupsWithUnread) {
        // For example, 2 groups with unread chats give "Klets (2)", and 0 gives plain "Klets".
        getActionBar().getTabAt(iTab).setText(iGroupsWithUnread > 0 ? TAB_NAMES[iTab] + " (" + iGroupsWithUnread + ")" : TAB_NAMES[iTab]);
    }

    @Override
    public void UnreadNumbersUpdatePosts() {
        // Posts point to their group through iOwningGroup, while chats and alerts use iGroupUID.
        showUnread(1, countGroupsWithUnread("Posts", "iOwningGroup"));
    }

    @Override
    public void UnreadNumbersUpdateChats() {
        showUnread(2, countGroupsWithUnread("Chats", "iGroupUID"));
    }

    @Override
    public void UnreadNumbersUpdateAlerts() {
        showUnread(3, countGroupsWithUnread("Alerts", "iGroupUID"));
    }

    /**
     * Neither callback needs any work on this screen.
     */
    @Override
    public void GroupsSynced() {
    }

    @Override
    public void LoginDetailsReceivedFromWS(DBEntity entity, boolean isValidUser) {
    }

    @Override
    public void GroupsSyncedForGroupUID(int iGroupUID) {
        // A group reported as synced has its posts, chats and other content fetched through the
        // shared sync model.
        appDelegate.sSync.SyncAllForGroup(iGroupUID);
    }

    @Override
    public void GetAttachmentFor(int iPostUID) {
        appDelegate.sSync.GetAttachmentFor(iPostUID);
    }
}
