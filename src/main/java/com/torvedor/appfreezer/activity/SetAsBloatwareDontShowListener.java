/*
 * Handles the neutral button of the bloatware confirmation. It closes the dialog and tags the
 * package as forced bloatware, as OK does, and also turns the warning off.
 */
package com.torvedor.appfreezer.activity;

import android.content.DialogInterface;

class SetAsBloatwareDontShowListener implements DialogInterface.OnClickListener {
    final private SetAsBloatwareClickListener clickListener;
    SetAsBloatwareDontShowListener(SetAsBloatwareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.dismissDialog();
        clickListener.activity.setAsBloatware(clickListener.details.getPackageName());
        // Once this is false, SetAsBloatwareClickListener skips the confirmation and tags the
        // package directly.
        clickListener.activity.prefs.putBoolean("show_warning_set_as_bloat_flag", false);
    }
}
