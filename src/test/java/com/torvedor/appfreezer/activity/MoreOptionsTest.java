/*
 * Tests the package details dialog's more-options dialog and its clear-data action. moreOptions
 * opens a package's details from a main-screen tab, taps the more-options button and returns the
 * newest dialog, which tests then click into. Checks cover the intents started, toasts, and files
 * created or deleted on disk. Root access and device-owner access give different outcomes for the
 * same buttons.
 */
package com.torvedor.appfreezer.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;
import com.torvedor.appfreezer.configs.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The details dialog's more options and clear data.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreOptionsTest {

    @Before
    public void setUp() {
        // Runs before every test; each test then grants the access it needs.
        TestDevice.setUp();
    }

    /**
     * Shared helper, public so other tests can reach the more-options dialog of any package on a
     * given tab.
     */
    public static androidx.appcompat.app.AlertDialog moreOptions(MainActivity main, int tab, String packageName) {
        MainScreen.openDetails(main, tab, packageName);
        TestDevice.latestAlert().findViewById(R.id.more_function_bt).performClick();
        return TestDevice.latestAlert();
    }

    @Test
    public void launchAndAppSettings() {
        // Gives the user app a main/launcher activity so the launch button can resolve it. The
        // system app gets none, and its launch button is expected to be hidden at the end of the
        // test.
        ComponentName launcher = new ComponentName(TestDevice.USER_APP, TestDevice.USER_APP + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestDevice.context().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(TestDevice.context().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        MainActivity main = MainScreen.open();

        moreOptions(main, 0, TestDevice.USER_APP).findViewById(R.id.more_launch_app_bt).performClick();
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
        // The next dialog button is reached through latestAlert again after the launch; it opens
        // the system settings page for the same package.
        TestDevice.latestAlert().findViewById(R.id.more_show_detail_bt).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + TestDevice.USER_APP, settings.getDataString());

        View launch = moreOptions(main, 2, TestDevice.SYSTEM_APP).findViewById(R.id.more_launch_app_bt);
        assertEquals(View.GONE, launch.getVisibility());
    }

    @Test
    public void rootUninstallBacksUpDeletesAndOffersAReboot() throws Exception {
        TestDevice.grantRoot();
        MainActivity main = MainScreen.open();
        // The APK path is read before uninstalling, so the test can check afterwards that the file
        // is gone.
        String apk = main.getPackageManager().getApplicationInfo(TestDevice.SYSTEM_APP, 0).sourceDir;
        moreOptions(main, 2, TestDevice.SYSTEM_APP).findViewById(R.id.more_uninstall_package_bt).performClick();
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        TestDevice.settle();

        // The APK is expected to be backed up as the package name, an underscore, the version and
        // ".apk" under the app's backup path before it is deleted.
        assertTrue(new File(MyApplication.getInstance().getBackupPath() + TestDevice.SYSTEM_APP + "_1.0.apk").exists());
        assertFalse(new File(apk).exists());
        // After the uninstall, a dialog titled "Reboot" is shown. Its positive button asks
        // ShellManager for exactly one reboot.
        assertEquals("Reboot", ((android.widget.TextView) TestDevice.latestAlert().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shell.ShellManager.rebootRequests);
    }

    @Test
    public void withoutRootASystemAppIsRefusedAndAUserAppGoesToTheSystemUninstaller() {
        TestDevice.grantDeviceOwner();
        MainActivity main = MainScreen.open();
        // Drops intents queued while the screen opened, so the null check below sees only what the
        // uninstall button started.
        shadowOf(main).clearNextStartedActivities();
        moreOptions(main, 2, TestDevice.SYSTEM_APP).findViewById(R.id.more_uninstall_package_bt).performClick();
        // Without root, a system app is refused with a warning toast and nothing is started.
        assertEquals(main.getString(R.string.warning_require_r_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A user app goes to the system uninstaller through ACTION_DELETE, which needs no root.
        moreOptions(main, 0, TestDevice.USER_APP).findViewById(R.id.more_uninstall_package_bt).performClick();
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + TestDevice.USER_APP, uninstall.getDataString());
    }

    @Test
    public void clearDataOfOnePackageAndOfAllFrozenOnes() throws Exception {
        TestDevice.grantRoot();
        MainActivity main = MainScreen.open();
        // A prefs.xml file in each app's data directory marks data that clearing should remove.
        File userData = new File(main.getPackageManager().getApplicationInfo(TestDevice.USER_APP, 0).dataDir, "prefs.xml");
        File bloatData = new File(main.getPackageManager().getApplicationInfo(TestDevice.BLOAT_APP, 0).dataDir, "prefs.xml");
        MainScreen.openDetails(main, 0, TestDevice.USER_APP);
        // Under root, the details dialog's negative button clears that package's data.
        TestDevice.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.clear_data_success_notify), ShadowToast.getTextOfLatestToast());
        assertFalse(userData.exists());

        // The user app's file is recreated, so the bulk clear below can be shown to leave
        // non-frozen packages alone.
        userData.createNewFile();
        // Freezing the bloatware package makes it the frozen package whose data the bulk clear
        // removes; the menu item is expected to be visible under root.
        MainScreen.row(main, 1, TestDevice.BLOAT_APP).findViewById(R.id.checkBox1).performClick();
        assertTrue(MainScreen.menu(main).findItem(R.id.menu_clear_data_disabled_package).isVisible());
        MainScreen.select(main, R.id.menu_clear_data_disabled_package);
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        TestDevice.settle();
        assertFalse(bloatData.exists());
        assertTrue(userData.exists());
    }

    @Test
    public void clearDataIsOfferedOnlyWithRoot() {
        TestDevice.grantDeviceOwner();
        MainActivity main = MainScreen.open();
        // With only device-owner access, both the bulk clear item and the details dialog's clear
        // button are hidden.
        assertFalse(MainScreen.menu(main).findItem(R.id.menu_clear_data_disabled_package).isVisible());
        MainScreen.openDetails(main, 0, TestDevice.USER_APP);
        assertEquals(View.GONE, TestDevice.latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
