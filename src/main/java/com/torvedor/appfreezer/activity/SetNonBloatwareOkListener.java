/*
 * Handles OK in the non-bloatware confirmation: it closes the dialog, tags the package as forced
 * non-bloatware, and opens a fresh details dialog for the same package.
 */
package com.torvedor.appfreezer.activity;

import android.content.DialogInterface;

import app.freezer.helper.AppUtils;

import app.packages.AppDetails;

class SetNonBloatwareOkListener implements DialogInterface.OnClickListener {
    final private SetNonBloatwareClickListener clickListener;
    SetNonBloatwareOkListener(SetNonBloatwareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.dismissDialog();
        clickListener.activity.setAsNonBloatware(clickListener.details.getPackageName());
        // The details are rebuilt from the package name rather than reusing the stored object. The
        // new dialog is opened with the saved position, so its toggle and clear-data buttons
        // refresh the same tab.
        AppDetails details = AppUtils.getAppDetails(clickListener.activity.context, clickListener.activity.app, clickListener.details.getPackageName());
        clickListener.activity.showPackageDetails(details, clickListener.position);
    }
}
