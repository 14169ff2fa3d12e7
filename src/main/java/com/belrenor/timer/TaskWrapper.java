package com.belrenor.timer;

/** Runs a DelayedTask's task once it is due, and marks the task as no longer scheduled. */
public final class TaskWrapper implements ScheduledTask {
  private final DelayedTask owner;

  public TaskWrapper(DelayedTask owner) {
    this.owner = owner;
  }

  @Override
  public boolean runsOnMainThread() {
    return owner.active;
  }

  @Override
  public void run() {
    synchronized (owner) {
      if (!owner.scheduled) return;
      owner.scheduled = false;
    }
    owner.task.run();
  }
}
