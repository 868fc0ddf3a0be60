/*
 * Lets the user choose which installed packages a home-screen widget acts on, and give the widget
 * a title. onCreate reads the widget id, then loads installed applications in a ProgressTask. It
 * builds one label-sorted list and derives bloatware, system and user sublists into static fields,
 * and only then builds the four-tab pager. showDetailDialog, given an AppDetails, toggles that
 * package in PackageWidgetStore for the current widget and refreshes every tab. The toolbar search
 * fills the search list from the same data. The OK button asks for a title, saves it and returns
 * RESULT_OK with the widget id.
 */
package com.torvedor.appfreezer.widget;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torvedor.appfreezer.R;

import constants.TabIds;

import d7.BloatwareFragment;
import d7.InstalledFragment;
import d7.SearchFragment;
import d7.SystemFragment;

import androidx.appcompat.app.AppCompatActivity;

import app.packages.AppDetails;
import app.packages.AppEntry;
import app.packages.AppNameOverrides;
import app.packages.BloatwareRegistry;
import app.packages.DescriptionLookup;
import app.packages.FreezeList;
import app.packages.PackageWidgetStore;

import app.freezer.helper.AppUtils;
import app.freezer.helper.ProgressTask;
import app.freezer.helper.WidgetUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import androidx.core.view.MenuItemCompat;

import ui.TabsPagerAdapter;

public class MyWidgetConfigureActivity extends AppCompatActivity {

    // UI elements
    public AlertDialog dialog;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * The widget being configured, read by updateWidget, showDetailDialog and the OK handler. It
     * is static, so it is one value for the whole process rather than one per activity instance.
     */
    public static int widgetId;
    /**
     * These lists are null until the background load in onCreate fills them. allApps is the sorted
     * full list; the others are new lists holding the same AppEntry objects. searchResults is
     * replaced on every non-empty query.
     */
    public static List allApps;
    public static List recommendedApps;
    public static List systemApps;
    public static List userApps;
    public static List searchResults;

    public PackageManager packageManager;
    public PackageWidgetStore widgetStore;

    /**
     * Stays null until onCreateOptionsMenu finds the menu's action view.
     */
    public SearchView searchView = null;
    public SearchView.OnQueryTextListener queryTextListener;
    /**
     * Index of the selected tab, written only by the TabLayout listener. The search handler
     * compares it with TabIds.SEARCH so it reselects the Search tab only when needed.
     */
    public int tabPosition;

    /**
     * Created in setupViewPager once the app lists are loaded. refreshTab skips any that is still
     * null.
     */
    public InstalledFragment installedFragment;
    public BloatwareFragment bloatwareFragment;
    public SystemFragment systemFragment;
    public SearchFragment searchFragment;


    /**
     * Clears the field even when the dialog was not showing, so a second call does nothing. Any
     * exception from dismissing is only logged.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }
    }

    /**
     * Adding few initial tabs to viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        // With four pages, a limit of 5 keeps every page attached once created, including pages
        // off screen.
        viewPager.setOffscreenPageLimit(5);
        // Pages must be added in the order initTabIds assigns: Installed 0, Bloatware 1, System 2,
        // Search 3. Tab selection and refreshTab address pages by those numbers.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        installedFragment = new InstalledFragment();
        adapter.addFragment(installedFragment, "Installed");
        bloatwareFragment = new BloatwareFragment();
        adapter.addFragment(bloatwareFragment, "Bloatware");
        systemFragment = new SystemFragment();
        adapter.addFragment(systemFragment, "System");
        searchFragment = new SearchFragment();
        adapter.addFragment(searchFragment, "Search");
        viewPager.setAdapter(adapter);
    }

    /**
     * Stores the full, untrimmed name as the widget's title before any shortening, then asks
     * WidgetUtils to redraw this widget id. A name over 12 characters is cut to 12 plus an
     * ellipsis for the text set on mView: "Social Media Apps" becomes "Social Media...".
     * Exceptions are logged and the caller carries on.
     */
    public void updateWidget(Context mContext, String name) {
        try {
            AppWidgetManager mAppWidgetManager;
            RemoteViews mView;
            mView = new RemoteViews(mContext.getPackageName(), R.layout.widget_layout);
            widgetStore.setTitle(widgetId, name);
            if (name.length() > 12) {
                name = name.substring(0, 12) + "...";
            }
            mView.setTextViewText(R.id.widgetName_tv, name);
            mAppWidgetManager = AppWidgetManager.getInstance(mContext);
            WidgetUtils.updateWidget(mContext, mAppWidgetManager, widgetId);
        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }
    }

    /**
     * Build list all installed packages
     */
    public final List buildAppList(List apps) {
        // Turns each ApplicationInfo into an AppEntry. A package whose process name FreezeList
        // reports as frozen is skipped, so it reaches no tab and no search. A package that throws,
        // for example while its label loads, is logged and left out, and the loop continues.
        ArrayList installedApps = new ArrayList();
        ApplicationInfo app;
        AppEntry entry;

        Iterator it = apps.iterator();

        while (it.hasNext()) {
            app = (ApplicationInfo) it.next();
            try {
                if (FreezeList.isFrozen(app.processName)) {
                    continue;
                }
                entry = new AppEntry();
                entry.setPackageName(app.packageName);
                entry.setLabel(app.loadLabel(packageManager).toString());
                entry.setAppInfo(app);
                // The user and system filters test the FLAG_SYSTEM bit of these flags.
                entry.setFlags(app.flags);
                installedApps.add(entry);
            } catch (Exception e) {
                Log.e("MyWidgetConfigureActivity", "Exception: ", e);
            }
        }
        try {
            // Sorts case-insensitively by label: "camera" and "Calendar" compare as "camera" and
            // "calendar", so Calendar comes first. A null label throws inside the comparator; the
            // exception is logged and the list is still returned, possibly unsorted.
            Collections.sort(installedApps, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compareByLabel((AppEntry) o1, (AppEntry) o2);
                }

                private int compareByLabel(AppEntry a1, AppEntry a2) {
                    String s1 = a1.getLabel().toLowerCase();
                    String s2 = a2.getLabel().toLowerCase();
                    return s1.compareTo(s2);
                }
            });
        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }
        return installedApps;
    }


    /**
     * Filter installed packages listed in the bloatware registry
     */
    public final List filterRecommendedApps(List apps) {
        // Keeps only entries whose package name is in BloatwareRegistry, in the input's label
        // order. An exception partway through is logged, and the entries gathered so far are
        // returned.
        List bloatwareApps = null;
        try {
            bloatwareApps = new ArrayList();
            Iterator it = apps.iterator();
            AppEntry entry;
            while (it.hasNext()) {
                entry = (AppEntry) it.next();
                if (entry != null && BloatwareRegistry.isBlocked(entry.getPackageName())) {
                    bloatwareApps.add(entry);
                }
            }
        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }
        return bloatwareApps ;
    }

    /**
     * Filter installed packages, get packages for USER only
     */
    public final List filterUserAppList(List apps) {
        // FLAG_SYSTEM is bit value 1, so the masked result is 0 or 1 and this keeps entries where
        // it is 0. Unlike filterSystemAppList, registry packages are not excluded, so a non-system
        // package in the registry appears in both the user and bloatware lists.
        List userApps = null ;
        try {
            userApps = new ArrayList();
            Iterator it = apps.iterator();
            AppEntry entry;
            while (it.hasNext()) {
                entry = (AppEntry) it.next();
                if (entry != null && (entry.getFlags() & ApplicationInfo.FLAG_SYSTEM) != 1) {
                    userApps.add(entry);
                }
            }
        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }
        return userApps ;
    }

    /**
     * Scans allApps linearly, ignoring case, and returns null when no entry matches, so callers
     * must check. Label and icon come from the matched entry. The description comes from
     * AppNameOverrides when that returns non-null, otherwise from DescriptionLookup.
     */
    public AppDetails findPackageDetail(String pn) {
        AppEntry appEntry = null;
        for (int i = 0; (i < allApps.size()); i++) {
            if (((AppEntry) allApps.get(i)).getPackageName().equalsIgnoreCase(pn)) {
                appEntry = (AppEntry) allApps.get(i);
                break;
            }
        }

        AppDetails ad = null;
        if (appEntry != null) {
            ad = new AppDetails();
            try {
                ad.setLabel(appEntry.getLabel());
                ad.setPackageName(pn);
                ad.setIcon(appEntry.getIcon());
                String desc = DescriptionLookup.getDescription(pn);
                String desc_override = AppNameOverrides.getOverride(pn);
                ad.setDescription(desc_override != null ? desc_override : desc);
                // Category 3 marks a system package. showDetailDialog checks for that exact value
                // to choose the cautionary recommendation.
                for (int i = 0; (i < systemApps.size()); i++) {
                    // Only packages kept by filterSystemAppList match here, so a system package
                    // that is also in BloatwareRegistry is not marked 3.
                    if (((AppEntry) systemApps.get(i)).getPackageName().equalsIgnoreCase(pn)) {
                        //found in system
                        ad.setCategory(3);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("MyWidgetConfigureActivity", "Exception: ", e);
            }
        }
        return ad;
    }

    /**
     * Filter installed packages, get packages for SYSTEM only
     */
    public final List filterSystemAppList(List apps) {
        // Requires the FLAG_SYSTEM bit and leaves out registry packages. A system package
        // therefore lands in exactly one of this list and the bloatware list.
        List systemApps = null ;
        try {
            systemApps = new ArrayList();
            Iterator it = apps.iterator();
            AppEntry entry;
            while (it.hasNext()) {
                entry = (AppEntry) it.next();
                // system apps that are not in the bloatware registry
                if (entry != null && (entry.getFlags() & ApplicationInfo.FLAG_SYSTEM) == 1 && !BloatwareRegistry.isBlocked(entry.getPackageName())) {
                    systemApps.add(entry);
                }
            }
        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }

        return systemApps ;
    }

    /**
     * Each check is separate, so a single id refreshes one fragment and TabIds.ALL refreshes all
     * four. A fragment not yet created is skipped. The first exception stops any refreshes still
     * to come.
     */
    public void refreshTab(int tabID) {
        try {
            //refresh installed pagers
            if (tabID == TabIds.INSTALLED || tabID == TabIds.ALL) {
                if (installedFragment != null) installedFragment.refresh();
            }
            //refresh prebloatware pagers
            if (tabID == TabIds.BLOATWARE || tabID == TabIds.ALL) {
                if (bloatwareFragment != null) bloatwareFragment.refresh();
            }
            //refresh system pagers
            if (tabID == TabIds.SYSTEM || tabID == TabIds.ALL) {
                if (systemFragment != null) systemFragment.refresh();
            }
            //refresh search pager
            if (tabID == TabIds.SEARCH || tabID == TabIds.ALL) {
                if (searchFragment != null) searchFragment.refresh();
            }
        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }
    }

    /**
     * Runs in onCreate before the pager exists, so the indices are set before any tab is selected
     * or refreshed.
     */
    public final void initTabIds() {
        TabIds.INSTALLED = 0;
        TabIds.BLOATWARE = 1;
        TabIds.SYSTEM = 2;
        TabIds.SEARCH = 3;
    }


    /**
     * Builds the detail dialog for one package and keeps it in the dialog field, so dismissDialog
     * and onDestroy can close it. The icon and the text are filled in separate try blocks, so a
     * failed icon load still leaves the name and description shown.
     */
    public  void showDetailDialog(final AppDetails details, final int position) {
        final MyWidgetConfigureActivity self = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_detail_package_widget, null);

        try {
            // When details carries no icon, one is loaded through packageManager and passed to
            // setIconFromDrawable, then read back for the image view.
            if (details.getIcon() == null) {
                details.setIconFromDrawable(details.getAppInfo().loadIcon(packageManager));
            }

            if (details.getIcon() != null) {
                ImageView imageView = dialogView.findViewById(R.id.dt_app_icon);
                imageView.setImageBitmap(details.getIcon());
            }
        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }

        try {
            if (details.getLabel() != null) {
                TextView tv = dialogView.findViewById(R.id.dt_app_name);
                tv.setText(details.getLabel());
            }

            if (details.getPackageName() != null) {
                TextView tv = dialogView.findViewById(R.id.dt_package_name);
                tv.setText(details.getPackageName());
            }

            String description = details.getDescription();

            if (description == null || description.isEmpty()) {
                if (details.getCategory() == 3) //system
                    description = "[" + "Recommendation" + "]" + " " + "This is System package, be careful to freeze this package";
                else
                    description = "[" + "Recommendation" + "]" + " " + "This package almost safe to freeze";
            }
            TextView tv = dialogView.findViewById(R.id.dt_package_description);
            tv.setText(description);
            // The search button passes both the label and the package name to AppUtils.searchWeb,
            // with this activity as context.
            dialogView.findViewById(R.id.google_it_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     AppUtils.searchWeb(self, details.getLabel(), details.getPackageName()) ;
                }
            });

        } catch (Exception e) {
            Log.e("MyWidgetConfigureActivity", "Exception: ", e);
        }

        builder.setView(dialogView);
        builder.setTitle("Detail");
        builder.setCancelable(true);
        // The button label reflects membership when the dialog is built. The click handler checks
        // membership again and toggles the current state: a package already in this widget's list
        // is removed, otherwise it is added. All tabs are then refreshed and the dialog is
        // dismissed.
        builder.setPositiveButton(widgetStore.containsPackage(widgetId, details.getPackageName()) ? "UNSELECT"  : "SELECT" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    if (!widgetStore.containsPackage(widgetId, details.getPackageName()) ) {
                        widgetStore.addPackage(widgetId, details.getPackageName());
                        Toast.makeText(MyWidgetConfigureActivity.this, "Selected", Toast.LENGTH_SHORT).show();
                    } else {
                        widgetStore.removePackage(widgetId, details.getPackageName());
                        Toast.makeText(MyWidgetConfigureActivity.this, "Unselected", Toast.LENGTH_SHORT).show();
                    }
                    refreshTab(TabIds.ALL);
                } catch (Exception e) {
                    Log.e("MyWidgetConfigureActivity", "Exception: ", e);
                }

                dismissDialog();
            }
        });

        dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResult(RESULT_CANCELED); // The resultValue should assume by default that the activity failed.

        setContentView(R.layout.activity_config_widget);

        initTabIds() ;

        // A missing EXTRA_APPWIDGET_ID key gives INVALID_APPWIDGET_ID. The activity then finishes
        // with the cancelled result set above.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // Both the OK handler and showDetailDialog read and write this store under widgetId, so it
        // is obtained before either can run.
        widgetStore = PackageWidgetStore.getInstance(this);

        // The OK button only opens a naming dialog, prefilled with the title already stored for
        // this widget. Saving and finishing happen in that dialog's positive button.
        findViewById(R.id.ok_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWidgetConfigureActivity.this);
                    alertDialogBuilder.setTitle(getString(R.string.setup_widget_name_title));
                    View mView = getLayoutInflater().inflate(R.layout.dialog_widget_addname, null);
                    final EditText nameField = mView.findViewById(R.id.widgetNameTV);
                    nameField.setText(widgetStore.getTitle(widgetId));
                    alertDialogBuilder.setView(mView);

                    alertDialogBuilder
                            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // Saves the title, marks the widget as set up and redraws
                                        // all widgets, then closes with RESULT_OK and the widget id.
                                        // An exception at any step is logged, and the activity stays open.
                                        String name = nameField.getText().toString().trim();
                                        updateWidget(MyWidgetConfigureActivity.this, name);
                                        widgetStore.setSetup(widgetId, true);
                                        Context context = MyWidgetConfigureActivity.this;
                                        CharSequence text = "Create Widget successful!";
                                        int duration = Toast.LENGTH_LONG;

                                        Toast toast = Toast.makeText(context, text, duration);
                                        toast.show();

                                        WidgetUtils.updateAllWidgets(MyWidgetConfigureActivity.this);
                                        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
                                        finish();
                                    } catch (Exception e) {
                                        Log.e("MyWidgetConfigureActivity", "Exception: ", e);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // Cancelling closes only the naming dialog; the
                                            // activity stays open with its selection intact.
                                            dialog.cancel();
                                        }
                                    });
                    // Held in the shared field, so onDestroy or dismissDialog closes this naming
                    // dialog.
                    dialog = alertDialogBuilder.create();
                    dialog.show();
                } catch (Exception e) {
                    Log.e("MyWidgetConfigureActivity", "Exception: ", e);
                }
            }
        });

        packageManager = getPackageManager();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_widget);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayShowTitleEnabled(true);
        viewPager = findViewById(R.id.viewpager_widget);

        tabLayout = findViewById(R.id.tabs_widget);

        // Only records the position; reselecting and unselecting do nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });


        // The lists are built in doInBackground, and the pager is built only in onPostExecute, so
        // tabs exist only after the lists are in place.
        new ProgressTask(MyWidgetConfigureActivity.this, "LOAD_APPS") {
            @Override
            public void doInBackground() {
                try {
                    // include uninstalled and disabled packages
                    List apps = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_COMPONENTS);
                    // allApps must be built first because every filter reads it. searchResults
                    // starts as an empty list that the search handler later clears and replaces.
                    allApps = buildAppList(apps);
                    recommendedApps = filterRecommendedApps(allApps);
                    systemApps = filterSystemAppList(allApps);
                    userApps = filterUserAppList(allApps);
                    searchResults = new ArrayList();
                } catch (Exception e) {
                    Log.e("MyWidgetConfigureActivity", "Exception: ", e);
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    MyWidgetConfigureActivity activity = MyWidgetConfigureActivity.this;
                    // setupWithViewPager takes its tabs from the adapter, so the adapter must be
                    // set on the pager first.
                    setupPager(activity, getViewPager(activity));
                    getTabLayout(activity).setupWithViewPager(getViewPager(activity));
                    //default select is BLOATWARE
                    getTabLayout(activity).getTabAt(TabIds.BLOATWARE).select();
                } catch (Exception e) {
                    Log.e("MyWidgetConfigureActivity", "Exception: ", e);
                }
            }
        }.onPreExecute();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_widget, menu);
        // The SearchView exists only once the menu is inflated, so search is wired here rather
        // than in onCreate. With no action view, no listener is attached.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Matches the lowercased query as a substring of each lowercased label or
                    // package name, in allApps' sorted order. The count is checked before each
                    // entry, so the loop stops after 31 matches: adding the 31st makes count 31,
                    // which exceeds 30. While allApps is null the filter stays empty.
                    String query = newText.toLowerCase();
                    if (query.length() > 0) {
                        List filter = new ArrayList();
                        int count = 0;
                        if (allApps != null) {
                            Iterator it = allApps.iterator();
                            AppEntry entry;
                            while (it.hasNext()) {
                                if (count > 30) {
                                    break;
                                } //only load few
                                entry = (AppEntry) it.next();
                                if (entry != null) {
                                    try {
                                        String label = entry.getLabel().toLowerCase();
                                        String packageName = entry.getPackageName().toLowerCase();
                                        if (label.contains(query) || packageName.contains(query)) {
                                            filter.add(entry);
                                            count++;
                                        }
                                    } catch (Exception e) {
                                        Log.e("MyWidgetConfigureActivity", "Exception: ", e);
                                    }
                                }
                            }
                        }

                        //update search pages view
                        searchResults.clear();
                        searchResults = filter;

                        if (getTabPosition(MyWidgetConfigureActivity.this) != TabIds.SEARCH)
                            getTabLayout(MyWidgetConfigureActivity.this).getTabAt(TabIds.SEARCH).select();
                        refreshTab(TabIds.SEARCH);
                    } else {
                        // Clearing the query returns to the Bloatware tab, the same default
                        // selected after loading.
                        getTabLayout(MyWidgetConfigureActivity.this).getTabAt(TabIds.BLOATWARE).select();
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any dialog still held, so none stays attached to the destroyed activity's window.
        dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reattaches the same query listener on every menu action.
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onOptionsItemSelected(item);
    }

    /**
     * These static methods read, set or forward to members of the given activity; none adds logic
     * of its own.
     */
    public static AlertDialog getDialog(MyWidgetConfigureActivity ac) {
        return ac.dialog;
    }

    public static PackageWidgetStore getWidgetStore(MyWidgetConfigureActivity ac) {
        return ac.widgetStore;
    }

    public static int getTabPosition(MyWidgetConfigureActivity ac) {
        return ac.tabPosition;
    }

    public static TabLayout getTabLayout(MyWidgetConfigureActivity ac) {
        return ac.tabLayout;
    }

    public static ViewPager getViewPager(MyWidgetConfigureActivity ac) {
        return ac.viewPager;
    }

    public static void setDialog(MyWidgetConfigureActivity ac, AlertDialog dialog) {
        ac.dialog = dialog;
    }

    public static void setTabPosition(MyWidgetConfigureActivity ac, int i) {
        ac.tabPosition = i;
    }

    public static List buildAppList(MyWidgetConfigureActivity ac, List apps) {
        return ac.buildAppList(apps);
    }

    public static void dismissDialog(MyWidgetConfigureActivity ac) {
        ac.dismissDialog();
    }


    public static List filterRecommendedApps(MyWidgetConfigureActivity ac, List apps) {
        return ac.filterRecommendedApps(apps);
    }

    public static List filterUserApps(MyWidgetConfigureActivity ac, List apps) {
        return ac.filterUserAppList(apps);
    }

    public static List filterSystemApps(MyWidgetConfigureActivity ac, List apps) {
        return ac.filterSystemAppList(apps);
    }

    public static void setupPager(MyWidgetConfigureActivity ac, ViewPager viewPager) {
        ac.setupViewPager(viewPager);
    }

}
