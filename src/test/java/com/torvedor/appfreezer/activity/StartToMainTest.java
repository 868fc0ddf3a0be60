/*
 * Drives the launch path end to end with device owner granted. The launcher class is resolved from
 * the package manager and OK is pressed, then the started intent is handed to MainScreen.open and
 * each tab's adapter is read back. rows formats every adapter entry as label, package and enabled
 * or frozen state; the test both prints these rows and compares them with the expected lists.
 */
package com.torvedor.appfreezer.activity;

import android.app.Activity;
import android.content.Intent;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;

import app.packages.AppEntry;
import app.freezer.helper.PackageManagerUtils;
import fragments.InstalledFragment;
import ui.AppListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity, as the README's start command does, and prints what
 * the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToMainTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    @Test
    public void okOpensMainAndTheFiveTabsFill() throws Exception {
        TestDevice.grantDeviceOwner();
        // The package manager supplies the launch intent instead of the test naming StartActivity.
        // This checks that the manifest's launcher entry is the screen that has the OK button.
        Intent launch = TestDevice.context().getPackageManager().getLaunchIntentForPackage(TestDevice.context().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, which
        // also gives buildActivity a typed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
        start.findViewById(R.id.okie_bt).performClick();
        MainActivity main = MainScreen.open(shadowOf(start).getNextStartedActivity());

        System.out.println("Title: " + main.getTitle());
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) {
            String tab = String.valueOf(main.tabLayout.getTabAt(i).getText());
            tabs.add(tab);
            System.out.println("[" + tab + "]");
            for (String row : rows(MainScreen.adapter(main, i))) {
                System.out.println("  " + row);
            }
        }
        // Tab order matters: the indexes 0 to 4 used in the checks below depend on it.
        assertEquals("[Installed, Bloatware, System, Favorite, Search]", tabs.toString());
        // Each device app appears in exactly one of the first three tabs, while Favorite and
        // Search start empty.
        assertEquals("[Notes com.example.notes enabled]", rows(MainScreen.adapter(main, 0)).toString());
        assertEquals("[Facebook App Manager com.facebook.appmanager enabled]", rows(MainScreen.adapter(main, 1)).toString());
        assertEquals("[Calendar com.android.calendar enabled]", rows(MainScreen.adapter(main, 2)).toString());
        assertEquals(0, MainScreen.adapter(main, 3).getCount());
        assertEquals(0, MainScreen.adapter(main, 4).getCount());
    }

    public static List<String> rows(AppListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            AppEntry entry = adapter.getItem(i);
            rows.add(entry.getLabel() + " " + entry.getPackageName() + " "
                    + (PackageManagerUtils.isPackageEnabled(TestDevice.context(), entry.getPackageName()) ? "enabled" : "frozen"));
        }
        return rows;
    }
}
