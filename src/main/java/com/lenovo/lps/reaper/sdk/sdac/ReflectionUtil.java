package com.lenovo.lps.reaper.sdk.sdac;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.lang.reflect.Method;

/**
 * Reflection calls into optional platform and vendor classes, and the device state checks that
 * gate network use.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Calls a static method of the named class; null when the class or method is not there or
     * the call fails.
     */
    public static Object invokeStatic(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            Logger.debug("ReflectionUtil", className + "." + methodName + " unavailable: " + e);
            return null;
        }
    }

    /**
     * Calls a public method without arguments; failures are thrown.
     */
    public static Object invoke(Object target, String methodName) throws Exception {
        return target.getClass().getMethod(methodName).invoke(target);
    }

    /**
     * Calls a public method of the object's class with the given parameter types; failures are
     * thrown.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object... args)
            throws Exception {
        return target.getClass().getMethod(methodName, types).invoke(target, args);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Whether the screen is on (interactive); true when it cannot be told.
     */
    public static boolean isScreenOn(Context context) {
        if (context == null) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    /**
     * Whether this app may use data in the background, i.e. data saver does not restrict it;
     * true when it cannot be told.
     */
    public static boolean isEnabled(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null
                || cm.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
