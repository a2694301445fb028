/*
 * Routes privacy space entry requests to the right screen and stores per-user privacy space
 * settings in SharedPreferences. Each public launch method passes an Entrance to launchEntrance,
 * which sends VERIFY_PASSWORD to PrivacySpaceActivity and DIRECT_ACCESS, MIGRATION_FILE and OPEN
 * to PrivacySpaceAccessActivity. Settings live in a prefs file whose name includes the user id
 * from LsfWrapper, so each user keeps separate passwords, sort choices, biometric flags and enter
 * times; only the opened flag sits in one file shared by all users. Most reads catch any
 * Throwable, such as a key stored under another type, and return a fixed default, while every
 * write uses apply() and so reaches disk asynchronously.
 */
package com.syteza.filemanager.privacySpace

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessActivity.Entrance
import com.syteza.filemanager.privacySpace.PrivacySpaceActivity.EnterType
import com.syteza.filemanager.sort.Sort.OrderType
import com.syteza.filemanager.sort.Sort.SortType

object PrivacySpaceAccessHelper {

    @JvmStatic
    fun launchVerifyPassword(
        activity: FragmentActivity,
        resultLauncher: ActivityResultLauncher<Intent>
    ) {
        launchEntrance(activity, Entrance.VERIFY_PASSWORD, resultLauncher)
    }

    @JvmStatic
    private fun launchEntrance(
        activity: FragmentActivity,
        entrance: Entrance,
        launcher: ActivityResultLauncher<Intent>?
    ) {
        // Entrances not listed here fall into the empty branch and launch nothing.
        when (entrance) {
            Entrance.DIRECT_ACCESS, Entrance.MIGRATION_FILE -> {
                PrivacySpaceAccessActivity.launch(activity, entrance, launcher)
            }

            Entrance.VERIFY_PASSWORD -> {
                PrivacySpaceActivity.start(activity, EnterType.VERIFY_PASSWORD, launcher)
            }

            Entrance.OPEN -> {
                PrivacySpaceAccessActivity.launch(activity, entrance, launcher)
            }

            else -> {}
        }
    }

    @JvmStatic
    fun launchDirectAccess(activity: FragmentActivity) {
        // A null launcher means the caller gets no activity result back.
        launchEntrance(activity, Entrance.DIRECT_ACCESS, null)
    }

    private fun getPrefs(): SharedPreferences {
        // The file name is rebuilt on every call, so a change of user id switches to that user's
        // file.
        return ContextUtil.getContext()
            .getSharedPreferences("PrivacySpaceAccess-${getUserId()}", Context.MODE_PRIVATE)
    }

    private fun getUserId(): String {
        return LsfWrapper.getUserIdForSafeBox()
    }

    private fun getOpenedPrefs(): SharedPreferences {
        // Not keyed by user, so the opened flag survives a change of account.
        return ContextUtil.getContext()
            .getSharedPreferences("PrivacySpaceAccess-isOpen", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun launchMigrationFile(
        activity: FragmentActivity,
        resultLauncher: ActivityResultLauncher<Intent>
    ) {
        launchEntrance(activity, Entrance.MIGRATION_FILE, resultLauncher)
    }

    @JvmStatic
    fun launchOpen(
        activity: FragmentActivity,
        resultLauncher: ActivityResultLauncher<Intent>
    ) {
        launchEntrance(activity, Entrance.OPEN, resultLauncher)
    }

    private fun removeLastEnterTime() {
        with(getPrefs().edit()) {
            remove("lastEnterPrivacySpaceTime")
            apply()
        }
    }

    fun isRecentlyEntered(): Boolean {
        // A missing key means the space was never entered or the time was cleared, which counts as
        // not recent.
        if (!getPrefs().contains("lastEnterPrivacySpaceTime")) {
            return false
        }
        val lastEnterTime = getPrefs().getLong("lastEnterPrivacySpaceTime", 0)
        val currentTimeMillis = System.currentTimeMillis()
        // The window is 0 to 300000 ms, five minutes: entered at T and checked at T+120000 gives
        // 120000, so true; a clock set back gives a negative difference, so false.
        return currentTimeMillis - lastEnterTime in 0L..300000L
    }

    fun getCloudOrderType(): OrderType {
        return try {
            // With nothing stored, 0 is passed to fromValue; any exception from fromValue or from
            // a type mismatch falls back to DESCEND.
            OrderType.fromValue(getPrefs().getInt("cloudOrderType", 0))
        } catch (e: Throwable) {
            OrderType.DESCEND
        }
    }

    fun getCloudSortType(): SortType {
        return try {
            SortType.fromValue(getPrefs().getInt("cloudSortType", 0))
        } catch (e: Throwable) {
            SortType.TIME
        }
    }

    fun getLocalOrderType(): OrderType {
        return try {
            OrderType.fromValue(getPrefs().getInt("localOrderType", 0))
        } catch (e: Throwable) {
            OrderType.DESCEND
        }
    }

    fun getLocalSortType(): SortType {
        return try {
            SortType.fromValue(getPrefs().getInt("localSortType", 0))
        } catch (e: Throwable) {
            SortType.TIME
        }
    }

    fun shouldShowMoveInReminder(): Boolean {
        return try {
            // Defaults to true, so the reminder shows until setMoveInReminderShown(false) is
            // called.
            getPrefs().getBoolean("showMoveInReminderKey", true)
        } catch (e: Throwable) {
            true
        }
    }

    fun getPassword(): String? {
        return try {
            getPrefs().getString("password", null)
        } catch (e: Throwable) {
            null
        }
    }

    fun isBiometricAccessEnabled(): Boolean {
        return try {
            getPrefs().getBoolean("isCanAccessByBiometric", false)
        } catch (e: Throwable) {
            false
        }
    }

    fun hasBiometricAccessSetting(): Boolean {
        // Tells an unset choice apart from an explicit false, which isBiometricAccessEnabled
        // cannot do.
        return getPrefs().contains("isCanAccessByBiometric")
    }

    fun isPrivacySpaceOpened(): Boolean {
        return try {
            getOpenedPrefs().getBoolean("isOpenedPrivacySpaceKey", false)
        } catch (e: Throwable) {
            false
        }
    }

    fun isPrivacySpaceEnabled(): Boolean {
        return try {
            getPrefs().getBoolean("isPrivacySpaceEnableKey", false)
        } catch (e: Throwable) {
            false
        }
    }

    fun clearLastEnterTime() {
        removeLastEnterTime()
    }

    /**
     * Pairs with isRecentlyEntered, which measures its five-minute window from this timestamp.
     */
    fun recordEnterTime() {
        with(getPrefs().edit()) {
            putLong("lastEnterPrivacySpaceTime", System.currentTimeMillis())
            apply()
        }
    }

    fun setPassword(password: String) {
        with(getPrefs().edit()) {
            putString("password", password)
            apply()
        }
    }

    fun setBiometricAccessEnabled(enabled: Boolean) {
        with(getPrefs().edit()) {
            putBoolean("isCanAccessByBiometric", enabled)
            apply()
        }
    }

    fun enablePrivacySpace() {
        with(getPrefs().edit()) {
            putBoolean("isPrivacySpaceEnableKey", true)
            apply()
        }
    }

    /**
     * No method in this object sets this flag back to false.
     */
    fun markPrivacySpaceOpened() {
        with(getOpenedPrefs().edit()) {
            putBoolean("isOpenedPrivacySpaceKey", true)
            apply()
        }
    }

    fun setMoveInReminderShown(show: Boolean) {
        with(getPrefs().edit()) {
            putBoolean("showMoveInReminderKey", show)
            apply()
        }
    }
}
