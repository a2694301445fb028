/*
 * Gathers a cloud file tree into separate directory and file lists, sorts each list, and returns
 * them keyed by "DIR" and "FILE". It first checks for the synced disk, fetches a sync token and
 * installs auth headers on the shared HTTP client. It then walks the given entries through
 * collectFiles, which fills both lists. The result map and the two lists are built fresh on every
 * call.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.CloudAuthHeaders
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.net.OkHttpFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher. Fails when the disk is unset or when both the directory and file
 * lists come out empty, including a null fileList.
 */
suspend fun GlobalRepository.loadSortedCloudTreeFiles(freshLpsut: Boolean, fileList :ArrayList<LcgFile>?, isPrivacySpace: Boolean) : Resource<HashMap<String, ArrayList<LcgFile>>> =
    withContext(Dispatchers.IO){
        if  (SyncHolder.lcgDisk == null) {
            return@withContext  Resource.Failure(Throwable("loadTreeFiles diskInstance must init"))
        }
        // freshLpsut is passed straight to the token lookup, and the token is then added to the
        // auth headers.
        var token = TokenManager.getToken("contact.cloud.sync.example",freshLpsut)
        val headers = CloudAuthHeaders.buildAuthHeaders(null)
        headers.put("X-Lesync-Token", token)
        // The headers go into the facade singleton's common set, so they are in place before
        // collectFiles runs.
        OkHttpFacade.getInstance().addCommonHeaders(headers)
        var allFileList = arrayListOf<LcgFile>()
        var allDirList = arrayListOf<LcgFile>()
        fileList?.let {
            for (file in fileList) {
                // Each top-level entry is expanded into allFileList and allDirList, with the
                // privacy flag passed along.
                collectFiles(file, allFileList, allDirList, isPrivacySpace )
            }
        }
        val rs =  hashMapOf<String, ArrayList<LcgFile>>()
        if (allDirList.size > 0) {
            // Directories are ordered with LargestFileFirstComparator, files with
            // LargestFileFirstComparatorB; each key is present only when its list is non-empty.
            allDirList = allDirList.sortedWith(LargestFileFirstComparator()).toMutableList() as ArrayList<LcgFile>
            rs["DIR"] = allDirList
        }
        if (allFileList.size > 0) {
            allFileList = allFileList.sortedWith(LargestFileFirstComparatorB()).toMutableList() as ArrayList<LcgFile>
            rs["FILE"] = allFileList
        }

        if (rs.size == 0) {
            return@withContext  Resource.Failure(Throwable("loadTreeFiles get null"))
        }

        LogUtil.d("GlobalRepository", "find all dirs: ${allDirList.map { it.fullPath }}")
        LogUtil.d("GlobalRepository", "find all files: ${allFileList.map { it.fullPath }}")
        return@withContext  Resource.Success(rs)
    }
