/*
 * Tests the main screen's toolbar through Robolectric: the search view, the display and filter
 * dialogs, the bulk freeze and enable items, help and store links, self-uninstall, the pro
 * purchase, app lock and the RAM bar. Each test starts from TestDevice.setUp. It grants root or
 * device-owner access where the action needs it, opens MainActivity through MainScreen and
 * triggers a menu item or the search view. TestDevice.settle then drains queued work before the
 * test checks tabs, rows, toasts, started intents or saved preferences. Tab index 4 is the search
 * results tab. Rows are compared as the text StartToMainTest.rows builds, so the expected strings
 * depend on the packages TestDevice installs.
 */
package com.torvedor.appfreezer.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;

import app.freezer.helper.PackageManagerUtils;
import app.packages.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's action bar: search and the menu items.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        // Runs before every test; the tests below add packages, grants and system-service fakes on
        // top of the state it leaves.
        TestDevice.setUp();
    }

    @Test
    public void searchFillsTheSearchTabWithAtMost31Rows() {
        // Forty extra packages whose labels all contain "tool", which is more matches than the
        // search tab is expected to hold.
        for (int i = 0; i < 40; i++) {
            TestDevice.install("com.example.tool" + i, "Tool " + i, false);
        }
        MainActivity main = MainScreen.open();
        SearchView search = (SearchView) MainScreen.menu(main).findItem(R.id.action_search).getActionView();
        // The upper-case query still finds the label "Calendar", so matching ignores case. Typing
        // any query moves the screen to tab 4, where the results are listed.
        search.setQuery("CALEN", false);
        // Without settling, the search results may not yet be in the adapter when the assertions
        // run.
        TestDevice.settle();
        assertEquals(4, main.currentTab);
        assertEquals("[Calendar com.android.calendar enabled]", StartToMainTest.rows(MainScreen.adapter(main, 4)).toString());

        search.setQuery("tool", false);
        TestDevice.settle();
        // There are at least 40 matching labels, yet the tab holds 31 rows, so the result list is
        // capped at 31.
        assertEquals(31, MainScreen.adapter(main, 4).getCount());

        // Clearing the query leaves search mode and the screen lands on tab 1.
        search.setQuery("", false);
        TestDevice.settle();
        assertEquals(1, main.currentTab);
    }

    @Test
    public void displayOptionsAreSavedAndChangeTheRows() {
        TestDevice.grantDeviceOwner();
        MainActivity main = MainScreen.open();
        // Ticks the user app first so the test can later check that rebuilding the rows after the
        // dialog keeps the tick.
        MainScreen.row(main, 0, TestDevice.USER_APP).findViewById(R.id.checkBox1).performClick();
        MainScreen.select(main, R.id.action_sort);
        androidx.appcompat.app.AlertDialog dialog = TestDevice.latestAlert();
        ((CheckBox) dialog.findViewById(R.id.dialog_show_package_name_cb)).performClick();
        ((CheckBox) dialog.findViewById(R.id.dialog_show_app_status_cb)).performClick();
        // Confirming the dialog saves both unticked options and rebinds the rows without the
        // package name and status views.
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);

        // The default passed here is true, so reading false proves the option was written rather
        // than left unset.
        assertFalse(PreferenceStore.getInstance(main).getBoolean("pref_show_package_name", true));
        View row = MainScreen.row(main, 0, TestDevice.USER_APP);
        assertEquals(View.GONE, row.findViewById(R.id.app_package).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.app_status).getVisibility());
        assertTrue(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void filtersShowFrozenFavouriteAndRunningPackages() {
        TestDevice.grantDeviceOwner();
        // A running service registered under the system app's package makes that package the only
        // match for the running-service filter used at the end of the test.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(TestDevice.SYSTEM_APP, TestDevice.SYSTEM_APP + ".SyncService");
        shadowOf((ActivityManager) TestDevice.context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        MainActivity main = MainScreen.open();
        // Ticking the bloatware row under device-owner access freezes it, which makes it the one
        // row the frozen-package filter shows next.
        MainScreen.row(main, 1, TestDevice.BLOAT_APP).findViewById(R.id.checkBox1).performClick();

        MainScreen.select(main, R.id.action_filter);
        TestDevice.latestAlert().findViewById(R.id.filter_disabled_package).performClick();
        TestDevice.settle();
        // Filter results are shown on the search tab, except the favourites filter below, which
        // switches to tab 3.
        assertEquals(4, main.currentTab);
        assertEquals("[Facebook App Manager com.facebook.appmanager frozen]", StartToMainTest.rows(MainScreen.adapter(main, 4)).toString());

        MainScreen.select(main, R.id.action_filter);
        TestDevice.latestAlert().findViewById(R.id.filter_favorite_package).performClick();
        TestDevice.settle();
        assertEquals(3, main.currentTab);

        MainScreen.select(main, R.id.action_filter);
        TestDevice.latestAlert().findViewById(R.id.filter_package_has_running_service).performClick();
        TestDevice.settle();
        assertEquals("[Calendar com.android.calendar enabled]", StartToMainTest.rows(MainScreen.adapter(main, 4)).toString());
        // The running-service filter also raises a warning dialog. Its neutral button stores
        // running_services_warning_flag as false, and the true default in the read proves the
        // write.
        assertTrue(TestDevice.dialogMessage().contains("services are running"));
        TestDevice.click(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(PreferenceStore.getInstance(main).getBoolean("running_services_warning_flag", true));
    }

    @Test
    public void disableAllBloatwareAndEnableAllFrozen() {
        TestDevice.grantRoot();
        MainActivity main = MainScreen.open();
        // Under root, the disable-all-bloatware item asks for confirmation before it acts.
        MainScreen.select(main, R.id.menu_disable_allbloat);
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        TestDevice.settle();
        // The toast is the string resource followed by the count. A count of 1 means only the
        // bloatware package was frozen, while the system app stays enabled.
        assertEquals(main.getString(R.string.total_packages_disabled) + 1, ShadowToast.getTextOfLatestToast());
        assertFalse(PackageManagerUtils.isPackageEnabled(main, TestDevice.BLOAT_APP));
        assertTrue(PackageManagerUtils.isPackageEnabled(main, TestDevice.SYSTEM_APP));

        // Freezing the user app adds a second frozen package, so enable-all reports 2: the
        // bloatware package and the user app.
        MainScreen.row(main, 0, TestDevice.USER_APP).findViewById(R.id.checkBox1).performClick();
        MainScreen.select(main, R.id.menu_enable_allpackage);
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        TestDevice.settle();
        assertEquals(main.getString(R.string.total_packages_enabled) + 2, ShadowToast.getTextOfLatestToast());
        assertTrue(PackageManagerUtils.isPackageEnabled(main, TestDevice.BLOAT_APP));
        assertTrue(PackageManagerUtils.isPackageEnabled(main, TestDevice.USER_APP));
    }

    @Test
    public void helpWidgetInstructionsRateAndMoreApps() {
        TestDevice.grantDeviceOwner();
        MainActivity main = MainScreen.open();
        // The first launch starts HelpActivity. The second launch starts nothing, so help opens
        // automatically only once. MainScreen.started empties the queue each time, so the second
        // check sees only the new launch.
        assertTrue(MainScreen.started(main).contains(HelpActivity.class.getName()));
        MainActivity again = MainScreen.open();
        assertEquals(Collections.emptyList(), MainScreen.started(again));

        MainScreen.select(again, R.id.menu_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        MainScreen.select(again, R.id.menu_add_widget);
        Intent instructions = shadowOf(again).getNextStartedActivity();
        // Robolectric records the intent but does not start the activity, so the instructions
        // screen is built from that intent by hand. Its button is then expected to finish it.
        WidgetInstructionActivity widget = Robolectric.buildActivity(WidgetInstructionActivity.class, instructions).setup().get();
        widget.findViewById(R.id.okie_bt).performClick();
        assertTrue(widget.isFinishing());

        MainScreen.select(again, R.id.menu_rate_app);
        // Both store items start intents whose data is a market URI. The rate item's URI carries
        // this app's own package name.
        assertEquals("market://details?id=com.torvedor.appfreezer", shadowOf(again).getNextStartedActivity().getDataString());
        MainScreen.select(again, R.id.menu_more_app);
        assertEquals("market://apps/developer?id=ExampleDeveloper", shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void uninstallThisAppAfterConfirming() {
        MainActivity main = MainScreen.open();
        MainScreen.select(main, R.id.menu_uninstall_app);
        // The self-uninstall starts only after the positive button, and it targets this app's own
        // package.
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
        assertEquals("package:com.torvedor.appfreezer", intent.getDataString());
    }

    @Test
    public void buyProStaysUnpaidUntilAPurchaseIsRecorded() {
        // Without a recorded purchase, the buy item is visible. Confirming it toasts a failure and
        // keeps the plain title.
        MainActivity main = MainScreen.open();
        assertTrue(MainScreen.menu(main).findItem(R.id.menu_buy_pro_xml).isVisible());
        MainScreen.select(main, R.id.menu_buy_pro_xml);
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase not completed.", ShadowToast.getTextOfLatestToast());
        assertEquals("App Freezer", main.getTitle().toString());

        // recordPurchase on the activity's billing helper marks the purchase. After settling, the
        // title gains "Pro", the buy item hides and the premium preference is stored true.
        main.billingHelper.recordPurchase();
        TestDevice.settle();
        assertEquals("App Freezer Pro", main.getTitle().toString());
        assertFalse(MainScreen.menu(main).findItem(R.id.menu_buy_pro_xml).isVisible());
        assertTrue(PreferenceStore.getInstance(main).getBoolean("app_freezer_premium", false));
    }

    /**
     * The biometric manager is faked to report that authentication is possible, so the positive
     * button can turn the lock on. A later onResume then shows the biometric prompt, which is
     * found by its fragment tag. The negative button turns the lock off again.
     */
    @Test
    public void appLockTurnsTheBiometricPromptOnAndOff() {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(TestDevice.context().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        MainActivity main = MainScreen.open();
        MainScreen.select(main, R.id.menu_setup_app_lock);
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceStore.getInstance(main).getBoolean("pref_enable_biometric", false));
        main.onResume();
        TestDevice.settle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));

        MainScreen.select(main, R.id.menu_setup_app_lock);
        TestDevice.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PreferenceStore.getInstance(main).getBoolean("pref_enable_biometric", true));
    }

    @Test
    public void appLockNeedsABiometricOrDeviceCredential() {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(TestDevice.context().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Here the biometric manager reports that authentication is not possible, so confirming
        // the dialog leaves the lock preference false.
        MainActivity main = MainScreen.open();
        MainScreen.select(main, R.id.menu_setup_app_lock);
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PreferenceStore.getInstance(main).getBoolean("pref_enable_biometric", false));
    }

    @Test
    public void privacySettingsRamBarAndNotificationPermission() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1536 MB free of 4096 MB gives 1536 / 4096 = 0.375. The bar shows this as 38%, so the
        // percentage is rounded up from 37.5 rather than truncated.
        memory.availMem = 1536L * 1024 * 1024;
        memory.totalMem = 4096L * 1024 * 1024;
        shadowOf((ActivityManager) TestDevice.context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity main = MainScreen.open();
        TextView ram = main.findViewById(R.id.ram_usage_bar_tv);
        // Waits for the text rather than asserting at once, as it need not be set by the time open
        // returns.
        TestDevice.await(() -> "1536/4096 MB (38%)".equals(ram.getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ramBarLayout).getVisibility());

        assertTrue(MainScreen.menu(main).findItem(R.id.menu_privacy_setting).isVisible());
        // On this device the privacy item asks for the notification permission.
        MainScreen.select(main, R.id.menu_privacy_setting);

        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Opening a second activity requests no permission, so the request is tied to the menu
        // item, not to startup.
        MainActivity again = MainScreen.open();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
