/*
 * Supplies PlatformRandom with the Random held in its RandomHolder field, and throws
 * NullPointerException if that holder returns null.
 */
package app.random;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

public final class ThreadLocalRandomSource extends PlatformRandom {
    public final RandomHolder threadLocal = new RandomHolder();

    @Override
    public Random getRandom() {
        Random random = this.threadLocal.get();
        Intrinsics.checkNotNullExpressionValue(random, "get(...)");
        return random;
    }
}
