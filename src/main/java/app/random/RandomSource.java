/*
 * A source of random bits, with one shared default taken from PlatformSupport when the class
 * initializes. Companion is itself a RandomSource that forwards every call to that default, so it
 * can stand in wherever an instance is needed.
 */
package app.random;

import platform.PlatformSupport;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public abstract class RandomSource {
    public static final Companion Companion = new Companion(null);
    public static final RandomSource impl = PlatformSupport.INSTANCE.defaultRandom();

    public abstract int nextBits(int bitCount);

    /** Delegates every call to the shared default instance. */
    public static final class Companion extends RandomSource implements Serializable {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public int nextBits(int bitCount) {
            // Reads impl at call time, so this works even though Companion is constructed before
            // impl is assigned.
            return RandomSource.getDefault().nextBits(bitCount);
        }
    }

    public static final RandomSource getDefault() {
        return impl;
    }
}
