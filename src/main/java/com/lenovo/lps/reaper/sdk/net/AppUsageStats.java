package com.lenovo.lps.reaper.sdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads per-package launch counts and usage time through hidden platform classes by reflection,
 * and reports them as "usage" events.
 */
public class AppUsageStats {
    private Method getAllPkgUsageStatsMethod;
    private Object usageStatsService;

    /**
     * If any step fails, both fields stay null. trackUsage then fails at invoke and only logs the
     * error.
     */
    public void init() {
        try {
            Object usageStatsBinder = Class.forName("android.os.ServiceManager").getMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{"usagestats"});
            this.usageStatsService = Class.forName("com.android.internal.app.IUsageStats$Stub").getMethod("asInterface", new Class[]{IBinder.class}).invoke(null, new Object[]{usageStatsBinder});
            this.getAllPkgUsageStatsMethod = Class.forName("com.android.internal.app.IUsageStats").getMethod("getAllPkgUsageStats", new Class[0]);
        } catch (Exception e) {
            Logger.error("com.lenovo.lps.reaper.sdk.o.a", "init AppUsageStatistics exception", e);
        }
    }

    public void trackUsage(Context context) {
        String message = "AppUsageStatistics exception";
        Exception exception;
        try {
            ParamMap paramMap = new ParamMap();
            ArrayList arrayList = new ArrayList();
            Class cls = Class.forName("com.android.internal.os.PkgUsageStats");
            for (Object obj : (Object[]) this.getAllPkgUsageStatsMethod.invoke(this.usageStatsService, new Object[0])) {
                String str = (String) cls.getDeclaredField("packageName").get(obj);
                int i = cls.getDeclaredField("launchCount").getInt(obj);
                // Packages that were never launched are skipped and not reported.
                if (i >= 1) {
                    long j = cls.getDeclaredField("usageTime").getLong(obj);
                    Logger.debug("com.lenovo.lps.reaper.sdk.o.a", str + ": " + i + ", " + j);
                    // A failure here, such as a package that is no longer installed, aborts the
                    // whole run before any event is sent.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(str, 128);
                    // The value is versionName_versionCode_launchCount_usageTime, e.g.
                    // "2.1_21_5_360000".
                    paramMap.putExtra(str, new StringBuilder(packageInfo.versionName).append("_").append(packageInfo.versionCode).append("_").append(i).append("_").append(j).toString());
                    // Events are sent in batches of at most 10 packages.
                    if (paramMap.getExtraParams().size() == 10) {
                        arrayList.add(paramMap.copy());
                        paramMap.clear();
                    }
                }
            }
            // The last batch is always added, even if partial or empty. 23 packages give batches
            // of 10, 10 and 3; exactly 20 leave an empty third batch.
            arrayList.add(paramMap);
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ParamMap paramMap2 = (ParamMap) it.next();
                Logger.debug("com.lenovo.lps.reaper.sdk.o.a", "usage paramMap size: " + paramMap2.getExtraParams().size());
                // Empty batches are not sent.
                if (!paramMap2.getExtraParams().isEmpty()) {
                    AnalyticsTracker.getInstance().trackEvent("__APPINFO__", "usage", null, -1, paramMap2);
                }
            }
            return;
        } catch (ClassNotFoundException e) {
            exception = e;
            // A missing hidden class is logged with an empty message.
            message = "";
        } catch (Exception e2) {
            exception = e2;
        }
        Logger.error("com.lenovo.lps.reaper.sdk.o.a", message, exception);
    }
}
