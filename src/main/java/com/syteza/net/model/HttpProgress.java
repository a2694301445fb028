package com.syteza.net.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;

import com.syteza.net.OkHttpFacade;
import com.syteza.net.request.base.Request;
import com.syteza.net.utils.IOUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * State of one transfer, stored by tag in the download and upload tables. Status values: 0 none,
 * 1 waiting, 2 running, 3 paused, 4 error, 5 finished.
 */
public class HttpProgress implements Serializable {

    private static final long serialVersionUID = 6353658567594109891L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public static final String TAG = "tag";
    public static final String URL = "url";
    public static final String FOLDER = "folder";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_NAME = "fileName";
    public static final String FRACTION = "fraction";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String CURRENT_SIZE = "currentSize";
    public static final String STATUS = "status";
    public static final String PRIORITY = "priority";
    public static final String DATE = "date";
    public static final String REQUEST = "request";
    public static final String EXTRA1 = "extra1";
    public static final String EXTRA2 = "extra2";
    public static final String EXTRA3 = "extra3";

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize;
    public long currentSize;
    /** Bytes written by the current run, not counting a resumed start. */
    public transient long writeSize;
    public transient long speed;
    public int status;
    public int priority;
    public long date;
    public Request<?, ? extends Request> request;
    public Serializable extra1;
    public Serializable extra2;
    public Serializable extra3;
    public Throwable exception;

    private transient long tempSize;
    private transient long lastRefreshTime;
    private transient long lastRefreshSize;
    private transient List<Long> speedBuffer;

    public HttpProgress() {
        lastRefreshTime = SystemClock.elapsedRealtime();
        totalSize = -1;
        priority = 0;
        date = System.currentTimeMillis();
        speedBuffer = new ArrayList<>();
    }

    /**
     * Adds writeSize bytes to the progress. The fraction and speed are brought up to date and the
     * action is called at most once per OkHttpFacade.REFRESH_TIME, and always when the transfer
     * reaches its total.
     */
    public static HttpProgress changeProgress(HttpProgress progress, long writeSize, Action action) {
        return changeProgress(progress, writeSize, progress.totalSize, action);
    }

    public static HttpProgress changeProgress(HttpProgress progress, long writeSize, long totalSize, Action action) {
        progress.totalSize = totalSize;
        progress.currentSize += writeSize;
        progress.tempSize += writeSize;
        long currentTime = SystemClock.elapsedRealtime();
        boolean isNotify = (currentTime - progress.lastRefreshTime) >= OkHttpFacade.REFRESH_TIME;
        if (isNotify || progress.currentSize == totalSize) {
            long diffTime = currentTime - progress.lastRefreshTime;
            if (diffTime == 0) diffTime = 1;
            progress.fraction = totalSize <= 0 ? 0 : progress.currentSize * 1.0f / totalSize;
            progress.speed = progress.bufferSpeed(progress.tempSize * 1000 / diffTime);
            progress.lastRefreshTime = currentTime;
            progress.lastRefreshSize = progress.currentSize;
            progress.tempSize = 0;
            if (action != null) {
                action.call(progress);
            }
        }
        return progress;
    }

    /**
     * For a currentSize that the caller has already set: the bytes since the last refresh count
     * toward the speed, with the same throttling as above.
     */
    public static HttpProgress changeProgress(HttpProgress progress, Action action) {
        long currentTime = SystemClock.elapsedRealtime();
        boolean isNotify = (currentTime - progress.lastRefreshTime) >= OkHttpFacade.REFRESH_TIME;
        if (isNotify || progress.currentSize == progress.totalSize) {
            long diffTime = currentTime - progress.lastRefreshTime;
            if (diffTime == 0) diffTime = 1;
            long written = Math.max(0, progress.currentSize - progress.lastRefreshSize);
            progress.fraction = progress.totalSize <= 0 ? 0 : progress.currentSize * 1.0f / progress.totalSize;
            progress.speed = progress.bufferSpeed(written * 1000 / diffTime);
            progress.lastRefreshTime = currentTime;
            progress.lastRefreshSize = progress.currentSize;
            progress.tempSize = 0;
            if (action != null) {
                action.call(progress);
            }
        }
        return progress;
    }

    /**
     * Average of the last ten samples, so the reported speed does not jump between refreshes.
     */
    private long bufferSpeed(long speed) {
        if (speedBuffer == null) speedBuffer = new ArrayList<>();
        speedBuffer.add(speed);
        if (speedBuffer.size() > 10) {
            speedBuffer.remove(0);
        }
        long sum = 0;
        for (long speedTemp : speedBuffer) {
            sum += speedTemp;
        }
        return sum / speedBuffer.size();
    }

    public static ContentValues buildContentValues(HttpProgress progress) {
        ContentValues values = new ContentValues();
        values.put(TAG, progress.tag);
        values.put(URL, progress.url);
        values.put(FOLDER, progress.folder);
        values.put(FILE_PATH, progress.filePath);
        values.put(FILE_NAME, progress.fileName);
        values.put(FRACTION, progress.fraction);
        values.put(TOTAL_SIZE, progress.totalSize);
        values.put(CURRENT_SIZE, progress.currentSize);
        values.put(STATUS, progress.status);
        values.put(PRIORITY, progress.priority);
        values.put(DATE, progress.date);
        values.put(REQUEST, IOUtils.toByteArray(progress.request));
        values.put(EXTRA1, IOUtils.toByteArray(progress.extra1));
        values.put(EXTRA2, IOUtils.toByteArray(progress.extra2));
        values.put(EXTRA3, IOUtils.toByteArray(progress.extra3));
        return values;
    }

    /**
     * Only the columns that change while a transfer runs.
     */
    public static ContentValues buildUpdateContentValues(HttpProgress progress) {
        ContentValues values = new ContentValues();
        values.put(FRACTION, progress.fraction);
        values.put(TOTAL_SIZE, progress.totalSize);
        values.put(CURRENT_SIZE, progress.currentSize);
        values.put(STATUS, progress.status);
        values.put(PRIORITY, progress.priority);
        values.put(DATE, progress.date);
        return values;
    }

    public static HttpProgress parseCursorToBean(Cursor cursor) {
        HttpProgress progress = new HttpProgress();
        progress.tag = cursor.getString(cursor.getColumnIndexOrThrow(TAG));
        progress.url = cursor.getString(cursor.getColumnIndexOrThrow(URL));
        progress.folder = cursor.getString(cursor.getColumnIndexOrThrow(FOLDER));
        progress.filePath = cursor.getString(cursor.getColumnIndexOrThrow(FILE_PATH));
        progress.fileName = cursor.getString(cursor.getColumnIndexOrThrow(FILE_NAME));
        progress.fraction = cursor.getFloat(cursor.getColumnIndexOrThrow(FRACTION));
        progress.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(TOTAL_SIZE));
        progress.currentSize = cursor.getLong(cursor.getColumnIndexOrThrow(CURRENT_SIZE));
        progress.status = cursor.getInt(cursor.getColumnIndexOrThrow(STATUS));
        progress.priority = cursor.getInt(cursor.getColumnIndexOrThrow(PRIORITY));
        progress.date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
        progress.request = (Request<?, ? extends Request>) IOUtils.toObject(cursor.getBlob(cursor.getColumnIndexOrThrow(REQUEST)));
        progress.extra1 = (Serializable) IOUtils.toObject(cursor.getBlob(cursor.getColumnIndexOrThrow(EXTRA1)));
        progress.extra2 = (Serializable) IOUtils.toObject(cursor.getBlob(cursor.getColumnIndexOrThrow(EXTRA2)));
        progress.extra3 = (Serializable) IOUtils.toObject(cursor.getBlob(cursor.getColumnIndexOrThrow(EXTRA3)));
        progress.lastRefreshSize = progress.currentSize;
        return progress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpProgress progress = (HttpProgress) o;
        return tag != null ? tag.equals(progress.tag) : progress.tag == null;
    }

    @Override
    public int hashCode() {
        return tag != null ? tag.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "HttpProgress{" +
                "fraction=" + fraction +
                ", totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                ", speed=" + speed +
                ", status=" + status +
                ", priority=" + priority +
                ", folder=" + folder +
                ", filePath=" + filePath +
                ", fileName=" + fileName +
                ", tag=" + tag +
                ", url=" + url +
                '}';
    }

    public interface Action {
        void call(HttpProgress progress);
    }
}
