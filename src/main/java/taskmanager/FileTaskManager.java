package taskmanager;

import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;

import mirror.event.BundleCallback;
import remotemsg.RemoteTaskEvent;

/**
 * Hands events of remote file tasks to the one callback subscribed for the task type, on a
 * dispatcher thread of its own.
 */
public interface FileTaskManager {

    /**
     * Queues the event for the callback of its type. 0 when queued, 1 when the same event is
     * already waiting or nothing is subscribed.
     */
    int post(RemoteTaskEvent event);

    void subscribe(RemoteTaskUtil.TaskType type, BundleCallback callback);

    void unsubscribe(RemoteTaskUtil.TaskType type);
}
