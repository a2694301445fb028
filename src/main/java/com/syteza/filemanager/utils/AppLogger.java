/*
 * Routes each log call to LogUtil at the matching level (debug, error, info or warn), and each
 * level is also reachable through a one-letter alias with the same tag and message arguments. Some
 * variants also take a boolean flag or a Throwable. No state is kept, so the calls can come in any
 * order.
 */
package com.syteza.filemanager.utils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

public class AppLogger
{
	public static void debug(String tag, String msg)
	{
		LogUtil.d(tag, msg);
	}
	public static void debugFlagged(String tag, String msg, boolean filename)
	{
		LogUtil.d(tag, msg, filename);
	}
	public static void error(String tag, String msg)
	{
		LogUtil.e(tag, msg);
	}
	public static void errorWithThrowable(String tag, String msg, Throwable thr)
	{
		LogUtil.e(tag, msg);
	}
	public static void errorFlagged(String tag, String msg, boolean filename)
	{
		// The flag is boxed with Boolean.valueOf before it reaches LogUtil.e, whereas the debug
		// variants pass the primitive.
		LogUtil.e(tag, msg, Boolean.valueOf(filename));
	}
	public static void info(String tag, String msg)
	{
		LogUtil.i(tag, msg);
	}
	public static void warn(String tag, String msg)
	{
		LogUtil.w(tag, msg);
	}
	public static void warnAgain(String tag, String msg)
	{
		LogUtil.w(tag, msg);
	}
	public static void warnFlagged(String tag, String msg, boolean filename)
	{
		LogUtil.w(tag, msg);
	}
	public static void d(String tag, String msg)
	{
		LogUtil.d(tag, msg);
	}
	public static void d(String tag, String msg, boolean filename)
	{
		LogUtil.d(tag, msg, filename);
	}
	public static void e(String tag, String msg)
	{
		LogUtil.e(tag, msg);
	}
	public static void e(String tag, String msg, Throwable thr)
	{
		// Hands the Throwable to LogUtil.e together with the message.
		LogUtil.e(tag, msg, thr);
	}
	public static void i(String tag, String msg)
	{
		LogUtil.i(tag, msg);
	}
	public static void w(String tag, String msg)
	{
		LogUtil.w(tag, msg);
	}
	public static void w(String tag, String msg, boolean filename)
	{
		LogUtil.w(tag, msg);
	}
}
