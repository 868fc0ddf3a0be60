/*
 * Robolectric tests of the home-screen widget: placing it through ShadowAppWidgetManager,
 * configuring it in MyWidgetConfigureActivity, and pressing its freeze and enable buttons, which
 * start MyWidgetService. Package choices, titles and the set-up flag go into PackageWidgetStore,
 * keyed by widget id. The configuration screen writes them through its checkboxes, item dialogs
 * and name dialog, while press writes them directly and then refreshes all widgets. press runs the
 * started service by hand and returns the text of notification 1.
 */
package com.torvedor.appfreezer.widget;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;

import app.freezer.helper.PackageManagerUtils;
import app.packages.AppEntry;
import app.packages.PackageWidgetStore;
import app.packages.PreferenceStore;
import d7.WidgetListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Shadow of the widget manager, fetched again in setUp. It creates widgets and reads back the
     * views set for them.
     */
    public ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // This is a static field, so without this reset it would keep whatever id an earlier test
        // left in it.
        MyWidgetConfigureActivity.widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        widgets = shadowOf(AppWidgetManager.getInstance(TestDevice.context()));
    }

    /** Places a widget on the home screen; the host asks the provider to update it. */
    public int place() {
        // The returned id is the key for every PackageWidgetStore call and every getViewFor call
        // in these tests.
        return widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
    }

    /**
     * Gives labels only, in adapter order; unlike StartToMainTest.rows, it does not include the
     * enabled state.
     */
    public static List<String> rows(WidgetListFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            AppEntry entry = fragment.adapter.getItem(i);
            rows.add(entry.getLabel());
        }
        return rows;
    }

    public static View row(WidgetListFragment fragment, int position) {
        // A null convertView asks the adapter for a row view outside the list's own recycling.
        // Callers fetch the row again after each change to read its current checkbox.
        return fragment.adapter.getView(position, null, fragment.listView);
    }

    public static MyWidgetConfigureActivity configure(Intent intent) {
        MyWidgetConfigureActivity activity = Robolectric.buildActivity(MyWidgetConfigureActivity.class, intent).setup().get();
        // configure returns only after the await condition holds, meaning installedFragment and
        // its adapter are non-null, and after TestDevice.settle. Reading rows before this point
        // could meet a null fragment or adapter.
        TestDevice.await(() -> activity.installedFragment != null && activity.installedFragment.adapter != null);
        TestDevice.settle();
        return activity;
    }

    @Test
    public void unconfiguredWidgetButtonsOpenItsConfigurationScreen() {
        int id = place();
        // The widget is placed but not set up, so its disable button opens the configuration
        // screen for this id instead of starting the service.
        widgets.getViewFor(id).findViewById(R.id.widget_disable_iv).performClick();
        // The widget's click starts the activity from the application context, so the next started
        // activity is read from the application's shadow.
        Intent intent = shadowOf((android.app.Application) TestDevice.context()).getNextStartedActivity();
        assertEquals(MyWidgetConfigureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void configurationScreenSelectsPackagesAndNamesTheWidget() {
        int id = place();
        PackageWidgetStore store = PackageWidgetStore.getInstance(TestDevice.context());
        MyWidgetConfigureActivity activity = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The configuration screen opens on tab position 1, not on position 0.
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        assertEquals(Arrays.asList("Notes"), rows(activity.installedFragment));
        assertEquals(Arrays.asList("Facebook App Manager"), rows(activity.bloatwareFragment));
        assertEquals(Arrays.asList("Calendar"), rows(activity.systemFragment));

        CheckBox box = row(activity.bloatwareFragment, 0).findViewById(R.id.checkBox1);
        // A checkbox click saves at once, with no OK press: after the first click the store holds
        // the bloatware package, and after the second it holds an empty list.
        box.performClick();
        assertEquals(Arrays.asList(TestDevice.BLOAT_APP), store.getPackages(id));
        box.performClick();
        assertEquals(new ArrayList<>(), store.getPackages(id));

        ListView list = activity.systemFragment.listView;
        // Clicking a row, unlike clicking its checkbox, goes through a dialog that shows the app
        // name. The positive button reads SELECT when the package is not chosen and UNSELECT when
        // it is, and pressing it toggles the store entry.
        list.performItemClick(row(activity.systemFragment, 0), 0, 0);
        assertEquals("Calendar", ((TextView) TestDevice.latestAlert().findViewById(R.id.dt_app_name)).getText().toString());
        assertEquals("SELECT", TestDevice.click(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(store.containsPackage(id, TestDevice.SYSTEM_APP));
        // The row is rebuilt before the checkbox is read, so this checks that the adapter's
        // checked state follows the store after a dialog choice.
        assertTrue(((CheckBox) row(activity.systemFragment, 0).findViewById(R.id.checkBox1)).isChecked());
        list.performItemClick(row(activity.systemFragment, 0), 0, 0);
        assertEquals("UNSELECT", TestDevice.click(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(store.containsPackage(id, TestDevice.SYSTEM_APP));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_widget)).getMenu().findItem(R.id.action_search).getActionView();
        // After settle, typing a query moves the selection to tab 3, which holds the search
        // results, and "note" matches Notes.
        search.setQuery("note", false);
        TestDevice.settle();
        assertEquals(3, activity.tabLayout.getSelectedTabPosition());
        assertEquals(Arrays.asList("Notes"), rows(activity.searchFragment));

        // OK asks for a widget name in a dialog. Only its positive button saves the title and
        // marks the widget set up, and the activity then finishes with RESULT_OK and the widget
        // id, which is what the widget host expects from a configuration activity.
        activity.findViewById(R.id.ok_bt).performClick();
        ((EditText) TestDevice.latestAlert().findViewById(R.id.widgetNameTV)).setText("Morning freeze");
        TestDevice.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.isSetup(id));
        assertEquals("Morning freeze", store.getTitle(id));
        // The widget label is shortened: "Morning freeze", 14 characters long, shows as its first
        // 12 characters, "Morning free", followed by three dots.
        assertEquals("Morning free...", ((TextView) widgets.getViewFor(id).findViewById(R.id.widgetName_tv)).getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void openedWithoutAWidgetIdItClosesAtOnce() {
        // Only create runs, with no setup step and no EXTRA_APPWIDGET_ID, and the activity is
        // already finishing after onCreate.
        MyWidgetConfigureActivity activity = Robolectric.buildActivity(MyWidgetConfigureActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }

    /** Sets the widget up with the packages, then presses one of its buttons and runs the service. */
    public String press(int button, String... packages) {
        int id = place();
        PackageWidgetStore store = PackageWidgetStore.getInstance(TestDevice.context());
        // With no packages nothing is saved, which produces the empty-widget case.
        if (packages.length > 0) {
            store.savePackages(id, Arrays.asList(packages));
        }
        // Marking the widget set up and then refreshing all widgets makes its buttons start the
        // service instead of the configuration screen, unlike the unconfigured test.
        store.setSetup(id, true);
        store.setTitle(id, "Freeze");
        app.freezer.helper.WidgetUtils.updateAllWidgets(TestDevice.context());
        widgets.getViewFor(id).findViewById(button).performClick();
        Intent intent = shadowOf((android.app.Application) TestDevice.context()).getNextStartedService();
        // The service is created and onHandleIntent is called directly on the test thread, so its
        // work is done by the time the call returns.
        MyWidgetService service = Robolectric.buildService(MyWidgetService.class, intent).create().get();
        service.onHandleIntent(intent);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // The result text is read from notification id 1; null means nothing was posted under that
        // id.
        Notification result = shadowOf(manager).getNotification(1);
        // A result posted to a channel of importance none is never shown.
        assertTrue(result == null || manager.getNotificationChannel(result.getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
        return result == null ? null : result.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void disableButtonFreezesTheSelectedPackagesAndEnableButtonBringsThemBack() {
        TestDevice.grantDeviceOwner();
        // With device owner granted, both packages are frozen and the message counts them. The
        // freeze also sets the widget_change_flag preference to true.
        assertEquals("Frozen: 2 packages", press(R.id.widget_disable_iv, TestDevice.USER_APP, TestDevice.BLOAT_APP));
        assertFalse(PackageManagerUtils.isPackageEnabled(TestDevice.context(), TestDevice.USER_APP));
        assertFalse(PackageManagerUtils.isPackageEnabled(TestDevice.context(), TestDevice.BLOAT_APP));
        assertTrue(PreferenceStore.getInstance(TestDevice.context()).getBoolean("widget_change_flag", false));

        // With a single package, the enable message names the package instead of counting.
        assertEquals("Enabled: com.example.notes package", press(R.id.widget_enable_iv, TestDevice.USER_APP));
        assertTrue(PackageManagerUtils.isPackageEnabled(TestDevice.context(), TestDevice.USER_APP));
    }

    @Test
    public void aWidgetWithoutPackagesSaysSo() {
        TestDevice.grantRoot();
        assertEquals("No package to freeze!", press(R.id.widget_disable_iv));
    }

    @Test
    public void withoutRootOrDeviceOwnerNothingChanges() {
        // With neither root nor device owner, no notification is posted. The package also keeps
        // its default enabled setting, and the change flag stays false.
        assertEquals(null, press(R.id.widget_disable_iv, TestDevice.USER_APP));
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                TestDevice.context().getPackageManager().getApplicationEnabledSetting(TestDevice.USER_APP));
        assertFalse(PreferenceStore.getInstance(TestDevice.context()).getBoolean("widget_change_flag", false));
    }
}
