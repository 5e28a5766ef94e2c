package com.elbelor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class SdkUtils {

    /**
     * One worker thread, so the SDK's background work runs in the order it was posted.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ElbeLor-worker");
            // A daemon thread, so pending background work never keeps the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static boolean isMainThread() {
        // A thread without a looper gets null here, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Always posted, even from the main thread, so the caller returns before the action runs.
     */
    public static void runOnMainThread(Runnable action) {
        // A new Handler on the main looper works from any thread.
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static void runDelayedOnMainThread(Runnable action, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
    }

    public static void runOnWorkerThread(Runnable action) {
        // Tasks run one at a time, so a slow task delays every later one.
        worker.execute(action);
    }
}
