/*
 * Wrappers over Java reflection that load classes by name, call methods and read or write public
 * fields, returning a default instead of throwing. Calls by name first pass hasMethod, which
 * checks only the name among methods the class itself declares, then resolve the exact public
 * signature. Field helpers use Class.forName(cls).getField and fall back to -1, "", 0.0 or null.
 * Several catch blocks log through AppLogger; the rest discard the exception.
 */
package com.syteza.filemanager.utils.sdac;

import com.syteza.filemanager.utils.AppLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /**
     * The Class object is passed as receiver, which reflection ignores for static methods. Any
     * failure, including a wrong parameter list, gives null, as does a void method.
     */
    public static Object invokeClass(String className, String singleMethodName, Class<?>[] paramerters,
            Object... params) {
        try {
            Class<?> clazz = Class.forName(className);
            if (hasMethod(clazz, singleMethodName)) {
                Method method = clazz.getMethod(singleMethodName, paramerters);
                return method.invoke(clazz, params);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        } catch (Exception e) {
        }
        return null;
    }

    public static Object invoke(Object obj, String methodName, Class<?>[] paramerters, Object... params) {
        try {
            // Only methods declared by obj's own class pass hasMethod, so a method known only from
            // a superclass gives null.
            if (hasMethod(obj.getClass(), methodName)) {
                Method method = obj.getClass().getMethod(methodName, paramerters);
                return method.invoke(obj, params);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static Object invoke(Object obj, String methodName) {
        try {
            if (hasMethod(obj.getClass(), methodName)) {
                Method method = obj.getClass().getMethod(methodName);
                return method.invoke(obj);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Matches by name alone, so any overload counts; getDeclaredMethods covers all access levels
     * but not inherited methods.
     */
    public static boolean hasMethod(Class<?> cls, String m) {
        try {
            Method[] all = cls.getDeclaredMethods();
            for (Method method : all) {
                if (m.equals(method.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, m, e);
        }
        return false;
    }

    /**
     * Finds public methods, declared or inherited; null replaces NoSuchMethodException.
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?>[] paramerters) {
        Method method = null;
        try {
            method = cls.getMethod(methodName, paramerters);
        } catch (NoSuchMethodException e) {
        }
        return method;
    }

    /**
     * Null means failure, a void method or a null return; only exception types outside the three
     * listed are logged.
     */
    public static Object invoke(Object obj, Method m, Object... params) {
        try {
            return m.invoke(obj, params);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        } catch (Exception e) {
            AppLogger.e(TAG, "" + m, e);
        }
        return null;
    }

    public static Method getMethod(Class<?> cls, String methodname) {
        Method method = null;
        try {
            method = cls.getMethod(methodname);
        } catch (NoSuchMethodException e) {
        }
        return method;
    }

    public static Object invoke(Object obj, Method m) {
        try {
            return m.invoke(obj);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        } catch (Exception e) {
            AppLogger.e(TAG, "" + m, e);
        }
        return null;
    }

    public static int getPublicFiledInt(String cls, String filed, Object obj) {
        // A field holding -1 gives the same result as a failed lookup; getInt also widens byte,
        // short and char fields.
        int intValue = -1;
        try {
            Field field = (Class.forName(cls).getField(filed));
            intValue = field.getInt(obj);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
            AppLogger.e(TAG, cls + "." + filed, e);
        }
        return intValue;
    }

    public static long getPublicFiledLong(String cls, String filed, Object obj) {
        // Same -1 convention; getLong widens smaller integer fields.
        long longValue = -1l;
        try {
            Field field = Class.forName(cls).getField(filed);
            longValue = field.getLong(obj);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
            AppLogger.e(TAG, cls + "." + filed, e);
        }
        return longValue;
    }

    public static String getPuclicFiledString(String cls, String filed, Object obj) {
        String striginValue = "";
        try {
            Field field = Class.forName(cls).getField(filed);
            Object object = field.get(obj);
            // A field holding null makes toString throw; the generic catch logs it and "" is
            // returned.
            striginValue = object.toString();
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
            AppLogger.e(TAG, cls + "." + filed, e);
        }
        return striginValue;
    }

    public static double getPuclicFiledDouble(String cls, String filed, Object obj) {
        // 0.0 marks failure; getDouble widens int, long and float fields.
        double doubleValue = 0.0;
        try {
            Field field = Class.forName(cls).getField(filed);
            doubleValue = field.getDouble(obj);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
            AppLogger.e(TAG, cls + "." + filed, e);
        }
        return doubleValue;
    }

    /**
     * Failures leave the field unchanged and nothing reaches the caller; a final field ends in the
     * silent IllegalAccessException branch.
     */
    public static void setPuclicFiledDouble(String cls, String filed, Object obj,double value) {
        try {
            Field field = Class.forName(cls).getField(filed);
            field.setDouble(obj, value);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
            AppLogger.e(TAG, cls + "." + filed, e);
        }
    }

    public static Object getPuclicFiledObj(String cls, String filed, Object obj) {
        // Null is returned both on failure and when the field holds null.
        Object objValue = null;
        try {
            Field field = Class.forName(cls).getField(filed);
            objValue = field.get(obj);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
            AppLogger.e(TAG, cls + "." + filed, e);
        }
        return objValue;
    }

}
