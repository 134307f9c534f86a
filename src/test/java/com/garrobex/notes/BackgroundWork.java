package com.garrobex.notes;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the loaders' background queries finish and the main thread run what they posted.
 */
public final class BackgroundWork {

    private BackgroundWork() {
    }

    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 5000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            // SystemClock.sleep only moves Robolectric's clock; the query needs real time, and a
            // task just handed to the pool needs a moment before its thread counts as active.
            try {
                Thread.sleep(busy ? 10 : 5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
