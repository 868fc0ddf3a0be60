package consent;

/**
 * Marks the ConsentRequestParameters constructor that only its Builder calls.
 */
public final class ParamsMarker {
    private ParamsMarker() {
    }
}
