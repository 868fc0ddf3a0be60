/*
 * Checks that RandomSource.getDefault and Companion.nextBits return values of the requested bit
 * width. It also checks that the default source is thread-local, with one Random per thread.
 */
package app.random;

import org.junit.Test;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RandomSourceTest {

    @Test
    public void nextBitsGivesThatManyRandomBits() {
        Set<Integer> seen = new HashSet<>();
        // 200 draws of 3 bits must each fall in 0..7 and between them hit all 8 values; missing
        // any value has odds of about 8 × (7/8)^200 ≈ 2e-11.
        for (int i = 0; i < 200; i++) {
            int bits = RandomSource.getDefault().nextBits(3);
            int companion = RandomSource.Companion.nextBits(3);
            assertTrue(bits >= 0 && bits < 8 && companion >= 0 && companion < 8);
            seen.add(bits);
        }
        assertEquals(8, seen.size());
        // Asking for zero bits gives 0.
        assertEquals(0, RandomSource.Companion.nextBits(0));
    }

    @Test
    public void eachThreadHasItsOwnRandom() throws Exception {
        ThreadLocalRandomSource source = (ThreadLocalRandomSource) RandomSource.getDefault();
        Random here = source.getRandom();
        assertSame(here, source.getRandom());
        Random[] there = new Random[1];
        // Another thread asks the same source and must get a different Random than this thread's.
        Thread thread = new Thread(() -> there[0] = source.getRandom());
        thread.start();
        thread.join();
        assertNotSame(here, there[0]);
    }
}
