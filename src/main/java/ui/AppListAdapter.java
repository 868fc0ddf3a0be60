/*
 * Renders one row per installed app: its label, optionally its package name, an icon loaded
 * through Glide, a favorite star, and a checkbox that is checked while the package is disabled.
 * Clicking the checkbox disables or enables the package through PackageManagerUtils, unless the
 * access level is NORMAL. It then re-queries the package state to confirm the change and asks the
 * ReloadListener to reload. Clicking the star updates both the persistent FavoritesStore and the
 * in-memory favoritePackages set, which isFavorite reads while binding rows. The two display
 * preferences are read at construction and again in updateApps.
 */
package ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.configs.MyApplication;

import app.freezer.helper.AppUtils;
import app.freezer.helper.PackageManagerUtils;
import app.packages.AccessLevel;
import app.packages.AppEntry;
import app.packages.FavoritesStore;
import app.packages.PreferenceStore;
import constants.TabIds;
import fragments.ReloadListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppEntry> {

    public final Context context;
    public final PackageManager packageManager;

    /**
     * In-memory copy of the stored favorites. refreshFavorites rebuilds it from FavoritesStore,
     * and star clicks change it alongside the store, so isFavorite can answer without reading
     * storage for each row.
     */
    public final HashSet<String> favoritePackages;
    public final PreferenceStore prefs;
    public final FavoritesStore favorites;

    /**
     * getCount and getItem read this field instead of the list held by ArrayAdapter, so a list
     * swapped in by updateApps is what the rows show; null means no rows.
     */
    public List<AppEntry> apps = null;

    /**
     * Both flags come from loadPreferences and default to true when the preference has never been
     * set.
     */
    public boolean showPackageName;
    public boolean showAppStatus;
    /**
     * Called after each enable or disable attempt made with a non-NORMAL access level, so the
     * owner can rebuild its list.
     */
    public ReloadListener listener;
    public final MyApplication app;

    public AppListAdapter(final Context context, final int textViewResourceId,
                          final List<AppEntry> apps, ReloadListener listener) {
        super(context, textViewResourceId, apps);


        this.context = context;
        this.apps = apps;
        this.favorites = new FavoritesStore();
        this.packageManager = context.getPackageManager();
        this.prefs = PreferenceStore.getInstance(context);
        this.app = MyApplication.getInstance();
        this.listener = listener;

        // The set must exist before refreshFavorites runs, since that method clears and fills it;
        // context and favorites are assigned above for the same reason.
        favoritePackages = new HashSet<>();
        refreshFavorites();
        loadPreferences();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of a NullPointerException.
        if (apps != null) {
            return apps.size();
        }

        return 0;
    }

    @Override
    public AppEntry getItem(final int position) {
        // Returns null only for a null list; a position outside the list still throws from
        // List.get.
        if (apps != null) {
            return apps.get(position);
        }

        return null;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        // Any exception during binding is logged and convertView is returned as it stands, so one
        // bad row does not crash the list.
        try {
            final AppViewHolder viewHolder;
            // View-holder pattern: a new row is inflated and its children are looked up once,
            // while a recycled row takes its holder back from the tag set below.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_detail_package,
                        null);

                viewHolder = new AppViewHolder();
                viewHolder.setAppName((TextView) convertView
                        .findViewById(R.id.app_name));
                viewHolder.setPackageName((TextView) convertView
                        .findViewById(R.id.app_package));
                viewHolder.setIcon((ImageView) convertView
                        .findViewById(R.id.app_icon));
                viewHolder.setCheckBox((CheckBox) convertView
                        .findViewById(R.id.checkBox1));
                viewHolder.setStatus((TextView) convertView
                        .findViewById(R.id.app_status));
                viewHolder.setRamInfo((TextView) convertView
                        .findViewById(R.id.app_ram_info));
                viewHolder.setFavoriteIcon((ImageView) convertView
                        .findViewById(R.id.favorite_iv));

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (AppViewHolder) convertView.getTag();
            }

            // The listener is replaced on every bind, so on a recycled row it captures the current
            // position and holder instead of the row's previous app.
            viewHolder.getCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // With NORMAL access the change is refused and the box is reset to
                        // unchecked; no reload follows.
                        if (PackageManagerUtils.accessLevel == AccessLevel.NORMAL) {
                            Toast.makeText(getContext(), R.string.package_disable_error_2, Toast.LENGTH_SHORT).show();
                            viewHolder.getCheckBox().setChecked(false);
                            viewHolder.getStatus().setVisibility(View.GONE);
                        } else {
                            AppEntry entry = apps.get(position);
                            // By the time onClick runs, isChecked already holds the state the
                            // click produced. A checked box therefore means the user asked to
                            // disable the package.
                            if (viewHolder.getCheckBox().isChecked()) {
                                PackageManagerUtils.disablePackage(getContext(), entry.getPackageName());
                                // The package state is queried again rather than trusting
                                // disablePackage: the status label is shown only if the package
                                // really is disabled, and otherwise the box is unchecked again.
                                if (!PackageManagerUtils.isPackageEnabled(getContext(), entry.getPackageName())) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.package_disabled) + entry.getPackageName(), Toast.LENGTH_LONG).show();
                                    viewHolder.getStatus().setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(getContext(), R.string.package_disable_error, Toast.LENGTH_SHORT).show();
                                    viewHolder.getCheckBox().setChecked(false);
                                    viewHolder.getStatus().setVisibility(View.GONE);
                                }
                            } else {
                                // Unchecking asks for the package to be enabled; the status label
                                // is hidden whether or not the re-query confirms it.
                                PackageManagerUtils.enablePackage(getContext(), entry.getPackageName());
                                if (PackageManagerUtils.isPackageEnabled(getContext(), entry.getPackageName())) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.package_enabled) + entry.getPackageName(), Toast.LENGTH_LONG).show();
                                    viewHolder.getStatus().setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(getContext(), R.string.package_disable_error, Toast.LENGTH_SHORT).show();
                                    viewHolder.getStatus().setVisibility(View.GONE);
                                }
                            }
                            // Reached after either branch above, so the owner reloads even when
                            // the change did not take effect; an exception thrown earlier skips
                            // it.
                            listener.reload();
                        }
                    } catch (Exception e) {
                        Log.e("ApplicationAdapter", "Exception: ", e);
                    }

                }
            });

            viewHolder.getFavoriteIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The stored favorites and the in-memory set are changed together, so
                        // isFavorite matches what was persisted and the star icon is set right
                        // away without a rebind.
                        AppEntry entry = apps.get(position);
                        String packageName = entry.getPackageName();

                        if (favoritePackages.contains(packageName)) {
                            favorites.remove(getContext(), packageName);
                            favoritePackages.remove(packageName);
                            viewHolder.getFavoriteIcon().setImageResource(R.drawable.favorite_disabled_icon);
                            Toast.makeText(getContext(), getContext().getString(R.string.remove_favorite_success), Toast.LENGTH_SHORT).show();
                        } else {
                            favorites.add(getContext(), packageName);
                            favoritePackages.add(packageName);
                            viewHolder.getFavoriteIcon().setImageResource(R.drawable.favorite_enabled_icon);
                            Toast.makeText(getContext(), getContext().getString(R.string.add_favorite_success), Toast.LENGTH_SHORT).show();
                        }

                        // Sort mode TabIds.ALL is set after every toggle, whether a favorite was
                        // added or removed.
                        app.setSortMode(TabIds.ALL);
                    } catch (Exception e) {
                        Log.e("ApplicationAdapter", "Exception: ", e);
                        Toast.makeText(getContext(), "Fail", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // A null entry skips all binding below, so a recycled row would keep whatever its
            // previous app showed.
            final AppEntry entry = apps.get(position);
            if (entry != null) {
                // Text binding has its own try, so a failure here still lets the star, checkbox,
                // status and icon be bound.
                try {
                    viewHolder.getAppName().setText(entry.getLabel());
                    if (showPackageName) {
                        viewHolder.getPackageName().setText(entry.getPackageName());
                        viewHolder.getPackageName().setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getPackageName().setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("ApplicationAdapter", "Exception: ", e);
                }

                // The star image is set on every bind because a recycled row may still carry the
                // previous app's image.
                if (isFavorite(entry.getPackageName())) {
                    viewHolder.getFavoriteIcon().setImageResource(R.drawable.favorite_enabled_icon);
                } else {
                    viewHolder.getFavoriteIcon().setImageResource(R.drawable.favorite_disabled_icon);
                }

                // The checkbox reflects the disabled state. For example, a disabled package gets a
                // checked box, and its status label is shown only when showAppStatus is true; an
                // enabled package always gets an unchecked box and a hidden label.
                if (PackageManagerUtils.isPackageEnabled(context, entry.getPackageName())) {
                    viewHolder.getStatus().setVisibility(View.GONE);
                    viewHolder.getCheckBox().setChecked(false);
                } else {
                    viewHolder.getCheckBox().setChecked(true);
                    if (showAppStatus) {
                        viewHolder.getStatus().setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getStatus().setVisibility(View.GONE);
                    }
                }

                viewHolder.getStatus().setBackgroundColor(context.getResources().getColor(R.color.black));

                // The app icon Drawable is loaded from the package info and handed to Glide with
                // the shared image options from AppUtils.
                Glide.with(context).load(entry.getAppInfo().loadIcon(this.packageManager)).apply(AppUtils.imageOptions).into(viewHolder.getIcon());

            }
        } catch (Exception e) {
            Log.e("ApplicationAdapter", "Exception: ", e);
        }
        return convertView;
    }

    /**
     * Loads the necessary preferences needed for the view
     */
    public final void loadPreferences() {
        // Both keys default to true, so a fresh install shows package names and the disabled
        // status.
        showPackageName = prefs.getBoolean("pref_show_package_name", true);
        showAppStatus = prefs.getBoolean("pref_show_app_status", true);
    }

    /**
     * Check if given package is considered a favorites; if yes, returns <code>true</code>.
     * If no, return <code>false</code>.
     */
    public final boolean isFavorite(String packageName) {
        // Reads only the in-memory set; changes made to FavoritesStore elsewhere show up only
        // after refreshFavorites.
        return favoritePackages.contains(packageName);
    }

    /**
     * Reloads the favorites from {@link FavoritesStore#load(Context)}.
     */
    public final void refreshFavorites() {
        // Clearing first drops entries that were removed from storage; if load returns null, the
        // set simply stays empty.
        favoritePackages.clear();
        final ArrayList<String> favorites = this.favorites.load(context);
        if (favorites != null) {
            favoritePackages.addAll(favorites);
        }
    }

    /**
     * Favorites are refreshed before notifyDataSetChanged so that rebinding rows see the current
     * set; the display preferences are reloaded as well.
     */
    public void updateApps(List<AppEntry> apps) {
        this.apps = apps;
        refreshFavorites();
        this.notifyDataSetChanged();

        loadPreferences();
    }
}
