/*
 * Downloads one file over HTTP in parallel byte ranges and reports its state to a database row and
 * to registered listeners. A new task is built from a tag and request, or restored from a saved
 * HttpProgress. The setters fill that progress, save() derives filePath and persists it, and
 * start() then runs the whole download on the calling thread. dispatchDownload asks for the
 * content length and splits the body into up to ten blocks, each writing its range into a shared
 * .tmp file. It polls the blocks, checks the file length and renames the file to its final name.
 * Block callbacks run on other threads and update the shared mProgress and mBlockProgress, while
 * every post* method writes the progress to the database before notifying listeners.
 */
package com.syteza.net.server.download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.StringVerifyUtil;
import com.syteza.net.db.DownloadDaoImpl;
import com.syteza.net.exception.HttpException;
import com.syteza.net.exception.StorageException;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.base.Request;
import com.syteza.net.server.OkHttpBlockDownload;
import com.syteza.net.server.OkHttpDownload;
import com.syteza.net.utils.IOUtils;
import com.syteza.net.utils.NetLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.network2.FileDeleteHelper;
import download.DownloadListener2;
import download.DownloadTask;

/**
 * 描述：下载的管理类（分块下载）
 * 1.支持单独设置某个Task的存储路径
 * 2.支持单独设置某个Task的下载进度监听
 */
public class DownloadBlockTask<T> {
    private static final int BUFFER_SIZE = 1024 * 8;

    private final int MAX_THREAD_COUNT = 10;// 最大线程数量
    /**
     * Kept as a float so the thread count in dispatchDownload comes from floating division and can
     * be rounded up.
     */
    private final float SINGLE_THREAD_DOWNLOAD_SIZE = 5f * 1024 * 1024;// 每个线程下载的最大数据量，5M

    private ThreadPoolExecutor executor;

    /**
     * Keyed by each listener's tag, so registering a second listener with the same tag replaces
     * the first.
     */
    private Map<Object, DownloadListener> listeners;//该进度的监听
    /**
     * The one state object for this task: it is the database row's source and the object passed to
     * listeners, and block callbacks change its currentSize, status and exception from their own
     * threads.
     */
    private HttpProgress mProgress;

    /**
     * Set to "<fileName>.tmp" in the folder; every block writes into it at its own offset, and it
     * becomes the final file only through the rename at the end of dispatchDownload.
     */
    private File mTmpFile;
    /**
     * One slot per block holding the byte count that block last reported; the slots are summed
     * into mProgress.currentSize. A new array is made on each dispatch.
     */
    private volatile long[] mBlockProgress;
    /**
     * The futures of the running blocks. pause() cancels them and clears this field.
     */
    private volatile Future<T>[] mBlockCalls;

    /**
     * A new task starts with status 0 and totalSize -1, which means unknown until
     * requestContentLength reads the response; the folder defaults to the one held by
     * OkHttpBlockDownload.
     */
    public DownloadBlockTask(String tag, Request<File, ? extends Request> request) {
        FileDeleteHelper.requireNonNull(tag, "tag == null");
        mProgress = new HttpProgress();
        mProgress.tag = tag;
        mProgress.folder = OkHttpBlockDownload.getInstance().getFolder();//文件保存的文件夹
        mProgress.url = request.getBaseUrl();
        mProgress.status = 0;
        mProgress.totalSize = -1;//文件总长度
        mProgress.request = request;

        executor = OkHttpBlockDownload.getInstance().getThreadPool().getExecutor();
        listeners = new HashMap<>();
    }

    /**
     * Restores a task with the status, sizes and paths it already had, so start() can resume,
     * revalidate or ignore it according to that status.
     */
    public DownloadBlockTask(HttpProgress progress) {
        FileDeleteHelper.requireNonNull(progress, "progress == null");
        mProgress = progress;
        executor = OkHttpBlockDownload.getInstance().getThreadPool().getExecutor();
        listeners = new HashMap<>();
    }

    /**
     * 文件夹
     */
    public DownloadBlockTask folder(String folder) {
        // A null or blank folder leaves the previous value; a trailing separator is added later by
        // save().
        if (folder == null || TextUtils.isEmpty(folder.trim())) {
            NetLogger.w("folder is null, ignored!");
        } else {
            mProgress.folder = folder;
        }
        return this;
    }

    /**
     * 文件名
     */
    public DownloadBlockTask fileName(String fileName) {
        // A null or blank name is ignored; when no name is ever set, dispatchDownload takes one
        // from the response.
        if (fileName == null || TextUtils.isEmpty(fileName.trim())) {
            NetLogger.w("fileName is null, ignored!");
        } else {
            mProgress.fileName = fileName;
        }
        return this;
    }

    /**
     * 设置下载优先级
     */
    public DownloadBlockTask priority(int priority) {
        mProgress.priority = priority;
        return this;
    }

    /**
     * 自定义的下载对象，用来辅助用户其他信息
     */
    public DownloadBlockTask extra1(Serializable obj) {
        // Stored on the progress, so it reaches the database with the next save() or replace.
        mProgress.extra1 = obj;
        return this;
    }

    public DownloadBlockTask extra2(Serializable obj) {
        mProgress.extra2 = obj;
        return this;
    }

    public DownloadBlockTask extra3(Serializable obj) {
        mProgress.extra3 = obj;
        return this;
    }

    /**
     * Returns the live progress that this task keeps mutating, not a snapshot.
     */
    public HttpProgress getProgress() {
        return mProgress;
    }

    /**
     * 存入数据库
     */
    public DownloadBlockTask save() {
        // filePath is derived here from the folder and fileName; without a fileName, dispatchDownload
        // takes it from the response and calls save() again.
        if(!TextUtils.isEmpty(mProgress.folder) && !TextUtils.isEmpty(mProgress.fileName)){
            // Adds a single separator so that a folder "a/b" and a name "x" give the filePath
            // "a/b/x".
            if(!mProgress.folder.endsWith(File.separator)){
                mProgress.folder += File.separator;
            }
            mProgress.filePath = mProgress.folder + mProgress.fileName;
        }
        //使用replace方法，如果重复的保存相同的Task，则会覆盖
        DownloadDaoImpl.getInstance().replace(mProgress);
        return this;
    }

    /**
     * 添加一个下载回调
     */
    public DownloadBlockTask register(DownloadListener processListener) {
        // A null listener is ignored.
        if (processListener != null) {
            listeners.put(processListener.tag, processListener);
        }
        return this;
    }

    /**
     * Removes whatever listener currently holds this listener's tag, which may be a different
     * instance that was registered with the same tag.
     */
    public void unRegister(DownloadListener processListener) {
        FileDeleteHelper.requireNonNull(processListener, "listener == null");
        listeners.remove(processListener.tag);
    }

    public void unRegister(String tag) {
        FileDeleteHelper.requireNonNull(tag, "tag == null");
        listeners.remove(tag);
    }

    /**
     * Runs synchronously: statuses 0, 3 and 4 (new, paused, failed) go through start and waiting
     * notifications and then download, returning once the download is finished, paused or failed.
     * Status 5 only rechecks the file on disk, and statuses 1 and 2 only log. A failure recorded
     * during the download is thrown from here.
     */
    public HttpProgress start() throws Throwable {
        if (OkHttpBlockDownload.getInstance().getTask(mProgress.tag) == null) {
            throw new IllegalStateException("you must call DownloadBlockTask#save() before DownloadBlockTask#start()！");
        }

        if (mProgress.status == 0 || mProgress.status == 3 || mProgress.status == 4) {
            postOnStart(mProgress);
            postWaiting(mProgress);
            return dispatchDownload();
        } else if (mProgress.status == 5) {
            if (mProgress.filePath == null) {
                postOnError(mProgress, new StorageException("the file of the task with tag:" + mProgress.tag + " may be invalid or damaged, "
                        + "please call the method restart() to download again！"));
            } else {
                File file = new File(mProgress.filePath);
                // A finished task counts only if the file still has the stored length; a file
                // truncated or replaced since then is reported as an error instead.
                if (file.exists() && file.length() == mProgress.totalSize) {
                    postOnFinish(mProgress, new File(mProgress.filePath));
                } else {
                    postOnError(mProgress, new StorageException("the file " + mProgress.filePath + " may be invalid or damaged, "
                            + "please call the method restart() to download again！"));
                }
            }
        } else {
            NetLogger.w("the task with tag " + mProgress.tag + " is already in the download queue, current task status is " + mProgress.status);
        }
        NetLogger.d(" download-latch response------------>" + mProgress.toString());
        return mProgress;
    }

    /**
     * Removes the final file, the .tmp file and every block cache, and resets status to 0 so that
     * start() takes the download branch and fetches from byte zero.
     */
    public void restart() throws Throwable {
        pause();
        IOUtils.delFileOrFolder(mProgress.filePath);
        if (!TextUtils.isEmpty(mProgress.fileName)) {
            new File(mProgress.folder, StringVerifyUtil.verifyNonNullString(mProgress.fileName + ".tmp")).delete();
            deleteAllCache(mProgress.fileName);
        }
        mProgress.status = 0;
        mProgress.currentSize = 0;
        mProgress.fraction = 0;
        mProgress.speed = 0;
        DownloadDaoImpl.getInstance().replace(mProgress);
        start();
    }

    public void pause() {
        // Status 1 posts a full pause to the database and listeners. Status 2 flips the in-memory
        // status to 3 and cancels the running blocks; the polling loop in dispatchDownload then
        // writes and reports it, and returns without finishing the file.
        if (mProgress.status == 1) {
            postPause(mProgress);
        } else if (mProgress.status == 2) {
            mProgress.speed = 0;
            mProgress.status = 3;
            // Reads the volatile field once and clears it; the cleared field is what
            // dispatchDownload checks to tell a pause from a normal end.
            Future<T>[] calls = mBlockCalls;
            mBlockCalls = null;
            if (calls != null) {
                for (Future<T> call : calls) {
                    if (call != null) {
                        // Cancelling without interruption marks each future cancelled, so the
                        // polling loop drops its slot even if that block's thread is still
                        // reading.
                        call.cancel(false);
                    }
                }
            }
        } else {
            NetLogger.w("only the task with status WAITING(1) or RUNNING(2) can pause, current status is " + mProgress.status);
        }
    }

    public void remove() {
        remove(false);
    }

    /**
     * Pausing first cancels any running blocks before the file, the database row and the registry
     * entry are removed; listeners then get onRemove and are cleared.
     */
    public DownloadBlockTask remove(boolean isDeleteFile) {
        pause();
        if (isDeleteFile) IOUtils.delFileOrFolder(mProgress.filePath);
        DownloadDaoImpl.getInstance().delete(mProgress.tag);
        DownloadBlockTask task = OkHttpBlockDownload.getInstance().removeTask(mProgress.tag);
        postOnRemove(mProgress);
        return task;
    }

    /**
     * Matches the per-block cache names ".<fileName>@<threadId>.cache" made in dispatchDownload;
     * when the folder is missing, listFiles gives null and nothing is deleted.
     */
    private void deleteAllCache(final String fileName) {
        File folder = new File(mProgress.folder);
        File[] cachedFiles = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("." + fileName + "@") && pathname.getName().endsWith(".cache");
            }
        });
        if(cachedFiles != null && cachedFiles.length > 0){
            for(File child : cachedFiles){
                child.delete();
            }
        }
    }

    /**
     * 把该任务切割成N个小片段（N个任务），启动多线程来执行任务。
     */
    private HttpProgress dispatchDownload() throws Throwable {
        // A range request from byte 0 fills totalSize when it is unknown; this response is used
        // only for the file name and is closed in the finally block. On null, the error has
        // already been posted.
        final Response response = requestContentLength(0);
        if (response == null) {
            return mProgress;
        }

        Future<T>[] downloadCalls = null;

        try {
            //获取服务器返回的文件名
            String fileName = this.mProgress.fileName;
            // Without a configured name, it is taken from the response and url, and save() runs
            // again so that filePath is derived and stored.
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileDeleteHelper.getDownloadFileName(response, this.mProgress.url);
                this.mProgress.fileName = fileName;
                save();
            }

            //创建文件夹，如果创建失败，则返回错误
            boolean success = IOUtils.createFolder(this.mProgress.folder);
            if (!success) {
                postOnError(this.mProgress, StorageException.NOT_AVAILABLE());
                response.close();
                return this.mProgress;
            }

            // filePath comes only from save() or a restored progress, so an empty value here means
            // save() ran without a folder.
            if (TextUtils.isEmpty(mProgress.filePath)) {
                postOnError(this.mProgress, StorageException.PATH_UNAVAILABLE());
                response.close();
                return this.mProgress;
            }

            //检查是否存在临时文件
            mTmpFile = new File(this.mProgress.folder, StringVerifyUtil.verifyNonNullString(fileName + ".tmp"));
            // Without a .tmp file, any leftover caches cannot describe its contents and are
            // deleted; when it exists, they are kept and passed to the blocks as their piece
            // files.
            if (!mTmpFile.exists()) {
                deleteAllCache(fileName);
            }

            // Status 2 is the state in which pause() cancels the blocks instead of only posting a
            // pause.
            this.mProgress.status = 2;
            //写入到数据库
            DownloadDaoImpl.getInstance().replace(this.mProgress);

            // Float division rounded up: 12 MiB / 5 MiB = 2.4, which gives 3 threads. An unknown
            // size (-1) rounds to 0, and the check below raises it to 1, whose end of -2 leaves its
            // range open to the end of the body.
            int maxThreadCount = (int) Math.ceil(this.mProgress.totalSize / SINGLE_THREAD_DOWNLOAD_SIZE);
            if(maxThreadCount < 1){
                maxThreadCount = 1;
            }
            // Caps the count at ten: a 60 MiB file gives ceil(12) = 12 blocks, which becomes 10.
            int realThreadCount = Math.min(MAX_THREAD_COUNT, maxThreadCount);// 实际线程数量

            // mBlockCalls refers to the same array, so pause() clearing the field is detectable by
            // comparing it with downloadCalls.
            downloadCalls = new Future[realThreadCount];
            mBlockCalls = downloadCalls;
            mBlockProgress = new long[realThreadCount];

            //每个线程应该下载的大小
            long blockSize = mProgress.totalSize / realThreadCount;
            for (int threadId = 0; threadId < realThreadCount; threadId++) {
                // 线程需要下载数据的开始位置
                long startIndex = threadId * blockSize;
                // 线程需要下载数据的结束位置
                long endIndex = (threadId + 1) * blockSize - 1;
                if (threadId == (realThreadCount - 1)) {
                    // 如果是最后一个线程，将剩下的文件全部交给这个线程完成
                    endIndex = mProgress.totalSize - 1;
                }
                File cacheFile = new File(this.mProgress.folder, StringVerifyUtil.verifyNonNullString("." + fileName + "@" + threadId + ".cache"));
                // Each block gets its own handle on the same .tmp file, so its seeks do not move
                // another block's position; mode "rw" creates the file when it is absent.
                RandomAccessFile file = new RandomAccessFile(mTmpFile, "rw");
                // The block begins as soon as start4 returns its future.
                Future<T> runnable = download(startIndex, endIndex, threadId, this.mProgress, file, cacheFile);
                downloadCalls[threadId] = runnable;
            }

            //轮询各分块，直到全部完成
            while (true) {
                for(int pos = 0; pos < downloadCalls.length; pos ++){
                    Future<T> downloadCall = downloadCalls[pos];
                    if(downloadCall == null){
                        continue;
                    }
                    try {
                        // A timeout or failure leaves the slot set so it is polled again. Only a
                        // completed get or a block cancelled by pause() clears it, so the loop
                        // ends once every slot is null.
                        T result = downloadCall.get(100, TimeUnit.MILLISECONDS);
                        NetLogger.d("download-execute-progress current piece : "+pos+"--"+result);

                        downloadCalls[pos] = null;
                    } catch (Exception e) {
                        NetLogger.d("download-execute-progress " + fileName + " current piece  : "+pos+", e : "+e);
                        if (downloadCall.isCancelled()) {
                            downloadCalls[pos] = null;
                        }
                    }
                    // After every slot poll, whether the block completed or timed out, the merged
                    // progress is saved and handed to listeners.
                    postLoading(this.mProgress, true);
                }
                // The loop ends only when every slot has been cleared by completion or
                // cancellation.
                boolean isAllFinished = true;
                for(Future<T> downloadCall2 : downloadCalls){
                    if(downloadCall2 != null){
                        isAllFinished = false;
                        break;
                    }
                }
                if(isAllFinished){
                    break;
                }
            }

            // pause() cleared mBlockCalls: the .tmp and cache files stay for a later start().
            if (mBlockCalls != downloadCalls) {
                return this.mProgress;
            }

            // After all blocks end, the .tmp length must equal totalSize. An unknown size (-1) is
            // the length that the single block read without an error. The error reported prefers
            // an exception recorded by a block.
            if (this.mProgress.totalSize < 0 && this.mProgress.exception == null) this.mProgress.totalSize = this.mProgress.currentSize = mTmpFile.length();
            // For example, a totalSize of 12582912 with a .tmp file of 12000000 bytes is reported
            // as an error, and the file is kept.
            if (this.mTmpFile != null && (mTmpFile.length() != this.mProgress.totalSize)) {
                NetLogger.d("download-execute-mTmpFile length "+mTmpFile.length());
                postOnError(this.mProgress, this.mProgress.exception != null ? this.mProgress.exception : StorageException.DIRTY_DATA());
                return this.mProgress;
            }

            // The final path is folder plus fileName, the same value save() stored as filePath.
            File newFile = new File(this.mProgress.folder, StringVerifyUtil.verifyNonNullString(fileName));
            if (this.mTmpFile != null && !this.mTmpFile.renameTo(newFile)) {
                NetLogger.d("download-execute-rename-error------------>");
                postOnError(this.mProgress, this.mProgress.exception != null ? this.mProgress.exception : StorageException.DIRTY_DATA());
                return this.mProgress;
            }
            // Block caches are deleted only after a successful rename, so a failed length check or
            // rename leaves them in place.
            deleteAllCache(fileName);
            // The only finish that listeners get, with the renamed file.
            postOnFinish(this.mProgress, newFile);
            NetLogger.d(" download-execute-task-finish------------>");
        } catch (Exception e) {
            // Cancels blocks still running after an unexpected exception, then posts it; posting
            // stores it as the progress exception, so the finally block throws it.
            if (downloadCalls != null) {
                for (Future<T> call : downloadCalls) {
                    if (call != null) {
                        call.cancel(false);
                    }
                }
            }
            OkHttpDownload.getInstance().getThreadPool().getExecutor().purge();
            NetLogger.w("upload-execute Exception "+e);
            postOnError(this.mProgress, e);
        } finally {
            // Runs on every path, including the early returns: the response is closed, and any
            // recorded exception, whether posted here or set by a block's onError, is thrown to
            // the caller of start().
            IOUtils.closeQuietly(response);
            //记录了错误时抛给调用者
            if (this.mProgress.exception != null) {
                throw this.mProgress.exception;
            }
        }

        return this.mProgress;
    }

    /**
     * Returns null after posting an error when the request throws an IOException, when there is no
     * response or body, or when the code is 404 or 500 and above. Any other code is passed on with
     * its body.
     */
    private Response requestContentLength(long startRange) {
        Response response = null;
        try {
            Request<?, ? extends Request> request = mProgress.request;
            request.headers("Range", "bytes=" + startRange + "-");//需要从头开始获取内容长度
            response = request.execute();
        } catch (IOException e) {
            postOnError(this.mProgress, e);
            return null;
        }
        if (response == null) {
            postOnError(this.mProgress, new HttpException(" requestContentLength, response is null"));
            return null;
        }
        int code = response.code();
        if (code == 404 || code >= 500) {
            IOUtils.closeQuietly(response);
            postOnError(this.mProgress, HttpException.NET_ERROR());
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            IOUtils.closeQuietly(response);
            postOnError(this.mProgress, new HttpException(" requestContentLength, response body is null"));
            return null;
        }
        // A size already known, as on resume, is kept. Otherwise the body length of the range from
        // 0 becomes totalSize, which is -1 when the server does not send it.
        if (this.mProgress.totalSize <= 0) this.mProgress.totalSize = body.contentLength();
        return response;
    }
    
    /**
     * Builds a sub-download tagged "<fileName>@<threadId>" for the inclusive range [startIndex,
     * endIndex], writing through tmpFile and recording its state in cacheFile. Its callbacks run
     * on the block's thread and fold into this task's shared progress.
     */
    private Future<T> download(long startIndex, long endIndex, final int threadId, final HttpProgress progress, RandomAccessFile tmpFile, File cacheFile) throws IOException {
        String requestTag = String.format("%s@%s", progress.fileName, threadId);
        NetLogger.d(String.format(" download-threadId : %s, range-->[%s, %s], requestTag : %s", threadId, startIndex, endIndex, requestTag));
        DownloadTask downloadTask = OkHttpDownload.request(requestTag, (Request) progress.request)
                .setStartOffset(startIndex)
                .setEndPosition(endIndex)
                .setFileName(progress.fileName)
                .setAccessFile(tmpFile)
                .setPieceFile(cacheFile)
                .addListener(new DownloadListener2(requestTag) {
                    @Override
                    public void onStart(HttpProgress progress) {
                        super.onStart(progress);
                    }

                    @Override
                    public void onProgress(final HttpProgress progress) {
                        // Each block writes only its own slot, then the slots are summed:
                        // [4194304, 1000, 0] gives a currentSize of 4195304.
                        mBlockProgress[threadId] = progress.currentSize;//当前线程下载的进度
                        long loadedSize = 0;//已下载的总大小
                        for (long size : mBlockProgress) {
                            loadedSize += size;
                        }
                        mProgress.currentSize = loadedSize;
                        NetLogger.d(" download-mProgress == " + Arrays.toString(mBlockProgress) + ", threadId = " + threadId + ", mProgress.currentSize : "+mProgress.currentSize+" progress.currentSize : "+progress.currentSize+", currentThread : "+Thread.currentThread());
                        //更新进度
                        postLoading(mProgress, false);
                    }

                    @Override
                    public void onError(HttpProgress progress) {
                        NetLogger.printStackTrace(progress.exception);
                        NetLogger.d(" download-onError ==  threadId == " + threadId + " progress : "+progress.toString());
                        // A block failure marks the whole task failed and records the exception
                        // while the other blocks keep running; dispatchDownload reports it after
                        // polling and then throws it.
                        if (progress.exception != null) {
                            mProgress.status = 4;
                            mProgress.exception = progress.exception;
                        }
                    }

                    @Override
                    public void onFinish(File file, HttpProgress progress) {
                        NetLogger.d(" download-onFinish threadId : " + threadId+" progress : "+progress.toString());
                        mBlockProgress[threadId] = progress.currentSize;//当前线程下载的进度
                        long loadedSize = 0;//已下载的总大小
                        for (long size : mBlockProgress) {
                            loadedSize += size;
                        }
                        mProgress.currentSize = loadedSize;
                        // When the summed count reaches totalSize, the progress is saved; finish is
                        // posted by dispatchDownload after the length check and the rename.
                        if(mProgress.currentSize == mProgress.totalSize){
                            postLoading(mProgress, false);
                        }
                    }

                });
        return downloadTask.start4();
    }

    /**
     * 开始任务
     */
    private void postOnStart(HttpProgress progress) {
        // Clears any earlier exception so that a retried task is not failed by a stale one in
        // dispatchDownload's finally block; postWaiting follows at once with status 1.
        progress.speed = 0;
        progress.exception = null;
        progress.status = 0;
        updateDatabase(progress);
        NetLogger.d(" download-postOnStart == " + progress.toString());
        for (DownloadListener listener : listeners.values()) {
            listener.onStart(progress);
        }
    }

    /**
     * 等待状态
     */
    private void postWaiting(HttpProgress progress) {
        // Listeners learn of the waiting state through onProgress, since there is no separate
        // waiting callback.
        progress.speed = 0;
        progress.status = 1;
        updateDatabase(progress);
        NetLogger.d(" download-postWaiting == " + progress.toString());
        for (DownloadListener listener : listeners.values()) {
            listener.onProgress(progress);
        }
    }

    /**
     * 暂停
     */
    private void postPause(HttpProgress progress) {
        // Used only when the task is still waiting; a running task is paused through the status
        // change and cancellation in pause().
        progress.speed = 0;
        progress.status = 3;
        updateDatabase(progress);
        NetLogger.d(" download-postPause == " + progress.toString());
        for (DownloadListener listener : listeners.values()) {
            listener.onProgress(progress);
        }
    }

    /**
     * 进行中
     */
    private void postLoading(HttpProgress progress, boolean postOut) {
        // Always saves the progress, but notifies listeners only when postOut is true. Block
        // callbacks pass false, so listener progress comes from the polling loop or a forced
        // finish check.
        NetLogger.d(" download-postLoading-postOut = " + postOut+", progress = "+progress.toString());
        // Clamps currentSize to a known totalSize and fraction to 1 before they are persisted.
        if (progress.totalSize >= 0 && progress.currentSize > progress.totalSize) progress.currentSize = progress.totalSize;
        if (progress.fraction > 1) progress.fraction = 1f;
        updateDatabase(progress);
        if (postOut) {
            HttpProgress.changeProgress(mProgress, new HttpProgress.Action() {
                @Override
                public void call(HttpProgress progress) {
                    for (DownloadListener listener : listeners.values()) {
                        NetLogger.d(" download-execute, postLoading---------> progress : "+progress.toString());
                        listener.onProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * 出错
     */
    private void postOnError(HttpProgress progress, Throwable throwable) {
        // Each listener gets onProgress with status 4 and then onError; the stored exception is
        // the one dispatchDownload's finally block throws.
        progress.speed = 0;
        progress.status = 4;
        progress.exception = throwable;
        updateDatabase(progress);
        NetLogger.d(" download-postOnError == " + progress.toString());
        for (DownloadListener listener : listeners.values()) {
            listener.onProgress(progress);
            listener.onError(progress);
        }
    }

    /**
     * 完成
     */
    private void postOnFinish(HttpProgress progress, File file) {
        // Sets the fraction to 1 and the status to 5, so that a later start() takes the branch
        // that rechecks the file on disk.
        progress.speed = 0;
        progress.fraction = 1.0f;
        progress.status = 5;
        NetLogger.d(" download-postOnFinish == " + progress.toString());
        updateDatabase(progress);
        for (DownloadListener listener : listeners.values()) {
            listener.onProgress(progress);
            listener.onFinish(file, progress);
        }
    }

    /**
     * 移除
     */
    private void postOnRemove(HttpProgress progress) {
        // Listeners get onRemove with the last progress state before they are all dropped.
        updateDatabase(progress);
        for (DownloadListener listener : listeners.values()) {
            listener.onRemove(progress);
        }
        listeners.clear();//移除所有的监听器
    }

    /**
     * Updates the row keyed by the tag, while save() and the status changes in dispatchDownload
     * use replace.
     */
    private void updateDatabase(HttpProgress progress) {
        ContentValues values = HttpProgress.buildUpdateContentValues(progress);
        DownloadDaoImpl.getInstance().update(values, progress.tag);
    }

}
