package futures;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures extends FuturesBase {

  /**
   * Returns the result of a {@code Future} that is expected to be done already.
   */
  public static <V> V getDone(Future<V> future) throws ExecutionException {
    // Callers must pass a future that has already completed, so the read below is expected not to
    // wait.
    Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
    return Uninterruptibles.getUninterruptibly(future);
  }

  /**
   * Registers separate success and failure callbacks to be run on {@code executor} once the
   * {@code Future} is complete.
   */
  public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
    Preconditions.checkNotNull(callback);
    // The callback is wrapped so it runs on the executor only after the future completes.
    future.addListener(new CallbackRunnable(future, callback), executor);
  }

  /**
   * Passes the result or the failure of the {@code Future} to the callback.
   */
  public static final class CallbackRunnable<V> implements Runnable {
    public final Future<V> future;
    public final FutureCallback<? super V> callback;

    public CallbackRunnable(Future<V> future, FutureCallback<? super V> callback) {
      this.future = future;
      this.callback = callback;
    }

    @Override
    public void run() {
      V value;
      try {
        // The cause is unwrapped so that onFailure sees the original error. Any other throwable
        // from the read is passed to onFailure unchanged.
        value = getDone(future);
      } catch (ExecutionException e) {
        callback.onFailure(e.getCause());
        return;
      } catch (Throwable e) {
        callback.onFailure(e);
        return;
      }
      // This call is outside the try, so an exception thrown by onSuccess is never sent to
      // onFailure.
      callback.onSuccess(value);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).addValue(callback).toString();
    }
  }

}
