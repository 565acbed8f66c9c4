package com.vivo.playersdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background thread. Tasks run one after another in the order they were given,
 * so a saved cache position is written before a later read of it.
 */
public final class BackgroundExecutors {
    /**
     * Created when the class loads, so every caller shares one thread.
     */
    private static final BackgroundExecutors INSTANCE = new BackgroundExecutors();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PlaySDK-background");
        // A daemon thread does not keep the process alive, so queued tasks may never run at exit.
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutors() {
    }

    public static BackgroundExecutors getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        // Tasks are queued in order; one that blocks delays every task after it.
        executor.execute(task);
    }
}
