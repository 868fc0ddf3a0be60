/*
 * Tests two ProxyUtils helpers. The first is a dynamic proxy built over an invocation handler that
 * forwards calls to a target; a null target gives a null proxy. The second is containsOrDebug,
 * whose entries with a :dev suffix count only when Build.TYPE is userdebug.
 */
package app.proxy;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ProxyUtilsTest {

    /**
     * Proxy target that returns "42", or throws an IOException when built with fail set.
     */
    public static class Answer implements Callable<String> {
        public final boolean fail;

        public Answer(boolean fail) {
            this.fail = fail;
        }

        @Override
        public String call() throws IOException {
            if (fail) {
                throw new IOException("no answer");
            }
            return "42";
        }
    }

    @Test
    public void proxiesForwardCallsAndRethrowTheTargetsExceptions() throws Exception {
        Callable<?> proxy = (Callable<?>) ProxyUtils.newProxy(Callable.class, ProxyUtils.newInvocationHandler(new Answer(false)));
        assertEquals("42", proxy.call());
        Callable<?> failing = (Callable<?>) ProxyUtils.newProxy(Callable.class, ProxyUtils.newInvocationHandler(new Answer(true)));
        // Catching IOException with its own message shows that the proxy rethrows the target's
        // exception as it is, without wrapping it in a reflection exception.
        try {
            failing.call();
            fail();
        } catch (IOException expected) {
            assertEquals("no answer", expected.getMessage());
        }
        assertNull(ProxyUtils.newProxy(Callable.class, ProxyUtils.newInvocationHandler(null)));
    }

    @Test
    public void debugVariantsCountOnlyOnDebuggableBuilds() {
        assertTrue(ProxyUtils.containsOrDebug(Arrays.asList("fiam"), "fiam"));
        // On the default build type, a fiam:dev entry does not match fiam.
        assertFalse(ProxyUtils.containsOrDebug(Arrays.asList("fiam:dev"), "fiam"));
        String type = Build.TYPE;
        // Build.TYPE is static and is changed here by reflection; the finally block restores it so
        // later tests see the original value.
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        try {
            assertTrue(ProxyUtils.containsOrDebug(Arrays.asList("fiam:dev"), "fiam"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TYPE", type);
        }
    }
}
