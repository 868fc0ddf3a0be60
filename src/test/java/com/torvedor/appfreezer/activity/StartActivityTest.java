/*
 * Robolectric tests of the launcher screen, StartActivity. Each test starts from TestDevice.setUp
 * and then picks a privilege state: none, root granted through TestDevice.grantRoot, or su present
 * but refusing through RootChecker.setRoot. It then builds the activity through its whole
 * lifecycle and checks the shown version, the dialog text, the next started activity and whether
 * the screen finishes.
 */
package com.torvedor.appfreezer.activity;

import android.content.Intent;
import android.widget.TextView;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // Runs before each test; the root flags live in static RootChecker fields, which are
        // shared by all tests in the same process.
        TestDevice.setUp();
    }

    @Test
    public void withoutAccessOkShowsTheIntroAndStays() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        assertEquals("2.0.9", ((TextView) start.findViewById(R.id.app_version_tv)).getText().toString());
        start.findViewById(R.id.okie_bt).performClick();
        // With no access path, the expected outcome is a dialog instead of navigation. Its message
        // is only checked to contain the set-device-owner text, not matched as a whole.
        assertTrue(TestDevice.dialogMessage().contains("set-device-owner"));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
    }

    @Test
    public void grantedRootOpensTheMainScreenOnResume() {
        TestDevice.grantRoot();
        // setupActivity runs the activity up to resume, so with root granted the main screen is
        // started without any click.
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void rootNotGrantedWarns() {
        // su is present but does not grant: isRootGranted returns false because granted is false,
        // even though isRootAvailable is true, and this selects the warning path.
        root.RootChecker.setRoot(true, false);
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        assertTrue(TestDevice.dialogMessage().contains("no root access"));
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void uninstallMenuAsksTheSystemToUninstallTheApp() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.onOptionsItemSelected(new RoboMenuItem(R.id.menu_uninstall_app));
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
        // The data URI is package: followed by this app's own package name, which tells
        // ACTION_UNINSTALL_PACKAGE what to remove.
        assertEquals("package:com.torvedor.appfreezer", intent.getDataString());
    }
}
