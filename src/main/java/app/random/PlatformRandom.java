package app.random;

import java.util.Random;

/**
 * A RandomSource backed by a java.util.Random.
 */
public abstract class PlatformRandom extends RandomSource {
    public abstract Random getRandom();

    /** The upper bitCount bits of the next int; 0 for bitCount 0. */
    @Override
    public int nextBits(int bitCount) {
        return (getRandom().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
