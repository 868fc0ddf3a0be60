/*
 * Caches the child views of one AppListAdapter row. The adapter looks them up once after inflating
 * the row and keeps this holder in the row's tag for reuse. The adapter fills the fields through
 * the setters and later reads them through the getters while binding rows and handling clicks.
 */
package ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds state for a single view within a {@link AppListAdapter}
 */

public class AppViewHolder {

    /**
     * Each field stays null until the adapter's matching setter runs right after inflation.
     */
    public TextView appName;
    public CheckBox checkBox;
    public ImageView icon;
    public TextView packageName;
    public TextView status;
    public TextView ramInfo;
    public ImageView favoriteIcon;

    /**
     * The empty constructor leaves every view unset; AppListAdapter assigns them one by one with
     * the setters.
     */
    public AppViewHolder() {

    }

    public TextView getAppName() {
        return appName;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public ImageView getFavoriteIcon() {
        return favoriteIcon;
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

    public void setFavoriteIcon(ImageView favoriteIcon) {
        this.favoriteIcon = favoriteIcon;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public void setPackageName(TextView packageName) {
        this.packageName = packageName;
    }

    public void setRamInfo(TextView ramInfo) {
        this.ramInfo = ramInfo;
    }

    public void setStatus(TextView status) {
        this.status = status;
    }
}
