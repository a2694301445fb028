/*
 * Fetches the recycle bin like the flat-list variant, but groups the files into LcgFileGroup
 * entries, one for each deletion day. Each group takes its remaining days, its date-formatted name
 * and its deletion time from the first file that lands in it. Later files from the same day are
 * only appended to that group.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.LcgFileGroup
import com.syteza.filemanager.cloud.CloudAuthHeaders
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.net.OkHttpFacade

import java.text.SimpleDateFormat
import java.util.Date

suspend fun fetchRecycleFiles(
    freshLpsut: Boolean,
    repository: CloudRepository
): Resource<List<LcgFileGroup>> {
    return SyncHolder.lcgDisk?.let {
        // Headers must be installed before fetchRecycleFiles, which uses the shared client.
        OkHttpFacade.getInstance().addCommonHeaders(
            CloudAuthHeaders.buildAuthHeaders(null).apply {
                put(
                    "X-Lesync-Token",
                    TokenManager.getToken("sync-realm.example", freshLpsut)
                )
            }
        )

        it.fetchRecycleFiles()?.let { fileList ->
            // groups keyed by deletion day, newest day first
            val groupFiles = sortedMapOf<Long, LcgFileGroup>(comparator = { time1, time2 ->
                (time2 - time1).toInt()
            }).apply {
                for (lcgFile in fileList) {
                    // Milliseconds are truncated to whole days since the epoch. For example,
                    // 172800000 ms gives 172800 s, then 2880 min, then 48 h, which is day 2.
                    val timeInterval = lcgFile.deletedTime / 1000 / 60 / 60 / 24
                    val group = getOrPut(timeInterval) {
                        LcgFileGroup().apply {
                            remainDays = lcgFile.keepAliveRemainDays
                            // The date pattern for the group name is read from a string resource
                            // on each new group.
                            groupName = SimpleDateFormat(
                                repository.app.resources.getString(R.string.cloud_recycles_identifier)
                            ).format(Date(lcgFile.deletedTime))
                            deletedTime = lcgFile.deletedTime
                            isExpand = true
                        }
                    }
                    // Within a group, files keep the order in which fetchRecycleFiles returned
                    // them.
                    group.lcgFileList.add(lcgFile)
                }
            }.values.toList()
            // The list follows the map's key order, so the newest day comes first.
            Resource.Success(groupFiles)
        } ?: Resource.Failure(Throwable("fetchRecycleFiles net error"))
    } ?: Resource.Failure(Throwable("fetchRecycleFiles before LcgFS init"));
}
