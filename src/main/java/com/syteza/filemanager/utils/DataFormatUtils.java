/*
 * Small parsing and formatting helpers: lenient string-to-boolean and string-to-int conversion,
 * file sizes in binary units, dp-to-pixel conversion, and timestamp text in the default locale and
 * time zone.
 */
package com.syteza.filemanager.utils;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DataFormatUtils {

    public static boolean parseBoolean(String str,boolean deftVal){
        boolean value=deftVal;
        try {
            // A null str throws on trim; that is caught and deftVal is returned. Any non-null text
            // other than "true" (in any case) returns false, not deftVal.
            value=Boolean.parseBoolean(str.trim());
        } catch (Exception e) {
        }
        return value;
    }


    public static int parseInt(String str){
        int value=0;
        try {
            // Null, blank or non-numeric text, and values outside the int range, all yield 0.
            value=Integer.valueOf(str.trim());
        } catch (Exception e) {
        }
        return value;
    }


    /**
     * 按照大小的byte、kb、MB、GB、TB格式化文件大小
     * @param size 文件大小，byte为单位
     * @param decimalsCount 数值保留的小数位
     */
    public static String formatFileSize(Context context,long size,int decimalsCount){
        StringBuilder result =  new StringBuilder();
        double doubleSize = 0;
        String unit;
        StringBuilder decimalPlace = new StringBuilder();
        decimalPlace.append("%.");
        decimalPlace.append(decimalsCount);
        decimalPlace.append("f");
        // For decimalsCount 2 this builds "%.2f"; each branch appends its unit text after it.
        String defaultResult = decimalPlace.toString();

        if (size >= 0 && size < 1024) {
            result.append(size);
            result.append(context.getString(R.string.byted_str));
            return result.toString();
        } else if (size >= 1024 && size < 1024 * 1024) {
            // Each branch leaves doubleSize one 1024 step short of its unit, and the shared
            // division below completes it.
            doubleSize = (double) size;
            unit = context.getString(R.string.kilo_byte_str);
            result.append(defaultResult);
            result.append(unit);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            doubleSize = (double) size / 1024;
            unit = context.getString(R.string.mega_byte_str);
            result.append(defaultResult);
            result.append(unit);
        } else if (size >= 1024 * 1024 * 1024 && size < (long) 1024 * 1024 * 1024 * 1024) {
            doubleSize = (double) size / (1024 * 1024);
            unit = context.getString(R.string.giga_byte_str);
            result.append(defaultResult);
            result.append(unit);
        } else {
            doubleSize = (double) size / (1024 * 1024 * 1024);
            unit = context.getString(R.string.tera_byte_str);
            result.append(defaultResult);
            result.append(unit);
        }

        // Example: 1,572,864 bytes takes the MB branch, 1,572,864 / 1024 = 1536, then / 1024 =
        // 1.5, which gives "1.50" plus the MB text for two decimals.
        doubleSize = doubleSize / 1024;
        // A value of 100 or more drops its decimals: 153,600 bytes becomes 150 and prints as "150"
        // plus the KB text.
        if (doubleSize >= 100) {//大于3位数，舍弃多余位数
            result =new StringBuilder();
            result.append((int)doubleSize);
            result.append(unit);
            return result.toString();
        }
        return String.format(result.toString(), doubleSize);
    }


    /**
     * 将dp转化为px
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 时间戳转化成日期格式：2022/2/22 15:00
     *
     * @param dateTime 时间戳
     */
    public static String formatDateTime(Long dateTime) {
        String format = "yyyy/M/d H:mm";
        return formatDate(dateTime, format);
    }


    /**
     * 格式化日期
     *
     * @param dateTime 时间戳
     * @param format   格式
     */
    public static String formatDate(Long dateTime, String format) {
        if (dateTime == null) {
            // A null timestamp gives null rather than text.
            return null;
        }
        Date date = new Date(dateTime);
        // A new formatter is built on each call. The "yyyy/M/d H:mm" pattern prints month, day and
        // hour without leading zeros.
        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(date);
    }

}
