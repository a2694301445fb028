/*
 * Holds one backup_history row as read from or written to the sync database.
 */
package com.syteza.filemanager.sync.dao

data class BackupHistory(
    val _data:String,
    val displayName:String?,
    val size:Long,
    val backupTime:Long,
    val lastModified:Long,//文件最后一次修改时间
    val accountUserId:String,
    val dirty:Boolean = false,
    val accountName:String?=null,
    val _id:Long = -1
)
