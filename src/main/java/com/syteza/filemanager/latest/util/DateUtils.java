/*
 * Date helpers that work on the device's default calendar and time zone. Two predicates check
 * whether a "year/month/day" string names the current date or the date 24 hours ago. A third
 * method returns epoch milliseconds for the start of a day offset from today.
 */
package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.utils.AppLogger;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Needs exactly three slash-separated parts, year first and month counted from 1. Each part
     * goes through Integer.parseInt, so "05" and "5" compare equal. A non-numeric part throws, is
     * logged, and yields false.
     */
    public static boolean isToday(String str) {
        if (str == null) {
            return false;
        }
        String[] split = str.split("/");
        if (split.length != 3) {
            return false;
        }
        String year = split[0];
        String month = split[1];
        String day = split[2];
        try {
            Calendar calendar = Calendar.getInstance();
            // MONTH is 0-based, hence +1.
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            return currentYear == Integer.parseInt(year) && currentMonth == Integer.parseInt(month) && currentDay == Integer.parseInt(day);
        } catch (Exception e) {
            AppLogger.warnAgain("DateUtils", e.getMessage());
            return false;
        }
    }

    public static boolean isYesterday(String str) {
        if (str == null) {
            return false;
        }
        String[] split = str.split("/");
        if (split.length != 3) {
            return false;
        }
        String year = split[0];
        String month = split[1];
        String day = split[2];
        try {
            Calendar calendar = Calendar.getInstance();
            // Steps back 86400000 ms, which is 24 hours, from the current instant. The date read
            // afterwards is therefore the one 24 hours ago, not a calendar-day subtraction.
            calendar.setTimeInMillis(calendar.getTimeInMillis() - 86400000);
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            return currentYear == Integer.parseInt(year) && currentMonth == Integer.parseInt(month) && currentDay == Integer.parseInt(day);
        } catch (Exception e) {
            AppLogger.warnAgain("DateUtils", e.getMessage());
            return false;
        }
    }

    /**
     * 获取相对今天偏移 day 天的日期 0 点0分
     */
    public static long getDayStartMillis(int day) {
        // day is added as a date offset, so 0 gives today's midnight and -1 gives yesterday's
        // midnight. Calendar.add rolls over month and year boundaries.
        Calendar calendar = Calendar.getInstance();

        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

}
