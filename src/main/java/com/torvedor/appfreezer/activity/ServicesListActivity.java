/*
 * Shows the services in the application object's selected-services list, opens a details dialog
 * when one is tapped, switches all of them from one switch, and filters them from the search box.
 * The application's list is the source. The services field and the adapter's list are the view of
 * it, and each change replaces both together, so a tapped position in the list view indexes the
 * same element in services. The bulk switch makes its changes in a BackgroundTask, then reloads
 * the selected package's services so the frozen flags and both lists match the new state.
 */
package com.torvedor.appfreezer.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.configs.MyApplication;

import ui.ServiceListAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.packages.AccessLevel;
import app.packages.AppFlags;
import app.packages.AppIdentity;
import app.packages.PreferenceStore;

import app.freezer.helper.AppUtils;
import app.freezer.helper.BackgroundTask;
import app.freezer.helper.PackageManagerUtils;
import app.freezer.helper.ServiceUtils;

import refresh.PackageListRefresher;

import java.util.Objects;

import java.util.ArrayList;

import androidx.core.view.MenuItemCompat;

/**
 * Lists the services held in the app's selected-services list and lets the user freeze or enable
 * them one at a time or all together. Every change needs AccessLevel.ROOT; any other level only
 * gets a warning toast.
 */
public class ServicesListActivity extends AppCompatActivity {
    /**
     * Set only in onCreateOptionsMenu, so it stays null until the options menu has been inflated.
     */
    public SearchView searchView;
    public ServiceListAdapter adapter;
    public ListView servicesListView;
    public MyApplication app;
    public PreferenceStore prefs;
    /**
     * The list currently shown: the full selected list, or the latest search result; item clicks
     * index into it.
     */
    public ArrayList services;
    /**
     * Checked means every selected service is enabled, as set up in onCreate.
     */
    public SwitchCompat allServicesSwitch;
    /**
     * The last details dialog built, kept so onDestroy can dismiss it.
     */
    public AlertDialog dialog;

    /**
     * Shows the details dialog for the selected app service.
     * @param service the service to show
     */
    public void showServiceDialog(final AppFlags service) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_detail_service, null);
        // The try covers only the text fields; if one lookup throws, the error is logged and the
        // dialog is still built with whatever texts were already set.
        try {
            if (service.title != null) {
                ((TextView) dialogView.findViewById(R.id.dt_service_name)).setText(service.title);
            }
            // The state text here and the button choice below both query the component live
            // instead of reading service.frozen, so the dialog follows the system even if the
            // cached flag differs.
            if (!ServiceUtils.isComponentEnabled(this, service.packageName, service.title)) {
                ((TextView) dialogView.findViewById(R.id.dt_service_state)).setText("frozen");
            } else {
                ((TextView) dialogView.findViewById(R.id.dt_service_state)).setText("enabled");
            }
            if (service.running) {
                ((TextView) dialogView.findViewById(R.id.dt_service_running)).setText("Yes");
            } else {
                ((TextView) dialogView.findViewById(R.id.dt_service_running)).setText("No");
            }
            if (service.className != null) {
                ((TextView) dialogView.findViewById(R.id.dt_class_name)).setText(service.className);
            }
            if (service.packageName != null) {
                ((TextView) dialogView.findViewById(R.id.dt_package_name)).setText(service.packageName);
            }
        } catch (Exception e) {
            Log.e("ServicesListActivity", "Exception: ", e);
        }

        builder.setView(dialogView);
        builder.setCancelable(true);

        // The positive button's label and action come from the live component state: an enabled
        // component gets a disable button, and any other state gets an enable button.
        if (ServiceUtils.isComponentEnabled(this, service.packageName, service.title)) {
            builder.setPositiveButton(R.string.disable_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The root check runs when the button is pressed, not when the dialog is
                    // built, so it uses the access level at click time.
                    if (PackageManagerUtils.accessLevel != AccessLevel.ROOT) {
                        Toast.makeText(ServicesListActivity.this, getString(R.string.warning_require_r_permission), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The component string joins package and title with a slash; for example,
                    // package "com.example.app" and title "SyncService" give
                    // "com.example.app/SyncService".
                    PackageManagerUtils.disablePackage(ServicesListActivity.this, service.packageName + "/" + service.title);
                    // Only the adapter is notified here; unlike the bulk switch path, the services
                    // list is not reloaded.
                    getAdapter(ServicesListActivity.this).notifyDataSetChanged();
                }
            });
        } else {
            builder.setPositiveButton(R.string.enable_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (PackageManagerUtils.accessLevel != AccessLevel.ROOT) {
                        Toast.makeText(ServicesListActivity.this, getString(R.string.warning_require_r_permission), Toast.LENGTH_LONG).show();
                        return;
                    }
                    PackageManagerUtils.enablePackage(ServicesListActivity.this, service.packageName + "/" + service.title);
                    getAdapter(ServicesListActivity.this).notifyDataSetChanged();
                }
            });
        }

        // Starts a web search on the service's title and class name and leaves the component
        // unchanged.
        builder.setNegativeButton("Google It", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.searchWeb(ServicesListActivity.this, service.title, service.className);
            }
        });

        // Each call replaces the previous reference, so onDestroy can dismiss only the newest
        // dialog.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // requireNonNull throws if there is no action bar; the setSupportActionBar call just above
        // supplies one from the layout's toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(false);

        prefs = PreferenceStore.getInstance(this);
        app = (MyApplication) getApplication();

        // An empty selection closes the screen.
        if (app.getSelectedServices().size() == 0) {
            finish();
        }

        setTitle(app.getSelectedLabel() + " Service");
        allServicesSwitch = (SwitchCompat) findViewById(R.id.service_all_sw);

        // The switch is on only when no service is disabled.
        boolean hasFrozenService = false;
        // Example: with three services and the second frozen, the loop stops at the second, and
        // the switch starts unchecked.
        for (AppFlags info : app.getSelectedServices()) {
            if (info.frozen) {
                hasFrozenService = true;
                break;
            }
        }
        allServicesSwitch.setChecked(!hasFrozenService);

        allServicesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Without root the toggle is refused, and the switch is flipped back so it still
                // matches the services' real state.
                if (PackageManagerUtils.accessLevel != AccessLevel.ROOT) {
                    Toast.makeText(ServicesListActivity.this, getString(R.string.warning_require_r_permission), Toast.LENGTH_LONG).show();
                    getAllServicesSwitch(ServicesListActivity.this).setChecked(!isChecked);
                    return;
                }

                // The changes run off the main thread: onStart shows progress, runInBackground
                // changes the components, and onFinished refreshes the lists.
                new BackgroundTask(ServicesListActivity.this) {
                    @Override
                    public void runInBackground() {
                        try {
                            // Unchecked freezes each service not yet frozen, and checked enables
                            // each frozen one; both use the flags cached before the pass, so
                            // services already in the target state are skipped.
                            if (!isChecked) {
                                for (AppFlags info : getApp(ServicesListActivity.this).getSelectedServices()) {
                                    if (!info.frozen) {
                                        PackageManagerUtils.disablePackage(ServicesListActivity.this, info.packageName + "/" + info.title);
                                    }
                                }
                            } else {
                                for (AppFlags info : getApp(ServicesListActivity.this).getSelectedServices()) {
                                    if (info.frozen) {
                                        PackageManagerUtils.enablePackage(ServicesListActivity.this, info.packageName + "/" + info.title);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The try wraps the whole loop, so one failing service stops the
                            // remaining ones in that pass.
                            Log.e("ServicesListActivity", "Exception: ", e);
                        }
                    }

                    @Override
                    public void onFinished() {
                        updateProgress();
                        // The reload is skipped when there is no adapter.
                        if (getAdapter(ServicesListActivity.this) != null) {
                            // Re-reads the services of the selected package so the disabled flags
                            // reflect what the pass changed, then gives the new list to
                            // services and the adapter.
                            getApp(ServicesListActivity.this).setSelectedServices(
                                    AppUtils.getServicesOfPackage(ServicesListActivity.this,
                                            getApp(ServicesListActivity.this).getSelectedPackage())
                            );
                            setServices(ServicesListActivity.this, getApp(ServicesListActivity.this).getSelectedServices());
                            getAdapter(ServicesListActivity.this).setServices(getApp(ServicesListActivity.this).getSelectedServices());
                        }
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }
                }.execute();
            }
        });

        // services starts as the same list object the application holds, so the first view is the
        // full selection.
        services = app.getSelectedServices();
        adapter = new ServiceListAdapter(this, R.layout.row_detail_package_widget, services);
        servicesListView = (ListView) findViewById(R.id.services_listview);
        servicesListView.setAdapter(adapter);

        servicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (getServices(ServicesListActivity.this) != null) {
                        // The position indexes services, which matches the adapter's list because
                        // search and reload replace both at once.
                        AppFlags service = (AppFlags) getServices(ServicesListActivity.this).get(position);
                        if (service != null) {
                            showServiceDialog(service);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ServicesListActivity", "Exception: ", e);
                }
            }
        });

        new PackageListRefresher(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu options) {
        getMenuInflater().inflate(R.menu.menu_main_widget, options);
        MenuItem searchItem = options.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // If the menu has no search item, searchView stays null and no query listener is
        // installed.
        if (searchItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // The cap is checked before each item, so matching stops once 31 items have
                    // been added.
                    int MAX_RESULTS = 30;
                    // The query and both names are lowercased, so matching ignores case: "Sync"
                    // finds a class "SyncService".
                    String currentFilter = newText.toLowerCase();
                    final ArrayList searchResult;

                    if (currentFilter.length() > 0) {
                        int resultCount = 0;
                        searchResult = new ArrayList();
                        // A null services list gives an empty result.
                        if (getApp(ServicesListActivity.this).getSelectedServices() != null) {
                            for (AppIdentity info : getApp(ServicesListActivity.this).getSelectedServices()) {
                                if (resultCount > MAX_RESULTS) {
                                    break;
                                }
                                if (info != null) {
                                    try {
                                        // A null package or class name throws here; that item is
                                        // logged and skipped, and the search continues.
                                        String pkgName = info.packageName.toLowerCase();
                                        String clsName = info.className.toLowerCase();
                                        if (pkgName.contains(currentFilter) || clsName.contains(currentFilter)) {
                                            searchResult.add(info);
                                            resultCount++;
                                        }
                                    } catch (Exception e) {
                                        Log.e("ServicesListActivity", "Exception: ", e);
                                    }
                                }
                            }
                        }
                        // The services field and the adapter get the same result list, keeping tap
                        // positions aligned.
                        setServices(ServicesListActivity.this, searchResult);
                        getAdapter(ServicesListActivity.this).setServices(searchResult);
                    } else {
                        // An empty query restores the full services list.
                        setServices(ServicesListActivity.this, getApp(ServicesListActivity.this).getSelectedServices());
                        getAdapter(ServicesListActivity.this).setServices(getApp(ServicesListActivity.this).getSelectedServices());
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Filtering already happens on each text change, so submitting just consumes
                    // the event.
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        return super.onCreateOptionsMenu(options);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing here prevents a dialog window from outliving its destroyed activity;
            // clearing the field drops the reference.
            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }
        } catch (Exception e) {
            Log.e("ServicesListActivity", "Exception: ", e);
        }
    }

    /**
     * These static accessors let the anonymous listeners reach the activity's fields.
     */
    public static ArrayList getServices(ServicesListActivity activity) {
        return activity.services;
    }

    public static void setServices(ServicesListActivity activity, ArrayList list) {
        activity.services = list;
    }

    public static ServiceListAdapter getAdapter(ServicesListActivity activity) {
        return activity.adapter;
    }

    public static MyApplication getApp(ServicesListActivity activity) {
        return activity.app;
    }

    public static SwitchCompat getAllServicesSwitch(ServicesListActivity activity) {
        return activity.allServicesSwitch;
    }
}
