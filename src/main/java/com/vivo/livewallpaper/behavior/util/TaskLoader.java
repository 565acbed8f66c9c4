/*
 * Runs posted tasks one at a time on a single shared background thread at maximum priority. The
 * thread starts when the class is first loaded. post returns whether the task was queued, and
 * removeTask drops only tasks that have not started.
 */
package com.vivo.livewallpaper.behavior.util;

import android.os.Handler;
import android.os.HandlerThread;

public final class TaskLoader {

    private static final HandlerThread loaderThread = new HandlerThread("monster-task-loader");
    private static final Handler loaderHandler;
    private static TaskLoader instance;

    static {
        loaderThread.setPriority(Thread.MAX_PRIORITY);
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    private TaskLoader() {
        super();
    }

    public static TaskLoader getInstance() {
        if (instance == null) {
            instance = new TaskLoader();
        }
        return instance;
    }

    /**
     * 线程，全局共享
     */
    public static boolean post(Runnable runnable) {
        return loaderHandler.post(runnable);
    }

    public static void removeTask(Runnable runnable) {
        loaderHandler.removeCallbacks(runnable);
    }
}
