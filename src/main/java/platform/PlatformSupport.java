/*
 * Holds one shared instance whose defaultRandom returns a new ThreadLocalRandomSource on each
 * call.
 */
package platform;

import app.random.RandomSource;
import app.random.ThreadLocalRandomSource;

/**
 * Chooses the implementations this platform uses.
 */
public class PlatformSupport {
    public static final PlatformSupport INSTANCE = new PlatformSupport();

    public RandomSource defaultRandom() {
        return new ThreadLocalRandomSource();
    }
}
