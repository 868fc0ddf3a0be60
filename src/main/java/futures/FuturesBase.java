package futures;

/**
 * Base of the static future helpers in Futures.
 */
public abstract class FuturesBase {
}
