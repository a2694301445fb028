/*
 * Stores privacy space settings in SharedPreferences and sends entry requests to the matching
 * activity. Most values live in a preferences file named after the current safe-box user id, so
 * each user id has its own password, flags, entry time and sort choices. The one exception is the
 * opened flag, which sits in a single file shared by all ids. Most readers are wrapped in
 * runCatching and fall back to a default. The entry time links saveLastEnterTime,
 * getCanDirectAccess and lockPrivacySpace: the first records it, the second checks it against a
 * five-minute window, and the third removes it.
 */
package com.syteza.filemanager.privacySpace

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessActivity.Entrance
import com.syteza.filemanager.search.config.PasswordEncoder
import com.syteza.filemanager.sort.Sort

object PrivacySpaceAccess {

    private fun getUserID(): String {
        return LsfWrapper.getUserIdForSafeBox()
    }

    private const val preferencesName = "PrivacySpaceAccess"

    /**
     * The getter runs again on every access, so the file follows whatever user id is current at
     * that moment; an id of "42" selects "PrivacySpaceAccess-42".
     */
    private val preferences: SharedPreferences
        get() {
            return ContextUtil.getContext().getSharedPreferences("$preferencesName-${getUserID()}", Context.MODE_PRIVATE)
        }

    /**
     * This name has no user id in it, so the opened flag is seen by every user id.
     */
    private fun isOpenPreferences(): SharedPreferences  {
        return ContextUtil.getContext().getSharedPreferences("$preferencesName-isOpen", Context.MODE_PRIVATE)
    }

    private const val showMoveInReminderKey = "showMoveInReminderKey"

    //是否需要显示移入隐私空间需迁移的提示
    fun getNeedShowMoveInReminder(): Boolean {
        // If opening or reading the preferences throws, the result is true, so the reminder counts
        // as needed.
        return kotlin.runCatching {
            preferences.getBoolean(showMoveInReminderKey, true)
        }.getOrDefault(true)
    }

    //是否需要显示移入隐私空间需迁移的提示
    fun setShowMoveReminder(show: Boolean) {
        preferences.edit {
            putBoolean(showMoveInReminderKey, show)
        }
    }

    private const val isPrivacySpaceEnableKey = "isPrivacySpaceEnableKey"

    //隐私空间是否启用
    fun isPrivacySpaceEnable(): Boolean {
        return kotlin.runCatching {
            preferences.getBoolean(isPrivacySpaceEnableKey, false)
        }.getOrDefault(false)
    }

    /**
     * Writes to the shared isOpen file, not the per-user one; the key is a const val, so declaring
     * it below this method is fine.
     */
    fun setOpenPrivacySpace() {
        isOpenPreferences().edit {
            putBoolean(isOpenedPrivacySpaceKey, true)
        }
    }

    private const val isOpenedPrivacySpaceKey = "isOpenedPrivacySpaceKey"

    //隐私空间是否开启过
    fun isOpenedPrivacySpace(): Boolean {
        return kotlin.runCatching {
            isOpenPreferences().getBoolean(isOpenedPrivacySpaceKey, false)
        }.getOrDefault(false)
    }

    //设置隐私空间可用
    fun setEnablePrivacySpace() {
        preferences.edit {
            putBoolean(isPrivacySpaceEnableKey, true)
        }
    }

    private const val isCanAccessByBiometricKey = "isCanAccessByBiometric"

    //是否可以用生物特征（指纹、人脸）访问隐私空间
    fun isCanAccessByBiometric(): Boolean {
        return kotlin.runCatching {
            preferences.getBoolean(isCanAccessByBiometricKey, false)
        }.getOrDefault(false)
    }

    //生物特征（指纹、人脸）访问隐私空间
    fun setCanAccessByBiometric(access: Boolean) {
        preferences.edit {
            putBoolean(isCanAccessByBiometricKey, access)
        }
    }

    //是否处理过生物特征（指纹、人脸）访问隐私空间
    fun isDealAccessByBiometric(): Boolean {
        // Checks for the key's presence, not its value, so this is true once
        // setCanAccessByBiometric has stored either true or false.
        return preferences.contains(isCanAccessByBiometricKey)
    }

    private const val passwordKey = "password"

    //获取隐私空间口令
    fun getPassword(): String? {
        // Returns the stored string as written by savePassword, which is the encoded form, or null
        // when it is absent or the read fails.
        return kotlin.runCatching {
            preferences.getString(passwordKey, null)
        }.getOrNull()
    }

    //保存隐私空间口令
    fun savePassword(password: String) {
        preferences.edit {
            // Only the output of PasswordEncoder.encode is stored, so any comparison against
            // getPassword must use input encoded the same way.
            putString(passwordKey, PasswordEncoder.encode(password))
        }
    }

    private const val lastEnterPrivacySpaceTimeKey = "lastEnterPrivacySpaceTime"
    /**
     * 5 * 60 * 1000 = 300000 milliseconds.
     */
    private const val directAccessTimeLimit = 5 * 60 * 1000//5分钟内从隐私空间外进入不需要验证口令

    //判断隐私空间外是否可以直接进入不需要验证口令
    fun getCanDirectAccess(): Boolean {
        // With no stored time, because it was never saved or lockPrivacySpace removed it, direct
        // access is refused.
        val isHaveLastTime = preferences.contains(lastEnterPrivacySpaceTimeKey)
        if (!isHaveLastTime) {
            return false
        }
        val lastTime = preferences.getLong(lastEnterPrivacySpaceTimeKey, 0L)
        val currentTime = System.currentTimeMillis()
        val gap = currentTime - lastTime
        // Example: saved at 1000 and now 200000 gives a gap of 199000, which is allowed. A
        // negative gap (clock set back) or one above 300000 returns false.
        return gap in 0..directAccessTimeLimit
    }

    //保存最后一次进入隐私空间的时间
    fun saveLastEnterTime() {
        preferences.edit {
            // edit applies asynchronously by default, so the time is taken when the block runs,
            // not when the write reaches disk.
            val time = System.currentTimeMillis()
            putLong(lastEnterPrivacySpaceTimeKey, time)
        }
    }

    fun lockPrivacySpace() {
        // Only the entry time is cleared, so the next getCanDirectAccess returns false while the
        // other settings stay as they were.
        removeLastEnterPrivacySpaceTime()
    }

    private fun removeLastEnterPrivacySpaceTime() {
        preferences.edit {
            remove(lastEnterPrivacySpaceTimeKey)
        }
    }

    private const val localSortTypeKey = "localSortType"

    //获取本地隐私文件的排序类型
    fun getLocalSortType(): Sort.SortType {
        return kotlin.runCatching {
            // A missing key reads as 0 and goes through fromValue; if anything in the block
            // throws, TIME is returned.
            val value = preferences.getInt(localSortTypeKey, 0)
            val sortType = com.syteza.filemanager.sort.Sort.SortType.fromValue(value)
            sortType
        }.getOrDefault(Sort.SortType.TIME)
    }

    //保存本地隐私文件的排序类型
    private fun saveLocalSortType(sortType: Sort.SortType) {
        preferences.edit {
            putInt(localSortTypeKey, sortType.value())
        }
    }

    private const val localOrderTypeKey = "localOrderType"

    //获取本地隐私文件的排序顺序
    fun getLocalOrderType(): Sort.OrderType {
        return kotlin.runCatching {
            // As with the sort type, a missing key reads as 0, and any exception gives DESCEND.
            val value = preferences.getInt(localOrderTypeKey, 0)
            Sort.OrderType.fromValue(value)
        }.getOrDefault(Sort.OrderType.DESCEND)
    }

    //保存本地隐私文件的排序顺序
    private fun saveLocalOrderType(orderType: Sort.OrderType) {
        preferences.edit {
            putInt(localOrderTypeKey, orderType.value())
        }
    }

    //保存本地隐私文件的排序类型和排序顺序
    fun saveLocal(sortType: Sort.SortType, orderType: Sort.OrderType) {
        // The two values are written in separate edit calls, one after the other.
        saveLocalSortType(sortType)
        saveLocalOrderType(orderType)
    }

    private const val cloudSortTypeKey = "cloudSortType"

    //获取云端隐私文件的排序类型
    fun getCloudSortType(): Sort.SortType {
        return kotlin.runCatching {
            // Cloud sort settings use their own keys in the same per-user file, so they never
            // overwrite the local ones.
            val value = preferences.getInt(cloudSortTypeKey, 0)
            Sort.SortType.fromValue(value)
        }.getOrDefault(Sort.SortType.TIME)
    }

    //保存云端隐私文件的排序类型
    private fun saveCloudSortType(sortType: Sort.SortType) {
        preferences.edit {
            putInt(cloudSortTypeKey, sortType.value())
        }
    }

    private const val cloudOrderTypeKey = "cloudOrderType"

    //获取云端隐私文件的排序顺序
    fun getCloudOrderType(): Sort.OrderType {
        return kotlin.runCatching {
            val value = preferences.getInt(cloudOrderTypeKey, 0)
            Sort.OrderType.fromValue(value)
        }.getOrDefault(Sort.OrderType.DESCEND)
    }

    //保存云端隐私文件的排序顺序
    private fun saveCloudOrderType(orderType: Sort.OrderType) {
        preferences.edit {
            putInt(cloudOrderTypeKey, orderType.value())
        }
    }

    //保存云端隐私文件的排序类型和排序顺序
    fun saveCloud(sortType: Sort.SortType, orderType: Sort.OrderType) {
        saveCloudSortType(sortType)
        saveCloudOrderType(orderType)
    }

    @JvmStatic
    fun enterPrivacySpace(activity: FragmentActivity) {
        // No launcher is passed, so resultLauncher stays null for this entrance.
        enter(activity, Entrance.DIRECT_ACCESS)
    }

    @JvmStatic
    fun migrationFileConfirm(activity: FragmentActivity, resultLauncher: ActivityResultLauncher<Intent>) {
        enter(activity, Entrance.MIGRATION_FILE, resultLauncher)
    }

    @JvmStatic
    fun verifyPassword(activity: FragmentActivity, resultLauncher: ActivityResultLauncher<Intent>) {
        enter(activity, Entrance.VERIFY_PASSWORD, resultLauncher)
    }

    @JvmStatic
    fun openConfirm(activity: FragmentActivity, resultLauncher: ActivityResultLauncher<Intent>) {
        enter(activity, Entrance.OPEN, resultLauncher)
    }

    @JvmStatic
    private fun enter(activity: FragmentActivity, entrance: Entrance, resultLauncher: ActivityResultLauncher<Intent>?= null) {
        // OPEN, MIGRATION_FILE and DIRECT_ACCESS all go to PrivacySpaceAccessActivity with the
        // entrance passed on. VERIFY_PASSWORD is routed to PrivacySpaceActivity with its own
        // EnterType.
        when (entrance) {
            Entrance.OPEN, Entrance.MIGRATION_FILE, Entrance.DIRECT_ACCESS -> {
                PrivacySpaceAccessActivity.launch(activity, entrance, resultLauncher)
            }
            Entrance.VERIFY_PASSWORD -> {
                PrivacySpaceActivity.start(activity, PrivacySpaceActivity.EnterType.VERIFY_PASSWORD, resultLauncher)
            }
        }
    }
}
