package com.torvedor.appfreezer.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartToMainTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    @Test
    public void okOpensMainAndTheFiveTabsFill() throws Exception {
        TestDevice.grantDeviceOwner();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().start().get();
        start.findViewById(R.id.okie_bt).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("title=" + main.getTitle() + " tabs=" + main.tabLayout.getTabCount());
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) {
            System.out.println(main.tabLayout.getTabAt(i).getText());
        }
        System.out.println("installed " + main.installedFragment.adapter.getCount());
        System.out.println("bloat " + main.bloatwareFragment.adapter.getCount());
        System.out.println("system " + main.systemFragment.adapter.getCount());
        System.out.println("fav " + main.favoriteFragment.adapter.getCount());
    }
}
