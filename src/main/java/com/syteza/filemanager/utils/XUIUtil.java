/*
 * Adjusts system bar colours and icon styles for an Activity or Window, and reads system
 * properties through SystemPropertiesReader. getZuiVersion turns the ro.com.zui.version property
 * into a whole number scaled by 100 and caches it; setNavbarColor(Activity) acts only when that
 * number is at least 390. Colour calls are guarded by SDK checks (Lollipop for colours, M for
 * light navigation icons).
 */
package com.syteza.filemanager.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XUIUtil {

    public static void setNavbarColor(Activity activity) {
        // 390 corresponds to a parsed version of 3.9 or higher, because getZuiVersion multiplies
        // by 100.
        if (getZuiVersion() >= 390) {
            Window window = activity.getWindow();
            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(activity.getResources().getColor(R.color.zuiguide_navbar_color));
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightNavigationBar(window, true);
            }
        }
    }

    public static void setNavbarColor(Window window, int color, boolean isLightModel) {

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must come
        // first; otherwise setNavigationBarColor has no visible effect.
        window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            setLightNavigationBar(window, isLightModel);
        }
    }

    private static void setLightNavigationBar(Window window, boolean isLight) {
        //set navigation bar icon style
        int vis = window.getDecorView().getSystemUiVisibility();
        if (isLight) {
            vis = vis | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            vis = vis & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        window.getDecorView().setSystemUiVisibility(vis);
    }

    /**
     * -1 means not yet resolved; double-checked locking on zuiVersionLock parses the property at
     * most once after a successful parse.
     */
    private static volatile int zuiVersion = -1;
    private static Object zuiVersionLock = new Object();
    public static int getZuiVersion() {
        // If the property is absent or has no number, the value stays -1, so later calls read the
        // property again and still return -1.
        if (zuiVersion < 0) {
            synchronized (zuiVersionLock) {
                if (zuiVersion < 0) {
                    String zuiVer = SystemPropertiesReader.getProperty("ro.com.zui.version", "");
                    try {
                        if (!TextUtils.isEmpty(zuiVer)) {
                            // Takes the first number in the string: 3.9.1 yields 3.9, which
                            // becomes 390; 4 yields 400.
                            Pattern p = Pattern.compile("[0-9]*\\.?[0-9]+");
                            Matcher m = p.matcher(zuiVer);
                            String floatStr = null;
                            if (m.find()) {
                                floatStr = m.group();
                            }
                            if (floatStr != null) {
                                float realVer = Float.parseFloat(floatStr);
                                // The cast truncates, so a float product just under a whole number
                                // loses one, and it also drops digits beyond two decimals.
                                zuiVersion = (int) (realVer * 100);
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.w("", " a warning ", ex);
                    }
                }
            }
        }
        return zuiVersion;
    }

    public static void initTransparentStatusBar(Activity context) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = context.getWindow();
            window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The layout flags let content extend under the status bar while keeping insets
            // stable.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(Integer.MIN_VALUE);
            // 0 is fully transparent in ARGB, so the content behind shows through the status bar.
            window.setStatusBarColor(0);
        }
    }
    public static void setTransparentNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static Boolean getIsFixAndroidDataAuth() {
        // True only when the property is exactly the lowercase text true; the empty default gives
        // false.
        return SystemPropertiesReader.getProperty("ro.zui.filemanager.authorization", "").equals("true");
    }
}
