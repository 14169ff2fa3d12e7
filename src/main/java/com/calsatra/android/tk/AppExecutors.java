/*
 * Process-wide executors, all built once in the static initializer after the fields above it are
 * set. The initializer creates a background thread pool and a main-looper handler. It also wraps
 * them in executors that differ in where and when a command runs: inline, posted to the main
 * thread, or handed to the pool.
 */
package com.calsatra.android.tk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutors {
    private static Executor backgroundExecutor;
    private static Executor diskIOExecutor;
    private static Executor immediateExecutor;
    private static Executor mainThreadExecutor;
    private static MainThreadHandler mainHandler;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * A SynchronousQueue holds no tasks, so each submission goes to an idle thread or starts a new
     * one, with the maximum pool size at Integer.MAX_VALUE.
     */
    private static final BlockingQueue<Runnable> POOL_QUEUE = new SynchronousQueue<>();
    /**
     * Clamps CPU_COUNT - 1 into the range 2 to 4. For example, 8 cores gives min(7, 4) = 4, and 2
     * cores gives max(2, 1) = 2.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    public static final ThreadPoolExecutor backgroundPool;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Thread names count up from 1 in creation order.
            return new Thread(r, "IntentRequest #" + this.mCount.getAndIncrement());
        }
    };

    public static class MainThreadHandler extends Handler implements Executor {
        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void execute(Runnable command) {
            // Already on the main thread, the command runs at once, before execute returns. From
            // other threads it is queued on the main looper.
            if (AppExecutors.isMainThread()) {
                command.run();
            } else {
                post(command);
            }
        }
    }

    /**
     * getMainHandler and getMainExecutor return the same MainThreadHandler instance.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static Executor getMainExecutor() {
        return mainHandler;
    }

    public static class ImmediateExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            // A null command is ignored instead of throwing.
            if (command != null) {
                command.run();
            }
        }
    }

    public static class MainHandlerExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            // Always posts, even from the main thread, so the command runs on a later looper turn.
            AppExecutors.getMainHandler().post(command);
        }
    }

    // Runs off-main-thread work inline and moves main-thread work to the pool.
    public static class MainThreadInlineExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            if (!AppExecutors.isMainThread()) {
                command.run();
            } else {
                AppExecutors.backgroundPool.execute(command);
            }
        }
    }

    public static class PoolExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            AppExecutors.backgroundPool.execute(command);
        }
    }

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, POOL_QUEUE, sThreadFactory);
        backgroundPool = threadPoolExecutor;
        // Core threads also end after 30 idle seconds, so an unused pool shrinks to zero threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // Binds to the main looper no matter which thread first loads this class.
        mainHandler = new MainThreadHandler();
        diskIOExecutor = new ImmediateExecutor();
        immediateExecutor = new MainThreadInlineExecutor();
        mainThreadExecutor = new MainHandlerExecutor();
        backgroundExecutor = new PoolExecutor();
    }
}
