package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.utils.AppLogger;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Expects "year/month/day" with a 1-based month, e.g. "2024/3/5"; leading zeros are accepted
     * by parseInt.
     */
    public static boolean isToday(String str) {
        if (str == null) {
            return false;
        }
        String[] split = str.split("/");
        if (split.length != 3) {
            return false;
        }
        String str2 = split[0];
        String str3 = split[1];
        String str4 = split[2];
        try {
            Calendar calendar = Calendar.getInstance();
            // MONTH is 0-based, hence +1.
            int i2 = calendar.get(Calendar.YEAR);
            int i3 = calendar.get(Calendar.MONTH) + 1;
            int i4 = calendar.get(Calendar.DAY_OF_MONTH);

            return i2 == Integer.parseInt(str2) && i3 == Integer.parseInt(str3) && i4 == Integer.parseInt(str4);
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
        String str2 = split[0];
        String str3 = split[1];
        String str4 = split[2];
        try {
            Calendar calendar = Calendar.getInstance();
            // Steps back exactly 24 hours, which can land on the wrong date across a
            // daylight-saving change.
            calendar.setTimeInMillis(calendar.getTimeInMillis() - 86400000);
            int i2 = calendar.get(Calendar.YEAR);
            int i3 = calendar.get(Calendar.MONTH) + 1;
            int i4 = calendar.get(Calendar.DAY_OF_MONTH);
            return i2 == Integer.parseInt(str2) && i3 == Integer.parseInt(str3) && i4 == Integer.parseInt(str4);
        } catch (Exception e) {
            AppLogger.warnAgain("DateUtils", e.getMessage());
            return false;
        }
    }

    /**
     * 获取相对今天偏移 day 天的日期 0 点0分
     */
    public static long getDayStartMillis(int day) {
        Calendar calendar = Calendar.getInstance();

        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // MILLISECOND is not reset, so the result keeps the current time's milliseconds.
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

}
