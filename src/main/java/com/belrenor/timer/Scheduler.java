package com.belrenor.timer;

/** Runs a task after a delay, on the main thread or a worker thread as the task asks. */
public interface Scheduler {
  void schedule(ScheduledTask task, long delay);

  void cancel(ScheduledTask task);
}
