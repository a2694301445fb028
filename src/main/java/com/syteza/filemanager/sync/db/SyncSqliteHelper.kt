/*
 * Builds the sync database's schema: an accounts table, plus backup_history and file_sync_stat
 * tables whose account column holds an accounts id. Both onCreate and onUpgrade go through
 * createTables, which first calls makePristine so that every existing object is dropped before the
 * schema is rebuilt. Triggers on accounts pass its deleted flag down to the child rows, and
 * removing an account row removes its child rows. The two views keep a row only when its own
 * deleted flag and its account's flag are both 0, so a row with no matching account is also left
 * out, since the account columns are NULL for it.
 */
package com.syteza.filemanager.sync.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Schema version is 1, so onUpgrade runs only after that number is raised, and it then wipes and
 * recreates everything.
 */
class SyncSqliteHelper(context: Context) : SQLiteOpenHelper(context, "sync.db", null, 1) {
    /**
     * Table and view names shared by the create statements below; callers should use these so
     * names stay in step with the schema.
     */
    object Tables {
        const val ACCOUNTS = "accounts"
        const val BACKUP_HISTORY = "backup_history"
        const val FILE_SYNC_STAT = "file_sync_stat"
        const val BACKUP_VIEW = "backup_history_view"
        const val FILE_SYNC_STAT_VIEW = "FILE_SYNC_STAT_view"
    }

    companion object {
        const val SYNC = "sync"
        const val DELETED_ANYWAY = "deleted_anyway"
        const val IGNORED_MODIFIED = "ignored_modified"

        /**
         * Drops all triggers, views, indices and tables so the database is
         * left in a pristine state.
         *
         * @param db The database we are going to move into a pristine state.
         */
        private fun makePristine(db: SQLiteDatabase?) {
            if (db == null) {
                return
            }
            // One cursor variable is reused for the four sqlite_master scans, and each cursor is
            // closed before the next query.
            var c: Cursor
            // make sure all triggers are deleted
            c = db.query("sqlite_master", arrayOf("name"), "type is 'trigger'", null, null, null, null)
            // Triggers and views are dropped before tables because they refer to the tables, and
            // dropping a table also removes its own triggers and indices.
            while (c.moveToNext()) {
                db.execSQL("DROP TRIGGER IF EXISTS " + c.getString(0))
            }
            c.close()

            // make sure all views are deleted
            c = db.query("sqlite_master", arrayOf("name"), "type is 'view'", null, null, null, null)
            while (c.moveToNext()) {
                db.execSQL("DROP VIEW IF EXISTS " + c.getString(0))
            }
            c.close()

            // make sure all indices are deleted
            c = db.query("sqlite_master", arrayOf("name"), "type is 'index'", null, null, null, null)
            // Indices SQLite creates for UNIQUE or PRIMARY KEY constraints, such as the one for
            // accounts' unique user id column, cannot be dropped with DROP INDEX. The catch lets
            // the loop continue, and those indices go when their table is dropped.
            while (c.moveToNext()) {
                try {
                    db.execSQL("DROP INDEX IF EXISTS " + c.getString(0))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            c.close()

            // make sure all tables are deleted
            c = db.query("sqlite_master", arrayOf("name"), "type is 'table'", null, null, null, null)
            // Every table listed in sqlite_master is dropped here, not only the three created
            // below, so any data in them is lost.
            while (c.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + c.getString(0))
            }
            c.close()
        }

        /**
         * Invoke the create statements for a newly created database.
         */
        private fun createTables(db: SQLiteDatabase?) {
            // The parameter is nullable because onUpgrade passes its nullable database through;
            // with null, nothing is created.
            if (db == null) {
                return
            }
            // Clearing first lets the plain CREATE statements below succeed on a database that
            // already holds these objects, as happens on upgrade.
            makePristine(db)

            // when deleting account, delete all backup history
            db.execSQL(
                "CREATE TABLE " + Tables.ACCOUNTS + " ("
                        + SyncStore.AccountColumns.ID + " INTEGER PRIMARY KEY,"
                        + SyncStore.AccountColumns.ACCOUNT_NAME + " TEXT,"
                        + SyncStore.AccountColumns.ACCOUNT_USERID + " TEXT NOT NULL UNIQUE,"
                        + SyncStore.AccountColumns.DELETED + " INTEGER NOT NULL DEFAULT 0)"
            )
            // Each history row points at an accounts id through its account column and carries its
            // own soft-delete flag, which the triggers below set and clear.
            db.execSQL(
                "CREATE TABLE " + Tables.BACKUP_HISTORY + " ("
                        + SyncStore.BackupHistoryColumns.ID + " INTEGER PRIMARY KEY,"
                        + SyncStore.BackupHistoryColumns.ACCOUNT + " INTEGER NOT NULL ,"
                        + SyncStore.BackupHistoryColumns.DATA + " TEXT ,"
                        + SyncStore.BackupHistoryColumns.DISPLAY_NAME + " TEXT,"
                        + SyncStore.BackupHistoryColumns.SIZE + " INTEGER NOT NULL DEFAULT 0,"
                        + SyncStore.BackupHistoryColumns.LAST_MODIFIED + " INTEGER NOT NULL,"
                        + SyncStore.BackupHistoryColumns.BACKUP_TIME + " INTEGER NOT NULL,"
                        + SyncStore.BackupHistoryColumns.DIRTY + " INTEGER NOT NULL DEFAULT 0,"
                        + SyncStore.BackupHistoryColumns.DELETED + " INTEGER NOT NULL DEFAULT 0)"
            )
            // The stat table follows the same pattern as backup_history: an account reference plus
            // a deleted flag for soft deletion.
            db.execSQL(
                "CREATE TABLE " + Tables.FILE_SYNC_STAT + " ("
                        + SyncStore.SyncStatColumns.ID + " INTEGER PRIMARY KEY,"
                        + SyncStore.SyncStatColumns.ACCOUNT + " INTEGER NOT NULL,"
                        + SyncStore.SyncStatColumns.PACKAGE_NAME + " TEXT ,"
                        + SyncStore.SyncStatColumns.DIRECTORY + " TEXT,"
                        + SyncStore.SyncStatColumns.STAT + " INTEGER NOT NULL DEFAULT 0,"
                        + SyncStore.SyncStatColumns.LAST_MODIFIED + " INTEGER,"
                        + SyncStore.SyncStatColumns.DELETED + " INTEGER NOT NULL DEFAULT 0)"
            )


            // Allows one history row per account and path, so a second insert for the same pair
            // fails unless the caller replaces. SQLite treats NULLs in a unique index as distinct,
            // so many rows with a NULL path can share one account.
            db.execSQL(
                "CREATE UNIQUE INDEX history_index ON " + Tables.BACKUP_HISTORY + " ("
                        + SyncStore.BackupHistoryColumns.ACCOUNT + ","
                        + SyncStore.BackupHistoryColumns.DATA + ")"
            )
            // Allows one stat row per account and package name; rows whose package name is NULL
            // are not held to this limit.
            db.execSQL(
                "CREATE UNIQUE INDEX stat_index ON " + Tables.FILE_SYNC_STAT + " ("
                        + SyncStore.SyncStatColumns.ACCOUNT + ","
                        + SyncStore.SyncStatColumns.PACKAGE_NAME + ")"
            )
            // 联合查询backup_history && accounts
            db.execSQL(
                "CREATE VIEW " + Tables.BACKUP_VIEW + " AS SELECT " +
                        Tables.BACKUP_HISTORY + "." + SyncStore.BackupHistoryColumns.ID + " AS " + SyncStore.BackupHistoryColumns.ID + "," +
                        SyncStore.BackupHistoryColumns.DATA + "," +
                        SyncStore.BackupHistoryColumns.DISPLAY_NAME + "," +
                        SyncStore.BackupHistoryColumns.SIZE + "," +
                        SyncStore.BackupHistoryColumns.LAST_MODIFIED + "," +
                        SyncStore.BackupHistoryColumns.BACKUP_TIME + "," +
                        SyncStore.BackupHistoryColumns.DIRTY + "," +
                        SyncStore.AccountColumns.ACCOUNT_NAME + "," +
                        SyncStore.AccountColumns.ACCOUNT_USERID + " FROM " +
                        Tables.BACKUP_HISTORY + " LEFT OUTER JOIN " +
                        Tables.ACCOUNTS + " ON " + Tables.BACKUP_HISTORY + "." +
                        SyncStore.BackupHistoryColumns.ACCOUNT + " = " + Tables.ACCOUNTS +
                        "." + SyncStore.AccountColumns.ID + " WHERE " + Tables.BACKUP_HISTORY +
                        "." + SyncStore.BackupHistoryColumns.DELETED + " = 0 AND " +
                        Tables.ACCOUNTS + "." + SyncStore.AccountColumns.DELETED + " = 0"
            )
            // 联合查询File_sync_stat && accounts
            db.execSQL(
                "CREATE VIEW " + Tables.FILE_SYNC_STAT_VIEW + " AS SELECT " +
                        Tables.FILE_SYNC_STAT + "." + SyncStore.SyncStatColumns.ID + " AS " + SyncStore.SyncStatColumns.ID + "," +
                        SyncStore.SyncStatColumns.LAST_MODIFIED + "," +
                        SyncStore.SyncStatColumns.STAT + "," +
                        SyncStore.SyncStatColumns.PACKAGE_NAME + "," +
                        SyncStore.SyncStatColumns.DIRECTORY + "," +
                        SyncStore.AccountColumns.ACCOUNT_NAME + "," +
                        SyncStore.AccountColumns.ACCOUNT_USERID + " FROM " +
                        Tables.FILE_SYNC_STAT + " LEFT OUTER JOIN " +
                        Tables.ACCOUNTS + " ON " + Tables.FILE_SYNC_STAT + "." +
                        SyncStore.SyncStatColumns.ACCOUNT + " = " + Tables.ACCOUNTS +
                        "." + SyncStore.AccountColumns.ID + " WHERE " + Tables.FILE_SYNC_STAT +
                        "." + SyncStore.SyncStatColumns.DELETED + " = 0 AND " +
                        Tables.ACCOUNTS + "." + SyncStore.AccountColumns.DELETED + " = 0"
            )

            // Runs after any UPDATE that sets accounts.deleted to 1, even if it was already 1, and
            // soft-deletes that account's history rows. For example, if account 5 is flagged,
            // every history row with account 5 gets deleted = 1, and the view hides them.
            db.execSQL(
                "CREATE TRIGGER account_dirty_history AFTER UPDATE OF " +
                        SyncStore.BaseColumns.DELETED + " ON " + Tables.ACCOUNTS +
                        " WHEN new." + SyncStore.BaseColumns.DELETED +
                        "=1 BEGIN UPDATE " + Tables.BACKUP_HISTORY +
                        " SET " + SyncStore.BackupHistoryColumns.DELETED + " =1 WHERE " +
                        SyncStore.BackupHistoryColumns.ACCOUNT + " = old." + SyncStore.AccountColumns.ID + ";END"
            )
            // Same soft delete as the history trigger above, applied to the account's stat rows.
            db.execSQL(
                "CREATE TRIGGER account_dirty_stat AFTER UPDATE OF " +
                        SyncStore.BaseColumns.DELETED + " ON " + Tables.ACCOUNTS +
                        " WHEN new." + SyncStore.BaseColumns.DELETED +
                        "=1 BEGIN UPDATE " + Tables.FILE_SYNC_STAT +
                        " SET " + SyncStore.SyncStatColumns.DELETED + " =1 WHERE " +
                        SyncStore.SyncStatColumns.ACCOUNT + " = old." + SyncStore.AccountColumns.ID + ";END"
            )
            // Setting an account's flag back to 0 sets deleted = 0 on all of its history rows.
            // This includes rows that were soft-deleted on their own before the account was
            // flagged.
            db.execSQL(
                "CREATE TRIGGER account_recover_history AFTER UPDATE OF " +
                        SyncStore.BaseColumns.DELETED + " ON " + Tables.ACCOUNTS +
                        " WHEN new." + SyncStore.BaseColumns.DELETED +
                        "=0 BEGIN UPDATE " + Tables.BACKUP_HISTORY +
                        " SET " + SyncStore.BackupHistoryColumns.DELETED + " =0 WHERE " +
                        SyncStore.BackupHistoryColumns.ACCOUNT + " = old." + SyncStore.AccountColumns.ID + ";END"
            )
            // Restores the account's stat rows the same way whenever accounts.deleted is written
            // as 0.
            db.execSQL(
                "CREATE TRIGGER account_recover_stat AFTER UPDATE OF " +
                        SyncStore.BaseColumns.DELETED + " ON " + Tables.ACCOUNTS +
                        " WHEN new." + SyncStore.BaseColumns.DELETED +
                        "=0 BEGIN UPDATE " + Tables.FILE_SYNC_STAT +
                        " SET " + SyncStore.SyncStatColumns.DELETED + " =0 WHERE " +
                        SyncStore.SyncStatColumns.ACCOUNT + " = old." + SyncStore.AccountColumns.ID + ";END"
            )
            // A real DELETE of an account row removes its history rows outright, rather than
            // flagging them.
            db.execSQL(
                "CREATE TRIGGER account_delete_history DELETE ON " +
                        Tables.ACCOUNTS + " BEGIN DELETE FROM " + Tables.BACKUP_HISTORY +
                        " WHERE " + SyncStore.BackupHistoryColumns.ACCOUNT + " = old." +
                        SyncStore.AccountColumns.ID + ";END"
            )
            // Same hard removal for the deleted account's stat rows.
            db.execSQL(
                "CREATE TRIGGER account_delete_stat DELETE ON " +
                        Tables.ACCOUNTS + " BEGIN DELETE FROM " + Tables.FILE_SYNC_STAT +
                        " WHERE " + SyncStore.SyncStatColumns.ACCOUNT + " = old." +
                        SyncStore.AccountColumns.ID + ";END"
            )
        }

    }

    /**
     * A new database gets the full schema from createTables, with no existing objects to drop.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    /**
     * Version numbers are ignored: any upgrade drops all tables and builds them again, discarding
     * stored accounts, history and stats.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        createTables(db)
    }


}
