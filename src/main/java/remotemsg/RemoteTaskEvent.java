/*
 * Carries a task type ordinal, a progress value and a Bundle to a BundleCallback, reusing
 * instances from a static pool of at most 20. Builder.build takes an instance through obtain and
 * fills it. handleMessage delivers the values and then returns the instance to the pool, so an
 * event must not be used after handleMessage.
 */
package remotemsg;

import android.os.Bundle;

import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.utils.AppLogger;

import java.util.Vector;

import mirror.event.BundleCallback;

public class RemoteTaskEvent {
    private static final int MAX_POOL_COUNT = 20;
    private static final Object POOL_LOCK = new Object();
    /**
     * The size check and the add or remove are done together under POOL_LOCK, so the count and the
     * change always agree.
     */
    private static final Vector<RemoteTaskEvent> POOL = new Vector<>();
    public int what;     // identify task
    int process; // task process (0-100), -1 when unset
    Bundle extra;

    private RemoteTaskEvent() {
        reset();
    }

    static RemoteTaskEvent obtain() {
        synchronized (POOL_LOCK) {
            int poolCount = POOL.size();
            if (poolCount > 0) {
                // Takes the oldest pooled instance; reset then clears what was left from its
                // previous use.
                RemoteTaskEvent r = POOL.remove(0);
                r.reset();
                return r;
            }
        }
        return new RemoteTaskEvent();
    }

    private void recycle() {
        synchronized (POOL_LOCK) {
            int poolCount = POOL.size();
            // Once the pool holds 20 instances, further recycled events are simply not kept.
            if (poolCount < MAX_POOL_COUNT) {
                POOL.add(this);
            }
        }
    }

    private void reset() {
        what = 0;
        process = -1;
        extra = null;
    }

    public void handleMessage(BundleCallback callback) {
        AppLogger.debug("RemoteMessage", "handleMessage " +
                "process:" + process + " extra:" + extra);
        // With a null callback nothing is delivered, but the event is still recycled.
        if (callback != null) {
            callback.deliver(process, extra);
        }
        recycle();
    }

    @Override
    public boolean equals(Object obj) {
        // Besides identity, two events are equal when what and process match. extra is ignored.
        boolean result = super.equals(obj);
        if (!result) {
            if (obj instanceof RemoteTaskEvent) {
                RemoteTaskEvent b = (RemoteTaskEvent) obj;
                result = (b.what == what && process == b.process);
            }
        }
        return result;
    }

    public static class Builder {
        RemoteTaskUtil.TaskType type;
        int process;
        Bundle extras;

        public Builder(RemoteTaskUtil.TaskType type) {
            this.type = type;
            this.process = -1;
        }

        public RemoteTaskEvent build() {
            RemoteTaskEvent remoteTask = RemoteTaskEvent.obtain();
            // what holds the enum ordinal, so reordering the TaskType constants changes the values
            // that callers compare.
            remoteTask.what = type.ordinal();
            remoteTask.process = this.process;
            remoteTask.extra = this.extras;
            return remoteTask;
        }

        public Builder setExtras(Bundle extras) {
            // The Bundle is copied, so later changes to the caller's Bundle do not reach the
            // event.
            this.extras = new Bundle(extras);
            return this;
        }

        public Builder setProcess(int process) {
            // Values from 0 to 100 inclusive are accepted: 100 passes and 101 throws. The unset
            // value -1 is only reachable through the constructor default.
            if (process < 0 || process > 100) {
                throw new RuntimeException("process must in [0,100] current is " + process);
            }
            this.process = process;
            return this;
        }

    }
}
