/*
 * Checks Futures.getDone and Futures.addCallback against Task, a small ListenableFuture built on
 * FutureTask. Task keeps its listeners in a list and runs them from FutureTask's done hook. The
 * tests run each task by hand on the test thread, so completion, and every registered listener
 * with it, happens inside run.
 */
package futures;

import com.google.common.util.concurrent.FutureCallback;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class FuturesTest {

    /** A future that runs its listeners when its task completes. */
    public static class Task<V> extends FutureTask<V> implements ListenableFuture<V> {
        public final List<Runnable> listeners = new ArrayList<>();

        public Task(java.util.concurrent.Callable<V> callable) {
            super(callable);
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            // The executor is applied when the listener fires, not when it is added.
            listeners.add(() -> executor.execute(listener));
        }

        @Override
        protected void done() {
            // FutureTask calls done once the result or exception has been set, so each listener
            // sees a completed future.
            listeners.forEach(Runnable::run);
        }
    }

    @Test
    public void getDoneReadsADoneFutureAndRefusesAPendingOne() throws Exception {
        Task<String> task = new Task<>(() -> "value");
        try {
            // The future is still pending, so getDone must throw IllegalStateException instead of
            // blocking.
            Futures.getDone(task);
            fail();
        } catch (IllegalStateException expected) {
        }
        task.run();
        assertEquals("value", Futures.getDone(task));
    }

    @Test
    public void callbacksRunOnTheExecutorWithTheCauseUnwrapped() {
        List<String> calls = new ArrayList<>();
        // The executor records itself before running each command, which shows in calls that every
        // callback was dispatched through it.
        Executor recording = command -> {
            calls.add("executor");
            command.run();
        };
        FutureCallback<String> callback = new FutureCallback<String>() {
            @Override
            public void onSuccess(String result) {
                calls.add("success " + result);
            }

            @Override
            public void onFailure(Throwable t) {
                calls.add("failure " + t.getClass().getSimpleName());
            }
        };
        Task<String> ok = new Task<>(() -> "done");
        Futures.addCallback(ok, callback, recording);
        ok.run();
        Task<String> broken = new Task<>(() -> {
            // A checked exception thrown by the callable, which FutureTask wraps in an
            // ExecutionException. The expected list shows that onFailure receives the unwrapped
            // IOException.
            throw new IOException("disk");
        });
        Futures.addCallback(broken, callback, recording);
        broken.run();
        // Each run adds an executor entry and then one callback entry: success with "done" for ok,
        // then failure with IOException for broken.
        assertEquals("[executor, success done, executor, failure IOException]", calls.toString());
    }
}
