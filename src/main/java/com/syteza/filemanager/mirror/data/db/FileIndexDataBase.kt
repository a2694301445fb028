/*
 * Builds and hands out the single Room database stored in file_index.db, which holds six entity
 * tables at schema version 8. Callers go through getDatabase, which creates the instance once and
 * caches it in INSTANCE; the abstract accessors then give DAOs whose bodies Room generates. When
 * an installed file is older than 8, Room runs the registered migrations one step at a time, so a
 * version-5 file passes through 5→6, 6→7 and 7→8 in that order. A start version with no complete
 * path, such as 3, is dropped and rebuilt empty because of the destructive fallback.
 */
package com.syteza.filemanager.mirror.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.account.AccountDao
import app.account.FileIndexDao
import app.account.LocalRecordDao
import app.account.RecycleFileDao
import app.account.TaskDao
import app.account.TaskInfoDao
import app.taskdb.model.Account2
import app.taskdb.model.DownloadTaskInfo
import app.taskdb.model.FileIndex
import app.taskdb.model.LocalRecord
import app.taskdb.model.Task2
import com.syteza.filemanager.mirror.data.entities.RecycleFile

@Database(
    entities = [FileIndex::class, Account2::class, DownloadTaskInfo::class, Task2::class, LocalRecord::class, RecycleFile::class],
    version = 8,
    exportSchema = true
)
abstract class FileIndexDataBase : RoomDatabase() {
    /**
     * Room writes each accessor's body from its declared return type, so the DAO a caller receives
     * is the one named after the colon.
     */
    abstract fun getFileIndexDao(): TaskDao
    abstract fun getSearchDao(): TaskInfoDao
    abstract fun getLocalRecordDao(): RecycleFileDao
    abstract fun getRecycleFileDao(): LocalRecordDao
    abstract fun getTaskInfoDao(): FileIndexDao
    abstract fun getTaskDao(): AccountDao

    companion object {
        /**
         * Volatile makes a write to INSTANCE on one thread visible to the others, which the
         * unlocked first check in getDatabase depends on.
         */
        @Volatile
        private var INSTANCE: FileIndexDataBase? = null
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            // Each ALTER adds a NOT NULL column, which SQLite only accepts with a non-null
            // default, so existing rows receive 0. Room compares the resulting tables with the
            // entity classes when it opens the file and throws if a column, type or key differs;
            // the new local_record table is keyed by localFileName, so two rows cannot share a
            // local file name.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 为任务表添加隐形任务字段
                database.execSQL("ALTER TABLE task ADD COLUMN invisibleTask INTEGER NOT NULL DEFAULT(0)")
                // 为任务表添加文件修改时间字段
                database.execSQL("ALTER TABLE task ADD COLUMN fileModifiedTime INTEGER NOT NULL DEFAULT(0)")
                // task_info gets the same fileModifiedTime column as task, again filling existing
                // rows with 0.
                database.execSQL("ALTER TABLE task_info ADD COLUMN fileModifiedTime INTEGER NOT NULL DEFAULT(0)")
                // 创建本地记录表
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS local_record "
                        + "(`id` INTEGER NOT NULL, "
                        + "`fileId` TEXT NOT NULL, "
                        + "`remoteTaskId` TEXT NOT NULL, "
                        + "`taskType` INTEGER NOT NULL, "
                        + "`createTime` INTEGER NOT NULL, "
                        + "`deviceId` TEXT NOT NULL, "
                        + "`didDes` TEXT NOT NULL, "
                        + "`remotefilePath` TEXT, "
                        + "`localFileName` TEXT NOT NULL, "
                        + "`remoteFileName` TEXT NOT NULL, "
                        + "`totalSize` INTEGER NOT NULL, "
                        + "`remoteModifiedTime` INTEGER NOT NULL, "
                        + "`localModifiedTime` INTEGER NOT NULL, "
                        + "PRIMARY KEY(`localFileName`))"
                )
            }
        }
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing task rows get an empty fileIndexId; the default is required because the
                // column is NOT NULL.
                database.execSQL("ALTER TABLE task ADD COLUMN fileIndexId TEXT NOT NULL DEFAULT('')")

            }
        }
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // This SQL has to match what Room derives from the RecycleFile entity: the
                // nullable columns here (fileId, oriFileExt, mimeType) line up with its nullable
                // Kotlin fields, and its two Boolean fields are stored as INTEGER.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `recycle_file` (" +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`fileId` INTEGER, " +
                            "`modifiedTimeMillis` INTEGER NOT NULL, " +
                            "`createTime` INTEGER NOT NULL, " +
                            "`oriFileName` TEXT NOT NULL, " +
                            "`oriFilePath` TEXT NOT NULL, " +
                            "`oriFileExt` TEXT, " +
                            "`oriFileType` INTEGER NOT NULL, " +
                            "`oriFileSize` INTEGER NOT NULL, " +
                            "`oriFileCount` INTEGER NOT NULL, " +
                            "`mimeType` TEXT, " +
                            "`trashedFileName` TEXT NOT NULL, " +
                            "`trashedFilePath` TEXT NOT NULL, " +
                            "`trashedTime` INTEGER NOT NULL, " +
                            "`recoverFromScan` INTEGER NOT NULL, " +
                            "`isDocumentFile` INTEGER NOT NULL" +
                            ")"
                )

                // The name follows Room's index_<table>_<column> pattern for the entity's unique
                // index on trashedFilePath, so the schema check finds it; it also stops two rows
                // from sharing one trashed path.
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_recycle_file_trashedFilePath` " +
                            "ON `recycle_file` (`trashedFilePath`)"
                )

            }
        }
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 为任务表添加分享文件SC端的路径字段
                database.execSQL("ALTER TABLE task ADD COLUMN sharePathFromSC TEXT NOT NULL DEFAULT('')")
            }
        }


        /**
         * The fast path returns the cached instance without locking; the second check inside
         * synchronized stops two threads that both saw null from each building a database. The
         * application context is passed so the singleton does not keep an Activity alive.
         */
        fun getDatabase(context: Context): FileIndexDataBase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext, FileIndexDataBase::class.java, "file_index.db"
                ).allowMainThreadQueries().fallbackToDestructiveMigration()
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .build().also { INSTANCE = it }
            }
        }
    }
}
