/*
 * Scans one folder through the view model's storage repository and sorts the files into groups
 * keyed by their formatted modified date: a recent group and video, image, audio, document and
 * other groups. run does the whole job in one pass. It fetches and wraps the scan result, fills
 * six local TreeMaps on the IO dispatcher, and then picks which LiveData fields to post based on
 * the name given to the constructor. A null name fills every group and posts the combined category
 * map plus the other group. PIC, VIDEO, AUDIO or DOC fills and posts only that category, and any
 * other name fills only the other group.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.BaseFileInfoGroup
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.storageimpl.LatestStorage
import com.syteza.filemanager.utils.FileUtils
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap
import java.util.TreeMap
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * fileSource is compared with AppFile.FileSource ordinals, path is the folder to scan, and name
 * selects which groups are built; null builds all of them.
 */
class LocalQuickEntryFileGroup constructor(private val fileSource: Int, private val viewModel: StorageViewModel,private val path:String,private val name: IStorage.Name?){



        companion object {
            /**
             * Reverses natural String order, so every TreeMap below iterates its keys from highest
             * to lowest by character comparison; equal keys return 0 and therefore share one
             * entry.
             */
            private fun reverseCompare(obj1: String, obj2: String): Int {
                return obj2.compareTo(obj1)
            }
        }

    /**
     * Must run in a coroutine: the scan call suspends, and the grouping loop moves to
     * Dispatchers.IO, while the postValue calls at the end run on the caller's dispatcher.
     */
    suspend fun run(){
        val modelList = ArrayList<BaseFileInfo>()
        // Stays null for any fileSource other than LOCAL or BOTH, so every group stays empty and
        // empty lists are still posted below.
        var scanResource: Resource<List<FileInfo?>>? = null
        if (fileSource == AppFile.FileSource.LOCAL.ordinal || fileSource == AppFile.FileSource.BOTH.ordinal) {
            // Requests the folder's items sorted by time in descending order, with null passed as
            // the first argument.
            scanResource = viewModel.storageRepository.getItemList(
                null,
                path, Sort.SortType.TIME, Sort.OrderType.DESCEND
            )
        }
        // Only a Resource.Success with non-null data fills modelList; any other outcome leaves it
        // empty without reporting anything, and null entries are skipped.
        if (scanResource != null) {
            var localFile: BaseFileInfo?
            if (scanResource is Resource.Success) {
                val scanModels = scanResource.data
                if (scanModels != null) {
                    for (scanModel in scanModels) {
                        if (scanModel != null) {
                            // Each scanned FileInfo is wrapped as a LocalFileItem so the loop
                            // below can read its modified time, deviceType and file as a
                            // BaseFileInfo.
                            localFile = LocalFileItem(scanModel)
                            modelList.add(localFile)
                        }
                    }
                }
            }
        }

        //String 类型的比较是先比较首字符，然后比较第二个，所以此比较函数比较字符串的结果是：8,7,6,5,4,3,27,26,25,2,1,19,18,17,16,15,14,13,12,11,10,9...
        val latestGroup =
            TreeMap<String, BaseFileInfoGroup>(Comparator<String> { obj1, obj2 ->
                reverseCompare(
                    obj1,
                    obj2
                )
            })
        // picGroup, videoGroup, audioGroup, docGroup and otherGroup use the same reversed
        // comparator as latestGroup, so every posted list follows the same key order.
        val picGroup =
            TreeMap<String, BaseFileInfoGroup>(Comparator<String> { obj1, obj2 ->
                reverseCompare(
                    obj1,
                    obj2
                )
            })
        val audioGroup =
            TreeMap<String, BaseFileInfoGroup>(Comparator<String> { obj1, obj2 ->
                reverseCompare(
                    obj1,
                    obj2
                )
            })
        val docGroup =
            TreeMap<String, BaseFileInfoGroup>(Comparator<String> { obj1, obj2 ->
                reverseCompare(
                    obj1,
                    obj2
                )
            })
        val videoGroup =
            TreeMap<String, BaseFileInfoGroup>(Comparator<String> { obj1, obj2 ->
                reverseCompare(
                    obj1,
                    obj2
                )
            })
        val otherGroup =
            TreeMap<String, BaseFileInfoGroup>(Comparator<String> { obj1, obj2 ->
                reverseCompare(
                    obj1,
                    obj2
                )
            })
        // The six maps are local to this call, are written only inside this block, and are read
        // only after withContext returns.
        withContext(Dispatchers.IO) {
            for (baseFileInfo in modelList) {
                // Files whose modified times format to the same key share one group; the grouping
                // granularity is whatever LatestStorage.formatDate produces.
                val groupKey = LatestStorage.formatDate(baseFileInfo.getModifiedTime())

                // This runs before any continue, so with a null name each file lands in the latest
                // group and also in at most one category group.
                if (name == null) { // 首页最近使用分组
                    var latestInfo = latestGroup[groupKey]
                    if (latestInfo == null) {
                        latestInfo = BaseFileInfoGroup()
                        latestInfo.setGroupName(groupKey)
                        latestInfo.setLastestTime(baseFileInfo.getModifiedTime())
                        latestGroup[groupKey] = latestInfo
                    }
                    // Each group's lastestTime starts at its first file's time and is raised to
                    // the largest time seen; for example, files at 100, 300 and 200 under one key
                    // leave it at 300.
                    if (baseFileInfo.getModifiedTime() > latestInfo.getLastestTime()) {
                        latestInfo.setLastestTime(baseFileInfo.getModifiedTime())
                    }
                    // Files are appended in scan order, so inside a group they keep the order the
                    // repository returned.
                    latestInfo.getFileInfos().add(baseFileInfo)
                }

                //视频
                if (baseFileInfo.deviceType == DeviceType.LOCAL && (name == IStorage.Name.VIDEO || name == null)) {
                    val mimeType = (baseFileInfo.file as FileInfo).mimeType
                    // Pattern.matches must cover the whole MIME type, so only an alphanumeric
                    // subtype counts. video/mp4 matches, but video/x-matroska fails on the hyphen
                    // and falls through to the later checks.
                    if (mimeType != null && Pattern.matches(
                            "^video/[A-Za-z0-9]+",
                            mimeType
                        )
                    ) {  //根据MIME类型判断是否是视频文件
                        var videoInfo = videoGroup[groupKey]
                        if (videoInfo == null) {
                            videoInfo = BaseFileInfoGroup()
                            videoInfo.setGroupName(groupKey)
                            videoInfo.setLastestTime(baseFileInfo.getModifiedTime())
                            videoGroup[groupKey] = videoInfo
                        }
                        if (baseFileInfo.getModifiedTime() > videoInfo.getLastestTime()) {
                            videoInfo.setLastestTime(baseFileInfo.getModifiedTime())
                        }

                        videoInfo.getFileInfos().add(baseFileInfo)
                        // The checks run in the order video, image, audio, document, other, and
                        // continue stops at the first match, so a file joins at most one category.
                        continue
                    }
                }

                //图片
                if (baseFileInfo.deviceType == DeviceType.LOCAL && (name == IStorage.Name.PIC || name == null)) {
                    val mimeType = (baseFileInfo.file as FileInfo).mimeType
                    // image/png matches, but image/svg+xml fails on the plus sign and falls
                    // through.
                    if (mimeType != null && Pattern.matches(
                            "^image/[A-Za-z0-9]+",
                            mimeType
                        )
                    ) {
                        var picInfo = picGroup[groupKey]
                        if (picInfo == null) {
                            picInfo = BaseFileInfoGroup()
                            picInfo.setGroupName(groupKey)
                            picInfo.setLastestTime(baseFileInfo.getModifiedTime())
                            picGroup[groupKey] = picInfo
                        }
                        if (baseFileInfo.getModifiedTime() > picInfo.getLastestTime()) {
                            picInfo.setLastestTime(baseFileInfo.getModifiedTime())
                        }
                        picInfo.getFileInfos().add(baseFileInfo)
                        continue
                    }
                }

                //音频
                var isMusic = false

                // isMusic merges two routes into the audio group: a local item with an audio MIME
                // type, or the remote case checked next.
                if (baseFileInfo.deviceType == DeviceType.LOCAL && (name == IStorage.Name.AUDIO || name == null)) {
                    val mimeType = (baseFileInfo.file as FileInfo).mimeType
                    if (mimeType != null && Pattern.matches(
                            "^audio/[A-Za-z0-9]+",
                            mimeType
                        )
                    ) {
                        isMusic = true
                    }
                }

                // The remote check ignores name, so a remote item with type 3 enters the audio
                // group under any name; that group is posted only when name is null or AUDIO.
                if (!isMusic && baseFileInfo.deviceType == DeviceType.REMOTE) {
                    val remoteFileListModel = baseFileInfo.file as RemoteDeviceFileListModel
                    if (remoteFileListModel.type == 3) {
                        isMusic = true
                    }
                }

                if (isMusic) {
                    var audioInfo = audioGroup[groupKey]
                    if (audioInfo == null) {
                        audioInfo = BaseFileInfoGroup()
                        audioInfo.setGroupName(groupKey)
                        audioInfo.setLastestTime(baseFileInfo.getModifiedTime())
                        audioGroup[groupKey] = audioInfo
                    }
                    if (baseFileInfo.getModifiedTime() > audioInfo.getLastestTime()) {
                        audioInfo.setLastestTime(baseFileInfo.getModifiedTime())
                    }
                    audioInfo.getFileInfos().add(baseFileInfo)
                    continue
                }

                //文档
                if (baseFileInfo.deviceType == DeviceType.LOCAL && (name == IStorage.Name.DOC || name == null)
                    && ((baseFileInfo.file as FileInfo).mimeType!=null&&java.util.regex.Pattern.matches(
                        FileUtils.documentMimePattern, (baseFileInfo.file as FileInfo).mimeType)))
                {
                    // Reached only for a local item while name is null or DOC, and only when its
                    // whole MIME type matches FileUtils.documentMimePattern.
                    var docInfo = docGroup[groupKey]
                    if (docInfo == null) {
                        docInfo = BaseFileInfoGroup()
                        docInfo.setGroupName(groupKey)
                        docInfo.setLastestTime(baseFileInfo.getModifiedTime())
                        docGroup[groupKey] = docInfo
                    }
                    if (baseFileInfo.getModifiedTime() > docInfo.getLastestTime()) {
                        docInfo.setLastestTime(baseFileInfo.getModifiedTime())
                    }
                    docInfo.getFileInfos().add(baseFileInfo)
                    continue
                }
                //其他
                if (baseFileInfo.deviceType == DeviceType.LOCAL && (name != IStorage.Name.DOC && name != IStorage.Name.PIC && name != IStorage.Name.VIDEO && name != IStorage.Name.AUDIO)) {
                    var otherInfo = otherGroup[groupKey]
                    if (otherInfo == null) {
                        otherInfo = BaseFileInfoGroup()
                        otherInfo.setGroupName(groupKey)
                        otherInfo.setLastestTime(baseFileInfo.getModifiedTime())
                        otherGroup[groupKey] = otherInfo
                    }
                    if (baseFileInfo.getModifiedTime() > otherInfo.getLastestTime()) {
                        otherInfo.setLastestTime(baseFileInfo.getModifiedTime())
                    }
                    otherInfo.getFileInfos().add(baseFileInfo)
                }
            }

        }

        // Only a null name builds the combined map, keyed by IStorage.Name names, with the other
        // group stored under SEARCH. Each list copies the map values in reversed key order.
        if (name == null) {
            val groupInfos = HashMap<String, ArrayList<BaseFileInfoGroup>>()
            groupInfos[IStorage.Name.LATEST.name] =
                ArrayList<BaseFileInfoGroup>(latestGroup.values)
            groupInfos[IStorage.Name.PIC.name] = ArrayList<BaseFileInfoGroup>(picGroup.values)
            groupInfos[IStorage.Name.VIDEO.name] =
                ArrayList<BaseFileInfoGroup>(videoGroup.values)
            groupInfos[IStorage.Name.AUDIO.name] =
                ArrayList<BaseFileInfoGroup>(audioGroup.values)
            groupInfos[IStorage.Name.DOC.name] = ArrayList<BaseFileInfoGroup>(docGroup.values)
            groupInfos[IStorage.Name.SEARCH.name] =
                ArrayList<BaseFileInfoGroup>(otherGroup.values)
            viewModel.categoryLiveData.postValue(groupInfos)
        }

        // 首页各个分类对应的文件信息,设置给liveData
        if(name == IStorage.Name.PIC) //图片
        {
            // The image groups are posted to recentGroupLiveData, not to a picture-specific field.
            viewModel.recentGroupLiveData.postValue(ArrayList(picGroup.values))
        }
        if(name == IStorage.Name.VIDEO) //视频
        {
            viewModel.videoGroupLiveData.postValue(ArrayList(videoGroup.values))
        }

        if(name == IStorage.Name.AUDIO)   //音频
        {
            viewModel.audioGroupLiveData.postValue(ArrayList(audioGroup.values))
        }

        if(name == IStorage.Name.DOC) //文档
        {
            viewModel.docGroupLiveData.postValue(java.util.ArrayList(docGroup.values))
        }

        // This is also true for a null name, so that case posts the other group here as well as
        // inside categoryLiveData.
        if(name != IStorage.Name.DOC && name != IStorage.Name.PIC && name != IStorage.Name.VIDEO && name != IStorage.Name.AUDIO) //其他
        {
            viewModel.otherGroupLiveData.postValue(ArrayList(otherGroup.values))
        }
    }
}
