/*
 * Future that accepts listener tasks to run on a given executor; Futures.addCallback builds its
 * success and failure callbacks on addListener.
 */
package futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V>
extends
    Future<V>
{

  /**
   * Futures.addCallback passes a CallbackRunnable here; it reports a failure unless the future is
   * already done when it runs.
   */
  void addListener(Runnable listener, Executor executor);

}
