/*
 * Schedules one task to run after a delay in milliseconds through a shared scheduler. It tracks
 * whether the task is pending and when the wait began.
 */
package com.belrenor.timer;

import android.os.SystemClock;

/** Delays a task by {@code delay} milliseconds; a negative delay keeps it from being scheduled. */
public final class DelayedTask {
  public final Runnable task;
  public final TaskWrapper wrapper;
  public final HandlerScheduler scheduler;
  public boolean scheduled;
  public long startTime;
  public long delay;
  public boolean active;

  public DelayedTask(long delay, Runnable task, boolean active) {
    this.scheduled = false;
    this.active = true;
    this.scheduler = SchedulerProvider.getInstance().scheduler;
    this.wrapper = new TaskWrapper(this);
    this.delay = delay;
    this.task = task;
    this.active = active;
  }

  public final synchronized void schedule() {
    // A zero delay still schedules. Both methods lock this object, so checking and setting
    // scheduled cannot interleave between threads.
    if (delay >= 0L && !scheduled) {
      this.scheduled = true;
      this.startTime = SystemClock.elapsedRealtime();
      this.scheduler.schedule(wrapper, delay);
    }
  }

  public final synchronized void cancel() {
      scheduled = false;
      scheduler.cancel(wrapper);
      // With delay set to -1, every later schedule() call fails the delay test, so a cancelled
      // task cannot be scheduled again.
      this.delay = -1L;
  }

}
