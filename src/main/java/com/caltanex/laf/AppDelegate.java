/*
 * Holds the app-wide session state that screens share: the cached entity lists, the selected
 * items, the current user's saved details and role flags, and one SyncModel. The constructor
 * restores the user from the "PREFS" preferences and seeds the sync with the user UID and the last
 * post UID. It then derives isCanSync from the saved UID and login. After that it starts two
 * repeating timers, which post sync work onto the UI thread whenever isCanSync is set. onResume
 * re-evaluates isCanSync from the UID and triggers an immediate round of syncs.
 */
package com.caltanex.laf;

import android.app.Activity;
import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.net.SyncModel;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppDelegate {

	private final String TAG = this.getClass().getSimpleName();

	public List<DBEntity> aManageGroups;
	public List<DBEntity> aGroups;
	public List<DBEntity> aChatGroups;
	public List<DBEntity> aAlerts;
	public List<DBEntity> aPosts;
	public List<DBEntity> aEvents;
	public List<DBEntity> aChats;

	/**
	 * These are selection indices and UIDs that screens set and read. ChatList, for example,
	 * matches sync callbacks against iSelectedChatGroupUID.
	 */
	public int iSelectedGroup;
	public int iSelectedGroupUID;
	public int iSelectedManageGroup;
	public int iSelectedManageGroupUID;
	public int iSelectedEvent;
	public int iSelectedEventUID;
	public int iSelectedAlert;
	public int iSelectedAlertUID;
	public int iSelectedPost;
	public int iSelectedPostUID;
	public int iSelectedChatGroup;
	public int iSelectedChatGroupUID;
	public int iSelectedAlertGroup;
	public int iSelectedAlertGroupUID;

	public String sSelectedGroupName;
	public String sCurrentTitle;
	public String sCurrentUser;
	public String sCurrentName;
	public String sCurrentSurname;

	public int iCurrentUserUID;

	public boolean isLoggedIn;
	public boolean isCanSync;
	public boolean isSyncChatStarted;
	public boolean isSyncStarted;

	public SyncModel sSync;

	public boolean isAdmin;
	public boolean isPowerUser;
	public boolean isAlertUser;

	public int iLastPostSynced;

	public NSDictionary dictStrings;

	/**
	 * The activity is kept for preference and resource access, and so that timer threads can hand
	 * work to runOnUiThread.
	 */
	private Activity context;

	ScheduledExecutorService scheduledExecutorService;

	public AppDelegate(Activity mainContext) {
		context = mainContext;

		isCanSync = false;
		isSyncStarted = false;
		isSyncChatStarted = false;
		isLoggedIn = false;
		// The base address for the services is read from the "ServicesPath" preference, with a
		// built-in fallback when it is unset.
		String path = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("ServicesPath", "http://services.example/PR-018-LAF/Services/");

		InputStream is = context.getResources().openRawResource(
				R.raw.afrikaans);
		try {
			// The plist resource is parsed into dictStrings. If parsing fails, the exception is
			// swallowed and dictStrings stays null.
			dictStrings = (NSDictionary) PropertyListParser.parse(is);
			is.close();
		} catch (Exception e) {
		}
		DataService dsRead = new DataService(context);

		sSync = new SyncModel(mainContext, path);
		// The sync model shares this DataService instance.
		sSync.dsRead = dsRead;

		isAdmin = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean(
				"CurrentIsAdmin", false);
		isPowerUser = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean(
				"CurrentIsPowerUser", false);

		isAlertUser = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean(
				"CurrentIsAlertUser", false);
		sCurrentSurname = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString(
				"CurrentSurname", "");
		sCurrentName = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString(
				"CurrentName", "");
		// get latest Post UID from PrefFile
		iLastPostSynced = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt(
				"LastPostSynced", 0);
		sCurrentUser = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString(
				"CurrentUser", "");
		iCurrentUserUID = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt(
				"CurrentUserUID", 0);

		sSync.iCurrentUserLoginUID = iCurrentUserUID;

		sSync.iLatestPostUID = iLastPostSynced;

		// A non-empty saved user name counts as logged in and also requests that user's login
		// details.
		if (sCurrentUser.length() > 0) {
			isLoggedIn = true;
			sSync.GetUserLoginDetailsFor(sCurrentUser);
		}

		// FIRST TIME SYNC
		if (iCurrentUserUID != 0) {
			isCanSync = true;
		} else {
			isCanSync = false;
		}

		// CheckIsLoggedIn can only raise isCanSync. A saved name with UID 0 still ends with
		// isCanSync true, and a UID with no name keeps true from the step above. Only with no name
		// and UID 0 does it stay false.
		CheckIsLoggedIn();

		// Both timers start whatever isCanSync is. Because each tick checks the flag, setting it
		// later starts syncing without rescheduling.
		StartBackgroundSyncing();
		StartChatBackgroundSyncing();

	}

	private void StartChatBackgroundSyncing() {

		// A single-thread pool whose first run is immediate, then every 30 seconds.
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// The work is posted to the UI thread, so the sync calls run on the main thread,
				// not on the pool thread.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isCanSync) {

							sSync.SyncLatestChats();
							sSync.SyncUnreadNumberChats();
						}

					}
				});
			}
		}, 0, 30, TimeUnit.SECONDS);

	}

	private void StartBackgroundSyncing() {

		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		// Alerts, posts and events sync on a slower cycle: first at once, then every 310 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (isCanSync) {

							sSync.SyncLatestAlerts();
							sSync.SyncLatestPosts();
							sSync.SyncLatestEvents();
							sSync.SyncUnreadNumberPosts();
							sSync.SyncUnreadNumberAlerts();
						}

					}
				});
			}
		}, 0, 310, TimeUnit.SECONDS);

	}

	public boolean CheckIsLoggedIn() {
		if (isLoggedIn) {
			isCanSync = true;
		}
		return isLoggedIn;
	}

	public void onResume() {
		// check if we need to sync
		if (iCurrentUserUID != 0) {
			sSync.iCurrentUserLoginUID = iCurrentUserUID;
			isCanSync = true;
			// Alerts themselves are not fetched here, only their unread count.
			sSync.SyncLatestPosts();
			sSync.SyncLatestChats();
			sSync.SyncLatestEvents();
			sSync.SyncUnreadNumberPosts();
			sSync.SyncUnreadNumberAlerts();
			sSync.SyncUnreadNumberChats();
		} else {
			isCanSync = false;
		}
	}

}
