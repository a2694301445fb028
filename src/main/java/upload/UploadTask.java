/*
 * Uploads one file as numbered pieces of up to 10 MB, each sent as its own POST through the
 * OkHttpUpload queue and tracked by a per-piece record in UploadDaoImpl. start() requires a prior
 * save(), then calls execute() on the calling thread and blocks until it returns. execute() sends
 * piece 1 alone and checks its stored record. It then sends the middle pieces in parallel and
 * polls them, and sends the last piece with the commit headers only when the earlier pieces'
 * records are complete. Piece callbacks feed a shared HttpProgress, which is saved under its tag
 * and passed on to the registered listeners.
 */
package upload;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syteza.net.OkHttpFacade;
import com.syteza.net.db.UploadDaoImpl;
import com.syteza.net.model.HttpHeaders;
import com.syteza.net.model.HttpParams;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.PostRequest;
import com.syteza.net.request.base.FileRangeRequestBody;
import com.syteza.net.request.callback.convert.StringConvert;
import com.syteza.net.server.OkHttpUpload;
import com.syteza.net.server.upload.UploadListener;
import com.syteza.net.server.upload.block.FilePiece;
import com.syteza.net.server.upload.block.PiecemealToUploadFactory;
import com.syteza.net.utils.IOUtils;
import com.syteza.net.utils.NetLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

import app.network2.FileDeleteHelper;

public class UploadTask<T> {
    /**
     * Shared state for the whole upload; every post method changes it in place and saves it
     * through saveProgress.
     */
    public HttpProgress progress;
    /**
     * Extra request parameters added to every piece request; may stay null if setParams is never
     * called.
     */
    private HttpParams params;
    private File file;
    /**
     * Keyed by listener.tag, so adding a listener with the same tag replaces the old one; a
     * concurrent map because piece callbacks and callers may touch it from different threads.
     */
    private Map<Object, UploadListener<T>> listeners;
    /**
     * Keyed by 1-based piece number, so the first piece is get(1) and the last is get(size()).
     */
    private SparseArray<FilePiece> pieces;
    /**
     * One slot per piece, at index piece number minus 1, holding the bytes that piece has
     * reported; the slots are summed into progress.currentSize.
     */
    private volatile long[] pieceProgress;
    private int finishedCount;
    /**
     * Defaults to false, so stored piece progress is ignored and every piece restarts from its
     * original start.
     */
    private boolean resumable;

    public UploadTask(String tag, String url, long requestId, File file) {
        FileDeleteHelper.requireNonNull(tag, "tag == null");
        FileDeleteHelper.requireNonNull(file, "file == null");
        this.file = file;

        // totalSize is taken from the file length at construction, so a later change to the file
        // is not reflected.
        progress = new HttpProgress();
        progress.tag = tag;
        progress.url = url;
        progress.extra2 = requestId;
        progress.status = 0;
        progress.totalSize = file.length();
        progress.request = null;

        listeners = new ConcurrentHashMap<>();
    }

    /**
     * Lets execute throw the FileNotFoundException and the stored Throwable in finally without
     * declaring them; start() passes them on the same way.
     */
    @SneakyThrows
    private HttpProgress execute() {
        // Checked only when a filePath is recorded on the progress; with an empty path this step
        // is skipped.
        if(!TextUtils.isEmpty(progress.filePath) && !new File(progress.filePath).exists()) {
            NetLogger.d(" upload-execute-start, file not exist. filePath: " + progress.filePath);
            throw new FileNotFoundException("File Not Found");
        }

        // Marks the task running in memory; postLoading below saves that state.
        progress.status = 2;

        Future[] futures = null;
        try  {
            postLoading(progress, true);

            // split the file into pieces of 10 MB
            pieces = PiecemealToUploadFactory.INSTANCE.splitFile(file, 10485760L, true);
            // An empty split returns without a finish or an error post, leaving status as running.
            if(pieces.size() < 1) {
                NetLogger.d(" filePieces is empty!");
                return progress;
            }

            pieceProgress = new long[pieces.size()];
            final int threadCount = pieces.size();
            futures = new Future[threadCount];
            // With a single piece there is nothing to commit separately, so it is uploaded and
            // finished directly. A timed-out get only publishes progress and polls again.
            if(pieces.size() == 1) {
                // A single piece has index 1 equal to the piece count, so submitPiece marks it as
                // the commit and adds the whole-file checksums.
                NetLogger.d(" upload-execute-start, threadId : 1 piece.size : " + pieces.size() + ", range : [" + pieces.get(1).getStart() + ", " + pieces.get(1).getEnd() + "]");
                futures[0] = submitPiece(1, pieces.get(1), null);
                while (true) {
                    T result;
                    try {
                        // An ExecutionException from get is not caught here and falls through to
                        // the outer catch, which posts the error.
                        result = (T) futures[0].get(100, TimeUnit.MILLISECONDS);
                        futures[0] = null;
                    } catch (TimeoutException e) {
                        NetLogger.d("upload-execute-progress " + e);
                        postLoading(progress, true);
                        continue;
                    }
                    postFinish(progress, result, true);
                    return progress;
                }
            }

            //  第一片获取状态码进行比较，如果异常直接返回
            FilePiece filePiece = pieces.get(1);
            if(filePiece == null) {
                throw new Exception("First piece is null");
            }
            futures[0] = submitPiece(1, filePiece, null);
            NetLogger.d("first piece");
            while (true) {
                try {
                    // Only the end of the request is awaited here; whether it succeeded is judged
                    // from the stored record below.
                    T result = (T) futures[0].get(100, TimeUnit.MILLISECONDS);
                    NetLogger.d("upload-execute-progress first piece " + result);
                    break;
                } catch (TimeoutException e) {
                    NetLogger.d("upload-execute-progress first " + e);
                    postLoading(progress, true);
                }
            }
            futures[0] = null;
            
            String requestTag = buildRequestTag(pieces.get(1).getFile().getPath(), pieces.get(1).getIndex());
            HttpProgress firstProgress = UploadDaoImpl.getInstance().get(requestTag);
            // The first piece's stored record must have reached fraction 1; otherwise its stored
            // exception, or a generic one, is thrown into the catch below.
            if(firstProgress == null || firstProgress.fraction < 1.0f) {
                NetLogger.w("First is failed " + firstProgress);
                throw (firstProgress != null && firstProgress.exception != null) ? firstProgress.exception : new Exception("can not find firstProgress");
            }

            // Only middle pieces are sent here; piece 1 is done and the last piece waits for the
            // commit step. With two pieces this loop is empty and the polling loop ends on its
            // first pass.
            for(int i = 2; i <= pieces.size() - 1; i++) {
                filePiece = pieces.get(i);
                if (filePiece != null) {
                    NetLogger.d(" upload-execute-start, threadId : " + i + " piece.size : " + pieces.size() + ", range : [" + filePiece.getStart() + ", " + filePiece.getEnd() + "]");
                    // Piece i is stored in futures[i - 1], matching its slot in pieceProgress.
                    futures[i - 1] = submitPiece(i, filePiece, null);
                }
            }

            // Each get waits at most 100 ms, so one slow piece cannot stall polling of the others.
            // A timeout leaves the slot set and any other exception ends the upload; only a
            // successful get clears it. The loop ends once every slot is null.
            while (true) {
                for (int i = 0; i < threadCount; i++) {
                    Future future = futures[i];
                    if (future != null) {
                        try {
                            Object o = future.get(100, TimeUnit.MILLISECONDS);
                            NetLogger.d("upload-execute-progress current piece : " + i + "--" + o);
                            futures[i] = null;
                        } catch (TimeoutException e) {
                            NetLogger.d("upload-execute-progress current piece  : " + i + ", e : " + e);
                        }
                        // Saves and broadcasts the combined progress after each pending piece is
                        // polled.
                        postLoading(progress, true);
                    }
                }
                boolean isOver = true;
                for (int i = 0; i < threadCount; i++) {
                    if (futures[i] != null) {
                        isOver = false;
                        break;
                    }
                }
                if (isOver) {
                    break;
                }
            }

            postLoading(progress, true);

            boolean isAllOver = true;
            // Checks the records of pieces 1 through n-1. A missing record does not block the
            // commit; only a record below fraction 1 does.
            for (int i = 0; i < pieceProgress.length - 1; i++) {
                String requestTag2 = buildRequestTag(pieces.get(i + 1).getFile().getPath(), pieces.get(i + 1).getIndex());
                HttpProgress p = UploadDaoImpl.getInstance().get(requestTag2);
                if (p != null && p.fraction < 1.0f) {
                    isAllOver = false;
                    NetLogger.d(" upload-execute, requestTag : " + requestTag2 + " p : " + p.toString());
                    break;
                }
            }

            // When a piece is incomplete, no commit is sent and execute returns; an error that
            // piece reported is rethrown by the finally.
            if(isAllOver) {
                NetLogger.d(" upload-execute, last one start---------> progress : " + progress.toString());
                int i = threadCount - 1;
                // The last piece takes the final future slot; with three pieces it is piece 3 in
                // futures[2].
                futures[i] = submitPiece(pieces.size(), pieces.get(pieces.size()), null);
                while (true) {
                    T result;
                    try {
                        result = (T) futures[i].get(100, TimeUnit.MILLISECONDS);
                        futures[i] = null;
                        NetLogger.d("upload-execute-progress last piece " + result);
                    } catch (TimeoutException e) {
                        NetLogger.d("upload-execute-progress last " + e);
                        postLoading(progress, true);
                        continue;
                    }
                    postFinish(progress, result, true);
                    NetLogger.d(" upload-execute, last one over---------> progress : " + progress.toString());
                    break;
                }
            }
        } catch(Exception e) {
            if(futures != null) {
                for(Future f : futures) {
                    if(f != null) {
                        // Cancels without interrupting, so a piece already sending may run on.
                        f.cancel(false);
                    }
                }
            }
            // Purges the shared upload executor so cancelled pieces that are still queued are
            // dropped.
            OkHttpUpload.getInstance().getThreadPool().getExecutor().purge();
            NetLogger.w("upload-execute Exception " + e);
            postError(progress, e, true);
            // Clears any piece result so a failed upload does not keep a partial outcome.
            progress.extra1 = null;
        } finally {
            // any recorded error, also one reported by a piece, is rethrown to the caller
            if (progress.exception != null) {
                // The exception may also have been set by a piece's onError, so an upload whose
                // pieces all ended can still throw here.
                throw progress.exception;
            }
        }
        return progress;
    }

    /**
     * Builds, registers and starts the request for one piece and returns its Future. threadId is
     * the piece number and selects the piece's pieceProgress slot and its queue priority.
     */
    private Future<T> submitPiece(final int threadId, FilePiece piece, final CountDownLatch latch) {
        final String requestTag = buildRequestTag(piece.getFile().getPath(), piece.getIndex());
        HttpProgress p = UploadDaoImpl.getInstance().get(requestTag);
        NetLogger.d(" upload-execute-threadId : " + threadId + ", requestTag = " + requestTag + ", p = " + (p == null ? null : p.toString()));
        if(p != null && p.fraction > 0 && p.fraction < 1f) {
            NetLogger.d(" upload-execute-need-resume-task, threadId : " + threadId + ", p = " + p.toString());
        }
        // Resume happens only when the stored fraction is strictly between 0 and 1 and resumable
        // is set. The start is then moved past the bytes already sent. Otherwise the call is reset
        // and the piece is sent from its original start.
        if (canResume(p)) {
            // Bytes already sent are skipped: a piece starting at 10485760 with a stored
            // currentSize of 4000000 now starts at 14485760. The Range header, range CRC and body
            // below all use the moved start.
            piece.setStart(piece.getStart() + p.currentSize);
        }
        // The part count, part number and range CRC let each piece be checked on its own; only the
        // piece whose index equals the count is sent with commit set to true.
        HttpHeaders headers = new HttpHeaders()
                .put("Connection", "close")
                .put("Range", String.format("bytes=%s-%s", piece.getStart(), piece.getEnd()))
                .put("X-Lenovows-Part-Count", String.valueOf(pieces.size()))
                .put("X-Lenovows-Part-Number", String.valueOf(piece.getIndex()))
                .put("X-Lenovows-Range-CRC", String.valueOf(IOUtils.calcCrc(file, piece.getStart(), piece.getEnd())))
                .put("X-Lenovows-Commit", piece.getIndex() == pieces.size() ? "true" : "false");
        // The commit piece also carries a CRC of the whole file and an MD5 over bytes 0 to length
        // minus 1.
        if(piece.getIndex() == pieces.size()) {
            headers.put("X-Lenovows-File-CRC", String.valueOf(IOUtils.calcCrc(file)));
            headers.put("X-Lenovows-File-Checksum", IOUtils.calcFileMD5(file, 0L, file.length() - 1L));
        }
        // Tagging the request with requestTag ties it to the piece record that canResume and the
        // completion checks read.
        PostRequest request = OkHttpFacade.post(progress.url)
                .tag(requestTag)
                .headers(headers)
                .params(params)
                .params("piece", piece)
                .upRequestBody(new FileRangeRequestBody(piece.getFile(), piece.getStart(), piece.getEnd()));
        request.converter(new StringConvert());

        NetLogger.d(" upload-execute-threadId : " + threadId + ", headers = " + headers.toString());

        final com.syteza.net.server.upload.UploadTask<T> call = OkHttpUpload.request(requestTag, request);
        // A fresh piece record is saved only when not resuming, so a resumable record keeps its
        // stored progress.
        if (!canResume(p)) {
            call.save();
        }
        call.priority(threadId);
        call.register(new UploadListener<T>(requestTag) {
            @Override
            public void onError(HttpProgress innerProgress) {
                // The error is recorded on the shared progress without notifying listeners;
                // execute's finally later rethrows it.
                postError(progress, innerProgress.exception, false);
                NetLogger.d(" upload-execute-onError, threadId : " + threadId + ", chunk : " + finishedCount + ", progress : " + progress.toString());
                if(latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFinish(T t, HttpProgress innerProgress) {
                finishedCount++;
                // Holds the result of the latest finished piece; postFinish overwrites it with the
                // final result.
                progress.extra1 = (Serializable) t;
                NetLogger.d(" upload-execute-onFinish, threadId : " + threadId + ", chunk : " + finishedCount + ", progress : " + progress.toString());
                if(latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onProgress(HttpProgress innerProgress) {
                // The total is rebuilt from all slots; slots of 10485760, 3000000 and 0 give
                // currentSize 13485760.
                pieceProgress[threadId - 1] = innerProgress.currentSize;
                long totalSize = 0;
                for(long data : pieceProgress) {
                    totalSize += data;
                }
                progress.currentSize = totalSize;
                NetLogger.d(" upload-execute-onProgress, threadId : " + threadId + ", mProgress : " + Arrays.toString(pieceProgress) + "\n innerProgress.currentSize : " + innerProgress.currentSize + " progress : " + progress.toString());
                // Saved but not broadcast; listeners are told from execute's polling loop.
                postLoading(progress, false);
            }

            @Override
            public void onStart(HttpProgress progress) {
            }

            @Override
            public void onRemove(HttpProgress progress) {
                if(latch != null) {
                    latch.countDown();
                }
                NetLogger.d(" upload-execute-onRemove, threadId : " + threadId + ", chunk : " + finishedCount + ", progress : " + progress.toString());
            }
        });
        return call.start();
    }

    private static String buildRequestTag(String filePath, int index) {
        // Forms "path@index", for example "/data/f.bin@2" for piece 2.
        return String.format("%s@%s", filePath, index);
    }

    private boolean canResume(HttpProgress p) {
        // A fraction of 0.4 with resumable set resumes; a fraction of 0 or 1, no record, or
        // resumable unset restarts the piece.
        return p != null && p.fraction > 0 && p.fraction < 1f && resumable;
    }

    private void postLoading(final HttpProgress progress, boolean sendChangeMessage) {
        saveProgress(progress);
        if (sendChangeMessage) {
            // Listener notification is handed to HttpProgress.changeProgress as an action rather
            // than run directly.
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

    private void postError(HttpProgress progress, Throwable throwable, boolean sendChangeMessage) {
        progress.speed = 0;
        progress.status = 4;
        // Stored so that execute's finally rethrows it to the caller.
        progress.exception = throwable;
        saveProgress(progress);
        if (sendChangeMessage) {
            for (UploadListener<T> listener : listeners.values()) {
                listener.onProgress(progress);
                listener.onError(progress);
            }
        }
    }

    private void postFinish(HttpProgress progress, T t, boolean sendChangeMessage) {
        progress.speed = 0;
        progress.fraction = 1.0f;
        // Finished also forces fraction to 1 regardless of the summed byte count.
        progress.status = 5;
        progress.extra1 = (Serializable) t;
        saveProgress(progress);
        if (sendChangeMessage) {
            for (UploadListener<T> listener : listeners.values()) {
                listener.onProgress(progress);
                listener.onFinish(t, progress);
            }
        }
    }

     private void postRemove(HttpProgress progress) {
        saveProgress(progress);
         for (UploadListener<T> listener : listeners.values()) {
             listener.onRemove(progress);
         }
         // Clearing after onRemove means later posts from this task reach no listener.
         listeners.clear();
     }

    private void postNone(HttpProgress progress, boolean sendChangeMessage) {
        progress.speed = 0;
        progress.status = 0;
        saveProgress(progress);
        if (sendChangeMessage) {
            for (UploadListener<T> listener : listeners.values()) {
                listener.onStart(progress);
            }
        }
    }

    private void postPause(HttpProgress progress, boolean sendChangeMessage) {
        progress.speed = 0;
        progress.status = 3;
        saveProgress(progress);
        if (sendChangeMessage) {
            for (UploadListener<T> listener : listeners.values()) {
                listener.onProgress(progress);
            }
        }
    }

    private void postWaiting(HttpProgress progress, boolean sendChangeMessage) {
        progress.speed = 0;
        progress.status = 1;
        saveProgress(progress);
        if (sendChangeMessage) {
            for (UploadListener<T> listener : listeners.values()) {
                listener.onProgress(progress);
            }
        }
    }

     private void saveProgress(HttpProgress progress) {
        ContentValues contentValues = HttpProgress.buildUpdateContentValues(progress);
        // The record is updated by the task tag, so save() must have created it for the update to
        // land.
        UploadDaoImpl.getInstance().update(contentValues, progress.tag);
     }

    public UploadTask<T> setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public void pause() {
        // A waiting task is paused with a save and a broadcast; a running one only has its
        // in-memory status and speed changed.
        if (progress.status == 1) {
            postPause(progress, true);
        } else if (progress.status == 2) {
            progress.speed = 0;
            progress.status = 3;
        } else {
            NetLogger.w("only the task with status WAITING(1) or RUNNING(2) can pause, current status is " + progress.status);
        }
    }

    public UploadTask<T> addListener(UploadListener<T> listener) {
        if (listener != null) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void remove() {
        pause();
        // The task record is deleted before each piece request is removed from the upload queue by
        // its piece tag.
        UploadDaoImpl.getInstance().delete(progress.tag);
         for(int i = 1; pieces != null && i <= pieces.size(); i++) {
             FilePiece piece = pieces.get(i);
             if(piece != null) {
                 OkHttpUpload.getInstance().removeTask(buildRequestTag(piece.getFile().getPath(), piece.getIndex()));
             }
         }
        postRemove(progress);
    }

    public UploadTask<T> save() {
        // Creates or replaces the task record; start() refuses to run until it exists.
        UploadDaoImpl.getInstance().replace(progress);
        return this;
    }

    public UploadTask<T> setParams(HttpParams params) {
        this.params = params;
        return this;
    }

    public HttpProgress start() {
        // The saved record is required because every progress save updates that record by tag.
        if (UploadDaoImpl.getInstance().get(progress.tag) == null) {
            throw new IllegalStateException("you must call UploadTask#save() before UploadTask#start()！");
        }

        // Waiting or running tasks return their current progress instead of starting a second run.
        if (progress.status == 1 || progress.status == 2) {
            NetLogger.w("the task with tag " + progress.tag + " is already in the upload queue, current task status is " + progress.status);
            return progress;
        }

        // Clears any earlier error so the finally in execute does not rethrow a stale exception.
        progress.exception = null;
        // Listeners see onStart for the reset status, then a progress update with status waiting.
        postNone(progress, true);
        postWaiting(progress, true);

        // Runs on the calling thread and returns only after the upload ends or throws.
        return execute();
    }
}
