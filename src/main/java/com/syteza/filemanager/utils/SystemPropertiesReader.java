/*
 * Resolves android.os.SystemProperties methods once in a static initializer and reads properties
 * through the cached two-argument get, falling back to the given default.
 */
package com.syteza.filemanager.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesReader {
	private static String tag = "SysProp";
	private static Method getMethod;
	private static Method setMethod;

	static {
		try {
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method[] methods = cls.getMethods();
			// Every public method of the class is logged at error level while scanning.
			AppLogger.error(tag, "Methods are: ");
			for (Method method : methods) {
				AppLogger.error(tag, "\t" + method);
				String methodName = method.getName();
				// Among the "get" overloads, only the two-argument one is kept.
				if (methodName.equals("get") && method.getParameterTypes().length == 2) {
					getMethod = method;
				} else if (methodName.equals("set")) {
					// Each method named set replaces the previous one, so the last one returned by
					// getMethods is kept.
					setMethod = method;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getProperty(String key, String defaultValue) {
		try {
			return (String) getMethod.invoke(null, key, defaultValue);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught reflection exceptions.
		return defaultValue;
	}

}
