package app.analytics;

import android.os.Bundle;

/**
 * Receives the measurement events of the origin it was registered for.
 */
public interface EventListener {
    void onEvent(String name, Bundle params);
}
