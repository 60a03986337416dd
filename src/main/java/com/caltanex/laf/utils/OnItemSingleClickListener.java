/*
 * Item-click listener that forwards a click to onItemClicked only when at least two seconds have
 * passed since the previous click. The previous-click time starts at zero, so the first click
 * always goes through.
 */
package com.caltanex.laf.utils;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public abstract class OnItemSingleClickListener implements AdapterView.OnItemClickListener {

	private static final long MIN_DELAY_MS = 2000;
    private final String TAG = getClass().getSimpleName();
	private long mLastClickTime;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long now = System.currentTimeMillis();
		long lastClickTime = mLastClickTime;
		mLastClickTime = now;
		// The time is stored before this check, so ignored clicks also reset the wait. For clicks
		// at 1000, 2500 and 5000 ms, the second is dropped (1500 < 2000) and the third passes
		// (2500 after the second).
		if (now - lastClickTime < MIN_DELAY_MS) {
			// Too quick, don't do anything.
			Log.d(TAG, "onClick Clicked too quickly: ignored");


		} else {
			onItemClicked(parent, view, position, id); // Click event!
		}
	}

	public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id); // Forward event!
}
