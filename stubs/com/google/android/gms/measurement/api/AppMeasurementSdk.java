// Stand-in for the measurement SDK: nothing is sent anywhere. Logged events are kept in events,
// so that a caller can read them back, and handed to the registered listeners.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppMeasurementSdk {
    public final List<Object[]> events = new ArrayList<>();
    public final List<OnEventListener> listeners = new ArrayList<>();

    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestamp);
    }

    public void logEvent(String origin, String name, Bundle params) {
        events.add(new Object[]{origin, name, params});
        for (OnEventListener listener : listeners) {
            listener.onEvent(origin, name, params, System.currentTimeMillis());
        }
    }

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        listeners.add(listener);
    }
}
