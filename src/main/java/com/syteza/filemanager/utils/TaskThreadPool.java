package com.syteza.filemanager.utils;

/**
 * Background work of the storage classes. A task does its work off the main thread and hands back
 * its result.
 */
public class TaskThreadPool {

    public interface BackgroundTask {
        Object doInBackground();
    }
}
