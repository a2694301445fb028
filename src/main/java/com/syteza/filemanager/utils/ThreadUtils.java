/*
 * Sends Runnables either to the shared background pool or to the main thread, with or without a
 * delay.
 */
package com.syteza.filemanager.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    /**
     * 运行在后台线程
     */
    public static void runOnBackground(Runnable command) {
        ThreadPoolHelper.getInstance().execute(command);
    }

    /**
     * 延迟运行在主线程
     * @param delayInMillis 延迟毫秒数
     */
    public static void postDelayed2(long delayInMillis, Runnable command) {

        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);

        // The command runs on the main thread no sooner than delayInMillis after this call.
        handler.postDelayed(command, delayInMillis);
    }

    /**
     * 运行在主线程
     */
    public static void runOnMainThread(Runnable command) {

        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        // This posts even when the caller is already on the main thread, so the command runs later
        // from the message queue, not inline.
        handler.post(command);
    }
}
