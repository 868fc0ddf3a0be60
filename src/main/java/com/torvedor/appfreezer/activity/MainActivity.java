/*
 * Main screen of a package freezer. A background task loads every installed package and sorts it
 * into user, bloatware, system and favorite lists kept on the shared `MyApplication` object. Five
 * pager fragments show these lists and are redrawn through refreshFragments. Dialogs for details,
 * extra options, display settings and filters act on one package or on whole lists through
 * PackageManagerUtils, and what they allow depends on the detected access level. Every dialog is
 * stored in the single `dialog` field, which dismissDialog closes and clears. onCreate must run
 * initComponents and initViews before reloadPackageList; onResume starts the RAM timer and onPause
 * stops it.
 */
package com.torvedor.appfreezer.activity;

import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricManager;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import billing.BillingHelper;
import billing.BillingListener;

import com.google.android.gms.activity;
import com.google.android.material.tabs.TabLayout;
import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.configs.MyApplication;

import androidx.appcompat.app.AppCompatActivity;

import fragments.BloatFragment;
import fragments.FavoriteFragment;
import fragments.InstalledFragment;
import fragments.SearchFragment;
import fragments.SystemFragment;

import app.freezer.helper.AlertUtils;
import app.freezer.helper.AppRater;
import app.freezer.helper.AppUtils;
import app.freezer.helper.FileUtils;
import app.freezer.helper.HelpNavigator;
import app.freezer.helper.PackageManagerUtils;
import app.freezer.helper.PermissionUtils;
import app.freezer.helper.ProgressTask;
import app.freezer.helper.RebootDialog;
import app.freezer.helper.WidgetUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import reporting.ErrorReporter;

import app.packages.AccessLevel;
import app.packages.AppDetails;
import app.packages.AppEntry;
import app.packages.BloatwareRegistry;
import app.packages.BloatwareStore;
import app.packages.FavoritesStore;
import app.packages.PreferenceStore;

import refresh.PackageListRefresher;

import androidx.core.view.MenuItemCompat;

import ui.TabsPagerAdapter;

import consent.ResultMessage;
import constants.TabIds;

public class MainActivity
        extends AppCompatActivity {
    /**
     * Request codes passed to requestStoragePermission and matched in onRequestPermissionsResult.
     * The code decides whether a granted permission opens the import/export screen or resumes the
     * pending uninstall.
     */
    private static final int REQUEST_STORAGE_ON_IMPORT = 1001;
    private static final int REQUEST_STORAGE_ON_UNINSTALL = 1002;

    /**
     * Set to this activity in initComponents. Every dialog, toast and helper call here uses it, so
     * nothing may run before initComponents.
     */
    public Context context;
    /**
     * Shared holder of the full package list, the four tab lists, the search results, the selected
     * package and services, the premium flag and the sort mode. sortPackages and reloadPackageList
     * write to it; searchPackages and the filter actions read from it.
     */
    public MyApplication app;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public PreferenceStore prefs;
    public FavoritesStore favoritesStore;
    public BloatwareStore bloatwareStore;
    /**
     * Kept in fields by setupPagerTabs so refreshFragments can redraw a tab by index; they stay
     * null until initViews runs.
     */
    public InstalledFragment installedFragment;
    public BloatFragment bloatwareFragment;
    public SystemFragment systemFragment;
    public FavoriteFragment favoriteFragment;
    public SearchFragment searchFragment;
    /**
     * Created in initComponents before billing starts, because the billing callback reaches
     * updateTitleAndMenu, which calls refresh on it.
     */
    public PackageListRefresher packageRefresher;
    public SearchView searchView;
    public PackageChangeReceiver packageReceiver;
    /**
     * Each dialog method assigns the dialog it shows here, so dismissDialog only reaches the one
     * assigned last.
     */
    public AlertDialog dialog;
    public PackageManager packageManager;
    /**
     * Kept so the default branch of onOptionsItemSelected can attach the same listener to
     * searchView again.
     */
    public SearchView.OnQueryTextListener searchListener;

    public TextView ramUsageText;
    public ActivityManager activityManager;
    /**
     * One MemoryInfo object refilled by getMemoryInfo on every timer tick and then read on the UI
     * thread.
     */
    public ActivityManager.MemoryInfo memoryInfo;
    public RelativeLayout ramBarLayout;
    /**
     * Null whenever the monitor is stopped; startRamMonitor replaces it and stopRamMonitor cancels
     * and clears it.
     */
    public Timer ramTimer;

    /**
     * Index of the selected tab in the order setupPagerTabs adds them: 0 Installed, 1 Bloatware, 2
     * System, 3 Favorite, 4 Search. onTabSelected updates it, and reloadPackageList reselects it
     * after a reload.
     */
    public int currentTab = 1;
    public BillingHelper billingHelper;
    /**
     * Working copies edited by the display dialog; they are loaded from prefs when it opens and
     * written back only on OK.
     */
    public boolean showPackageName = true;
    public boolean showAppStatus = true;
    public CheckBox showPackageNameCheckBox;
    public CheckBox showAppStatusCheckBox;
    /**
     * Holds the package across an asynchronous permission request, so onRequestPermissionsResult
     * can call uninstallPackage once access is granted.
     */
    public String pendingPackageName;
    /**
     * Last lowercased search text, or null before any search. reloadPackageList runs it again when
     * the Search tab is selected; searchPackages returns an empty list for null.
     */
    public String currentQuery;

    /**
     * Does nothing when no dialog is stored. Otherwise it dismisses the dialog if it is still
     * showing and clears the field in both cases, so a second call does nothing. Exceptions are
     * only logged.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog=null;
            }
        }
        catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
    }

    /**
     * Stored tags are the package name plus ":::1" (forced bloat) or ":::2" (forced non-bloat),
     * and sortPackages reads them. For example, com.a.b ends up tagged only com.a.b:::1. After the
     * reload it lands in the Bloatware list if it has FLAG_SYSTEM; without that flag it stays in
     * the user list whatever its tag.
     */
    public final void setAsBloatware(String packageName) {
        // Remove both forced and default bloat tags to avoid duplicates
        bloatwareStore.remove(context, packageName + ":::1");
        bloatwareStore.remove(context, packageName + ":::2");

        // Add forced bloat tag
        bloatwareStore.add(context, packageName + ":::1");

        Toast.makeText(context, getString(R.string.set_as_bloatware_success), Toast.LENGTH_LONG).show();
        // The tag has no effect until sortPackages runs again, so the whole list is reloaded in
        // the background.
        reloadPackageList();
    }

    /**
     * Leaves only the ":::2" tag. In sortPackages this blocks the BloatwareRegistry match, so a
     * system package that the registry flags moves to the System list after the reload.
     */
    public final void setAsNonBloatware(String packageName) {
        // Remove both forced and default bloat tags to avoid duplicates
        bloatwareStore.remove(context, packageName + ":::1");
        bloatwareStore.remove(context, packageName + ":::2");

        // Add forced non-bloat tag
        bloatwareStore.add(context, packageName + ":::2");

        Toast.makeText(context, getString(R.string.set_non_bloatware_success), Toast.LENGTH_LONG).show();
        reloadPackageList();
    }


    /**
     * This method sets up the viewpager within the tab layout
     */
    public final void setupPagerTabs(ViewPager viewPager) {
        // With five pages, a limit of 5 keeps every page alive, so refreshFragments can reach
        // fragments whose tabs are not on screen.
        viewPager.setOffscreenPageLimit(5);
        // The order of addFragment calls below fixes the tab indices that currentTab,
        // refreshFragments and every getTabAt call rely on.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());

        installedFragment = new InstalledFragment();
        adapter.addFragment(installedFragment, "Installed");
        bloatwareFragment = new BloatFragment();
        adapter.addFragment(bloatwareFragment, "Bloatware");

        systemFragment = new SystemFragment();
        adapter.addFragment(systemFragment, "System");
        favoriteFragment = new FavoriteFragment();
        adapter.addFragment(favoriteFragment, "Favorite");
        searchFragment = new SearchFragment();
        adapter.addFragment(searchFragment, "Search");

        viewPager.setAdapter(adapter);
    }

    /**
     * Copies the text of the clicked view to the clipboard and confirms it with a toast. A view
     * that is not a TextView fails the cast, and the exception is only logged.
     */
    public void CopyPressed(View view) {
        try {
            TextView textView = (TextView)view;
            String text = textView.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("WPR", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Copied to clipboard: " + text, Toast.LENGTH_LONG).show();
        }
        catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
    }

    /*
     * Shows the details dialog of a package
     */
    public void showPackageDetails(final AppDetails details, final int position) {
        // The category picks the tab label and the bloat button: 1 Installed, 2 Bloatware,
        // anything else System. The inner try lets the dialog still open with whatever fields
        // were filled if one lookup throws.
        try {
            // Builds the view first and attaches the buttons afterwards, outside the inner try, so
            // the freeze toggle is still offered when a field lookup fails.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = getLayoutInflater();
            View textEntryView = factory.inflate(R.layout.dialog_detail_package, null);

            try {
                // The icon is loaded on first display and cached on the details object, so
                // reopening the same details skips loadIcon.
                if (details.getIcon() == null)
                    details.setIconFromDrawable(details.getAppInfo().loadIcon(packageManager));

                if (details.getIcon() != null)
                    ((ImageView) textEntryView.findViewById(R.id.dt_app_icon)).setImageBitmap(details.getIcon());

                if (details.getLabel() != null) {
                    ((TextView) textEntryView.findViewById(R.id.dt_app_name)).setText(details.getLabel());
                    // The selected label and package always follow the package opened last here,
                    // replacing earlier values.
                    app.setSelectedLabel(details.getLabel());
                }

                if (details.getPackageName() != null) {
                    ((TextView) textEntryView.findViewById(R.id.dt_package_name)).setText(details.getPackageName());
                    app.setSelectedPackage(details.getPackageName());
                }

                if (details.getCategory() == 1)
                    ((TextView) textEntryView.findViewById(R.id.dt_package_tab)).setText("Installed app");
                else if (details.getCategory() == 2)
                    ((TextView) textEntryView.findViewById(R.id.dt_package_tab)).setText("Bloatware");
                else
                    ((TextView) textEntryView.findViewById(R.id.dt_package_tab)).setText("System package");

                if (details.isFrozen())
                    ((TextView) textEntryView.findViewById(R.id.dt_package_state)).setText("Frozen");
                else
                    ((TextView) textEntryView.findViewById(R.id.dt_package_state)).setText("Enabled");

                if (details.getApkSize() != null)
                    ((TextView) textEntryView.findViewById(R.id.dt_package_size)).setText(details.getApkSize());

                if (details.getSourceDir() != null)
                    ((TextView) textEntryView.findViewById(R.id.dt_package_path)).setText(details.getSourceDir());

                // The fallback text depends on category 3 only. Category 3 gets the warning; every
                // other category, including values that the tab label shows as System, gets the
                // freeze-is-fine text.
                String description = details.getDescription();
                if (description == null || description.isEmpty()) {
                    if (details.getCategory() == 3)
                        description = "This is System package, be careful to freeze this package";
                    else
                        description = "This package is safe to freeze";
                }
                ((TextView) textEntryView.findViewById(R.id.dt_package_description)).setText(description);

                //Update info of packages and services
                app.setSelectedServices(AppUtils.getServicesOfPackage(context, details.getPackageName()));
                // The count is stored on app rather than passed in the Intent. The label uses the
                // plural only above one: 0 gives "0 service", 1 gives "1 service", 3 gives "3
                // services".
                int service_count = app.getSelectedServices().size();
                if (app.getSelectedServices().size()> 1)
                    ((TextView) textEntryView.findViewById(R.id.dt_package_service_count)).setText(service_count + " services");
                else
                    ((TextView) textEntryView.findViewById(R.id.dt_package_service_count)).setText(service_count + " service");

                //Google the package if you are not sure
                textEntryView.findViewById(R.id.google_it_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.searchWeb(context, details.getLabel(), details.getPackageName());
                    }
                });

                //Show the info of the service if this package has
                Button btService = (Button) textEntryView.findViewById(R.id.show_service_bt);
                // With no services the button stays disabled and has no listener, so
                // ServicesListActivity cannot be opened for this package.
                if (app.getSelectedServices().size() > 0) {
                    btService.setEnabled(true);
                    if (app.getSelectedServices().size() == 1)
                        btService.setText("SERVICE (1)");
                    else
                        btService.setText("SERVICES (" + service_count + ")");
                    btService.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Switch to ServicesListActivity
                            Intent servicesListActivity = new Intent(context, ServicesListActivity.class);
                            startActivity(servicesListActivity);
                        }
                    });
                } else {
                    btService.setEnabled(false);
                    btService.setText("SERVICE(0)");
                }

                //Set as bloatware or non-bloatware
                Button btSetBloat = (Button) textEntryView.findViewById(R.id.set_non_bloatware_bt);
                // Only the non-bloat listener receives the position, so its OK path can reopen
                // this dialog for the same tab; the bloat listener does not need it.
                if (details.getCategory() == 2) { //Set this package as Non-bloatware (category 2)
                    btSetBloat.setText(getString(R.string.set_non_bloatware_bt));
                    btSetBloat.setOnClickListener(new SetNonBloatwareClickListener(MainActivity.this, details, position));
                } else { //Set this package as Bloatware (category 1 or 3)
                    btSetBloat.setText(getString(R.string.set_as_bloatware_bt));
                    btSetBloat.setOnClickListener(new SetAsBloatwareClickListener(MainActivity.this, details));
                }

                Button btMoreFunc = (Button) textEntryView.findViewById(R.id.more_function_bt);
                btMoreFunc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Show more options dialog
                        showMoreOptions(details, position);
                    }
                });

            }
            catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                Log.e("MainActivity", "Exception: ", e);
            }

            builder.setView(textEntryView);
            builder.setCancelable(true);
            // The label reflects the enabled state at the moment the dialog opens. Both buttons
            // call the same togglePackageState, which reads the state again itself, then close the
            // dialog and refresh the tab at `position`.
            if (PackageManagerUtils.isPackageEnabled(context, details.getPackageName()))  //Toggle freeze button
                builder.setPositiveButton(R.string.disable_button,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { togglePackageState(details.getPackageName()); dismissDialog(); refreshFragments(position); }});
            else
                builder.setPositiveButton(R.string.enable_button,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { togglePackageState(details.getPackageName()); dismissDialog(); refreshFragments(position); }});

            // Shown only with ROOT. On success clearPackageData reopens the details dialog, and
            // refreshFragments(position) then redraws that tab.
            if (PackageManagerUtils.accessLevel == AccessLevel.ROOT) //Clear data button
                builder.setNegativeButton("CLEAR DATA",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { clearPackageData(details.getPackageName(), position); refreshFragments(position);}});
            dialog = builder.create();
            dialog.show();

        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    /*
    More package functions and tools
     */
    public void showMoreOptions(final AppDetails details, final int position) {
        // Opens a second dialog that replaces the details dialog in the `dialog` field, so Cancel
        // here closes only this one.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = getLayoutInflater();
            View textEntryView = factory.inflate(R.layout.dialog_detail_package_more, null);

            //hide button
            Button btnHide = (Button)textEntryView.findViewById(R.id.more_hide_package_bt);
            btnHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PackageManagerUtils.hidePackage(details.getPackageName()))
                        Toast.makeText(context, getString(R.string.hide_app_success), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, getString(R.string.hide_unhide_app_fail), Toast.LENGTH_LONG).show();
                }
            });

            Button btnUnhide = (Button)textEntryView.findViewById(R.id.more_unhide_package_bt);
            btnUnhide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PackageManagerUtils.unhidePackage(details.getPackageName()))
                        Toast.makeText(context, getString(R.string.unhide_app_success), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, getString(R.string.hide_unhide_app_fail), Toast.LENGTH_LONG).show();
                }
            });

            btnHide.setVisibility(View.GONE);
            btnUnhide.setVisibility(View.GONE);

            //btnLaunch button
            Button btnLaunch = (Button)textEntryView.findViewById(R.id.more_launch_app_bt);
            btnLaunch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtils.launchPackage(context, packageManager, details.getPackageName());
                }
            });
            //Available only for Visible Apps
            if (AppUtils.hasLaunchIntent(packageManager, details.getPackageName()))
                btnLaunch.setVisibility(View.VISIBLE);
            else
                btnLaunch.setVisibility(View.GONE);

            //show detail button
            Button btnDetails = (Button)textEntryView.findViewById(R.id.more_show_detail_bt);
            btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtils.openAppSettings(context, details.getPackageName());
                }
            });

            //uninstall button
            Button btnUninstall = (Button)textEntryView.findViewById(R.id.more_uninstall_package_bt);
            btnUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With ROOT, the APK itself is removed through uninstallPackage after a
                    // storage check. Without ROOT, system packages are refused with a toast and
                    // other packages go to the system uninstaller.
                    if (PackageManagerUtils.accessLevel == AccessLevel.ROOT) {

                        dismissDialog();
                        // Saved before the permission check because a granted request comes back
                        // later in onRequestPermissionsResult, which reads this field.
                        pendingPackageName = details.getPackageName();
                        // Step 1: Check for storage permission before continuing
                        if (!PermissionUtils.hasStorageAccess(context)) {
                            PermissionUtils.requestStoragePermission(context, REQUEST_STORAGE_ON_UNINSTALL);
                        } else {
                            uninstallPackage(pendingPackageName);
                        }
                    }
                    else if(details.isSystem()) {
                        //Does not allow to uninstall system package
                        Toast.makeText(context, getString(R.string.warning_require_r_permission), Toast.LENGTH_LONG).show();
                    }
                    else {
                        AlertUtils.uninstallPackage(context, details.getPackageName());
                    }
                }
            });

            builder.setView(textEntryView);
            builder.setCancelable(true);
            // The positive slot carries the Cancel label and only closes the dialog.
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { dismissDialog(); }});
            dialog = builder.create();
            dialog.show();
        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    /*
    Show sort_menu_selection dialog
     */
    public final void showSortDialog() {
        // Holds only two display toggles. Their values are read from prefs on every open, changed
        // in the fields while the dialog is up, and saved only by OK; closing any other way leaves
        // prefs as they were.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = getLayoutInflater();
            View mView = factory.inflate(R.layout.dialog_sort_selection, null);
            builder.setTitle(R.string.action_settings);
            builder.setView(mView);
            builder.setCancelable(true);
            //Initialize some elements
            showPackageNameCheckBox = (CheckBox) mView.findViewById(R.id.dialog_show_package_name_cb);
            showAppStatusCheckBox = (CheckBox) mView.findViewById(R.id.dialog_show_app_status_cb);

            //restore prefs
            showPackageName = prefs.getBoolean("pref_show_package_name", true);
            showAppStatus = prefs.getBoolean("pref_show_app_status", true);

            // Runs before the listeners are attached, so setting the saved values does not count
            // as a user change.
            refreshSortCheckBoxes();

            showPackageNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showPackageName = isChecked;
                    // setChecked with the value a box already has does not notify its listener
                    // again, so this call does not loop.
                    refreshSortCheckBoxes();
                }
            });

            showAppStatusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showAppStatus = isChecked;
                    refreshSortCheckBoxes();
                }
            });

            // The saved values take effect only when the fragments redraw, hence the refresh of
            // every tab after saving.
            builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        dismissDialog();
                        prefs.putBoolean("pref_show_package_name", showPackageName);
                        prefs.putBoolean("pref_show_app_status", showAppStatus);
                        //Reload current list
                        refreshFragments(TabIds.ALL);
                    } catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
                }
            });
            dialog = builder.create();
            dialog.show();
        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    /**
     * Starts a {@link Timer} to periodically update the RAM usage bar
     *
     * @param period the interval (millisec)
     */
    public final void startRamMonitor(int period) {
        // The first tick runs at once (delay 0) and then every `period` ms. Each call makes a new
        // Timer, so it must be paired with stopRamMonitor, which onPause does for the 2000 ms
        // monitor started in onResume.
        try {
            ramTimer = new Timer();
            ramTimer.schedule(new RamUsageTimerTask(), 0, period);
        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    /**
     * Stop the timer
     */
    public final void stopRamMonitor() {
        try {
            if (ramTimer != null) {
                ramTimer.cancel();
                ramTimer = null;
            }
        } catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
    }

    /**
     * Uninstall package activity
     */
    public void uninstallPackage(String packageName) {
        // The package is matched against app.getAllApps ignoring case, and the first match wins. A
        // package missing from the loaded list only gets the failure toast.
        try {
            AppEntry app_uninstall = null;
            for (AppEntry entry : app.getAllApps()) {
                if (entry.getPackageName().equalsIgnoreCase(packageName)) {
                    app_uninstall = entry;
                    break;
                }
            }

            if (app_uninstall == null) { //don't find the package, no need to uninstall it anymore
                Toast.makeText(context, getString(R.string.uninstall_package_fail), Toast.LENGTH_LONG).show();
            } else {
                // With FLAG_SYSTEM set, the APK at publicSourceDir is deleted directly and
                // a reboot dialog follows. Otherwise the system uninstaller is used. In both cases
                // the APK is extracted first while the auto-backup pref is on (default true).
                if ((app_uninstall.getFlags() & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.uninstall_app));

                    LayoutInflater factory = getLayoutInflater();
                    View mView = factory.inflate(R.layout.dialog_uninstall_package, null);
                    builder.setView(mView);

                    ((TextView) mView.findViewById(R.id.message_tv)).setText(" - [" + app_uninstall.getLabel() + "]" + getString(R.string.uninstall_sys_app_noti));


                    final CheckBox cb_auto_backup = (CheckBox) mView.findViewById(R.id.auto_backup_cb);
                    cb_auto_backup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            prefs.putBoolean("auto_backup_apk_before_uninstall", isChecked);
                        }
                    });
                    // The listener is attached first, so restoring the saved value writes the pref
                    // back only when it differs from the box's initial state.
                    cb_auto_backup.setChecked(prefs.getBoolean("auto_backup_apk_before_uninstall", true));
                    // Effectively final copy that the click handler below can capture.
                    final AppEntry entryToUninstall = app_uninstall;
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismissDialog();
                            try {
                                if (prefs.getBoolean("auto_backup_apk_before_uninstall", true))
                                    AppUtils.extractApk(context, packageManager, entryToUninstall);
                                // The backup runs before the delete because the APK at
                                // publicSourceDir is gone afterwards. The list is then reloaded so
                                // the package disappears before the reboot prompt.
                                FileUtils.deleteSystemFile(context, entryToUninstall.getAppInfo().publicSourceDir);
                                reloadPackageList();
                                RebootDialog.showRebootDialog(context, MainActivity.this.dialog);
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(e);
                                Log.e("MainActivity", "Exception: ", e);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
                else {
                    if (prefs.getBoolean("auto_backup_apk_before_uninstall", true))
                        AppUtils.extractApk(context, packageManager, app_uninstall);
                    // A non-system package is backed up the same way and then handed to the system
                    // uninstaller, with no confirmation dialog of its own.
                    AlertUtils.uninstallPackage(context, app_uninstall.getPackageName());
                }
            }
        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    /**
     * This method update app's title and refresh menu(do it after a purchase or restore action)
     */
    public final void updateTitleAndMenu() {
        // Runs from onResume and from the billing callback. The title changes only when premium is
        // set, and invalidateOptionsMenu makes onCreateOptionsMenu run again so the buy item is
        // hidden.
        try {
            if (app.isPremium()) {
                String appTitle = getResources().getString(R.string.app_name_pro);
                setTitle(appTitle);
            }
            invalidateOptionsMenu(); //refresh menu
            packageRefresher.refresh();
        }
        catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
    }

    /**
     * Enable/disable the package
     */
    public void togglePackageState(String packageName) {
        // At NORMAL access it stops after a toast. Otherwise it reads the current state, calls
        // disable or enable, and reads the state again to decide between the success and error
        // toasts, rather than relying on a return value. Both failure directions show the same
        // error text, and any exception gives a toast with the package name.
        try {
            if(PackageManagerUtils.accessLevel == AccessLevel.NORMAL) {
                Toast.makeText(context, R.string.package_disable_error_2, Toast.LENGTH_LONG).show();
                return;
            }

            if (PackageManagerUtils.isPackageEnabled(context, packageName)) {  //Toggle freeze button
                PackageManagerUtils.disablePackage(context, packageName);
                if (!PackageManagerUtils.isPackageEnabled(context, packageName)) {
                    Toast.makeText(context, getString(R.string.package_details_package_disabled) + packageName, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.package_disable_error, Toast.LENGTH_LONG).show();
                }
            } else {
                PackageManagerUtils.enablePackage(context, packageName);
                if(PackageManagerUtils.isPackageEnabled(context, packageName)) {
                    Toast.makeText(context, getString(R.string.package_details_package_enabled) + packageName, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.package_disable_error, Toast.LENGTH_LONG).show();
                }
            }
        } catch(Exception e) {
            Log.e("MainActivity", "Exception: ", e);
            Toast.makeText(context, getString(R.string.package_details_package_error) + packageName, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method will show biometric authentication.
     */
    public final void showBiometricPrompt() {
        // The callbacks run on the main executor. Any error, including the user dismissing the
        // prompt, finishes the activity. A failed attempt keeps the prompt open. Success sets
        // autoRefresh to false, and onResume checks that flag before prompting again.
        Executor executor = androidx.core.content.ContextCompat.getMainExecutor(this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(MainActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                finish(); //Exit now
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                app.setAutoRefresh(false);
            }
        });

        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric Authentication")
                .setSubtitle("Authentication by using your biometric credential")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                .build();

        //Show biometricPrompt if it was enabled
        if(prefs.getBoolean("pref_enable_biometric", false))
            biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Only called from the ROOT-only Clear Data button. On success it rebuilds the details and
     * opens a new details dialog, which replaces the `dialog` field, so the user sees the
     * refreshed data.
     */
    public void clearPackageData(String packageName, int position) {
        if(PackageManagerUtils.clearData(packageName)) {
            AppDetails details = AppUtils.getAppDetails(context, app, packageName);
            showPackageDetails(details, position); //refresh
            Toast.makeText(context, getResources().getString(R.string.clear_data_success_notify), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, getResources().getString(R.string.clear_data_unsuccess_notify), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method open a dialog to notice user about clear data action
     */
    public final void showClearDataDialog() {
        // After OK, the background task clears data for every loaded package that is currently
        // disabled. The success toast is shown whatever clearData returned for each package.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.clear_data_warning_title);
        builder.setMessage(getString(R.string.clear_data_warning_content));

        // Add the buttons
        builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {  public void onClick(DialogInterface dialog, int id) {
            // Like every ProgressTask here, it is started by calling onPreExecute on the new
            // object.
            new ProgressTask(MainActivity.this.context, "CLEAR_DATA_TASK") {
                @Override
                public void doInBackground() {
                    for (AppEntry entry : app.getAllApps()) {
                        if ((entry != null) && (!PackageManagerUtils.isPackageEnabled(context, entry.getPackageName())))
                            PackageManagerUtils.clearData(entry.getPackageName());
                    }
                }

                @Override
                public void onPostExecute() {
                    //Show message
                    Toast.makeText(context, getResources().getString(R.string.clear_data_success_notify), Toast.LENGTH_LONG).show();
                }
            }.onPreExecute();
        }});

        builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {  public void onClick(DialogInterface dialog, int id) { }});
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Disable all applications under [Bloatware] tab
     */
    public void confirmDisableAllBloatware() {
        // getBloatwareApps is the Bloatware list built by sortPackages. progress counts only
        // disables that returned true. Null or empty names are skipped, and a failure on one entry
        // does not stop the rest.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_disable_all_bloat);
        builder.setMessage(R.string.menu_bloat_disable_conformation);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 new ProgressTask(MainActivity.this.context, "DISABLE_ALL_BLOATWARE") {
                    @Override
                    public void doInBackground() {
                        for (AppEntry entry : app.getBloatwareApps()) {
                            try {
                                String packageName = entry.getPackageName();
                                if(packageName != null && packageName.length() > 0) {
                                    if (PackageManagerUtils.disablePackage(MainActivity.this.context, packageName))
                                        progress ++;
                                }
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(e);
                                Log.e("MainActivity", "Exception: ", e);
                            }
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // Only tab 1 is refreshed and the lists are not reloaded, so disabled
                        // packages stay in the Bloatware list with their new state. The toast
                        // shows progress, for example "… 3" when three disables succeeded.
                        if(currentTab != 1) { //Not on [Bloatware] tab
                            tabLayout.getTabAt(1).select(); //switch to [Bloatware] Tab
                        }
                        //Update UI
                        refreshFragments(1);
                        Toast.makeText(context, getString(R.string.total_packages_disabled) + progress, Toast.LENGTH_LONG).show();
                    }
                }.onPreExecute();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Prevent SCREEN OFF for this activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); //Required!
        // Throws if there is no action bar, which would mean setSupportActionBar above did not
        // take effect.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        initComponents();

        //Register receiver to update package list
        registerPackageReceiver();

        //Init views and components for this activity
        initViews();

        AppRater.showRateDialogIfNeeded(context);

        //Update all widgets if any
        WidgetUtils.updateAllWidgets(context);

        //Detect access level
        AppUtils.detectAccessLevel(context);

        //Notify user about level of permission level of OWNER
        //Show a waring about this permission
        if(PackageManagerUtils.accessLevel == AccessLevel.DEVICE_OWNER) {
            if (prefs.getBoolean("show_eula_instruction_flag", true))
                AlertUtils.showEulaDialog(context, dialog, prefs);
            AlertUtils.showUninstallHelp(context, dialog, prefs);
        }

        //Show all installed packages in 5 tabs
        reloadPackageList();

        //auto show help
        if (PackageManagerUtils.accessLevel != AccessLevel.NORMAL)
            HelpNavigator.showHelpOnce(context, prefs, false);

        // Request Permission to POST_NOTIFICATIONS
        PermissionUtils.requestNotificationPermissionOnce(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.menu_buy_pro_xml).setVisible(!app.isPremium());

        MenuItem itemPrivacy = menu.findItem(R.id.menu_privacy_setting);
        if (app.getConsentManager() != null) {
            itemPrivacy.setVisible(app.getConsentManager().isPrivacyOptionsRequired());
        } else {
            itemPrivacy.setVisible(false);
        }

        //only support ROOT access level
        menu.findItem(R.id.menu_clear_data_disabled_package).setVisible(PackageManagerUtils.accessLevel == AccessLevel.ROOT);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (item != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Results go into the search results shown by the Search tab. Non-empty text moves
            // to tab 4 and refreshes it; empty text clears the results and returns to tab 1.
            // Lowercasing matches searchPackages, which lowercases only the labels and names.
            searchListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        // The query is lowercased once here and saved as currentQuery, so a reload
                        // can run the same search again.
                        newText = newText.toLowerCase();
                        currentQuery = newText;
                        if(newText.length() > 0) {
                            app.getSearchResults().clear();
                            app.setSearchResults(searchPackages(newText));
                            // The Search tab is selected only when another tab is showing, but tab
                            // 4 is refreshed in both cases so the new results appear.
                            if(currentTab != 4) {
                                tabLayout.getTabAt(4).select();
                            }
                            refreshFragments(4);
                        }
                        else {
                            app.getSearchResults().clear();
                            tabLayout.getTabAt(1).select();
                        }
                    }
                    catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                        Log.e("MainActivity", "Exception: ", e);
                    }

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true tells SearchView the submit was handled, so it does not start
                    // its default search action; results already follow each keystroke.
                    return true;
                }
            };
            searchView.setOnQueryTextListener(searchListener);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();

        //Free resources bound with billing framework
        billingHelper.release();
        try {
            // Unregister broadcast listeners
            if (packageReceiver != null)
                unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                return true;

            case R.id.action_filter:
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater factory = getLayoutInflater();
                    View mView = factory.inflate(R.layout.dialog_filter_selection, null);
                    builder.setView(mView);
                    builder.setTitle(getString(R.string.action_filter_title));
                    builder.setCancelable(true);

                    //All disabled packages of this device
                    mView.findViewById(R.id.filter_disabled_package).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismissDialog();
                            new ProgressTask(MainActivity.this.context, "GET_ALL_DISABLED_PACKAGES") {
                                @Override
                                public void doInBackground() {
                                    try {
                                        // Checks each loaded package's current enabled state one
                                        // by one; an exception for one package skips only that
                                        // package.
                                        ArrayList<AppEntry> disabled_list = new ArrayList<AppEntry>();
                                        for (AppEntry entry : app.getAllApps()) {
                                            if (entry != null) {
                                                try {
                                                    if (!PackageManagerUtils.isPackageEnabled(context, entry.getPackageName()))
                                                        disabled_list.add(entry);
                                                } catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
                                            }
                                        }

                                        app.setSearchResults(disabled_list);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPostExecute() {
                                    if(currentTab != 4) { //For search tab
                                        tabLayout.getTabAt(4).select();
                                    }
                                    refreshFragments(4); //refresh new list if it was changed
                                }
                            }.onPreExecute();
                        }
                    });

                    //All favorite package lists
                    mView.findViewById(R.id.filter_favorite_package).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                dismissDialog();
                                if (currentTab != 3) { //For favorite tab
                                    tabLayout.getTabAt(3).select();
                                }
                            } catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
                        }
                    });

                    //All packages are running on this device
                    mView.findViewById(R.id.filter_package_has_running_service).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismissDialog();

                            new ProgressTask(MainActivity.this.context, "RUNNING_SERVICES") {
                                @Override
                                public void doInBackground() {
                                    try {
                                        ArrayList<String> runningPackages = PackageManagerUtils.getRunningServicePackages(MainActivity.this);
                                        ArrayList<AppEntry> running_apps = new ArrayList<AppEntry>();
                                        for (AppEntry entry : app.getAllApps()) {
                                            // An entry is added once for each matching name in
                                            // runningPackages, so a name listed twice gives two
                                            // rows.
                                            for (String packName : runningPackages) {
                                                if (entry.getPackageName().equalsIgnoreCase(packName))
                                                    running_apps.add(entry);
                                            }
                                        }

                                        app.setSearchResults(running_apps);
                                    }
                                    catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
                                }

                                @Override
                                public void onPostExecute() {
                                    try {
                                        if(currentTab != 4) { //For search tab
                                            tabLayout.getTabAt(4).select();
                                        }
                                        refreshFragments(4); //refresh new list if it was changed
                                        //Show alert to user about result
                                        if (prefs.getBoolean("running_services_warning_flag", true) && app.getSearchResults().size() > 0)
                                            AlertUtils.showRunningServiceWarning(context, prefs, MainActivity.this.dialog);
                                    }
                                    catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
                                }
                            }.onPreExecute();
                        }
                    });

                    builder.setPositiveButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {  public void onClick(DialogInterface dialog, int id) {  dismissDialog(); }});
                    dialog = builder.create();
                    dialog.show();
                }
                catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    Log.e("MainActivity", "Exception: ", e);
                }
                return true;

            //Rate this app
            case R.id.menu_rate_app:
                AppUtils.openMarketPage(context);
                return true;

            //Show more developer's apps
            case R.id.menu_more_app:
                AppUtils.openDeveloperPage(context);
                return true;
            //disable_allbloat
            case R.id.menu_disable_allbloat:
                confirmDisableAllBloatware();
                return true;

            case R.id.menu_enable_allpackage:
                enableAllPackages();
                return true;

            //clear data of all disabled packages
            case R.id.menu_clear_data_disabled_package:
                showClearDataDialog();
                return true;

            case R.id.menu_help:
                Intent helpActivity = new Intent(context, HelpActivity.class);
                helpActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(helpActivity);
                return true;

            //Import and export application's data
            case R.id.menu_import_xml:
                // Step 1: Check for storage permission before continuing
                if (!PermissionUtils.hasStorageAccess(context)) {
                    PermissionUtils.requestStoragePermission(context, REQUEST_STORAGE_ON_IMPORT);
                } else {
                    Intent importExportActivity = new Intent(context, ImportExportActivity.class);
                    importExportActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(importExportActivity);
                }

                return true;

            case R.id.menu_uninstall_app:
                AlertUtils.showUninstallDialog(context, dialog);
                return true;

            //Show the dialog to purchase this app
            case R.id.menu_buy_pro_xml:
                AlertUtils.showBuyProDialog(context, dialog, billingHelper.getProductDetails());
                return true;

            case R.id.menu_setup_app_lock:
                AlertUtils.showPasswordSetupDialog(context, dialog);
                return true;

            case R.id.menu_privacy_setting:
                if (app.getConsentManager() != null) {
                    // The form reports a ResultMessage that goes to showPrivacyMessage, which
                    // ignores null.
                    app.getConsentManager().showPrivacyOptionsForm(this, result -> showPrivacyMessage(result));
                }
                return true;

            //Switch to WidgetInstructionActivity activity
            case R.id.menu_add_widget:
                Intent instructionActivity = new Intent(context, WidgetInstructionActivity.class);
                instructionActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(instructionActivity);
                return true;

             default:
                 // Items not handled above, such as the search item or the home button, attach the
                 // search listener again and then go to the default handling.
                 searchView.setOnQueryTextListener(searchListener);
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here means no timer ticks update the RAM bar while the activity is paused;
        // onResume starts a new timer.
        stopRamMonitor();
    }

    /**
     * A denial asks again at once with the same code, so the request repeats until the permission
     * is granted. If the request is interrupted, grantResults can be empty; indexing it then
     * throws, and the catch below reports it.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            //Step 2: If permission is required, request again
            if (requestCode == REQUEST_STORAGE_ON_IMPORT) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.requestStoragePermission(this, requestCode);
                } else {
                    Intent importExportActivity = new Intent(context, ImportExportActivity.class);
                    importExportActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(importExportActivity);
                }
            } else if(requestCode == REQUEST_STORAGE_ON_UNINSTALL) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.requestStoragePermission(this, requestCode);
                } else {
                    // Resumes the uninstall chosen in showMoreOptions, using the name saved before
                    // the request.
                    uninstallPackage(pendingPackageName);
                }
            }
        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.detectAccessLevel(context);

        //After change features and updates -> Need to get all packages again!
        if (prefs.getBoolean("widget_change_flag", false)) {
            prefs.putBoolean("widget_change_flag", false);
            reloadPackageList();
        }

        //update title and menu in case of premium feature
        updateTitleAndMenu();

        //Initialise RAM monitor
        startRamMonitor(2000);

        //Biometric authentication
        try {
            if(app.isAutoRefresh()) {
                if (prefs.getBoolean("pref_enable_biometric", false) && AppUtils.canAuthenticate(MainActivity.this)) {
                    showBiometricPrompt();
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    /**
     * Requires the checkboxes created by showSortDialog; it is only called from that dialog and
     * its listeners.
     */
    public final void refreshSortCheckBoxes() {
        showPackageNameCheckBox.setChecked(showPackageName);
        showAppStatusCheckBox.setChecked(showAppStatus);
    }

    /**
     * Enable all possible packages on this device
     */
    public final void enableAllPackages() {
        // Enables every package that PackageManagerUtils reports as disabled. progress is the size
        // of that list, counting attempts rather than confirmed enables. It then selects tab 1 and
        // redraws every tab without reloading the lists.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_enable_all_all);
        builder.setMessage(getString(R.string.menu_all_enable_conformation));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new ProgressTask(MainActivity.this.context, "ENABLE_ALL_PACKAGES") {
                    @Override
                    public void doInBackground() {
                        ArrayList<String> disabled_package_list = PackageManagerUtils.getDisabledPackages(MainActivity.this);
                        for (int i = 0; i < disabled_package_list.size(); i++)
                            PackageManagerUtils.enablePackage(MainActivity.this.context, disabled_package_list.get(i));
                        this.progress = disabled_package_list.size();
                    }

                    @Override
                    public void onPostExecute() {
                        if(currentTab != 1) {
                            tabLayout.getTabAt(1).select(); //switch to [Bloatware] Tab
                        }
                        refreshFragments(TabIds.ALL); //refresh all tabs
                        Toast.makeText(context, getString(R.string.total_packages_enabled) + this.progress, Toast.LENGTH_LONG).show();
                    }
                }.onPreExecute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Sort packages into the respective arrays
     *
     * @param packages list of packages to sort
     */
    public final void sortPackages(List<AppEntry> packages) {
        // Every non-null entry lands in exactly one of three lists: user, Bloatware or
        // system. Favorites are checked on their own, so a favorite also appears in one of those
        // three.
        List<AppEntry> bloatwareList = new ArrayList<AppEntry>();
        List<AppEntry> systemList = new ArrayList<AppEntry>();
        List<AppEntry> userList = new ArrayList<AppEntry>();
        List<AppEntry> favoriteList = new ArrayList<AppEntry>();

        // favorites and tags are read once per sort. A null favorites list throws inside the loop;
        // the catch then keeps the lists built so far, which are still stored below.
        ArrayList<String> faves = favoritesStore.load(context);
        ArrayList<String> bloated = bloatwareStore.load(context);

        ArrayList<String> forcedBloat = new ArrayList<>();
        ArrayList<String> forcedNonBloat = new ArrayList<>();

        // The suffix is stripped to recover the package name: "com.x:::1" adds "com.x" to
        // forcedBloat and "com.x:::2" adds it to forcedNonBloat. Tags with neither suffix are
        // ignored.
        if (bloated != null && !bloated.isEmpty()) {
            for (String tag : bloated) {
                if (tag.contains(":::1")) {
                    forcedBloat.add(tag.replace(":::1", ""));
                } else if (tag.contains(":::2")) {
                    forcedNonBloat.add(tag.replace(":::2", ""));
                }
            }
        }


        try {
            for (AppEntry entry : packages) {
                if (entry != null) {
                    String packageName = entry.getPackageName();

                    // An entry without FLAG_SYSTEM goes to the user list whatever its tags.
                    // Otherwise a forced-bloat tag always wins, and a registry match counts unless
                    // the package is forced non-bloat.
                    if ((entry.getFlags() & ApplicationInfo.FLAG_SYSTEM) != 1) {
                        userList.add(entry);
                    } else if ((BloatwareRegistry.isBlocked(packageName) && !forcedNonBloat.contains(packageName))
                            || forcedBloat.contains(packageName)) {
                        bloatwareList.add(entry);
                    } else {
                        systemList.add(entry);
                    }


                    // Matching ignores case, and the break adds each entry at most once even when
                    // the favorites list names it twice.
                    for (String tempPackage : faves) {
                        if (entry.getPackageName().equalsIgnoreCase(tempPackage)) {
                            favoriteList.add(entry);
                            break;
                        }
                    }
                }


            }
        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }

        //Final processing
        app.setUserApps(userList);
        // confirmDisableAllBloatware reads the Bloatware apps.
        app.setSystemApps(systemList);
        app.setBloatwareApps(bloatwareList);
        // All four lists are replaced, not merged, so entries from an earlier load never remain.
        app.setFavoriteApps(favoriteList);
    }

    /**
     * initializes class instances
     */
    public void initComponents() {
        context = this;
        app = MyApplication.getInstance();
        prefs = PreferenceStore.getInstance(context);
        favoritesStore = new FavoritesStore();
        bloatwareStore = new BloatwareStore();
        packageManager = getPackageManager();

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        memoryInfo = new ActivityManager.MemoryInfo();

        app.setPremium(prefs.getBoolean("app_freezer_premium", false));
        app.requestConsent(this);

        packageRefresher = new PackageListRefresher(context);

        //very first run and its time to add some core packages
        if (prefs.getBoolean("first_time_running", true)) {
            prefs.putBoolean("first_time_running", false); //never run again
            if (favoritesStore == null)
                favoritesStore = new FavoritesStore();
            favoritesStore.add(context, "com.sec.android.daemonapp");
        }

        //Initialize billing helper
        billingHelper = new BillingHelper(context, new BillingListener() {
            @Override
            public void onPurchaseStateChanged() {
                updateTitleAndMenu();
            }
        });
        billingHelper.startConnection();
    }

    /**
     * Package add and remove broadcasts carry a package: data URI, so the filter needs the
     * "package" scheme to match them. The receiver is unregistered in onDestroy.
     */
    public final void registerPackageReceiver() {
        try {
            packageReceiver = new PackageChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            registerReceiver(packageReceiver, intentFilter);
        }
        catch (Exception ignored) {
            ErrorReporter.getInstance().report(ignored);
            Log.e("MainActivity", "Exception: ", ignored);
        }
    }

    /**
     * Initializes view elements
     */
    public final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        //RAM usage bar
        ramUsageText = (TextView) findViewById(R.id.ram_usage_bar_tv);
        ramBarLayout = (RelativeLayout) findViewById(R.id.ramBarLayout);

        setupPagerTabs(viewPager); //it will create all associates views
        tabLayout.setupWithViewPager(viewPager);

        //A simple way to track to change tab
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                currentTab = tab.getPosition();

                //Reload new sort mode
                if(app.getSortMode() >= 0) {
                    refreshFragments(app.getSortMode());
                    app.setSortMode(-1);
                }
            }
        });

    }

    /**
     * Called from the consent form callback; a null result shows nothing.
     */
    public final void showPrivacyMessage(ResultMessage result) {
        if (result == null) {
            return;
        }
        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Querying, sorting and clearing the search results run in doInBackground. Refreshing all tabs
     * and reselecting the current one run in onPostExecute. On the Search tab, the saved query
     * first rebuilds the results, so the redraw shows them.
     */
    public void reloadPackageList() {
        try {
            new ProgressTask(context, "RELOAD_ALL_PACKAGE_LIST") {
                @Override
                public void doInBackground() {
                    // The flags also list packages removed with their data kept and packages with
                    // disabled components, so frozen packages appear in the lists.
                    List<PackageInfo> packs = packageManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_COMPONENTS); //show all packages

                    app.setAllApps(AppUtils.getInstalledApps(packageManager, packs));
                    // Must follow setAllApps, since every tab list is derived from the full
                    // list.
                    sortPackages(app.getAllApps());

                    // A new empty list: the one the Search tab shows may change only on the main
                    // thread.
                    app.setSearchResults(new ArrayList<AppEntry>());
                }

                @Override
                public void onPostExecute() {
                    if(currentTab == 4) {
                        // recover last search tab
                        app.setSearchResults(searchPackages(currentQuery));
                    }

                    refreshFragments(TabIds.ALL);
                    //Change Tab to update ui
                    tabLayout.getTabAt(currentTab).select();
                }
            }.onPreExecute();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    /**
     * Values 0 to 4 refresh only that tab, TabIds.ALL refreshes all of them, and any other value
     * refreshes none. Fragments that are null are skipped.
     */
    public void refreshFragments(int tab) {
        // Before initViews every fragment field is null, so calling this early does nothing.
        try {
            if (tab == 0 || tab == TabIds.ALL) {
                if (installedFragment != null)
                    installedFragment.refreshList();
            }

            if (tab == 1 || tab == TabIds.ALL) {
                if (bloatwareFragment != null)
                    bloatwareFragment.refreshList();
            }

            if (tab == 2 || tab == TabIds.ALL) {
                if (systemFragment != null)
                    systemFragment.refreshList();
            }

            if (tab == 3 || tab == TabIds.ALL) {
                if (favoriteFragment != null)
                    favoriteFragment.refreshList();
            }

            if (tab == 4 || tab == TabIds.ALL) {
                if (searchFragment != null)
                    searchFragment.refreshList();

            }

        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
    }

    /**
     * Searches a list of {@link AppEntry} and returns a list of {@link AppEntry} objects that
     * contain the given query string either in their names or package names.
     *
     * @param query the query to search by
     * @return the applicable list of items
     */
    public final ArrayList searchPackages(String query) {
        // Only the labels and package names are lowercased, so the query must already be
        // lowercase; onQueryTextChange lowercases it before calling. Results keep the order of
        // app.getAllApps.
        ArrayList<AppEntry> returnList = new ArrayList<AppEntry>();
        int count = 0;

        try {
            if (query != null && query.length() > 0) {
                List<AppEntry> copyList = app.getAllApps();
                if (copyList != null) {
                    for (AppEntry index : copyList) {
                        if (count > 30) //stop after 31 results
                            break;

                        if (index != null) {
                            try {
                                // An entry whose label or package name is null throws here; only
                                // that entry is skipped and the search goes on.
                                String appName = index.getLabel().toLowerCase();
                                String processName = index.getPackageName().toLowerCase();
                                if (appName.contains(query) || processName.contains(query)) {
                                    returnList.add(index);
                                    count++;
                                }
                            } catch (Exception ignored) { Log.e("MainActivity", "Exception: ", ignored); }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Log.e("MainActivity", "Exception: ", e);
        }
        return returnList;
    }

    /**
     * For package installing/removing
     */
    public class PackageChangeReceiver extends BroadcastReceiver {
        /**
         * At any access level but ROOT the broadcast is ignored and the lists stay as loaded.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(PackageManagerUtils.accessLevel == AccessLevel.ROOT) {
                reloadPackageList();
            }
        }
    }

    /**
     * Task to update the RAM usage bar
     */
    public class RamUsageTimerTask extends TimerTask {
        /**
         * getMemoryInfo runs on the Timer thread, and only the view updates are posted to the UI
         * thread.
         */
        @Override
        public void run() {
            activityManager.getMemoryInfo(memoryInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For example, availMem 1536 MiB and totalMem 4096 MiB give "1536/4096 MB
                        // (38%)", since 1536*100/4096 = 37.5 rounds to 38. The percentage is the
                        // share of memory still available.
                        String str_mem_etc = Math.round((float) memoryInfo.availMem / (1024 * 1024)) + "/" + Math.round((float) memoryInfo.totalMem / (1024 * 1024))
                                + " MB (" + Math.round(memoryInfo.availMem * 100 / (float) memoryInfo.totalMem) + "%)";

                        ramBarLayout.setVisibility(View.VISIBLE);
                        ramUsageText.setText(str_mem_etc);
                    }
                    catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                        Log.e("MainActivity", "Exception: ", e);

                        // Any failure while formatting or setting the text hides the bar until a
                        // later tick succeeds.
                        ramBarLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}
