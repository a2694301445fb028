/*
 * Decimal arithmetic and formatting helpers that turn any object into a BigDecimal through
 * toString, so a double such as 0.1 is read as the text "0.1" rather than its binary value. Add,
 * subtract, multiply and divide return double results, and addOver, subtractOver and halfUp return
 * plain, non-scientific strings through numberWithoutScient. The pattern constants act both as
 * DecimalFormat patterns and as default values, such as "0.00" used as a starting zero.
 */
package com.syteza.filemanager.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 此类描述的是：
 *doubleValue和intValue方法他们的底层都是用了强制类型转化（double-》int）（BigDecimal-》int）
 */
public class NumberUtils {
    public static String FORMAT_INTEGER = "0";
    public static String FORMAT_FRACTION_ONE = "0.0";
    public static String FORMAT_FRACTION_TWO = "0.00";
    public static String FORMAT_FRACTION_TWOPERCENT = "0.00%";// 两位小数点 加百分号
    private static String FORMAT_FRACTION_FOUR = "0.0000";
    public static String FORMAT_FRACTION_TEN = "0.0000000000";
    private static String FORMAT_FRACTION_THREE = "0.000";
    private static String FORMAT_SL = "0.00##";
    /**
     * getInstance reuses this formatter through applyPattern only when it is non-null; while it is
     * null, each call builds a new DecimalFormat.
     */
    private static DecimalFormat decimalFormat;

    private static DecimalFormat getInstance(String regex) {
        if (decimalFormat == null)
            return new DecimalFormat(regex);
        decimalFormat.applyPattern(regex);
        return decimalFormat;
    }

    /**
     * Returns 0.0 for null; "1E+3" becomes "1000" and then 1000.0, while non-numeric text throws
     * NumberFormatException.
     */
    public static Double parseNumber(Object number) {
        if (number == null)
            return 0d;
        BigDecimal bd = new BigDecimal(numberWithoutScient(number.toString()));
        return bd.doubleValue();
    }

    public static String formatNumber(Object number) {
        return formatNumber(NumberUtils.FORMAT_FRACTION_TWO, number);
    }

    public static String formatNumberFour(Object number) {
        return formatNumber(NumberUtils.FORMAT_FRACTION_FOUR, number);
    }

    public static String formatNumberTen(Object number) {
        return formatNumber(NumberUtils.FORMAT_FRACTION_TEN, number);
    }

    public static String formatNumberSL(Object number) {
        return formatNumber(NumberUtils.FORMAT_FRACTION_TWOPERCENT, number);
    }

    /**
     * Null, whitespace-only or unparsable input returns the literal string "0.00%". Otherwise, for
     * example, pattern "0.00%" with 0.1234 gives "12.34%".
     */
    public static String formatNumber(String regex, Object number) {
        try {
            if (isEmpty(number)) {
                return FORMAT_FRACTION_TWOPERCENT;
            }
            return getInstance(regex).format(new BigDecimal(number.toString()));
        } catch (Exception e) {
            return FORMAT_FRACTION_TWOPERCENT;
        }
    }

    /**
     * An empty or null string gives "0"; "1.5E3" gives "1500".
     */
    public static String numberWithoutScient(String numberStr) {
        if (TextUtils.isEmpty(numberStr))
            return FORMAT_INTEGER;
        return new BigDecimal(numberStr).toPlainString();
    }

    /**
     * Because the operands are parsed from their text, subtract(0.3, 0.1) gives 0.2 and not
     * 0.19999999999999998; a null operand throws NullPointerException.
     */
    public static Double subtract(Object v1, Object v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.subtract(b2).doubleValue();
    }

    public static Double multiply(Object v1, Object v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.multiply(b2).doubleValue();
    }

    public static Double divide(Object v1, Object v2) {
        return divide(v1, v2, 2);
    }

    public static Double divides(Object v1, Object v2) {
        return divide(v1, v2, 6);
    }

    /**
     * A negative scale returns 0.0, parsed from "0.00". HALF_UP rounding makes divide(2, 3) give
     * 0.67, and a zero divisor throws ArithmeticException.
     */
    public static Double divide(Object v1, Object v2, int scale) {
        if (scale < 0) {
            return new Double(NumberUtils.FORMAT_FRACTION_TWO);
        }
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static Double add(Object v1, Object v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.add(b2).doubleValue();
    }

    /**
     * String concatenation turns null into "null", which BigDecimal rejects with
     * NumberFormatException.
     */
    public static Double addnew(Object v1, Object v2) {
        BigDecimal b1 = new BigDecimal(v1 + "");
        BigDecimal b2 = new BigDecimal(v2 + "");
        return b1.add(b2).doubleValue();
    }

    /**
     * Starting from 0.00 keeps the scale at least 2: addOver(1, 2) gives "3.00", and no arguments
     * gives "0.00".
     */
    public static String addOver(Object... numbers) {
        BigDecimal hj = new BigDecimal(NumberUtils.FORMAT_FRACTION_TWO);
        for (Object number : numbers) {
            BigDecimal temp = new BigDecimal(number.toString());
            hj = hj.add(temp);
        }
        return numberWithoutScient(hj.toString());
    }

    /**
     * The first argument is the minuend and the rest are subtracted in order; an empty argument
     * list throws ArrayIndexOutOfBoundsException.
     */
    public static String subtractOver(Object... numbers) {
        BigDecimal hj = new BigDecimal(numbers[0].toString());
        for (int i = 1; i < numbers.length; i++) {
            BigDecimal temp = new BigDecimal(numbers[i].toString());
            hj = hj.subtract(temp);
        }
        return numberWithoutScient(hj.toString());
    }

    public static String halfUp(String number) {
        try {
            // "2.345" becomes "2.35"; any parse failure returns "".
            return numberWithoutScient(new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        } catch (Exception e) {
            return "";
        }
    }

    public static double getDouble(String str) {
        if (TextUtils.isEmpty(str))
            return 0;
        double d = 0;
        try {
            // Unparsable text is swallowed, leaving the result at 0.
            d = Double.valueOf(str);
        } catch (Exception e) {
        }
        return d;
    }

    public static String getBaiwan(String str) {
        BigDecimal bd = new BigDecimal(str);
        String Strs = bd.toPlainString();// 转化为不科学计数法
        // String.format uses the default locale, so the decimal separator can vary; "1234.5" gives
        // "1234.50" under a dot-decimal locale.
        return String.format("%.2f", Double.valueOf(Double.valueOf(Strs)));
    }

    /**
     * 字符串是否为空 null""空格
     */
    public static boolean isEmpty(Object string) {
        if (string == null)
            return true;
        // Whitespace-only text counts as empty.
        return string.toString().trim().isEmpty();
    }
}
