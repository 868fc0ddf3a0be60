/*
 * Opens the help screen automatically at most once, remembered by show_help_flag in
 * PreferenceStore.
 */
package app.freezer.helper;

import android.content.Context;
import android.content.Intent;

import com.torvedor.appfreezer.activity.HelpActivity;

import app.packages.PreferenceStore;

public abstract class HelpNavigator {

    /** Opens HelpActivity the first time, or whenever force is set. */
    public static void showHelpOnce(Context context, PreferenceStore prefs, boolean force) {
        if (force || prefs.getBoolean("show_help_flag", true)) {
            // Cleared even on forced opens, so a forced visit also ends the automatic one.
            prefs.putBoolean("show_help_flag", false);
            context.startActivity(new Intent(context, HelpActivity.class));
        }
    }
}
