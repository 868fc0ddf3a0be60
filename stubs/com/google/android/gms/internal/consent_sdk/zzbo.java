// Stand-in for the ads consent SDK's form manager (see zza): forms show nothing.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.ConsentForm;

public class zzbo {
    /** Loads the consent form: it loads at once, and the success handler shows it. */
    public void zzb(zzbm onLoaded, ConsentForm.OnConsentFormDismissedListener onFailure) {
        onLoaded.zza();
    }

    /** Shows the privacy options form, which is dismissed at once without error. */
    public void zze(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
