package app.analytics;

import android.os.Bundle;

/**
 * Logs analytics events and hands the events of one origin to a listener.
 */
public interface AnalyticsService {
    void logEvent(String origin, String name, Bundle params);

    /** Returns a handle, or null when the origin is not supported or already has a listener. */
    ListenerHandle registerListener(String origin, EventListener listener);
}
