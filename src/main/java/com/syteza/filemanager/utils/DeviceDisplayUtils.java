/*
 * Screen, display and device queries for the UI. They cover bar heights from framework dimension
 * resources, screen size and density, font scale, system properties read by reflection, extra
 * displays, network availability, a tablet flag and dark status bar icons. Each method reads the
 * current system state when called. The only stored state is the tablet flag that isPadDevice
 * writes. Bar heights go through getDimensionByName, and the two version getters delegate to
 * DeviceInfoUtils.
 */
package com.syteza.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.leos.cloud.lcp.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Describe: 设备屏幕相关
 */
public class DeviceDisplayUtils {

    /**
     * Holds the last value written by isPadDevice.
     */
    private static boolean isPad = true;


    /**
     * Gathers model, SDK, release and display metrics into one multi-line string, then writes it
     * through AppLogger at error level.
     */
    public static void logDeviceInfo(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        float density = metric.density;         // 屏幕密度
        int densityDpi = metric.densityDpi;      // 屏幕密度DPI
        String deviceInfo = "机顶盒型号: " + Build.MODEL + ",\n" +
                "SDK版本:" + Build.VERSION.SDK + ",\n" +
                "系统版本:" + Build.VERSION.RELEASE + "\n" +
                "屏幕宽度（像素）: " + width + "\n" +
                "屏幕高度（像素）: " + height + "\n" +
                "屏幕密度:  " + density + "\n" +
                "屏幕密度DPI: " + densityDpi;
        AppLogger.error("DeviceUtils", "deviceInfo: " + deviceInfo);
    }

    /**
     * 根据资源名称获取资源大小
     */
    public static int getDimensionByName(Context context, String className) {
        // A null context returns 0, the same result as a missing resource.
        if (context == null) return 0;
        int result = 0;
        Resources res = context.getResources();
        // The lookup uses the "android" package, so only framework dimensions resolve. An id of 0
        // means the name isn't defined there, and the method returns 0.
        int resourceId = res.getIdentifier(className, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        String version = DeviceInfoUtils.getDisplayProperty();
        return version;
    }

    /**
     * 获取ROM版本
     */
    public static String getRomVersion() {
        String version = DeviceInfoUtils.getDeviceName();
        return version;
    }

    /**
     * 获取文字缩放比例
     */
    public static float getFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        float fontScale = configuration.fontScale;
        return fontScale;
    }

    /**
     * 导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when the framework defines no such dimension.
        return getDimensionByName(context, "navigation_bar_height");
    }

    /**
     * 文字缩放密度
     */
    public static float getScaledDensity(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.scaledDensity;
        }
        // Falls back to a scale of 1.0 when no window service is returned.
        return 1.f;
    }

    /**
     * 获取屏幕尺寸（像素）
     */
    public static Point getScreenSize(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        return getDimensionByName(context, "status_bar_height");
    }

    /**
     * 系统属性值
     *
     * @param key 属性名
     */
    public static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is a hidden class, so it is reached by reflection.
            // invoke passes the class as the receiver, which a static method ignores.
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            // String.valueOf turns a null result into the text "null". Any reflection failure is
            // printed and the method returns null.
            return String.valueOf(method.invoke(clz, key));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否有非默认屏幕
     */
    public static boolean hasExternalDisplay(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            Display[] displays = displayManager.getDisplays();
            for (Display it : displays) {
                // Returns true at the first display whose id isn't the default. A null manager, or
                // having only the default display, gives false.
                if (it.getDisplayId() != Display.DEFAULT_DISPLAY) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否显示底部导航栏
     */
    public static boolean isNavBarShown(Context context) {
        if (context == null) return false;
        // The system property supplies the fallback: "1" maps to 1, and anything else, null
        // included, maps to 0. A stored settings value takes precedence, and only a value of
        // exactly 1 counts as shown.
        String navbarStr = "1".equals(DeviceDisplayUtils.getSystemProperty("persist.zuk.shownavbar")) ? "1" : "0";
        int navbarShown = Integer.parseInt(navbarStr);
        return 1 == Settings.System.getInt(context.getContentResolver(), "persist_zuk_shownavbar", navbarShown);
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                // Only the active network is checked; having no active network gives false.
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 是否是平板设备
     */
    public static boolean isPadDevice(Context context) {
        // Assigns the field and returns the value in one step. The value comes from a boolean
        // resource, which can differ by resource qualifier.
        return isPad = context.getResources().getBoolean(R.bool.is_pad);
    }


    /**
     * 设置状态栏图标为深色或浅色
     *
     * @param window    需要设置的窗口
     * @param dark      是否把状态栏字体及图标颜色设置为深色
     */
    public static void setLightStatusBar(Window window, boolean dark) {
        View decorView = window.getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                // LIGHT_STATUS_BAR gives dark status bar icons. It is set when dark is true and
                // cleared otherwise, and all other visibility bits keep their values.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

}
