package com.torvedor.appfreezer.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torvedor.appfreezer.R;

import app.packages.AppDetails;

/**
 * Same warning flow as SetNonBloatwareClickListener. No position is kept because the OK path does
 * not reopen the details dialog.
 */
public class SetAsBloatwareClickListener implements View.OnClickListener {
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
            AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
            builder2.setTitle(activity.getString(R.string.set_as_bloatware_bt));
            builder2.setMessage("This function will add this package to [Bloatware] list then remove it on [Installed] or [System] list!");
            builder2.setCancelable(true);
            builder2.setPositiveButton(R.string.ok_button, new SetAsBloatwareOkListener(this));
            builder2.setNeutralButton(activity.getString(R.string.dont_show_again).toUpperCase(), new SetAsBloatwareDontShowListener(this));
            activity.dialog = builder2.create();
            activity.dialog.show();
        } else { //Run normally
            activity.setAsBloatware(details.getPackageName());
        }
    }
}
