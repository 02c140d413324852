/*
 * Gives static access to three shared executors created when the class loads. The first is a
 * one-thread scheduler for delayed work, the second is a fixed pool of six worker threads, and the
 * third is a main-thread executor backed by a Handler on the main Looper. runOnUiThread runs a
 * task inline when already on the main thread and posts it otherwise. No method here shuts any
 * executor down.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 简化线程使用工具集合
 */
public class ThreadUtils {

    /**
     * With a single thread, scheduled and executeScheduled tasks run one at a time, and a long
     * task delays the ones after it.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * At most six tasks run at once, and the rest wait in the pool's queue.
     */
    private static final ExecutorService workerPool = Executors.newFixedThreadPool(6);
    private static final MainThreadExecutor mainExecutor = new MainThreadExecutor();

    public static ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return scheduler.schedule(command, delay, unit);
    }

    public static void executeScheduled(Runnable command) {
        scheduler.execute(command);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            // On the main thread the runnable finishes before this returns. From any other thread
            // the call returns at once.
            runnable.run();
        } else {
            ThreadUtils.postToMain(runnable);
        }
    }

    /**
     * 在工作线程池中执行任务。
     */
    public static void executeOnWorker(Runnable command) {
        workerPool.execute(command);
    }

    public static boolean isMainThread() {
        // Compares thread identity with the main Looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static MainThreadExecutor getMainExecutor() {
        return mainExecutor;
    }

    public static void postDelayedOnMain(Runnable runnable, long waitMillis) {
        mainExecutor.postDelayed(runnable, waitMillis);
    }

    public static void postToMain(Runnable runnable) {
        mainExecutor.execute(runnable);
    }

    public static void removeFromMain(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance, and does not stop one that is
        // already running.
        mainExecutor.removeCallbacks(runnable);
    }


    public static final class MainThreadExecutor implements Executor {

        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Only the outer class can create this executor, and the one shown is the shared
         * mainExecutor field.
         */
        private MainThreadExecutor() {
        }

        public void removeCallbacks(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }

        public void postDelayed(Runnable runnable, long waitMillis) {
            handler.postDelayed(runnable, waitMillis);
        }

        @Override
        public void execute(Runnable runnable) {
            // Always queues the runnable, even on the main thread, unlike runOnUiThread, which
            // runs it inline there.
            handler.post(runnable);
        }
    }

    public static ExecutorService getWorkerPool() {
        return workerPool;
    }
}
