/*
 * Holds the four child views of one ServiceListAdapter row. It looks them up once, when the row is
 * inflated, and is then kept in the row's tag so recycled rows reuse it.
 */
package ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.torvedor.appfreezer.R;

/**
 * Holds the views of a single row within a {@link ServiceListAdapter}.
 */
public class ServiceViewHolder {

    public SwitchCompat enableSwitch;
    public TextView nameText;
    public TextView packageText;
    public TextView runningText;

    /**
     * Looks each id up in the given row; if the row lacks one of them, that field is left null.
     */
    public ServiceViewHolder(View convertView) {
        enableSwitch = convertView.findViewById(R.id.enable_disable_sw);
        nameText = convertView.findViewById(R.id.service_name_tv);
        packageText = convertView.findViewById(R.id.service_package_tv);
        runningText = convertView.findViewById(R.id.service_running_tv);
    }

    public SwitchCompat getEnableSwitch() {
        return enableSwitch;
    }

    public TextView getRunningText() {
        return runningText;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getPackageText() {
        return packageText;
    }
}
