package app.random;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

public final class ThreadLocalRandomSource extends PlatformRandom {
    public final RandomHolder threadLocal = new RandomHolder();

    @Override
    public Random getRandom() {
        Object obj = this.threadLocal.get();
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        // The cast throws ClassCastException if the holder yields anything other than a Random.
        return (Random) obj;
    }
}
