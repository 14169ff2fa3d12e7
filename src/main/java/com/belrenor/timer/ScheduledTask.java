package com.belrenor.timer;

/** A task for a Scheduler; runsOnMainThread() picks the main looper over the worker pool. */
public interface ScheduledTask extends Runnable {
  boolean runsOnMainThread();
}
