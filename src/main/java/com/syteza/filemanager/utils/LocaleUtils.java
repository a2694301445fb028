/*
 * Switches a Resources object's locale to Simplified Chinese in place and hands the same object
 * back.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtils {
    public static Resources applySimplifiedChinese(Context context, Resources res) {
        Configuration config = res.getConfiguration();
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        // The current display metrics are passed back unchanged, so only the locale differs.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
