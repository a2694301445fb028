package com.syteza.net.server;

import android.os.Environment;

import com.syteza.net.request.base.Request;
import com.syteza.net.server.task.ThreadPoolManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import download.DownloadTask;

/**
 * Manager of single-range download tasks by tag. The pieces of a block download run on its pool.
 */
public class OkHttpDownload {

    private String folder;
    private final ThreadPoolManager threadPool;
    private final Map<String, DownloadTask<?>> taskMap;

    public static OkHttpDownload getInstance() {
        return OkHttpDownloadHolder.instance;
    }

    private static class OkHttpDownloadHolder {
        private static final OkHttpDownload instance = new OkHttpDownload();
    }

    private OkHttpDownload() {
        folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
        threadPool = new ThreadPoolManager();
        taskMap = new ConcurrentHashMap<>();
    }

    /**
     * A new task for the request under this tag; it replaces a task held under the same tag.
     */
    @SuppressWarnings("rawtypes")
    public static <T> DownloadTask<T> request(String tag, Request<File, ? extends Request> request) {
        DownloadTask<T> task = new DownloadTask<>(tag, request);
        getInstance().taskMap.put(tag, task);
        return task;
    }

    public String getFolder() {
        return folder;
    }

    public OkHttpDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public ThreadPoolManager getThreadPool() {
        return threadPool;
    }

    public DownloadTask<?> getTask(String tag) {
        return taskMap.get(tag);
    }

    public boolean hasTask(String tag) {
        return taskMap.containsKey(tag);
    }

    public DownloadTask<?> removeTask(String tag) {
        return taskMap.remove(tag);
    }
}
