package com.syteza.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;

/**
 * Reads strings, colors and drawables of the app by resource id where no Context is at hand,
 * through the application context. Formatting follows Context.getString(id, args).
 */
public final class ResourceFormatter {

    private ResourceFormatter() {
    }

    private static Context context() {
        return ContextUtil.getContext();
    }

    public static String getString(int id) {
        return context().getString(id);
    }

    public static String string(int id) {
        return getString(id);
    }

    public static CharSequence getText(int id) {
        return context().getText(id);
    }

    public static String format(int id, Object... args) {
        return context().getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return format(id, args);
    }

    public static String getFormattedString(int id, Object... args) {
        return format(id, args);
    }

    public static int getColor(int id) {
        return context().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return context().getDrawable(id);
    }
}
