// Stand-in for the ads consent SDK's form-loaded handler (see zza): showing the form reports
// its dismissal without error.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.ConsentForm;

public class zzbm {
    public final Activity activity;
    public final ConsentForm.OnConsentFormDismissedListener listener;

    public zzbm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void zza() {
        listener.onConsentFormDismissed(null);
    }
}
