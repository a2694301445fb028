package analytics;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;

/**
 * Whether usage events may be reported: only after the user accepted the privacy agreement, and
 * not in the basic mode chosen on the consent dialog.
 */
public final class Analytics {

    private Analytics() {
    }

    public static boolean isEnabled() {
        return SettingTools.readBoolean("PRIVACY_DIALOG", false)
                && !SettingTools.readBoolean("CTA_BASIC", false);
    }
}
