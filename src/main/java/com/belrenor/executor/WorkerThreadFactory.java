package com.belrenor.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the pool's threads and makes them daemons, so they never keep the process alive. */
public final class WorkerThreadFactory implements ThreadFactory {
  private final AtomicInteger count = new AtomicInteger();

  @Override
  public Thread newThread(Runnable r) {
    Thread t = new Thread(r, "belrenor-worker-" + count.incrementAndGet());
    t.setDaemon(true);
    return t;
  }
}
