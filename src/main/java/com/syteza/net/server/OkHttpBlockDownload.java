package com.syteza.net.server;

import android.os.Environment;

import com.syteza.net.request.base.Request;
import com.syteza.net.server.download.DownloadBlockTask;
import com.syteza.net.server.task.ThreadPoolManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager of whole-file downloads by tag. Each task splits its file into ranges and runs them on
 * OkHttpDownload's pool; this pool is for callers that start block tasks in the background.
 */
public class OkHttpBlockDownload {

    private String folder;
    private final ThreadPoolManager threadPool;
    private final Map<String, DownloadBlockTask<?>> taskMap;

    public static OkHttpBlockDownload getInstance() {
        return OkHttpBlockDownloadHolder.instance;
    }

    private static class OkHttpBlockDownloadHolder {
        private static final OkHttpBlockDownload instance = new OkHttpBlockDownload();
    }

    private OkHttpBlockDownload() {
        folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
        threadPool = new ThreadPoolManager();
        taskMap = new ConcurrentHashMap<>();
    }

    /**
     * A new task for the request under this tag; it replaces a task held under the same tag.
     */
    @SuppressWarnings("rawtypes")
    public static <T> DownloadBlockTask<T> request(String tag, Request<File, ? extends Request> request) {
        DownloadBlockTask<T> task = new DownloadBlockTask<>(tag, request);
        getInstance().taskMap.put(tag, task);
        return task;
    }

    public String getFolder() {
        return folder;
    }

    public OkHttpBlockDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public ThreadPoolManager getThreadPool() {
        return threadPool;
    }

    public DownloadBlockTask<?> getTask(String tag) {
        return taskMap.get(tag);
    }

    public boolean hasTask(String tag) {
        return taskMap.containsKey(tag);
    }

    public DownloadBlockTask<?> removeTask(String tag) {
        return taskMap.remove(tag);
    }
}
