/*
 * Caches the five child views of one AppWidgetListAdapter row. The adapter fills them through the
 * setters after inflating the row and keeps the holder in the row's tag, so recycled rows skip the
 * lookups.
 */
package ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds state for a single view within a {@link AppWidgetListAdapter}
 */

public class AppWidgetViewHolder {

    /**
     * Each field stays null until the adapter calls the matching setter.
     */
    public TextView appName;
    public CheckBox checkBox;
    public ImageView icon;
    public TextView packageName;
    public TextView status;

    public AppWidgetViewHolder() {
    }

    public TextView getAppName() {
        return appName;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getPackageName() {
        return packageName;
    }

    public TextView getStatus() {
        return status;
    }

    public void setAppName(TextView appName) {
        this.appName = appName;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public void setPackageName(TextView packageName) {
        this.packageName = packageName;
    }

    public void setStatus(TextView status) {
        this.status = status;
    }
}
