/*
 * Handles the "set as bloatware" button in the details dialog. A click first closes that dialog.
 * While the warning pref is true, it shows a confirmation whose OK and don't-show-again buttons
 * are handled by SetAsBloatwareOkListener and SetAsBloatwareDontShowListener, which receive this
 * object; otherwise it calls setAsBloatware at once.
 */
package com.torvedor.appfreezer.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torvedor.appfreezer.R;

import app.packages.AppDetails;

public class SetAsBloatwareClickListener implements View.OnClickListener {
    /**
     * Package-private so the OK and don't-show-again listeners can reach the activity and the
     * package through this object.
     */
    final MainActivity activity;
    final AppDetails details;

    public SetAsBloatwareClickListener(MainActivity activity, AppDetails details) {
        this.activity = activity;
        this.details = details;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
        if (activity.prefs.getBoolean("show_warning_set_as_bloat_flag", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.set_as_bloatware_bt));
            builder.setMessage("This function will add this package to [Bloatware] list then remove it on [Installed] or [System] list!");
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok_button, new SetAsBloatwareOkListener(this));
            builder.setNeutralButton(activity.getString(R.string.dont_show_again).toUpperCase(), new SetAsBloatwareDontShowListener(this));
            // Stored in the activity's dialog field so the button listeners can close it with
            // dismissDialog.
            activity.dialog = builder.create();
            activity.dialog.show();
        } else { //Run normally
            activity.setAsBloatware(details.getPackageName());
        }
    }
}
