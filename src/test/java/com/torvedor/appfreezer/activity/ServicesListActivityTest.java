/*
 * Tests the services screen with a package whose services come from a real APK. setUp builds that
 * APK with aapt from a small manifest declaring two services and one receiver. It installs the
 * package through the shadow package manager with that APK as its source, and marks one service as
 * running. openServices goes from the main screen to the package's details, then through the
 * SERVICES button to ServicesListActivity. rows lays the list out and renders each row as text.
 * The tests check the listing, the per-row and all-services switches with and without root, the
 * service details dialog, and search.
 */
package com.torvedor.appfreezer.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services of a package whose APK aapt builds from a small manifest, read the way the app
 * reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesListActivityTest {
    public static final String SYNC = "com.example.sync";
    /**
     * Declared in the manifest by a relative name, while PUSH_SERVICE uses a full class name in a
     * subpackage, so both forms of android:name are covered.
     */
    public static final ComponentName SYNC_SERVICE = new ComponentName(SYNC, SYNC + ".SyncService");
    public static final ComponentName PUSH_SERVICE = new ComponentName(SYNC, SYNC + ".push.PushService");

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        File dir = Files.createTempDirectory("sync").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        // The receiver is declared alongside the two services, yet only the services are counted
        // later, so the list must skip other component types.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + SYNC + "\">"
                + "<application><service android:name=\".SyncService\"/><service android:name=\"" + PUSH_SERVICE.getClassName() + "\"/>"
                + "<receiver android:name=\".BootReceiver\"/></application></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "sync.apk");
        // Needs an aapt binary on the PATH and the framework resources APK at that path. inheritIO
        // sends aapt's output to the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A non-zero exit code means no APK was built, so setup fails here rather than in a later,
        // less clear assertion.
        assertEquals(0, aapt.waitFor());
        PackageInfo info = new PackageInfo();
        info.packageName = SYNC;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SYNC;
        info.applicationInfo.nonLocalizedLabel = "Sync";
        // Both source paths point at the built APK, which is where the services are read from.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(TestDevice.context().getPackageManager()).installPackage(info);

        // Only SyncService is reported as running, so only its row should carry " running".
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = SYNC_SERVICE;
        shadowOf((ActivityManager) TestDevice.context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** Opens the package's details on the main screen, then its SERVICES button. */
    public static ServicesListActivity openServices() {
        MainActivity main = MainScreen.open();
        MainScreen.openDetails(main, 0, SYNC);
        // The details dialog counts 2 services, not 3, because the receiver is not a service.
        assertEquals("2 services", MainActivityTest.text(TestDevice.latestAlert(), R.id.dt_package_service_count));
        Button services = TestDevice.latestAlert().findViewById(R.id.show_service_bt);
        assertEquals("SERVICES (2)", services.getText().toString());
        services.performClick();
        // The button only records an intent under Robolectric, so the services screen is built
        // from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ServicesListActivity activity = Robolectric.buildActivity(ServicesListActivity.class, intent).setup().get();
        TestDevice.settle();
        return activity;
    }

    /** The rows as the list shows them: class name, full name, running, switch state. */
    public static List<String> rows(ServicesListActivity activity) {
        ListView list = activity.findViewById(R.id.services_listview);
        // Measuring and laying out at 480x800 makes the ListView create its child views; without
        // this, getChildCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes the class name, the full name, " running" when that marker is
            // visible, then " enabled" or " frozen" from the switch.
            rows.add(((TextView) row.findViewById(R.id.service_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.service_package_tv)).getText()
                    + (row.findViewById(R.id.service_running_tv).getVisibility() == View.VISIBLE ? " running" : "")
                    + (((SwitchCompat) row.findViewById(R.id.enable_disable_sw)).isChecked() ? " enabled" : " frozen"));
        }
        return rows;
    }

    public static SwitchCompat rowSwitch(ServicesListActivity activity, int position) {
        // Lays the list out first so that getChildAt returns a bound row.
        rows(activity);
        return ((ListView) activity.findViewById(R.id.services_listview)).getChildAt(position).findViewById(R.id.enable_disable_sw);
    }

    public static int state(ComponentName service) {
        // Reads the state from the package manager, independent of what the screen shows.
        return TestDevice.context().getPackageManager().getComponentEnabledSetting(service);
    }

    @Test
    public void listsTheServicesOfThePackageFromItsManifest() {
        ServicesListActivity activity = openServices();
        assertEquals("Sync Service", activity.getTitle().toString());
        // PushService is listed first, so index 1 in the tests below is SyncService.
        assertEquals("[PushService com.example.sync.push.PushService enabled, SyncService com.example.sync.SyncService running enabled]",
                rows(activity).toString());
    }

    @Test
    public void rowSwitchFreezesAndEnablesWithRoot() {
        TestDevice.grantRoot();
        ServicesListActivity activity = openServices();
        // With root, the first click disables SyncService for the user and toasts its class name.
        // The second click sets it to ENABLED explicitly rather than back to DEFAULT.
        rowSwitch(activity, 1).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, state(SYNC_SERVICE));
        assertEquals(activity.getString(R.string.service_disabled) + "SyncService", ShadowToast.getTextOfLatestToast());
        rowSwitch(activity, 1).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(SYNC_SERVICE));
    }

    @Test
    public void withoutRootTheSwitchIsRefusedAndSetBack() {
        TestDevice.grantDeviceOwner();
        ServicesListActivity activity = openServices();
        SwitchCompat rowSwitch = rowSwitch(activity, 1);
        rowSwitch.performClick();
        // Without root, the switch springs back to checked, a warning is toasted and the service
        // keeps its DEFAULT state. The all-services switch below is refused the same way.
        assertTrue(rowSwitch.isChecked());
        assertEquals(activity.getString(R.string.warning_require_r_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(SYNC_SERVICE));

        SwitchCompat all = activity.findViewById(R.id.service_all_sw);
        all.performClick();
        assertTrue(all.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(PUSH_SERVICE));
    }

    @Test
    public void allServicesSwitchFreezesThenEnablesEveryService() {
        TestDevice.grantRoot();
        ServicesListActivity activity = openServices();
        SwitchCompat all = activity.findViewById(R.id.service_all_sw);
        // Starts checked because every service is enabled.
        assertTrue(all.isChecked());
        all.performClick();
        // Polled, because the rows only change once the switch's work has finished.
        TestDevice.await(() -> rows(activity).toString().equals(
                "[PushService com.example.sync.push.PushService frozen, SyncService com.example.sync.SyncService running frozen]"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, state(PUSH_SERVICE));

        all.performClick();
        TestDevice.await(() -> state(PUSH_SERVICE) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                && state(SYNC_SERVICE) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Test
    public void afterTheAllServicesSwitchDuringASearchARowOpensItsOwnService() {
        TestDevice.grantRoot();
        ServicesListActivity activity = openServices();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The search narrows the list before the all-services switch is used.
        search.setQuery("SyncService", false);
        ((SwitchCompat) activity.findViewById(R.id.service_all_sw)).performClick();
        // After the switch, both rows show again. Tapping row 0 must open PushService, the service
        // actually shown there, rather than one from the earlier filtered list.
        TestDevice.await(() -> rows(activity).size() == 2);
        ListView list = activity.findViewById(R.id.services_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(PUSH_SERVICE.getClassName(), MainActivityTest.text(TestDevice.latestAlert(), R.id.dt_service_name));
    }

    @Test
    public void serviceDialogShowsTheServiceTogglesItAndSearchesTheWeb() {
        TestDevice.grantRoot();
        ServicesListActivity activity = openServices();
        rows(activity);
        ListView list = activity.findViewById(R.id.services_listview);
        // Tapping row 1 opens SyncService's dialog, whose fields show its full name, state,
        // running flag, class name and package.
        list.performItemClick(list.getChildAt(1), 1, 1);
        androidx.appcompat.app.AlertDialog dialog = TestDevice.latestAlert();
        assertEquals("com.example.sync.SyncService", MainActivityTest.text(dialog, R.id.dt_service_name));
        assertEquals("enabled", MainActivityTest.text(dialog, R.id.dt_service_state));
        assertEquals("Yes", MainActivityTest.text(dialog, R.id.dt_service_running));
        assertEquals("SyncService", MainActivityTest.text(dialog, R.id.dt_class_name));
        assertEquals(SYNC, MainActivityTest.text(dialog, R.id.dt_package_name));
        // The positive button toggles the service, here from enabled to disabled for the user.
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, state(SYNC_SERVICE));

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("frozen", MainActivityTest.text(TestDevice.latestAlert(), R.id.dt_service_state));
        // The negative button starts a web search whose query is "What is", the full name, the
        // class name and "Android".
        TestDevice.click(DialogInterface.BUTTON_NEGATIVE);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("What is com.example.sync.SyncService SyncService Android", search.getStringExtra("query"));
    }

    @Test
    public void searchFiltersByPackageOrClassName() {
        ServicesListActivity activity = openServices();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Matching ignores case. The query "example.sync" matches through the full names, so both
        // rows stay.
        search.setQuery("PUSH", false);
        assertEquals("[PushService com.example.sync.push.PushService enabled]", rows(activity).toString());
        search.setQuery("", false);
        assertEquals(2, rows(activity).size());
        search.setQuery("example.sync", false);
        assertEquals(2, rows(activity).size());
    }
}
