// Stand-in for the ads consent SDK's device id (see zza): the id test devices are listed by.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.provider.Settings;

public class zzcm {
    public static String zza(Context context) {
        return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
