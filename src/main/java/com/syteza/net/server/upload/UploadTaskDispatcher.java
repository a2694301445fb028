/*
 * Uploads one file in pieces and keeps a single aggregate progress record, stored in the upload
 * database, for the whole file. The file is split and the first piece is uploaded alone. The
 * middle pieces then run concurrently, and the last piece is sent only after every middle piece's
 * record shows completion. Each piece is its own UploadTask, keyed by "path@index". Its listener
 * feeds byte counts into mProgress, which are summed into the shared progress. Callers must call
 * save() before start(), and listener callbacks go through the post* helpers, which write the
 * database first and then notify.
 */
package com.syteza.net.server.upload;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syteza.net.OkHttpFacade;
import com.syteza.net.db.UploadDaoImpl;
import com.syteza.net.model.HttpHeaders;
import com.syteza.net.model.HttpParams;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.PostRequest;
import com.syteza.net.request.base.MultipartRequestBody;
import com.syteza.net.request.callback.convert.StringConvert;
import com.syteza.net.server.OkHttpUpload;
import com.syteza.net.server.upload.block.FilePiece;
import com.syteza.net.server.upload.block.PiecemealToUploadFactory;
import com.syteza.net.utils.IOUtils;
import com.syteza.net.utils.NetLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.network2.FileDeleteHelper;

public class UploadTaskDispatcher<T> {

    /**
     * Aggregate record for the whole file, keyed by its tag in the database. Piece callbacks write
     * its currentSize, status, exception and extra1.
     */
    public HttpProgress progress;
    private HttpParams params;              //upload parameter

    /**
     * Outer listeners keyed by each listener's tag, so registering a second listener with the same
     * tag replaces the first.
     */
    private Map<Object, UploadListener<T>> listeners;

    private File file;
    /**
     * Pieces keyed from 1 up to size(), as returned by splitFile. The field stays null until
     * dispatch() runs.
     */
    private SparseArray<FilePiece> filePieces;
    private boolean isUrlEffective;
    /**
     * Bytes uploaded per piece, where slot priority-1 belongs to the piece started with that
     * priority. Piece callbacks write it, and every onProgress sums it again.
     */
    private volatile long[] mProgress;

    /**
     * Counts pieces whose task reported onFinish. It is only read for logging.
     */
    private int chunk;
    private long currentSize;

    /**
     * 用于异步执行
     * @param tag                进度对象的 tag
     * @param url                异步请求的 url 链接
     * @param fetchUploadUrlTime 获取上传 url 的时间
     * @param file               文件对象
     */
    public UploadTaskDispatcher(String tag, String url, long fetchUploadUrlTime, File file) {
        // Both tag and file are required, because the tag keys the database row and totalSize is
        // taken from file.length().
        FileDeleteHelper.requireNonNull(tag, "tag == null");
        FileDeleteHelper.requireNonNull(file, "file == null");
        this.file = file;

        progress = new HttpProgress();
        progress.tag = tag;
        progress.url = url;
        // Stores the URL fetch time in extra2. The status starts at 0 and request is cleared, so a
        // stored request is never reused.
        progress.extra2 = fetchUploadUrlTime;
        progress.status = 0;
        progress.totalSize = file.length();
        progress.request = null;
        listeners = new HashMap<>();
    }

    /**
     * @param progress      数据库类
     * @param file          文件对象
     */
    public UploadTaskDispatcher(HttpProgress progress, File file) {
        FileDeleteHelper.requireNonNull(progress, "progress == null");
        FileDeleteHelper.requireNonNull(file, "file == null");
        this.file = file;
        // Adopts an existing record, as when it is reloaded from the database, but resets the
        // status to 0 and recomputes totalSize from the file as it is now.
        this.progress = progress;
        this.progress.status = 0;
        this.progress.totalSize = file.length();
        this.progress.request = null;
        listeners = new HashMap<>();
    }

    /**
     * 用于异步执行时，设置 post 的参数
     */
    public UploadTaskDispatcher<T> setParams(HttpParams params) {
        this.params = params;
        return this;
    }

    /**
     * 注册在 tag
     */
    public UploadTaskDispatcher<T> register(UploadListener<T> listener) {
        // A null listener is ignored rather than rejected.
        if (listener != null) listeners.put(listener.tag, listener);
        return this;
    }

    /**
     * 取消注册在 tag
     */
    public void unRegister(UploadListener<T> listener) {
        FileDeleteHelper.requireNonNull(listener, "listener == null");
        listeners.remove(listener.tag);
    }

    /**
     * 移出注册在 tag
     */
    public void unRegister(String tag) {
        FileDeleteHelper.requireNonNull(tag, "tag == null");
        listeners.remove(tag);
    }

    /**
     * The flag decides whether a partly uploaded piece may resume from its stored offset; see
     * isNeedResumeFromBreakpoint.
     */
    public UploadTaskDispatcher<T> isUrlEffective(boolean urlEffective) {
        isUrlEffective = urlEffective;
        return this;
    }

    public HttpProgress start() throws Throwable {
        // A database row under this tag is required, which save() creates. Without one the upload
        // refuses to start.
        HttpProgress curProgress = UploadDaoImpl.getInstance().get(progress.tag);
        if (curProgress == null)
            throw new IllegalStateException("you must call UploadTask#save() before UploadTask#start()！");

        // Status 1 (waiting) or 2 (running) means the task is already queued or running. The
        // current record is returned without dispatching again.
        if (progress.status == 1
                || progress.status == 2) {
            NetLogger.w("the task with tag " + progress.tag + " is already in the upload queue, current task status is " + progress.status);
            return progress;
        }
        // Status moves from 0 to 1 before dispatch() sets 2. Each step is written to the database
        // before listeners are told.
        postOnStart(progress, true);
        postWaiting(progress, true);
        HttpProgress prog = dispatch();   //开始上传
        return prog;
    }

    public void restart() throws Throwable {
        // The task is paused first, then progress counters are zeroed and the row is overwritten.
        // start() then finds the row it needs and a status that is neither 1 nor 2.
        pause();
        progress.status = 0;
        progress.currentSize = 0;
        progress.fraction = 0;
        progress.speed = 0;
        UploadDaoImpl.getInstance().replace(progress);
        start();
    }

    public void pause() {
        // Status 1 goes through postPause, which writes the database and notifies listeners.
        // Status 2 only changes the in-memory fields to 3 and speed 0.
        if (progress.status == 1) {
            postPause(progress, true);
        } else if (progress.status == 2) {
            progress.speed = 0;
            progress.status = 3;
        } else {
            NetLogger.w("only the task with status WAITING(1) or RUNNING(2) can pause, current status is " + progress.status);
        }
    }

    public UploadTaskDispatcher<T> save() {
        UploadDaoImpl.getInstance().replace(progress);
        return this;
    }

    public void remove() {
        // Piece tasks are removed by the same "path@index" tags that execute() used. Pieces are
        // looked up by key from 1 to size(), matching how splitFile numbers them.
        pause();
        UploadDaoImpl.getInstance().delete(progress.tag);

        // 尚未分片时没有需要移除的子任务
        if (filePieces != null) {
            for (int i = 1; i <= filePieces.size(); i++) {
                FilePiece filePiece = filePieces.get(i);
                if (filePiece != null) {
                    OkHttpUpload.getInstance().removeTask(generateRequestTag(filePiece.getFile().getPath(), filePiece.getIndex()));
                }
            }
        }

        // Listeners hear onRemove and are then all cleared, so the dispatcher must be registered
        // again before further use.
        postOnRemove(progress);
    }

    /**
     * Runs the whole upload on the caller's thread and blocks until the last piece ends or
     * something fails. With four pieces, key 1 runs alone, keys 2 and 3 run together in futures[1]
     * and futures[2], and key 4 runs last in futures[3].
     */
    private HttpProgress dispatch() throws Throwable {

        // A missing file at the recorded path throws before the status changes. An empty filePath
        // skips this check.
        if (!TextUtils.isEmpty(progress.filePath) && !new File(progress.filePath).exists()) {
            NetLogger.d(" upload-execute-start, file not exist. filePath: " + progress.filePath);
            throw new FileNotFoundException("File Not Found");
        }
        progress.status = 2;
        Future<T>[] futures = null;
        try {
            postLoading(progress, true);

            // Splits the file with 10485760 as the size argument and true as the last flag. The
            // result is keyed from 1.
            filePieces = PiecemealToUploadFactory.INSTANCE.splitFile(file, 10485760L, true);
            if (filePieces.size() < 1) {
                NetLogger.d(" filePieces is empty!");
                // With no pieces, the record is returned unchanged, still at status 2. The finally
                // block still runs.
                return progress;
            }
            // Both arrays are sized to the piece count, so futures[i] and mProgress[i] belong to
            // the piece with key i+1.
            mProgress = new long[filePieces.size()];
            futures = new Future[filePieces.size()];
            if (filePieces.size() == 1) {   //只有一片的情况
                NetLogger.d(" upload-execute-start, threadId : " + 1 + " piece.size : " + filePieces.size() + ", range : [" + filePieces.get(1).getStart() + ", " + filePieces.get(1).getEnd() + "]");
                futures[0] = execute(1, filePieces.get(1), null);
                T singleResult;
                do {
                    try {
                        // Polls every 100 ms. A timeout refreshes listeners and polls again. A
                        // failed piece makes get throw ExecutionException, which the outer catch
                        // handles.
                        singleResult = futures[0].get(100, TimeUnit.MILLISECONDS);
                        futures[0] = null;
                        break;
                    } catch (TimeoutException e) {
                        NetLogger.d("upload-execute-progress " + e);
                    }
                    postLoading(progress, true);
                } while (true);
                // With a single piece, its result becomes the file's result and the status becomes
                // 5.
                postOnFinish(progress, singleResult, true);
                return progress;
            }
            FilePiece firstPiece = filePieces.get(1);
            if (firstPiece == null) {
                throw new Exception("First piece is null");
            }
            futures[0] = execute(1, firstPiece, null);
            NetLogger.d("first piece");
            do {
                try {
                    T result = futures[0].get(100, TimeUnit.MILLISECONDS);
                    NetLogger.d("upload-execute-progress first piece " + result);
                    break;
                } catch (TimeoutException e) {
                    NetLogger.d("upload-execute-progress first " + e);
                }
                postLoading(progress, true);
            } while (true);
            futures[0] = null;
            // Success of the first piece is judged by its own database row reaching fraction 1,
            // not by the future's value.
            String firstRequestTag = generateRequestTag(filePieces.get(1).getFile().getPath(), filePieces.get(1).getIndex());
            HttpProgress firstProgress = UploadDaoImpl.getInstance().get(firstRequestTag);
            if (firstProgress == null || firstProgress.fraction < 1.0f) {
                NetLogger.w("First is failed " + firstProgress);
                // Rethrows the exception stored on the first piece's record if there is one,
                // otherwise a generic exception. The catch below then reports it.
                throw (firstProgress == null || firstProgress.exception == null) ? new Exception("can not find firstProgress") : firstProgress.exception;
            }
            // 第一片结束，启动后面分割片,注意排除第一片和最后一片
            for (int i = 2; i <= filePieces.size() - 1; i++) {
                FilePiece piece = filePieces.get(i);
                if (piece != null) {
                    NetLogger.d(" upload-execute-start, threadId : " + i + " piece.size : " + filePieces.size() + ", range : [" + piece.getStart() + ", " + piece.getEnd() + "]");
                    // Priority equals the piece key, so each piece's progress lands in
                    // mProgress[key-1].
                    futures[i - 1] = execute(i, piece, null);
                }
            }


            // With exactly two pieces no middle piece starts. Every slot is already null, so the
            // loop below ends after one pass.
            boolean loop = true;
            // Each pass waits up to 100 ms per pending future. A timeout leaves the slot non-null,
            // so it is polled again on the next pass; a failed get ends the upload. The loop ends only when
            // every slot is null, and postLoading keeps listeners updated in between.
            do {
                for (int i = 0; i < futures.length; i++) {
                    Future<T> future = futures[i];
                    if (future != null) {  // not completed
                        try {
                            T result = future.get(100, TimeUnit.MILLISECONDS);
                            NetLogger.d("upload-execute-progress current piece : " + i + "--" + result);
                            futures[i] = null;
                        } catch (TimeoutException e) {
                            NetLogger.d("upload-execute-progress current piece  : " + i + ", e : " + e);
                        }
                        postLoading(progress, true);
                    }
                }

                // futures all completed
                loop = true;
                // Despite its name, loop becomes true only when no slot is pending, and that ends
                // the do-while.
                for (Future<T> future : futures) {
                    if (future != null) {
                        loop = false;
                        break;
                    }
                }
            } while (!loop);
            postLoading(progress, true);

            boolean isSuccess = true;
            // Checks the records of pieces 1 to n-1, which exclude the last piece. A piece with no
            // record is not treated as a failure. Only a record with a fraction below 1 stops the
            // last piece from starting.
            for (int i = 0; i < mProgress.length - 1; i++) {
                String requestTag = generateRequestTag(filePieces.get(i + 1).getFile().getPath(), filePieces.get(i + 1).getIndex());
                HttpProgress p = UploadDaoImpl.getInstance().get(requestTag);
                if (p != null && p.fraction < 1f) {
                    NetLogger.d(" upload-execute, requestTag : " + requestTag + " p : " + p.toString());
                    isSuccess = false;
                    break;
                }
            }
            if (isSuccess) {
                NetLogger.d(" upload-execute, last one start---------> progress : " + progress.toString());

                // The last piece gets its key as priority and fills the final slot. execute()
                // marks it as the commit piece.
                futures[futures.length - 1] = execute(filePieces.size(), filePieces.get(filePieces.size()), null);
                T lastResult;
                do {
                    try {
                        lastResult = futures[futures.length - 1].get(100, TimeUnit.MILLISECONDS);
                        futures[futures.length - 1] = null;
                        NetLogger.d("upload-execute-progress last piece " + lastResult);
                        break;
                    } catch (TimeoutException e) {
                        NetLogger.d("upload-execute-progress last " + e);
                    }
                    postLoading(progress, true);
                } while (true);
                postOnFinish(progress, lastResult, true);

                NetLogger.d(" upload-execute, last one over---------> progress : " + progress.toString());
            } else {
                // Wraps whatever exception a piece's onError left on the aggregate record, which
                // may be null.
                throw new Exception("upload piece failed", progress.exception);
            }

        } catch (Exception e) {
            // Pending futures are cancelled without interrupting running threads. Listeners then
            // receive onError with status 4, and the partial result in extra1 is dropped.
            if (futures != null) {
                for (Future<T> future : futures) {
                    if (future != null) {
                        future.cancel(false);
                    }
                }
            }
            // Cancelled tasks stay in the executor's work queue until purge removes them.
            OkHttpUpload.getInstance().getThreadPool().getExecutor().purge();
            NetLogger.w("upload-execute Exception " + e);
            postOnError(progress, e, true);
            progress.extra1 = null;
        } finally {
            // The error set by postOnError is rethrown
            // here. Callers of start() therefore get the exception instead of a normal return.
            if (progress.exception != null) {
                // A piece's onError also sets progress.exception through postOnError. In that case
                // this throw happens even if the dispatch loop completed normally.
                throw progress.exception;
            }
        }
        return progress;
    }

    /**
     * Builds the key that ties a piece's UploadTask to its database row, for example
     * "/data/a.bin@3" for piece 3.
     */
    private static String generateRequestTag(String path, int index) {
        return String.format(
                "%s@%s", path, index);
    }

    /**
     * Builds and starts the upload for one piece, returning the task's future. The priority is
     * also the 1-based slot that this piece updates in mProgress.
     */
    private Future<T> execute(final int priority, FilePiece piece, final CountDownLatch latch) {

        String requestTag = generateRequestTag(piece.getFile().getPath(), piece.getIndex());
        HttpProgress p = UploadDaoImpl.getInstance().get(requestTag);
        NetLogger.d(" upload-execute-threadId : " + priority + ", requestTag = " + requestTag + ", p = " + (p == null ? null : p.toString()));
        // A partial piece is only logged here. Whether it actually resumes also depends on
        // isUrlEffective.
        if (p != null && p.fraction > 0 && p.fraction < 1f) {
            NetLogger.d(" upload-execute-need-resume-task, threadId : " + priority + ", p = " + p.toString());
        }
        // When resuming, the range starts at the piece's start plus the stored currentSize. The
        // Range and CRC headers are then built from the shortened range.
        if (isNeedResumeFromBreakpoint(p)) {
            // Worked example: a piece spanning 100 to 499 with 40 bytes stored resumes from 140,
            // and its Range becomes "bytes=140-499".
            piece.setStart(piece.getStart() + p.currentSize);
        }

        // The CRC covers exactly the range being sent. The commit header is "true" only for the
        // piece whose index equals the piece count.
        HttpHeaders headers =   new HttpHeaders()
                .put("Connection", "close")
                .put("Range", String.format(
                        "bytes=%s-%s", piece.getStart(), piece.getEnd()))
                .put("X-Lenovows-Part-Count", String.valueOf(filePieces.size()))
                .put("X-Lenovows-Part-Number", String.valueOf(piece.getIndex()))
                .put("X-Lenovows-Range-CRC", String.valueOf(IOUtils.calcCrc(file, piece.getStart(), piece.getEnd())))
                .put("X-Lenovows-Commit", piece.getIndex() == filePieces.size() ? "true" : "false");
        if (piece.getIndex() == filePieces.size()) {
            // Only the final piece carries a CRC and an MD5 of the whole file, the MD5 covering
            // bytes 0 to length-1.
            headers.put("X-Lenovows-File-CRC", String.valueOf(IOUtils.calcCrc(file)));
            headers.put("X-Lenovows-File-Checksum", IOUtils.calcFileMD5(file, 0, file.length() - 1));
        }

        // The request is tagged with the piece's key, and its multipart body is limited to the
        // piece's current start and end.
        @SuppressWarnings({"unchecked", "rawtypes"})
        PostRequest request = OkHttpFacade.post(progress.url)
                .tag(requestTag)
                .headers(headers)
                .params(params)
                .params("piece", piece)
                .upRequestBody(new MultipartRequestBody(piece.getFile(), piece.getStart(), piece.getEnd()));
        // Each piece's response body is converted to a String, and this value reaches onFinish.
        request.converter(new StringConvert());

        NetLogger.d(" upload-execute-threadId : " + priority + ", headers = " + headers.toString());
        UploadTask task = OkHttpUpload.request(requestTag, request);
        // A resuming piece keeps its existing row so the stored offset survives. Otherwise save()
        // writes a new row for the piece.
        if (!isNeedResumeFromBreakpoint(p)) {
            task.save();
        }
        task.priority(priority);
        task.register(new UploadListener<T>(requestTag) {
            @Override
            public void onStart(HttpProgress progress) {
            }

            @Override
            public void onProgress(HttpProgress innerProgress) {
                //汇总各分片已上传的大小作为总进度

                //总上传大小
                mProgress[priority - 1] = innerProgress.currentSize;
                // Sums every slot, so the total is the bytes of all pieces. For example, slots [3,
                // 5, 0] give a currentSize of 8.
                long value = 0;
                for (long _value : mProgress)
                    value += _value;
                progress.currentSize = value;
                NetLogger.d(" upload-execute-onProgress, threadId : " + priority + ", mProgress : " + Arrays.toString(mProgress) + "\n innerProgress.currentSize : " + innerProgress.currentSize + " progress : " + progress.toString());
                // Passing false only writes the database, and outer listeners are updated by the
                // dispatch loop's polling instead.
                postLoading(progress, false);
            }

            @Override
            public void onError(HttpProgress progressTemp) {
                // Marks the whole file as failed with status 4 and this piece's exception, without
                // notifying outer listeners. The finally block in dispatch later rethrows this
                // exception.
                postOnError(progress, progressTemp.exception, false);
                NetLogger.d(" upload-execute-onError, threadId : " + priority + ", chunk : " + chunk + ", progress : " + progress.toString());
                if (latch != null)
                    latch.countDown();
            }

            @Override
            public void onFinish(T t, HttpProgress progress) {
                chunk++;
                // Each finished piece overwrites extra1, so after the last piece ends it holds
                // that piece's response.
                UploadTaskDispatcher.this.progress.extra1 = (Serializable) t;
                NetLogger.d(" upload-execute-onFinish, threadId : " + priority + ", chunk : " + chunk + ", progress : " + UploadTaskDispatcher.this.progress.toString());
                if (latch != null)
                    latch.countDown();
            }

            @Override
            public void onRemove(HttpProgress progress) {
                if (latch != null)
                    latch.countDown();
                NetLogger.d(" upload-execute-onRemove, threadId : " + priority + ", chunk : " + chunk + ", progress : " + progress.toString());
            }
        });
        return task.start();
    }

    private boolean isNeedResumeFromBreakpoint(HttpProgress p) {
        // Resuming needs a stored record with a fraction strictly between 0 and 1, plus the URL
        // marked as still valid.
        return p != null && p.fraction > 0 && p.fraction < 1f && isUrlEffective;
    }



    private void postOnStart(HttpProgress progress, boolean toPost) {
        progress.speed = 0;
        // A new start clears any earlier exception, so the finally block in dispatch does not
        // rethrow a stale error.
        progress.exception = null;
        progress.status = 0;
        updateDatabase(progress);                   //更新数据库
        if (toPost) {                               //是否 post 到正常的回调
            for (UploadListener<T> listener : listeners.values()) {
                listener.onStart(progress);
            }
        }
    }

    /**
     * Waiting is reported through onProgress with status 1, because no separate waiting callback
     * exists.
     */
    private void postWaiting(HttpProgress progress, boolean toPost) {
        progress.speed = 0;
        progress.status = 1;
        updateDatabase(progress);                   //更新数据库
        if (toPost) {                               //是否 post 到正常的回调
            for (UploadListener<T> listener : listeners.values()) {
                listener.onProgress(progress);
            }
        }
    }

    private void postPause(HttpProgress progress, boolean toPost) {
        progress.speed = 0;
        progress.status = 3;
        updateDatabase(progress);                   //更新数据库
        if (toPost) {                               //是否 post 到正常的回调
            for (UploadListener<T> listener : listeners.values()) {
                listener.onProgress(progress);
            }
        }
    }

    private void postLoading(HttpProgress progress, boolean toPost) {
        updateDatabase(progress);                   //更新数据库

        if (toPost) {                               //是否 post 到正常的回调
            // Notification runs inside HttpProgress.changeProgress, which passes the progress it
            // was given to the action.
            HttpProgress.changeProgress(progress, new HttpProgress.Action() {
                @Override
                public void call(HttpProgress progress) {
                    for (UploadListener<T> listener : listeners.values()) {
                        NetLogger.d(" upload-execute, postLoading---------> progress : " + progress.toString());
                        listener.onProgress(progress);
                    }
                }
            });
        }
    }

    private void postOnError(HttpProgress progress, Throwable throwable, boolean toPost) {
        progress.speed = 0;
        progress.status = 4;
        // The stored throwable is what dispatch rethrows from its finally block.
        progress.exception = throwable;
        updateDatabase(progress);                   //更新数据库
        if (toPost) {                               //是否 post 到正常的回调
            for (UploadListener<T> listener : listeners.values()) {
                listener.onProgress(progress);
                listener.onError(progress);
            }
        }
    }

    private void postOnFinish(HttpProgress progress, T t, boolean toPost) {
        progress.speed = 0;
        progress.fraction = 1.0f;
        progress.status = 5;
        // The response is cast to Serializable so it can be kept in extra1 and persisted with the
        // record.
        progress.extra1 = (Serializable) t;
        updateDatabase(progress);                   //更新数据库
        if (toPost) {                               //是否 post 到正常的回调
            for (UploadListener<T> listener : listeners.values()) {
                listener.onProgress(progress);
                listener.onFinish(t, progress);
            }
        }
    }

    private void postOnRemove(HttpProgress progress) {
        updateDatabase(progress);                                              //更新数据库
        for (UploadListener<T> listener : listeners.values()) listener.onRemove(progress);  //回调给所有还活着的监听
        listeners.clear();                                                      //清除所有的监听
    }

    private void updateDatabase(HttpProgress progress) {
        // Only the row whose key equals progress.tag is updated, and no row is inserted when it is
        // missing.
        ContentValues contentValues = HttpProgress.buildUpdateContentValues(progress);
        UploadDaoImpl.getInstance().update(contentValues, progress.tag);
    }

}
