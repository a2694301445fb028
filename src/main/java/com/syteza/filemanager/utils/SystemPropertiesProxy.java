/*
 * Reads Android system properties by reflection on android.os.SystemProperties. The class and the
 * two get methods are looked up once, lazily, and cached in static fields guarded by one shared
 * lock, which is also held during each invoke. getProperty returns null on failure and
 * getPropertyWithDefault returns the default. getPropertyReflective skips the cache and looks
 * everything up again on each call.
 */
package com.syteza.filemanager.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesProxy {
    private static Class<?> systemPropertiesClass = null;
    private static Method getMethod = null;
    private static Method getWithDefaultMethod = null;
    /**
     * Guards the class and method caches; the same lock is held while invoking, so lookups are
     * serialised.
     */
    private static Object lock = new Object();

    public static String getProperty(Context context, String key) {
        try {
            String value;
            loadSystemPropertiesClass(context);
            // A key longer than 31 characters returns null without a lookup; a null key passes
            // this check and goes on to the invoke.
            if (key == null || key.length() <= 31) {
                synchronized (lock) {
                    if (getMethod == null) {
                        getMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class});
                    }
                    value = (String) getMethod.invoke((Object) null, new Object[]{key});
                }
                return value;
            }
            return null;
        } catch (Exception ex) {
            // Any exception, including a missing class or method, is logged and turned into a null
            // result.
            AppLogger.errorWithThrowable("SystemPropertiesProxy", "get:" + key, ex);
            return null;
        }
    }

    public static String getPropertyWithDefault(Context context, String key, String useDefault) {
        try {
            loadSystemPropertiesClass(context);
            String value;
            synchronized (lock) {
                if (getWithDefaultMethod == null) {
                    getWithDefaultMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
                }
                value = (String) getWithDefaultMethod.invoke((Object) null, new Object[]{key, useDefault});
            }
            return value;
        } catch (Exception ex) {
            AppLogger.errorWithThrowable("SystemPropertiesProxy", "get:" + key + ", useDefault:" + useDefault, ex);
            // On any failure the caller's default is returned.
            return useDefault;
        }
    }

    public static String getPropertyReflective(String key) {
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            // The Class object is passed as the receiver, which reflection ignores for a static
            // method.
            return String.valueOf(cl.getDeclaredMethod("get", new Class[]{String.class}).invoke(cl, new Object[]{key}));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            return null;
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
            return null;
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    private static void loadSystemPropertiesClass(Context context) throws ClassNotFoundException {
        synchronized (lock) {
            if (systemPropertiesClass == null) {
                // Loaded through the caller's class loader. A ClassNotFoundException leaves the
                // field null and reaches the public callers, which catch it.
                systemPropertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
            }
        }
    }
}
