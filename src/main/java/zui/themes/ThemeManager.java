/*
 * Gives apps a client for a remote theme service reached over Binder. getService looks up the
 * binder named "zuithemes" through android.os.ServiceManager by reflection, wraps it with
 * IThemeService.Stub.asInterface and caches the proxy in the static sService. getInstance builds
 * one shared ThemeManager, whose constructor runs that lookup. Every instance method forwards to
 * sService. A RemoteException, or the NullPointerException an unset sService produces, is logged
 * rather than propagated, and the method returns null, false or nothing. The instance methods
 * never call getService again, so if the first lookup failed they keep failing until someone calls
 * getService.
 */
package zui.themes;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import zui.util.ReflectClass;

public class ThemeManager {
    public static final String ACTION_THEME_CHANGED = "com.syteza.intent.action.THEME_CHANGED";
    private static final boolean DEBUG = true;
    public static final String EXTRA_CONFIG_FONT_CHANGE =
            "android.intent.configuration.theme.font_changed";
    private static Handler mHandler = null;

    public static final String SYSTEM_DEFAULT_FONT_NAME = "system";
    public static final String SYSTEM_ZUK_FONT_NAME = "ZukChinese";

    private static final String TAG = ThemeManager.class.getSimpleName();
    public static final String THEME_URI = "content://com.syteza.themes";

    /**
     * Created lazily by getInstance; only the Context passed on the first call is ever used.
     */
    private static ThemeManager sInstance = null;
    /**
     * Static, so every instance and the static getService share one proxy. It stays null while the
     * lookup fails.
     */
    private static IThemeService sService;

    /**
     * Reaches android.os.ServiceManager by class name through ReflectClass, so the static
     * getService call below can be made reflectively.
     */
    private static class ReflectServiceManager extends ReflectClass {
        private static ReflectServiceManager mInstance = new ReflectServiceManager();

        public ReflectServiceManager() {
            super("android.os.ServiceManager");
        }

        /**
         * Returns whatever IBinder the reflective static call yields; the outer getService treats
         * null as service not available.
         */
        public static IBinder getService(String name) {
            return mInstance.invokeStaticMethod("getService", new Class[]{String.class}, IBinder.class, new Object[]{name});
        }

        @Override
        public void setRealObject(Object realObject) {
            mInstance.mRealObject = realObject;
        }
    }

    /**
     * The missing-service log only fires when the device declares the "com.syteza.theme" feature; on
     * other devices a null service is expected and silent.
     */
    private ThemeManager(Context context) {
        Log.d(TAG, "ThemeManager constructor");
        sService = getService();
        if (context.getPackageManager().hasSystemFeature("com.syteza.theme") && sService == null) {
            Log.wtf(TAG, "Unable to get ThemeManagerService. The service either crashed, was not started, or the interface has been called to early in SystemServer init");
        }
        mHandler =new Handler(Looper.getMainLooper());
    }

    /**
     * The context is used only for the feature check in the first call. Later calls return the
     * cached instance and ignore the context they pass.
     */
    public static ThemeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeManager(context);
        }
        return sInstance;
    }


    /**
     * Returns the cached proxy when set. Otherwise it asks ServiceManager for "zuithemes" and, if
     * a binder comes back, wraps and caches it. A null binder is not cached, so each later call
     * retries the lookup.
     */
    public static IThemeService getService() {
        Log.d(TAG, "getService:sService=" + sService);
        if (sService != null) {
            return sService;
        }
        new ReflectServiceManager();
        IBinder b = ReflectServiceManager.getService("zuithemes");
        if (DEBUG) {
            Log.d(TAG, "getService:b=" + b);
        }
        if (b != null) {
            sService = IThemeService.Stub.asInterface(b);
            return sService;
        }
        return null;
    }


    public void changeSystemFont(String strFontPath, String strFontName) {
        Log.d(TAG, "changeSystemFont:font Path=" + strFontPath + " name=" + strFontName);
        try {
            // Path and name are not checked here, unlike the theme name in changeThemeIcons, so
            // null values reach the service as they are.
            sService.changeSystemFont(strFontPath, strFontName);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to change system font", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
    }

    public void changeThemeIcons(String themeName) {
        Log.d(TAG, "changeThemeIcons:themeName=" + themeName);
        // A null theme name is dropped before any remote call; only the debug line above records
        // it.
        if (themeName == null) {
            return;
        }
        try {
            sService.changeThemeIcons(themeName);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to change theme icon", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
    }

    /**
     * Null comes back both on remote failure and with no service, so callers must check for it
     * before using the URI string.
     */
    public String convertFileNameToUri(String filename) {
        try {
            return sService.convertFileNameToUri(filename);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to convert file name to uri string", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return null;
    }

    public void enableOverlayPackages(List<String> packages) {
        if (packages == null) {
            return;
        }
        try {
            // An empty list returns without a remote call, so the service only ever receives lists
            // with one or more entries.
            if (packages.size() < 1) {
                return;
            }
            sService.enableOverlays(packages);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to enableOverlayPackages ", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
    }

    /**
     * A null service is caught as NullPointerException and only logged, returning false. Empty or
     * null theme returns false without a remote call.
     */
    public boolean enableThemeOverlays(String theme) {
        try {
            if (TextUtils.isEmpty(theme)) {
                return false;
            }
            return sService.enableThemeOverlays(theme);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to setOverlayPackageEnabled", e);
            return false;
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
            return false;
        }
    }

    /**
     * A missing service is caught as NullPointerException and only logged.
     */
    public void enableThemeOverlaysWithCategory(String theme, String category) {

        try {

            // Unlike enableThemeOverlays, neither theme nor category is checked, so null or empty
            // values are sent to the service.
            sService.enableThemeOverlaysWithCategory(theme, category);

        } catch (RemoteException e) {
            Log.w(TAG, "Unable to getThemeDisplayName failed!", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
    }


    /**
     * A null result may come from the service itself or from a failed call, and the caller cannot
     * tell which.
     */
    public String getCurrentTheme() {
        try {
            return sService.getCurrentTheme();
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to get current theme", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return null;
    }

    /**
     * A null service is caught and logged, so the method returns null.
     */
    public String getEnabledTheme(String category) {

        String retTheme = null;

        try {

            retTheme = sService.getEnabledTheme(category);

        } catch (RemoteException e) {
            Log.w(TAG, "Unable to getThemeDisplayName failed!", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }

        return retTheme;
    }


    /**
     * A failure gives null rather than an empty list, so callers need a null check before
     * iterating.
     */
    public List<String> getPreviewImagesList(String theme) {
        try {
            return sService.getPreviewImagesList(theme);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to get preview images list", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return null;
    }

    /**
     * Returns the service's path string unchanged, or null when the call cannot be made.
     */
    public String getPreviewImagesPath(String theme) {
        try {
            return sService.getPreviewImagesPath(theme);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to get preview images path", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return null;
    }

    public String getSystemFont() {
        try {
            return sService.getSystemFont();
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to get system font", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return null;
    }

    /**
     * A missing service or a remote failure returns null.
     */
    public String getThemeDisplayName(String filename) {

        String retTheme = null;

        try {

            retTheme = sService.getThemeDisplayName(filename);

        } catch (RemoteException e) {
            Log.w(TAG, "Unable to getThemeDisplayName failed!", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }

        return retTheme;
    }

    /**
     * Returns null on remote failure or a missing service.
     */
    public List<String> getThemeOverlaysList(String category) {
        List<String> overlayslist = null;
        try {

            overlayslist  = sService.getThemeOverlaysList(category);

        } catch (RemoteException e) {
            Log.w(TAG, "Unable to getThemeDisplayName failed!", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return overlayslist;
    }

    /**
     * Takes no filter. As with the other list getters, failure yields null, not an empty list.
     */
    public List<String> getThemesList() {
        try {
            return sService.getThemesList();
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to get themes list", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return null;
    }

    /**
     * Same null-on-failure contract as getPreviewImagesList, for the theme's wallpapers.
     */
    public List<String> getWallpapersList(String theme) {
        try {
            return sService.getWallpapersList(theme);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to get preview images list", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return null;
    }

    public String getWallpapersPath(String theme) {
        try {
            return sService.getWallpapersPath(theme);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to get wallpaper path", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return null;
    }

    /**
     * Defaults to false on remote failure or a missing service.
     */
    public boolean isOverlayEnabled(String packageName, String category) {
        boolean ret = false;
        try {

            ret = sService.isOverlayEnabled(packageName, category);

        } catch (RemoteException e) {
            Log.w(TAG,"Unable to isOverlayEnabled", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
        return ret;
    }

    /**
     * Returns nothing, so a failed load is visible only in the log.
     */
    public void loadPreInstalledResources() {
        try {
            sService.loadPreInstalledResources();
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to load ", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
    }

    public void setOverlayPackageEnabled(String packageName, boolean enable) {
        // A null package name returns before any remote call; the enable flag is forwarded as
        // given.
        if (packageName == null) {
            return;
        }
        try {
            sService.setOverlayEnabled(packageName, enable);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to setOverlayPackageEnabled ", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
    }

    /**
     * A missing service or a remote failure is only logged.
     */
    public void updateMultiThemeInfo(final String theme, final List<String> overlays, final int action) {
        try {
            // Theme, overlays and action are forwarded without checks; what each action value
            // means is left to the service.
            sService.updateMultiThemeInfo(theme, overlays, action);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to getThemeDisplayName failed!", e);
        }catch (NullPointerException e) {
            Log.w(TAG, "sService is null");
        }
    }
}
