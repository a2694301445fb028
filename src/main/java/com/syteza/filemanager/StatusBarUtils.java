/*
 * Static helpers that set status bar colour, transparency, icon contrast and visibility, through
 * window flags and decor-view system UI flags. setStatusBarColor and setDefaultStatusBar share one
 * sequence: clear the translucent flag, enable system bar background drawing, set the colour. Both
 * then hand icon contrast to setLightStatusBarIcons.
 */
package com.syteza.filemanager;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 设置状态栏图标亮色模式
     */
    public static void setLightStatusBarIcons(Window window, boolean isLightTheme) {
        View decorView = window.getDecorView();
        if (decorView != null) {
            // Read-modify-write keeps the other system UI flags, unlike setTransparentStatusBar,
            // which replaces them all.
            int systemUiVisibility = decorView.getSystemUiVisibility();

            if (isLightTheme) {
                // 设置亮色模式（状态栏图标深色）
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // 设置暗色模式（状态栏图标浅色）
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * 设置透明状态栏
     */
    public static void setTransparentStatusBar(android.app.Activity activity, boolean changeLightIcon) {
        // This flag is cleared two lines later, so the translucent flag ends up cleared.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Window window = activity.getWindow();
        // 清除之前的透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置系统UI可见性标志，使内容延伸至状态栏
        View decorView = activity.getWindow().getDecorView();
        if (changeLightIcon) {
            // Replaces all system UI visibility flags. The light-icon variant sets
            // LAYOUT_FULLSCREEN with LIGHT_STATUS_BAR but no LAYOUT_STABLE. The other variant sets
            // LAYOUT_STABLE and drops the light-icon flag.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // 添加标志以支持透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 设置状态栏为透明
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * setStatusBarColor only shows when the window draws system bar backgrounds and is not
     * translucent, hence the two flag changes first; color is an ARGB int applied as is.
     */
    public static void setStatusBarColor(Window window, int color, boolean changeLightIcon) {
        // 清除半透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 添加绘制系统状态栏背景的标志
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 设置自定义的状态栏颜色
        window.setStatusBarColor(color);

        setLightStatusBarIcons(window, changeLightIcon);
    }

    public static void setDefaultStatusBar(Window window) {
        // 清除半透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 添加绘制系统状态栏背景的标志
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色为白色
        window.setStatusBarColor(Color.WHITE);

        // A white background paired with dark icons keeps the icons readable.
        setLightStatusBarIcons(window, true);
    }

    /**
     * Shows or hides the status bar of the activity (the image preview hides it with its bars).
     */
    public static void setStatusBarVisible(android.app.Activity activity, boolean visible) {
        // Delegates to SystemUiUtils with the WindowInsetsCompat status-bar type mask.
        com.syteza.filemanager.utils.SystemUiUtils.setSystemBarsVisible(activity,
                androidx.core.view.WindowInsetsCompat.Type.statusBars(), visible);
    }
}
