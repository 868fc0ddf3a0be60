/*
 * Tests AnalyticsManager through an EventBus that only records subscriptions. Before each test,
 * setUp clears the two static singletons and builds a manager with enabled settings. It then takes
 * that manager's measurement SDK so the tests can inspect the events the SDK receives, or log
 * events straight into it. The tests cover three things: the singleton keeps the settings of its
 * first build, logEvent filters events, and there is one listener per supported origin.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzfb;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import core.AnalyticsSettings;
import events.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    public final List<Class<?>> subscribed = new ArrayList<>();
    /**
     * Handlers are never called; the list lets a test count how many times the manager subscribed.
     */
    public final EventBus bus = new EventBus() {
        @Override
        public <T> void subscribe(Class<T> type, Executor executor, Handler<? super T> handler) {
            subscribed.add(type);
        }
    };
    public AnalyticsService analytics;
    public AppMeasurementSdk sdk;

    @Before
    public void setUp() {
        // Without clearing both singletons, getInstance would return an earlier test's manager
        // with that test's settings and subscriptions.
        AnalyticsManager.instance = null;
        zzfb.instance = null;
        analytics = AnalyticsManager.getInstance(new AnalyticsSettings(true), RuntimeEnvironment.getApplication(), bus);
        sdk = ((AnalyticsManager) analytics).measurement;
    }

    @Test
    public void oneInstanceConfiguredByTheFirstSettings() {
        // The later null settings are ignored: the instance from setUp comes back, it has
        // subscribed once, and the data collection default stays true.
        assertSame(analytics, AnalyticsManager.getInstance(new AnalyticsSettings(null), RuntimeEnvironment.getApplication(), bus));
        assertEquals(1, subscribed.size());
        assertTrue(zzfb.instance.configuration.getBoolean("dataCollectionDefaultEnabled"));
    }

    @Test
    public void validEventsReachTheSdkAndInvalidOnesAreDropped() {
        Bundle params = new Bundle();
        params.putString("screen", "main");
        analytics.logEvent("fiam", "open_screen", params);
        analytics.logEvent("clx", "_ae", null);
        analytics.logEvent("web", "open_screen", params);
        analytics.logEvent("fiam", "9lives", params);
        analytics.logEvent("fiam", "a_name_that_is_far_longer_than_forty_chars", params);
        Bundle bad = new Bundle();
        bad.putParcelable("intent", new android.content.Intent());
        analytics.logEvent("fiam", "open_screen", bad);

        // Of the six calls, exactly two events are expected to reach the SDK. The second recorded
        // event's params must carry _r as 1L, a key the test never puts itself.
        assertEquals(2, sdk.events.size());
        assertEquals("open_screen", sdk.events.get(0)[1]);
        assertEquals(1L, ((Bundle) sdk.events.get(1)[2]).getLong("_r"));
    }

    @Test
    public void oneListenerPerSupportedOriginGetsTheSdkEventsOfItsOrigin() {
        List<String> heard = new ArrayList<>();
        // registerListener returns non-null when it accepts a listener and null when it refuses.
        // Here it refuses a second fiam listener and any listener for fcm or web.
        assertNotNull(analytics.registerListener("fiam", (name, params) -> heard.add(name)));
        assertNull(analytics.registerListener("fiam", (name, params) -> heard.add("second " + name)));
        assertNull(analytics.registerListener("fcm", (name, params) -> heard.add(name)));
        assertNull(analytics.registerListener("web", (name, params) -> heard.add(name)));
        assertNotNull(analytics.registerListener("clx", (name, params) -> heard.add("crash " + name)));

        // Each SDK event goes to the listener of its origin; fcm has none, so heard ends with two
        // entries.
        sdk.logEvent("fiam", "impression", new Bundle());
        sdk.logEvent("clx", "_ae", new Bundle());
        sdk.logEvent("fcm", "notification", new Bundle());
        assertEquals("[impression, crash _ae]", heard.toString());
    }
}
