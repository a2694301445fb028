package upload;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syteza.net.model.HttpHeaders;
import com.syteza.net.model.HttpParams;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.PostRequest;
import com.syteza.net.request.base.FileRangeRequestBody;
import com.syteza.net.server.upload.block.FilePiece;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import convert.ResponseConverter;

import db.FaissBizAdapter;

import http.HttpClient2;

import split.FileSplitter;

import uploader.UploadManager;

import utils.CloseUtils;
import utils.FileDeleteHelper;
import utils.Logger2;

/**
 * Status values used here: 0 none, 1 waiting, 2 running, 3 paused, 4 error, 5 finished. Each post
 * method sets the status and persists it under the task tag.
 */
public class UploadTask<T> {
    public HttpProgress progress;
    private HttpParams params;
    private File file;
    private Map<Object, UploadListener<T>> listeners;
    private SparseArray<FilePiece> pieces;
    private volatile long[] pieceProgress;
    private int finishedCount;
    private boolean resumable;

    public UploadTask(String tag, String url, long requestId, File file) {
        FileDeleteHelper.checkNotNull(tag, "tag == null");
        FileDeleteHelper.checkNotNull(file, "file == null");
        this.file = file;

        progress = new HttpProgress();
        progress.tag = tag;
        progress.url = url;
        progress.extra2 = requestId;
        progress.status = 0;
        // The total size is taken once here; later changes to the file are not reflected.
        progress.totalSize = file.length();
        progress.request = null;

        listeners = new HashMap<>();
    }

    @SneakyThrows
    private HttpProgress execute() {
        // An empty filePath skips this check; only a path that is set but missing fails.
        if(!TextUtils.isEmpty(progress.filePath) && !new File(progress.filePath).exists()) {
            Logger2.debug(" upload-execute-start, file not exist. filePath: " + progress.filePath);
            throw new FileNotFoundException("File Not Found");
        }

        progress.status = 2;

        Future[] futures = null;
        try  {
            postLoading(progress, true);

            // split the file into pieces of 10 MB
            pieces = FileSplitter.INSTANCE.split(file, 10485760L, true);
            if(pieces.size() < 1) {
                Logger2.debug(" filePieces is empty!");
                return progress;
            }

            // One progress slot and one future slot per piece. The futures array is indexed by
            // piece index minus 1.
            pieceProgress = new long[pieces.size()];
            final int threadCount = pieces.size();
            futures = new Future[threadCount];
            // With a single piece there is nothing to commit separately, so it is uploaded and
            // finished directly. A failed get only publishes progress and polls again.
            if(pieces.size() == 1) {
                Logger2.debug(" upload-execute-start, threadId : 1 piece.size : " + pieces.size() + ", range : [" + pieces.get(1).getStart() + ", " + pieces.get(1).getEnd() + "]");
                futures[0] = submitPiece(1, pieces.get(1), null);
                while (true) {
                    T result;
                    try {
                        result = (T) futures[0].get(100, TimeUnit.MILLISECONDS);
                        futures[0] = null;
                    } catch (Exception e) {
                        Logger2.debug("upload-execute-progress " + e);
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
            Logger2.debug("first piece");
            while (true) {
                try {
                    T result = (T) futures[0].get(100, TimeUnit.MILLISECONDS);
                    Logger2.debug("upload-execute-progress first piece " + result);
                    break;
                } catch (Exception e) {
                    Logger2.debug("upload-execute-progress first " + e);
                    postLoading(progress, true);
                }
            }
            futures[0] = null;
            
            // Success is read from the piece's stored progress record rather than from the
            // future's result. A missing record or a fraction below 1 aborts the upload with the
            // recorded exception, or a generic one if there is none.
            String requestTag = buildRequestTag(pieces.get(1).getFile().getPath(), pieces.get(1).getIndex());
            HttpProgress firstProgress = FaissBizAdapter.getInstance().get(requestTag);
            if(firstProgress == null || firstProgress.fraction < 1.0f) {
                Logger2.warn("First is failed " + firstProgress);
                throw (firstProgress != null && firstProgress.exception != null) ? firstProgress.exception : new Exception("can not find firstProgress");
            }

            // Pieces 2 to n-1 run at once; the last piece is held back because its request carries
            // the commit flag and the whole-file CRC and checksum, so it may only go out once
            // every other piece is stored as complete.
            for(int i = 2; i <= pieces.size() - 1; i++) {
                filePiece = pieces.get(i);
                if (filePiece != null) {
                    Logger2.debug(" upload-execute-start, threadId : " + i + " piece.size : " + pieces.size() + ", range : [" + filePiece.getStart() + ", " + filePiece.getEnd() + "]");
                    futures[i - 1] = submitPiece(i, filePiece, null);
                }
            }

            // Each get waits at most 100 ms, so one slow piece cannot stall polling of the others.
            // Any exception, timeouts included, leaves the slot set; only a successful get clears
            // it. The loop ends once every slot is null.
            while (true) {
                for (int i = 0; i < threadCount; i++) {
                    Future future = futures[i];
                    if (future != null) {
                        try {
                            Object o = future.get(100, TimeUnit.MILLISECONDS);
                            Logger2.debug("upload-execute-progress current piece : " + i + "--" + o);
                            futures[i] = null;
                        } catch (Exception e) {
                            Logger2.debug("upload-execute-progress current piece  : " + i + ", e : " + e);
                        }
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

            // This covers pieces 1 to n-1, not the last one. A piece with no stored record counts
            // as complete, and only a fraction below 1 blocks the commit.
            boolean isAllOver = true;
            for (int i = 0; i < pieceProgress.length - 1; i++) {
                String requestTag2 = buildRequestTag(pieces.get(i + 1).getFile().getPath(), pieces.get(i + 1).getIndex());
                HttpProgress p = FaissBizAdapter.getInstance().get(requestTag2);
                if (p != null && p.fraction < 1.0f) {
                    isAllOver = false;
                    Logger2.debug(" upload-execute, requestTag : " + requestTag2 + " p : " + p.toString());
                    break;
                }
            }

            if(isAllOver) {
                Logger2.debug(" upload-execute, last one start---------> progress : " + progress.toString());
                int i = threadCount - 1;
                futures[i] = submitPiece(pieces.size(), pieces.get(pieces.size()), null);
                while (true) {
                    T result;
                    try {
                        result = (T) futures[i].get(100, TimeUnit.MILLISECONDS);
                        futures[i] = null;
                        Logger2.debug("upload-execute-progress last piece " + result);
                    } catch (Exception e) {
                        Logger2.debug("upload-execute-progress last " + e);
                        postLoading(progress, true);
                        continue;
                    }
                    postFinish(progress, result, true);
                    Logger2.debug(" upload-execute, last one over---------> progress : " + progress.toString());
                    break;
                }
            }
        } catch(Exception e) {
            // cancel(false) lets requests already in flight run to the end. purge then drops the
            // cancelled tasks still queued in the executor. The result is cleared so a failed task
            // exposes no partial response.
            if(futures != null) {
                for(Future f : futures) {
                    if(f != null) {
                        f.cancel(false);
                    }
                }
            }
            UploadManager.getInstance().getThreadPool().getExecutor().purge();
            Logger2.warn("upload-execute Exception " + e);
            postError(progress, e, true);
            progress.extra1 = null;
        } finally {
            // any recorded error, also one reported by a piece, is rethrown to the caller
            if (progress.exception != null) {
                throw progress.exception;
            }
        }
        return progress;
    }

    private Future<T> submitPiece(final int threadId, FilePiece piece, final CountDownLatch latch) {
        final String requestTag = buildRequestTag(piece.getFile().getPath(), piece.getIndex());
        HttpProgress p = FaissBizAdapter.getInstance().get(requestTag);
        Logger2.debug(" upload-execute-threadId : " + threadId + ", requestTag = " + requestTag + ", p = " + (p == null ? null : p.toString()));
        if(p != null && p.fraction > 0 && p.fraction < 1f) {
            Logger2.debug(" upload-execute-need-resume-task, threadId : " + threadId + ", p = " + p.toString());
        }
        // Resume happens only when the stored fraction is strictly between 0 and 1 and resumable
        // is set. The start is then moved to the bytes already sent. Otherwise the call is reset
        // and the piece is sent from its original start.
        if (canResume(p)) {
            piece.setStart(p.currentSize);
        }
        HttpHeaders headers = new HttpHeaders()
                .put("Connection", "close")
                .put("Range", String.format("bytes=%s-%s", piece.getStart(), piece.getEnd()))
                .put("X-Lenovows-Part-Count", String.valueOf(pieces.size()))
                .put("X-Lenovows-Part-Number", String.valueOf(piece.getIndex()))
                .put("X-Lenovows-Range-CRC", String.valueOf(CloseUtils.getRangeCrc(file, piece.getStart(), piece.getEnd())))
                .put("X-Lenovows-Commit", piece.getIndex() == pieces.size() ? "true" : "false");
        // Only the piece whose index equals the piece count is the commit piece, so it alone
        // carries the file-level CRC and checksum.
        if(piece.getIndex() == pieces.size()) {
            headers.put("X-Lenovows-File-CRC", String.valueOf(CloseUtils.getFileCrc(file)));
            headers.put("X-Lenovows-File-Checksum", CloseUtils.getChecksum(file, 0L, file.length() - 1L));
        }
        PostRequest request = HttpClient2.post(progress.url)
                .tag(requestTag)
                .headers(headers)
                .params(params)
                .params("piece", piece)
                .upRequestBody(new FileRangeRequestBody(piece.getFile(), piece.getStart(), piece.getEnd()));
        request.converter(new ResponseConverter());

        Logger2.debug(" upload-execute-threadId : " + threadId + ", headers = " + headers.toString());

        final UploadCall<T> call = UploadManager.request(requestTag, request);
        if (!canResume(p)) {
            call.reset();
        }
        call.setThreadId(threadId);
        call.register(new UploadListener<T>(requestTag) {
            @Override
            public void onError(HttpProgress innerProgress) {
                postError(progress, innerProgress.exception, false);
                Logger2.debug(" upload-execute-onError, threadId : " + threadId + ", chunk : " + finishedCount + ", progress : " + progress.toString());
                if(latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFinish(T t, HttpProgress innerProgress) {
                finishedCount++;
                progress.extra1 = (Serializable) t;
                Logger2.debug(" upload-execute-onFinish, threadId : " + threadId + ", chunk : " + finishedCount + ", progress : " + progress.toString());
                if(latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onProgress(HttpProgress innerProgress) {
                // Each listener writes only its own slot, threadId - 1, so the threadId passed in
                // must run 1..n. The total is rebuilt from every slot on each call. For example,
                // slots {10485760, 4000, 0} give currentSize 10489760.
                pieceProgress[threadId - 1] = innerProgress.currentSize;
                long totalSize = 0;
                for(long data : pieceProgress) {
                    totalSize += data;
                }
                progress.currentSize = totalSize;
                Logger2.debug(" upload-execute-onProgress, threadId : " + threadId + ", mProgress : " + Arrays.toString(pieceProgress) + "\n innerProgress.currentSize : " + innerProgress.currentSize + " progress : " + progress.toString());
                postLoading(progress, false);
            }

            @Override
            public void onNone(HttpProgress progress) {
            }

            @Override
            public void onRemove(HttpProgress progress) {
                if(latch != null) {
                    latch.countDown();
                }
                Logger2.debug(" upload-execute-onRemove, threadId : " + threadId + ", chunk : " + finishedCount + ", progress : " + progress.toString());
            }
        });
        return call.start();
    }

    /**
     * Gives each piece a stable key in the progress store, for example "/sdcard/a.bin@3". Resume
     * lookups depend on this exact format.
     */
    private static String buildRequestTag(String filePath, int index) {
        return String.format("%s@%s", filePath, index);
    }

    private boolean canResume(HttpProgress p) {
        return p != null && p.fraction > 0 && p.fraction < 1f && resumable;
    }

    private void postLoading(final HttpProgress progress, boolean sendChangeMessage) {
        saveProgress(progress);
        if (sendChangeMessage) {
            // Listeners hear of loading progress only through changeProgress; calls with
            // sendChangeMessage false just persist.
            HttpProgress.changeProgress(progress, new HttpProgress.ChangeListener() {
                @Override
                public void onChange(HttpProgress progress) {
                    for (UploadListener<T> listener : listeners.values()) {
                        Logger2.debug(" upload-execute, postLoading---------> progress : " + progress.toString());
                        listener.onProgress(progress);
                    }
                }
            });
        }
    }

    private void postError(HttpProgress progress, Throwable throwable, boolean sendChangeMessage) {
        progress.speed = 0;
        progress.status = 4;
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

     /**
      * Listeners are notified and then dropped, so a removed task no longer reports.
      */
     private void postRemove(HttpProgress progress) {
        saveProgress(progress);
         for (UploadListener<T> listener : listeners.values()) {
             listener.onRemove(progress);
         }
         listeners.clear();
     }

    private void postNone(HttpProgress progress, boolean sendChangeMessage) {
        progress.speed = 0;
        progress.status = 0;
        saveProgress(progress);
        if (sendChangeMessage) {
            for (UploadListener<T> listener : listeners.values()) {
                listener.onNone(progress);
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
        FaissBizAdapter.getInstance().update(contentValues, progress.tag);
     }

    public UploadTask<T> setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    /**
     * A waiting task is paused and announced at once. A running task only has its fields changed
     * here, and nothing is saved or sent.
     */
    public void pause() {
        if (progress.status == 1) {
            postPause(progress, true);
        } else if (progress.status == 2) {
            progress.speed = 0;
            progress.status = 3;
        } else {
            Logger2.warn("only the task with status WAITING(1) or RUNNING(2) can pause, current status is " + progress.status);
        }
    }

    /**
     * Listeners are keyed by their tag, so adding a second listener with the same tag replaces the
     * first. A null listener is ignored.
     */
    public UploadTask<T> addListener(UploadListener<T> listener) {
        if (listener != null) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void remove() {
        pause();
        FaissBizAdapter.getInstance().delete(progress.tag);
         for(int i = 1; i <= pieces.size(); i++) {
             FilePiece piece = pieces.get(i);
             if(piece != null) {
                 UploadManager.getInstance().removeTask(buildRequestTag(piece.getFile().getPath(), piece.getIndex()));
             }
         }
        postRemove(progress);
    }

    public UploadTask<T> save() {
        FaissBizAdapter.getInstance().replace(progress);
        return this;
    }

    public UploadTask<T> setParams(HttpParams params) {
        this.params = params;
        return this;
    }

    /**
     * The task must already be stored by save(), because later saves only update an existing row.
     * A task that is waiting or running is returned unchanged, with no second upload.
     */
    public HttpProgress start() {
        if (FaissBizAdapter.getInstance().get(progress.tag) == null) {
            throw new IllegalStateException("you must call UploadTask#save() before UploadTask#start()！");
        }

        if (progress.status == 1 || progress.status == 2) {
            Logger2.warn("the task with tag " + progress.tag + " is already in the upload queue, current task status is " + progress.status);
            return progress;
        }

        // The status passes through none and then waiting, both persisted and announced, before
        // the upload runs on the calling thread.
        postNone(progress, true);
        postWaiting(progress, true);

        return execute();
    }
}
