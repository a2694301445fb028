/*
 * Downloads a self-upgrade APK on a background handler, resuming from any partial file, and then
 * either installs it or reports the outcome. startDownload raises the shared volatile downloading
 * flag and posts a DownloadTask; its run calls doDownload, which picks a directory and file, then
 * goes through downloadWithRetry, checkResponse, readResponseBody, readStream and writeChunk. Each
 * step records failures in the task's errorCode field. The finally block of doDownload turns
 * errorCode and the file length into a result through handleResult. The version, expected length
 * and path are saved as a "::"-joined setting, so a later run for another version can delete the
 * stale file.
 */
package app.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.upgrade.SelfUpgradeInfo;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.StorageVolumeUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.net.Networks;
import com.syteza.net.OkHttpFacade;
import app.network2.CloseUtils;
import app.network2.FileDeleteHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpgradeDownloader {
    private static final String logTag = "a";
    /**
     * Set to true on the caller's thread before the task is posted and cleared only when run
     * finishes, so a check made right after startDownload already sees true; volatile so the
     * handler thread's reset is visible to other threads.
     */
    static volatile boolean downloading;

    /**
     * Parses the "versionCode::length::path" setting written by saveSelfUpgradeInfo, e.g.
     * "12::3000000::/d/lca_p-12.apk" gives versionCode 12 and length 3000000. A missing value or
     * one that does not split into exactly three parts leaves the defaults 0, 0 and null; a
     * non-numeric first or second part throws NumberFormatException.
     */
    static UpgradeFileInfo loadSavedInfo() {
        UpgradeFileInfo upgradeFileInfo = new UpgradeFileInfo();
        String fileInfo = SettingTools.readString("selfUpgradeFileInfo", "");
        if (!StringUtils.isEmpty(fileInfo)) {
            String[] array = fileInfo.split("::");
            if (array.length == 3) {
                upgradeFileInfo.versionCode = Integer.valueOf(array[0]).intValue();
                upgradeFileInfo.length = Long.valueOf(array[1]).longValue();
                upgradeFileInfo.path = array[2];
            }
        }
        return upgradeFileInfo;
    }

    static void startDownload(int mode, SelfUpgradeInfo upgradeInfo, DownloadListener2 callback) {
        downloading = true;
        HandlerHelper.getUpgradeHandler().post(new DownloadTask(mode, upgradeInfo, callback));
    }

    /**
     * One instance per download. downloadedBytes, totalBytes and errorCode are mutable fields
     * shared by all helper methods, so the helpers must run in the order doDownload calls them.
     */
    private static class DownloadTask implements java.lang.Runnable {
        private static final String PION_MIME_TYPE = "application/vnd.android.package-archive";
        /**
         * Allocated in doDownload (32 KiB) before any request is sent; readStream reads into it
         * directly.
         */
        private byte[] buffer;
        private String mimeType = PION_MIME_TYPE;
        /**
         * Starts at 491 and is overwritten by each step that fails; the finally block of
         * doDownload reads the last value written.
         */
        private int errorCode = 491;
        /**
         * Begins as the length of the file already on disk and grows only in writeChunk; it sets
         * the Range offset and drives the resume checks in checkResponse.
         */
        private long downloadedBytes = 0L;
        /**
         * Taken from the upgrade info size when positive, otherwise derived from Content-Length in
         * readResponseBody; 0 means unknown.
         */
        private long totalBytes = 0L;
        private final int mode;
        private final SelfUpgradeInfo upgradeInfo;
        /**
         * Held weakly so the task does not keep the listener alive; once it is collected, progress
         * and finish callbacks are skipped.
         */
        private final WeakReference<DownloadListener2> listener;
        private final String downloadUrl;
        private final String name;
        private final int versionCode;
        private final long fileSize;

        DownloadTask(int mode, SelfUpgradeInfo selfUpgradeInfo, DownloadListener2 callback) {
            this.mode = mode;
            this.upgradeInfo = selfUpgradeInfo;
            this.listener = new WeakReference<>(callback);
            this.downloadUrl = selfUpgradeInfo.getDownloadUrl();
            this.name = selfUpgradeInfo.getPackageName();
            this.versionCode = selfUpgradeInfo.getVersionCode();
            this.fileSize = selfUpgradeInfo.getSize();
        }

        private void notifyProgress(long downloadSize, long length) {
            DownloadListener2 downloadListener2 = listener.get();
            if (downloadListener2 != null) {
                downloadListener2.onProgress(downloadSize, length);
            }
        }

        private void notifyFinished(boolean download) {
            DownloadListener2 downloadListener2 = listener.get();
            if (downloadListener2 != null) {
                downloadListener2.onFinished(download);
            }
        }

        /**
         * Returns 495 when the file on disk is shorter than totalBytes, otherwise 200 only if the
         * package manager can parse it as an archive. With totalBytes 0 (size unknown), the length
         * check always passes and only the parse decides.
         */
        private int verifyDownloadedFile(Context context, File file) {
            long fileLength = file.length();
            if (fileLength < totalBytes) {
                LogUtil.d(UpgradeDownloader.logTag, "file not completed[" + fileLength + "/" + downloadedBytes + "/" + totalBytes + "] ");
                return 495;
            }
            String path = file.getAbsolutePath();
            if (UpgradeDownloader.isValidApk(context, path)) {
                return 200;
            }
            LogUtil.d(UpgradeDownloader.logTag, "the apk file is invalid: " + path);
            return 495;
        }

        /**
         * Mode 3 may only proceed on Wi-Fi; every other mode accepts any network.
         */
        private boolean isNetworkAllowed(Context context) {
            return mode != 3 || Networks.isWIFI(context);
        }

        /**
         * Classifies the status before any body is read; every rejecting branch closes the
         * response. Examples: 503 gives 193; 308 or 401 give 308. When resuming with 1000 bytes on
         * disk, a 200 gives 415 (the server ignored Range and would resend the whole file) and any
         * other non-206 gives 494. On a fresh download, 404 gives 404, 302 gives 493, and anything
         * else that is not 200, including 206, gives 494. A null response returns false and leaves
         * errorCode unchanged.
         */
        private boolean checkResponse(Response response, int statusCode) {
            if (response == null) {
                return false;
            }
            if (statusCode == 503) {
                errorCode = 193;
                response.close();
                return false;
            }
            if (UpgradeDownloader.isRetryCode(statusCode)) {
                errorCode = 308;
                response.close();
                return false;
            }
            if (downloadedBytes > 0L && statusCode != 206) {
                if (statusCode == 200) {
                    errorCode = 415;
                } else {
                    errorCode = 494;
                }
                response.close();
                return false;
            }
            if (downloadedBytes <= 0L && statusCode != 200) {
                if (UpgradeDownloader.inRange(statusCode, 400, 600)) {
                    errorCode = statusCode;
                } else if (UpgradeDownloader.inRange(statusCode, 300, 400)) {
                    errorCode = 493;
                } else {
                    errorCode = 494;
                }
                response.close();
                return false;
            }
            return true;
        }

        /**
         * Returns the body stream, or null after setting 495 and closing the response when there
         * is no body or stream.
         */
        private InputStream getBodyStream(Context context, Call call, Response response) {
            InputStream inputStream = null;
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                errorCode = 495;
                response.close();
                return null;
            }
            inputStream = responseBody.byteStream();
            if (inputStream == null) {
                errorCode = 495;
                response.close();
                return null;
            }
            return inputStream;
        }

        /**
         * Only a 200 file goes on to package-name and version validation. On success, every mode
         * except 3 installs right away, but mode 3 still returns true. On a failed code, the file
         * is deleted only when its length already reaches totalBytes: such a file cannot be
         * resumed, while a shorter one is kept for a Range request next time. With totalBytes 0
         * that condition always holds, so the file is deleted.
         */
        private boolean handleResult(Context context, String path, int errorCode, long fileSize) {
            LogUtil.i(UpgradeDownloader.logTag, "handleDownloadResult:" + errorCode + ", fileLength:" + fileSize + ", totalbytes:" + totalBytes);
            if (errorCode == 200) {
                if (ApkInstaller.validateApk(context, path, name, versionCode)) {
                    if (mode != 3) {
                        // 安装升级包
                        ApkInstaller.installUpgrade(context, upgradeInfo);
                    }
                    return true;
                }
                LogUtil.d(UpgradeDownloader.logTag, "delete invalidate apk file:" + path);
                FileDeleteHelper.deleteFile(path);
            } else if (fileSize >= totalBytes) {
                LogUtil.d(UpgradeDownloader.logTag, "delete invalidate apk file:" + path);
                FileDeleteHelper.deleteFile(path);
            }
            return false;
        }

        /**
         * Returns a tri-state value. null means the body was fully written; true means the server
         * reports nothing left to fetch (415); false means failure with errorCode set.
         * downloadWithRetry maps null to true.
         */
        @Nullable
        private Boolean readResponseBody(Context context, long startTime, int minReadSize, String savePath, String url, Call call, Response response) {
            String mimeType = UpgradeDownloader.getHeader(response, "Content-Type", null);
            mimeType = UpgradeDownloader.normalizeContentType(mimeType);
            // Content-Length is read only when there is no Transfer-Encoding header, so a chunked
            // response leaves the length unknown.
            String contentLength = UpgradeDownloader.getHeader(response, "Transfer-Encoding", null);
            contentLength = UpgradeDownloader.getContentLengthHeader(contentLength, response);
            int contentLengthVal = -1;
            if (contentLength != null && !TextUtils.isEmpty(contentLength)) {
                contentLengthVal = DataFormatUtils.parseInt(contentLength);
            }
            // Derived only when the upgrade info gave no size. On a resume, Content-Length covers
            // just the remaining bytes, so 1000 bytes on disk plus Content-Length 4000 gives
            // totalBytes 5000.
            if (this.totalBytes <= 0 && contentLengthVal > 0) {
                this.totalBytes = this.downloadedBytes + contentLengthVal;
            }
            // The file is already as long as the expected total, so nothing is read; doDownload's
            // verification then decides whether it is usable.
            if (this.totalBytes > 0 && this.downloadedBytes >= this.totalBytes) {
                this.errorCode = 415;
                response.close();
                return true;
            }
            LogUtil.i(UpgradeDownloader.logTag,
                    "download file from [" + this.downloadedBytes +
                            "], length=[" + this.totalBytes + "] for :" + url);

            // Saved before any bytes are written, so an interrupted download is still recorded and
            // deleteStaleApk can find this path if a later run is for another version.
            UpgradeDownloader.saveSelfUpgradeInfo(this.versionCode, this.totalBytes, savePath);

            InputStream inputStream = getBodyStream(context, call, response);
            if (inputStream == null) {
                LogUtil.d(UpgradeDownloader.logTag, "fail to getEntityStream: " + url);
                this.errorCode = 495;
                return false;
            }

            FileOutputStream fileOutputStream = UpgradeDownloader.openDownloadOutput(context, savePath);
            if (fileOutputStream == null) {
                LogUtil.d(UpgradeDownloader.logTag, "fail to openStreamForDownload: " + savePath);
                this.errorCode = 492;
                response.close();
                return false;
            }

            // The descriptor is synced before closing so the bytes are on storage before
            // doDownload checks the length and parses the archive; a failure here is only logged.
            boolean handleEntitySuccess = readStream(context, inputStream, this.totalBytes, minReadSize, response, fileOutputStream);
            try {
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            } catch (Exception ex) {
                AppLogger.error(UpgradeDownloader.logTag, ex.getMessage());
            }
            if (!handleEntitySuccess) {
                LogUtil.d(UpgradeDownloader.logTag,
                        "fail to handleReadData [" + this.downloadedBytes + "/" +
                                this.totalBytes + "] for " + url);
                return false;
            }

            if (this.downloadedBytes < totalBytes) {
                LogUtil.d(UpgradeDownloader.logTag,
                        "download break @[" + this.downloadedBytes + "/" +
                                this.totalBytes + "] for :" + url);
                this.errorCode = 496;
                return false;
            }
            return null;
        }

        /**
         * Sends one request starting at downloadedBytes, makes up to three attempts, then
         * validates and streams the response; true means the body is complete or was already
         * complete.
         */
        private boolean downloadWithRetry(Context context, long startTime, int minReadSize, String savePath, OkHttpClient client) {
            String url = this.downloadUrl;
            notifyProgress(this.downloadedBytes, this.totalBytes);

            String referer = "";

            Request request = buildRequest(url, this.downloadedBytes, referer);
            Call call = client.newCall(request);
            Response response;
            int retryCount = 0;
            // Trace: the first failure sets retryCount to 1 and sleeps 2 s, the second sets 2 and
            // sleeps 4 s. The third sets errorCode by exception type (400, 191 or 495 from
            // getNetworkErrorCode, or 496) and continues. The next pass skips execute because
            // retryCount is no longer below 3, so the loop breaks with response null and the
            // method returns false. A successful execute breaks at once.
            while (true) {
                try {
                    response = null;
                    if (retryCount < 3) {
                        // An OkHttp call can only be executed once, so each retry needs a fresh copy
                        if (retryCount > 0) {
                            call = call.clone();
                        }
                        response = call.execute();
                    }
                    break;
                } catch (IllegalArgumentException ex) {
                    retryCount += 1;
                    if (retryCount >= 3) {
                        AppLogger.error(UpgradeDownloader.logTag, ex.getMessage());
                        this.errorCode = 400;
                        continue;
                    }
                    try {
                        Thread.sleep(2000 * retryCount);
                    } catch (InterruptedException ex2) {
                        // An interrupted sleep is only printed; the retry still happens.
                        ex2.printStackTrace();
                    }
                    continue;
                } catch (IOException ex) {
                    retryCount += 1;
                    if (retryCount >= 3) {
                        AppLogger.error(UpgradeDownloader.logTag, ex.getMessage());
                        this.errorCode = UpgradeDownloader.getNetworkErrorCode(context);
                        continue;
                    }
                    try {
                        Thread.sleep(2000 * retryCount);
                    } catch (InterruptedException ex2) {
                        ex2.printStackTrace();
                    }
                    continue;
                } catch (Exception ex) {
                    retryCount += 1;
                    if (retryCount >= 3) {
                        AppLogger.error(UpgradeDownloader.logTag, ex.getMessage());
                        this.errorCode = 496;
                        continue;
                    }
                    try {
                        Thread.sleep(2000 * retryCount);
                    } catch (InterruptedException ex2) {
                        ex2.printStackTrace();
                    }
                    continue;
                }
            }
            try {
                if (response != null) {
                    // Checked after the response has arrived, so a mode-3 download that is no
                    // longer on Wi-Fi stops before reading the body, with errorCode left at its
                    // last value.
                    if (!isNetworkAllowed(context)) {
                        return false;
                    }

                    if (checkResponse(response, response.code())) {
                        Boolean boolResult = readResponseBody(context, startTime, minReadSize, savePath, url, call, response);
                        if (boolResult == null) {
                            return true;
                        }
                        return boolResult;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes the response on every exit, including paths where a helper already closed
                // it.
                CloseUtils.closeQuietly(response);
            }

            return false;
        }

        /**
         * The inner loop keeps filling the buffer until less than minReadSize space remains.
         * Example with a 32768 buffer and minReadSize 16384: a read of 10000 leaves 22768, and a
         * further read of 20000 brings count to 30000 with 2768 left, so 30000 bytes are written
         * at once. End of stream (-1) writes the partial buffer and ends the outer loop. A read of
         * 0 also ends the inner loop but not the outer one.
         */
        private boolean readStream(Context context, InputStream in, long totalBytes, int minReadSize, Response response, FileOutputStream fileOutputStream) {
            int len;
            do {
                int count;
                len = -1;
                count = 0;
                try {
                    for (int resSize = this.buffer.length; resSize >= minReadSize; resSize -= len) {
                        len = in.read(this.buffer, count, resSize);
                        if (len <= 0) {
                            break;
                        }
                        count += len;
                    }
                } catch (IOException e) {
                    AppLogger.error(UpgradeDownloader.logTag, e.getMessage());
                    this.errorCode = UpgradeDownloader.getNetworkErrorCode(context);
                    response.close();
                    return false;
                }

                boolean writed = writeChunk(count, response, this.buffer, fileOutputStream);
                if (!writed) {
                    return false;
                }

                notifyProgress(this.downloadedBytes, this.totalBytes);
            } while (len != -1);
            // The stream ended before the expected length, meaning the connection dropped: 191
            // when no network is available, otherwise 495.
            if (this.downloadedBytes < totalBytes) {
                if (!Networks.isNetworkAvailable(context)) {
                    this.errorCode = 191;
                } else {
                    LogUtil.d(UpgradeDownloader.logTag, "invalid closed socket for " + this.downloadUrl);
                    this.errorCode = 495;
                }
                response.close();
                return false;
            }
            return true;
        }

        /**
         * downloadedBytes grows only after the write and flush succeed, so it keeps matching the
         * bytes in the file; a count of 0 writes nothing.
         */
        private boolean writeChunk(int count, Response response, byte[] data, FileOutputStream fileOutputStream) {
            if (count > 0) {
                try {
                    fileOutputStream.write(data, 0, count);
                    fileOutputStream.flush();
                    this.downloadedBytes += count;
                } catch (IOException e) {
                    AppLogger.error(UpgradeDownloader.logTag, e.getMessage());
                    this.errorCode = 492;
                    response.close();
                    return false;
                }
            }
            return true;
        }

        private void doDownload() {
            Context context = ContextUtil.getContext();
            PowerManager.WakeLock wakeLock = null;
            String savePath = null;
            File saveFile = null;
            try {
                LogUtil.d(UpgradeDownloader.logTag, "download versionCode:" + versionCode);
                long startTime = System.currentTimeMillis();
                if (TextUtils.isEmpty(UpgradeDownloader.parseHost(downloadUrl))) {
                    return;
                }
                long saveDirSize;
                long minSdcardSpace;
                // With a known size, twice that much free space is required, so a 10 MB APK needs
                // 20 MB. With an unknown size, 20 * 1024 * 1024 = 20971520 bytes are required.
                if (fileSize > 0) {
                    totalBytes = fileSize;
                    saveDirSize = totalBytes * 2;
                    minSdcardSpace = saveDirSize;
                } else {
                    totalBytes = 0;
                    saveDirSize = 20 * 1024 * 1024;
                    minSdcardSpace = saveDirSize;
                }
                File saveDir = UpgradeDownloader.getDownloadDir(context, minSdcardSpace);
                if (saveDir == null) {
                    LogUtil.d(UpgradeDownloader.logTag, "saveDir is null");
                    return;
                }
                // The size argument is 0, so the name is just "lca_<name>-<versionCode>.apk"; the
                // name is the same for every run of one version, which lets a partial file be
                // resumed.
                String fileName = UpgradeDownloader.buildFileName(name, versionCode, 0, "apk");
                new File(saveDir, fileName);

                // Runs before the new path is saved, so the recorded file of a different version
                // is removed and not replaced first.
                deleteStaleApk(versionCode);

                String dirPath = saveDir.getAbsolutePath();
                // For internal storage the file lives in the app's files directory under the bare
                // name, matching where openInternalOutput writes.
                saveFile = UpgradeDownloader.resolveDownloadFile(context, dirPath, fileName);
                if (saveFile == null) {
                    LogUtil.d(UpgradeDownloader.logTag, "No File for download [" + name + "#" + versionCode + "] for:" + downloadUrl);
                    return;
                }
                savePath = saveFile.getAbsolutePath();
                LogUtil.d(UpgradeDownloader.logTag, "Try download for [" + name + "#" + versionCode + "] as:" + savePath);

                // The length of an existing partial file becomes the resume offset sent in the
                // Range header.
                long existingLength = saveFile.exists() ? saveFile.length() : 0L;
                downloadedBytes = existingLength;
                // Reset for each run so values from an earlier call do not carry over.
                errorCode = 491;
                mimeType = PION_MIME_TYPE;
                int minReadSize = 16384;
                buffer = new byte[0x8000];
                PowerManager powerManager = (PowerManager) context.getSystemService("power");
                // Level 1 is the partial wake lock, which keeps the CPU running while the screen
                // may turn off; it is released in the finally block.
                wakeLock = powerManager.newWakeLock(1, UpgradeDownloader.logTag);
                wakeLock.acquire();
                OkHttpClient client = OkHttpFacade.getInstance().getOkHttpClient();
                boolean result;
                // The network is skipped when a known-size file is already at least that long;
                // verification still runs on it.
                if (totalBytes <= 0 || existingLength < totalBytes) {
                    result = downloadWithRetry(context, startTime, minReadSize, savePath, client);
                } else {
                    result = true;
                }
                if (result) {
                    errorCode = verifyDownloadedFile(context, saveFile);
                } else {
                    LogUtil.d(UpgradeDownloader.logTag, "download failed for :" + downloadUrl);
                }
            } catch (Exception ex) {
                AppLogger.error(UpgradeDownloader.logTag, ex.getMessage());
                this.errorCode = 491;
            } finally {
                // Runs on every path, including the early returns above, to report the outcome
                long downloadedLength;
                // A failure code becomes 200 when the file on disk already reaches the known
                // total, e.g. total 5000, file 5000, code 496; handleResult then validates the
                // package. An unknown total (0) is never overridden.
                downloadedLength = saveFile == null ? 0L : saveFile.length();
                int errorCode = this.errorCode;
                if (errorCode > 200 && this.totalBytes > 0L && downloadedLength >= this.totalBytes) {
                    this.errorCode = 200;
                }

                // Mode 3 reports to HttpConnectionTracker and never calls the listener; other
                // modes call the listener with the handleResult outcome.
                if (savePath != null) {
                    boolean finished = handleResult(context, savePath, this.errorCode, downloadedLength);
                    if (this.mode == 3) {
                        if (finished) {
                            HttpConnectionTracker.reportSuccess(this.upgradeInfo);
                        } else {
                            HttpConnectionTracker.reportFailure(this.upgradeInfo);
                        }
                    } else {
                        notifyFinished(finished);
                    }
                } else {
                    notifyFinished(false);
                }
                // Released last, after any install or report, so the CPU stays awake through them.
                releaseWakeLock(wakeLock);
            }
        }

        // 执行下载请求
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();

            // The flag is cleared only after doDownload returns, on success and on failure alike,
            // so a new startDownload can follow.
            doDownload();

            downloading = false;
        }
    }

    /**
     * For example ("p", 12, 0, "apk") gives "lca_p-12.apk", and a size of 3000 gives
     * "lca_p-12-3000.apk"; an empty extension adds no dot.
     */
    private static String buildFileName(String name, int versionCode, long fileSize, String extension) {
        StringBuilder sb = new StringBuilder();
        sb.append("lca_").append(name).append("-").append(versionCode);
        if (fileSize > 0) {
            sb.append("-").append(fileSize);
        }
        if (!TextUtils.isEmpty(extension)) {
            sb.append(".").append(extension);
        }
        return sb.toString();
    }

    /**
     * Asks StorageVolumeUtils for a writable location with enough space and uses its "upgrade"
     * subdirectory. A plain file with that name is replaced by a directory. The method tries to
     * make the directory writable by all, and returns null if any step fails or no location is
     * found.
     */
    private static File getDownloadDir(Context context, long sdSpace) {
        File cacheDir = StorageVolumeUtils.getWritableDir(context, sdSpace);
        if (cacheDir != null) {
            cacheDir = new File(cacheDir, "upgrade");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    return null;
                }
            } else if (!cacheDir.isDirectory()) {
                if (!cacheDir.delete()) {
                    return null;
                }
                if (!cacheDir.mkdir()) {
                    return null;
                }
            }

            if (!cacheDir.exists()) {
                LogUtil.d(UpgradeDownloader.logTag, "generatetGhostDownloadFilePath: dir coult not be created or writable: " + cacheDir.getAbsolutePath());
                return null;
            }

            if (!cacheDir.canWrite()) {
                boolean result = cacheDir.setWritable(true, false);
                if (!result) {
                    return null;
                }
            }
            LogUtil.i(logTag, "generatetGhostDownloadFilePath as:" + cacheDir.getAbsolutePath());
        }
        return cacheDir;
    }

    /**
     * With 1000 bytes on disk the header is "bytes=1000-", asking for the rest of the file;
     * checkResponse then expects 206.
     */
    private static Request buildRequest(String url, long downloadedBytes, String referer) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (referer != null) {
            requestBuilder.addHeader("Referer", referer);
        }

        if (downloadedBytes > 0) {
            requestBuilder.addHeader("Range", "bytes=" + downloadedBytes + "-");
        }

        return requestBuilder.build();
    }

    private static String parseHost(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://norequest/")) {
            Uri parse = Uri.parse(url);
            if (parse == null) {
                return null;
            } else {
                return parse.getHost();
            }
        }
        return null;
    }

    /**
     * Used for I/O failures: 191 when no network is available, otherwise 495.
     */
    private static int getNetworkErrorCode(Context context) {
        if (!Networks.isNetworkAvailable(context)) {
            return 191;
        }
        return 495;
    }

    /**
     * If the lookup throws, falls back to new File(path), which resolves against the process
     * working directory.
     */
    private static File getInternalFile(Context context, String path) {
        try {
            return context.getFileStreamPath(path);
        } catch (Exception ex) {
            LogUtil.w(ex);
        }
        return new File(path);
    }

    /**
     * Returns null only when the internal-path check or file creation throws.
     */
    private static File resolveDownloadFile(Context context, String dirPath, String fileName) {
        try {
            if (StorageVolumeUtils.isInternalPath(context, dirPath)) {
                return getInternalFile(context, fileName);
            }
            return new File(dirPath, fileName);
        } catch (Exception ex) {
            LogUtil.w(ex);
        }
        return null;
    }

    /**
     * Deletes the recorded file only when it belongs to another version; a partial file of the
     * same version is kept for resuming.
     */
    private static void deleteStaleApk(int versionCode) {
        UpgradeFileInfo fileInfo = loadSavedInfo();
        if (fileInfo.versionCode != versionCode) {
            String staleFilePath = FileUtils.getNormalizedPath(fileInfo.path);
            if (!StringUtils.isEmpty(staleFilePath)) {
                if (new File(staleFilePath).exists()) {
                    FileDeleteHelper.deleteFile(staleFilePath);
                }
            }
        }
    }

    /**
     * Trims, lower-cases and drops parameters, so " Application/Vnd.Android.Package-Archive;
     * charset=x" becomes "application/vnd.android.package-archive"; null or empty gives "".
     */
    static String normalizeContentType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return "";
        } else {
            contentType = contentType.trim().toLowerCase(Locale.ENGLISH);
            int i = contentType.indexOf(';');
            if (i != -1) {
                contentType = contentType.substring(0, i);
            }
            return contentType;
        }
    }

    /**
     * Returns Content-Length only when no Transfer-Encoding header was found.
     */
    private static String getContentLengthHeader(String transferEncoding, Response response) {
        if (transferEncoding == null) {
            return getHeader(response, "Content-Length", null);
        }
        return null;
    }

    private static String getHeader(Response response, String name, String defaultValue) {
        return response.header(name, defaultValue);
    }

    /**
     * Only the name part of the path is used, so the stream opens in the app's files directory,
     * the same place getFileStreamPath resolves.
     */
    private static FileOutputStream openInternalOutput(Context context, String path, int mode) {
        try {
            return context.openFileOutput(new File(path).getName(), mode);
        } catch (Exception ex) {
            LogUtil.w(ex);
        }
        return null;
    }

    /**
     * Both branches open in append mode so resumed bytes follow the existing partial data; the
     * parent directory is created and made writable only when it did not exist.
     */
    private static FileOutputStream openDownloadOutput(Context context, String path) {
        try {
            if (StorageVolumeUtils.isInternalPath(context, path)) { // 是否是手机内存
                return openInternalOutput(context, path, Context.MODE_APPEND);
            }
            File file = new File(path);
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                boolean mkdirs = fileParent.mkdirs();
                if (!mkdirs) {
                    return null;
                }

                if (!fileParent.exists()) {
                    LogUtil.d(UpgradeDownloader.logTag, "openStreamForDownload: dir coult not be created or writable: " + fileParent.getAbsolutePath());
                    return null;
                }
                if (!fileParent.canWrite()) {
                    boolean result = fileParent.setWritable(true, false);
                    if (!result) {
                        return null;
                    }
                }
            }

            return new FileOutputStream(file, true);
        } catch (Exception ex) {
            LogUtil.w(ex);
        }
        return null;
    }

    private static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    private static boolean equalsAny(int value, int first, int second) {
        if (value != first && value != second) {
            return false;
        }
        return true;
    }

    /**
     * Half-open range: inRange(400, 400, 600) is true, inRange(600, 400, 600) is false.
     */
    private static boolean inRange(int value, int start, int end) {
        return (value >= start) && (value < end);
    }

    /**
     * 308 and 401 are the codes checkResponse maps to error code 308.
     */
    private static boolean isRetryCode(int statusCode) {
        return UpgradeDownloader.equalsAny(statusCode, 308, 401);
    }

    /**
     * Written in the format loadSavedInfo parses back.
     */
    private static void saveSelfUpgradeInfo(int versionCode, long totalBytes, String path) {
        SettingTools.saveString("selfUpgradeFileInfo", versionCode + "::" + totalBytes + "::" + path);
    }

    /**
     * 判断下载的文件是否是apk
     */
    public static boolean isValidApk(Context context, String path) {
        // Only confirms that the file parses as a package archive; the package name and version
        // are checked separately in handleResult.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Callbacks come from the upgrade handler's thread. onFinished is called once per task, but
     * not in mode 3 when a save path was resolved.
     */
    public interface DownloadListener2 {
        void onProgress(long downloadSize, long totalSize);

        void onFinished(boolean download);
    }

    /**
     * Holds the saved setting; the defaults 0, 0 and null mean no usable record was stored.
     */
    static class UpgradeFileInfo {
        int versionCode;
        long length;
        String path;
    }
}
