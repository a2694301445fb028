/*
 * Reports whether this is the first call on the device's current calendar day. It compares today's
 * yyyy-MM-dd string with the one saved in private preferences, and saves today's date when they
 * differ.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyCheck {

    private static final String PREFS_NAME = "MyPrefs";
    private static final String DATE_KEY = "date_key";

    public static boolean isFirstTimeToday(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // SimpleDateFormat uses the default time zone, so "today" is the device's local date, and
        // a changed zone can make the same day count as new again.
        String todayDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String savedDateStr = prefs.getString(DATE_KEY, null);
        if (todayDateStr.equals(savedDateStr)) {
            // 今天已经记录过
            return false;
        } else {
            // 今天第一次,记录今天的日期
            prefs.edit().putString(DATE_KEY, todayDateStr).apply();
            return true;
        }
    }
}
