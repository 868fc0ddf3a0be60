/*
 * Wraps an AppMeasurementSdk as one process-wide AnalyticsService. getInstance builds that
 * instance once, under a class lock. logEvent validates each event and forwards it to the
 * measurement object, and registerListener attaches at most one handler per origin. Handlers live
 * in the consumers map, which hasListener checks, so a second registration for an origin already
 * in the map returns null.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzfb;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import core.AnalyticsComponent;
import core.AnalyticsSettings;

import events.EventBus;

import analyticsutil.CrashEventHandler;
import analyticsutil.EventValidator;
import analyticsutil.FiamEventHandler;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public class AnalyticsManager implements AnalyticsService {
    /**
     * Volatile, so the unlocked first check in getInstance sees a fully built object.
     */
    public static volatile AnalyticsService instance;
    public final AppMeasurementSdk measurement;
    /**
     * Maps an origin string to its handler object; registerListener fills it with at most one
     * entry per origin.
     */
    public final Map consumers;

    public AnalyticsManager(AppMeasurementSdk eventMeasurement) {
        Preconditions.checkNotNull(eventMeasurement);
        this.measurement = eventMeasurement;
        this.consumers = new ConcurrentHashMap();
    }

    /**
     * Every argument and the application context must be non-null, or checkNotNull throws. Once
     * the instance exists, later calls return it and ignore their arguments.
     */
    public static AnalyticsService getInstance(AnalyticsSettings settings, Context context, EventBus subscriber) {
        Preconditions.checkNotNull(settings);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                // The second test inside the lock stops two racing threads from each building an
                // instance.
                if (instance == null) {
                    // Capacity 1 fits the single optional flag; when the settings have no default,
                    // the bundle is passed empty.
                    Bundle configurationBundle = new Bundle(1);
                    if (settings.hasDefaultDataCollection()) {
                        subscriber.subscribe(AnalyticsComponent.class, Runnable::run, event -> {
                            throw new NullPointerException();
                        });
                        configurationBundle.putBoolean("dataCollectionDefaultEnabled", settings.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsManager(zzfb.zza(context, configurationBundle).zzb());
                }
            }
        }
        return instance;
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one, so the validators and the measurement call always
        // receive a bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // If any check fails, the event is dropped silently.
        if (!EventValidator.isValidOrigin(origin) || !EventValidator.isValidName(name, bundle) || !EventValidator.isValidParams(origin, name, bundle)) {
            return;
        }
        // Only origin "clx" with name "_ae" gets the extra long "_r" = 1, written into the
        // caller's bundle before it is forwarded.
        if ("clx".equals(origin) && "_ae".equals(name)) {
            bundle.putLong("_r", 1L);
        }
        this.measurement.logEvent(origin, name, bundle);
    }

    @Override
    public ListenerHandle registerListener(final String eventOrigin, final EventListener eventRecorder) {
        Preconditions.checkNotNull(eventRecorder);
        // Returns null when the origin is invalid, already has a handler, or is neither "fiam" nor
        // "clx".
        if (EventValidator.isValidOrigin(eventOrigin) && !hasListener(eventOrigin)) {
            AppMeasurementSdk measurement = this.measurement;
            Object listener = null;
            if ("fiam".equals(eventOrigin)) {
                listener = new FiamEventHandler(measurement, eventRecorder);
            } else if ("clx".equals(eventOrigin)) {
                listener = new CrashEventHandler(measurement, eventRecorder);
            }
            if (listener != null) {
                this.consumers.put(eventOrigin, listener);
                return new ListenerHandle() {
                };
            }
        }
        return null;
    }

    public final boolean hasListener(String origin) {
        // An empty origin is never reported as registered.
        if (!origin.isEmpty() && this.consumers.containsKey(origin)) {
            return this.consumers.get(origin) != null;
        }
        return false;
    }


}
