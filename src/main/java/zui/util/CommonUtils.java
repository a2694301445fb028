/*
 * Provides static helpers for platform values. The getAndroidInternalRes* methods look up
 * resources of the "android" package by name through Resources.getSystem and return the caller's
 * default when the name is null or resolves to id 0. getSystemProperties reads a system property
 * by reflectively invoking android.os.SystemProperties.get, and the device checks isPCMode and
 * isPadProduct build on it. The remaining helpers count text lines, read a float resource, test a
 * theme attribute and set a view's height.
 */
package zui.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zui.platform.R;

public class CommonUtils {
    private static final String ANDROID_PKG = "android";
    private static final String THEME_PROPERTY = "ro.config.zui.sdktheme";
    /**
     * Value of the themeStyle attribute's data that isThemedResources treats as themed.
     */
    private static final int THEMED_RESOURCE = 1;
    private static final int ZUI_RESOURCES = 0;

    public static boolean getAndroidInternalResBoolean(String resName, boolean def) {
        if (resName == null) {
            return def;
        }
        Resources res = Resources.getSystem();
        // getIdentifier returns 0 when no such resource exists. Checking for 0 picks the default
        // instead of letting getBoolean throw Resources.NotFoundException.
        int resourceId = res.getIdentifier(resName, "bool", ANDROID_PKG);
        if (resourceId != 0) {
            return res.getBoolean(resourceId);
        }
        return def;
    }

    public static int getAndroidInternalResDimision(String resName, int def) {
        if (resName == null) {
            return def;
        }
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier(resName, "dimen", ANDROID_PKG);
        if (resourceId != 0) {
            // The dimension is converted to whole pixels for the system display metrics.
            return res.getDimensionPixelSize(resourceId);
        }
        return def;
    }

    /**
     * Returns 0 both for a null name and for an unknown id name, which is the same value
     * getIdentifier uses for not found.
     */
    public static int getAndroidInternalResId(String resName) {
        if (resName == null) {
            return 0;
        }
        Resources res = Resources.getSystem();
        return res.getIdentifier(resName, "id", ANDROID_PKG);
    }

    /**
     * Defaults to null, so callers must handle a missing string.
     */
    public static String getAndroidInternalResString(String resName) {
        return getAndroidInternalResString(resName, null);
    }

    public static String getAndroidInternalResString(String resName, String def) {
        if (resName == null) {
            return def;
        }
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier(resName, "string", ANDROID_PKG);
        if (resourceId != 0) {
            return res.getString(resourceId);
        }
        return def;
    }

    public static CharSequence[] getAndroidResStringArray(String resName,
            CharSequence[] defaultValue) {
        if (resName != null) {
            Resources resources = Resources.getSystem();
            int resId = resources.getIdentifier(resName, "array", "android");
            if (resId != 0) {
                return resources.getTextArray(resId);
            }
        }
        return defaultValue;
    }

    public static float getFloatFromResource(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        Resources res = context.getResources();
        // The true argument resolves references, so a reference to a float still yields the float.
        // Any other final type, such as a dimension or integer, makes the method return 0.
        res.getValue(id, typedValue, true);

        if (typedValue.type == TypedValue.TYPE_FLOAT) {
            return typedValue.getFloat();
        }

        return 0;
    }

    public static String getProductName() {
        return getSystemProperties("ro.product.name");
    }

    /**
     * Loads android.os.SystemProperties through the system class loader and calls its static
     * get(String). Each reflective failure is printed and becomes a null return, so callers must
     * accept null. For example, getProductName passes "ro.product.name".
     */
    public static String getSystemProperties(String property) {
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        Class SystemProperties = null;
        try {
            SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get_sys_prop = SystemProperties.getMethod("get", String.class);
            get_sys_prop.setAccessible(true);
            // The receiver argument is ignored by invoke because get is static.
            return (String) get_sys_prop.invoke(SystemProperties, new String(property));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getTextViewLineCount(TextView textView, int viewWidth,
            CharSequence add_text) {
        if (textView == null || add_text == null) {
            return 0;
        }
        // Lays the text out with the view's paint at viewWidth, with spacing multiplier 1, 1 px
        // extra spacing and include-padding on, then counts lines; the TextView's own text is not
        // used. A negative width makes the StaticLayout constructor throw.
        StaticLayout layout = new StaticLayout(add_text, textView.getPaint(), viewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
        return layout.getLineCount();
    }

    public static boolean isLegionStyleProduct() {
        if (isPadProduct()) {
            return false;
        }
        return getSystemProperties("ro.zui.product.gamephone") != null ? false : false;
    }

    public static boolean isNewerThanVersion(String version) {
        // Compares the fixed value 13 with the parsed argument: "12.5" gives 13 > 12.5, so true,
        // while "13" or "14" give false. A null or non-numeric string makes parseDouble throw.
        return Double.parseDouble("13") > Double.parseDouble(version);
    }

    public static boolean isPCMode() {
        String result = getSystemProperties("persist.sys.zui.pcmode");
        // Any value containing the character 1, such as "1" or "10", counts as PC mode; a null
        // lookup result gives false.
        return result != null ? result.contains("1") : false;
    }

    public static boolean isPadProduct() {
        String deviceType = getSystemProperties("ro.config.zui.devicetype");
        // True when the value contains "PAD" anywhere or equals "DISPLAY" exactly. The match is
        // case-sensitive, so "pad" does not count.
        return deviceType != null ? deviceType.contains("PAD") || "DISPLAY".equals(deviceType) : false;
    }

    public static boolean isThemedResources(Context context) {
        boolean retVal = false;
        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true resolves references to the final value. Only a found attribute whose data
        // equals THEMED_RESOURCE (1) counts, so a theme without the attribute gives false.
        boolean found = theme.resolveAttribute(R.attr.themeStyle, value, true);
        if (found && value.data == THEMED_RESOURCE) {
            retVal = true;
        }
        return retVal;
    }
    

    public static void setViewHeight(View view, int height) {
        // Reuses the view's current LayoutParams, so the view must already have them; a view
        // without params makes this throw. setLayoutParams then requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
