package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabBaseTest {

    @Test
    public void launcherOpensLoginWhenNobodyIsLoggedIn() {
        ActivityController<TabBase> controller = Robolectric.buildActivity(TabBase.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
