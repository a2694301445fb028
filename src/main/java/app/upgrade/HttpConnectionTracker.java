package app.upgrade;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.syteza.filemanager.upgrade.SelfUpgradeInfo;
import com.syteza.filemanager.utils.AppLogger;

/**
 * Reports how a background (silent) download of a new version ended, as an analytics event of
 * category "Upgrade" with the version in the "extra" slot.
 */
final class HttpConnectionTracker {
    private static final String TAG = "HttpConnectionTracker";

    private HttpConnectionTracker() {
    }

    static void reportSuccess(SelfUpgradeInfo info) {
        report("SilentDownloadSuccess", info);
    }

    static void reportFailure(SelfUpgradeInfo info) {
        report("SilentDownloadFail", info);
    }

    private static void report(String action, SelfUpgradeInfo info) {
        ParamMap map = new ParamMap();
        if (info != null) {
            map.put(1, "extra", "version=" + info.getVersionName() + ",code=" + info.getVersionCode());
        }
        AppLogger.info(TAG, action + " " + map);
        AnalyticsTracker.getInstance().trackEvent("Upgrade", action, "", 0, map);
    }
}
