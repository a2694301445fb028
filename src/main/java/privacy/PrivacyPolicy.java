package privacy;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;

/**
 * Records whether the privacy policy applies to the screens the user opens from the main entry;
 * kept with the other consent flags.
 */
public final class PrivacyPolicy {

    private static final String KEY = "PRIVACY_POLICY_ENFORCED";

    private PrivacyPolicy() {
    }

    public static void set(Context context, boolean enforced) {
        SettingTools.saveBoolean(KEY, enforced);
    }
}
