/*
 * Appends timestamped log lines and stack traces to a UTF-8 text file under external storage, and
 * can zip or delete that log folder. init must run first: it records whether the app is
 * debuggable, wraps the default uncaught-exception handler, and starts one daemon worker thread
 * with a Handler. Every writing method posts a task to that Handler, and the task opens the file,
 * writes one entry and closes it. Before init, or once the thread has died, entries are silently
 * dropped. Several d and i overloads have empty bodies and write nothing.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.filemanager.mirror.utils.ZipUtil;
import com.syteza.net.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 日志管理工具类, 也可完成日志轨迹的保存.
 */
public final class LogUtil {
    /**
     * Relative to the external storage root; both the log folder and the zip path are built from
     * it.
     */
    public static final String PRIVATE_DIR = ".LeFile/.cache";
    private static final String ROOT_PATH = PRIVATE_DIR + "/log/";

    // 20M size
    private static final int LOG_FILE_SIZE = 20 * 1024 * 1024;

    /**
     * Set by init from FLAG_DEBUGGABLE and false until then, so devDebug writes nothing before
     * init.
     */
    private static boolean isAppDebugable ;
    private static String logFilename = "sup.filemgr.trace.txt";
    public static final String ERROR = "ERROR";
    public static final String WARN = "WARN";
    private static final String INFO = "INFO";
    private static final String DEBUG = "DEBUG";
    public static final String FATAL = "FATAL";
    private static final String TAG = "LogUtil";

    /**
     * Read once when the class loads, so every log and zip path stays fixed for the life of the
     * process.
     */
    private static String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static HandlerThread handlerThread;// 写日志文件的工作线程
    /**
     * Bound to handlerThread's looper and null until init; every async method checks it before
     * posting.
     */
    private static Handler mHandler;

    private LogUtil() {
    }
    
    /**
     * 清理用户日志
     */
    public static void clearUserLog() {
        // Deletes the whole log folder first, then the zip that sits beside it.
        IOUtils.delFileOrFolder(getDefaultLogPath().getAbsolutePath());
        clearUserLogZip();
    }

    /**
     * 清理用户日志压缩包
     */
    public static void clearUserLogZip() {
        try {
            File file = new File(getUserLogZipTempUrl());
            if(file.exists()) {
                // The result of delete() is not checked, so a file that cannot be removed is left
                // in place without any report.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Empty body: no output at all, and the same holds for d(tag, message), i(message) and i(tag,
     * message).
     */
    public static void d(String message){
    }

    /**
     * 仅在可调试包中记录调试日志
     * @param tag
     * @param message
     */
    public static void devDebug(String tag, String message){
        if (isAppDebugable) {
            // Tag and message are joined into one line under the DEBUG prefix, e.g.
            // devDebug("Net", "ok") writes "DEBUG <time> Net|ok".
            traceLogAsync(DEBUG, tag + "|" + message);
        }
    }

    public static void d(String tag, String message) {
    }

    /**
     * A null message is dropped, and the line is written under DEBUG only when isDebug is true.
     */
    public static void d(String message, boolean isDebug){
        if(null == message){
            return ;
        }

        if(isDebug){
            traceLogAsync(DEBUG, message);
        }
    }

    public static void i(String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void e(Throwable e) {
        if (null == e) {
            return;
        }

        traceThrowableAsync(ERROR, e);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        // The tag itself becomes the line prefix in place of ERROR, e.g. e("Sync", "x") writes
        // "Sync <time> x".
        traceLogAsync(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        // Here the message becomes the header prefix above the stack trace, and the tag is not
        // used.
        traceThrowableAsync(message, throwable);
    }

    /**
     * isDebug is a boxed Boolean, so passing null throws NullPointerException when it is unboxed.
     */
    public static void e(String tag, String message, Boolean isDebug) {
        if (isDebug) {
            e(tag, message);
        }
    }

    public static void w(String message) {
        // A null or empty message is dropped later, inside traceLogAsync.
        traceLogAsync(WARN, message);
    }

    public static void w(String tag, String message) {
        if (null == message || null == tag) {
            return;
        }

        // The tag becomes the line prefix rather than WARN.
        traceLogAsync(tag, message);
    }

    public static void w(String tag, Throwable throwable) {
        if (null == throwable) {
            return;
        }

        // The tag is not used; the trace is always written under WARN.
        traceThrowableAsync(WARN, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (null == message || null == tag || null == throwable) {
            return;
        }

        // Two separate tasks are posted to the same single worker thread, so the stack trace is
        // written before the DEBUG line with the message; the tag is not used.
        traceThrowableAsync(WARN, throwable);
        traceLogAsync(DEBUG, message);
    }

    public static void w(Throwable throwable) {
        w(TAG, throwable);
    }

    public static void d(String tag, String message, boolean isDebug) {
        if (null == message || null == tag) {
            return;
        }

        if (isDebug) {
            traceLogAsync(tag, message);
        }
    }

    public static void i(String tag, String message, boolean isDebug) {
        if (isDebug) {
            // The tag is not used; the line is written under INFO.
            traceLogAsync(INFO, message);
        }
    }

    /**
     * start to tract log/exceptions
     */
    public static void init(Context ctx) {
        // Each call wraps the current default handler again and starts a new worker thread,
        // replacing the earlier Handler.
        isAppDebugable = isApkDebugable(ctx);

        //register handler for uncaught exception
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Logcat is written directly because the file write is only queued, and the
                // delegated handler runs right after.
                android.util.Log.e(TAG, FATAL, throwable);
                traceThrowableAsync(FATAL, throwable);
                defaultHandler.uncaughtException(thread, throwable);
            }
        });

        handlerThread = new HandlerThread("tranceLog");
        // Daemon, so this thread alone does not keep the JVM alive.
        handlerThread.setDaemon(true);
        handlerThread.start();

        // getLooper() blocks until the started thread has prepared its looper, so the Handler is
        // always bound to a live queue.
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * check for if the app is debug-mode
     * @param ctx
     * @return
     */
    private static boolean isApkDebugable(Context ctx) {
        try {
            ApplicationInfo info = ctx.getApplicationInfo();
            // Debuggable means the FLAG_DEBUGGABLE bit is set in the flags mask; any exception
            // here leads to false.
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * create a File object of the directory for logs
     *@return File of LOG DIR
     */
    public static File getDefaultLogPath() {
        // For example, with a storage root of "/storage/emulated/0" the result is
        // "/storage/emulated/0/.LeFile/.cache/log/".
        return new File(externalStorageDirectory+File.separator+ROOT_PATH);
    }

    private static void cleanDeprecatedDirs(){
        String deprecateFolder =
                externalStorageDirectory + File.separator +
                ".FileMgr_cache" + File.separator;
        IOUtils.delFileOrFolder(deprecateFolder);

        deprecateFolder =
                externalStorageDirectory + File.separator+
                ".FileMgr" + File.separator;
        IOUtils.delFileOrFolder(deprecateFolder);
    }

    /**
     * get the entire url of the log file
     * @return log file path
     */
    public static String getDefaultLogFilePath() {
        // For example "<storage root>/.LeFile/.cache/log/sup.filemgr.trace.txt".
        return getDefaultLogPath().getAbsolutePath() + File.separator + logFilename;
    }

    /**
     *ex: path of the zipfile : sdcard_path/.LeFile/.cache/log.zip
     * @return zip file path
     */
    public static String getUserLogZipTempUrl() {
        // The zip sits in .LeFile/.cache, beside the log folder rather than inside it, so zipping
        // the folder does not take in the zip itself.
        return externalStorageDirectory + File.separator + PRIVATE_DIR+ "/log.zip";
    }

    /**
     * get the file of the log.zip file
     * @return File object of the zip file
     */
    public static File getUserLogByZip() {
        try {
            // An IOException is only printed, and the File is returned either way, so it may be
            // stale or missing.
            ZipUtil.zipFiles(Collections.singletonList(LogUtil.getDefaultLogPath()), new File(LogUtil.getUserLogZipTempUrl()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(LogUtil.getUserLogZipTempUrl());
    }

    /**
     * open the file output stream and wrap it into a {@link java.io.PrintWriter}
     * @return the writer, or null if the log directory is unavailable
     * @throws java.io.FileNotFoundException
     * @throws java.io.UnsupportedEncodingException
     */
    private static PrintWriter getTraceFileWriter() throws FileNotFoundException,
            UnsupportedEncodingException {
            File logDir = getDefaultLogPath();
            // Returns null when the folder is missing and cannot be created; the caller then skips
            // the entry.
            if (logDir == null || (!logDir.exists() && !logDir.mkdirs())) {
                return null;
            }

            File logFile = new File(logDir.getAbsolutePath() + File.separator + logFilename);
            FileOutputStream fos;
            // Size rotation: once the file exceeds 20 MB (20,971,520 bytes) it is opened with
            // append=false and truncated, so the next entry starts a fresh file. The check runs
            // before writing, so one entry can push the file past the limit.
            if(logFile.exists() && logFile.length() > LOG_FILE_SIZE){
                fos = new FileOutputStream(logFile, false);
            } else {
                fos = new FileOutputStream(logFile, true);
            }

            // autoFlush is false, so callers must flush() before closing.
            return new PrintWriter(new OutputStreamWriter(fos, "UTF-8"), false);
    }

    /**
     * Runs on the worker thread, and a writer is opened and closed for every single entry.
     */
    private static void traceLog(String tag, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A new formatter is made per entry, so no formatter instance is shared between calls.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        PrintWriter pw = null;
        try {
            pw = getTraceFileWriter();
            if (null == pw) {
                return;
            }

            // Line format: "<tag> yyyy-MM-dd HH:mm:ss <content>" followed by a newline.
            pw.write(tag + " " + df.format(new Date()) + " ");
            pw.write(content);
            pw.write("\n");
            pw.flush();
        } catch (Exception e) {
            // Write failures are only printed, so logging never throws into the worker thread.
            e.printStackTrace();
        } finally{
            IOUtils.closeQuietly(pw);
        }
    }

    /**
     * post Logs to the work thread
     * @param tag
     * @param content
     */
    private static synchronized void traceLogAsync(final String tag, final String content) {
        // Empty content, a missing Handler or a dead thread makes the entry be dropped without
        // notice.
        if (TextUtils.isEmpty(content) || mHandler == null || handlerThread == null || !handlerThread.isAlive()) {
            return;
        }
        // All tasks run in order on the one worker thread, so file writes never overlap and keep
        // the order in which they were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                traceLog(tag, content);
            }
        });
    }

    /**
     * trace the crash info
     * @param tag
     * @param throwable
     */
    private static void traceThrowable(String tag, Throwable throwable) {
        if (null == throwable) {
            return;
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        PrintWriter pw = null;
        try {
            pw = getTraceFileWriter();
            if (null == pw) {
                return;
            }

            // An entry is a header line of tag and time, then the stack trace, then a blank line.
            pw.write(tag + " " + df.format(new Date()) + "\n");
            throwable.printStackTrace(pw);

            pw.write("\n");
            pw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(pw);
        }
    }

    private static synchronized void traceThrowableAsync(final String tag, final Throwable throwable) {
        // A null throwable, or a call before init, posts nothing.
        if (throwable == null || mHandler == null || handlerThread == null || !handlerThread.isAlive()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                traceThrowable(tag, throwable);
            }
        });
    }
}
