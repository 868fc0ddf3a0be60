package consent;

/**
 * Marks the ConsentSettings constructor that only its Builder calls.
 */
public final class SettingsMarker {
    private SettingsMarker() {
    }
}
