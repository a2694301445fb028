/*
 * Creates a SQLite file with accounts, backup_history and file_sync_stat tables, two joined views
 * and triggers that carry account soft-deletes, restores and hard deletes down to child rows. Both
 * first creation and any upgrade run createTables, which clears every schema object and then
 * rebuilds the whole schema. Child rows point to accounts by account id, and the views show only
 * rows where both the child and its account have deleted = 0.
 */
package app.sync.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Version 1 with no cursor factory or error handler; raising the version sends an existing file
 * through onUpgrade.
 */
class DatabaseHelper(context: Context?) : SQLiteOpenHelper(context, "sync.db", null, 1, null) {

    override fun onCreate(db: SQLiteDatabase?) {
        createTables(db)
    }

    // An upgrade discards the old schema with its data and builds it anew.
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        createTables(db)
    }

    companion object {
        /**
         * A null db is ignored; tables are created first because the indexes are built on them.
         */
        private fun createTables(db: SQLiteDatabase?) {
            if (db == null) {
                return
            }
            // Clearing first lets this run on an existing file, since the plain CREATE statements
            // fail when the names already exist.
            dropAllObjects(db)
            // The user-id column is unique and non-null, so each user id has at most one account
            // row; deleted is a soft-delete flag defaulting to 0.
            db.execSQL("CREATE TABLE accounts (" + CommonColumns.ID + " INTEGER PRIMARY KEY," + AccountsColumns.ACCOUNT_NAME + " TEXT," + AccountsColumns.ACCOUNT_USERID + " TEXT NOT NULL UNIQUE," + CommonColumns.DELETED + " INTEGER NOT NULL DEFAULT 0)")
            // History rows link to accounts only by an account-id value, with no foreign key; size
            // and state default to 0.
            db.execSQL("CREATE TABLE backup_history (" + CommonColumns.ID + " INTEGER PRIMARY KEY," + BackupHistoryColumns.ACCOUNT_ID + " INTEGER NOT NULL ," + BackupHistoryColumns.DATA + " TEXT ," + BackupHistoryColumns.DISPLAY_NAME + " TEXT," + BackupHistoryColumns.SIZE + " INTEGER NOT NULL DEFAULT 0," + BackupHistoryColumns.BACKUP_TIME + " INTEGER NOT NULL," + BackupHistoryColumns.LAST_MODIFIED + " INTEGER NOT NULL," + BackupHistoryColumns.STATE + " INTEGER NOT NULL DEFAULT 0," + CommonColumns.DELETED + " INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE TABLE file_sync_stat (" + CommonColumns.ID + " INTEGER PRIMARY KEY," + FileSyncStatColumns.ACCOUNT_ID + " INTEGER NOT NULL," + FileSyncStatColumns.APP_NAME + " TEXT ," + FileSyncStatColumns.DIRECTORY + " TEXT," + FileSyncStatColumns.STAT + " INTEGER NOT NULL DEFAULT 0," + FileSyncStatColumns.LAST_MODIFIED + " INTEGER," + CommonColumns.DELETED + " INTEGER NOT NULL DEFAULT 0)")
            // At most one history row per account and data value, but SQLite treats NULLs as
            // distinct, so several null-data rows for one account can coexist.
            db.execSQL("CREATE UNIQUE INDEX history_index ON backup_history (" + BackupHistoryColumns.ACCOUNT_ID + "," + BackupHistoryColumns.DATA + ")")
            // A second insert for the same account and app name hits this index and fails unless a
            // conflict strategy is used.
            db.execSQL("CREATE UNIQUE INDEX stat_index ON file_sync_stat (" + FileSyncStatColumns.ACCOUNT_ID + "," + FileSyncStatColumns.APP_NAME + ")")
            // Each child id is aliased to plain id because both tables have that column; the
            // accounts.deleted test also drops rows with no matching account, since that column is
            // NULL for them.
            db.execSQL("CREATE VIEW backup_history_view AS SELECT backup_history." + CommonColumns.ID + " AS " + CommonColumns.ID + "," + BackupHistoryColumns.DATA + "," + BackupHistoryColumns.DISPLAY_NAME + "," + BackupHistoryColumns.SIZE + "," + BackupHistoryColumns.BACKUP_TIME + "," + BackupHistoryColumns.LAST_MODIFIED + "," + BackupHistoryColumns.STATE + "," + AccountsColumns.ACCOUNT_NAME + "," + AccountsColumns.ACCOUNT_USERID + " FROM backup_history LEFT OUTER JOIN accounts ON backup_history." + BackupHistoryColumns.ACCOUNT_ID + " = accounts." + CommonColumns.ID + " WHERE backup_history." + CommonColumns.DELETED + " = 0 AND accounts." + CommonColumns.DELETED + " = 0")
            db.execSQL("CREATE VIEW FILE_SYNC_STAT_view AS SELECT file_sync_stat." + CommonColumns.ID + " AS " + CommonColumns.ID + "," + FileSyncStatColumns.LAST_MODIFIED + "," + FileSyncStatColumns.STAT + "," + FileSyncStatColumns.APP_NAME + "," + FileSyncStatColumns.DIRECTORY + "," + AccountsColumns.ACCOUNT_NAME + "," + AccountsColumns.ACCOUNT_USERID + " FROM file_sync_stat LEFT OUTER JOIN accounts ON file_sync_stat." + FileSyncStatColumns.ACCOUNT_ID + " = accounts." + CommonColumns.ID + " WHERE file_sync_stat." + CommonColumns.DELETED + " = 0 AND accounts." + CommonColumns.DELETED + " = 0")
            // Setting an account's deleted flag to 1 marks all its history rows deleted, and the
            // next trigger does the same for stat rows.
            db.execSQL("CREATE TRIGGER account_dirty_history AFTER UPDATE OF " + CommonColumns.DELETED + " ON accounts WHEN new." + CommonColumns.DELETED + "=1 BEGIN UPDATE backup_history SET " + CommonColumns.DELETED + " =1 WHERE " + BackupHistoryColumns.ACCOUNT_ID + " = old." + CommonColumns.ID + ";END")
            db.execSQL("CREATE TRIGGER account_dirty_stat AFTER UPDATE OF " + CommonColumns.DELETED + " ON accounts WHEN new." + CommonColumns.DELETED + "=1 BEGIN UPDATE file_sync_stat SET " + CommonColumns.DELETED + " =1 WHERE " + FileSyncStatColumns.ACCOUNT_ID + " = old." + CommonColumns.ID + ";END")
            // Setting it back to 0 restores every child of that account, including rows
            // soft-deleted on their own, because the update matches only on account id.
            db.execSQL("CREATE TRIGGER account_recover_history AFTER UPDATE OF " + CommonColumns.DELETED + " ON accounts WHEN new." + CommonColumns.DELETED + "=0 BEGIN UPDATE backup_history SET " + CommonColumns.DELETED + " =0 WHERE " + BackupHistoryColumns.ACCOUNT_ID + " = old." + CommonColumns.ID + ";END")
            db.execSQL("CREATE TRIGGER account_recover_stat AFTER UPDATE OF " + CommonColumns.DELETED + " ON accounts WHEN new." + CommonColumns.DELETED + "=0 BEGIN UPDATE file_sync_stat SET " + CommonColumns.DELETED + " =0 WHERE " + FileSyncStatColumns.ACCOUNT_ID + " = old." + CommonColumns.ID + ";END")
            // Deleting an account row also removes its history and stat rows, which gives a
            // cascade even though no foreign keys are declared.
            db.execSQL("CREATE TRIGGER account_delete_history DELETE ON accounts BEGIN DELETE FROM backup_history WHERE " + BackupHistoryColumns.ACCOUNT_ID + " = old." + CommonColumns.ID + ";END")
            db.execSQL("CREATE TRIGGER account_delete_stat DELETE ON accounts BEGIN DELETE FROM file_sync_stat WHERE " + FileSyncStatColumns.ACCOUNT_ID + " = old." + CommonColumns.ID + ";END")
        }

        // Removes every trigger, view, index and table so the schema can be rebuilt from scratch.
        private fun dropAllObjects(db: SQLiteDatabase?) {
            if (db == null) {
                return
            }
            val triggerCursor = db.query("sqlite_master", arrayOf("name"), "type is 'trigger'", null, null, null, null)
            while (triggerCursor.moveToNext()) {
                val triggerName = triggerCursor.getString(0)
                db.execSQL("DROP TRIGGER IF EXISTS " + triggerName)
            }
            triggerCursor.close()
            val viewCursor = db.query("sqlite_master", arrayOf("name"), "type is 'view'", null, null, null, null)
            while (viewCursor.moveToNext()) {
                val viewName = viewCursor.getString(0)
                db.execSQL("DROP VIEW IF EXISTS " + viewName)
            }
            viewCursor.close()
            val indexCursor = db.query("sqlite_master", arrayOf("name"), "type is 'index'", null, null, null, null)
            while (indexCursor.moveToNext()) {
                // sqlite_master also lists automatic indexes, such as the one behind the UNIQUE
                // user-id column, which SQLite will not drop, so each failure is caught and the
                // table drop below removes those indexes.
                try {
                    db.execSQL("DROP INDEX IF EXISTS " + indexCursor.getString(0))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            indexCursor.close()
            val tableCursor = db.query("sqlite_master", arrayOf("name"), "type is 'table'", null, null, null, null)
            while (tableCursor.moveToNext()) {
                val tableName = tableCursor.getString(0)
                db.execSQL("DROP TABLE IF EXISTS " + tableName)
            }
            tableCursor.close()
        }
    }
}
