package app.analytics;

/**
 * Returned for a listener that registerListener accepted.
 */
public interface ListenerHandle {
}
