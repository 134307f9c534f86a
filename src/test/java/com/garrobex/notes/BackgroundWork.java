package com.garrobex.notes;

import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the background work finish (the loaders' queries, and the threads of list filters such as
 * the tag completions) and the main thread run what it posted.
 */
public final class BackgroundWork {

    private BackgroundWork() {
    }

    public static void settle() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (int i = 0; i < 200 && thread instanceof HandlerThread && thread.isAlive()
                    && !((HandlerThread) thread).getLooper().getQueue().isIdle(); i++) {
                sleep(10);
            }
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 5000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || poolThreadRuns();
            quiet = busy ? 0 : quiet + 1;
            // SystemClock.sleep only moves Robolectric's clock; the query needs real time.
            sleep(busy ? 10 : 5);
        }
    }

    /**
     * A task handed to a new pool thread is neither queued nor counted as active until that thread
     * takes it; the thread runs until it waits for the next task.
     */
    private static boolean poolThreadRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("AsyncTask #") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
