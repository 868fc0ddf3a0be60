/*
 * Relays one origin's measurement events to a listener: the constructor registers it with the SDK,
 * and onEvent forwards the name and params of matching events, dropping the timestamp.
 */
package analyticsutil;

import android.os.Bundle;

import app.analytics.EventListener;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Forwards the measurement SDK's events of one origin to the listener.
 */
public class OriginEventHandler implements AppMeasurementSdk.OnEventListener {
    public final String origin;
    public final EventListener listener;

    public OriginEventHandler(String origin, AppMeasurementSdk measurement, EventListener listener) {
        this.origin = origin;
        this.listener = listener;
        measurement.registerOnMeasurementEventListener(this);
    }

    @Override
    public void onEvent(String eventOrigin, String name, Bundle params, long timestamp) {
        // Called on the stored origin, so a null eventOrigin just fails to match.
        if (origin.equals(eventOrigin)) {
            listener.onEvent(name, params);
        }
    }
}
