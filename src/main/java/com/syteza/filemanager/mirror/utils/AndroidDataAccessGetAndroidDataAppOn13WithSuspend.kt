/*
 * Collects apps with access info by running the launcher-app and installed-app lookups
 * concurrently with a shared uriSet map, then resolving each entry through dataDirAppItem in
 * parallel on Dispatchers.Default. Null results are dropped, and duplicates are removed by package
 * name, keeping the first occurrence.
 */
package com.syteza.filemanager.mirror.utils

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * @Title: AndroidDataAccessGetAndroidDataAppOn13WithSuspend
 * @Description: 获取Android 13系统上授权的Android/data下的应用列表
 */


/**
 * 使用多个协程进行异步加载、去重、L应用优先
 * */
suspend fun CoroutineScope.getAndroidDataAppOn13WithSuspend(context: Context): List<AndroidDataAccess.AppAccessInfo> {
    val uriSet = HashMap<String, Uri>()
    val packageManager = context.packageManager ?: return emptyList()
    val launcherAppListDeffered = async { launcherAppItems(packageManager, uriSet) }
    val appDefferred = async { installedAppItems(packageManager, uriSet) }
    // Launcher results are placed first, so the first-wins deduplication below keeps the launcher
    // entry for a package.
    val awaitAll = launcherAppListDeffered.await() + appDefferred.await()
    val deferredList = awaitAll.map { appAccessInfo ->
        async(Dispatchers.Default) { dataDirAppItem(appAccessInfo) }
    }
    val dataList = deferredList.awaitAll().filterNotNull()
    //返回数据去重
    val seen = HashSet<String?>()
    val resultList = ArrayList<AndroidDataAccess.AppAccessInfo>()
    dataList.forEach {
        if (seen.add(it.packageName)) {
            resultList.add(it)
        }
    }
    return resultList
}
