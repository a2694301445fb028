package com.syteza.filemanager;

import android.content.Context;

import androidx.startup.InitializationProvider;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;

import java.lang.reflect.Field;

import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.Robolectric;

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
}
