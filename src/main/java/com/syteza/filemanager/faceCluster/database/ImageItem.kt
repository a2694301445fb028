/*
 * Defines the Room row that tracks one scanned image file by path, with its scan status, face
 * flag, scan priority and file metadata.
 */
package com.syteza.filemanager.faceCluster.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * filePath is the primary key, so each path has at most one row.
 */
@Entity(tableName = "ImageFile")
data class ImageItem (
    @PrimaryKey val filePath: String,
    val status: Status, // 文件状态：0-未完成，1-已完成，2-错误，3-不存在，4-文件过大
    val haveFace: Boolean,
    val priority: Priority, // 优先级 0 表示 DCIM 路径，1 表示其他路径
    val modifyTime: Long, // 文件修改时间
    val fileSize: Long, // 文件大小
    val scanTime: Long, // 文件扫描时间
) {

    // 扫描文件阶段的状态
    enum class Status(val value: Int) {
        PENDING(0),
        COMPLETED(1),
        ERROR(2),
        NOT_EXIST(3),
        SIZE_TOO_LARGE(4)
    }

    enum class Priority(val value: Int) {
        DCIM(0),
        OTHER(1)
    }
}
