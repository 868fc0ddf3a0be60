/*
 * Handles the "set as non-bloatware" button shown for Bloatware entries. It closes the details
 * dialog, then either asks for confirmation while the warning pref is true or calls
 * setAsNonBloatware directly. It keeps the tab position so the OK path can reopen the details
 * dialog.
 */
package com.torvedor.appfreezer.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torvedor.appfreezer.R;

import app.packages.AppDetails;

public class SetNonBloatwareClickListener implements View.OnClickListener {
    final MainActivity activity;
    final AppDetails details;
    /**
     * Tab index passed on to showPackageDetails by the OK listener, and from there to
     * refreshFragments.
     */
    final int position;

    public SetNonBloatwareClickListener(MainActivity activity, AppDetails details, int position) {
        this.activity = activity;
        this.details = details;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        activity.dismissDialog();
        if (activity.prefs.getBoolean("show_warning_set_non_bloat_flag", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.set_non_bloatware_bt));
            builder.setMessage("This function will remove this package from [Bloatware] list then add it on [Installed] or [System] list!");
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok_button, new SetNonBloatwareOkListener(this));
            builder.setNeutralButton(activity.getString(R.string.dont_show_again).toUpperCase(), new SetNonBloatwareDontShowListener(this));
            // Stored in the activity's dialog field so the button listeners can close it with
            // dismissDialog.
            activity.dialog = builder.create();
            activity.dialog.show();
        } else { //Run normally
            activity.setAsNonBloatware(details.getPackageName());
        }
    }
}
