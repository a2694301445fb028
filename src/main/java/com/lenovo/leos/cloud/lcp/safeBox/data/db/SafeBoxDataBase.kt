/*
 * Room database with one table of SecretFileInfo rows, opened once per process through getInstance
 * and then shared by every caller.
 */
package com.lenovo.leos.cloud.lcp.safeBox.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.dao.SecretFileDao
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo

import java.io.File

@Database(entities = [SecretFileInfo::class], version = 1)
abstract class SafeBoxDataBase : RoomDatabase() {

    abstract fun secretFileDao(): SecretFileDao

    companion object {
        @Volatile
        private var instance: SafeBoxDataBase? = null

        /**
         * Evaluated once when the companion is initialised, so a later change to
         * SafeBoxOperate.dbPath does not move the database file.
         */
        var dbPath: String = SafeBoxOperate.dbPath + "/safe_box.db"

        fun getInstance(context: Context): SafeBoxDataBase {
            if (instance == null) {
                synchronized(this) {
                    // Creates the folder before Room opens a file inside it; mkdir creates only
                    // the last level of that path.
                    if (!File(SafeBoxOperate.dbPath.toString()).exists()) {
                        File(SafeBoxOperate.dbPath.toString()).mkdir()
                    }
                    // allowMainThreadQueries lets DAO calls, such as the one behind
                    // SecretFileInfo.realFileCount, run on the UI thread without Room throwing.
                    instance = Room.databaseBuilder(
                        context,
                        SafeBoxDataBase::class.java,
                        dbPath
                    ).allowMainThreadQueries().build()
                }
            }
            return instance!!
        }
    }
}
