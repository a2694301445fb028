/*
 * Process-wide static holder for the Application, its debuggable flag, a main-thread Handler and a
 * keep-alive flag. init must run first: before it, application is null, so getResources and
 * getSystemService throw NullPointerException and isDebuggable returns false.
 */
package com.syteza.filemanager;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class AppGlobals {
    private static Application application;
    private static boolean debuggable;
    public static Boolean initialFlag = false;
    private static WeakReference<Activity> currentActivity;
    private static int counter = 0;

    public static Application getApplication() {
        return application;
    }

    /**
     * Returns null both when no reference is set and when the referenced activity has been
     * garbage-collected.
     */
    public static Activity getCurrentActivity() {
        if (currentActivity == null){
            return null;
        }
        return currentActivity.get();
    }

    public static Handler getMainHandler(){
        return mainHandler;
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static Object getSystemService(String name) {
        return application.getSystemService(name);
    }

    public static void init(Application app) {
        application = app;
        initDebuggable();
    }

    private static void initDebuggable() {
        // Reads the FLAG_DEBUGGABLE bit from the manifest-derived application flags.
        debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Created at class load and bound to the main looper whatever thread loads the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the runnable inline when already on the main thread, else posts it, and ignores null.
     * The lock only serializes this dispatch, not the execution of posted runnables.
     */
    public static synchronized void runOnUiThread(final Runnable runnable) {
        if (runnable != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }

    private static boolean keepAlive = false;
    public static boolean isKeepAlive(){
        return keepAlive;
    }

    public static void setKeepAlive(boolean keep){
        keepAlive = keep;
    }
}
