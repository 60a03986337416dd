/*
 * Supplies the five pages of a ViewPager by mapping each page index to a fragment. For positions 1
 * to 4 it picks the larger-layout fragment class when built for a tablet. Position 0 and any index
 * outside 0 to 4 give ScheduleFragment on every device. Each fragment comes from its class's
 * static getInstance.
 */
package com.caltanex.laf.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.caltanex.laf.AppDelegate;
import com.caltanex.laf.fragments.AlertsFragment;
import com.caltanex.laf.fragments.AlertsFragmentLarge;
import com.caltanex.laf.fragments.ChatFragment;
import com.caltanex.laf.fragments.ChatFragmentLarge;
import com.caltanex.laf.fragments.GroupFragment;
import com.caltanex.laf.fragments.GroupFragmentLarge;
import com.caltanex.laf.fragments.NewsFragment;
import com.caltanex.laf.fragments.NewsFragmentLarge;
import com.caltanex.laf.fragments.ScheduleFragment;

public class TabBaseAdapter extends FragmentPagerAdapter {

    private boolean isTablet;
    /**
     * Set only by the three-argument constructor; it stays null when the two-argument constructor
     * is used.
     */
    AppDelegate appDelegate;

    public TabBaseAdapter(FragmentManager fm, boolean isTablet, AppDelegate appDelegate) {
        super(fm);
        this.isTablet = isTablet;
        this.appDelegate = appDelegate;
    }

    public TabBaseAdapter(FragmentManager fm, boolean isTablet) {
        super(fm);
        this.isTablet = isTablet;
    }

    public static final int POST_LIST = 100;

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
     * position yet, so a page built once is reused rather than rebuilt.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment frag;
        switch (position) {
            case 0:
                frag = ScheduleFragment.getInstance();
                break;

            case 1:
            	// Example: on a tablet position 1 yields NewsFragmentLarge, on a phone
            	// NewsFragment.
            	if (isTablet) {
            		frag = NewsFragmentLarge.getInstance();
            	} else {
            		frag = NewsFragment.getInstance();
            	}
                break;

            case 2:
            	if (isTablet) {
            		frag = ChatFragmentLarge.getInstance();
            	} else {
            		frag = ChatFragment.getInstance();
            	}
                break;

            case 3:
            	if (isTablet) {
            		frag = AlertsFragmentLarge.getInstance();
            	} else {
            		frag = AlertsFragment.getInstance();
            	}
                break;

            case 4:
            	if (isTablet) {
            		frag = GroupFragmentLarge.getInstance();
            	} else {
            		frag = GroupFragment.getInstance();
            	}
                break;

            // Reached only if getCount is raised above 5 without adding a matching case.
            default:
            	frag = ScheduleFragment.getInstance();
                break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases 0 to 4 above, because the pager asks only for positions
        // below this count.
        return 5;
    }

}
