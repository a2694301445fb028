/*
 * Defines the Room database that holds the LocFile, VectorFileMappingStruct and VectorFileMark
 * tables, and gives one shared instance per process. getDatabase builds that instance lazily with
 * double-checked locking, and getWriteableDatabase reaches the underlying SQLite connection
 * through it. Opening a version-1 file runs MIGRATION_1_2 first. The three abstract accessors let
 * Room generate the DAO implementations.
 */
package com.syteza.filemanager.search.database.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.filedb.dao.LocFileDao
import app.filedb.dao.VectorFileMappingDao
import app.filedb.dao.VectorFileMarkDao
import com.syteza.filemanager.search.database.entities.LocFile
import com.syteza.filemanager.search.database.entities.VectorFileMark
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct

/**
 * Version 2 is the end point of MIGRATION_1_2. If the version is raised without a matching
 * migration, fallbackToDestructiveMigration drops and recreates the tables, so stored rows are
 * lost.
 */
@Database(
    entities = [LocFile::class, VectorFileMappingStruct::class, VectorFileMark::class],
    version = 2,
    exportSchema = true
)
abstract class FileDataBase : RoomDatabase() {
    companion object {
        /**
         * Makes the instance written inside the lock visible to threads that read it without
         * locking.
         */
        @Volatile
        private var instance: FileDataBase? = null

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // These two columns match the extra2 and part_id fields that version 2 of
                // VectorFileMappingStruct adds.
                database.execSQL("ALTER TABLE vector_file_mapping ADD COLUMN extra2 TEXT")
                database.execSQL("ALTER TABLE vector_file_mapping ADD COLUMN part_id INTEGER")

                // Column names, types and nullability must match the VectorFileMark entity
                // exactly, because Room checks the migrated schema against the entities when it
                // opens the database and throws on a mismatch.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `vector_file_mark` ("
                            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "`fileIndexId` INTEGER NOT NULL, "
                            + "`fileId` INTEGER NOT NULL, "
                            + "`filePath` TEXT NOT NULL, "
                            + "`fileName` TEXT NOT NULL, "
                            + "`fileSize` INTEGER NOT NULL, "
                            + "`fileModifiedInMills` INTEGER NOT NULL, "
                            + "`text_vector_supported` INTEGER NOT NULL, "
                            + "`text_vector_uploaded` INTEGER NOT NULL, "
                            + "`image_vector_supported` INTEGER NOT NULL, "
                            + "`image_vector_uploaded` INTEGER NOT NULL, "
                            + "`image_ocr_vector_supported` INTEGER NOT NULL, "
                            + "`image_ocr_vector_uploaded` INTEGER NOT NULL, "
                            + "`image_ocr_data` TEXT, "
                            + "`isDocumentFile` INTEGER NOT NULL, "
                            + "`geo_supported` INTEGER NOT NULL, "
                            + "`geo_info_uploaded` INTEGER NOT NULL"
                            + ")"
                )
                // With this unique index, a second row with the same filePath fails to insert.
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_vector_file_mark_filePath` ON `vector_file_mark` (`filePath`)"
                )
            }
        }

        fun getDatabase(context: Context): FileDataBase {
            var fileDataBase = instance
            if (fileDataBase == null) {
                // The first read avoids taking the lock once the instance exists; only the first
                // callers pay for synchronization.
                synchronized(this) {
                    // Check again because another thread may have created it while blocked.
                    fileDataBase = instance
                    if (fileDataBase == null) {
                        // Using applicationContext stops the process-wide singleton from keeping
                        // the caller's context alive.
                        val databaseBuilder =
                            Room.databaseBuilder(
                                context.applicationContext,
                                FileDataBase::class.java,
                                "biz_file.db"
                            ).allowMainThreadQueries().fallbackToDestructiveMigration()
                        // Room applies this migration when it opens a version-1 file. Any version
                        // path without a migration falls back to the destructive rebuild.
                        databaseBuilder.addMigrations(MIGRATION_1_2)
                        fileDataBase = databaseBuilder.build()
                        // Publishing only after build() finishes means other threads never see a
                        // half-built database.
                        instance = fileDataBase
                    }
                }
            }
            return fileDataBase!!
        }

        fun getWriteableDatabase(): SupportSQLiteDatabase {
            val context = ContextUtil.getContext()
            val fileDatabase = getDatabase(context)
            val openHelper = fileDatabase.openHelper
            // Opens the SQLite connection if needed, so that raw SQL can run outside the DAOs.
            return openHelper.writableDatabase
        }
    }

    abstract fun getFileIndexDao(): LocFileDao

    abstract fun getVectorFileMappingDao(): VectorFileMappingDao

    abstract fun getVectorFileMarkDao(): VectorFileMarkDao
}
