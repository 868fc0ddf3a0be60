/*
 * Counts launches in the private apprater preferences and shows a rating dialog on every fifth
 * launch, until the user picks RATE or NO, THANKS.
 */
package app.freezer.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

/**
 * Counts launches and asks for a rating once enough of them have passed.
 */
public abstract class AppRater {
    public static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once dont_show_again is set, launches are no longer counted.
        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }
        int launches = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launches).commit();
        // Prompts when the count is a multiple of 5: launches 5, 10 and 15 show it, so LATER just
        // waits five more launches.
        if (launches % LAUNCHES_UNTIL_PROMPT != 0) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate App Freezer")
                .setMessage("If you like the app, please take a moment to rate it.")
                .setPositiveButton("RATE", (d, id) -> {
                    // The flag is saved before the store page opens.
                    prefs.edit().putBoolean("dont_show_again", true).commit();
                    AppUtils.openMarketPage(context);
                })
                .setNeutralButton("LATER", null)
                .setNegativeButton("NO, THANKS", (d, id) -> prefs.edit().putBoolean("dont_show_again", true).commit())
                .create().show();
    }
}
