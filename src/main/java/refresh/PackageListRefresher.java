package refresh;

import android.content.Context;

import app.packages.PreferenceStore;

/**
 * Marks the package lists for reload: MainActivity.onResume reads widget_change_flag and reloads.
 * The screens that create one can change package or service states, so creating it marks too.
 */
public class PackageListRefresher {
    public final PreferenceStore prefs;

    public PackageListRefresher(Context context) {
        prefs = PreferenceStore.getInstance(context);
        refresh();
    }

    public void refresh() {
        prefs.putBoolean("widget_change_flag", true);
    }
}
