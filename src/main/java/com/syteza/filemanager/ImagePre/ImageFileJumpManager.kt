/*
 * Builds the item list for the image and video preview from local, cloud, remote-device and
 * secret-space file data, posts it as a sticky EventBus event, then calls
 * ImagePreActivity.animateExit. Every open method filters its input to previewable entries and
 * computes the clicked entry's index within that filtered list. Some methods first check that a
 * remote file's device is online and return false if it is not. A single shared delegate, set
 * directly or through lifecycle callbacks, receives transition queries and the notify calls sent
 * back while the preview is showing.
 */
package com.syteza.filemanager.ImagePre

import android.app.Activity

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import org.greenrobot.eventbus.EventBus

import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileAdapter
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.absstorage.BaseFileInfoGroup
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.LastFileInfoGroup
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.FileUtils

/**
 * 图片预览跳转管理器
 *
 * 从各文件模块的原始文件数据构建预览数据，通过事件总线发出后启动 ImagePreActivity。
 */
object ImageFileJumpManager {

    /** 详情页与列表页之间的联动委托 */
    private var delegate: ImagePreviewTransitionDelegate? = null

    /**
     * 注册联动委托
     *
     * 传 null 清除委托。
     */
    @JvmStatic
    fun setDelegate(delegate: ImagePreviewTransitionDelegate?) {
        // There is only one slot, so the last call wins and replaces any earlier delegate,
        // including one set by another screen.
        this.delegate = delegate
    }

    /**
     * 绑定联动委托
     *
     * 委托的注册和清除由内部 Lifecycle 监听器自动完成：
     * - 当 Lifecycle 进入 RESUMED 状态时自动注册 delegate
     * - 当 Lifecycle 进入 STOPPED 状态时自动清除 delegate
     *
     * @param delegate 联动委托实现
     */
    @JvmStatic
    fun bindDelegate(delegate: ImagePreviewTransitionDelegate) {
        // The observer is added and never removed, so it fires on every resume and stop of that
        // lifecycle for as long as the lifecycle lives.
        delegate.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // The registered value is the owner handed to the callback, cast with as?; if that
                // owner does not implement ImagePreviewTransitionDelegate, the slot is set to null
                // rather than failing.
                ImageFileJumpManager.setDelegate(owner as? ImagePreviewTransitionDelegate)
            }

            override fun onStop(owner: LifecycleOwner) {
                // The shared slot is cleared whichever delegate is currently in it, so after any
                // bound owner stops, the notify methods do nothing until a later resume.
                ImageFileJumpManager.setDelegate(null)
            }
        })
    }

    /**
     * Returns null when no delegate is registered; otherwise the delegate decides the result for
     * this position and file.
     */
    fun getTransitionInfo(position: Int, baseFileInfo: BaseFileInfo): ImagePreviewTransitionDelegate.ImageTransition? {
        return delegate?.getTransitionInfo(position, baseFileInfo)
    }

    fun openLocalFiles(activity: Activity?, fileList: List<FileInfo?>?, clickPos: Int) {
        if (fileList == null) return
        val previewItems = fileList
            .filterNotNull()
            .filter { fileInfo ->
                FileUtils.isImageFile(fileInfo.filePath) || FileUtils.isVideoFile(fileInfo.filePath)
            }
            .map { fileInfo -> LocalFileItem(fileInfo) }
        // clickPos indexes fileList, so it is converted to the matching index in previewItems,
        // which may be shorter than fileList.
        if (clickPos < 0 || activity == null || activity.isFinishing) return
        // Counts the previewable entries before clickPos, which gives the clicked entry's index in
        // previewItems; e.g. for [img, txt, null, vid, img] and clickPos 3, take(3) holds one
        // previewable entry, so start is 1, which is the vid. If the clicked entry is not
        // previewable, start lands on the next previewable entry after it.
        val start = fileList.take(clickPos).count { fileInfo ->
            fileInfo != null && (FileUtils.isImageFile(fileInfo.filePath) || FileUtils.isVideoFile(fileInfo.filePath))
        }
        // The event is sticky, so EventBus keeps it cached for a subscriber that registers after
        // this call; it is posted before animateExit for that reason.
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start))
        ImagePreActivity.animateExit(activity)
    }

    /**
     * Only LcgFileType.IMAGE entries are kept, and each adapter gets startOnlyPlay, which is also
     * passed on in the event.
     */
    fun openCloudFiles(activity: Activity?, fileList: List<com.syteza.filemanager.sync.LcgFile>?, cloudFile: com.syteza.filemanager.sync.LcgFile, startOnlyPlay: Boolean = false) {
        if (fileList == null) return
        // Starting at -1, start rises once for each kept entry up to and including the first one
        // equal to cloudFile, and then stops rising. For [a, b, c] with b clicked, start is 0
        // after a, 1 after b, and stays 1. If the clicked file is never matched, start ends at the
        // last kept index, and it stays -1 only when nothing was kept.
        var start = -1
        var found = false
        val previewItems = mutableListOf<com.syteza.filemanager.sync.impl.LcgFileAdapter>()
        for (file in fileList) {
            if (file.fileType == com.syteza.filemanager.sync.inter.LcgFileType.IMAGE) {
                previewItems.add(com.syteza.filemanager.sync.impl.LcgFileAdapter(file, startOnlyPlay))
                if (file == cloudFile) {
                    start++
                    found = true
                } else if (!found) {
                    start++
                }
            }
        }
        // Nothing is posted when no entry was kept or the activity is null or finishing, so a
        // closing screen never starts the preview.
        if (start < 0 || activity == null || activity.isFinishing) return
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start, null, startOnlyPlay, false))
        ImagePreActivity.animateExit(activity)
    }

    /**
     * 打开 BaseFileGroup 预览
     *
     * @param activity Android Activity
     * @param fileGroups 文件分组列表
     * @param clickFileInfo 点击的文件
     * @return 远程设备离线时为 false，否则为 true
     */
    fun openFileGroups(activity: Activity?, fileGroups: List<BaseFileInfoGroup>?, clickFileInfo: BaseFileInfo?): Boolean {
        // 验证远程文件的在线状态
        if (clickFileInfo != null && clickFileInfo.deviceType == DeviceType.REMOTE) {
            // The as cast throws ClassCastException unless a REMOTE entry's file is a
            // RemoteDeviceFileListModel, so deviceType must match the wrapped object's class.
            val remoteFile = clickFileInfo.file as RemoteDeviceFileListModel
            // Device records come from MirrorPrefUtil for the current custom IMEI; a null list or
            // no record with a matching deRegId lets the preview proceed.
            val devices =
                MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei())
            if (devices != null) {
                for (device in devices) {
                    if (device.deRegId == remoteFile.deRegId) {
                        // false is returned only when a record with the same deRegId is marked
                        // offline; if several records share that id, any offline one is enough.
                        if (!device.onlineStatus) {
                            return false
                        }
                    }
                }
            }
        }
        
        // A null group list still returns true, because false is kept for the offline case only,
        // even though nothing opens.
        if (fileGroups == null) return true
        
        var start = -1
        var found = false
        val previewItems = mutableListOf<BaseFileInfo>()
        
        // The groups are flattened in order, so start is an index across all groups, not within
        // the clicked group.
        for (fileGroup in fileGroups) {
            for (fileInfo in fileGroup.fileInfos) {
                // LOCAL keeps images and videos by path, CLOUD keeps only images, and REMOTE keeps
                // type 1. Other device types are skipped and do not move start, which matches
                // isPreviewable.
                when (fileInfo.deviceType) {
                    DeviceType.LOCAL -> {
                        val local = fileInfo.file as FileInfo
                        if (FileUtils.isImageFile(local.filePath) || FileUtils.isVideoFile(local.filePath)) {
                            previewItems.add(fileInfo)
                            if (fileInfo == clickFileInfo) {
                                start++
                                found = true
                            } else if (!found) {
                                start++
                            }
                        }
                    }
                    DeviceType.CLOUD -> {
                        val cloud = fileInfo.file as LcgFile
                        if (cloud.fileType == LcgFileType.IMAGE) {
                            previewItems.add(fileInfo)
                            if (fileInfo == clickFileInfo) {
                                start++
                                found = true
                            } else if (!found) {
                                start++
                            }
                        }
                    }
                    DeviceType.REMOTE -> {
                        val remote = fileInfo.file as RemoteDeviceFileListModel
                        if (remote.type == 1) {
                            previewItems.add(fileInfo)
                            if (fileInfo == clickFileInfo) {
                                start++
                                found = true
                            } else if (!found) {
                                start++
                            }
                        }
                    }
                    else -> { /* ignore */ }
                }
            }
        }
        
        // This also returns true when nothing was posted, so callers can tell only the offline
        // case apart.
        if (start < 0 || activity == null || activity.isFinishing) return true
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start))
        ImagePreActivity.animateExit(activity)
        return true
    }

    /**
     * 打开 LastFileGroup 预览（最近文件）
     *
     * @param activity Android Activity
     * @param fileGroups 最近文件分组
     * @param clickFileInfo 点击的文件
     * @return 远程设备离线时为 false，否则为 true
     */
    fun openLastFileGroup(activity: Activity?, fileGroups: LastFileInfoGroup, clickFileInfo: BaseFileInfo?): Boolean {
        // 验证远程文件的在线状态
        if (clickFileInfo != null && clickFileInfo.deviceType == DeviceType.REMOTE) {
            // The online check is the same as in openFileGroups; only the source of the entries
            // differs.
            val remoteFile = clickFileInfo.file as RemoteDeviceFileListModel
            val devices =
                MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei())
            if (devices != null) {
                for (device in devices) {
                    if (device.deRegId == remoteFile.deRegId) {
                        if (!device.onlineStatus) {
                            return false
                        }
                    }
                }
            }
        }
        
        var start = -1
        var found = false
        val previewItems = mutableListOf<BaseFileInfo>()
        
        // Items are read bucket by bucket in order, so start counts across the whole recent-files
        // group.
        for (fileBucket in fileGroups.fileInfos) {
            for (fileInfo in fileBucket.items) {
                when (fileInfo.deviceType) {
                    DeviceType.LOCAL -> {
                        val local = fileInfo.file as FileInfo
                        if (FileUtils.isImageFile(local.filePath) || FileUtils.isVideoFile(local.filePath)) {
                            previewItems.add(fileInfo)
                            if (fileInfo == clickFileInfo) {
                                start++
                                found = true
                            } else if (!found) {
                                start++
                            }
                        }
                    }
                    DeviceType.CLOUD -> {
                        val cloud = fileInfo.file as LcgFile
                        if (cloud.fileType == LcgFileType.IMAGE) {
                            previewItems.add(fileInfo)
                            if (fileInfo == clickFileInfo) {
                                start++
                                found = true
                            } else if (!found) {
                                start++
                            }
                        }
                    }
                    DeviceType.REMOTE -> {
                        val remote = fileInfo.file as RemoteDeviceFileListModel
                        if (remote.type == 1) {
                            previewItems.add(fileInfo)
                            if (fileInfo == clickFileInfo) {
                                start++
                                found = true
                            } else if (!found) {
                                start++
                            }
                        }
                    }
                    else -> { /* ignore */ }
                }
            }
        }
        
        // Returns true after an early stop as well as after posting.
        if (start < 0 || activity == null || activity.isFinishing) return true
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start))
        ImagePreActivity.animateExit(activity)
        return true
    }

    /**
     * 打开 LocalFile 列表预览
     *
     * @param activity Android Activity
     * @param fileList 本地文件列表
     * @param fileInfo 点击的文件
     */
    fun openLocalFileList(activity: Activity?, fileList: List<FileInfo?>?, fileInfo: FileInfo) {
        if (fileList == null) return
        
        // Uses the same first-match index rule as openCloudFiles, comparing with ==, which calls
        // FileInfo.equals.
        var start = -1
        var found = false
        val previewItems = mutableListOf<LocalFileItem>()
        
        for (file in fileList) {
            if (file != null && (FileUtils.isImageFile(file.filePath) || FileUtils.isVideoFile(file.filePath))) {
                // Null entries and non-media files are dropped before wrapping, so they never take
                // an index.
                previewItems.add(LocalFileItem(file))
                if (fileInfo == file) {
                    start++
                    found = true
                } else if (!found) {
                    start++
                }
            }
        }
        
        if (start < 0 || activity == null || activity.isFinishing) return
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start))
        ImagePreActivity.animateExit(activity)
    }

    /**
     * 打开 LocalFile 列表预览（最后一个标志位为 true）
     *
     * @param activity Android Activity
     * @param fileList 本地文件列表
     * @param fileInfo 点击的文件
     */
    fun openLocalFileListWithFlag(activity: Activity?, fileList: List<FileInfo?>?, fileInfo: FileInfo) {
        // This builds exactly what openLocalFileList builds; only the extra flags in the event
        // differ.
        if (fileList == null) return

        var start = -1
        var found = false
        val previewItems = mutableListOf<LocalFileItem>()

        for (file in fileList) {
            if (file != null && (FileUtils.isImageFile(file.filePath) || FileUtils.isVideoFile(file.filePath))) {
                previewItems.add(LocalFileItem(file))
                if (fileInfo == file) {
                    start++
                    found = true
                } else if (!found) {
                    start++
                }
            }
        }

        if (start < 0 || activity == null || activity.isFinishing) return
        // The last two ImagePreInfo arguments are false and true, where openLocalFileList uses the
        // constructor defaults.
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start, null, false, true))
        ImagePreActivity.animateExit(activity)
    }

    /**
     * 打开隐私空间（SecretFileInfo）预览
     *
     * @param activity Android Activity
     * @param secretFileInfos 隐私文件信息列表
     * @param secretFileInfo 点击的文件信息
     */
    fun openSecretFiles(activity: Activity?, secretFileInfos: List<SecretFileInfo>, secretFileInfo: SecretFileInfo) {
        var start = -1
        var found = false
        val previewItems = mutableListOf<SecretFileAdapter>()
        
        for (info in secretFileInfos) {
            // Only fileName is tested, and only for images, so secret videos never enter this
            // list; playSecretVideo covers those.
            if (FileUtils.isImageFile(info.fileName)) {
                previewItems.add(SecretFileAdapter(info))
                if (secretFileInfo == info) {
                    start++
                    found = true
                } else if (!found) {
                    start++
                }
            }
        }
        
        if (start < 0 || activity == null || activity.isFinishing) return
        // Secret items are sent with the fourth argument true and the fifth false, the same pair
        // used in playSecretVideo.
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start, null, true, false))
        ImagePreActivity.animateExit(activity)
    }

    /**
     * 打开远程设备文件预览（验证在线状态）
     *
     * @param activity Android Activity
     * @param remoteFileList 远程设备文件列表
     * @param remoteFile 点击的文件
     * @return 设备离线时为 false，否则为 true
     */
    fun openRemoteFilesOnline(activity: Activity?, remoteFileList: List<RemoteDeviceFileListModel>?, remoteFile: RemoteDeviceFileListModel): Boolean {
        // 验证远程设备是否在线
        val devices = MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei())
        // The check matches on remoteFile.deRegId; with no device list or no matching record, the
        // call goes on to open the preview.
        devices?.let {
            for (device in it) {
                if (device.deRegId == remoteFile.deRegId) {
                    if (!device.onlineStatus) {
                        return false
                    }
                }
            }
        }
        
        // After the check passes, the result is always the internal method's true.
        return openRemoteFilesInternal(activity, remoteFileList, remoteFile)
    }

    /**
     * 打开远程设备文件预览（不验证在线状态）
     *
     * @param activity Android Activity
     * @param remoteFileList 远程设备文件列表
     * @param remoteFile 点击的文件
     * @return 始终为 true
     */
    fun openRemoteFiles(activity: Activity?, remoteFileList: List<RemoteDeviceFileListModel>?, remoteFile: RemoteDeviceFileListModel): Boolean {
        // Skips the device lookup entirely, for callers that have already checked or do not need
        // the check.
        return openRemoteFilesInternal(activity, remoteFileList, remoteFile)
    }

    private fun openRemoteFilesInternal(activity: Activity?, remoteFileList: List<RemoteDeviceFileListModel>?, remoteFile: RemoteDeviceFileListModel): Boolean {
        // A null list returns true and opens nothing.
        if (remoteFileList == null) return true
        
        var start = -1
        var found = false
        val previewItems = mutableListOf<RemoteDeviceFileItem>()
        
        for (model in remoteFileList) {
            // Only type 1 models are wrapped and counted, as in the REMOTE branches of the
            // mixed-list methods.
            if (model.type == 1) {
                previewItems.add(RemoteDeviceFileItem(model))
                if (remoteFile == model) {
                    start++
                    found = true
                } else if (!found) {
                    start++
                }
            }
        }
        
        // Every path through here returns true; false comes only from the online check in
        // openRemoteFilesOnline.
        if (start < 0 || activity == null || activity.isFinishing) return true
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start))
        ImagePreActivity.animateExit(activity)
        return true
    }

    /**
     * 打开混合文件预览（BaseFileInfo 列表，可能混合本地/云盘/远程文件）
     *
     * @param activity Android Activity
     * @param fileList 文件列表（混合类型）
     * @param clickFileInfo 点击的文件
     * @return 远程设备离线时为 false，否则为 true
     */
    fun openMixedFiles(activity: Activity?, fileList: List<BaseFileInfo>?, clickFileInfo: BaseFileInfo?): Boolean {
        // 验证远程文件的在线状态
        if (clickFileInfo != null && clickFileInfo.deviceType == DeviceType.REMOTE) {
            // The cast has the same precondition as in openFileGroups: a REMOTE clickFileInfo must
            // wrap a RemoteDeviceFileListModel.
            val remoteFile = clickFileInfo.file as RemoteDeviceFileListModel
            val devices =
                MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei())
            if (devices != null) {
                for (device in devices) {
                    if (device.deRegId == remoteFile.deRegId) {
                        if (!device.onlineStatus) {
                            return false
                        }
                    }
                }
            }
        }
        
        if (fileList == null) return true
        
        var start = -1
        var found = false
        val previewItems = mutableListOf<BaseFileInfo>()
        
        // The flat list is filtered with the same per-type rules as the grouped methods, so its
        // indexes match isPreviewable.
        for (fileInfo in fileList) {
            when (fileInfo.deviceType) {
                DeviceType.LOCAL -> {
                    val local = fileInfo.file as FileInfo
                    if (FileUtils.isImageFile(local.filePath) || FileUtils.isVideoFile(local.filePath)) {
                        previewItems.add(fileInfo)
                        if (fileInfo == clickFileInfo) {
                            start++
                            found = true
                        } else if (!found) {
                            start++
                        }
                    }
                }
                DeviceType.CLOUD -> {
                    val cloud = fileInfo.file as LcgFile
                    if (cloud.fileType == LcgFileType.IMAGE) {
                        previewItems.add(fileInfo)
                        if (fileInfo == clickFileInfo) {
                            start++
                            found = true
                        } else if (!found) {
                            start++
                        }
                    }
                }
                DeviceType.REMOTE -> {
                    val remote = fileInfo.file as RemoteDeviceFileListModel
                    if (remote.type == 1) {
                        previewItems.add(fileInfo)
                        if (fileInfo == clickFileInfo) {
                            start++
                            found = true
                        } else if (!found) {
                            start++
                        }
                    }
                }
                else -> { /* ignore */ }
            }
        }
        
        if (start < 0 || activity == null || activity.isFinishing) return true
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, start))
        ImagePreActivity.animateExit(activity)
        return true
    }

    /**
     * 播放隐私空间视频
     *
     * @param activity Android Activity
     * @param secretFileInfo 隐私文件信息
     * @param videoPlayPath 视频播放路径
     */
    fun playSecretVideo(activity: Activity?, secretFileInfo: SecretFileInfo, videoPlayPath: String) {
        // The list holds one item only when fileName passes isVideoFile, and index 0 refers to
        // that item.
        val previewItems = mutableListOf<SecretFileAdapter>()
        if (FileUtils.isVideoFile(secretFileInfo.fileName)) {
            previewItems.add(SecretFileAdapter(secretFileInfo))
        }
        
        if (activity == null || activity.isFinishing) return
        // videoPlayPath is passed as the third argument, where every other method passes null or
        // leaves the default.
        EventBus.getDefault().postSticky(ImagePreInfo(previewItems, 0, videoPlayPath, true, false))
        ImagePreActivity.animateExit(activity)
    }

    /**
     * 文件内容变化通知
     */
    fun notifyFileChanged(position: Int, baseFileInfo: BaseFileInfo) {
        // Every notify method does nothing while no delegate is registered, for example after the
        // bound owner has stopped.
        delegate?.onFileChanged(position, baseFileInfo)
    }

    /**
     * The preview moved to another page; the list behind it follows the position.
     */
    fun notifyPageSelected(position: Int, baseFileInfo: BaseFileInfo) {
        delegate?.onOperationItemChecked(position, baseFileInfo)
    }

    /**
     * 删除文件通知
     */
    fun notifyFileRemoved(position: Int, baseFileInfo: BaseFileInfo) {
        // The position and file are passed through unchanged, so the delegate must interpret the
        // position itself.
        delegate?.onFileRemoved(position, baseFileInfo)
    }

    /**
     * 添加文件通知
     */
    fun notifyFileAdded(position: Int, baseFileInfo: BaseFileInfo) {
        // The call goes to whichever delegate is currently registered, the same single slot used
        // by all notify methods.
        delegate?.onFileAdded(position, baseFileInfo)
    }

    /**
     * 判断文件是否为可预览的类型（本地图片/视频、云盘图片或类型为 1 的远程文件）
     */
    fun isPreviewable(baseFileInfo: BaseFileInfo): Boolean {
        // This applies the same per-type rules as the filters in openFileGroups, openLastFileGroup
        // and openMixedFiles, so a change to one should be mirrored in the others. The casts throw
        // if deviceType does not match the wrapped file's class.
        return when (baseFileInfo.deviceType) {
            DeviceType.LOCAL -> {
                val local = baseFileInfo.file as FileInfo
                FileUtils.isImageFile(local.filePath) || FileUtils.isVideoFile(local.filePath)
            }
            DeviceType.CLOUD -> {
                val cloud = baseFileInfo.file as LcgFile
                cloud.fileType == LcgFileType.IMAGE
            }
            DeviceType.REMOTE -> {
                val remote = baseFileInfo.file as RemoteDeviceFileListModel
                remote.type == 1
            }
            else -> false
        }
    }
}
