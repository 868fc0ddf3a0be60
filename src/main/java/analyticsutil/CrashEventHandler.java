package analyticsutil;

import app.analytics.EventListener;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Forwards the measurement SDK's events of origin "clx" (crash reporting) to the listener.
 */
public class CrashEventHandler extends OriginEventHandler {
    public CrashEventHandler(AppMeasurementSdk measurement, EventListener listener) {
        super("clx", measurement, listener);
    }
}
