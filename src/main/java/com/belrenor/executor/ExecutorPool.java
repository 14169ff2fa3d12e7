package com.belrenor.executor;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Executors shared by the app's schedulers; created on first use. */
public final class ExecutorPool {
  public volatile ScheduledThreadPoolExecutor scheduledExecutor;
}
