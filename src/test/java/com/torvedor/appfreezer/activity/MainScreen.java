/*
 * Drives MainActivity in tests the way a user would. open builds the activity and waits until the
 * application's package list is non-empty. adapter and list map a tab index to that tab fragment's
 * adapter and ListView, and row, openDetails, menu and select act on them. open, openDetails and
 * select end with TestDevice.settle, so callers see the screen after queued work has run.
 */
package com.torvedor.appfreezer.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;
import com.torvedor.appfreezer.configs.MyApplication;

import org.robolectric.Robolectric;

import ui.AppListAdapter;

/**
 * Drives MainActivity as a user would: opens it, reads its tabs and rows, and uses its menu.
 */
public final class MainScreen {

    public static MainActivity open() {
        // Opens with a plain explicit intent carrying no extras.
        return open(new Intent(TestDevice.context(), MainActivity.class));
    }

    /** Opens the main screen and waits until its package lists are loaded. */
    public static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for the app-wide package list to fill; without this, the tab adapters could still
        // be empty when a test reads them.
        TestDevice.await(() -> !MyApplication.getInstance().getAllApps().isEmpty());
        TestDevice.settle();
        return main;
    }

    public static AppListAdapter adapter(MainActivity main, int tab) {
        // 0 is installed, 1 bloatware, 2 system and 3 favourites. Every other value, including 4
        // or a negative index, falls through to the search tab.
        switch (tab) {
            case 0: return main.installedFragment.adapter;
            case 1: return main.bloatwareFragment.adapter;
            case 2: return main.systemFragment.adapter;
            case 3: return main.favoriteFragment.adapter;
            default: return main.searchFragment.adapter;
        }
    }

    public static ListView list(MainActivity main, int tab) {
        switch (tab) {
            case 0: return main.installedFragment.listView;
            case 1: return main.bloatwareFragment.listView;
            case 2: return main.systemFragment.listView;
            case 3: return main.favoriteFragment.listView;
            default: return main.searchFragment.listView;
        }
    }

    /** The row of the package on the tab, as the list binds it. */
    public static View row(MainActivity main, int tab, String packageName) {
        AppListAdapter adapter = adapter(main, tab);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getPackageName().equals(packageName)) {
                // Passing a null convertView makes the adapter inflate and bind a new row view,
                // detached from the list, for the matching position.
                return adapter.getView(i, null, list(main, tab));
            }
        }
        // Fails the test with the package and tab named when the package has no row there.
        throw new AssertionError(packageName + " is not on tab " + tab);
    }

    /** Taps the row of the package, which opens its details dialog. */
    public static void openDetails(MainActivity main, int tab, String packageName) {
        AppListAdapter adapter = adapter(main, tab);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getPackageName().equals(packageName)) {
                // Clicks through the ListView so its own item-click listener runs. The row,
                // position and id are passed, with the id equal to the position.
                list(main, tab).performItemClick(row(main, tab, packageName), i, i);
                TestDevice.settle();
                return;
            }
        }
        throw new AssertionError(packageName + " is not on tab " + tab);
    }

    public static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    public static void select(MainActivity main, int itemId) {
        // Calls onOptionsItemSelected directly instead of tapping the toolbar, so hidden items can
        // be selected too.
        main.onOptionsItemSelected(menu(main).findItem(itemId));
        TestDevice.settle();
    }

    /** What the activity started since the last call: component class names, else actions. */
    public static java.util.List<String> started(android.app.Activity activity) {
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent i = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity(); i != null;
                i = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) {
            // Robolectric hands back the most recently started intent first and removes it.
            // Inserting each one at the front restores start order and leaves the queue empty. An
            // intent without a component is recorded by its action.
            started.add(0, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return started;
    }

    private MainScreen() {
    }
}
