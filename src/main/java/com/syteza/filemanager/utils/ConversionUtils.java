/*
 * Static helpers that turn raw values into display text and back: byte counts into strings with a
 * unit suffix, epoch millis into formatted dates, dp and px into each other, and strings into
 * numbers or booleans that fall back quietly on bad input.
 */
package com.syteza.filemanager.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConversionUtils {

	public static final String DATE_FORMAT_DAY = "yyyy-M-d";

	public static final String DATE_FORMAT_DAY2 = "yyyy/M/d";

	protected static final String DATE_FORMAT = "yyyy/M/d H:mm";

	public static final String DATE_FORMAT_DAY_TIME = "HH:mm";

	/**
	 * Values from 0 to 1023 print as whole bytes. Larger values pick their unit by range, and
	 * count sets the number of decimals, but from 100 units up the fraction is cut off. Example:
	 * 1536 with count 1 gives 1.5 plus the KB string, and 150 MiB gives 150 plus the MB string.
	 */
	public static String formatFileSize(final Context context, final long length, final int count) {
		String retx = null;
		String tempFormat = "%." + count + "f";

		if (length >= 0 && length < 1024) {
			retx = length + context.getString(com.syteza.filemanager.R.string.B);
		} else {
			String units = null;
			double unitl = 0;
			if (length >= 1024 && length < 1024 * 1024) {
				units = context.getString(com.syteza.filemanager.R.string.KB);
				unitl = length / 1024.0;
			} else if (length >= 1024 * 1024 && length < 1024 * 1024 * 1024) {
				units = context.getString(com.syteza.filemanager.R.string.MB);
				unitl = length / 1024.0 / 1024;
			} else if (length >= 1024 * 1024 * 1024 && length < 1024 * 1024 * 1024 * 1024L) {
				units = context.getString(com.syteza.filemanager.R.string.GB);
				unitl = length / 1024.0 / 1024 / 1024;
			} else {
				units = context.getString(com.syteza.filemanager.R.string.TB);
				unitl = length / 1024.0 / 1024 / 1024 / 1024;
			}

			if (unitl >= 100.0) {
				retx = (int) unitl + units;
			} else {
				retx = String.format(tempFormat, unitl) + units;
			}
		}
		return retx;
	}

	public static String millisToUTCDate(Long millis) {
		return millisToUTCDate(millis, DATE_FORMAT);
	}

	/**
	 * A null millis returns null; the date is formatted in the device's default locale and time
	 * zone.
	 */
	public static String millisToUTCDate(Long millis, String formate) {
		if (millis == null)
			return null;
		Date date = new Date(millis);
		SimpleDateFormat df = new SimpleDateFormat(formate, Locale.getDefault());
		df.setTimeZone(TimeZone.getDefault());
		return df.format(date);
	}

	/**
	 * Adding 0.5 before the cast rounds non-negative results to the nearest pixel: density 2.0 and
	 * 10.3 dp give 21.1, so 21.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Null or non-numeric input throws inside the try and yields 0.
	 */
	public static int convertInteger(String valueStr) {
		int rate = 0;
		try {
			rate = Integer.valueOf(valueStr.trim());
		} catch (Exception e) {
		}
		return rate;
	}

	public static long convertLong(String valueStr) {
		long rate = 0;
		try {
			rate = Long.valueOf(valueStr.trim());
		} catch (Exception e) {
		}
		return rate;
	}

	/**
	 * Non-null text yields true only if it equals true ignoring case, and false otherwise; def
	 * survives only when valueStr is null.
	 */
	public static boolean convertBoolean(String valueStr, boolean def) {
		boolean ret = def;
		try {
			ret = Boolean.parseBoolean(valueStr.trim());
		} catch (Exception e) {
		}
		return ret;
	}

}
