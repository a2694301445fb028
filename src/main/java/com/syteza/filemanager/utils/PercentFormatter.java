/*
 * Formats values as percent text with DecimalFormat. Null, blank or unparseable input falls back
 * to "0.00%".
 */
package com.syteza.filemanager.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PercentFormatter {
    /**
     * Serves as both the fallback text and the default pattern. As a pattern it multiplies by 100
     * and keeps two decimals, so 0.1234 becomes "12.34%".
     */
    public static String defaultPercent = "0.00%";

    public static String formatPercent(String percentFormat, Object value) {
        try {
            if (isEmptyValue(value)) {
                return defaultPercent;
            }
            DecimalFormat percentFormatter = getDecimalFormat(percentFormat);
            // BigDecimal parses the value's text. Text such as "abc", or an invalid pattern above,
            // throws and is caught into the default.
            BigDecimal percent = new BigDecimal(value.toString());
            return percentFormatter.format(percent);
        } catch (Exception e) {
            return defaultPercent;
        }
    }

    public static String formatDefaultPercent(Object value) {
        return formatPercent(defaultPercent,value);
    }

    private static DecimalFormat cachedFormat;

    private static DecimalFormat getDecimalFormat(String percentFormat) {
        if (cachedFormat == null) {
            return new DecimalFormat(percentFormat);
        } else {
            cachedFormat.applyPattern(percentFormat);
            return cachedFormat;
        }
    }

    public static boolean isEmptyValue(Object v) {
        if (v == null) {
            return true;
        }
        String vs = v.toString().trim();
        // Text made only of whitespace counts as empty.
        return vs.isEmpty();
    }
}
