/*
 * Shows one row per AppFlags entry: its className, its title, a label shown only while the service
 * is running, and a switch set from ServiceUtils.isComponentEnabled. Flipping the switch needs
 * ROOT access. The component is addressed as packageName + "/" + title and passed to
 * PackageManagerUtils to enable or disable it. The adapter then checks the component state again
 * and flips the switch back if the change did not take effect.
 */
package ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.torvedor.appfreezer.R;

import app.packages.AccessLevel;
import app.packages.AppFlags;

import app.freezer.helper.PackageManagerUtils;
import app.freezer.helper.ServiceUtils;

import java.util.List;

/**
 * List adapter showing services, each with a switch to enable or disable it.
 */
public class ServiceListAdapter extends ArrayAdapter<AppFlags> {

    /**
     * getCount and getItem read this field, so the list set by setServices is what is shown; null
     * gives zero rows.
     */
    public List<AppFlags> services;
    public final Context context;
    public final LayoutInflater inflater;

    public ServiceListAdapter(final Context context, final int textViewResourceId,
                              final List<AppFlags> services) {
        super(context, R.layout.row_detail_service, services);

        this.services = services;
        this.context = context;
        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (services != null) {
            return services.size();
        }
        return 0;
    }

    @Override
    public AppFlags getItem(final int position) {
        if (services != null) {
            return services.get(position);
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        // A null entry skips both inflation and binding, and convertView is returned as it was
        // passed in.
        final AppFlags entry = getItem(position);

        if (entry != null) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_detail_service, parent, false);
                ServiceViewHolder holder = new ServiceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled row is switched back to enabled before it is rebound.
                convertView.setEnabled(true);
            }

            try {
                // Errors while binding are logged, and the row is still returned.
                final ServiceViewHolder holder = (ServiceViewHolder) convertView.getTag();

                holder.getNameText().setText(entry.className);
                holder.getPackageText().setText(entry.title);

                if (entry.running) {
                    holder.getRunningText().setVisibility(View.VISIBLE);
                } else {
                    holder.getRunningText().setVisibility(View.GONE);
                }

                // The switch is on when the component, looked up by packageName and title, is
                // currently enabled.
                holder.getEnableSwitch().setChecked(
                        ServiceUtils.isComponentEnabled(
                                context, entry.packageName, entry.title));

                // The listener is replaced on every bind, so on a recycled row it acts on this
                // row's entry.
                holder.getEnableSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        // isShown is true only when the switch and all its ancestors are visible;
                        // otherwise the change is ignored.
                        if (!holder.getEnableSwitch().isShown()) {
                            return;
                        }

                        // Without ROOT access the switch is set back to the state it had before
                        // and a warning is shown.
                        if (PackageManagerUtils.accessLevel != AccessLevel.ROOT) {
                            Toast.makeText(getContext(), getContext().getString(R.string.warning_require_r_permission), Toast.LENGTH_LONG)
                                    .show();
                            holder.getEnableSwitch().setChecked(!isChecked);
                            return;
                        }

                        if (!isChecked) {
                            // The component string joins package and title with a slash, so
                            // package "p" with title "q" gives "p/q". After the call the state is
                            // read back, and if the component is still enabled the switch is
                            // turned back on.
                            PackageManagerUtils.disablePackage(getContext(), entry.packageName + "/" + entry.title);
                            if (!ServiceUtils.isComponentEnabled(getContext(), entry.packageName, entry.title)) {
                                Toast.makeText(getContext(), getContext().getString(R.string.service_disabled) + entry.className, Toast.LENGTH_LONG).show();
                            } else {
                                holder.getEnableSwitch().setChecked(!isChecked);
                                Toast.makeText(getContext(), R.string.service_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // The enable path mirrors the disable path: read the state back, and
                            // turn the switch off again if the component is still disabled.
                            PackageManagerUtils.enablePackage(getContext(), entry.packageName + "/" + entry.title);
                            if (ServiceUtils.isComponentEnabled(getContext(), entry.packageName, entry.title)) {
                                Toast.makeText(getContext(), getContext().getString(R.string.service_enabled) + entry.className, Toast.LENGTH_LONG).show();
                            } else {
                                holder.getEnableSwitch().setChecked(!isChecked);
                                Toast.makeText(getContext(), getContext().getString(R.string.service_error) + entry.className, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });

            } catch (Exception e) {
                Log.e("ServiceListAdapter", "Exception: ", e);
            }
        }

        return convertView;
    }

    /**
     * Set {@link #services} from given {@link List}
     *
     * @param services Services to set
     */

    public void setServices(List<AppFlags> services) {
        // Replaces the list and redraws the rows.
        this.services = services;
        this.notifyDataSetChanged();
    }
}
