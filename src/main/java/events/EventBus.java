package events;

import java.util.concurrent.Executor;

/**
 * Publishes events by type; the caller of AnalyticsManager.getInstance hands one in.
 */
public interface EventBus {
    <T> void subscribe(Class<T> type, Executor executor, Handler<? super T> handler);

    interface Handler<T> {
        void handle(T event);
    }
}
