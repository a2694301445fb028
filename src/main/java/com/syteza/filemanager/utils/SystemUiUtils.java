/*
 * Adjusts an activity's window chrome: hides the soft keyboard, colours the navigation bar,
 * toggles the light-bar bits of the decor view's system UI visibility, and shows or hides system
 * bars through WindowInsetsControllerCompat. Three of the colour setters end in
 * setLightNavigationBar, which reads the current visibility, changes one bit and writes it back.
 * Most methods log and return on a null activity.
 */
package com.syteza.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;

import com.syteza.filemanager.R;

public class SystemUiUtils {
    public static void hideSoftKeyboard(Context context, View view) {
        // The service is looked up by its string name. A null view or a missing manager makes this
        // a no-op, and flags 0 passes no hide options.
        InputMethodManager manager = (InputMethodManager) context.getSystemService("input_method");
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setDefaultNavbarColor(Activity activity) {
        if (activity == null) {
            AppLogger.error("SystemUiUtils", "setNavbarColor : activity is null");
            return;
        }
        Window window = activity.getWindow();
        // Sets the top bit of the window flags before the colour is applied, as
        // setNavbarColorForTheme and setNavbarColor also do.
        window.addFlags(Integer.MIN_VALUE);
        window.setNavigationBarColor(activity.getResources().getColor(R.color.fm_default_navbar_bg));
        // Passes false, so the light bit is cleared for the default colour.
        setLightNavigationBar(activity, false);
    }

    public static void setNavbarColorForTheme(Activity activity, boolean isNightTheme) {
        if (activity == null) {
            AppLogger.error("SystemUiUtils", "setNavbarColor : activity is null");
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(Integer.MIN_VALUE);
        if (isNightTheme) {
            window.setNavigationBarColor(activity.getResources().getColor(R.color.theme_night_navbar_bg));
        } else {
            window.setNavigationBarColor(activity.getResources().getColor(R.color.fm_default_navbar_bg));
        }
        // The night flag is passed on unchanged as the light argument.
        setLightNavigationBar(activity, isNightTheme);
    }

    public static void setLightNavigationBar(Activity activity, boolean isLight) {
        if (activity == null) {
            AppLogger.error("SystemUiUtils", "setLightNavigationBar : activity is null");
            return;
        }
        int vis = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (isLight) {
            // ORs in bit 16; the value is written back below whether or not it changed.
            vis |= 16;
        } else if ((vis & 16) != 0) {
            // -17 is ~16, so only that bit is cleared: for example, 18 & -17 = 2.
            vis &= -17;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(vis);
    }

    public static void setLightStatusBar(Activity activity, boolean isLight) {
        if (activity == null) {
            AppLogger.error("SystemUiUtils", "setLightStatusBar : activity is null");
            return;
        }
        int vis = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (isLight) {
            // Same pattern as the navigation bar, here on bit 8192.
            vis |= 8192;
        } else if ((vis & 8192) != 0) {
            // -8193 is ~8192: for example, 8208 & -8193 = 16.
            vis &= -8193;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(vis);
    }

    public static void applyThemeNavbar(Activity activity) {
        if (activity == null) {
            AppLogger.error("SystemUiUtils", "setNavbarColor : activity is null");
            return;
        }
        // The colour is the same in both themes; only the light bit depends on
        // ThemeUtil.Companion.isDarkMode.
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.theme_night_preference_group_bg_dark_color));
        // Dark mode clears the light bit, and any other mode sets it.
        if (ThemeUtil.Companion.isDarkMode(activity)) {
            setLightNavigationBar(activity, false);
        } else {
            setLightNavigationBar(activity, true);
        }
    }

    public static void setNavbarColor(Activity activity, @ColorInt int color) {
        if (activity == null) {
            AppLogger.error("SystemUiUtils", "setNavbarColor : activity is null");
            return;
        }
        Window window = activity.getWindow();
        // Unlike the themed setters, this leaves the light bit untouched.
        window.addFlags(Integer.MIN_VALUE);
        window.setNavigationBarColor(color);
    }

    /** Shows or hides the navigation bar of the activity, as setStatusBarVisible does the status bar. */
    public static void setNavigationBarVisible(Activity activity, boolean visible) {
        setSystemBarsVisible(activity, androidx.core.view.WindowInsetsCompat.Type.navigationBars(), visible);
    }

    /**
     * Shows or hides the given system bars (WindowInsetsCompat.Type) of the activity; hidden bars come
     * back for a moment on a swipe. A null or finishing activity is left alone.
     */
    public static void setSystemBarsVisible(Activity activity, int types, boolean visible) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        androidx.core.view.WindowInsetsControllerCompat controller =
                androidx.core.view.WindowCompat.getInsetsController(window, window.getDecorView());
        if (visible) {
            // Showing does not reset the swipe behaviour that an earlier hide set on the
            // controller.
            controller.show(types);
        } else {
            controller.setSystemBarsBehavior(
                    androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(types);
        }
    }
}
