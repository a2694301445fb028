/*
 * Downloads one byte range of a remote file into a shared RandomAccessFile, resuming from a byte
 * count kept in a small per-range piece file. A caller configures the task through the chained
 * setters, adds listeners and calls start4, which submits the task to the executor taken from
 * OkHttpDownload. call then reads the saved count, sends a Range request, checks the response and
 * hands the body to downloadStream, which writes it at the right offset. Every status change goes
 * through a notify method that first stores the progress in the database by tag and then tells
 * each listener.
 */
package download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.net.db.DownloadDaoImpl;
import com.syteza.net.exception.CommonException;
import com.syteza.net.exception.HttpException;
import com.syteza.net.exception.StorageException;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.base.Request;
import com.syteza.net.server.OkHttpDownload;
import com.syteza.net.utils.IOUtils;
import com.syteza.net.utils.NetLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.network2.FileDeleteHelper;

/**
 * As a Callable it returns the HttpProgress cast to T on success and null on every early exit;
 * compareTo returns 0 for any argument, so all tasks compare as equal.
 */
public class DownloadTask<T> implements Callable<T>, Comparable {
    private static final String TAG = "c";
    /**
     * Shared state for this range; downloadStream re-reads progress.status before writing each
     * chunk, so a status other than 2 stops the write loop.
     */
    public HttpProgress progress;
    /**
     * Keyed by listener.tag, so a listener with an existing tag replaces the earlier one.
     */
    public Map<Object, DownloadListener2> listeners;
    /**
     * Set by start4; call and the write loop check isCancelled to stop early.
     */
    private Future<T> future;
    private ThreadPoolExecutor executor;
    /**
     * Kept so the write loop can cancel the request once the future is cancelled.
     */
    private Call httpCall;
    private File pieceFile;
    /**
     * Destination file; downloadStream seeks it to startOffset plus breakpoint and closes it when
     * done.
     */
    private RandomAccessFile accessFile;
    /**
     * Inclusive last byte of the range; a negative value leaves the Range header open.
     */
    private long endPosition;
    /**
     * Bytes of this range already on disk, loaded from the piece file in call.
     */
    private long breakpoint = 0;
    /**
     * Absolute file position where this range begins.
     */
    private long startOffset;

    /**
     * status 0 and totalSize -1 mark a fresh task whose size is not yet known.
     */
    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        FileDeleteHelper.requireNonNull(tag, "tag == null");
        progress = new HttpProgress();
        progress.tag = tag;
        progress.folder = OkHttpDownload.getInstance().getFolder();
        progress.url = request.getBaseUrl();
        progress.status = 0;
        progress.totalSize = -1;
        progress.request = request;
        executor = OkHttpDownload.getInstance().getThreadPool().getExecutor();
        listeners = new HashMap<>();
    }

    public DownloadTask setPieceFile(File pieceFile) {
        this.pieceFile = pieceFile;
        return this;
    }

    @Override
    public T call() {
        if (future != null && future.isCancelled()) {
            NetLogger.w("download-call-tag " + progress.tag);
            notifyError(progress, new Exception("cancel before call"));
            return null;
        }
        if (accessFile == null) {
            notifyError(progress, StorageException.FILENAME_MISS());
            return null;
        }
        if (TextUtils.isEmpty(progress.fileName)) {
            notifyError(progress, StorageException.FILENAME_MISS());
            return null;
        }
        if (!IOUtils.createFolder(progress.folder)) {
            notifyError(progress, StorageException.NOT_AVAILABLE());
            return null;
        }

        // the piece file holds the number of bytes already written for this range
        File breakpointFile = pieceFile;
        // Without a piece file breakpoint keeps its current value; unreadable contents are caught
        // and also leave it unchanged.
        if (breakpointFile != null && breakpointFile.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(breakpointFile))) {
                String beginStr = null;
                if ((beginStr = br.readLine()) != null) {
                    breakpoint = Integer.parseInt(beginStr);
                }
                NetLogger.i(TAG + " download-from-breakpoint-startPosition : " + breakpoint + ", pieceFile : "+ breakpointFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Response response;
        try {
            Request<?, ? extends Request> request = progress.request;
            // The end of the range is inclusive. With startOffset 1000, breakpoint 200 and
            // endPosition 1999, this asks for bytes=1200-1999. A negative end (an unknown size)
            // leaves the range open, so the body runs to the end of the file. The pieces of one
            // block download share the request, so each sets its range and takes its call in turn.
            synchronized (request) {
                request.headers("Range", "bytes=" + (breakpoint + startOffset) + "-" + (endPosition < 0 ? "" : endPosition));
                httpCall = request.getRawCall();
            }
            // Blocking call on the executor thread; any exception from building or running it is
            // reported as an error.
            response = httpCall.execute();
        } catch (Exception e) {
            notifyError(progress, e);
            return null;
        }

        int code = response.code();
        // 404 and every 5xx status become a generic network error, and the response is closed to
        // release the connection.
        if (code == 404 || code >= 500) {
            notifyError(progress, HttpException.NET_ERROR());
            response.close();
            return null;
        }
        // Only 206 is accepted, because the body is written at an offset that assumes the server
        // honoured the range. An open range from 0 also takes a 200, whose body is the whole file.
        if (response.code() != 206 && !(response.code() == 200 && endPosition < 0 && breakpoint + startOffset == 0)) {
            // The message shows breakpoint, the offset within the range, not the absolute start
            // sent in the header.
            HttpException exception = new HttpException(String.format(" request by range[%s-%s] error, code = %s, msg = %s", breakpoint, endPosition, response.code(), response.message()));
            notifyError(progress, exception);
            response.close();
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            response.close();
            notifyError(progress, new HttpException("response body is null!"));
            return null;
        }

        // The total is taken from the body only while it is unknown: setEndPosition was never
        // called or gave an open end.
        if (progress.totalSize == -1) {
            progress.totalSize = body.contentLength();
        }
        // A nonzero count with no piece file behind it cannot be confirmed, so the saved state is
        // treated as expired.
        if (breakpoint > 0 && (breakpointFile == null || !breakpointFile.exists())) {
            notifyError(progress, CommonException.BREAKPOINT_EXPIRED());
            return null;
        }
        // A count beyond the range size cannot fit: with start 0 and end 999 the size is 1000, so
        // a breakpoint of 1200 is rejected.
        if (progress.totalSize >= 0 && breakpoint > progress.totalSize) {
            notifyError(progress, CommonException.BREAKPOINT_EXPIRED());
            return null;
        }

        // A fresh start deletes the old piece file because counts are rewritten at offset 0
        // without truncation; a leftover "12345" overwritten by "8" would read back as "82345".
        if (breakpoint == 0) {
            if (breakpointFile != null && breakpointFile.exists()) {
                IOUtils.delFileOrFolder(breakpointFile);
            }
        }

        NetLogger.i(TAG + ", download-call-tag : " + progress.tag + ", startPosition : " + breakpoint + ", progress.totalSize : " + progress.totalSize);
        // The range is already complete, for example a 1000-byte range with breakpoint 1000, so it
        // finishes without writing, passing the piece file to listeners.
        if (breakpoint == progress.totalSize && breakpoint > 0) {
            if (breakpointFile != null && breakpointFile.exists()) {
                progress.currentSize = breakpoint;
                notifyFinished(progress, breakpointFile);
            } else {
                notifyError(progress, CommonException.BREAKPOINT_EXPIRED());
            }
            return null;
        }
        try {
            // The progress row is inserted before streaming so the later saveProgress updates by
            // tag have a row to change.
            DownloadDaoImpl.getInstance().insert(progress);
            return (T) downloadStream(body.byteStream(), breakpoint, progress);
        } catch (IOException e) {
            LogUtil.e(TAG, "downloadTaskcall execption is:" + e.toString());
            notifyError(progress, e);
            return null;
        }
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    /**
     * totalSize is the inclusive length: start 1000 and end 1999 give 1000. setStartOffset must be
     * called first, or the old offset (0 by default) is used.
     */
    public DownloadTask setEndPosition(long endPosition) {
        this.endPosition = endPosition;
        progress.totalSize = endPosition - startOffset + 1;
        return this;
    }

    public DownloadTask setStartOffset(long startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    public DownloadTask setAccessFile(RandomAccessFile accessFile) {
        this.accessFile = accessFile;
        return this;
    }

    /**
     * Returns progress after the stream ends, status leaves 2 or the future is cancelled, so an
     * early stop also returns progress; null only for a null stream or a write failure.
     */
    private HttpProgress downloadStream(InputStream inputStream, long startPosition, HttpProgress progress) throws IOException {
        if (inputStream == null) {
            return null;
        }
        NetLogger.i(TAG + " download-start : " + startOffset + ", end " + endPosition + " startPosition " + startPosition);
        // loading
        progress.status = 2;
        RandomAccessFile saveFile = accessFile;
        // Mode "rwd" makes each content write go to storage synchronously, so the saved count
        // matches what is written even after a crash.
        RandomAccessFile pieceAccessFile = new RandomAccessFile(pieceFile, "rwd");
        // With startOffset 1000 and startPosition 200 writing begins at 1200, the same byte the
        // Range header asked for.
        saveFile.seek(startOffset+startPosition);
        long writeSize = 0;
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream bis = new BufferedInputStream(inputStream, buffer.length);
        int len = -1;
        try {
            int offset = 0;
            // Status is checked after the read, so a chunk read after a status change is dropped
            // unwritten; the piece file still counts only written bytes, so a resume stays
            // correct.
            while ((len = bis.read(buffer, 0, buffer.length)) != -1 && (progress.status == 2)) {
                writeSize += len;
                startPosition += len;
                saveFile.write(buffer, offset, len);

                pieceAccessFile.seek(0);
                // The count is relative to the range start: 200 plus a full 8192-byte chunk is
                // stored as the text "8392".
                pieceAccessFile.write((startPosition + "").getBytes(StandardCharsets.UTF_8));

                progress.currentSize = startPosition;
                progress.writeSize = writeSize;
                // notifyProgress runs inside this callback and also saves the progress to the
                // database.
                HttpProgress.changeProgress(progress, new HttpProgress.Action() {
                    @Override
                    public void call(HttpProgress progress) {
                        notifyProgress(progress);
                    }
                });
                // Cancellation is checked after each chunk; cancelling the HTTP call aborts the
                // stream.
                if (future != null && future.isCancelled()) {
                    if (httpCall != null) {
                        httpCall.cancel();
                    }
                    NetLogger.i("download write canceled " + progress.tag);
                    break;
                }
            }
            NetLogger.i(TAG + " download-tag " + progress.tag + " " + progress.currentSize);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(progress, e);
            return null;
        } finally {
            // Closing saveFile closes the RandomAccessFile given to setAccessFile, so it cannot be
            // written through again.
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(pieceAccessFile);
            IOUtils.closeQuietly(saveFile);
        }
        return progress;
    }

    /**
     * Saves and reports progress without changing the status.
     */
    private void notifyProgress(HttpProgress progress) {
        saveProgress(progress);
        for (DownloadListener2 listener : listeners.values()) {
            listener.onProgress(progress);
        }
    }

    /**
     * Sets status 4 with speed 0; each listener gets onProgress and then onError.
     */
    private void notifyError(HttpProgress progress, Throwable throwable) {
        progress.speed = 0;
        progress.status = 4;
        progress.exception = throwable;
        saveProgress(progress);
        for (DownloadListener2 listener : listeners.values()) {
            listener.onProgress(progress);
            listener.onError(progress);
        }
    }

    /**
     * Sets status 5 and fraction 1; each listener gets onProgress and then onFinish with the given
     * file.
     */
    private void notifyFinished(HttpProgress progress, File file) {
        progress.speed = 0;
        progress.fraction = 1.0f;
        progress.status = 5;
        saveProgress(progress);
        for (DownloadListener2 listener : listeners.values()) {
            listener.onProgress(progress);
            listener.onFinish(file, progress);
        }
    }

    /**
     * Only this method calls onStart; it puts the status back to 0.
     */
    private void notifyReset(HttpProgress progress) {
        progress.speed = 0;
        progress.status = 0;
        saveProgress(progress);
        for (DownloadListener2 listener : listeners.values()) {
            listener.onStart(progress);
        }
    }

    /**
     * Status 1 marks the task as submitted; listeners get only onProgress.
     */
    private void notifyStart(HttpProgress progress) {
        progress.speed = 0;
        progress.status = 1;
        saveProgress(progress);
        for (DownloadListener2 listener : listeners.values()) {
            listener.onProgress(progress);
        }
    }

    /**
     * Rows are matched by tag, so all tasks sharing a tag update the same row.
     */
    private void saveProgress(HttpProgress progress) {
        ContentValues values = HttpProgress.buildUpdateContentValues(progress);
        DownloadDaoImpl.getInstance().update(values, progress.tag);
    }

    /**
     * A blank or whitespace name is ignored and the earlier name stays; with none set, call fails
     * with FILENAME_MISS.
     */
    public DownloadTask setFileName(String fileName) {
        if (fileName == null || TextUtils.isEmpty(fileName.trim())) {
            NetLogger.w("fileName is null, ignored!");
        } else {
            progress.fileName = fileName;
        }
        return this;
    }

    /**
     * Null listeners are ignored.
     */
    public DownloadTask addListener(DownloadListener2 listener) {
        if (listener != null) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    /**
     * The task must already be registered with OkHttpDownload under its tag. Statuses 0, 3 and 4
     * reset, start and submit the task and return its future; status 5 only re-checks completion,
     * and any other status logs a warning; both return null.
     */
    public Future<T> start4() {
        if (OkHttpDownload.getInstance().getTask(progress.tag) == null) {
            throw new IllegalStateException("you must call DownloadTask#save() before DownloadTask#start()\uff01");
        }
        switch (progress.status) {
            case 3:
            case 0:
            case 4:
                notifyReset(progress);
                notifyStart(progress);
                future = executor.submit(this);
                return future;
            case 5:
                if ( progress.filePath == null) {
                    StorageException storageException = new StorageException("the file of the task with tag:" + progress.tag + " may be invalid or damaged, please call the method restart() to download again\uff01");
                    notifyError(progress, storageException);
                } else {
                    BufferedReader br = null;
                    // Completion is reported only when the saved count equals totalSize; otherwise
                    // nothing is notified, and parse errors are just printed.
                    if (pieceFile.exists()) {
                        try {
                            br = new BufferedReader(new FileReader(pieceFile));
                            String beginStr = null;
                            if ((beginStr = br.readLine()) != null) {
                                long breakpoint = Long.parseLong(beginStr);
                                if (breakpoint == progress.totalSize) {
                                    notifyFinished(progress, pieceFile);
                                }
                            }
                        } catch (IOException | NumberFormatException e) {
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(br);
                        }
                    } else {
                        StorageException storageException = new StorageException("the file " + progress.filePath + " may be invalid or damaged, please call the method restart() to download again\uff01");
                        notifyError(progress, storageException);
                    }
                }
                break;
            default:
                NetLogger.w("the task with tag " + progress.tag + " is already in the download queue, current task status is " + progress.status);
                break;
        }
        return null;
    }

}
