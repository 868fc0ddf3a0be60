package analyticsutil;

import app.analytics.EventListener;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Forwards the measurement SDK's events of origin "fiam" (in-app messaging) to the listener.
 */
public class FiamEventHandler extends OriginEventHandler {
    public FiamEventHandler(AppMeasurementSdk measurement, EventListener listener) {
        super("fiam", measurement, listener);
    }
}
