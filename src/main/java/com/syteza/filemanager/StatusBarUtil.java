/*
 * Static helpers that set the status bar colour and icon shade of a window or activity. Most of
 * them clear the translucent-status flag and add the flag for drawing system bar backgrounds, so
 * that setStatusBarColor takes effect. They set the colour from API 21, then call
 * setDarkStatusIcon3_0 from API 23 to choose dark or light icons. setStatus instead makes the bar
 * transparent, with the content laid out beneath it.
 */
package com.syteza.filemanager;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * 设置黑底白字的状态栏
     * @param darkcolor 设置为深色的颜色
     */
    public static void setStatusBarDark(Window window,int darkcolor){
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0
            window.setStatusBarColor(darkcolor);
        }
        // Passing false clears the light-status-bar flag, which gives light icons against the dark
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0
            setDarkStatusIcon3_0(window, false); //字体白色
        }

    }
    /**
     * 设置白底黑字的状态栏
     */
    public static void setStatusBarWhite(Window window){
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 0xFFFFFFFF is opaque white in ARGB; the icons are then made dark so they stay
            // visible on it.
            int statusColor = 0xFFFFFFFF;
            window.setStatusBarColor(statusColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0
            setDarkStatusIcon3_0(window, true); // 字体黑色
        }

    }
    /**
     * Unlike the other setters, this one adds the translucent-status flag instead of clearing it,
     * and does not add the system bar background flag.
     */
    public static void setStatusBarWhite(Window window , boolean bLightStatus){
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusColor = 0xFFFFFFFF;
            window.setStatusBarColor(statusColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0
            setDarkStatusIcon3_0(window, bLightStatus); // true时字体黑色
        }
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Window window, int colorId, boolean bLightStatus){
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(colorId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0
            setDarkStatusIcon3_0(window, bLightStatus);
        }
    }

    /**
     * Only the light-status-bar bit changes; the other visibility bits on the decor view are kept
     * because the current value is read first. With bDark true the bit is set, which makes the
     * icons dark. Below API 23 nothing happens.
     */
    public static void setDarkStatusIcon3_0(final Window window, boolean bDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = window.getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                // 设置状态栏图标颜色（需要6.0及以上）
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * With dark true the icons become dark, and with false they stay light. On API 19 and 20 the
     * bar is only made translucent.
     */
    public static void setStatus(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21

            Window window = activity.getWindow();
            //取消设置Window半透明的Flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = activity.getWindow().getDecorView();
            if (dark) {
                // setSystemUiVisibility replaces all the visibility flags here instead of merging
                // them. LAYOUT_FULLSCREEN lets the content draw beneath the status bar.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            //设置状态栏背景色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour 0 is fully transparent in ARGB, so the content laid out under the bar shows
            // through.
            window.setStatusBarColor(0);
        }
    }
}
