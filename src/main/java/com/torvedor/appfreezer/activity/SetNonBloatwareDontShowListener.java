/*
 * Handles the neutral button of the non-bloatware confirmation. It turns the warning off first,
 * then closes the dialog and tags the package as forced non-bloatware. Unlike OK, it does not
 * reopen the details dialog.
 */
package com.torvedor.appfreezer.activity;

import android.content.DialogInterface;

class SetNonBloatwareDontShowListener implements DialogInterface.OnClickListener {
    final private SetNonBloatwareClickListener clickListener;
    SetNonBloatwareDontShowListener(SetNonBloatwareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.prefs.putBoolean("show_warning_set_non_bloat_flag", false);
        clickListener.activity.dismissDialog();
        clickListener.activity.setAsNonBloatware(clickListener.details.getPackageName());
    }
}
