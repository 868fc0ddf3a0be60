/*
 * Drives the main screen through the MainScreen helpers and checks the lists in its tabs. Tab 0
 * holds user apps, tab 1 bloatware, tab 2 system packages, tab 3 favourites and tab 4 search
 * results. The tests cover reloads, checkbox freezing under each access level, favourites, and the
 * details dialog's fields and buttons. Background loads finish only after TestDevice.await or
 * settle, so the tests always read the adapters after one of those calls. Each test starts from
 * the three packages that TestDevice.setUp installs.
 */
package com.torvedor.appfreezer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;

import app.freezer.helper.PackageManagerUtils;
import app.packages.FavoritesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tabs, their rows and the details dialog of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    @Test
    public void swipeRefreshAndPackageBroadcastsReloadTheLists() {
        TestDevice.grantRoot();
        // Root is granted, and MainScreen.open runs only after that grant.
        MainActivity main = MainScreen.open();
        TestDevice.install("com.example.maps", "Maps", false);
        // A newly installed package shows only after a reload; with Notes and Maps, tab 0 expects
        // 2 rows.
        main.installedFragment.onRefresh();
        TestDevice.await(() -> MainScreen.adapter(main, 0).getCount() == 2);

        TestDevice.install("com.example.chat", "Chat", false);
        // The broadcast alone triggers a reload, with no onRefresh; rows come back sorted by label
        // as Chat, Maps, Notes.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        TestDevice.await(() -> MainScreen.adapter(main, 0).getCount() == 3);
        assertEquals("[Chat com.example.chat enabled, Maps com.example.maps enabled, Notes com.example.notes enabled]",
                StartToMainTest.rows(MainScreen.adapter(main, 0)).toString());
    }

    @Test
    public void refreshOnTheSearchTabKeepsTheResults() {
        // Both labels contain "weather", so the search on tab 4 finds 2 results.
        TestDevice.install("com.example.weather", "Weather", false);
        TestDevice.install("com.example.weatherradar", "Weather Radar", false);
        MainActivity main = MainScreen.open();
        SearchView search = (SearchView) MainScreen.menu(main).findItem(R.id.action_search).getActionView();
        search.setQuery("weather", false);
        TestDevice.settle();
        // The reload hands the Search tab new lists; the one it shows is not changed off the main thread.
        java.util.List<?> shown = MainScreen.adapter(main, 4).apps;
        // After the reload, the captured list still holds 2 items, the screen stays on tab 4, and
        // it still shows 2 results.
        main.searchFragment.onRefresh();
        TestDevice.settle();
        assertEquals(2, shown.size());
        assertEquals(4, main.currentTab);
        assertEquals(2, MainScreen.adapter(main, 4).getCount());
    }

    @Test
    public void rowCheckboxFreezesAsDeviceOwner() {
        TestDevice.grantDeviceOwner();
        MainActivity main = MainScreen.open();
        CheckBox box = MainScreen.row(main, 0, TestDevice.USER_APP).findViewById(R.id.checkBox1);
        // As device owner, the checkbox freezes USER_APP, and the toast names the frozen package.
        box.performClick();
        assertEquals("Frozen: " + TestDevice.USER_APP, ShadowToast.getTextOfLatestToast());
        assertFalse(PackageManagerUtils.isPackageEnabled(main, TestDevice.USER_APP));

        // The row is fetched again after freezing, and its checkbox now shows checked.
        box = MainScreen.row(main, 0, TestDevice.USER_APP).findViewById(R.id.checkBox1);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals("Enabled: " + TestDevice.USER_APP, ShadowToast.getTextOfLatestToast());
        assertTrue(PackageManagerUtils.isPackageEnabled(main, TestDevice.USER_APP));
    }

    @Test
    public void rowCheckboxFreezesThroughTheRootShell() {
        TestDevice.grantRoot();
        MainActivity main = MainScreen.open();
        // Under root, the system tab's checkbox freezes the package through the shell, leaving it
        // in DISABLED_USER.
        MainScreen.row(main, 2, TestDevice.SYSTEM_APP).findViewById(R.id.checkBox1).performClick();
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                main.getPackageManager().getApplicationEnabledSetting(TestDevice.SYSTEM_APP));
        View row = MainScreen.row(main, 2, TestDevice.SYSTEM_APP);
        // Once the package is frozen, the row's status view is visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_status).getVisibility());
    }

    @Test
    public void withoutAccessTheCheckboxIsRefusedAndReset() {
        MainActivity main = MainScreen.open();
        CheckBox box = MainScreen.row(main, 0, TestDevice.USER_APP).findViewById(R.id.checkBox1);
        // With NORMAL access the click is refused: the box reverts to unchecked and
        // package_disable_error_2 is shown as a toast.
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(main.getString(R.string.package_disable_error_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteStarAddsAndRemovesAcrossRestarts() {
        TestDevice.grantDeviceOwner();
        MainActivity main = MainScreen.open();
        // Starring the bloatware row adds it to favourites; after switching to tab 3 and settling,
        // that tab lists 1 package.
        MainScreen.row(main, 1, TestDevice.BLOAT_APP).findViewById(R.id.favorite_iv).performClick();
        assertEquals(main.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
        main.tabLayout.getTabAt(3).select();
        TestDevice.settle();
        assertEquals(1, MainScreen.adapter(main, 3).getCount());

        // A second MainActivity still lists the favourite, so it was stored rather than kept in
        // the first activity.
        MainActivity again = MainScreen.open();
        assertEquals(TestDevice.BLOAT_APP, MainScreen.adapter(again, 3).getItem(0).getPackageName());
        MainScreen.row(again, 3, TestDevice.BLOAT_APP).findViewById(R.id.favorite_iv).performClick();
        again.tabLayout.getTabAt(0).select();
        TestDevice.settle();
        // After the star is removed and the tabs are switched, favourites are empty and
        // FavoritesStore no longer contains the package.
        assertEquals(0, MainScreen.adapter(again, 3).getCount());
        assertFalse(new FavoritesStore().load(again).contains(TestDevice.BLOAT_APP));
    }

    @Test
    public void detailsDialogShowsThePackageAndItsButtonFreezes() {
        TestDevice.grantRoot();
        MainActivity main = MainScreen.open();
        MainScreen.openDetails(main, 1, TestDevice.BLOAT_APP);
        android.app.Dialog dialog = TestDevice.latestAlert();
        assertEquals("Facebook App Manager", text(dialog, R.id.dt_app_name));
        assertEquals(TestDevice.BLOAT_APP, text(dialog, R.id.dt_package_name));
        assertEquals("Bloatware", text(dialog, R.id.dt_package_tab));
        assertEquals("Enabled", text(dialog, R.id.dt_package_state));
        // The 2048-byte apk from TestDevice.install gives 2048 / 1048576 ≈ 0.00195 MB, which %.2f
        // formats to 0.00.
        assertEquals(String.format("%.2f", 2048 / (1024.0 * 1024.0)) + " MB", text(dialog, R.id.dt_package_size));
        assertTrue(text(dialog, R.id.dt_package_path).endsWith(".apk"));
        assertEquals("Installs and updates the Facebook apps in the background. Safe to freeze.", text(dialog, R.id.dt_package_description));
        // The package has no services, so the count reads 0 and the services button is disabled.
        assertEquals("0 service", text(dialog, R.id.dt_package_service_count));
        assertFalse(dialog.findViewById(R.id.show_service_bt).isEnabled());

        // The positive button freezes the package; reopening the dialog shows the state as Frozen.
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PackageManagerUtils.isPackageEnabled(main, TestDevice.BLOAT_APP));
        MainScreen.openDetails(main, 1, TestDevice.BLOAT_APP);
        assertEquals("Frozen", text(TestDevice.latestAlert(), R.id.dt_package_state));
    }

    @Test
    public void overrideTextWinsOverTheDescription() {
        TestDevice.install("com.android.vending", "Play Store", true);
        MainActivity main = MainScreen.open();
        // For com.android.vending the dialog shows its own override text, while SYSTEM_APP gets
        // the generic system package warning.
        MainScreen.openDetails(main, 2, "com.android.vending");
        assertEquals("Google Play Store. Freezing it stops app updates and purchases.",
                text(TestDevice.latestAlert(), R.id.dt_package_description));
        MainScreen.openDetails(main, 2, TestDevice.SYSTEM_APP);
        assertEquals("This is System package, be careful to freeze this package",
                text(TestDevice.latestAlert(), R.id.dt_package_description));
    }

    @Test
    public void setAsBloatwareAndBackMovesThePackageBetweenTabs() {
        MainActivity main = MainScreen.open();
        MainScreen.openDetails(main, 2, TestDevice.SYSTEM_APP);
        // On tab 2 this button, confirmed with the neutral button, moves SYSTEM_APP to tab 1; tab
        // 1 then lists it with the bloatware package sorted by label, and tab 2 is empty.
        TestDevice.latestAlert().findViewById(R.id.set_non_bloatware_bt).performClick();
        TestDevice.click(DialogInterface.BUTTON_NEUTRAL);
        TestDevice.settle();
        assertEquals("[Calendar com.android.calendar enabled, Facebook App Manager com.facebook.appmanager enabled]",
                StartToMainTest.rows(MainScreen.adapter(main, 1)).toString());
        assertEquals(0, MainScreen.adapter(main, 2).getCount());

        MainScreen.openDetails(main, 1, TestDevice.SYSTEM_APP);
        Button back = TestDevice.latestAlert().findViewById(R.id.set_non_bloatware_bt);
        assertEquals(main.getString(R.string.set_non_bloatware_bt), back.getText().toString());
        // On tab 1 the same button, confirmed with the positive button, moves the package back,
        // leaving one package in each tab.
        back.performClick();
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        TestDevice.settle();
        assertEquals(1, MainScreen.adapter(main, 2).getCount());
        assertEquals(1, MainScreen.adapter(main, 1).getCount());
    }

    public static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
