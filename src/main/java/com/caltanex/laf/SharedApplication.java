package com.caltanex.laf;

import android.app.Application;

/**
 * Holds the one AppDelegate of the process. TabBase, the launcher, creates it on its first start.
 */
public class SharedApplication extends Application {

    AppDelegate appDelegate;

    public AppDelegate getAppDelegate() {
        return appDelegate;
    }
}
