package app.packages;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

/**
 * Plain holder for one listed app. The flags are 0 until set, and the icon has no setter, so it is
 * assigned only through the field.
 */
public class AppEntry {
    public String label;
    public String packageName;
    public ApplicationInfo appInfo;
    public Bitmap icon;
    public int flags;

    public Bitmap getIcon() {
        return icon;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public int getFlags() {
        return flags;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
