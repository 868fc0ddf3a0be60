// Stand-in for the ads consent SDK's thread check (see zza): the stand-in runs on any thread.
package com.google.android.gms.internal.consent_sdk;

public class zzcs {
    public static void zza() {
    }
}
