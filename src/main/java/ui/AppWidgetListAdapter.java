/*
 * Lists apps so the user can pick which packages belong to the widget being configured. Each
 * checkbox shows whether the package is in PackageWidgetStore under the widget id held in the
 * static MyWidgetConfigureActivity.widgetId. Checking a box adds the package and unchecking
 * removes it. The status label is visible for selected packages, and the app's sort mode is set to
 * TabIds.WIDGET after each toggle. Unlike AppListAdapter, the package name is always shown.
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

import com.bumptech.glide.Glide;
import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.configs.MyApplication;
import com.torvedor.appfreezer.widget.MyWidgetConfigureActivity;

import app.freezer.helper.AppUtils;
import app.packages.AppEntry;
import app.packages.PackageWidgetStore;
import constants.TabIds;
import fragments.ReloadListener;

import java.util.List;

/**
 * {@link android.widget.ArrayAdapter} listing apps whose packages can be
 * selected for a widget.
 */

public class AppWidgetListAdapter extends ArrayAdapter<AppEntry> {

    public final Context context;
    public final PackageManager packageManager;
    /**
     * getCount and getItem read this field, not ArrayAdapter's own list, so setApps takes effect;
     * null gives zero rows.
     */
    public List<AppEntry> apps;

    /**
     * Shared store instance from getInstance; every row reads and writes it under the same widget
     * id.
     */
    public final PackageWidgetStore widgetPrefs;
    public final ReloadListener listener;
    public final MyApplication app;

    public AppWidgetListAdapter(final Context context, final int textViewResourceId,
                                final List<AppEntry> apps, ReloadListener listener) {
        super(context, textViewResourceId, apps);


        this.context = context;
        this.apps = apps;
        this.listener = listener;
        widgetPrefs = PackageWidgetStore.getInstance(context);
        this.packageManager = context.getPackageManager();
        this.app = MyApplication.getInstance();

    }

    @Override
    public int getCount() {
        if (apps != null) {
            return apps.size();
        }
        return 0;
    }

    @Override
    public AppEntry getItem(final int position) {
        if (apps != null) {
            return apps.get(position);
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        try {
            final AppWidgetViewHolder viewHolder;
            // New rows are inflated and their five children looked up once; recycled rows take
            // their holder back from the tag.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_detail_package_widget,
                        null);

                viewHolder = new AppWidgetViewHolder();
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

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (AppWidgetViewHolder) convertView.getTag();
            }

            // Replaced on every bind, so on a recycled row the listener uses the current position
            // rather than the row's earlier app.
            viewHolder.getCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        AppEntry entry = apps.get(position);
                        // isChecked already holds the state produced by the click, so a checked
                        // box means the package should be added to the widget.
                        if (viewHolder.getCheckBox().isChecked()) {

                            // The membership check keeps a package from being added twice under
                            // the same widget id.
                            if (!widgetPrefs.containsPackage(MyWidgetConfigureActivity.widgetId, entry.getPackageName())) {
                                widgetPrefs.addPackage(MyWidgetConfigureActivity.widgetId, entry.getPackageName());
                            }
                            viewHolder.getStatus().setVisibility(View.VISIBLE);

                        } else {
                            // Removal is requested whether or not the package was stored.
                            widgetPrefs.removePackage(MyWidgetConfigureActivity.widgetId, entry.getPackageName());
                            viewHolder.getStatus().setVisibility(View.GONE);
                        }
                        // Set after each toggle, for both adding and removing.
                        app.setSortMode(TabIds.WIDGET);
                    } catch (Exception e) {
                        Log.e("ApplicationWidgetAdapter", "Exception: ", e);
                    }
                }
            });

            // A null entry skips binding, so a recycled row would keep its previous content.
            final AppEntry entry = apps.get(position);
            if (entry != null) {
                try {
                    viewHolder.getAppName().setText(entry.getLabel());
                    viewHolder.getPackageName().setText(entry.getPackageName());
                } catch (Exception e) {
                    Log.e("ApplicationWidgetAdapter", "Exception: ", e);
                }

                // Checkbox and status are both set from stored membership on every bind, since a
                // recycled row may carry another app's state.
                if (widgetPrefs.containsPackage(MyWidgetConfigureActivity.widgetId, entry.getPackageName())) {
                    viewHolder.getCheckBox().setChecked(true);
                    viewHolder.getStatus().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getCheckBox().setChecked(false);
                    viewHolder.getStatus().setVisibility(View.GONE);
                }

                viewHolder.getStatus().setBackgroundColor(context.getResources().getColor(R.color.black));

                Glide.with(context).load(entry.getAppInfo().loadIcon(this.packageManager)).apply(AppUtils.imageOptions).into(viewHolder.getIcon());

                // The checkbox is read from the store once more, so it ends up matching the
                // widget's current membership.
                boolean isContained = widgetPrefs.containsPackage(MyWidgetConfigureActivity.widgetId, entry.getPackageName());

                viewHolder.getCheckBox().setChecked(isContained);
            }
        } catch (Exception e) {
            Log.e("ApplicationWidgetAdapter", "Exception: ", e);
        }

        return convertView;
    }

    /**
     * Replaces the list and redraws; unlike AppListAdapter.updateApps, nothing else is reloaded.
     */
    public void setApps(List<AppEntry> apps) {
        this.apps = apps;
        this.notifyDataSetChanged();
    }
}
