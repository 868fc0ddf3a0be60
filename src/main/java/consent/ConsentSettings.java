package consent;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zzcm;
import com.google.android.gms.internal.consent_sdk.zzcu;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings needed to request consent information updates.
 */
public class ConsentSettings {
    /**
     * Whether debug mode is enabled.
     */
    public final boolean enabled;

    /**
     * The debug geography value taken from the builder.
     */
    public final int debugGeography;

    /**
     * Copies the builder's debug geography once, so changing the builder after build() does not
     * affect this instance.
     */
    public ConsentSettings(boolean enabled,
                               Builder builder, SettingsMarker marker) {
        this.enabled = enabled;
        debugGeography = Builder.getDebugGeography(builder);
    }

    /**
     * Returns the debug geography value.
     */
    public int getDebugGeography() {
        return debugGeography;
    }

    /**
     * Returns whether debug mode is enabled.
     */
    public boolean isEnabled() {

        return enabled;

    }

    /**
     * Builder for {@link ConsentSettings}.
     */
    public static class Builder {

        /**
         * The application context for the builder.
         */
        public final Context context;

        /**
         * List of test device IDs.
         */
        public final List testDeviceIds;

        /**
         * Whether debug mode is forced.
         */
        public boolean forceDebug;

        /**
         * The debug geography value.
         */
        public int debugGeography;

        /** Constructor for the {@code Builder} class. */
        public Builder(Context context) {
            // Starts with no test device IDs and debug geography 0. Only the application context
            // is kept, so the builder does not hold on to an activity.
            testDeviceIds = new ArrayList<>();
            debugGeography = 0;
            this.context = context.getApplicationContext();
        }

        /** Adds a test device ID to the {@code Builder}. */
        public Builder addTestDeviceId(String testDeviceId) {
            // Duplicates are allowed and harmless, because build() only checks membership with
            // contains().
            testDeviceIds.add(testDeviceId);
            return this;
        }

        public static int getDebugGeography(Builder builder) {
            return builder.debugGeography;
        }

        /**
         * Builds the {@code ConsentSettings} object from the {@code Builder}.
         */
        public ConsentSettings build() {
            // Debug mode is on if any of the three checks holds. They are evaluated left to right
            // and stop at the first true one, so the device lookup runs only when zzcu.zza(true)
            // is false.
            boolean enabled =
                    zzcu.zza(true)
                            || testDeviceIds.contains(zzcm.zza(context))
                            || forceDebug;

            // The builder passes itself so the constructor can read its current debug geography.
            return new ConsentSettings(enabled, this, null);
        }
    }
}
