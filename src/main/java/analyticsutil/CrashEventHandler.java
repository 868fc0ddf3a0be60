package analyticsutil;

import android.os.Bundle;

import app.analytics.EventListener;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Forwards the measurement SDK's events of origin "clx" (crash reporting) to the listener.
 */
public class CrashEventHandler implements AppMeasurementSdk.OnEventListener {
    public final EventListener listener;

    public CrashEventHandler(AppMeasurementSdk measurement, EventListener listener) {
        this.listener = listener;
        measurement.registerOnMeasurementEventListener(this);
    }

    @Override
    public void onEvent(String origin, String name, Bundle params, long timestamp) {
        if ("clx".equals(origin)) {
            listener.onEvent(name, params);
        }
    }
}
