// Stand-in for the ads consent SDK's emulator check (see zza): true on an emulator when asked.
package com.google.android.gms.internal.consent_sdk;

import android.os.Build;

public class zzcu {
    public static boolean zza(boolean checkEmulator) {
        return checkEmulator && (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator"));
    }
}
