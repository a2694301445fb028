/*
 * Downloads one URL into a folder by splitting it into at most ten byte ranges that write
 * concurrently into one shared ".tmp" file, then renames that file to the target name once its
 * length equals the expected size. start2 checks the status, posts start and waiting, and runs
 * doDownload on the caller's own thread. doDownload makes one request to learn the size and name,
 * starts a ranged piece request per range, and polls the piece futures every 100 ms while piece
 * listeners sum their byte counts into the shared progress. Each post saves the progress by tag
 * through DownloadDaoImpl and notifies the registered listeners. pause cancels the pieces and
 * keeps the tmp and per-piece cache files for a later start2.
 */
package download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.StringVerifyUtil;
import com.syteza.net.db.DownloadDaoImpl;
import com.syteza.net.exception.HttpException;
import com.syteza.net.exception.StorageException;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.base.Request;
import com.syteza.net.server.OkHttpDownload;
import com.syteza.net.utils.IOUtils;
import com.syteza.net.utils.NetLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.network2.FileDeleteHelper;
import manager.DownloadManager;

/**
 * T appears only as the result type of each piece future; the task itself stores no T value.
 */
public class DownloadBlockTask<T> {

    /**
     * Keyed by each listener's tag, so adding a listener whose tag is already present replaces the
     * earlier one.
     */
    private Map<Object, DownloadListener2> listeners;
    private final int maxThreads = 10;
    /**
     * A float, so the division in doDownload keeps its fraction before ceil: 12 MiB / 5 MiB = 2.4,
     * which rounds up to 3 pieces.
     */
    private final float blockSize = 5 * 1024 * 1024f;//切块大小
    /**
     * The file every piece writes into through its own RandomAccessFile; it is renamed to the
     * final name only after a length check.
     */
    private File mTmpFile;
    /**
     * Bytes reported per piece index; the piece listeners sum this array into progress.currentSize
     * from their own threads, and each doDownload replaces the array.
     */
    private volatile long[] pieceProgress;
    // The futures of the running pieces; pause() cancels them and clears this field.
    private volatile Future[] pieceFutures;

    /**
     * The one state object that is saved to the database and handed to listeners; piece callbacks
     * write currentSize, status and exception on it concurrently.
     */
    private HttpProgress progress;
    private ThreadPoolExecutor executor;


    /**
     * Status 0 with totalSize -1 marks a task that has not started and whose size is unknown; the
     * folder comes from DownloadManager unless setFolder changes it.
     */
    public DownloadBlockTask(String tag, Request<File, ? extends Request> request) {
        FileDeleteHelper.requireNonNull(tag, "tag == null");
        progress = new HttpProgress();
        progress.tag = tag;
        progress.folder = DownloadManager.getInstance().getFolder();
        progress.url = request.getBaseUrl();
        progress.status = 0;
        progress.totalSize = -1;
        progress.request = request;
        executor = DownloadManager.getInstance().getThreadPool().getExecutor();
        listeners = new HashMap<>();
    }

    private void deleteCacheFiles(final String targetPath) {
        File cacheFile = new File(progress.folder);
        File[] files = cacheFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("." + targetPath) && pathname.getName().endsWith(".cache");
            }
        });
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private HttpProgress doDownload() {
        Future[] futures = null;
        // Opens the range from byte 0 only to learn totalSize and, when no name is set, the file
        // name; this body is never read, and the response is closed in finally.
        Response  response = requestResponse(0);
        if (null == response) {
            return progress;
        }
        try {
            String targetPath = progress.fileName;
            if (TextUtils.isEmpty(targetPath)) {
                targetPath = FileDeleteHelper.getDownloadFileName(response, progress.url);
                progress.fileName = targetPath;
                buildFilePath();
            }
            if (!IOUtils.createFolder(progress.folder)) {
                postOnError(progress, StorageException.NOT_AVAILABLE());//存储卡不可用或不存在
                response.close();
                return progress;
            }

            if (TextUtils.isEmpty(progress.filePath)) {
                postOnError(progress, StorageException.PATH_UNAVAILABLE());//存储路径格式错误
                response.close();
                return progress;
            }
            // Canonical paths of the target, tmp and first cache file must lie inside the folder,
            // so a name holding "..", or a separator that leads outside it, ends as
            // PATH_UNAVAILABLE.
            if (!isInFolder(new File(progress.folder, StringVerifyUtil.verifyNonNullString(targetPath)))
                    || !isInFolder(new File(progress.folder, StringVerifyUtil.verifyNonNullString(targetPath + ".tmp")))
                    || !isInFolder(new File(progress.folder, StringVerifyUtil.verifyNonNullString("." + targetPath + "@0.cache")))) {
                postOnError(progress, StorageException.PATH_UNAVAILABLE());//存储路径格式错误
                response.close();
                return progress;
            }
            mTmpFile = new File(progress.folder, StringVerifyUtil.verifyNonNullString(targetPath + ".tmp"));
            // Without a tmp file, leftover piece caches cannot match any written data, so they are
            // removed before pieces start.
            if (!mTmpFile.exists()) {
                deleteCacheFiles(targetPath);
            }
            progress.status = 2;
            //分块前先更新数据库中的下载信息
            DownloadDaoImpl.getInstance().replace(progress);
            //实现分快下载
            int total = Math.min(maxThreads, ((int) Math.ceil(progress.totalSize / blockSize) < 1) ? 1 : (int) Math.ceil(progress.totalSize / blockSize));
            // One future per piece; a slot is set to null once its piece has returned or been
            // cancelled by pause(), so a non-null slot means the piece is still running.
            futures = new Future[total];
            // Published so pause() can cancel the pieces; the wait loop later compares this field
            // with the local array to tell a pause from completion.
            pieceFutures = futures;
            pieceProgress = new long[total];//清除缓存
            // Integer division, and the last piece takes the remainder: 12582912 bytes over 3
            // pieces gives [0, 4194303], [4194304, 8388607] and [8388608, 12582911].
            long pieceSize = progress.totalSize / total;//每块大小
            for (int i = 0; i < total; ++i) {
                long startPos = i * pieceSize;//起始位置
                long endPos = (i + 1) * pieceSize - 1;//结束位置
                //最后一块，将总大小全部分给它
                if (i == total - 1) {
                    endPos = progress.totalSize - 1;
                }
                File mCacheFile = new File(progress.folder, StringVerifyUtil.verifyNonNullString("." + targetPath + "@" + i + ".cache"));
                // Each piece opens its own RandomAccessFile on the same tmp file, so the pieces
                // seek and write their ranges independently; each also gets its own cache file.
                futures[i] = startPieceTask(startPos, endPos, i, progress, new RandomAccessFile(mTmpFile, "rw"), mCacheFile);
            }
            boolean finished;
            while (true) {
                //检查是否全部完成了，并收集进度
                finished = true;
                for (int i = 0; i < futures.length; i++) {
                    Future future = futures[i];
                    if (null != future) {
                        finished = false;
                        try {
                            //这里要使用超时时间，不然无法获取最新的进度
                            NetLogger.d("download-execute-progress current piece : " + i + "--" + future.get(100, TimeUnit.MILLISECONDS));
                            //标记该块已完成
                            futures[i] = null;
                        } catch (Exception e) {
                            //如果超时时间设置少了，就会报异常，可以不处理它
                            NetLogger.d("download-execute-progress " + targetPath + " current piece  : " + i + ", e : " + e);
                            // A piece cancelled by pause() never completes, so its slot is cleared too.
                            if (future.isCancelled()) {
                                futures[i] = null;
                            }
                        }
                        //通知外部当前进度
                        postLoading(progress, true);
                    }
                }
                //全部完成，就退出循环
                if (finished) {
                    // pause() cleared pieceFutures: the tmp and piece caches stay for a later start.
                    if (pieceFutures != futures) {
                        break;
                    }
                    // A finished task whose tmp length differs from totalSize is reported as an
                    // error. The piece's own exception is preferred, otherwise dirty data. An
                    // unknown size (-1) is the length that the single piece read without an error.
                    if (progress.totalSize < 0 && null == progress.exception) {
                        // With an unknown size, whatever the single open-ended piece wrote becomes
                        // both the total and the current size.
                        progress.totalSize = progress.currentSize = mTmpFile.length();
                    }
                    // A tmp length that differs from totalSize, for example 12582000 against
                    // 12582912, means a piece failed or was cut short, so the task ends as an
                    // error.
                    if (null != mTmpFile && mTmpFile.length() != progress.totalSize) {
                        NetLogger.d("download-execute-mTmpFile length " + mTmpFile.length());
                        postOnError(progress, null != progress.exception ? progress.exception : StorageException.DIRTY_DATA());//文件数据异常，文件不完整
                        return progress;
                    }
                    if (null != mTmpFile && !mTmpFile.renameTo(new File(progress.folder, StringVerifyUtil.verifyNonNullString(targetPath)))) {
                        NetLogger.d("download-execute-rename-error------------>");
                        postOnError(progress, null != progress.exception ? progress.exception : StorageException.DIRTY_DATA());//文件数据异常，文件不完整
                        return progress;
                    }
                    // Caches are deleted only after a successful rename, so a failed rename keeps
                    // them for a resumed download.
                    deleteCacheFiles(targetPath);
                    postOnFinish(progress, new File(progress.folder, StringVerifyUtil.verifyNonNullString(targetPath)));
                    NetLogger.d(" download-execute-task-finish------------>");
                    break;
                }
            }

        } catch (Exception e) {
            // Remaining pieces are cancelled without interrupting them, and the pool is purged of
            // cancelled tasks before the error is posted.
            if (futures != null) {
                for (Future future : futures) {
                    if (null != future) {
                        future.cancel(false);
                    }
                }
            }
            OkHttpDownload.getInstance().getThreadPool().getExecutor().purge();
            NetLogger.w("upload-execute Exception " + e);
            postOnError(progress, e);
        } finally {
            IOUtils.closeQuietly(response);
            // Any exception recorded on progress, whether from postOnError on an early exit or
            // from a piece's onError, is rethrown here; a throw from finally replaces the pending
            // return.
            if (null != progress.exception) {
                throw sneakyThrow(progress.exception);
            }
        }
        return progress;
    }

    //判断文件是否位于下载文件夹内
    private boolean isInFolder(File file) throws IOException {
        // The trailing separator keeps a sibling such as "/dl2/x" from passing as inside "/dl".
        String base = new File(progress.folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    //重新抛出记录下的异常，无需声明受检异常
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        // The cast to E is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (E) throwable;
    }

    //分块下载具体逻辑
    private Future<T> startPieceTask(long startPos, long endPos, final int pieceIndex, HttpProgress progress, RandomAccessFile mTmpRaf, File mCacheFile) {
        // Each piece is tagged "name@index" to keep its request and log lines apart.
        String requestTag = String.format("%s@%s", progress.fileName, pieceIndex);
        NetLogger.d(String.format(" download-threadId : %s, range-->[%s, %s], requestTag : %s", pieceIndex, startPos, endPos, requestTag));
        return OkHttpDownload.request(requestTag, (Request) progress.request)
                .setStartOffset(startPos)
                .setEndPosition(endPos)
                .setFileName(progress.fileName)
                .setAccessFile(mTmpRaf)
                .setPieceFile(mCacheFile)
                .addListener(new DownloadListener2(requestTag) {
                    @Override
                    public void onStart(HttpProgress progress) {
                        super.onStart(progress);
                    }

                    @Override
                    public void onProgress(HttpProgress progress) {
                        // The listener's own progress holds only this piece's bytes; summing every
                        // slot gives the total, for example [1 MiB, 2 MiB, 0] gives 3 MiB.
                        pieceProgress[pieceIndex] = progress.currentSize;
                        long totalProgress = 0;
                        for (long piece : pieceProgress) {
                            totalProgress += piece;
                        }
                        DownloadBlockTask.this.progress.currentSize = totalProgress;
                        NetLogger.d(" download-mProgress == " + Arrays.toString(pieceProgress) + ", threadId = " + pieceIndex + ", mProgress.currentSize : " + DownloadBlockTask.this.progress.currentSize + " progress.currentSize : " + progress.currentSize + ", currentThread : " + Thread.currentThread());
                        postLoading(DownloadBlockTask.this.progress, false);
                    }

                    @Override
                    public void onError(HttpProgress progress) {
                        NetLogger.printStackTrace(progress.exception);
                        NetLogger.d(" download-onError ==  threadId == " + pieceIndex + " progress : " + progress.toString());
                        // Only a real exception marks the task failed; the wait loop and the
                        // finally block in doDownload then read the status and exception.
                        if (null != progress.exception) {
                            DownloadBlockTask.this.progress.status = 4;
                            DownloadBlockTask.this.progress.exception = progress.exception;
                        }
                    }

                    @Override
                    public void onFinish(File file, HttpProgress progress) {
                        NetLogger.d(" download-onFinish threadId : " + pieceIndex + " progress : " + progress.toString());
                        // Records the piece's final byte count the same way as onProgress; the
                        // completion event itself comes from the wait loop after the rename.
                        pieceProgress[pieceIndex] = progress.currentSize;
                        long totalProgress = 0;
                        for (long piece : pieceProgress) {
                            totalProgress += piece;
                        }
                        DownloadBlockTask.this.progress.currentSize = totalProgress;
                        // Saves progress when the summed bytes equal totalSize. The wait loop
                        // in doDownload reports finish after the rename.
                        if (DownloadBlockTask.this.progress.currentSize == DownloadBlockTask.this.progress.totalSize) {
                            //全部下载完成了，保存进度
                            postLoading(DownloadBlockTask.this.progress, false);
                        }
                    }
                }).start4();
    }

    private void postLoading(HttpProgress progress, boolean postOut) {
        NetLogger.d(" download-postLoading-postOut = " + postOut + ", progress = " + progress.toString());
        // Clamps to a known totalSize before saving, so overshoot from the summed pieces never
        // reaches the database.
        if (progress.totalSize >= 0 && progress.currentSize > progress.totalSize) {
            // Also keeps the clamp off for an unknown size of -1, which any positive count would
            // otherwise exceed.
            progress.currentSize = progress.totalSize;
        }
        if (progress.fraction > 1) {
            progress.fraction = 1;
        }

        //保存进度到数据库
        saveProgress(progress);
        if (postOut) {
            // Listeners get the task's own progress field, not the argument, though every caller
            // here passes that same object.
            HttpProgress.changeProgress(this.progress, new HttpProgress.Action() {
                @Override
                public void call(HttpProgress loadingProgress) {
                    for (DownloadListener2 listener : listeners.values()) {
                        NetLogger.d(" download-execute, postLoading---------> progress : " + loadingProgress.toString());
                        listener.onProgress(loadingProgress);
                    }
                }
            });
        }
    }

    /**
     * Stores the exception that doDownload's finally block rethrows; each listener gets onProgress
     * before onError.
     */
    private void postOnError(HttpProgress progress, Throwable exception) {
        progress.speed = 0;
        progress.status = 4;
        progress.exception = exception;
        saveProgress(progress);
        NetLogger.d(" download-postOnError == " + progress.toString());
        for (DownloadListener2 mListener : listeners.values()) {
            mListener.onProgress(progress);
            mListener.onError(progress);
        }
    }

    /**
     * Status 5 and a fraction of 1 are saved before listeners get onProgress and then onFinish.
     */
    private void postOnFinish(HttpProgress progress, File file) {
        progress.speed = 0;
        progress.fraction = 1.0f;
        progress.status = 5;
        NetLogger.d(" download-postOnFinish == " + progress.toString());
        saveProgress(progress);
        for (DownloadListener2 mListener : listeners.values()) {
            mListener.onProgress(progress);
            mListener.onFinish(file, progress);
        }
    }

    /**
     * Status 0 is saved and start2 then moves it to waiting (1) at once.
     */
    private void postOnStart(HttpProgress progress) {
        progress.speed = 0;
        progress.status = 0;
        saveProgress(progress);
        NetLogger.d(" download-postOnStart == " + progress.toString());
        for (DownloadListener2 mListener : listeners.values()) mListener.onStart(progress);
    }

    /**
     * Status 3, and listeners only get onProgress; no distinct pause callback exists.
     */
    private void postPause(HttpProgress progress) {
        progress.speed = 0;
        progress.status = 3;
        saveProgress(progress);
        NetLogger.d(" download-postPause == " + progress.toString());
        for (DownloadListener2 mListener : listeners.values()) mListener.onProgress(progress);
    }

    /**
     * Status 1 is saved before doDownload sets status 2.
     */
    private void postWaiting(HttpProgress progress) {
        progress.speed = 0;
        progress.status = 1;
        saveProgress(progress);
        NetLogger.d(" download-postWaiting == " + progress.toString());
        for (DownloadListener2 mListener : listeners.values()) mListener.onProgress(progress);
    }

    private Response requestResponse(long start) {
        Response response = null;
        try {
            Request request = progress.request;
            // The Range header is set on the shared request object itself; every call here passes
            // start 0.
            request.headers("Range", "bytes=" + start + "-");
            response = request.execute();
        } catch (IOException e) {//这里一般都网络请求失败
            postOnError(progress, e);
            return response;
        }
        if (null == response) {//网络请求失败
            postOnError(progress, new HttpException(" requestContentLength, response is null"));
            return response;
        }
        // Only 404 and codes of 500 and up count as network errors; other codes, such as 403,
        // return the response.
        if (response.code() == 404 || response.code() >= 500) {//404 或服务器错误
            IOUtils.closeQuietly(response);
            postOnError(progress, HttpException.NET_ERROR());
            return null;
        }
        ResponseBody body = response.body();
        if (null == body) {
            IOUtils.closeQuietly(response);
            postOnError(progress, new HttpException(" requestContentLength, response body is null"));
            return null;
        }
        // contentLength() returns -1 when unknown, which leaves a single piece whose end of -2
        // leaves its range open to the end of the body.
        if (progress.totalSize <= 0) {
            progress.totalSize = body.contentLength();
        }
        return response;
    }


    /**
     * update changes the row found by tag; doDownload and restart2 use replace to write the whole
     * record instead.
     */
    private void saveProgress(HttpProgress progress) {
        ContentValues contentValues = HttpProgress.buildUpdateContentValues(progress);
        //更新数据库
        DownloadDaoImpl.getInstance().update(contentValues, progress.tag);
    }
    /**
     * 设置文件名
     */
    public DownloadBlockTask setFileName(String fileName) {
        // A name that is null or blank is logged and ignored, keeping the name derived later from
        // the response.
        if (fileName == null || TextUtils.isEmpty(fileName.trim()))
            NetLogger.w("fileName is null, ignored!");
        else progress.fileName = fileName;
        return this;
    }

    /**
     * 设置文件的保存文件夹
     */
    public DownloadBlockTask setFolder(String folder) {
        if (folder == null || TextUtils.isEmpty(folder.trim())) {
            NetLogger.w("folder is null, ignored!");
        } else {
            progress.folder = folder;
        }
        return this;
    }

    public HttpProgress getProgress() {
        return progress;
    }

    /**
     * 暂停下载，不需要回调监听
     */
    public void pause() {
        //先判断状态，只有在等待状态(WAITING)或正在下载的时候(RUNNING)才允许停止
        if (progress.status == 1) {
            postPause(progress);
        } else if (progress.status == 2) {
            progress.speed = 0;
            progress.status = 3;
            // The running pieces are cancelled; doDownload then returns without finishing the file.
            Future[] running = pieceFutures;
            // The field is read and cleared before cancelling, so the wait loop sees the change
            // even if it is between checks.
            pieceFutures = null;
            if (running != null) {
                for (Future future : running) {
                    if (null != future) {
                        future.cancel(false);
                    }
                }
            }
        } else {
            NetLogger.w("only the task with status WAITING(1) or RUNNING(2) can pause, current status is " + progress.status);
        }
    }

    /**
     * 添加当前task的监听
     */
    public DownloadBlockTask addListener(DownloadListener2 listener) {
        // Null is ignored, and a listener with a tag already present replaces the earlier one.
        if (null != listener)
            listeners.put(listener.tag, listener);
        return this;
    }

    /**
     * 删除已下载的文件并重新开始下载
     */
    public void restart2() {
        //先暂停当前任务
        pause();
        //再重头开始下载
        IOUtils.delFileOrFolder(progress.filePath);
        if (!TextUtils.isEmpty(progress.fileName)) {
            new File(progress.folder, StringVerifyUtil.verifyNonNullString(progress.fileName + ".tmp")).delete();
            deleteCacheFiles(progress.fileName);
        }
        progress.status = 0;
        progress.currentSize = 0;
        progress.fraction = 0f;
        progress.speed = 0;
        //更新数据库
        DownloadDaoImpl.getInstance().replace(progress);
        start2();
    }

    /**
     * 更新数据库中下载信息的本地文件夹和文件名
     */
    public DownloadBlockTask buildFilePath() {
        // Appends a separator to the folder before joining it with the name; the database record
        // is replaced even when folder or name is empty and filePath stays unchanged.
        if (!TextUtils.isEmpty(progress.folder) && !TextUtils.isEmpty(progress.fileName)) {
            if (!progress.folder.endsWith(File.separator)) progress.folder = progress.folder + File.separator;
            progress.filePath = progress.folder + progress.fileName;
        }
        //更新数据库中下载信息的本地文件夹和文件名
        DownloadDaoImpl.getInstance().replace(progress);
        return this;
    }


    public HttpProgress start2() {
        // The task must be registered with DownloadManager under its tag before starting.
        if (null == DownloadManager.getInstance().getTask(progress.tag)) {
            throw new IllegalStateException("you must call DownloadBlockTask#save() before DownloadBlockTask#start()！");
        }
        //第一次下载或者暂停后者失败的时候都可以继续下载
        if (progress.status == 0 || progress.status == 3 || progress.status == 4) {
            progress.exception = null;
            postOnStart(progress);
            postWaiting(progress);
            return doDownload();
        } else if (progress.status == 5) {
            if (progress.filePath == null) {
                postOnError(progress, new StorageException("the file of the task with tag:" + progress.tag + " may be invalid or damaged, please call the method restart() to download again！"));
            } else {
                File file = new File(progress.filePath);
                // A finished task is confirmed only when the file still exists with exactly
                // totalSize bytes; anything else is posted as an error that asks for restart.
                if (file.exists() && file.length() == progress.totalSize) {
                    postOnFinish(progress, new File(progress.filePath));
                } else {
                    postOnError(progress, new StorageException("the file " + progress.filePath + " may be invalid or damaged, please call the method restart() to download again！"));
                }
            }
        } else {
            NetLogger.w("the task with tag " + progress.tag + " is already in the download queue, current task status is " + progress.status);
        }
        NetLogger.d(" download-latch response------------>" + progress.toString());
        return progress;
    }
}
