/*
 * Supplies a main-thread Handler and lazily started background HandlerThreads, each exposed
 * through a Handler. Each getter uses double-checked locking on the class with a volatile field,
 * so concurrent first calls start the thread and build its Handler once. Before starting a thread,
 * installCrashRecovery may attach an exception handler, based on AppGlobals.isDebuggable at that
 * moment. A getter called before AppGlobals.init therefore sees false and installs recovery. The
 * wake-lock and websocket getters also check on later calls whether their thread is still alive.
 */
package com.syteza.filemanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.AppLogger;

public final class HandlerHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * HandlerThread objects are built at class load, but each thread only starts inside its
     * getter.
     */
    private static final HandlerThread businessThread = new HandlerThread("Business");

    /**
     * volatile makes a Handler assigned inside the lock visible, fully constructed, to threads
     * reading it outside the lock.
     */
    private static volatile Handler businessHandler;

    private static final HandlerThread business0Thread = new HandlerThread("Business0");
    private static volatile Handler business0Handler;

    /**
     * Runs at the lowest thread priority, so its work yields to other threads.
     */
    private static final HandlerThread upgradeThread = new HandlerThread("upgradeDownloader", Process.THREAD_PRIORITY_LOWEST);
    private static volatile Handler upgradeHandler;

    private static final HandlerThread startCheckThread = new HandlerThread("startCheck", Process.THREAD_PRIORITY_LOWEST);

    private static final HandlerThread backupThread = new HandlerThread("leBackupHandlerThread", Process.THREAD_PRIORITY_LOWEST);

    private static final HandlerThread websocketThread = new HandlerThread("websocketMsgHandlerThread");
    private static volatile Handler websocketHandler;

    private static final HandlerThread wakeLockThread = new HandlerThread("wakeLockHandlerThread");
    private static volatile Handler wakeLockHandler;

    /**
     * Only in non-debuggable builds: the exception is logged and the thread's looper is run again
     * on the same thread, so its handler stays usable; in debug builds a crash propagates normally.
     */
    private static void installCrashRecovery(HandlerThread thread) {
        if (!AppGlobals.isDebuggable()) {
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                    LogUtil.w(e);
                    // The handler runs on the failing thread, so myLooper is that thread's looper
                    // and Looper.loop resumes handling its queued messages.
                    if (t instanceof HandlerThread && Looper.myLooper() != null) {
                        // Each new throwable is logged and the loop restarted; the handler returns
                        // only when loop exits without throwing, as after the looper quits.
                        while (true) {
                            try {
                                Looper.loop();
                                return;
                            } catch (Throwable again) {
                                LogUtil.w(again);
                            }
                        }
                    }
                }
            });
        }
    }

    public static Handler getBusiness0Handler() {
        // Unlocked first check keeps calls after initialization free of locking.
        if (business0Handler == null) {
            synchronized (HandlerHelper.class) {
                if (business0Handler == null) {
                    installCrashRecovery(business0Thread);
                    // start must come before getLooper, which blocks until the new thread has
                    // prepared its looper.
                    business0Thread.start();
                    business0Handler = new Handler(business0Thread.getLooper());
                }
            }
        }

        return business0Handler;
    }

    public static Handler getBusinessHandler(){
        // Same lazy, locked, start-once pattern as getBusiness0Handler.
        if (businessHandler == null) {
            synchronized (HandlerHelper.class) {
                if (businessHandler == null) {
                    installCrashRecovery(businessThread);
                    businessThread.start();
                    businessHandler = new Handler(businessThread.getLooper());
                }
            }
        }

        return businessHandler;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getUpgradeHandler() {
        // Same lazy pattern, on the lowest-priority upgrade thread.
        if (upgradeHandler == null) {
            synchronized (HandlerHelper.class) {
                if (upgradeHandler == null) {
                    installCrashRecovery(upgradeThread);
                    upgradeThread.start();
                    upgradeHandler = new Handler(upgradeThread.getLooper());
                }
            }
        }

        return upgradeHandler;
    }

    public static Handler getWakeLockHandler() {
        if (wakeLockHandler == null) {
            synchronized (HandlerHelper.class) {
                if (wakeLockHandler == null) {
                    installCrashRecovery(wakeLockThread);
                    wakeLockThread.start();
                    wakeLockHandler = new Handler(wakeLockThread.getLooper());
                }
            }
        } else {
            // If the thread has died, start is attempted again; a Thread object that has already
            // run cannot be restarted, so a failing start is logged rather than thrown to the caller.
            synchronized (HandlerHelper.class) {
                try {
                    if (!wakeLockThread.isAlive()) {
                        wakeLockThread.start();
                    }
                } catch (Exception e) {
                    AppLogger.error("HandlerHelper", e.getMessage());
                }
            }
        }

        // Returns the Handler created on first call, still bound to that first looper.
        return wakeLockHandler;
    }

    public static Handler getWebsocketHandler() {
        // Same lazy pattern, followed by the liveness check in the else branch.
        if (websocketHandler == null) {
            synchronized (HandlerHelper.class) {
                if (websocketHandler == null) {
                    installCrashRecovery(websocketThread);
                    websocketThread.start();
                    websocketHandler = new Handler(websocketThread.getLooper());
                }
            }
        }else{
            synchronized (HandlerHelper.class) {
                // As on the wake-lock path, a failing restart is caught and logged rather than
                // thrown to the caller.
                try {
                    if (!websocketThread.isAlive()) {
                        websocketThread.start();
                    }
                } catch (Exception e) {
                    AppLogger.error("HandlerHelper", e.getMessage());
                }
            }
        }

        return websocketHandler;
    }
}
