package com.syteza.net.server;

import com.syteza.net.request.base.BodyRequest;
import com.syteza.net.server.task.ThreadPoolManager;
import com.syteza.net.server.upload.UploadTask;
import com.syteza.net.server.upload.UploadTaskDispatcher;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager of upload tasks: the dispatcher of a whole file, and the task of each piece, which runs
 * on this manager's pool.
 */
public class OkHttpUpload {

    private final ThreadPoolManager threadPool;
    private final Map<String, UploadTask<?>> taskMap;

    public static OkHttpUpload getInstance() {
        return OkHttpUploadHolder.instance;
    }

    private static class OkHttpUploadHolder {
        private static final OkHttpUpload instance = new OkHttpUpload();
    }

    private OkHttpUpload() {
        threadPool = new ThreadPoolManager();
        taskMap = new ConcurrentHashMap<>();
    }

    /**
     * A dispatcher that uploads the file in pieces to url; fetchUploadUrlTime is when the url was
     * obtained.
     */
    public static <T> UploadTaskDispatcher<T> request(String tag, String url, long fetchUploadUrlTime, File file) {
        return new UploadTaskDispatcher<>(tag, url, fetchUploadUrlTime, file);
    }

    /**
     * A new task for one request under this tag; it replaces a task held under the same tag.
     */
    @SuppressWarnings("rawtypes")
    public static <T> UploadTask<T> request(String tag, BodyRequest<T, ? extends BodyRequest> request) {
        UploadTask<T> task = new UploadTask<>(tag, request);
        getInstance().taskMap.put(tag, task);
        return task;
    }

    public ThreadPoolManager getThreadPool() {
        return threadPool;
    }

    public UploadTask<?> getTask(String tag) {
        return taskMap.get(tag);
    }

    public boolean hasTask(String tag) {
        return taskMap.containsKey(tag);
    }

    public UploadTask<?> removeTask(String tag) {
        return taskMap.remove(tag);
    }
}
