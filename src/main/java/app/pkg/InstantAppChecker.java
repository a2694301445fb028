/*
 * Answers whether the app runs as an instant app and caches the answer in two static fields, keyed
 * by the application context. The method is synchronized, so the context and the result are read
 * and written together.
 */
package app.pkg;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Build;

public class InstantAppChecker {


    private static Context appContext = null;
    @Nullable private static Boolean cachedResult = null;

    public static synchronized boolean isInstantApp(@NonNull Context paramContext) {
        Context localContext = paramContext.getApplicationContext();
        // The cache is used only when the stored context is the same object as this call's
        // application context. A different context forces a fresh check.
        if (InstantAppChecker.appContext != null && InstantAppChecker.cachedResult != null && InstantAppChecker.appContext == localContext) {
            return InstantAppChecker.cachedResult.booleanValue();
        }

        InstantAppChecker.cachedResult = null;
        // From Android O on, the package manager answers directly. Older releases count as instant
        // only if the caller's class loader can load the instant-apps runtime class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            InstantAppChecker.cachedResult = Boolean.valueOf(localContext.getPackageManager().isInstantApp());
        } else {
            try {
                paramContext.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                InstantAppChecker.cachedResult = Boolean.TRUE;
            } catch(ClassNotFoundException ignored) {
                InstantAppChecker.cachedResult = Boolean.FALSE;
            }
        }

        // The context is stored after the result, so the check at the top finds both fields set
        // together.
        InstantAppChecker.appContext = localContext;
        return ((boolean)InstantAppChecker.cachedResult);
    }

}
