/*
 * Each thread gets its own Random, created lazily on first get.
 */
package app.random;

import java.util.Random;

/**
 * One java.util.Random per thread.
 */
public class RandomHolder extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
