package com.belrenor.timer;

/** Holds the one HandlerScheduler that DelayedTasks use. */
public final class SchedulerProvider {
  private static final SchedulerProvider INSTANCE = new SchedulerProvider();

  public final HandlerScheduler scheduler = new HandlerScheduler();

  public static SchedulerProvider getInstance() {
    return INSTANCE;
  }
}
