/*
 * Sorts scanned files from local and remote devices into caller-supplied TreeMaps keyed by a
 * formatted modification date, each value a BaseFileInfoGroup holding its files and the newest
 * modification time among them. With LATEST every file goes to allGroup. Otherwise each file is
 * routed to the video, picture, audio, document or other map, by MIME type for local files and by
 * a numeric type code for remote ones. The maps are filled in place and never cleared, so repeated
 * calls add to existing groups.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.absstorage.BaseFileInfoGroup
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage.Name
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.storageimpl.LatestStorage
import com.syteza.filemanager.utils.FileUtils
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

/**
 * LATEST普通功能快速入口的扫描结果集按照某类型进行分类的逻辑
 *
 */
fun groupQuickEntryFiles(
    allDevicesFile: CopyOnWriteArrayList<BaseFileInfo>,
    name: Name?,
    allGroup: TreeMap<String, BaseFileInfoGroup>,
    videoGroup: TreeMap<String, BaseFileInfoGroup>,
    picGroup: TreeMap<String, BaseFileInfoGroup>,
    audioGroup: TreeMap<String, BaseFileInfoGroup>,
    docGroup: TreeMap<String, BaseFileInfoGroup>,
    otherGroup: TreeMap<String, BaseFileInfoGroup>
) {
    // Iterating a CopyOnWriteArrayList walks a snapshot, so files added during the loop are not
    // seen.
    for (fileInfo in allDevicesFile) {
        // This string is the map key, so all files whose times format to the same string share one
        // group.
        val timeLine = LatestStorage.formatDate(fileInfo.modifiedTime)

        // A null name is not LATEST and takes the category branch, where it lets local files match
        // any category.
        if (name === Name.LATEST) {
            //按照日期分组，每个日期一个组
            var group = allGroup[timeLine]
            if (null == group) {
                group = BaseFileInfoGroup()
                group.groupName = timeLine
                group.lastestTime = fileInfo.modifiedTime
                allGroup.put(timeLine, group)
            }

            // The group starts with the first file's time and only rises, so lastestTime is the
            // maximum: times 100 then 250 leave 250.
            if (fileInfo.modifiedTime > group.lastestTime) {
                group.lastestTime = fileInfo.modifiedTime
            }

            group.fileInfos.add(fileInfo)
        } else {
            //按照日期和类型进行分组
            val map: TreeMap<String, BaseFileInfoGroup>? = if (fileInfo.deviceType === DeviceType.LOCAL &&
                (name == null || name == Name.VIDEO) &&
                (fileInfo.file as FileInfo).mimeType?.let { Pattern.matches("^video/[A-Za-z0-9]+", it) } == true
            ) {
                // Local entries must wrap a FileInfo and remote ones a RemoteDeviceFileListModel,
                // or the casts above throw ClassCastException.
                videoGroup
            } else if (fileInfo.deviceType === DeviceType.REMOTE && (fileInfo.file as RemoteDeviceFileListModel).type == 2) {
                // Remote files are classified by type code alone, ignoring name, so a remote video
                // joins videoGroup even when name is PIC.
                videoGroup
            } else if (fileInfo.deviceType === DeviceType.LOCAL &&
                (name == null || name == Name.PIC) &&
                (fileInfo.file as FileInfo).mimeType?.let { Pattern.matches("^image/[A-Za-z0-9]+", it) } == true
            ) {
                picGroup
            } else if (fileInfo.deviceType === DeviceType.REMOTE && (fileInfo.file as RemoteDeviceFileListModel).type == 1) {
                picGroup
            } else if (fileInfo.deviceType === DeviceType.LOCAL &&
                (name == null || name == Name.AUDIO) &&
                (fileInfo.file as FileInfo).mimeType?.let { Pattern.matches("^audio/[A-Za-z0-9]+", it) } == true
            ) {
                audioGroup
            } else if (fileInfo.deviceType === DeviceType.REMOTE && (fileInfo.file as RemoteDeviceFileListModel).type == 3) {
                audioGroup
            } else if (fileInfo.deviceType === DeviceType.LOCAL &&
                (name == null || name == Name.DOC) &&
                (fileInfo.file as FileInfo).mimeType?.let { Pattern.matches(FileUtils.documentMimePattern, it) } == true
            ) {
                docGroup //doc等
            } else if (fileInfo.deviceType === DeviceType.REMOTE && (fileInfo.file as RemoteDeviceFileListModel).type == 4) {
                docGroup
            } else if (fileInfo.deviceType === DeviceType.LOCAL &&
                name != Name.DOC && name != Name.PIC && name != Name.VIDEO && name != Name.AUDIO
            ) {
                //其他类型
                otherGroup
            } else if (fileInfo.deviceType === DeviceType.REMOTE &&
                (fileInfo.file as RemoteDeviceFileListModel).type.let { it != 1 && it != 2 && it != 3 && it != 4 }
            ) {
                otherGroup
            } else {
                //不属于任何分组，跳过
                null
            }

            // With name PIC, a local audio file fails every branch, the other branch included, and
            // is skipped.
            if (map == null) {
                continue
            }

            // Same create-or-update steps as the LATEST branch, applied to the chosen category
            // map.
            var group = map[timeLine]
            if (null == group) {
                group = BaseFileInfoGroup()
                group.groupName = timeLine
                group.lastestTime = fileInfo.modifiedTime
                map.put(timeLine, group)
            }

            if (fileInfo.modifiedTime > group.lastestTime) {
                group.lastestTime = fileInfo.modifiedTime
            }

            group.fileInfos.add(fileInfo)
        }


    }
}
