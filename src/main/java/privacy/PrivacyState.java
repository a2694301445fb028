package privacy;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;

/**
 * The privacy space entries are hidden in the basic mode chosen on the consent dialog, where the
 * app offers only its basic file functions.
 */
public final class PrivacyState {

    private PrivacyState() {
    }

    public static boolean isHidden() {
        return SettingTools.readBoolean("CTA_BASIC", false);
    }
}
