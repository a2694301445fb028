package manager;

import android.os.Environment;

import com.syteza.net.request.base.Request;
import com.syteza.net.server.task.ThreadPoolManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import download.DownloadBlockTask;

/**
 * Manager of the block download tasks of the download package, by tag. A task must be held here
 * before it starts; its pieces run on OkHttpDownload's pool.
 */
public class DownloadManager {

    private String folder;
    private final ThreadPoolManager threadPool;
    private final Map<String, DownloadBlockTask<?>> taskMap;

    public static DownloadManager getInstance() {
        return DownloadManagerHolder.instance;
    }

    private static class DownloadManagerHolder {
        private static final DownloadManager instance = new DownloadManager();
    }

    private DownloadManager() {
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

    public ThreadPoolManager getThreadPool() {
        return threadPool;
    }

    public DownloadBlockTask<?> getTask(String tag) {
        return taskMap.get(tag);
    }

    public DownloadBlockTask<?> removeTask(String tag) {
        return taskMap.remove(tag);
    }
}
