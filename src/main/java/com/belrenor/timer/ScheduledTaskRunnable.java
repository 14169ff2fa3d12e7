package com.belrenor.timer;

/** Worker-thread run of a task: drops its pending future, then runs it. */
public final class ScheduledTaskRunnable implements Runnable {
  private final HandlerScheduler scheduler;
  private final ScheduledTask task;

  public ScheduledTaskRunnable(HandlerScheduler scheduler, ScheduledTask task) {
    this.scheduler = scheduler;
    this.task = task;
  }

  @Override
  public void run() {
    scheduler.pending.remove(task);
    task.run();
  }
}
