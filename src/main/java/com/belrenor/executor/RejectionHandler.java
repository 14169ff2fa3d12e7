package com.belrenor.executor;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/** A task the pool's executor rejects (after shutdown) runs on the calling thread instead. */
public final class RejectionHandler implements RejectedExecutionHandler {
  private final ExecutorPool pool;

  public RejectionHandler(ExecutorPool pool) {
    this.pool = pool;
  }

  @Override
  public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    r.run();
  }
}
