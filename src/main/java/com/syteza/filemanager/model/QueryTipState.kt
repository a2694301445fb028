/*
 * Works out the sync tip for a path. CTA mode gives an empty TipType, a sync stat of 0 gives a
 * stat-only tip, and used-up storage gives a space-full tip. Otherwise the tip carries sync usage
 * and the wifi-only setting. The caller owns refreshSpace and keeps it across calls; it decides
 * whether space is fetched from the repository or read from SyncHolder.lcgDisk. Any exception
 * gives null.
 */
package com.syteza.filemanager.model

import app.backup.model.SyncStat
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BackgroundDataTools
import com.syteza.filemanager.common.TipType
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.sync.BackupRepository
import com.syteza.filemanager.sync.SyncHolder

suspend fun queryTipState(
    path: String,
    repository: StorageRepository,
    refreshSpace: Array<Boolean>,
): TipType? {
    return try {
        if (BackgroundDataTools.isCTA()) return TipType(null, null)
        // Only the first &-separated part is used, as the sync-stat key; a path without & is used
        // whole.
        val paths = path.split("&").toTypedArray()
        val repo = BackupRepository.getInstance(repository.context)
        // With no stored stat, a default for the cached user with stat 0 is built, so it returns
        // through the stat-0 branch.
        val syncStat = repo.getSyncStat(paths[0]) ?: SyncStat(LsfWrapper.getCachedUsername(), LsfWrapper.getCachedUserId(), paths[0], null, 0, 0L)
        // Setting every flag means the next call fetches space info fresh instead of using
        // SyncHolder.lcgDisk.
        if (syncStat.stat == 0) {
            refreshSpace.fill(true)
            return TipType(syncStat, null)
        }
        val syncSize = BackupRepository.getInstance(repository.context).getSyncUsage()
        var spaceInfo: Array<Long>
        // An empty array holds no flag and so always forces a fetch; filling it has no effect.
        if (refreshSpace.isEmpty() || refreshSpace[0] == true) {
            refreshSpace.fill(true)
            spaceInfo= repository.getSpaceInfo()
        } else {
            val spaceConfig = SyncHolder.lcgDisk
            // A missing cache or a total of zero or less also falls back to a fresh fetch.
            if (spaceConfig == null || spaceConfig.totalSize <= 0) {
                refreshSpace.fill(true)
                spaceInfo= repository.getSpaceInfo()
            }else{
                spaceInfo = arrayOf(spaceConfig.totalSize,spaceConfig.usedSize)
            }
        }
        // Index 0 is the total and index 1 is the used amount; a total of 100 with 100 used leaves
        // 0, which counts as full.
        if (spaceInfo[0] > 0 && spaceInfo[0] - spaceInfo[1] <= 0) {
            LogUtil.w("StorageRepository", "queryTipState spaceFull ${spaceInfo[0]} ${spaceInfo[1]}")
            return TipType(syncStat, syncSize, false, true)
        }
        val wifiOnly = BackupRepository.getInstance(repository.context).isWifiOnly()
        TipType(syncStat, syncSize, wifiOnly)
    } catch (e: Throwable) {
        null
    }
}
