/*
 * Keeps one scheduled future per task key on a single-thread timer. addTask cancels any task with
 * the same key, then schedules the new one at a fixed rate when its period is positive, or once
 * otherwise. The clear methods cancel every task of one class. All methods that touch the two maps
 * are synchronized on the instance, while release is synchronized on the class and shuts the timer
 * down.
 */
package com.calsatra.android.advctrl;

import android.content.Context;

import com.calsatra.android.device.StatsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs the statistics control and upload tasks on one timer thread, one task per key. */
public class RequestScheduler {
    private static RequestScheduler instance;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, ScheduledFuture<?>> futures = new HashMap<String, ScheduledFuture<?>>();
    private final Map<String, BaseTask> tasks = new HashMap<String, BaseTask>();

    public static synchronized RequestScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new RequestScheduler();
        }
        return instance;
    }

    /** Replaces the task of the same key and schedules it. */
    public synchronized void addTask(final BaseTask task) {
        removeTask(task.getKey());
        // A next run time that has already passed gives delay 0, so the task runs at once. For
        // example, a time 2 s ago gives 0, and one 5 s ahead gives 5000.
        long delay = Math.max(0, task.getNextRunTime() - System.currentTimeMillis());
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The next run time is moved before execute, so it stays one period ahead even
                // when execute throws. Exceptions are caught and logged because one escaping a
                // fixed-rate run would stop all its later runs.
                task.setNextRunTime(System.currentTimeMillis() + task.getPeriod());
                try {
                    task.execute();
                } catch (Exception e) {
                    StatsUtil.logException(e);
                }
            }
        };
        ScheduledFuture<?> future = task.getPeriod() > 0
                ? timer.scheduleAtFixedRate(run, delay, task.getPeriod(), TimeUnit.MILLISECONDS)
                : timer.schedule(run, delay, TimeUnit.MILLISECONDS);
        futures.put(task.getKey(), future);
        tasks.put(task.getKey(), task);
    }

    public synchronized void removeTask(String key) {
        ScheduledFuture<?> future = futures.remove(key);
        if (future != null) {
            // cancel(false) lets a run already in progress finish, and only stops later ones.
            future.cancel(false);
        }
        tasks.remove(key);
    }

    public void clearAdvTasks() {
        clear(AdvUploadTask.class);
    }

    public void clearCtrlTasks() {
        clear(CtrlUploadTask.class);
    }

    private synchronized void clear(Class<?> type) {
        Iterator<Map.Entry<String, BaseTask>> it = tasks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseTask> entry = it.next();
            if (type.isInstance(entry.getValue())) {
                ScheduledFuture<?> future = futures.remove(entry.getKey());
                if (future != null) {
                    future.cancel(false);
                }
                it.remove();
            }
        }
    }

    /** Cancels every task. */
    public static synchronized void release() {
        if (instance != null) {
            instance.timer.shutdownNow();
            instance = null;
        }
    }
}
