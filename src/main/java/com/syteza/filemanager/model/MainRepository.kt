/*
 * Supplies the file manager's upgrade check, which runs on the IO dispatcher, and refreshes
 * category counts and storage capacities on the Default dispatcher. The upgrade request carries a
 * device id that is read from a cached pair or looked up and then cached. Both update methods
 * check isActive before writing, so cancellation stops further changes to the shared entry
 * objects.
 */
package com.syteza.filemanager.model

import android.app.Application
import android.content.Context

import app.upgrade.JsonResponse

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.entry.CategoryEntry
import com.syteza.filemanager.entry.OtherEntry
import com.syteza.filemanager.storageimpl.StorageHelper
import com.syteza.filemanager.upgrade.SelfUpgradeInfo
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.PhoneInfo

import device.identity.DeviceInfoStore
import com.syteza.filemanager.utils.sdac.DeviceDataImpl

import com.syteza.net.OkHttpFacade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import org.json.JSONObject

class MainRepository(private val application: Application) : BaseRepository() {

    /**
     * Returns the first item of the cached pair when it has exactly two items. Otherwise it asks
     * DeviceDataImpl and falls back to PhoneInfo on null. The id and type are then cached, joined
     * by '#', in memory and to file. An "unknown" id is still returned but not cached, so the
     * lookup repeats on the next call.
     */
    private fun resolveDeviceId(context: Context): String {
        val kv = DeviceInfoStore.getInitializedDeviceKv()
        if (kv != null && kv.size == 2) {
            LogUtil.i(TAG, "Tracker InitializedDeviceKV from cache value=${kv[0]},key=${kv[1]}")
            return kv[0]
        }
        val ids = DeviceDataImpl.getDeviceIdAndType(context) ?: PhoneInfo.getDeviceIds(context)
        if (ids[0] != "unknown") {
            DeviceInfoStore.setInitializedDeviceKv("${ids[0]}#${ids[1]}")
            DeviceInfoStore.saveInitializedDeviceKvToFile(ids[0], ids[1])
        }

        return ids[0]
    }

    /**
     * Posts device and app details as JSON, with opSource sent as "evt". Returns null when the
     * reply is not a success, or when any step throws, including the device id lookup; in that
     * case the throwable is logged.
     */
    suspend fun getUpgradeInfo(opSource: Int): SelfUpgradeInfo? = withContext(Dispatchers.IO) {
        runCatching {
            val begin = System.currentTimeMillis()
            val json = JSONObject().apply {
                put("uuid", resolveDeviceId(ContextUtil.getContext()))
                put("pkg", ContextUtil.getContext().packageName)
                put("versionName", DeviceInfoUtils.getVersionName())
                put("versionCode", DeviceInfoUtils.getVersionCode())
                put("chid", DeviceInfoUtils.getChannel())
                put("osname", DeviceInfoUtils.getDeviceName())
                put("evt", opSource)
            }
            val resultStr = OkHttpFacade.post<String>("https://files-api.example/omsapi/v1/lefile/android/upgradecheck")
                .upJson(json)
                .executeWithStrResponse()
            LogUtil.d(TAG, "/omsapi/v1/lefile/android/upgradecheck:$resultStr")
            val res = JsonResponse(resultStr)
            val info = if (res.isSuccess) SelfUpgradeInfo(res.data) else null
            // The start time is taken before the device id lookup, so this logged time includes
            // the network request as well as parsing.
            LogUtil.d(TAG, "parse time:${System.currentTimeMillis() - begin}")
            info
        }.fold(
            onSuccess = { it },
            onFailure = {
                AppLogger.errorWithThrowable(
                    TAG,
                    "upgradecheck request /omsapi/v1/lefile/android/upgradecheck. exception:${it.message}", it
                )
                null
            }
        )
    }

    /**
     * Copies syncFileCount into mTotalCount and newFileCount into mPartialCount. A cancel between
     * the two checks leaves the total updated but not the partial count.
     */
    suspend fun updateCategoryEntry(entry: CategoryEntry) = withContext(Dispatchers.Default) {
        if (isActive) entry.mTotalCount = entry.syncFileCount
        if (isActive) entry.mPartialCount = entry.newFileCount
    }

    /**
     * Writes total and free capacity in bytes for each entry while the coroutine is active, or 0
     * for both when the factory returns null. Entries updated before a cancel keep their new
     * values.
     */
    suspend fun updateDeviceEntry(storages: Map<IStorage.Name, OtherEntry>) = withContext(Dispatchers.Default) {
        storages.forEach { (name, entry) ->
            if (isActive) {
                val storage = StorageFactory.createStorage(application, name)
                if (storage != null) {
                    entry.mTotalCapacity = storage.totalCapacityByByte
                    // Only EMMC storage qualifies, and the device test receives the capacity just
                    // read; free capacity stays as reported.
                    if (storage.getStorageName() == IStorage.Name.EMMC && StorageHelper.isTargetDevice(entry.mTotalCapacity)) {
                        // Override the reported total capacity on matching devices
                        entry.mTotalCapacity = 640000_000_000
                    }
                    entry.mFreeCapacity = storage.freeCapacityByByte
                } else {
                    entry.mTotalCapacity = 0
                    entry.mFreeCapacity = 0
                }
            }
        }
    }

    private companion object {
        private const val TAG = "MainRepository"
    }

}
