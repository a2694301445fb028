/*
 * Holds one file_sync_stat row together with its account's user name and id.
 */
package com.syteza.filemanager.sync.dao

data class SyncStat(
    val userName:String?,
    val userId:String,
    val appName:String,
    val directory:String?,
    val stat:Int,
    val lastModified:Long,
    val _id:Int = -1
)
