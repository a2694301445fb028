/*
 * Room database with one table, preference, at schema version 1, shared as a single process-wide
 * instance. getInstance builds it on first use from the given Context and the name in dbName.
 * Later calls return the cached instance, so changing dbName after the first call has no effect.
 */
package com.lenovo.leos.cloud.lcp.preference.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.lenovo.leos.cloud.lcp.preference.data.dao.PreferenceDao
import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo

@Database(
    entities = [PreferenceInfo::class],
    version = 1,
)
abstract class PreferenceDataBase : RoomDatabase() {

    abstract fun preferenceDao(): PreferenceDao

    companion object {
        /**
         * Volatile makes the assignment made inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: PreferenceDataBase? = null

        /**
         * Mutable file name, read only when the instance is first built.
         */
        var dbName = "preference.db"

        fun getInstance(context: Context): PreferenceDataBase {

            if (instance == null) {
                synchronized(this) {
                    // allowMainThreadQueries turns off Room's check that rejects queries on the
                    // main thread, so DAO calls may run from UI code.
                    instance = Room.databaseBuilder(
                        context,
                        PreferenceDataBase::class.java,
                        dbName
                    )
                        .allowMainThreadQueries()
                        .build()
                }
            }

            return instance as PreferenceDataBase
        }
    }

}
