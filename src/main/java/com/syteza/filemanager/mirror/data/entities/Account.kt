package com.syteza.filemanager.mirror.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * deleted is 0 for an active account and '1' after logicalDeleteById; id is local and separate
 * from userId.
 */
@Entity(tableName = "account")
data class Account(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0,

    @ColumnInfo(name = "deleted", defaultValue = "0")
    var deleted: Int=0,

    @ColumnInfo(name = "user_name")
    var userName: String?=null,

    @ColumnInfo(name = "user_id")
    var userId: Long = 0L,

    @ColumnInfo(name = "last_login_time")
    var lastLoginTime: Long = 0L
)
