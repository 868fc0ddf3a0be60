package consent;

/**
 * Parameters used when requesting information updates.
 */
public class ConsentRequestParameters {

    /**
     * Whether the user is tagged for under age of consent.
     */
    public final boolean tagForUnderAgeOfConsent;

    /**
     * The consent source.
     */
    public final String consentSource;

    /**
     * The consent debug settings.
     */
    public final ConsentSettings debugSettings;

    /**
     * Copies the three builder values once. A debug settings or consent source left unset in the
     * builder stays null here.
     */
    public ConsentRequestParameters(Builder builder, ParamsMarker marker) {

        tagForUnderAgeOfConsent = Builder.isTagForUnderAgeOfConsent(builder);
        consentSource = Builder.getConsentSource(builder);
        debugSettings = Builder.getDebugSettings(builder);
    }

    /**
     * Return the consent debug settings.
     */
    public ConsentSettings getDebugSettings() {
        return debugSettings;
    }

    /**
     * Whether the user is tagged for under age of consent.
     */
    public boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public final String getConsentSource() {
        return consentSource;
    }

    /**
     * Builder for {@link ConsentRequestParameters}.
     */
    public static final class Builder {

        /**
         * Whether the user is tagged for under age of consent.
         */
        public boolean tagForUnderAgeOfConsent;

        /**
         * The consent debug settings.
         */
        public ConsentSettings debugSettings;

        /**
         * The consent source.
         */
        public String consentSource;

        /** Constructor for the {@code Builder} class. */
        public Builder() {
            // Under-age tagging defaults to false. Debug settings and consent source stay null
            // until they are assigned.
            tagForUnderAgeOfConsent = false;
        }

        /** Return the consent debug settings. */
        public static ConsentSettings getDebugSettings(Builder builder) {
            return builder.debugSettings;
        }

        public static String getConsentSource(Builder builder) {
            return builder.consentSource;
        }

        /**
         * Returns the {@link ConsentRequestParameters} instance.
         */
        public ConsentRequestParameters build() {

            // Every call creates a new instance from the builder's current values, so one builder
            // can produce several independent parameter objects.
            return new ConsentRequestParameters(this, null);
        }

        /**
         * Returns whether the user is tagged for under age of consent.
         */
        public static boolean isTagForUnderAgeOfConsent(Builder builder) {
            return builder.tagForUnderAgeOfConsent;
        }

        /** Set the consent debug settings. */
        public Builder setDebugSettings(ConsentSettings debugSettings) {
            // Null is stored as is and clears any earlier debug settings. Returns this so setters
            // can be chained.
            this.debugSettings = debugSettings;
            return this;
        }
    }
}
