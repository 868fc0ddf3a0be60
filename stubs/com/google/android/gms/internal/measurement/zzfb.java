// Stand-in for the measurement SDK's client (see AppMeasurementSdk): one per process.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzfb {
    public static zzfb instance;
    public final AppMeasurementSdk sdk = new AppMeasurementSdk();
    public final Bundle configuration;

    public zzfb(Bundle configuration) {
        this.configuration = configuration;
    }

    public static synchronized zzfb zza(Context context, Bundle configuration) {
        if (instance == null) {
            instance = new zzfb(configuration);
        }
        return instance;
    }

    public AppMeasurementSdk zzb() {
        return sdk;
    }
}
