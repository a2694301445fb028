package feature;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.BackgroundDataTools;

/**
 * Which parts of the app may run. Reporting, sync and the other network features wait for the
 * user's consent to the privacy policy ("PRIVACY_DIALOG") and to the CTA notice ("CTA_CONFIRMED");
 * the basic mode chosen in the CTA dialog ("CTA_BASIC") keeps the app to its local functions.
 * The consents are held in memory once given, and read from the settings until then.
 */
public final class FeatureFlags {

    private static volatile boolean privacyConfirmed;
    private static volatile boolean ctaConfirmed;

    private FeatureFlags() {
    }

    public interface Callback {
        void onAccepted();

        void onRejected();
    }

    // ---- consent

    public static void setPrivacyConfirmed(boolean confirmed) {
        privacyConfirmed = confirmed;
    }

    public static void setCtaConfirmed(boolean confirmed) {
        ctaConfirmed = confirmed;
    }

    public static void setAgreed(boolean agreed) {
        setPrivacyConfirmed(agreed);
    }

    public static void setConfirmed(boolean confirmed) {
        setCtaConfirmed(confirmed);
    }

    /**
     * Whether the user accepted the privacy policy.
     */
    public static boolean isAgreed() {
        return privacyConfirmed || SettingTools.readBoolean("PRIVACY_DIALOG", false);
    }

    private static boolean isCtaConfirmed() {
        return ctaConfirmed || SettingTools.readBoolean("CTA_CONFIRMED", false);
    }

    /**
     * Answers at once from the recorded consent: accepted when the policy was accepted (and, on a
     * CTA device, the CTA notice confirmed), rejected otherwise.
     */
    public static void checkAgreement(Context context, Callback callback) {
        if (isAgreed() && (!isCtaMode() || isCtaConfirmed())) {
            callback.onAccepted();
        } else {
            callback.onRejected();
        }
    }

    // ---- CTA devices and basic mode

    /**
     * Whether the device asks for the CTA consents (China type approval).
     */
    public static boolean isCtaMode() {
        return BackgroundDataTools.isCTA();
    }

    public static boolean isCtaBuild() {
        return isCtaMode();
    }

    public static boolean isCtaRequired() {
        return isCtaMode();
    }

    public static boolean isCtaEnabled() {
        return isCtaMode();
    }

    /**
     * The basic mode of the CTA dialog: local file functions only.
     */
    public static boolean isSimpleMode() {
        return SettingTools.readBoolean("CTA_BASIC", false);
    }

    public static boolean shouldHideEmptyHead() {
        return isSimpleMode();
    }

    public static boolean isMoreActionHidden() {
        return isSimpleMode();
    }

    public static boolean isPrivacyItemHidden() {
        return isSimpleMode();
    }

    public static boolean isPrivacyDisabled() {
        return isSimpleMode();
    }

    public static boolean isPrivacySpaceDisabled() {
        return isSimpleMode();
    }

    // ---- features that need consent

    /**
     * The account and cloud features: after consent, outside basic mode.
     */
    public static boolean isEnabled() {
        return isAgreed() && (!isCtaMode() || isCtaConfirmed()) && !isSimpleMode();
    }

    public static boolean isSyncEnabled() {
        return isEnabled();
    }

    public static boolean isFeedbackEnabled() {
        return isEnabled();
    }

    /**
     * Usage reports and statistics are sent only after consent.
     */
    public static boolean isTrackEnabled() {
        return isAgreed() && (!isCtaMode() || isCtaConfirmed());
    }

    public static boolean isReportEnabled() {
        return isTrackEnabled();
    }

    public static boolean isStatsEnabled() {
        return isTrackEnabled();
    }
}
