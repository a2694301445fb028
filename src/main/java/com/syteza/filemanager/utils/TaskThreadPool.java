package com.syteza.filemanager.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the storage classes. A task does its work off the main thread and hands back
 * its result. One shared pool serves the process; screens that own the work shut it down when they
 * close, and the next getInstance starts a fresh one.
 */
public class TaskThreadPool {
    private static TaskThreadPool instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public interface BackgroundTask {
        Object doInBackground();
    }

    public static synchronized TaskThreadPool getInstance() {
        if (instance == null) {
            instance = new TaskThreadPool();
        }
        return instance;
    }

    /**
     * Stops the running tasks of this pool; it takes no new ones afterwards.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    /**
     * Shuts the shared pool down and drops it.
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
}
