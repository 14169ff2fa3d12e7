/*
 * Runs each task either on the main thread through a Handler or on a shared
 * ScheduledThreadPoolExecutor, as the task's runsOnMainThread() decides. Executor futures are kept
 * in pending, keyed by task, so cancel can find and interrupt them. Handler posts are removed by
 * the task's identity, so they need no map.
 */
package com.belrenor.timer;

import android.os.Handler;
import android.os.Looper;

import com.belrenor.executor.ExecutorPool;
import com.belrenor.executor.ExecutorRegistry;
import com.belrenor.executor.RejectionHandler;
import com.belrenor.executor.WorkerThreadFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HandlerScheduler implements Scheduler {
  public final ScheduledThreadPoolExecutor executor;
  public final ConcurrentHashMap pending;
  public final Handler handler;

  public HandlerScheduler() {
    ScheduledThreadPoolExecutor e = null;
    ExecutorPool pool = ExecutorRegistry.getInstance().pool;
    // When the registry has no pool, executor stays null.
    if (pool != null) {
      if (pool.scheduledExecutor == null) {
        synchronized (ExecutorPool.class) {
          // The second null test, taken under the class lock, keeps two constructors running at
          // once from each creating an executor.
          if (pool.scheduledExecutor == null) {
            pool.scheduledExecutor = new ScheduledThreadPoolExecutor(0, new WorkerThreadFactory(),
                new RejectionHandler(pool));
          }
        }
      }
      e = pool.scheduledExecutor;
    }
    this.executor = e;
    this.pending = new ConcurrentHashMap();
    this.handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public final void schedule(ScheduledTask t, long delay) {
    // Null tasks are ignored.
    if (!(t == null)) {
      if (!t.runsOnMainThread()) {
        // Any exception thrown while scheduling is swallowed, so that task is neither run nor
        // recorded in pending.
        try {
          ScheduledTaskRunnable r = new ScheduledTaskRunnable(this, t);
          ScheduledFuture f = this.executor.schedule(r, delay, TimeUnit.MILLISECONDS);
          this.pending.put(t, f);
        } catch (Throwable e) {
        }
      } else {
        this.handler.postDelayed(t, delay);
      }
    }
  }

  @Override
  public final void cancel(ScheduledTask t) {
    try {
      if (this.handler != null && t != null && t.runsOnMainThread()) {
        this.handler.removeCallbacks(t);
      }
      if (!(t == null) && !t.runsOnMainThread()) {
        // remove both fetches the future and drops its entry. cancel(true) also interrupts the
        // task if it is running.
        Future future = (Future) this.pending.remove(t);
        if (future != null) {
          future.cancel(true);
        }
      }
    } catch (Throwable e) {
    }
  }

}
