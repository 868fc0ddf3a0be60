/*
 * Handles OK in the bloatware confirmation: it closes the dialog and tags the package as forced
 * bloatware; the warning pref is left unchanged.
 */
package com.torvedor.appfreezer.activity;

import android.content.DialogInterface;

class SetAsBloatwareOkListener implements DialogInterface.OnClickListener {
    final private SetAsBloatwareClickListener clickListener;
    SetAsBloatwareOkListener(SetAsBloatwareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.dismissDialog();
        clickListener.activity.setAsBloatware(clickListener.details.getPackageName());
    }
}
