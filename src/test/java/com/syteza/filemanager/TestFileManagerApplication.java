package com.syteza.filemanager;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManagerGlobal;

import androidx.startup.InitializationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.utils.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import localserver.LocalServer;

import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric takes Test + the manifest's application class from the test tree: it creates the
 * application anew for every test in one JVM, so Koin's global context must be free each time, and
 * ContextUtil (which keeps the first context it is given) must take the new application. Android
 * creates the manifest's androidx.startup provider (which runs the initializers that its entry names,
 * WorkManager's) before the application's onCreate; Robolectric creates a provider only on first use
 * and leaves the application's process name unset.
 */
public class TestFileManagerApplication extends FileManagerApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // a new process starts with the platform's handler (which ends it) as its default uncaught-exception handler
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        });
        ContextFunctionsKt.stopKoin();
        try {
            Field app = ContextUtil.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Android names the app's process after its package when the manifest names none; WorkManager runs work only there.
        getApplicationInfo().processName = getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        super.onCreate();
    }

    /**
     * Robolectric ends each test by calling this on the main thread, then resets the main looper; the app's
     * threads live on and may post to it again. The test's activities were left open and their windows
     * attached, so such a post could lay a window out in the next test, even in its setup before its
     * application exists. The test's end ends the app as Android ends it: its activities are destroyed,
     * its windows removed, the local servers stopped and the report thread ended.
     */
    @Override
    public void onTerminate() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Map<?, ?> launched = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mActivities");
        for (Object record : new ArrayList<>(launched.values())) {
            Activity activity = ReflectionHelpers.getField(record, "activity");
            if (activity.isDestroyed()) continue;
            if (activity.isResumed()) instrumentation.callActivityOnPause(activity);
            ReflectionHelpers.callInstanceMethod(activity, "performStop",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test end"));
            instrumentation.callActivityOnDestroy(activity);
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
        LocalServer.stopAll();
        // the report thread ends with the process, so no event of this test runs into the next one's app
        Handler report = ReflectionHelpers.getStaticField(Tracker.class, "handler");
        if (report != null) {
            report.getLooper().quit();
            try {
                report.getLooper().getThread().join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ReflectionHelpers.setStaticField(Tracker.class, "handler", null);
        }
        super.onTerminate();
    }
}
