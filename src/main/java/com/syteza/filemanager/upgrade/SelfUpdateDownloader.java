/*
 * Downloads a new APK for this app on the upgrade handler's thread, resumes from a partial file
 * left by an earlier attempt, then validates the result and either installs it or hands it to the
 * notifier. download() sets isDownloading and posts a DownloadRunnable. doDownload picks a folder
 * with room for the file, deletes a file recorded in settings for another version, uses the
 * existing file length as the resume offset and holds a partial wake lock while handleHttpRequest
 * fetches and appends the body. An integer finalStatus, shared by the runnable's helpers, carries
 * the outcome, with 200 meaning success. The finally block turns that status into one result
 * report.
 */
package com.syteza.filemanager.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.utils.ConversionUtils;
import com.syteza.filemanager.utils.ExternalStorage;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.net.Networks;
import com.syteza.net.OkHttpFacade;
import app.network2.FileDeleteHelper;
import com.syteza.net.utils.IOUtils;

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

/**
 * Holds only static members; the private constructor means it is never instantiated.
 */
public class SelfUpdateDownloader {

    /**
     * Callbacks run on the upgrade handler's thread. total can be 0 or -1 when the size is
     * unknown. onResult is not called for background downloads (opSource 3), which go through
     * SelfUpdateNotifier instead.
     */
    public interface ProgressListener {
        void onProgress(long cur, long total);
        void onResult(boolean result);
    }

    private static final String APP_DEFAULT_MIME_TYPE = "application/vnd.android.package-archive";

    private static final String APP_DOWNLOAD_FOLDER = "upgrade";

    private static final String FILE_SUFFIX = "apk";
    /**
     * Persisted download info is "versionCode::totalBytes::filePath"; loadDownloadInfo splits on
     * this separator and needs exactly three parts.
     */
    private static final String DOWNLOADINFO_SPLITTER = "::";

    private static final String KEY_UPGRADE_FILE_INFO = "selfUpgradeFileInfo";

    /**
     * Any URL starting with this prefix makes checkDownloadUrl return null, so no request is made.
     */
    private static final String NonURL = "http://norequest/";

    private SelfUpdateDownloader() {
    }

    private final static String TAG = SelfUpdateDownloader.class.getSimpleName();

    /**
     * Written by the caller's thread in download() and cleared on the handler thread after the
     * work ends; volatile makes each write visible to the other thread.
     */
    static volatile boolean isDownloading = false;

    /** 开始下载并安装新的APK */
    static void download(int opSource, SelfUpgradeInfo info, ProgressListener listener) {
        // Set before posting, so the flag is already true while the runnable waits in the handler
        // queue.
        isDownloading = true;
        HandlerHelper.getUpgradeHandler().post(new DownloadRunnable(opSource, info, listener));
    }

    /**
     * One instance per download request. Its mutable fields (bytesSoFar, totalBytes, finalStatus,
     * dataBuffer) are shared by the helper methods below and touched only on the handler thread.
     */
    private static class DownloadRunnable implements Runnable {

        DownloadRunnable(int opSource, SelfUpgradeInfo upgradeInfo, ProgressListener listener) {
            this.opSource = opSource;
            this.upgradeInfo = upgradeInfo;
            // The weak reference keeps the runnable from holding the listener alive; once it is
            // collected, progress and results are dropped without error.
            this.progressListenerRef = new WeakReference<>(listener);
            downloadUrl = upgradeInfo.getDownloadUrl();
            packageName = upgradeInfo.getPackageName();
            versionCode = upgradeInfo.getVersionCode();
            appSize = upgradeInfo.getSize();
        }

        private final int opSource;

        private final SelfUpgradeInfo upgradeInfo;

        private final WeakReference<ProgressListener> progressListenerRef;

        private String downloadUrl;
        private String packageName;
        private int versionCode;
        private long appSize;

        private static final int BUFFER_SIZE = 32 * 1024; // 32 K
        private static final String USER_AGENT = "InStore";
        private static final String referer = "";

        private String requestMimeType = APP_DEFAULT_MIME_TYPE;
        /**
         * Starts as a non-200 failure value, so any path that never sets it reports failure;
         * helpers overwrite it with the reason they stop.
         */
        private int finalStatus = 491;
        /**
         * bytesSoFar is both the resume offset sent in the Range header and the running count of
         * bytes appended; totalBytes is the expected full size, 0 when unknown and possibly -1
         * after a response without Content-Length.
         */
        private long bytesSoFar = 0;
        private long totalBytes = 0;
        private byte[] dataBuffer;

        @Override
        public void run() {
            doDownload();
            // Cleared only after doDownload has returned, which includes its early returns and
            // caught exceptions.
            isDownloading = false;
        }

        /**
         * Only background downloads (opSource 3) demand Wi-Fi. This runs after the response has
         * arrived, so a false result stops before any body is read and leaves finalStatus as it
         * was.
         */
        private boolean checkNetworkOk(Context ctx) {
            if (opSource != 3) {
                return true;
            }

            // 静默更新时需要检查网络为WIFI
            return Networks.isWIFI(ctx);
        }

        private void safeReleaseWakeLock(PowerManager.WakeLock wakeLock) {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
        
        private void notifyDownloadProgress(long cur, long total) {
            ProgressListener listener = progressListenerRef.get();
            if (listener != null) {
                listener.onProgress(cur, total);
            }
        }

        private void  notifyDownloadResult(boolean result){
            ProgressListener listener = progressListenerRef.get();
            if(listener != null){
                listener.onResult(result);
            }
        }

        /**
         * Every path ends in the finally block, which reports exactly once. When no save path was
         * reached (bad URL, no folder, no file), onResult(false) is sent even for background
         * downloads.
         */
        private void doDownload() {
            Context context = ContextUtil.getContext();

            String saveFilePath = null;
            File currentFile = null;

            PowerManager.WakeLock wakeLock = null;

            try {
                LogUtil.d(TAG, "download versionCode:" + versionCode);
                final long begin = System.currentTimeMillis();
                // The URL's host is used only as a validity test; a missing or empty host ends the
                // download before any disk or network work.
                String infoDomain = checkDownloadUrl(downloadUrl);
                if (TextUtils.isEmpty(infoDomain)) {
                    return;
                }

                // check for disk space before anything
                long spaceSize = 0;
                if (appSize <= 0) { // 异常情况下预留 20M 空间
                    spaceSize = 20 * 1024 * 1024;

                    this.totalBytes = 0;
                } else {
                    spaceSize = appSize;
                    this.totalBytes = appSize;

                    // With a known size the folder must offer twice the APK size, e.g. appSize
                    // 5,000,000 asks for 10,000,000 bytes; an unknown size reserves 20 MB and
                    // leaves totalBytes at 0 to be taken from Content-Length later.
                    spaceSize *= 2; // APK * 2
                }
                File dir = generatetGhostDownloadFilePath(context, spaceSize);
                if (dir == null) {
                    LogUtil.d(TAG, "saveDir is null");
                    return;
                }

                // The name depends only on package and version, e.g. "lca_pkg-42.apk"
                // (availableSpace 0 adds no size part), so a retry for the same version finds the
                // same partial file and resumes it.
                final String currentDownloadFileName = generateDownloadFileName(packageName, versionCode, 0, FILE_SUFFIX);
                final File saveFile = new File(dir, currentDownloadFileName);

                // Runs before the file is built, so a leftover file from another version is
                // removed while a partial file for this version is kept.
                clearOldVersionFile(versionCode);

                currentFile = buildFileForDownload(context, dir.getAbsolutePath(), currentDownloadFileName);
                if (currentFile == null) {
                    LogUtil.d(TAG, "No File for download [" + packageName + "#" + versionCode + "] for:" + downloadUrl);
                    return;
                }

                saveFilePath = currentFile.getAbsolutePath();
                LogUtil.d(TAG, "Try download for [" + packageName + "#" + versionCode + "] as:" + saveFilePath);
                // An existing file's length becomes the offset for the Range request, so new bytes
                // are appended after it.
                if (currentFile.exists()) {
                    bytesSoFar = currentFile.length(); // 恢复下载
                } else {
                    bytesSoFar = 0;
                }
                finalStatus = 491;

                // suppose the file we downloaded is a normal APK
                requestMimeType = APP_DEFAULT_MIME_TYPE;

                dataBuffer = new byte[BUFFER_SIZE];

                // handleReadData keeps filling the 32 KB buffer until less than 16 KB of room is
                // left, so each write is usually larger than a single read.
                int minReadSize = 1024 * 16;

                // get and hold a wakelock so that the device doesn't enter suspend mode
                // during the download
                final String wakeLockName = TAG;
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running with the screen off for the whole
                // transfer and the install call; it is released last in finally.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockName);

                wakeLock.acquire();

                OkHttpClient client = OkHttpFacade.getInstance().getOkHttpClient();

                boolean bRedirsCompleted;
                // When the known size is already on disk, the network is skipped and the file goes
                // straight to validation.
                if (totalBytes > 0 && bytesSoFar >= totalBytes) {
                    // the file has already been downloaded completely
                    bRedirsCompleted = true;
                } else {
                    bRedirsCompleted = handleHttpRequest(context, begin, minReadSize, saveFilePath, client);
                }
                if (bRedirsCompleted) {
                    // Replaces any status set during the transfer, including the 415 set when the
                    // server's length shows the file is already complete.
                    finalStatus = checkDownloadFile(context, currentFile);
                } else {
                    LogUtil.d(TAG, "download failed for :" + downloadUrl);
                }
            } catch (Exception ex) {
                AppLogger.e(TAG, ex.getMessage());
                finalStatus = 491;
            } finally {
                long fileSize = currentFile == null ? 0 : currentFile.length();
                // A file at least totalBytes long is promoted to 200 whatever the failure status,
                // so handleDownloadResult still checks its package and version before installing.
                // For example, totalBytes 1000, file length 1000 and status 495 becomes 200. With
                // totalBytes 0 or -1 no promotion happens.
                if (finalStatus > 200 && (totalBytes > 0 && fileSize >= totalBytes)) {
                    finalStatus = 200;
                }

                if (saveFilePath != null) {
                    boolean downloadOk = handleDownloadResult(context, saveFilePath, finalStatus, fileSize);
                    // Background downloads either announce that the new version is ready or fall
                    // back to announcing that it exists; other sources get onResult.
                    if (opSource == 3) {
                        if (downloadOk) {
                            SelfUpdateNotifier.notifyNewVerDownloadedOnBg(upgradeInfo);
                        } else {
                            SelfUpdateNotifier.notifyNewVersionComing(upgradeInfo);
                        }
                    } else {
                        notifyDownloadResult(downloadOk);
                    }
                } else {
                    notifyDownloadResult(false);
                }

                safeReleaseWakeLock(wakeLock);
            }
        }

        /**
         * Requests the download url (with retries) and writes the response
         * content into the given file.
         */
        private boolean handleHttpRequest(Context context,
                                          long begin,
                                          int minReadSize,
                                          String fileName,
                                          OkHttpClient client) {
            String url = downloadUrl;

            // Reports the resume offset before connecting, so a listener sees existing progress at
            // once.
            notifyDownloadProgress(bytesSoFar, this.totalBytes);

            Request request = null;
            Call call = null;
            Response response = null;

            // At most three attempts: after the first failure it waits 2 s, after the second 4 s
            // (retryCount × sleepTime). After the third failure finalStatus depends on the
            // exception type: 400, a network-dependent code from checkNetwork, or 496.
            final int MAX_RETRY_COUNT = 3;
            int retryCount = 0;
            long sleepTime = 2000;
            int ret;

            String thereferer = referer;

            // The same Request, with its Range offset, is reused by every attempt.
            request = createHttpRequest(url, bytesSoFar, thereferer);
            while (retryCount < MAX_RETRY_COUNT) {
                try {
                    // A fresh Call per attempt is needed because an OkHttp Call can be executed
                    // only once.
                    call = client.newCall(request);
                    response = call.execute();
                    break;
                } catch (IllegalArgumentException ex) {
                    retryCount++;
                    if (retryCount < MAX_RETRY_COUNT) {
                        try {
                            // An interrupted sleep is only printed; the retry loop carries on.
                            Thread.sleep(retryCount * sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppLogger.e(TAG, ex.getMessage());
                        finalStatus = 400;
                    }
                } catch (IOException ex) {
                    retryCount++;
                    if (retryCount < MAX_RETRY_COUNT) {
                        try {
                            Thread.sleep(retryCount * sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppLogger.e(TAG, ex.getMessage());
                        finalStatus = checkNetwork(context);
                    }
                } catch (Exception ex) {
                    retryCount++;
                    if (retryCount < MAX_RETRY_COUNT) {
                        try {
                            Thread.sleep(retryCount * sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppLogger.e(TAG, ex.getMessage());
                        finalStatus = 496; // unknown error
                    }
                }
            }

            // No response after all attempts; finalStatus was already set in the last catch
            // branch.
            if (response == null) {
                IOUtils.closeQuietly(response);
                return false;
            }

            // check network for read
            try {
                if (!checkNetworkOk(context)) {
                    return false;
                }

                ret = response.code();
                if (!checkStatusCode(response, ret)) {
                    return false;
                }

                // Three-way result: TRUE when the server's length shows the file is already
                // complete, FALSE on failure, null after a full copy. Both TRUE and null lead
                // doDownload to checkDownloadFile.
                Boolean readAllDataStatus = handleHttpDataAndCode(context, begin, minReadSize, fileName, url, call, response);
                if (null == readAllDataStatus) {
                    return true;
                }
                return readAllDataStatus;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The response is closed on every path after the status check, including when the
                // helpers have already closed it.
                IOUtils.closeQuietly(response);
            }

            return false;
        }


        private Boolean handleHttpDataAndCode(Context context,
                                              long begin,
                                              int minReadSize,
                                              String fileName,
                                              String url,
                                              Call call,
                                              Response response) {
            sanitizeMimeType(getHttpHeader(response, "Content-Type", null));

            String transfer = getHttpHeader(response, "Transfer-Encoding", null);

            // Content-Length is read only when no Transfer-Encoding header is present; otherwise
            // the length stays -1.
            String contentLen = getHeaderContentLength(transfer, response);
            int contentLenVal = -1;
            if (contentLen != null && !TextUtils.isEmpty(contentLen)) {
                contentLenVal = ConversionUtils.convertInteger(contentLen);
            }

            // The server's length is used only when the upgrade info gave no size; a known appSize
            // is never overridden.
            if (totalBytes <= 0) {
                totalBytes = contentLenVal;
            }

            // The file already holds the expected number of bytes, so nothing is read; 415 here is
            // later replaced by checkDownloadFile's result.
            if (totalBytes > 0 && bytesSoFar >= totalBytes) {
                finalStatus = 415;
                response.close();
                return true;
            }

            LogUtil.i(TAG, "download file from [" + bytesSoFar + "], length=[" + totalBytes + "] for :" + url);

            // Recorded before any bytes are written, so a later run for another version can find
            // and delete this file through clearOldVersionFile.
            saveDownloadInfo(versionCode, totalBytes, fileName);

            // now just to copy all data into file
            InputStream variant = getEntityStream(context, call, response);
            if (variant == null) {
                LogUtil.d(TAG, "fail to getEntityStream: " + url);
                finalStatus = 495; //download_err
                return false;
            }

            // fileName is the absolute save path. The stream appends, so new bytes land after the
            // partial content, matching the Range offset.
            FileOutputStream os = openStreamForDownload(context, fileName);
            if (os == null) {
                LogUtil.d(TAG, "fail to openStreamForDownload: " + fileName);
                finalStatus = 492; //not_file
                response.close();
                return false;
            }

            boolean bReadData = handleReadData(context, variant, totalBytes, minReadSize, response, os);
            try {
                // Syncing before close pushes the appended bytes to storage, so a later run sees
                // them when it reads the file length.
                os.getFD().sync();
                os.close();
            } catch (Exception ex) {
                AppLogger.e(TAG, ex.getMessage());
            }

            if (!bReadData) {
                LogUtil.d(TAG, "fail to handleReadData [" + bytesSoFar + "/" + totalBytes + "] for " + url);
                return false;
            }

            if (bytesSoFar < totalBytes) {
                LogUtil.d(TAG, "download break @[" + bytesSoFar + "/" + totalBytes + "] for :" + url);
                finalStatus = 496; //download_break
                return false;
            }
            // null marks a complete copy with no status decision; the caller treats it as success.
            return null;
        }

        /**
         * Each failure branch sets 495 and closes the response itself, so callers only need to
         * test for null.
         */
        private InputStream getEntityStream(Context context, Call call, Response response) {
            ResponseBody entity = response.body();
            if (entity == null) {
                finalStatus = 495; //download_err
                response.close();
                return null;
            }

            InputStream variant = entity.byteStream();
            if (variant == null) {
                finalStatus = 495; //download_err
                response.close();
                return null;
            }
            return variant;
        }

        /**
         * 校验文件下载是否完整
         */
        private int checkDownloadFile(Context ctx, File theFile) {

            // With totalBytes 0 or -1 the length test always passes and only the archive parse
            // decides the result.
            long fileSize = theFile.length();
            if (fileSize < totalBytes) {

                LogUtil.d(TAG, "file not completed[" + fileSize + "/" + bytesSoFar + "/" + totalBytes + "] ");
                return 495; //download err
            }

            String filePath = theFile.getAbsolutePath();
            // The file is accepted only if the package manager can read it as an APK archive.
            boolean fileOK = isApkFileOK(ctx, filePath);
            if (fileOK) {
                return 200;
            } else {
                LogUtil.d(TAG, "the apk file is invalid: " + filePath);
                return 495;
            }
        }

        /**
         * Checks the status code of the response.
         *
         * @param statusCode the status from the HttpMethod
         * @return true if the content can be read; false otherwise (the final status is set).
         */
        private boolean checkStatusCode(Response response, int statusCode) {
            if (response == null) {
                return false;
            }

            // check status code 503
            if (statusCode == 503) {
                finalStatus = 193; //net_err
                response.close();
                return false;
            }

            // 308 and 401 both end the download with status 308.
            if (isStatusCodeExpiredClientId(statusCode)) {
                finalStatus = 308;
                response.close();

                return false;
            }

            // Handle the other status codes.
            if ((bytesSoFar > 0)
                    && statusCode != 206) {
                // Expected partial content; got something else. no_resume
                if (statusCode == 200) {
                    // A resumed request answered with 200 means the server sent the whole file
                    // instead of the remainder, so appending would corrupt it. 415 makes
                    // handleDownloadResult delete the partial file, and the next attempt starts
                    // from zero.
                    finalStatus = 415; //code_err
                } else {
                    // Any other non-206 reply to a resumed request fails with 494, and the partial
                    // file is kept unless it already reaches totalBytes.
                    finalStatus = 494; //no_resume
                }

                response.close();
                return false;
            }

            // an initial request only accepts 200
            if ((bytesSoFar <= 0)
                    && statusCode != 200) {

                // Only for a fresh request: 404 is stored as 404 (range 400–599), 3xx codes become
                // 493, and anything else not 200, such as 204, becomes 494.
                if (isStatusCodeEqualGreatAndLess(statusCode, 400, 600)) { //state_exception
                    finalStatus = statusCode;
                } else if (isStatusCodeEqualGreatAndLess(statusCode, 300, 400)) {
                    finalStatus = 493; //remote_err
                } else {
                    finalStatus = 494; //no_resume
                }

                response.close();
                return false;
            }
            return true;
        }

        /**
         * Transfer data from the server to the destination file.
         *
         * @return true if all expected content was written to the file
         */
        private boolean handleReadData(Context context, InputStream variant,
                                       long contentLength, int minReadSize, Response response, FileOutputStream os) {

            // Each pass of the outer loop fills dataBuffer starting at offset bytesRead with
            // nLength bytes of room. With a 32768-byte buffer and a minimum of 16384: a read of
            // 10000 leaves 22768 of room, so it reads again; a further read of 8000 leaves 14768,
            // so the loop stops and 18000 bytes are written.
            int bytes;
            do {
                // Fill the buffer until less than minReadSize bytes of room are left, then write.
                int bytesRead = 0;
                int nLength = dataBuffer.length;
                // Reset on each pass so that only end of stream (-1) stops the outer loop; a
                // zero-byte read ends this fill but starts another pass.
                bytes = -1;
                for (; nLength >= minReadSize; nLength -= bytes) {
                    try {
                        bytes = variant.read(dataBuffer, bytesRead, nLength);
                    } catch (IOException ex) {
                        AppLogger.e(TAG, ex.getMessage());
                        finalStatus = checkNetwork(context);//net_err
                        response.close();
                        return false;
                    }

                    if (bytes <= 0) {
                        break;
                    }
                    bytesRead += bytes;
                }

                // write data to file & curosr.
                if (!handleWriteData(bytesRead, response, dataBuffer, os)) {
                    return false;
                }

                notifyDownloadProgress(bytesSoFar, totalBytes);
            } while (bytes != -1);

            // The stream ended before the expected total. The status tells a lost network (191)
            // from a connection that closed while the network was still up (495). A totalBytes of
            // 0 or -1 never triggers this.
            if (bytesSoFar < contentLength) {
                if (!Networks.isNetworkAvailable(context)) {
                    finalStatus = 191; //state_netdown
                } else {
                    LogUtil.d(TAG, "invalid closed socket for " + downloadUrl);
                    finalStatus = 495; //download_err
                }

                response.close();
                return false;
            }

            return true;
        }

        /**
         * bytesSoFar advances only after write and flush succeed, so it stays equal to the bytes
         * appended to the file, which the next resume depends on.
         */
        private boolean handleWriteData(int bytesRead, Response response, byte[] dataBuffer, FileOutputStream os) {
            if (bytesRead > 0) {
                try {
                    os.write(dataBuffer, 0, bytesRead);
                    os.flush();

                    bytesSoFar += bytesRead;
                } catch (IOException ex) {
                    AppLogger.e(TAG, ex.getMessage());
                    finalStatus = 492; //not_file
                    response.close();
                    return false;
                }
            }

            return true;
        }

        /**
         * The finalStatus parameter here is the value after the promotion in doDownload, not the
         * field.
         */
        private boolean handleDownloadResult(Context ctx, String saveFilePath, int finalStatus,
                                             long fileLength) {
            LogUtil.i(TAG, "handleDownloadResult:" + finalStatus + ", fileLength:" + fileLength + ", totalbytes:" + totalBytes);
            if (finalStatus == 200) {
                // validate the apk file
                boolean validated = SelfUpdateInstaller.validateApkPackageName(ctx, saveFilePath, packageName, versionCode);
                if (validated) {
                    // Background downloads are not installed here; doDownload announces them
                    // through the notifier instead.
                    if (opSource != 3) {
                        SelfUpdateInstaller.install(ctx, upgradeInfo);
                    }
                    return true;
                } else {
                    // delete the invalidate file
                    LogUtil.d(TAG, "delete invalidate apk file:" + saveFilePath);
                    FileDeleteHelper.deleteFile(saveFilePath);
                }
            } else {
                // Failure keeps a partial file for resuming, but deletes it when it already
                // reaches totalBytes (more bytes cannot help) or when the status is 415. With
                // totalBytes 0 or -1 any file length passes this test, so the file is deleted.
                if (fileLength >= totalBytes || finalStatus == 415) {
                    // delete the invalidate file
                    LogUtil.d(TAG, "delete invalidate apk file:" + saveFilePath);
                    FileDeleteHelper.deleteFile(saveFilePath);
                }
            }

            return false;
        }

    }

    /**
     * Trim off any parameters in a MIME-type.
     *
     * @return the trimmed type, or an empty string if the original wasn't valid
     */
    static String sanitizeMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        // remove any parameters.
        mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
        final int semicolonIndex = mimeType.indexOf(';');

        if (semicolonIndex != -1) {
            mimeType = mimeType.substring(0, semicolonIndex);
        }

        return mimeType;
    }

    private static String checkDownloadUrl(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)
                || downloadUrl.startsWith(NonURL)) {
            return null;
        }

        Uri theUri = Uri.parse(downloadUrl);
        if (theUri == null) {
            return null;
        }

        // The host, not the URL, is returned; a URL without a host gives an empty or null result,
        // and doDownload stops there.
        return theUri.getHost();
    }

    private static boolean isRedirectStatusCode(int status) {
        return (status == 301 || status == 302 || status == 303 || status == 307);
    }

    private static void clearOldVersionFile(int currentVersionCode) {
        final DownloadInfo downloadInfo = loadDownloadInfo();
        // Deletes only when the recorded version differs from the one being downloaded, so a
        // partial file of the current version survives for resuming.
        if (downloadInfo.versionCode != currentVersionCode) {
            String downloadPath = FileUtils.getNormalizePath(downloadInfo.filePath);
            if (!StringUtils.isEmptyOrNull(downloadPath) && new File(downloadPath).exists()) {
                FileDeleteHelper.deleteFile(downloadPath);
            }
        }
    }

    private static Request createHttpRequest(String url, long begin, String referer) {

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (referer != null) {
            builder.addHeader("Referer", referer);
        }

        if (begin > 0) {
            // resume the download from the given offset
            builder.addHeader("Range", "bytes=" + begin + "-");
        }
        return builder.build();
    }

    private static boolean isStatusCodeExpiredClientId(int statusCode) {
        // 308 Resume Incomplete 如果所用的 ClientId 已经过期，则需要重新鉴权
        // 401 Unauthorized
        return isStatusCodeEqual(statusCode, 308, 401);
    }

    private static boolean isStatusCodeEqual(int statusCode, int expectCode, int expectCode2) {
        return statusCode == expectCode || statusCode == expectCode2;
    }

    private static boolean isStatusCodeEqualGreatAndLess(int statusCode, int minCode, int maxCode) {
        // Half-open range: (400, 600) accepts 400 through 599.
        return statusCode >= minCode && statusCode < maxCode;
    }

    private static String getHttpHeader(Response response, String headerKey, String defaultValue) {
        return response.header(headerKey, defaultValue);
    }

    private static String getHeaderContentLength(String transfer, Response response) {
        // 当为分块传输时，取不到 Content-Length 长度的界限
        // HTTP/1.1 200 OK
        //Transfer-Encoding: chunked

        if (transfer == null) {
            // Any Transfer-Encoding header, such as chunked, makes this return null, so the length
            // is treated as unknown.
            return getHttpHeader(response, "Content-Length", null);
        }

        return null;
    }

    /**
     * Tells a lost connection (191) from other download errors (495) by asking whether any network
     * is available now.
     */
    private static int checkNetwork(Context context) {
        if (!Networks.isNetworkAvailable(context)) {
            return 191; //state_netdown;
        }

        return 495; //download_err
    }

    /**
     * @return the upgrade download folder, or null if it is not available or can't be created or written
     */
    private static File generatetGhostDownloadFilePath(Context context, long cacheSize) {
        // Asks for a base files folder that can take cacheSize bytes; a null result means no
        // storage fits, and null is returned at the end.
        final File dir = ExternalStorage.getFilesDir(context, cacheSize);
        if (dir != null) {
            File saveDir = new File(dir, APP_DOWNLOAD_FOLDER);
            if (!saveDir.exists()) {
                if (!saveDir.mkdirs()) {
                    return null;
                }
            } else {
                // A plain file that holds the folder name is deleted and replaced with a
                // directory; if either step fails, there is no folder.
                if (!saveDir.isDirectory()) {
                    if (!saveDir.delete()) {
                        return null;
                    } else {
                        if (!saveDir.mkdir()) {
                            return null;
                        }
                    }
                }
            }

            if (!saveDir.exists()) {
                LogUtil.d(TAG, "generatetGhostDownloadFilePath: dir coult not be created or writable: " + saveDir.getAbsolutePath());
                return null;
            } else {
                if (!saveDir.canWrite()) {
                    // The folder is made writable for all users, not only the owner; if that
                    // fails, null is returned.
                    if (!saveDir.setWritable(true, false)) {
                        return null;
                    }
                }
            }

            LogUtil.i(TAG, "generatetGhostDownloadFilePath as:" + saveDir.getAbsolutePath());
            return saveDir;
        }

        return dir;
    }

    private static String generateDownloadFileName(String packageName, int versionCode, long availableSpace, String fileSuffix) {
        StringBuilder sb = new StringBuilder();
        sb.append("lca_").append(packageName);

        sb.append("-").append(versionCode);

        // Callers pass 0, so the size part is left out and the name stays the same across
        // attempts.
        if (availableSpace > 0) {
            sb.append("-").append(availableSpace);
        }

        if (!TextUtils.isEmpty(fileSuffix)) {
            sb.append(".").append(fileSuffix);
        }

        return sb.toString();
    }

    private static File buildFileForDownload(Context context, String dir, String fileName) {
        File localFile = null;

        try {
            // Inside the app's internal files folder the file comes from getFileStreamPath, so its
            // path matches the one openFileOutput writes to later.
            if (ExternalStorage.isInternalFilesDirPath(context, dir)) {
                localFile = buildInternalFile(context, fileName);
            } else {
                localFile = new File(dir, fileName);
            }

        } catch (Exception ex) {
            LogUtil.w(ex);
        }

        return localFile;
    }

    private static File buildInternalFile(Context context, String fileName) {
        File newFile = null;
        try {
            newFile = context.getFileStreamPath(fileName);
        } catch (Exception ex) {
            LogUtil.w(ex);
            // If the private files path cannot be resolved, a file relative to the process working
            // directory is used.
            newFile = new File(fileName);
        }

        return newFile;
    }

    private static FileOutputStream openStreamForDownload(Context context, String fileName) {
        FileOutputStream os = null;

        try {
            if (ExternalStorage.isInternalFilesDirPath(context, fileName)) {
                // MODE_APPEND keeps the bytes already on disk so the download resumes after them.
                os = openStreamForInternalFile(context, fileName, Context.MODE_WORLD_READABLE | Context.MODE_APPEND);

            } else {
                File newFile = new File(fileName);
                File d = newFile.getParentFile();

                // Parent folders are created and made writable only when missing; an existing
                // parent is used as it is.
                if (!d.exists()) {
                    if (!d.mkdirs()) {
                        return null;
                    } else {
                        if (!d.exists()) {
                            LogUtil.d(TAG, "openStreamForDownload: dir coult not be created or writable: " + d.getAbsolutePath());
                            return null;
                        } else {
                            if (!d.canWrite()) {
                                if (!d.setWritable(true, false)) {
                                    return null;
                                }
                            }
                        }
                    }
                }

                // Append mode keeps the partial content that the Range offset counts on.
                os = new FileOutputStream(newFile, true); // 断点续传，append = true
            }

        } catch (Exception ex) {
            LogUtil.w(ex);
        }

        return os;
    }

    private static FileOutputStream openStreamForInternalFile(Context context, String filePathName, int opMode) {
        FileOutputStream os = null;
        try {
            File newFile = new File(filePathName);
            // openFileOutput takes a bare name inside the app's files folder, so only the last
            // path segment is passed.
            os = context.openFileOutput(newFile.getName(), opMode);

        } catch (Exception ex) {
            LogUtil.w(ex);
        }

        return os;
    }

    /**
     * Fields keep their defaults (0, 0, null) when nothing is stored or the stored text is not
     * three parts.
     */
    static class DownloadInfo {
        int versionCode;
        long totalSize;
        String filePath;
    }

    static DownloadInfo loadDownloadInfo() {
        DownloadInfo downloadInfo = new DownloadInfo();

        String fileInfo = SettingTools.readString(KEY_UPGRADE_FILE_INFO, "");
        if (!StringUtils.isEmptyOrNull(fileInfo)) {
            // Example: "42::1048576::/files/upgrade/lca_pkg-42.apk" gives version 42, size 1048576
            // and that path. A path holding "::" yields more than three parts and is ignored. A
            // non-numeric field throws NumberFormatException, which is not caught here.
            String[] sList = fileInfo.split(DOWNLOADINFO_SPLITTER);

            if (sList.length == 3) {
                downloadInfo.versionCode = Integer.valueOf(sList[0]);
                downloadInfo.totalSize = Long.valueOf(sList[1]);
                downloadInfo.filePath = sList[2];
            }
        }

        return downloadInfo;
    }

    private static void saveDownloadInfo(int versionCode, long totalBytes, String filePath) {
        // The order must match loadDownloadInfo: version, size, then path.
        String info = String.valueOf(versionCode) +
                SelfUpdateDownloader.DOWNLOADINFO_SPLITTER +
                String.valueOf(totalBytes) +
                SelfUpdateDownloader.DOWNLOADINFO_SPLITTER +
                filePath;

        SettingTools.saveString(KEY_UPGRADE_FILE_INFO, info);
    }

    /** 检查APK是否被损坏 **/
    public static boolean isApkFileOK(Context ctx, String apkFile) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package; any
            // exception also counts as a damaged file.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile, 0);

            return packageInfo != null;
        } catch (Exception ex) {
            return false;
        }
    }
}
